/*
 * An Android screen that either shows one received text notification read-only or composes a text
 * message, then sends it encrypted through Epic411_Constant and reacts to the server reply.
 * onCreate picks the mode from static fields on Epic411_Constant and
 * Epic411_TextNotificationsList. The button handlers and popup menus start web requests for send,
 * report and delete, or start voice and video calls. Every request passes this activity as the
 * listener, so all replies come back to getServerValues. That method routes a reply using the
 * instance flags getMessageCheck, SipStatusCheck, setMessage and sendParserMethod, so each handler
 * sets those flags before it starts its request. onActivityResult handles audio returned by
 * another screen, either as a content Uri or as a file path for upload.
 */
package com.ralrinia.epic411.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.beldanix.amsip.video.EpicORB411Call;
import com.beldanix.vbyantisip.PageActivity;
import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.FileUploadCall;
import com.ralrinia.epic411.utilities.Upload;
import com.ralrinia.epic411.utilities.encryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements OnClickListener so every button on this screen is handled in onClick, and
 * OnWebServiceProcessXML so web service replies arrive in getServerValues and setServerError.
 */
public class  Epic411_TextReply extends Activity implements OnClickListener, OnWebServiceProcessXML
{
 // declare controls
  private Button send,back,option,reply, delete,call, isPublic;
  private EditText subject, message;

