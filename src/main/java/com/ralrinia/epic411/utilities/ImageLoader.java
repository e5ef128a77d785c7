package com.ralrinia.epic411.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.ralrinia.epic411.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/***************************************
 * Name: ImageLoader
 * Purpose: loads a URL's image off the main thread into an ImageView, with a memory cache.
 ***************************************
*/

public class ImageLoader {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	// The last url asked for each view, so a recycled row gets only its own image (the default picture until it loads).
	private static final Map<ImageView, String> views = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		views.put(imageView, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.default_pic);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(connection.getInputStream());
					} finally {
						connection.disconnect();
					}
					if (bitmap == null)
						return;
					cache.put(url, bitmap);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (url.equals(views.get(imageView)))
								imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("ImageLoader", url + " " + e.toString());
				}
			}
		});
	}
}
