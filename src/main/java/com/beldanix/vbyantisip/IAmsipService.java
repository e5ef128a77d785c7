package com.beldanix.vbyantisip;

import com.beldanix.amsip.AmsipTask;

/**
 * What the screens use of AmsipService.
 */
public interface IAmsipService {
	/** Adds the listener and tells it about each current call. */
	void addListener(IAmsipServiceListener l);
	void removeListener(IAmsipServiceListener l);
	/** The engine, or null while the layer is stopped. */
	AmsipTask getAmsipTask();
	CharSequence getText(int resId);
	/** Negative when the layer did not start. */
	int StartAmsipLayer();
	void StopAmsipLayer();
	/** Negative when no call was placed. */
	int initiateOutgoingCall(String target);
	void stopPlayer();
	void setAudioInCallMode();
	void setAudioNormalMode();
	void setSpeakerModeOn();
	void setSpeakerModeOff();
}
