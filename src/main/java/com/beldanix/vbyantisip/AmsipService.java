package com.beldanix.vbyantisip;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.beldanix.amsip.AmsipTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the SIP layer for the screens, which reach it through getService() or by binding, and
 * tells its listeners about the calls.
 */
public class AmsipService extends Service implements IAmsipService {
	private static AmsipService mService;
	private AmsipTask mAmsipTask;
	private final List<AmsipCall> mAmsipCalls = new CopyOnWriteArrayList<AmsipCall>();
	private final List<IAmsipServiceListener> mListeners = new CopyOnWriteArrayList<IAmsipServiceListener>();

	/** The running service, or null. */
	public static IAmsipService getService() {
		return mService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mService = this;
		StartAmsipLayer();
	}

	@Override
	public void onDestroy() {
		StopAmsipLayer();
		mService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new AmsipServiceBinder(this);
	}

	public void addListener(IAmsipServiceListener l) {
		mListeners.add(l);
		for (AmsipCall call : mAmsipCalls)
			l.onNewAmsipCallEvent(call);
	}

	public void removeListener(IAmsipServiceListener l) {
		mListeners.remove(l);
	}

	public AmsipTask getAmsipTask() {
		return mAmsipTask;
	}

	public int StartAmsipLayer() {
		mAmsipTask = new AmsipTask();
		return 0;
	}

	public void StopAmsipLayer() {
		mAmsipTask = null;
	}

	/** The engine places no calls yet. */
	public int initiateOutgoingCall(String target) {
		return -1;
	}

	/** Nothing rings yet. */
	public void stopPlayer() {
	}

	public void setAudioInCallMode() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public void setAudioNormalMode() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
	}

	public void setSpeakerModeOn() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(true);
	}

	public void setSpeakerModeOff() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(false);
	}
}
