/* Stands in for the native SIP/media engine's hardware codec scan (not served by any registry). */
package com.beldanix.amsip;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * The H.264 hardware codecs found, null before a scan. The scan has ended when totalSize (codecs
 * examined) equals codecCount.
 */
public class AmsipMediaCodecFinder {
	public static volatile List<AmsipMediaCodecInfo> AvcEncoders;
	public static volatile List<AmsipMediaCodecInfo> AvcDecoders;
	public static volatile boolean codec_loaded;
	public static volatile int totalSize;
	public static volatile int codecCount;

	/** Scans the codecs of MediaCodecList in the background for the H.264 ones that are not software. */
	public static void find() {
		codec_loaded = false;
		totalSize = 0;
		codecCount = MediaCodecList.getCodecCount();
		new Thread() {
			public void run() {
				List<AmsipMediaCodecInfo> encoders = AvcEncoders = new ArrayList<AmsipMediaCodecInfo>();
				List<AmsipMediaCodecInfo> decoders = AvcDecoders = new ArrayList<AmsipMediaCodecInfo>();
				for (int i = 0; i < codecCount; i++) {
					MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
					for (String type : info.getSupportedTypes())
						if (type.equals("video/avc") && !info.getName().matches("(OMX\\.google|c2\\.android)\\..*"))
							try {
								AmsipMediaCodecInfo codec = new AmsipMediaCodecInfo();
								codec.info = info;
								codec.mColorFormat = info.getCapabilitiesForType(type).colorFormats[0];
								(info.isEncoder() ? encoders : decoders).add(codec);
							} catch (RuntimeException e) {
							}
					totalSize = i + 1;
				}
				codec_loaded = true;
			}
		}.start();
	}
}
