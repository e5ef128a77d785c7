/*
 * A Facebook sign-in screen built on the static Facebook helper. The log-in button toggles between
 * logIn and logOut, and updateUI then redraws the labels, greeting, picture and post button from
 * Facebook.user(). The post button posts the constant description and link and shows the returned
 * value in a toast.
 */
package com.ralrinia.epic411.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Facebook;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;

/***************************************
 * Name: Epic411_facebookPost
 * Purpose: signs in to Facebook and posts Epic411_Constant.facebookDis with facebookLink.
 ***************************************
*/

public class Epic411_facebookPost extends Activity implements OnClickListener {
	private Button login, post;
	private TextView greeting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook_post);
		login = (Button) findViewById(R.id.login_button);
		login.setOnClickListener(this);
		post = (Button) findViewById(R.id.postStatusUpdateButton);
		post.setOnClickListener(this);
		greeting = (TextView) findViewById(R.id.greeting);
		// Draws the signed-out or signed-in state before any click, so the post button starts
		// disabled when nobody is signed in.
		updateUI();
	}

	@Override
	public void onClick(View v) {
		if (v == login) {
			if (Facebook.user() == null)
				Facebook.logIn();
			else
				Facebook.logOut();
			// Reads Facebook.user() straight after logIn or logOut, so the screen shows whatever
			// state the helper reports at that moment.
			updateUI();
		}
		// The post button can only be clicked while updateUI has enabled it, that is, while a user
		// is signed in; the toast shows whatever Facebook.post returns.
		if (v == post)
			Toast.makeText(getApplicationContext(), "Successfully posted!\nPost ID: "
					+ Facebook.post(Epic411_Constant.facebookDis, Epic411_Constant.facebookLink), Toast.LENGTH_LONG).show();
	}

	/* signed in: the greeting, the picture and the post button; signed out: only the log-in button */
	private void updateUI() {
		boolean in = Facebook.user() != null;
		login.setText(in ? "Log out" : "Log in with Facebook");
		greeting.setText(in ? "Hello " + Facebook.user() + "!" : "");
		findViewById(R.id.profilePicture).setVisibility(in ? View.VISIBLE : View.INVISIBLE);
		post.setEnabled(in);
	}
}
