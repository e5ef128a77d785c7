/* Stands in for the native SIP/media engine's hardware codec entry (not served by any registry). */
package com.beldanix.amsip;

import android.media.MediaCodecInfo;

public class AmsipMediaCodecInfo {
	public MediaCodecInfo info;
	/** A MediaCodecInfo.CodecCapabilities COLOR_* value. */
	public int mColorFormat;
}
