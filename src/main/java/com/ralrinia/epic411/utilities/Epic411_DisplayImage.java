/*
 * Full-screen activity that loads the image at the static Epic411_PhotoNotifications.msgURL into a
 * TouchImageView through ImageLoader, and closes when the close button is pressed.
 */
package com.ralrinia.epic411.utilities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.notifications.Epic411_PhotoNotifications;

public class Epic411_DisplayImage extends Activity implements View.OnClickListener {
	private ImageLoader imageLoader;
	private TouchImageView uploadedImage;
	private Button closeImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.banner_image);
		uploadedImage = (TouchImageView) findViewById(R.id.UserImage);
		imageLoader = new ImageLoader(this.getApplicationContext());
		// The URL is read from a static field, so it must be set before this activity starts.
		imageLoader.DisplayImage(Epic411_PhotoNotifications.msgURL, this, uploadedImage);
		closeImage = (Button) findViewById(R.id.closeactivity);
		closeImage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == closeImage) {
			finish();
		}

	}
}
