/*
 * Loads and saves the user's security question and answer through web-service calls. Both strings
 * pass through the encryption utility on the way out and on the way back. onCreate fetches the
 * current setting with responseFlag at 0, while save and submit both validate the fields and send
 * the encrypted pair with responseFlag at 1. getServerValues uses that flag and the reply's
 * property name to send each reply either to parseQuestion or to the save-result check.
 */
package com.ralrinia.epic411.Settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.utilities.encryption;

import org.ksoap2.serialization.SoapObject;

public class Epic411_SecurityQuestion extends Activity implements OnClickListener, OnWebServiceProcessXML
{

	Button submit;
	Button save;
	Button back;
	private EditText question;
	private EditText answer;
	String QuestionText="";
	String AnswerText="";
	/**
	 * 0 while the initial fetch is expected, and 1 once a save has been attempted.
	 */
	int responseFlag=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question);
		
		try
		{
			responseFlag=0;
			Epic411_Constant.GetSecuritysetting(Epic411_Constant.Epic411_DeviceId,this,this);
		}catch(Exception e)
		{}
		
		back=(Button)findViewById(R.id.backORBSetting);
		back.setOnClickListener(this);
	
		submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		save=(Button)findViewById(R.id.save);
		save.setOnClickListener(this);
		
		question=(EditText)findViewById(R.id.Question);
		answer=(EditText)findViewById(R.id.Answer);
	}

	@Override
	public void onClick(View v)
	{
		if(v==back)
				finish();
		if(v==save)
		{
			if(question.getText().toString().trim().length()>0)
			{
				// The flag is set before the answer is checked. So after a tap with an empty
				// answer, later replies take the save branch unless they carry
				// GetSecuritysettingResult.
				responseFlag=1;
				if(answer.getText().toString().trim().length()>0)
				{
					// The answer is trimmed before encryption, but the question is sent as typed.
					Epic411_Constant.SaveSecuritysetting(encryption.encryptString(answer.getText().toString().trim()),Epic411_Constant.Epic411_DeviceId,encryption.encryptString(question.getText().toString()),this, this);
				}else
				{
					Toast.makeText(getApplicationContext(), "Answer field cannot be left empty!", Toast.LENGTH_LONG).show();
				}
			}else
			{
				Toast.makeText(getApplicationContext(), "Question field cannot be left empty!", Toast.LENGTH_LONG).show();
			}
		}
		if(v==submit)
		{
			// Submit runs the same checks and sends the same request as save.
			if(question.getText().toString().trim().length()>0)
			{
				responseFlag=1;
				if(answer.getText().toString().trim().length()>0)
				{
					Epic411_Constant.SaveSecuritysetting(encryption.encryptString(answer.getText().toString().trim()),Epic411_Constant.Epic411_DeviceId,encryption.encryptString(question.getText().toString()),this, this);
				}else
				{
					Toast.makeText(getApplicationContext(), "Answer field cannot be left empty!", Toast.LENGTH_LONG).show();
				}
			}else
			{
				Toast.makeText(getApplicationContext(), "Question field cannot be left empty!", Toast.LENGTH_LONG).show();
			}
		}
		
	}

	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		// A fetch reply is recognised either by the flag still being 0 or by its
		// GetSecuritysettingResult property, so a fetch reply that arrives after a save attempt is
		// still parsed.
		if(responseFlag==0 || (response!=null && response.hasProperty("GetSecuritysettingResult")))
		{
			parseQuestion(response);			
		}else
		{
			// Only "1" counts as saved, and the screen then closes.
			if(Epic411_Constant.getResponse(response, "SaveSecuritysettingResult").trim().compareTo("1")==0)
			{
				Toast.makeText(getApplicationContext(), "Question saved Successfully!", Toast.LENGTH_LONG).show();
				finish();
			}else{
				Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void setServerError(int id, String msg) {
	}
	

	private void parseQuestion(SoapObject result)
	{
		
		try
		{
			// Any failure here, such as a null reply or a missing property, is swallowed, and the
			// question field then keeps its old text.
			SoapObject settingResult = (SoapObject)result.getProperty("GetSecuritysettingResult");
			if(settingResult.getProperty("Question") !=null)
			{
				QuestionText=encryption.decryptString(settingResult.getProperty("Question").toString());
			}
			if(settingResult.getProperty("Answer") !=null)
			{
				// The decrypted answer is kept in AnswerText but never put into the answer field.
				AnswerText=encryption.decryptString(settingResult.getProperty("Answer").toString());
			}
			
			question.setText(QuestionText);
			
			Log.e("Response == ",QuestionText);
			
		}catch(Exception e){
			
		}
	}
}
