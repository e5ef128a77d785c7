/*
 * Lets the user change their account password. onCreate wires the three buttons and prefills the
 * old-password field from the static Epic411_login.PasswordValue. onClick validates the form and
 * sends the change request, naming this activity as listener, so the reply arrives in
 * getServerValues. On a "1" result the new password is also written to the local database through
 * Epic411_dataBase. Leaving by back, by cancel or after a successful change clears
 * Epic411_login.PasswordValue, which is the state shared with the login screen.
 */
package com.ralrinia.epic411.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_login;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;

import org.ksoap2.serialization.SoapObject;

public class Epic411_ChangePassword extends Activity implements OnClickListener,OnWebServiceProcessXML
{
	
	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;
	private Button save;
	private Button cancel;
	private Button back;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.change_password);
	
		save=(Button)findViewById(R.id.SavePassword);
		save.setOnClickListener(this);
		cancel=(Button)findViewById(R.id.CancelPassword);
		cancel.setOnClickListener(this);
		back=(Button)findViewById(R.id.backChnagePass);
		back.setOnClickListener(this);
		oldPassword=(EditText)findViewById(R.id.oldPassword);
		newPassword=(EditText)findViewById(R.id.newPassword);
		confirmPassword=(EditText)findViewById(R.id.conNewPassword);
		//	prefill the old password with the current one
		//   and lock the field
		if(Epic411_login.PasswordValue.trim().length()>0)
		{
			oldPassword.setText(Epic411_login.PasswordValue);
			oldPassword.setEnabled(false);
		}
		

	}

	@Override
	public void onClick(View display)
	{
		if(display==save)
		{
			
			// Each failed check ends in its own toast, so one tap shows only one message: empty
			// fields are checked first, then a mismatch, then a missing connection.
			if(oldPassword.getText().toString().trim().length()>0
				&&	newPassword.getText().toString().trim().length()>0
				&&	confirmPassword.getText().toString().trim().length()>0)
					{
				
				// The match test compares trimmed text, but the request sends untrimmed text. So
				// "abc " and "abc" pass the check, and "abc " is what gets sent as the new
				// password.
				if(newPassword.getText().toString().trim().compareTo(confirmPassword.getText().toString().trim())==0){
					if(Epic411_Constant.checkInternetConnection(getApplicationContext())){
						
						// The reply is delivered to getServerValues because this activity is
						// passed as the listener.
						Epic411_Constant.ChangePassword(Epic411_Constant.Epic411_DeviceId,
														oldPassword.getText().toString(),
														newPassword.getText().toString(),this,this);
						
					}else{
				Toast.makeText(this, "Please Check Internet Connection", Toast.LENGTH_LONG).show();
					}
				}else{
				Toast.makeText(this, "New Password and Confirm Password did not match.", Toast.LENGTH_LONG).show();
				}

					}else{
						Toast.makeText(this, "Fields cannot be left empty..........", Toast.LENGTH_LONG).show();
					}
		}
		
		if(display==back)
		{
			Epic411_login.PasswordValue="";
			finish();
		}
		if(display==cancel)
		{
			Epic411_login.PasswordValue="";
			finish();
		}
		
	}

	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		// A server result of "1" means the change was made and "-1" means a wrong old password.
		// Any other value is reported as a server error.
		if(Epic411_Constant.getResponse(response, "ChangePasswordResult").trim().compareTo("1")==0){

			Epic411_dataBase epicORBDataBase=new Epic411_dataBase(getApplicationContext());
			// Stays false if opening or updating the database throws, because the empty catch
			// swallows the exception. The user then sees the partial-success toast instead.
			boolean savedLocally=false;
			
				try {

					epicORBDataBase.open();
				
					savedLocally=epicORBDataBase.updatePassword(newPassword.getText().toString());
				
					epicORBDataBase.close();

		
				} catch (Exception e) {
					
				}
				



			// Cleared so the next opening of this screen does not prefill the old password with a
			// value that is no longer current.
			Epic411_login.PasswordValue="";
			if(savedLocally){
				Toast.makeText(getApplicationContext(), "Password has changed successfully!", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getApplicationContext(), "Password has changed, but it could not be saved on this device.", Toast.LENGTH_LONG).show();
			}
			finish();
			
		}else if(Epic411_Constant.getResponse(response, "ChangePasswordResult").trim().compareTo("-1")==0){
			Toast.makeText(getApplicationContext(), "Old password did not match! Please enter correct old password.", Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void setServerError(int id, String msg) {}
}