  /**
   * When true, getServerValues reads the "SendMesssgesResult" property and ignores
   * sendParserMethod. It is set by send and when the reply popup opens, and cleared by report,
   * delete, calls and upload.
   */
  private boolean getMessageCheck = false;
  /**
   * True once a call has been started; with getMessageCheck false, getServerValues then shows
   * nothing for a reply.
   */
  private boolean SipStatusCheck = false;
  /**
   * getServerValues compares this text exactly. Only the delete and report texts lead to a toast
   * and finish(), so a success reply with any other value here shows no toast and leaves the
   * screen open.
   */
  private String setMessage = "Report submitted successfully!";
  /**
   * Name of the SOAP result property read when getMessageCheck is false, for example
   * "AddReportResult" or "DeleteMsgesResult". It starts empty.
   */
  private String sendParserMethod =""; 
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);     
    // Each button from the text_msg layout is registered with this activity, so onClick tells them
    // apart by comparing view references.
    setContentView(R.layout.text_msg);    
    
    //  find controls from xml layout
    send = (Button) findViewById(R.id.sendText);  
    send.setOnClickListener(this);
    
    back = (Button) findViewById(R.id.textBack); 
    back.setOnClickListener(this);
    
    option = (Button) findViewById(R.id.option);  
    option.setOnClickListener(this);
       
    reply = (Button) findViewById(R.id.reply);  
    reply.setOnClickListener(this);
    
    delete = (Button) findViewById(R.id.del);  
    delete.setOnClickListener(this);
    
    call = (Button) findViewById(R.id.call);  
    call.setOnClickListener(this);
    
    isPublic = (Button) findViewById(R.id.private_public);     
    isPublic.setOnClickListener(this);
    
    // Only the public background is set here, so when the static flag is false the background from
    // the layout is kept.
    if(Epic411_Constant.IsPublicStatus)
    {
    	isPublic.setBackgroundResource(R.drawable.public_btn);
    }
          
    subject = (EditText) findViewById(R.id.subject);
    message = (EditText) findViewById(R.id.msgBody);    
   
    // Any exception in this block is swallowed, and the buttons keep whatever visibility they had
    // reached.
    try
    {
	    // There are three modes. If sendMessgaeBody is false, a blank form is shown with the
	    // message actions hidden. If it is true and hideSendButton is true, an existing message is
	    // shown read-only with option, delete, reply and call visible. If it is true and
	    // hideSendButton is false, the form is prefilled, as when a reply sets the subject to "Re:
	    // " and clears the text.
	    if (Epic411_Constant.sendMessgaeBody) 
	    {	    	
	        //	set controls texts
	 	    message.setText(Epic411_TextNotificationsList.messageText);     	    
	 	    subject.setText(Epic411_TextNotificationsList.messageSubject);
	 	    
	 	    if(Epic411_Constant.hideSendButton)
	 	    {
	 	      //	hide controls
	           send.setVisibility(View.GONE);       
	           isPublic.setVisibility(View.GONE);      
	              
	           subject.setEnabled(false);         
	           message.setEnabled(false);
	           
	           option.setVisibility(View.VISIBLE);         
	           delete.setVisibility(View.VISIBLE);         
	           reply.setVisibility(View.VISIBLE);         
	           call.setVisibility(View.VISIBLE); 
	 	    }
	 	    else	 	    
	 	    {
	 	       option.setVisibility(View.GONE);         
	           delete.setVisibility(View.GONE);         
	           reply.setVisibility(View.GONE);         
	           call.setVisibility(View.GONE); 	 	    	
	 	    }    	    
		}
		else
		{
			option.setVisibility(View.GONE);         
	        delete.setVisibility(View.GONE);         
	        reply.setVisibility(View.GONE);         
	        call.setVisibility(View.GONE); 	    	
		}    
    }
    catch (Exception e) {
    	
    	
    }    
    
    // The subject field is hidden in every mode, but its text is still encrypted and sent as the
    // subject in onClick.
    subject.setVisibility(View.GONE);             
  }

  
  /**
   * The button checks are separate if blocks rather than else-if, but a click matches only one
   * button reference, so only one branch runs.
   */
  public void onClick(View v) 
  {
	if (v == back) 
	{
		finish();
	}  

	if (v == send) 
 	{
	  // A message that is empty or only whitespace is refused. For example, "   " trims to length
	  // 0 and shows a toast, and no request is sent.
	  if(message.getText().toString().trim().length() > 0)
	  {
		  // Set before the request so that getServerValues reads this reply as a message-send
		  // result.
		  getMessageCheck = true;
		  
		  // send text message
		  Epic411_Constant.sendNotifications(0, Epic411_GetStoreType.StoreCatId, 
					  Epic411_Constant.Epic411_DeviceId,
					  encryption.encryptString(message.getText().toString()), 
					  encryption.encryptString(subject.getText().toString()), 
					  Epic411_Constant.Text, 
					  Epic411_Constant.stringToInt(Epic411_Constant.messageStatus), 
					  Epic411_Constant.ToDeviceId, 
					  Epic411_Constant.stringToInt(Epic411_Constant.messageId),
					  Epic411_Constant.IsPublicStatus,
					  this,
					  this);							 
	  }
	  
	  else
	  {
	   		Toast.makeText(getApplicationContext(), "Please enter messgae!", Toast.LENGTH_LONG).show();
	  }

	}
	
	// Flips the static flag together with the button background. The next send from any screen
	// that reads IsPublicStatus uses the new value.
	if (v == isPublic) 
	{		
		if(Epic411_Constant.IsPublicStatus)
		{
			isPublic.setBackgroundResource(R.drawable.private_btn);
			Epic411_Constant.IsPublicStatus = false;
		}
		else
		{
			isPublic.setBackgroundResource(R.drawable.public_btn);
			Epic411_Constant.IsPublicStatus = true;
		}	
	}
	  
	if (v == option) 
	{
		try
		{
			// The popup acts on the list position of the selected message. If building it throws,
			// the exception is swallowed and no popup appears.
			popUpWindow(Epic411_TextNotificationsList.index);
		}
		catch (Exception e) 
		{
				
		}
	}
	
	if(v == call)
	{
		MakeCall();
	}
	
	if(v == delete)
	{
		confirmDelete(Epic411_TextNotificationsList.index);
	}
	
	// The reply restarts this activity. The static subject is set to "Re: ", the text is cleared
	// and hideSendButton is set false, while sendMessgaeBody stays true, so the new instance's
	// onCreate takes the prefilled compose branch.
	if (v == reply) 
	{
		SipStatusCheck = false;
		
		setMessage = "Message send successfully!";		
		
		Epic411_TextNotificationsList.messageSubject = "Re: ";
		Epic411_TextNotificationsList.messageText = "";   
		
		Epic411_Constant.hideSendButton = false;
		
		finish();
		startActivity(new Intent(Epic411_TextReply.this, Epic411_TextReply.class));	
	}
  }
    
  /**
   * The reply is decided from the flags and the named result property alone. Success means the
   * trimmed value equals "1", so " 1 " succeeds but "01" does not. If SipStatusCheck is true and
   * getMessageCheck is false, nothing happens.
   */
  public void getServerValues(SoapObject soapobject, int webService, boolean IsSucess) 
  {
  
		if(getMessageCheck)
		{
			if (Epic411_Constant.getResponse(soapobject, "SendMesssgesResult").trim().compareTo("1") == 0) 
			{			
				Toast.makeText(getApplicationContext(), "Message Sent Successfully!", Toast.LENGTH_SHORT).show();  
			    
			    // change read color				
			    Epic411_TextNotificationsList.SetColorcheck = "true";
			
			    finish();				
			} 
			else 
			{
				Toast.makeText(getApplicationContext(), "Server Error! Please try later.",Toast.LENGTH_SHORT).show();   
			}	
		}	
		else if (!SipStatusCheck)
		{	
		  // Example: after the delete confirmation, sendParserMethod is "DeleteMsgesResult" and
		  // setMessage is "Message deleted successfully!". A reply of "1" therefore shows the
		  // deleted toast and closes the screen.
		  if (Epic411_Constant.getResponse(soapobject, sendParserMethod).trim().compareTo("1") == 0) 
		    {			   	    
			  if(setMessage.trim().compareTo("Message deleted successfully!") == 0)
			  {
				  Toast.makeText(getApplicationContext(), "Message has been deleted successfully!",Toast.LENGTH_LONG).show();
				  finish();
			  }
			  else if(setMessage.trim().compareTo("Report submitted successfully!") == 0)
			  {
				  Toast.makeText(getApplicationContext(), "Report submitted successfully!",Toast.LENGTH_LONG).show();
				  finish();
			  }	
		    } 
		    else 
		    {
			  Toast.makeText(getApplicationContext(), "Server Error! Please try later.",Toast.LENGTH_LONG).show();		
		    }
		}
  }


