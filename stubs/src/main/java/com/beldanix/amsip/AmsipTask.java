/* Stands in for the native SIP/media engine's Java wrapper (not served by any registry). */
package com.beldanix.amsip;

/**
 * The engine. Session methods return a negative value for a session it does not hold, and the
 * statistics 0; it holds no sessions yet.
 */
public class AmsipTask {
	public int amsessionanswer(int tid, int did, int code, int enableAudio) {
		return -1;
	}

	public int amsessionstop(int cid, int did, int code) {
		return -1;
	}

	public int amsessionhold(int did, String holdMusicWav) {
		return -1;
	}

	public int amsessionoffhold(int did) {
		return -1;
	}

	public int amsessionmute(int did) {
		return -1;
	}

	public int amsessionunmute(int did) {
		return -1;
	}

	public int amsessionaddvideo(int did) {
		return -1;
	}

	public int amsessionsendrtpdtmf(int did, String digit) {
		return -1;
	}

	public int amsessionsenddtmfwithduration(int did, String digit, int duration) {
		return -1;
	}

	/** kbit/s */
	public float amsessiongetaudiouploadbandwidth(int did) {
		return 0;
	}

	/** kbit/s */
	public float amsessiongetaudiodownloadbandwidth(int did) {
		return 0;
	}

	/** percent */
	public float amsessiongetaudiopacketloss(int did) {
		return 0;
	}

	/** The user part of a SIP URI such as "Name" <sip:user@host;transport=tcp>. */
	public String amurigetusername(String uri) {
		int start = uri.indexOf("sip:");
		String u = start < 0 ? uri : uri.substring(start + 4);
		int end = u.indexOf('@');
		return end < 0 ? u : u.substring(0, end);
	}
}
