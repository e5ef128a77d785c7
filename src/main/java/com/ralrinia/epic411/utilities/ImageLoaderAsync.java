package com.ralrinia.epic411.utilities;

import android.content.Context;

/***************************************
 * Name: ImageLoaderAsync
 * Purpose: the one shared loader instance the call screen holds.
 ***************************************
*/

public class ImageLoaderAsync {
	private static ImageLoaderAsync mInstance = null;

	private ImageLoaderAsync() {
	}

	public static ImageLoaderAsync getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoaderAsync();
		}
		return mInstance;
	}
}
