/* Stands in for the native SIP/media engine's audio capture (not served by any registry). */
package com.beldanix.amsip;

public class AudioInput {
	/** Set after a speaker change so the capture reopens its device. */
	public static boolean restart;
}