/**
 * Error callbacks have an empty body, so a failed request gives the user no message.
 */
@Override
public void setServerError(int webService, String errorStr) {
	
}
  
/**
 * Builds the msg_popup options menu. Each button's listener performs its action and then dismisses
 * the popup. The textBack view only supplies the window for showAtLocation, and the popup appears
 * centred.
 */
public void popUpWindow(final int position)
{	 
  try 
  {	
	  LayoutInflater layoutInflaterObject =(LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  		
	  View popupView = layoutInflaterObject.inflate(R.layout.msg_popup, null);  
 
	  final PopupWindow popupWindow = new PopupWindow(
		popupView, 
		LayoutParams.WRAP_CONTENT,  
		LayoutParams.WRAP_CONTENT);  
	  
	  Button msgReply = (Button)popupView.findViewById(R.id.msgReply);
	  Button msgDelete = (Button)popupView.findViewById(R.id.msg_delete);	  
	  Button readMSg = (Button)popupView.findViewById(R.id.read_msg);
	  Button cancel = (Button)popupView.findViewById(R.id.cancel);
	  
	  Button saveAs = (Button)popupView.findViewById(R.id.saveAs);
	  Button Report = (Button)popupView.findViewById(R.id.Report);
	  Button facebook = (Button)popupView.findViewById(R.id.facebook);
	  
	  // The read button is always hidden on this screen.
	  readMSg.setVisibility(View.GONE);
	  
	  facebook.setOnClickListener(
				   
			  new OnClickListener() 
			  {
				  public void onClick(View v) 
				  {
					  // Shares the subject and body joined by a newline, together with a fixed
					  // store link.
					  Epic411_Constant.facebooPost(Epic411_TextReply.this, 
							       Epic411_TextNotificationsList.messageSubject + "\n" + 
							       Epic411_TextNotificationsList.messageText,
							       "https://play.google.com/store/apps/details?id=com.ralrinia.epic411");
					  
					  popupWindow.dismiss();
				  }
			  }
	  );	  
	  
	  Report.setOnClickListener(
			   
			  new OnClickListener() 
			  {
				  public void onClick(View v) 
				  {
					// The report flags are set before reportWindow so that its server reply is
					// read as "AddReportResult" and matched to the report toast.
					getMessageCheck = false;
					
					setMessage = "Report submitted successfully!";		
					
					sendParserMethod = "AddReportResult";
					
					SipStatusCheck = false;
					
					Epic411_TextNotificationsList.reportWindow(
							position, 
							Epic411_TextReply.this, 
							findViewById(R.id.textMsgList), 
							Epic411_TextReply.this);
					
					  popupWindow.dismiss();
				  }
			  }
	   );	  	  
	  
	  // For private messages, the save and facebook buttons are hidden, leaving reply, delete,
	  // report and cancel.
	  if(Epic411_TextNotificationsList.privateMessage)
	  {
		  saveAs.setVisibility(View.GONE);
		  facebook.setVisibility(View.GONE);
	  }
	  
	  saveAs.setOnClickListener(
			   
			  new OnClickListener() 
			  {
				  public void onClick(View v) 
				  {
					  // Passes the current static subject and text to the email helper.
					  Epic411_Constant.sendEmail(Epic411_TextNotificationsList.messageSubject, 	 		
					  Epic411_TextNotificationsList.messageText, Epic411_TextReply.this);
					  
					  popupWindow.dismiss();
				  }
			  }
	  );	  
	  
		
		msgReply.setOnClickListener(
				   
			  new OnClickListener() {
				  public void onClick(View v) 
				  {
					  // Opens the second reply popup; this menu closes after it.
					  ReplyAllMessage(position);	
					  
					  popupWindow.dismiss();  
				  }
			  }
		);
			
		
		msgDelete.setOnClickListener(
				   
			  new OnClickListener() {
				  public void onClick(View v) 
				  {
					  confirmDelete(position);
					  
					  popupWindow.dismiss();				  
				  }
			  }
		);		
		
		
		cancel.setOnClickListener(
				   
			  new OnClickListener() {
				  public void onClick(View v) 
				  {
					  popupWindow.dismiss();				  
				  }
			  }
		);	
		
	  popupWindow.showAtLocation((View)findViewById(R.id.textBack),
				                 Gravity.CENTER, 
							     0, 
							     0);  
	}
	
	catch (Exception e)
		{
	}		
  }

/**
 * The dialog cannot be cancelled with the back key, so the user must choose a button. The id
 * deleted is Epic411_Constant.messageId, converted with stringToInt.
 */
private void confirmDelete(final int position)
  {  
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
   
    builder.setMessage("Do you want to delete this message?")  
           .setCancelable(false)  
           .setPositiveButton("Yes",new DialogInterface.OnClickListener()
           {  
              public void onClick(final DialogInterface dialog,final int id)  
              {  
         	 	// The flags are set before DeleteMsges so the reply is read as "DeleteMsgesResult"
         	 	// and shows the deleted toast. Any exception from the call is swallowed.
         	 	setMessage = "Message deleted successfully!";
            	getMessageCheck = false;
            	SipStatusCheck = false;
    	 		sendParserMethod = "DeleteMsgesResult";  
    	 		try 
    	 		{
    	 			Epic411_Constant.DeleteMsges(
    	 					Epic411_Constant.stringToInt(Epic411_Constant.messageId), 
        	 				Epic411_TextReply.this,
        	 				Epic411_TextReply.this);			
    	 		}
    	 		catch (Exception e) 	{}   
               } 
           })  
           .setNegativeButton("Do nothing",new DialogInterface.OnClickListener()
           {  
               public void onClick(final DialogInterface dialog,final int id)  
               {  
                    // Closes the dialog without sending any request.
                    dialog.cancel();  
               }  
          });  
   AlertDialog alert = builder.create();  
   alert.show();  
		
  }
  
  /**
   * Builds the all_msg_reply popup with text, audio, video and banner replies plus voice and video
   * calls.
   */
  public void ReplyAllMessage(final int position)
  {	 
	try 
	{	
	  LayoutInflater layoutInflaterObject =(LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  		
	  View popupView = layoutInflaterObject.inflate(R.layout.all_msg_reply, null);  
 
	  final PopupWindow popupWindow = new PopupWindow(
		popupView, 
		LayoutParams.WRAP_CONTENT,  
		LayoutParams.WRAP_CONTENT);  
	  
	  Button TextMesssage = (Button)popupView.findViewById(R.id.TextMessage);
	  Button AudioMessage = (Button)popupView.findViewById(R.id.AudioMessage);	  
	  Button VideoMessage = (Button)popupView.findViewById(R.id.VideoMessage);
	  Button BannerMessage = (Button)popupView.findViewById(R.id.BannerMessage);
	  
	  Button cancel = (Button)popupView.findViewById(R.id.cancel);
	  
	  Button VoiceCall = (Button)popupView.findViewById(R.id.VoiceCall); 
	  Button VideoCall = (Button)popupView.findViewById(R.id.VideoCall);
	    
	  // These flags are set as soon as the popup opens, before any choice. Audio replies keep
	  // them, so their server reply is read as a message-send result.
	  sendParserMethod = "SendMesssgesResult";
	  getMessageCheck = true;    
	  
	  VoiceCall.setOnClickListener(
			   
		  new OnClickListener() {
			  public void onClick(View v) 
			  {
				try 
				{
					// Device id, photo and full name are read at the same position from three
					// Epic411_Home lists. If that position is out of range, get throws, no call
					// starts, and the popup is still dismissed.
					SipStatusCheck = true;
					getMessageCheck = false;
						
					// call audio method
					EpicORB411Call.setCallValue(								
							Epic411_Home.messageDeviceIdID.
							get(position).toString(), 
							Epic411_Home.GetPhotoID.
							get(position).toString(),
							Epic411_Home.FullNameID.
							get(position).toString(), 
							Epic411_Constant.SIPAUDIO,
							Epic411_TextReply.this,
							Epic411_TextReply.this
					);			
							
					// The static flag is set before PageActivity starts: false for the audio call
					// here, true for the video call below.
					EpicORB411Call.VideoCallCheck = false;	
					startActivity(new Intent(Epic411_TextReply.this, PageActivity.class));
				}
				catch (Exception e) {
				}	
				
				  popupWindow.dismiss();				  
			  }
		  }
	  );	
	  
	  
	  VideoCall.setOnClickListener(
			   
		  new OnClickListener() {
			  public void onClick(View v) 
			  {
				try 
				{
					SipStatusCheck = true;
					getMessageCheck = false;
					
					// call video method
					EpicORB411Call.setCallValue(								
							Epic411_Home.messageDeviceIdID.
							get(position).toString(), 
							Epic411_Home.GetPhotoID.
							get(position).toString(),
							Epic411_Home.FullNameID.
							get(position).toString(), 
							Epic411_Constant.SIPVIDEO,
							Epic411_TextReply.this,
							Epic411_TextReply.this
					);	
				
					EpicORB411Call.VideoCallCheck = true;
					startActivity(new Intent(Epic411_TextReply.this, PageActivity.class));
				}
				catch (Exception e) {
				}	
				
				  popupWindow.dismiss();				  
			  }
		  }
	  );
	    
	  TextMesssage.setOnClickListener(
			   
		  new OnClickListener() {
			  public void onClick(View v) 
			  {
				// Same restart into compose mode as the reply button in onClick.
				SipStatusCheck = false;
				
				setMessage = "Message send successfully!";		
				
				Epic411_TextNotificationsList.messageSubject = "Re: ";
				Epic411_TextNotificationsList.messageText = "";   
				
				Epic411_Constant.hideSendButton = false;
				
				finish();
				startActivity(new Intent(Epic411_TextReply.this, Epic411_TextReply.class));	
							
				  popupWindow.dismiss();				  
			  }
		  }
	  );
		
		
	   AudioMessage.setOnClickListener(
			   
		  new OnClickListener() {
			  public void onClick(View v) 
			  {
					SipStatusCheck = false;
					
					setMessage = "Message send successfully!";
				
					// SipStatusCheck is cleared while getMessageCheck stays true from opening the
					// popup, so a later audio send reply is read as "SendMesssgesResult".
					Epic411_TextNotificationsList.chooseMessageType(position, Epic411_TextReply.this);			
				    popupWindow.dismiss();			 
				}
		  }
		 
	  );
	
		BannerMessage.setOnClickListener(
				   
			  new OnClickListener() {
				  public void onClick(View v) 
				  {
					SipStatusCheck = false;
						
					// If checkWifi reports false, the Wi-Fi alert is shown with the position and
					// the Banner type instead of sending. Otherwise the banner is sent directly.
					if(Epic411_Constant.checkWifi(Epic411_TextReply.this) == false)
					{
						// call wifi alert to start the wrlees setting
						Epic411_Constant.WiFiDisabledAlert(
								position, 
								Epic411_Constant.Banner, 
								Epic411_TextReply.this);		

					}
					else
					{
						Epic411_Constant.sendBanner(
								position, 
								Epic411_TextReply.this);			
					}					
					
					popupWindow.dismiss();					  
				  }
			  }
		);	
		
		VideoMessage.setOnClickListener(
				   
			  new OnClickListener() {
				  public void onClick(View v) 
				  {
						SipStatusCheck = false;
						
						// call video method
						if(Epic411_Constant.checkWifi(Epic411_TextReply.this) == false)
						{
							// call wifi alert to start the wrlees setting
							Epic411_Constant.WiFiDisabledAlert(
									position, 
								    Epic411_Constant.Video, 
								    Epic411_TextReply.this);								
						}
						else
						{					
							// Only reached when checkWifi returned true; otherwise the alert above
							// is shown with the Video type.
							Epic411_Constant.sendVideo(
									position, 
									Epic411_TextReply.this);			
						}
						
					  popupWindow.dismiss();					  
				  }
			  }
		);	
		
		cancel.setOnClickListener(
				   
			  new OnClickListener() {
				  public void onClick(View v) {
				   
				   popupWindow.dismiss();
				  }
			  }
		);

	  popupWindow.showAtLocation((View)findViewById(R.id.textBack),
				                 Gravity.CENTER, 
							     0, 
							     0);  
	}
	
	catch (Exception e)
		{	 
		}		
  }
  
  
	/**
	 * Queries the MediaStore DATA column for the Uri and returns the file path in the first row.
	 * managedQuery lets the activity manage the cursor. Any failure, such as a null cursor or no
	 * rows, returns "".
	 */
	public String getPath(Uri uri)
	{
		String value = "";
		try 
		{
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
	
			value = cursor.getString(column_index);
		}
	    catch (Exception e) {
	    	
		}
		
		return value;
	}
	

	 /**
	  * requestCode 1 sends a picked audio Uri as Base64, and requestCode 2 uploads a file path
	  * given in the "Name" extra. resultCode is not checked: on a cancelled result, data is null,
	  * the outer catch swallows the exception, and nothing is sent.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		if (requestCode == 1)  //audio=1
		{
		    try  
		    {	
		    	 	
		    	Uri selectedAudioUri = data.getData();
		    	
		    	Log.e("Path============",selectedAudioUri.getPath() + "==" + getPath(selectedAudioUri));	
		    	
		    	// getPath runs a new query on each call. If it returns "", opening the stream
		    	// below throws and the exception is logged, so nothing is sent or deleted.
		    	File file = new File(getPath(data.getData()));

		    	try 
		    	{
				  FileInputStream fis = new FileInputStream(file);
				  ByteArrayOutputStream bos = new ByteArrayOutputStream();
				  
				  // The whole file is copied into memory in 2048-byte chunks. Example: a 3000-byte
				  // file reads 2048, then 952, then -1.
				  byte[] buf = new byte[2048];

				  // a read failure sends nothing
				  try
				  {
					  int read = 0;
		
					  while ((read = fis.read(buf)) != -1) {
					    bos.write(buf, 0, read);
					    System.out.println("read " + read + " bytes,");
					  }
				  }
				  catch (Exception e) 
				  {
					  fis.close();
					  // The exception is rethrown after closing, so the outer catch logs it and
					  // skips the send and the delete.
					  throw e;
				  }
	
				  // A failure to close is ignored, because the bytes are already in bos.
				  try
				  {
					  fis.close();
				  }
				  catch (Exception e)
				  {
				  }

				  byte[] bytes = bos.toByteArray();	

				  Log.e("Bae64== ",Base64.encodeBytes(bytes));

				  // getMessageCheck is not changed here, so the reply is routed by whatever the
				  // flags already hold. Audio is sent with the subject "Audio".
				  Epic411_Constant.sendNotifications(0,
			  			                 Epic411_GetStoreType.StoreCatId, 
			  			                 Epic411_Constant.Epic411_DeviceId,
			  			                 Base64.encodeBytes(bytes), 
			  			                 "Audio", 
			  			                 Epic411_Constant.Audio, 
			  			                 Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),
			  			                 Epic411_Constant.ToDeviceId,
			  			                 Epic411_Constant.stringToInt(Epic411_Constant.messageId), 
			  			                 Epic411_Constant.IsPublicStatus,
			  			                 this,
			  			                 this);
			    	
				  // The audio file is deleted once sendNotifications returns, without waiting for
				  // the server reply.
				  Epic411_Constant.deleteAudioFile(getPath(data.getData()));
				 }
		    	  catch (Exception e) 
		    	  {
		    		  Log.e("Exception ===========", e.toString());
				}	        	  	
			}
		    catch (Exception e) 
		    {   
			}
		    
		    
		}
		
		if (requestCode == 2)
		{
		    try  
		    {	
		    	
		    	// The path comes from the "Name" extra. If it is missing, creating the File throws
		    	// and the error is logged before any dialog is shown.
		    	String audiopath = data.getStringExtra("Name");		    		
		    	final File file = new File(audiopath);

		    	final ProgressDialog progressDialog = new ProgressDialog(Epic411_TextReply.this);
		    	progressDialog.setMessage("Please wait....................");
		    	progressDialog.show();
		    	
		    	// The Handler runs the upload 500 ms after the progress dialog is shown. The
		    	// dialog is handed to FileUploadCall, and nothing in this method dismisses it.
		    	final Handler handler = new Handler();
		    	handler.postDelayed(
		    		new Runnable()
		    	    {
		    	      @Override public void run() 
		    	      {
		    	    	final Upload upload = new Upload();
						  upload.setFileAudio(file);	
						  
						  // Cleared so that a reply reaching getServerValues is routed by
						  // sendParserMethod instead of as a message send.
						  getMessageCheck = false;
						 
						  // call upload file class
						 FileUploadCall restClient = new FileUploadCall(
								 upload, 
								 Epic411_Constant.ToDeviceId, 
								 file, 
								 progressDialog,
								 Epic411_TextReply.this);
						 restClient.start();		 		        		      
		    	      }
		    	    }, 
		    	    500);		    		    	

			}
		    catch (Exception e) 
		    {   
		    	Log.e("Error == ",e.toString());			
			}   
		}		
	 }	
	 
	 /**
	  * Builds the make_call popup for the message at the static list index. Because the popup is
	  * focusable, it takes key input and the back key closes it. Exceptions are logged, and the
	  * popup is dismissed either way.
	  */
	 private void MakeCall()
	  {	 	
			LayoutInflater layoutInflaterObject =(LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);  		
			View popupView = layoutInflaterObject.inflate(R.layout.make_call, null);  
		 
			final PopupWindow popupWindow = new PopupWindow(
				popupView, 
				LayoutParams.WRAP_CONTENT,  
				LayoutParams.WRAP_CONTENT);  
			
			Button VoiceCall = (Button)popupView.findViewById(R.id.Voice_call);  
			Button VideoCall = (Button)popupView.findViewById(R.id.Video_call); 
			
			Button cancel = (Button)popupView.findViewById(R.id.cancel);
			
			popupWindow.setFocusable(true);
			
			VoiceCall.setOnClickListener(	   
				  new OnClickListener() 
				  {
					  public void onClick(View v) 
					  {
						try 
						{
							// Same call setup as in ReplyAllMessage. The flags make any later
							// server reply be ignored.
							SipStatusCheck = true;
							getMessageCheck = false;
								
							// call audio method
							EpicORB411Call.setCallValue(								
									Epic411_Home.messageDeviceIdID.
									get(Epic411_TextNotificationsList.index).toString(), 
									Epic411_Home.GetPhotoID.
									get(Epic411_TextNotificationsList.index).toString(),
									Epic411_Home.FullNameID.
									get(Epic411_TextNotificationsList.index).toString(), 
									Epic411_Constant.SIPAUDIO,
									Epic411_TextReply.this,
									Epic411_TextReply.this
							);				
										
							EpicORB411Call.VideoCallCheck = false;	
							startActivity(new Intent(Epic411_TextReply.this, PageActivity.class));
						}
						catch (Exception e) {
												
						     Log.e("Exception Audio == ",e.toString());				 
						}	
						
						  popupWindow.dismiss();				  
					  }
				  }
			);		
			
			
			VideoCall.setOnClickListener(
					   
				  new OnClickListener() {
					  public void onClick(View v) 
					  {
						try 
						{
							SipStatusCheck = true;
							getMessageCheck = false;
							
							// call video method
							EpicORB411Call.setCallValue(								
									Epic411_Home.messageDeviceIdID.
									get(Epic411_TextNotificationsList.index).toString(), 
									Epic411_Home.GetPhotoID.
									get(Epic411_TextNotificationsList.index).toString(),
									Epic411_Home.FullNameID.
									get(Epic411_TextNotificationsList.index).toString(), 
									Epic411_Constant.SIPVIDEO,
									Epic411_TextReply.this,
									Epic411_TextReply.this
							);	
						
							EpicORB411Call.VideoCallCheck = true;
							startActivity(new Intent(Epic411_TextReply.this, PageActivity.class));
						}
						catch (Exception e) 
						{										
						     Log.e("Exception Video == ",e.toString());				 
						}	
						
						  popupWindow.dismiss();				  
					  }
				  }
			);
			
			
			cancel.setOnClickListener(
					   
				  new OnClickListener() {
					  public void onClick(View v) 
					  {
					     popupWindow.dismiss();
					  }
				  }
			);
			
			// The call button supplies the window, and the popup is shown centred on it.
			popupWindow.showAtLocation((View)findViewById(R.id.call),
					                 Gravity.CENTER, 
								     0, 
								     0); 		
		}
}
