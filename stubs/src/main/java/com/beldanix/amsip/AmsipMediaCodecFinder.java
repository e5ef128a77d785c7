/* Stands in for the native SIP/media engine's hardware codec scan (not served by any registry). */
package com.beldanix.amsip;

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
}
