/*
 * Runs the SIP engine inside an Android service and turns its events into call objects for the
 * screens. onCreate copies the hold music to a file and calls StartAmsipLayer, which registers the
 * account from the default preferences on a worker thread. After a 200 that thread keeps polling
 * the engine and posts each event to the main thread through mHandler. onEvent then creates,
 * updates or ends AmsipCall objects in mAmsipCalls, rings, logs each call in CallLogDB, switches
 * the audio mode and tells the listeners. mAmsipTask acts as a generation token: the poll loop and
 * every posted runnable compare it with their own task, so clearing or replacing it silences an
 * old thread.
 */
package com.beldanix.vbyantisip;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.beldanix.amsip.AmsipMediaCodecFinder;
import com.beldanix.amsip.AmsipTask;
import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the SIP layer for the screens, which reach it through getService() or by binding, and
 * tells its listeners about the calls.
 */
public class AmsipService extends Service implements IAmsipService {
	/**
	 * Set in onCreate and cleared in onDestroy, so getService returns null outside that span.
	 */
	private static AmsipService mService;
	/**
	 * Volatile because the worker thread rereads it in its poll loop to learn that the layer was
	 * stopped or restarted.
	 */
	private volatile AmsipTask mAmsipTask;
	/**
	 * Copy-on-write lists let end() remove a call, and a listener remove itself, while a loop over
	 * the same list is still running, as in StopAmsipLayer and onEvent.
	 */
	private final List<AmsipCall> mAmsipCalls = new CopyOnWriteArrayList<AmsipCall>();
	private final List<IAmsipServiceListener> mListeners = new CopyOnWriteArrayList<IAmsipServiceListener>();
	/**
	 * Built with the service on the main thread, so runnables posted from the worker run there.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * The one ring or ringback player; play releases any earlier one first.
	 */
	private MediaPlayer mPlayer;
	/** "@domain;transport=…" of this account's URIs. */
	private String mSuffix;

	/** The running service, or null. */
	public static IAmsipService getService() {
		return mService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mService = this;
		// The raw resource is copied again on every create, overwriting files/rings/holdmusic.wav.
		File hold = new File(getFilesDir(), "rings/holdmusic.wav");
		hold.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getResources().openRawResource(R.raw.holdmusic);
			out = new FileOutputStream(hold);
			byte[] buffer = new byte[8192];
			// Copies 8 KB at a time until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} catch (Exception e) {
			// A failed copy is only logged; the service still starts the SIP layer.
			Log.e("AmsipService", "hold music", e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			// Closed in its own try so a failing close of the input still lets the output close.
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		// MediaCodec exists only from API level 16, so older devices skip the codec search.
		if (android.os.Build.VERSION.SDK_INT >= 16)
			AmsipMediaCodecFinder.find();
		// A -1 from a missing domain or user is ignored here, leaving the service running with no
		// engine.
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
		// A late listener gets one new-call event per current call so it starts in step.
		for (AmsipCall call : mAmsipCalls)
			l.onNewAmsipCallEvent(call);
	}

	public void removeListener(IAmsipServiceListener l) {
		mListeners.remove(l);
	}

	public AmsipTask getAmsipTask() {
		return mAmsipTask;
	}

	/** Registers the account of the SIP preferences and then hands the engine's events to the main thread. */
	public int StartAmsipLayer() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final String domain = prefs.getString("key_domain", ""), user = prefs.getString("key_username", "");
		final String password = prefs.getString("key_password", "");
		// Returns before any task is made, so mAmsipTask keeps its old value; an empty password is
		// allowed.
		if (domain.length() == 0 || user.length() == 0)
			return -1;
		// For domain example.org and protocol TCP this gives "@example.org;transport=tcp"; UDP is
		// used when no protocol is stored.
		mSuffix = "@" + domain + ";transport=" + prefs.getString("key_protocol", "UDP").toLowerCase();
		// Assigning the new task makes any older worker's posts and loop stop at their next check.
		final AmsipTask task = mAmsipTask = new AmsipTask();
		new Thread() {
			public void run() {
				final int code = task.amregister(domain, user, password, "sip:" + user + mSuffix);
				mHandler.post(new Runnable() {
					public void run() {
						// Dropped on the main thread when StopAmsipLayer or a newer start has
						// replaced this task meanwhile.
						if (task == mAmsipTask)
							registration(code, "sip:" + user + mSuffix);
					}
				});
				// Only a 200 registration starts polling; any other code ends the thread once it
				// has been reported.
				while (code == 200 && task == mAmsipTask) {
					// The event may be null, which onEvent treats as the refresh tick.
					final AmsipTask.Event e = task.amevent(1000);
					mHandler.post(new Runnable() {
						public void run() {
							if (task == mAmsipTask)
								onEvent(e);
						}
					});
				}
			}
		}.start();
		// 0 only means the worker started; the registration result arrives later through
		// onRegistrationEvent.
		return 0;
	}

	public void StopAmsipLayer() {
		AmsipTask task = mAmsipTask;
		// Cleared before amquit so the worker loop and any queued runnables already see the layer
		// as stopped.
		mAmsipTask = null;
		if (task == null)
			return;
		task.amquit();
		for (AmsipCall call : mAmsipCalls)
			end(call);
		// Code 0 stores the SIP status as off and gives listeners an empty URI.
		registration(0, "");
	}

