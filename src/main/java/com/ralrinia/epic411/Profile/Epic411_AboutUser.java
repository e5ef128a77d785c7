/*
 * Shows the three "about me" texts of a profile and lets the owner go on to edit them. A
 * GetAboutMyProfile SOAP request goes out for another user's device id when `profileUserCheck` is
 * set, otherwise for the own one. The response is stored in shared `Epic411_Constant` fields,
 * which are then decrypted into the three text views. `onResume` runs the same decryption. Save
 * copies the on-screen text back into those fields and opens the edit screen, and the info and
 * photo buttons open the profile view and the album list.
 */
package com.ralrinia.epic411.Profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.utilities.encryption;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Epic411_AboutUser  extends Activity implements OnClickListener,
OnWebServiceProcessXML{
	
	private Button save;
	private Button info;
	private Button photo;
	private Button home;
	
	private TextView who_i_am ;
	private TextView what_i_am;
	private TextView inMyOwn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the full-screen flag before `setContentView` so the layout is laid out without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.about_user);
		
		who_i_am = (TextView) findViewById(R.id.whi_i_am);
		what_i_am= (TextView) findViewById(R.id.what_i_am);
		inMyOwn = (TextView) findViewById(R.id.in_my_words);
		save = (Button)findViewById(R.id.Abt_Save);
		save.setOnClickListener(this);
		
		home = (Button)findViewById(R.id.homeBack);
		home.setOnClickListener(this);
		
		// The fetch is skipped when there is no connection, and any exception here is swallowed,
		// so the info and photo buttons below are still wired up either way.
		try{
			if (Epic411_Constant.checkInternetConnection(getApplicationContext())) {
				// Viewing another user's profile: their device id is fetched, Save is hidden so
				// the texts cannot be edited, and home gets the back-button drawable.
				if (Epic411_Constant.profileUserCheck){
					getAboutProfile(Epic411_Constant.ToDeviceId);
					save.setVisibility(View.GONE);
					home.setBackgroundResource(R.drawable.back_btn_roll);
				}else
					getAboutProfile(Epic411_Constant.Epic411_DeviceId);
			}
		}catch (Exception e) {
		}
		
		
		info = (Button)findViewById(R.id.info_Tag);
		info.setOnClickListener(this);
		
		photo = (Button)findViewById(R.id.phot_tag);
		photo.setOnClickListener(this);
	}


	

	@Override
	public void onClick(View display) {
		// Each branch is a separate reference comparison against a stored button. Info leaves this
		// screen on the back stack, while photo and save finish it.
		if(display==home){
			finish();
		}
		if(display == info){
			startActivity(new Intent(this, Epic411_ProfileView.class));
		}
		if(display == photo){
			startActivity(new Intent(this, Epic411_AlbumList.class));
			finish();
		}
		
		if(display==save){
			// Overwrites the shared fields with the trimmed text shown on screen, replacing
			// whatever the server response put there, before the edit screen opens.
			Epic411_Constant.who_i_am = who_i_am.getText().toString().trim();
			Epic411_Constant.wht_i_am_seeking = what_i_am.getText().toString().trim();
			Epic411_Constant.in_my_own = inMyOwn.getText().toString().trim();
			
			startActivity(new Intent(this, Epic411_EditAboutUser.class));
			finish();
		}
	}

	
	@Override
    protected void onResume() {
    	super.onResume();

    	// Shows the shared constants decrypted. After Save they hold the trimmed on-screen text.
    	who_i_am.setText(encryption.decryptString(Epic411_Constant.who_i_am));
    	what_i_am.setText(encryption.decryptString(Epic411_Constant.wht_i_am_seeking));
    	inMyOwn.setText(encryption.decryptString(Epic411_Constant.in_my_own));
	}




	/**
	 * Passes the parameters as parallel name and value lists (here only DeviceId). This activity
	 * is the listener, so the reply arrives in `getServerValues` or `setServerError`.
	 */
	private void getAboutProfile(String deviceId) {
		String MethodName = "GetAboutMyProfile";
		ArrayList<String> name = new ArrayList<String>();
    	ArrayList<String> value = new ArrayList<String>();
    	try{
			name.add("DeviceId");
			value.add(String.valueOf(deviceId));
    	}catch (Exception e) {
			e.printStackTrace();
		}
		new WebServiceAsyncXML(Epic411_AboutUser.this,
    			MethodName, name, value,Epic411_AboutUser.this, true).execute();
	}
	
	/**
	 * `ServerResponse` updates the shared fields first, and the views are refreshed from them
	 * afterwards. Any exception silently stops the update and leaves the views as they were.
	 */
	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		
		Log.e("Response == ", ""+response);
		try{
			ServerResponse(response);
			
			who_i_am.setText(encryption.decryptString(Epic411_Constant.who_i_am));
	    	what_i_am.setText(encryption.decryptString(Epic411_Constant.wht_i_am_seeking));
	    	inMyOwn.setText(encryption.decryptString(Epic411_Constant.in_my_own));
		}catch (Exception e) {
		}

		
	}

	/**
	 * Server errors are ignored, so the views keep what `onResume` last showed.
	 */
	@Override
	public void setServerError(int id, String msg) {
	}
	
	/**
	 * Each shared field is overwritten only when its property is non-null, so a missing field
	 * keeps its earlier value. Parse errors are swallowed.
	 */
	private void ServerResponse(SoapObject result) {
		
		try{
			SoapObject resultObject = (SoapObject) result.getProperty("GetAboutMyProfileResult");
			
			if(resultObject.getProperty("My_own_words")!=null)
				Epic411_Constant.in_my_own = resultObject.getProperty("My_own_words").toString();
			
			if(resultObject.getProperty("what_I_am_seeking")!=null)
				Epic411_Constant.wht_i_am_seeking = resultObject.getProperty("what_I_am_seeking").toString();
			
			if(resultObject.getProperty("who_I_am")!=null)
				Epic411_Constant.who_i_am = resultObject.getProperty("who_I_am").toString();
			
			
		}catch (Exception e) {
		}

	}


}
