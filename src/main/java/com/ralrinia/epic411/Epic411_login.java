/*
 * Drives the sign-in screen. It fills the fields from the stored remember-me row, sends a SOAP
 * "Login" call with the password run through encryption.encryptString, and on success stores a
 * device ID, rewrites the remember-me row and saves connection preferences before opening
 * Epic411_Home. The forgot-password path asks for a username in a popup and calls
 * Epic411_Constant.GetSecurityDetail. It then shows the security question in a second popup and
 * opens Epic411_ChangePassword when the answer matches. Both calls report to the same
 * getServerValues callback, so the getResponse flag, set before each request, picks which parser
 * runs.
 */
package com.ralrinia.epic411;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.Settings.Epic411_ChangePassword;
import com.ralrinia.epic411.utilities.encryption;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Epic411_login extends Activity implements View.OnClickListener, OnWebServiceProcessXML {
	private Button login,signUp,forgotPassword;
	private EditText userName,password;
	/**
	 * Filled by getrUserName from the database, but copied into the text fields only when
	 * remamberMe reads "true".
	 */
	private String userNameVal="",passwordVal="";
	private CheckBox remember;
	/**
	 * Holds the login response's ErrorMessage property; it is appended to the username before
	 * hashing into the device ID.
	 */
	private String deviceName="";
	/**
	 * Login result code as text; parseLoginResponse resets it to "0" first, so a response it
	 * cannot read ends in the generic server-error toast.
	 */
	private String resultCode="0";
	private String remamberMe="false";
	/**
	 * Question and Answer come from the security-detail response and back the popup built by
	 * MyQuestion.
	 */
	private String Question="";
	private String Answer="";
	/**
	 * Set from the security-detail Password property; MyQuestion opens the change-password screen
	 * only when this is non-empty.
	 */
	public static String PasswordValue = "";
	/**
	 * fsPassword and fsDomainName come from the MiscCode and FSDomain login properties and are
	 * written to shared preferences by getDeviceId_2.
	 */
	private String fsPassword ="";
	private String fsDomainName ="";
	/**
	 * True while a login request is outstanding, false for a security-detail request;
	 * getServerValues branches on it.
	 */
	private boolean getResponse=false;
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.login);
	    // Runs before the views exist and only fills the fields; the values are applied a few
	    // lines below.
	    getrUserName();
	    login = (Button) findViewById(R.id.loginSave);
        login.setOnClickListener(this);
        signUp = (Button) findViewById(R.id.signUp);
        signUp.setOnClickListener(this);
        forgotPassword=(Button) findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(this);
        userName= (EditText) findViewById(R.id.userName);
        password= (EditText) findViewById(R.id.password);
        remember=(CheckBox) findViewById(R.id.rememberMe);
        // Trimming and lowercasing first means "TRUE" or " true " also counts as checked.
        if(remamberMe.trim().toLowerCase().compareTo("true")==0){
        	remember.setChecked(true);
        	remember.setButtonDrawable(R.drawable.checked);
        	userName.setText(userNameVal);
        	password.setText(passwordVal);
        }
        else{
        	remember.setButtonDrawable(R.drawable.unchecked);
        }
        // The button drawable is set by hand on each change, so the image follows the checked
        // state.
        remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(remember.isChecked()){
					remember.setButtonDrawable(R.drawable.checked);
				}
				else{
					remember.setButtonDrawable(R.drawable.unchecked);
				}
			}
		});
        // Non-empty values left in Epic411_Home's static fields override the remembered ones, then
        // are cleared so they are used only once.
        if(Epic411_Home.userText.trim().length()>0){
        	this.userName.setText(Epic411_Home.userText);
        	this.password.setText(Epic411_Home.passwordText);
        	Epic411_Home.userText="";
        	Epic411_Home.passwordText="";
        }
	}
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // View widths are known only after layout, so the right padding is set here rather than in
	    // onCreate; it reserves the forgotPassword button's width plus 5.
	    this.password.setPadding(20, 3, this.forgotPassword.getWidth() + 5, 3);
	}
	public void onClick(View display) {
		if(display==this.login){
			// Set before validation, so the next server reply is parsed as a login result.
			getResponse=true;
			if(this.userName.getText().toString().trim().length()>0){
				if(this.password.getText().toString().trim().length()>0){
					// The call goes out only when checkInternetConnection returns true; this
					// method shows no message of its own otherwise.
					if(Epic411_Constant.checkInternetConnection(getApplicationContext())){
						doXMLLogin(this.userName.getText().toString().trim(), this.password.getText().toString().trim());
					}
				}
				else{
					Toast.makeText(getApplicationContext(), "Please enter password!",Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(getApplicationContext(), "Please enter username!",Toast.LENGTH_LONG).show();
			}
		}
		if(display==this.signUp){
			Intent signUp =new Intent(this,Epic411_Registeration.class);
			startActivity(signUp);
		}
		if(display==this.forgotPassword){
			EnterUserName();
		}
	}
	/**
	 * Builds parallel name and value lists, where index i of one pairs with index i of the other.
	 * If encryptString throws, the trace is printed and the call still goes out with whatever
	 * values were added.
	 */
	private void doXMLLogin(String userName,String password){
		ArrayList<String> name=new ArrayList<String>();
		ArrayList<String> value=new ArrayList<String>();
		try{
			name.add("strPassword");
			name.add("strUsername");
            value.add(encryption.encryptString(password));
            value.add(userName);
		}catch (Exception e) {
			e.printStackTrace();
		}

		// The reply arrives in this activity's getServerValues, because the activity is passed as
		// the listener.
		WebServiceAsyncXML wSCall=new WebServiceAsyncXML(this, "Login",
				name, value,this, true);
		wSCall.execute();
	}
	public void getServerValues(SoapObject result, int webServiceCallIndex,boolean isSuccess) {
		if(getResponse){
		parseLoginResponse(result);
			// "1" leads on to getDeviceId_2; "-1", "-3" and "-4" get their own toasts; anything
			// else, including the reset "0", gets the generic error.
			if(resultCode.trim().compareTo("1")==0){
				getDeviceId_2();
			}
			else if(resultCode.trim().compareTo("-1")==0){
				Toast.makeText(getApplicationContext(), "Usename and Device Id did not match.",Toast.LENGTH_LONG).show();
			}
			else if(resultCode.trim().compareTo("-3")==0){
				Toast.makeText(getApplicationContext(), "Invalid Username or Password.",Toast.LENGTH_LONG).show();
			}
			else if(resultCode.trim().compareTo("-4")==0){
				Toast.makeText(getApplicationContext(), "You have disabled your account! For activation please contact to admin.",Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(getApplicationContext(), "Server Error! Please try later.",Toast.LENGTH_LONG).show();
			}
		}
		else{
		try {
			// Security-detail branch. A missing property or a failed cast throws and lands in the
			// catch, which shows the server-error toast.
			SoapObject resultObject = (SoapObject)result.getProperty("GetSecurityDetailResult");
			if (Epic411_Constant.getResponse(result, "GetSecurityDetailResult").trim().compareTo("1")==0){
				if(resultObject.getProperty("SecurityQuestion")!= null){
					Question=resultObject.getProperty("SecurityQuestion").toString();
				}
				if(resultObject.getProperty("Answer")!= null){
					Answer=resultObject.getProperty("Answer").toString();
				}
				if(resultObject.getProperty("Password")!= null){
					PasswordValue=resultObject.getProperty("Password").toString();
				}
				if(resultObject.getProperty("DeviceId")!= null){
					// Overwrites the app-wide device ID held in Epic411_Constant.
					Epic411_Constant.Epic411_DeviceId=resultObject.getProperty("DeviceId").toString();
				}
				// The question popup appears only when the response status is "1".
				MyQuestion();
			}
			else{
				Toast.makeText(getApplicationContext(),resultObject.getProperty("Message").toString(),Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Server Error! Please try later.",Toast.LENGTH_LONG).show();
		}
		}
	}
	/**
	 * Errors reported through this callback are ignored here.
	 */
	public void setServerError(int webServiceCallIndex, String errorResponse){
	}
	/**
	 * Returns the JSON "result" field, or the input unchanged when it does not parse or lacks the
	 * field, so '{"result":"1"}' gives "1" and "abc" gives "abc".
	 */
	public static String ServerResponse(String res){
		String response = res;
		try{
			JSONObject jobj = new JSONObject(res);
			response = jobj.getString("result");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * Same fallback as ServerResponse, but reads "ErrorMessage".
	 */
	public static String errorResponse(String res){
		String response = res;
		try{
			JSONObject jobj = new JSONObject(res);
			response = jobj.getString("ErrorMessage");
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	//Parse UserName And Password Starts
	private void getrUserName(){
		try {
			Epic411_dataBase dbHelper = new Epic411_dataBase(getApplicationContext());
			dbHelper.open();
			// Entries 0, 1 and 2 are the username, password and remember flag; an empty list or
			// any exception leaves the defaults "", "" and "false".
			ArrayList visitorList = dbHelper.fetchUserNamePass();
			if(visitorList.size()>0){
				userNameVal =  visitorList.get(0).toString();
				passwordVal =  visitorList.get(1).toString();
				remamberMe =  visitorList.get(2).toString();
			}
			dbHelper.close();
		} catch (Exception e) {
			
		}
	}
	//Parse UserName And Password End
	
	// Store the device ID derived from the login response, then open the home screen

	private void getDeviceId_2(){
		try {
			// The MD5 input is the trimmed username followed by deviceName, so "amy" with
			// deviceName "X" hashes "amyX".
			String deviceID = Epic411_Constant.md5(userName.getText().toString().trim()+deviceName);
			Epic411_dataBase dbHelper = new Epic411_dataBase(getApplicationContext());
			dbHelper.open();
			// The old device row is deleted before the new one is inserted.
			dbHelper.deleteDeviceID();
			dbHelper.insertDeviceValue(deviceID);
			Epic411_Constant.Epic411_DeviceId = deviceID;
			// Both branches delete and re-add the remember-me row; they differ only in the
			// "true"/"false" flag that the welcome screen and getrUserName later read.
			if(remember.isChecked()){
				dbHelper.DelRememberMe();	
				dbHelper.AddRememberMe(this.userName.getText().toString().trim(), this.password.getText().toString().trim(),"true", fsPassword);
			}
			else{
				dbHelper.DelRememberMe();
				dbHelper.AddRememberMe(this.userName.getText().toString().trim(), this.password.getText().toString().trim(),"false",fsPassword);
			}
			dbHelper.close();
		} 
		catch (Exception e) {
			// If the database step fails, the global device ID is still set, so navigation below
			// goes ahead.
			Epic411_Constant.Epic411_DeviceId = Epic411_Constant.md5(userName.getText().toString().trim()+deviceName);
		}
		SharedPreferences mConfiguration =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    try {
	    	SharedPreferences.Editor lEditor = mConfiguration.edit();    
	    	lEditor.putString("key_domain", fsDomainName);
	    	// The preference called key_username receives the device ID, not the typed username.
	    	lEditor.putString("key_username", Epic411_Constant.Epic411_DeviceId);
	    	lEditor.putString("key_password", fsPassword);
	    	lEditor.putString("key_protocol", "TLS");
	    	lEditor.putString("key_stunserver", "stun.freeswitch.org");
	    	lEditor.commit();
		} catch (Exception e) {
			Log.e("EpicORB Voice == ", e.toString());
		}
	    Intent i = new Intent(this, Epic411_Home.class);
	    startActivity(i);
	    // Finishing removes the login screen from the back stack once the home screen starts.
	    finish();
	}
	//login parsing
	private void parseLoginResponse(SoapObject result) {
		resultCode="0";
		try {
			SoapObject resultObject = (SoapObject)result.getProperty("LoginResult");
			if(resultObject.getProperty("result")!= null){
				resultCode=resultObject.getProperty("result").toString();
			}
			if(resultObject.getProperty("ErrorMessage")!= null){
				// The ErrorMessage property is kept as deviceName on every response, not only on
				// failures.
				deviceName=resultObject.getProperty("ErrorMessage").toString();
			}
			if(resultObject.getProperty("MiscCode")!= null){
				fsPassword=Epic411_Constant.parseValue(resultObject, "MiscCode");
			}
			if(resultObject.getProperty("FSDomain")!= null){
				fsDomainName=Epic411_Constant.parseValue(resultObject, "FSDomain");
			}
			Log.e("Response == ", deviceName+" === "+resultCode);
		} catch (Exception e) {
			
		}
	}
	/**
	 * The local Question and Answer views shadow the fields of the same names, which is why the
	 * field is reached through Epic411_login.this.Answer.
	 */
	private void MyQuestion(){
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the View Layout
        final View layout = inflater.inflate(R.layout.question,null);
        final PopupWindow popupWindow = new PopupWindow(layout,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        final EditText Question=(EditText)layout.findViewById(R.id.Question);
        final EditText Answer=(EditText)layout.findViewById(R.id.Answer);
        Button submit = (Button) layout.findViewById(R.id.submit);
        Question.setText(this.Question);
        Button cancel = (Button) layout.findViewById(R.id.Cancel);
        popupWindow.setFocusable(true);
        submit.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// The question field is prefilled from the server, so it is normally non-empty.
        	if(Question.getText().toString().trim().length()>0){
        		if(Answer.getText().toString().trim().length()>0){
        			// Exact, case-sensitive match of the trimmed input against the stored answer,
        			// which is not trimmed.
        			if(Answer.getText().toString().trim().compareTo(Epic411_login.this.Answer)==0){
            			// With a matching answer but an empty PasswordValue, nothing opens and the
            			// popup just closes.
            			if(PasswordValue.trim().length()>0){
            				Intent change=new Intent(Epic411_login.this,Epic411_ChangePassword.class);
            				startActivity(change);
            			}
            		}
            		else{
            			Toast.makeText(getApplicationContext(), "Answer did not match! Please try correct answer.",Toast.LENGTH_LONG).show();
            		}
        		}
        		else{
        			Toast.makeText(getApplicationContext(), "Answer field cannot be left empty!",Toast.LENGTH_LONG).show();	
        		}	
        	}
        	else{
        		Toast.makeText(getApplicationContext(), "Question field cannot be left empty!",Toast.LENGTH_LONG).show();
        	}
        	// The popup closes in every branch, so a wrong or empty answer means starting again
        	// from forgotPassword.
        	popupWindow.dismiss();
        }});
        cancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	popupWindow.dismiss();
        }});
        // The rememberMe view is only an anchor for the window; the popup is centred with no
        // offset.
        popupWindow.showAtLocation((View)findViewById(R.id.rememberMe), Gravity.CENTER, 0, 0);
	}
	private void EnterUserName(){
        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the View Layout
        final View layout = inflater.inflate(R.layout.ask_username,null);
        final PopupWindow popupWindow = new PopupWindow(layout,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // In the ask_username layout the username input has the id password.
        final EditText userNam=(EditText)layout.findViewById(R.id.password);
        Button submit = (Button) layout.findViewById(R.id.submit);
        Button cancel = (Button) layout.findViewById(R.id.Cancel);
        popupWindow.setFocusable(true);
        submit.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// Cleared so the coming reply is routed to the security-detail branch of
        	// getServerValues.
        	getResponse=false;
        	if(userNam.getText().toString().trim().length()>0){
        		// The username is sent untrimmed, unlike the login call.
        		Epic411_Constant.GetSecurityDetail(userNam.getText().toString(), Epic411_login.this, Epic411_login.this);
        	}
        	else{
        		Toast.makeText(Epic411_login.this, "Username field cannot be left empty!",Toast.LENGTH_LONG).show();
        	}
        	popupWindow.dismiss();
        }});
        cancel.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	popupWindow.dismiss();
        }});
        popupWindow.showAtLocation((View)findViewById(R.id.rememberMe), Gravity.CENTER, 0, 0);
	}
}
