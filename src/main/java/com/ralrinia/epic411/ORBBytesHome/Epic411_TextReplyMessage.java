/*
 * Compose screen for a text message. The encrypted body is sent either as a new message or as a
 * reply in an existing thread, depending on Epic411_TextMessages.sendFreshMessage. Recipient, ids,
 * status and the public flag are read from Epic411_Constant statics that the launching screen sets
 * beforehand. When hideHomeSendButton is set, it instead shows an existing text read-only. A
 * success reply sets getMessageCheck so the list refetches, then closes the screen.
 */
package com.ralrinia.epic411.ORBBytesHome;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Sizzel.Epic411_RoomChatThread;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.notifications.Epic411_TextNotificationsList;
import com.ralrinia.epic411.utilities.encryption;

import org.ksoap2.serialization.SoapObject;

public class Epic411_TextReplyMessage extends Activity implements OnClickListener,OnWebServiceProcessXML{
	
	private EditText subject,message;
	private Button send,isPublic,option,back;
		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_msg);
		
		send  = (Button) findViewById(R.id.sendText);
		send.setOnClickListener(this);
		
		back = (Button) findViewById(R.id.textBack);
		back.setOnClickListener(this);
		
		isPublic = (Button) findViewById(R.id.private_public);
		isPublic.setOnClickListener(this);
		// The button image starts from the shared public flag; the layout's default is kept when
		// the flag is false.
		if(Epic411_Constant.IsPublicStatus)
			isPublic.setBackgroundResource(R.drawable.public_btn);
		
		subject = (EditText) findViewById(R.id.subject);
		message = (EditText) findViewById(R.id.msgBody);
		
		option =(Button) findViewById(R.id.option);
		option.setVisibility(View.GONE);
		 
		try
		    {
			// Read-only mode shows the notification text with sending disabled. The flag is
			// cleared so the next opening is editable again.
			if(Epic411_Constant.hideHomeSendButton)
				{
			    message.setText(Epic411_TextNotificationsList.messageText);
			    send.setVisibility(View.GONE);
			    isPublic.setVisibility(View.GONE);
			    subject.setEnabled(false);
			    message.setEnabled(false);
			    Epic411_Constant.hideHomeSendButton=false;
			    }
		   }
		catch (Exception e) {
		}
			
		// The subject field is hidden in every mode, yet its text is still encrypted and passed as
		// the subject on send.
		subject.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v==back)
			finish();
		if(v==send)
		    { 
			  
	      	 // A body that is empty after trimming is rejected with a toast; the untrimmed text is
	      	 // what gets encrypted and sent.
	      	 if(message.getText().toString().trim().length() > 0)
		       {   
			    // A new message passes messageId, while a reply passes ThreadId and the method
			    // name in threadMethodName. Both send 0 first, the shared store category, and this
			    // device as sender.
			    if(Epic411_TextMessages.sendFreshMessage)
			        {
			    	 Epic411_Constant.SendORByteMesssges(0,Epic411_GetStoreType.StoreCatId,Epic411_Constant.Epic411_DeviceId,encryption.encryptString(message.getText().toString()),
							   encryption.encryptString(subject.getText().toString()),Epic411_Constant.Text,Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),Epic411_Constant.getCurrentDate(),Epic411_Constant.ToDeviceId,
							   Epic411_Constant.stringToInt(Epic411_Constant.messageId),Epic411_Constant.IsPublicStatus,this,this);
					}			  
				else
				    {
					Epic411_Constant.ThreadConversation(0,Epic411_GetStoreType.StoreCatId,Epic411_Constant.Epic411_DeviceId,encryption.encryptString(message.getText().toString()),
							encryption.encryptString(subject.getText().toString()),Epic411_Constant.Text,Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),Epic411_Constant.getCurrentDate(),Epic411_Constant.ToDeviceId,
							Epic411_Constant.stringToInt(Epic411_Constant.ThreadId),Epic411_Constant.IsPublicStatus,Epic411_Constant.threadMethodName,this,this);  
				    }
		       }
	            else
			  Toast.makeText(getApplicationContext(),"Please enter messgae!", Toast.LENGTH_LONG).show();	
		    }		
		
		if(v==isPublic)
			{
			 // Toggles the shared public flag along with its button image; the flag stays in
			 // Epic411_Constant for later sends.
			 if (Epic411_Constant.IsPublicStatus)
			     {
				  isPublic.setBackgroundResource(R.drawable.private_btn);
				  Epic411_Constant.IsPublicStatus=false;
			      }
			  else
			      {
				  isPublic.setBackgroundResource(R.drawable.public_btn);
				  Epic411_Constant.IsPublicStatus=true;
				  }
			
			}
	}

	@Override
	public void setServerError(int methodID, String error) {
		
	}

	@Override
	public void getServerValues(SoapObject response, int methodID,
			boolean onAsyn) {	
		
        // Reads the result element named by Epic411_RoomChatThread.parseMethod, which
        // sendTextMessage sets for new messages. "1" means sent.
        if (Epic411_Constant.getResponse(response,Epic411_RoomChatThread.parseMethod).trim().compareTo("1") == 0) 
		   {
             Epic411_TextMessages.getMessageCheck=true;
			 Toast.makeText(getApplicationContext(), "Message Sent Successfully!",	Toast.LENGTH_SHORT).show();
			 finish();											
		   }
         else
         	Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_SHORT).show();			    
	}
	
	
	
}