	/** Keeps the SIP status for the Calls tab's button and tells the listeners. */
	private void registration(int code, String uri) {
		// Only code 200 counts as registered; commit writes the flag synchronously before the
		// Calls tab reads it.
		getSharedPreferences("EpicORB", 0).edit().putBoolean(Epic411_Home.sipStatus, code == 200).commit();
		if (Epic411_Home.callActivity != null)
			Epic411_Home.callActivity.chnageButtonsStatus();
		// The registration id passed is always 1 and the reason empty.
		for (IAmsipServiceListener l : mListeners)
			l.onRegistrationEvent(1, uri, code, "");
	}

	/** A null event is the periodic refresh during calls. */
	private void onEvent(AmsipTask.Event e) {
		if (e == null) {
			// Refresh ticks reach listeners only while at least one call exists.
			if (mAmsipCalls.size() > 0)
				for (IAmsipServiceListener l : mListeners)
					l.onNewAmsipCallEvent(null);
		} else if (e.type.equals("invite")) {
			add(e.cid, e.remoteUri, true);
			play(Epic411_Home.SIPRINGTONE, Epic411_Home.isPlayIncoming);
			// NEW_TASK is needed to start an activity from a service context.
			startActivity(new Intent(this, PopupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else
			for (AmsipCall call : mAmsipCalls)
				if (call.cid == e.cid) {
					if (e.type.equals("closed")) {
						end(call);
						// Returns at once since the call has just been removed and its listeners
						// told.
						return;
					}
					if (e.type.equals("ringing")) {
						call.mState = 1;
						play(Epic411_Home.SIPRINTONEOUT, Epic411_Home.isPlayOutgoing);
					} else {
						call.mState = 2;
						call.established_date = SystemClock.elapsedRealtime();
						stopPlayer();
						setAudioInCallMode();
					}
					for (IAmsipServiceListener l : mListeners)
						l.onStatusAmsipCallEvent(call);
				}
	}

	private void add(int cid, String uri, boolean incoming) {
		AmsipCall call = new AmsipCall();
		// The engine's single id fills all three id fields.
		call.cid = call.did = call.tid = cid;
		call.mRemoteUri = uri;
		call.mIncomingCall = incoming;
		// An incoming call is answered at once with SIP 180 Ringing.
		if (incoming)
			call.answer(180, 0);
		// Each call is written to the log when created and updated again in end().
		CallLogDB db = new CallLogDB(this).open();
		db.cleanLog();
		db.addCallLog(call);
		db.close();
		mAmsipCalls.add(call);
		for (IAmsipServiceListener l : mListeners)
			l.onNewAmsipCallEvent(call);
	}

	/** Ends the call, logs it (unanswered incoming ones as missed) and lets it go. */
	private void end(AmsipCall call) {
		stopPlayer();
		if (call.mState == 2)
			call.end_date = System.currentTimeMillis();
		// An incoming call whose end_date is still 0, as when it never reached state 2, is logged
		// as missed.
		if (call.mIncomingCall && call.end_date == 0)
			call.description = getString(R.string.missed_call);
		call.mState = 3;
		CallLogDB db = new CallLogDB(this).open();
		db.updateCallLog(call);
		db.close();
		// Listeners first see the call in state 3 and only then its removal.
		for (IAmsipServiceListener l : mListeners)
			l.onStatusAmsipCallEvent(call);
		mAmsipCalls.remove(call);
		for (IAmsipServiceListener l : mListeners)
			l.onRemoveAmsipCallEvent(call);
		// Normal audio returns only when the last call has ended.
		if (mAmsipCalls.isEmpty())
			setAudioNormalMode();
	}

	/** Places a call to a device id or a SIP URI. */
	public int initiateOutgoingCall(String target) {
		if (mAmsipTask == null)
			return -1;
		String uri = target.startsWith("sip:") ? target : "sip:" + target + mSuffix;
		int cid = mAmsipTask.amsessionstart(uri);
		// A negative id from the engine is returned unchanged and no call is added.
		if (cid < 0)
			return cid;
		add(cid, uri, false);
		// Brings the page screen to its first tab when it exists.
		if (PageActivity.getPageActivity() != null)
			PageActivity.getPageActivity().setCurrentTab(0);
		return cid;
	}

	/** Loops the sound file the EpicORB preference names ("N" for asset N.mp3) unless its play preference is off. */
	private void play(String sound, String enabled) {
		SharedPreferences settings = getSharedPreferences("EpicORB", 0);
		// Stopped before the preference check, so a disabled sound still silences the previous
		// one.
		stopPlayer();
		if (!settings.getBoolean(enabled, true))
			return;
		try {
			// With no stored sound the asset 8.mp3 is played.
			AssetFileDescriptor file = getAssets().openFd(settings.getString(sound, "8") + ".mp3");
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			// The player keeps its own reference after setDataSource, so the descriptor closes
			// here.
			file.close();
			mPlayer.setLooping(true);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e("AmsipService", "ring", e);
		}
	}

	public void stopPlayer() {
		if (mPlayer != null)
			mPlayer.release();
		// Nulling after release makes repeated calls do nothing.
		mPlayer = null;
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
