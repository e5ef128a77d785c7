package com.beldanix.vbyantisip;

/**
 * Call and registration events from AmsipService, which may arrive on any thread. One call is
 * passed as the same AmsipCall object in all its events.
 */
public interface IAmsipServiceListener {
	/** A null call is the periodic refresh during calls. */
	void onNewAmsipCallEvent(AmsipCall call);
	void onRemoveAmsipCallEvent(AmsipCall call);
	void onStatusAmsipCallEvent(AmsipCall call);
	void onRegistrationEvent(int rid, String remoteUri, int code, String reason);
}
