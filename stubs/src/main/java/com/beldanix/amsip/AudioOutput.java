/* Stands in for the native SIP/media engine's audio playback (not served by any registry). */
package com.beldanix.amsip;

public class AudioOutput {
	/** Set after a speaker change so the playback reopens its device. */
	public static boolean restart;
}
