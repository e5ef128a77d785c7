/* Stands in for the native SIP/media engine's camera orientation settings (not served by any registry). */
package com.beldanix.amsip;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

/**
 * Per screen orientation and camera: the display rotation in degrees for
 * Camera.setDisplayOrientation, and the image rotation in quarter turns sent with each frame.
 */
public class VideoOrientationCompatibility {
	private final SharedPreferences mPrefs;

	public VideoOrientationCompatibility(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	private static String key(String name, int orientation, boolean frontCamera) {
		return "key_voc_" + name + "_" + orientation + (frontCamera ? "_front" : "_back");
	}

	public int getDisplayRotation(int orientation, boolean frontCamera) {
		return mPrefs.getInt(key("display", orientation, frontCamera), orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 90 : 0);
	}

	public void setDisplayRotation(int orientation, boolean frontCamera, int degrees) {
		mPrefs.edit().putInt(key("display", orientation, frontCamera), degrees).commit();
	}

	public int getImageRotation(int orientation, boolean frontCamera) {
		return mPrefs.getInt(key("image", orientation, frontCamera), orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 0 : frontCamera ? 3 : 1);
	}

	public void setImageRotation(int orientation, boolean frontCamera, int rotation) {
		mPrefs.edit().putInt(key("image", orientation, frontCamera), rotation).commit();
	}
}
