/*
 * Lets the user edit three free-text "about" fields of their own profile and sends them to a SOAP
 * web service. onCreate fills the fields from static values kept in Epic411_Constant. The save
 * button passes the current text to getAboutProfile, which starts WebServiceAsyncXML with this
 * activity as the listener. The service then calls back getServerValues, and its result code
 * decides whether the screen moves on to Epic411_AboutUser.
 */
package com.ralrinia.epic411.Profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.utilities.encryption;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Epic411_EditAboutUser extends Activity implements OnClickListener,OnWebServiceProcessXML
{
	private Button save,home,info,photo;
	private EditText who_i_am,what_i_am,inMyOwn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.about_edit_user);
		home=(Button)findViewById(R.id.homeBack);
		home.setOnClickListener(this);
		info=(Button)findViewById(R.id.info_Tag);
		info.setOnClickListener(this);
		photo=(Button)findViewById(R.id.phot_tag);
		photo.setOnClickListener(this);
		save=(Button)findViewById(R.id.Abt_Save);
		save.setOnClickListener(this);
		who_i_am=(EditText)findViewById(R.id.who_am);
		what_i_am=(EditText)findViewById(R.id.whatIam);
		inMyOwn=(EditText)findViewById(R.id.ownWords);
		// The fields are prefilled from the shared static cache, so each edit starts from the last
		// values held there.
		who_i_am.setText(Epic411_Constant.who_i_am);
		what_i_am.setText(Epic411_Constant.wht_i_am_seeking);
		inMyOwn.setText(Epic411_Constant.in_my_own);
	}
	@Override
	public void onClick(View display) {
		// These are separate ifs, but a click comes from one view, so at most one branch runs.
		// Each navigation branch calls finish so this screen is not left on the back stack.
		if(display==home)
		{
			finish();
		}
		if(display==info)
		{
			startActivity(new Intent(Epic411_EditAboutUser.this, Epic411_ProfileView.class));
			finish();
		}
		if(display==photo)
		{
			startActivity(new Intent(Epic411_EditAboutUser.this, Epic411_AlbumList.class));
			finish();
		}
		if(display==save)
		{
			getAboutProfile(Epic411_Constant.Epic411_DeviceId,inMyOwn.getText().toString(),
								what_i_am.getText().toString(),who_i_am.getText().toString());
		}
	}
	
	//==================== sending the about profile to the server =============
	private void getAboutProfile(String deviceId,String My_own_words,String what_I_am_seeking,String who_I_am)
	{
	   // name and value are parallel lists: the entry at index i of name is the parameter name for
	   // the entry at index i of value, so both must be filled in the same order.
	   ArrayList<String> name = new ArrayList<String>();
	   ArrayList<String> value = new ArrayList<String>();
	   try
	   {
		name.add("DeviceId");
		name.add("My_own_words");
		name.add("what_I_am_seeking");
		name.add("who_I_am");
		
		// The device id is sent as plain text, while the three texts go through
		// encryption.encryptString. If encryption throws, the catch only logs it and the request
		// below still goes out with value shorter than name.
		value.add(deviceId);
		value.add(encryption.encryptString(My_own_words));
		value.add(encryption.encryptString(what_I_am_seeking));
		value.add(encryption.encryptString(who_I_am));
	   }
	   catch(Exception e)
	   {
		e.printStackTrace();
	   }
	   // The service method named here also names the result property that getServerValues reads,
	   // AdEdit_About_MyProfileResult.
	   WebServiceAsyncXML toServer = new WebServiceAsyncXML(Epic411_EditAboutUser.this,"AdEdit_About_MyProfile",name,value,this,true);
	   toServer.execute(new Void[0]);
	}
	
	

	@Override
	public void setServerError(int what, String error) {
	}

	@Override
	public void getServerValues(SoapObject response, int what, boolean received) {
		// The service replies 1 for a newly created about profile and -1 for an updated one. Both
		// open Epic411_AboutUser and close this screen; any other value only shows an error toast
		// and keeps the edits on screen.
		if(Epic411_Constant.getResponse(response,"AdEdit_About_MyProfileResult").trim().compareTo("1")==0)
		{
			Toast.makeText(getApplicationContext(),"About Profile created successfully!.", Toast.LENGTH_LONG).show();
			startActivity(new Intent(Epic411_EditAboutUser.this, Epic411_AboutUser.class));
			finish();
		}
		else if(Epic411_Constant.getResponse(response,"AdEdit_About_MyProfileResult").trim().compareTo("-1")==0)
		{
			Toast.makeText(getApplicationContext(),"About Profile updated successfully!.", Toast.LENGTH_LONG).show();
			startActivity(new Intent(Epic411_EditAboutUser.this, Epic411_AboutUser.class));
			finish();
		}
		else
		{
			Toast.makeText(getApplicationContext(),"Server Error! Please try later.", Toast.LENGTH_LONG).show();
		}
	}
}
