/* Stands in for the native SIP/media engine's per-device audio settings (not served by any registry). */
package com.beldanix.amsip;

import android.media.AudioManager;

public class AudioCompatibility {
	/** The stream the call audio plays on. */
	public static int mAudiomanager_stream_type = AudioManager.STREAM_VOICE_CALL;
}
