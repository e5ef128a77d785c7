/*
 * Shows one received text notification read-only and offers actions on it: going back, a popup of
 * message actions, reply, delete, and voice or video calls to the sender. The message body and the
 * selected index come from static fields of Epic411_TextNotificationsList, and call targets are
 * looked up by that index in static lists on Epic411_Home. Delete and report requests go through
 * Epic411_Constant with this activity as the OnWebServiceProcessXML callback. Before each request
 * the activity records which result element to read (sendParserMethod) and which success text to
 * match (setMessage), and getServerValues uses both to pick a toast and close the screen.
 * onActivityResult handles two request codes: 1 Base64-encodes a picked media file and sends it as
 * an audio notification, and 2 uploads a named file after a short delay.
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.ksoap2.serialization.SoapObject;

public class Epic411_ReadText extends Activity implements OnClickListener, OnWebServiceProcessXML 
{
	/**
	 * Buttons from text_msg; send and isPublic are hidden in onCreate, so this screen only reads a
	 * message and acts on it.
	 */
	private Button send,back,option,reply,delete,isPublic,call;
	private EditText subject,message;
	private boolean getMessageCheck=false;
	/**
	 * Success text that getServerValues compares against to choose its toast; it is overwritten
	 * before each request, and an empty value makes a "1" result show no toast and leave the
	 * screen open.
	 */
	private String setMessage= "Report submitted successfully!";
	/**
	 * Name of the SOAP result element passed to Epic411_Constant.getResponse; set together with
	 * setMessage before each request.
	 */
	private String sendParserMethod="";
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_msg);
		send=(Button)findViewById(R.id.sendText);
		send.setOnClickListener(this);
		back=(Button)findViewById(R.id.textBack);
		back.setOnClickListener(this);
		option=(Button)findViewById(R.id.option);
		option.setOnClickListener(this);
		reply=(Button)findViewById(R.id.reply);
		reply.setOnClickListener(this);
		delete=(Button)findViewById(R.id.del);
		delete.setOnClickListener(this);
		call=(Button)findViewById(R.id.call);
		call.setOnClickListener(this);
		isPublic=(Button)findViewById(R.id.private_public);
		isPublic.setOnClickListener(this);
		subject=(EditText)findViewById(R.id.subject);
		message=(EditText)findViewById(R.id.msgBody);
		// The body comes from the static messageText chosen on the list screen; disabling the
		// field keeps it from being edited here.
		message.setText(Epic411_TextNotificationsList.messageText);
		message.setEnabled(false);
		// Compose-only controls in the shared layout are hidden.
		send.setVisibility(View.GONE);
		isPublic.setVisibility(View.GONE);
		subject.setVisibility(View.GONE);
	}

	
	@Override
	public void onClick(View v) 
	{
		// Each branch is a separate if rather than else-if; since v is at most one of these
		// buttons, only one branch runs.
		if(v==back)
		{
			finish();
		}
		
		if(v==option)
		{
			// Any exception while building the popup is swallowed, so a failure simply shows
			// nothing.
			try
			{
				popUpWindow(Epic411_TextNotificationsList.index);
			}catch(Exception ex){}
		}
		
		if(v==call)
		{	
			MakeCall();
		}
		if(v==delete)
		{
			confirmDelete(Epic411_TextNotificationsList.index);
		}
		if(v==reply)
		{
			// Clearing SipStatusCheck lets getServerValues handle later server replies; the call
			// buttons set it to true.
			Epic411_Constant.SipStatusCheck=false;
			Epic411_Constant.hideSendButton=false;
			// MessgeContent is called with the selected index first, then messageText is cleared
			// and the subject set to "Re: ", so Epic411_TextReply opens with an empty body.
			Epic411_AudioNotifications.MessgeContent(Epic411_TextNotificationsList.index);
			Epic411_TextNotificationsList.messageText = "";
			Epic411_TextNotificationsList.messageSubject = "Re: ";
			startActivity(new Intent(Epic411_ReadText.this,Epic411_TextReply.class));
		}
	}

	@Override
	public void getServerValues(SoapObject response, int id, boolean check) 
	{
		// Replies are ignored while SipStatusCheck is true, that is after a call button set it and
		// until delete, reply or report clears it.
		if (!Epic411_Constant.SipStatusCheck)
		{
			// A trimmed result of "1" means success, anything else shows the generic server error.
			// Example: after confirming a delete, sendParserMethod is "DeleteMsgesResult" and
			// setMessage is "Message deleted successfully!", so a "1" shows the delete toast and
			// finishes the activity.
			if (Epic411_Constant.getResponse(response,sendParserMethod).trim().compareTo("1")==0) 
			{
				if (setMessage.trim().compareTo("Message deleted successfully!") == 0)
				{
					Toast.makeText(getApplicationContext(),"Message has been deleted successfully!", Toast.LENGTH_LONG).show();
					finish();
				} 
				else if (setMessage.trim().compareTo("Report submitted successfully!") == 0) 
				{
					Toast.makeText(getApplicationContext(),"Report submitted successfully!", Toast.LENGTH_LONG).show();
					finish();
				}
			}
			else 
			{
				Toast.makeText(getApplicationContext(),"Server Error! Please try later.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Errors reported through this callback are dropped, so no toast appears for them.
	 */
	@Override
	public void setServerError(int id, String msg) {}

	/**
	 * Builds and shows the message-actions popup for the given list position; each action button
	 * dismisses the popup after its work.
	 */
	public void popUpWindow(final int position) 
	{
		try
		{
	        LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	        View popupView = inflater.inflate(R.layout.msg_popup, null);  
	        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        Button msgReply=(Button)popupView.findViewById(R.id.msgReply);
	        Button msgDelete=(Button)popupView.findViewById(R.id.msg_delete);
	        Button readMSg=(Button)popupView.findViewById(R.id.read_msg);
	        Button cancel=(Button)popupView.findViewById(R.id.cancel);
	        Button saveAs=(Button)popupView.findViewById(R.id.saveAs);
	        Button Report=(Button)popupView.findViewById(R.id.Report);
	        Button facebook=(Button)popupView.findViewById(R.id.facebook);
	        
	        // The read action is hidden because the message is already open here.
	        readMSg.setVisibility(View.GONE);
	        
	        facebook.setOnClickListener(new OnClickListener() 
	        {	
				@Override
				public void onClick(View v) 
				{
					Epic411_Constant.facebooPost(Epic411_ReadText.this,Epic411_TextNotificationsList.messageText,"https://play.google.com/store/apps/details?id=com.ralrinia.epic411");
					popupWindow.dismiss();
				}
			});
	        
	        Report.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					// Prepares the same state as a delete but with the report success text and
					// "AddReportResult", so getServerValues can interpret the result of the
					// request made from reportWindow, which gets this activity as its callback.
					getMessageCheck=false;
					Epic411_Constant.SipStatusCheck=false;
					setMessage="Report submitted successfully!";
					sendParserMethod="AddReportResult";
			       	Epic411_TextNotificationsList.reportWindow(position, Epic411_ReadText.this,findViewById(R.id.textMsgList), Epic411_ReadText.this);
					popupWindow.dismiss();
				}
			});
	        
	        // Private messages cannot be saved or shared, so both buttons are hidden; their
	        // listeners are still attached below.
	        if(Epic411_TextNotificationsList.privateMessage)
	        {
	        	saveAs.setVisibility(View.GONE);
	        	facebook.setVisibility(View.GONE);
	        }
	        
	        saveAs.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					Epic411_Constant.sendEmail("", Epic411_TextNotificationsList.messageText ,Epic411_ReadText.this);
					popupWindow.dismiss();
				}
			});
	        
	        msgReply.setOnClickListener(new OnClickListener() 
	        {	
				@Override
				public void onClick(View v) 
				{
					// Clearing hideSendButton before ReplyAllMessage, which receives the position,
					// this activity as context and callback, and the body view.
					Epic411_Constant.hideSendButton=false;
					Epic411_AudioNotifications.ReplyAllMessage(position, Epic411_ReadText.this, findViewById(R.id.msgBody), Epic411_ReadText.this);
					popupWindow.dismiss();
				}
			});
	        
	        msgDelete.setOnClickListener(new OnClickListener() 
	        {	
				@Override
				public void onClick(View v) 
				{
					confirmDelete(position);
					popupWindow.dismiss();
				}
			});
	        
	        cancel.setOnClickListener(new OnClickListener() 
	        {	
				@Override
				public void onClick(View v) 
				{
					popupWindow.dismiss();
				}
			});
	     	// Centered on screen, using the back button only to supply the window for the popup.
	     	popupWindow.showAtLocation((View)findViewById(R.id.textBack), Gravity.CENTER, 0, 0);
		}catch(Exception ex)
		{
		}
	}
	
	
	// Asks for confirmation, then deletes the current message on the server
	private void confirmDelete(final int position)
	    {
	        // setCancelable(false) means only the two buttons can close the dialog.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("Do you want to delete this message?")
	        .setCancelable(false)
	        .setPositiveButton("Yes",
	                new DialogInterface.OnClickListener() 
	                {
	                public void onClick(DialogInterface dialog, int id) 
	                {
	                	getMessageCheck=false;
	                	Epic411_Constant.SipStatusCheck=false;
						setMessage="Message deleted successfully!";
	                	sendParserMethod="DeleteMsgesResult";
		                try
						{
							// The message id comes from the static Epic411_Constant.messageId
							// converted to int, not from position; any exception from the request
							// is swallowed.
							Epic411_Constant.DeleteMsges(Epic411_Constant.stringToInt(Epic411_Constant.messageId), Epic411_ReadText.this, Epic411_ReadText.this);
						}catch(Exception ex){}
	                }
	                });
	        builder.setNegativeButton("Do nothing",
	                new DialogInterface.OnClickListener() 
	                {
	                    public void onClick(DialogInterface dialog, int id) 
	                    {
	                        dialog.cancel();
	                    }
	                });
	        AlertDialog alert = builder.create();
	        alert.show();
	    }
	
	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column, returning "" when
	 * the query or cursor access throws.
	 */
	public String getPath(Uri uri) 
	{
		String result="";
		try{
	        String[] projection = { MediaStore.Images.Media.DATA };
	        Cursor cursor = managedQuery(uri, projection, null, null, null);
	        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        // The result of moveToFirst is not checked; on an empty cursor getString throws and
	        // result stays "".
	        cursor.moveToFirst();
	         result = cursor.getString(column_index);}catch(Exception ex){}
		return result;
	 }
	
	@Override
	protected void	 onActivityResult(int requestCode, int resultCode, Intent data)
	{	
	    // Request code 1: a null intent or URI throws inside the outer try and nothing is sent.
	    if (requestCode == 1){
	    	try{
	    		Uri uri=data.getData();
	    		Log.e("Path============", uri.getPath()+"=="+getPath(uri));
	    		File file=new File(getPath(data.getData()));
	            int ch;
	            FileInputStream is;
	           try {
	            
	           is = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();            
            // Reads in 2048-byte chunks; a 5000-byte file takes reads of 2048, 2048 and 904 bytes
            // before read returns -1.
            byte[] b = new byte[2048];
            // a failed read sends nothing
            try {
            while ((ch = is.read(b)) != -1) {
              bos.write(b, 0, ch);
              System.out.println ("read " + ch + " bytes,");
            }
            }catch(Exception ex){is.close(); throw ex;}
            try { is.close(); } catch(Exception ex){}
        	   byte[] ba = bos.toByteArray();
	          Log.e("Bae64== ", Base64.encodeBytes(ba));
	          // With setMessage empty, a successful reply matches neither success text, so no
	          // toast appears and the screen stays open; a failed reply still shows the server
	          // error.
	          setMessage="";
	          sendParserMethod="SendMesssgesResult";
	          // The file contents are sent as an "Audio" notification to ToDeviceId, together with
	          // the current message id and status converted to int.
	          Epic411_Constant.sendNotifications(0, Epic411_GetStoreType.StoreCatId, Epic411_Constant.Epic411_DeviceId, Base64.encodeBytes(ba), 
	        		  "Audio", Epic411_Constant.Audio, Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),
	        		  Epic411_Constant.ToDeviceId, Epic411_Constant.stringToInt(Epic411_Constant.messageId), Epic411_Constant.IsPublicStatus,Epic411_ReadText.this,Epic411_ReadText.this);
	          // The source file is deleted only after sendNotifications returns without throwing.
	          Epic411_Constant.deleteAudioFile(getPath(data.getData()));
           }catch(Exception ex){Log.e("Exception ===========", ex.toString());}
	    	}catch(Exception ex){}
	    }	
	   
	    // Request code 2: expects the path of the file to upload in the "Name" extra.
	    if (requestCode == 2)
	    {
	    	try
	    	{
	       	 String filename=data.getStringExtra("Name");
	    	 final File file=new File(filename);
		        	final ProgressDialog mProgressDialog = new ProgressDialog(this);
		        	mProgressDialog.setMessage("Please wait....................");  
		        	mProgressDialog.show();
		         // The upload is posted on a Handler created here and begins after 500 ms;
		         // FileUploadCall receives the file, the target device id, the progress dialog and
		         // this activity.
		         new Handler().postDelayed(new Runnable()
		               {
		                   public void run()
		                   {
		                	   Upload uploadObj=new Upload();
		                	   uploadObj.setFileAudio(file);
		                	   getMessageCheck=false;
		       	            	FileUploadCall restClient=new FileUploadCall(uploadObj,Epic411_Constant.ToDeviceId,file,mProgressDialog,Epic411_ReadText.this);
		       	            	restClient.start();
		            	    	 
		                   }
		              }, 500);
				}catch(Exception ex){Log.e("Error == ", ex.toString());}
	      	}
	}

	/**
	 * Shows a popup offering a voice or video call to the sender of the selected message.
	 */
	private void MakeCall()
	{
	       LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	       View popupView = inflater.inflate(R.layout.make_call, null);  
	       final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	       Button VoiceCall=(Button)popupView.findViewById(R.id.Voice_call);
	       Button VideoCall=(Button)popupView.findViewById(R.id.Video_call);
	       Button cancel=(Button)popupView.findViewById(R.id.cancel);
	       
	       // Focusable so the popup takes input focus while it is shown.
	       popupWindow.setFocusable(true);
	      
	       VoiceCall.setOnClickListener(new View.OnClickListener() {

	              @Override
	              public void onClick(View v) {

	            	  try
		       		   {
	            		    // Setting SipStatusCheck before the call makes getServerValues ignore
	            		    // server replies from then on.
	            		    Epic411_Constant.SipStatusCheck=true;
		   					// Device id, photo and name are read at the same index from three
		   					// parallel lists on Epic411_Home; an out-of-range index throws, is
		   					// only logged, and the popup still closes.
		   					EpicORB411Call.setCallValue(Epic411_Home.messageDeviceId.get(Epic411_TextNotificationsList.index).toString(),
	            				Epic411_Home.GetPhoto.get(Epic411_TextNotificationsList.index).toString(), Epic411_Home.FullName.get(Epic411_TextNotificationsList.index).toString(),
	            				 Epic411_Constant.SIPAUDIO,  Epic411_ReadText.this, Epic411_ReadText.this);
	            		   // VideoCallCheck is set after setCallValue and before PageActivity
	            		   // starts, marking this as an audio call.
	            		   EpicORB411Call.VideoCallCheck=false;
	            		   startActivity(new Intent(Epic411_ReadText.this,PageActivity.class));
		       		   }catch(Exception ex){Log.e("Exception Audio == ", ex.toString());}
	                   popupWindow.dismiss();
	              }
	       });
	       
	    VideoCall.setOnClickListener(new View.OnClickListener() {

		          @Override
		          public void onClick(View v) 
		          {
	            	  try
	            	  {
	            		  Epic411_Constant.SipStatusCheck=true;
	            		  // Same as the voice branch except for SIPVIDEO and VideoCallCheck being
	            		  // true.
	            		  EpicORB411Call.setCallValue(Epic411_Home.messageDeviceId.get(Epic411_TextNotificationsList.index).toString(),
	            			Epic411_Home.GetPhoto.get(Epic411_TextNotificationsList.index).toString(), Epic411_Home.FullName.get(Epic411_TextNotificationsList.index).toString(),
	            			Epic411_Constant.SIPVIDEO,  Epic411_ReadText.this, Epic411_ReadText.this);
	            		  EpicORB411Call.VideoCallCheck=true;
	            		  startActivity(new Intent(Epic411_ReadText.this,PageActivity.class));
	            	   }catch(Exception ex){Log.e("Exception Video == ", ex.toString());}
	                  popupWindow.dismiss();
		          }
		   });
		         
		   cancel.setOnClickListener(new OnClickListener() {	
		   @Override
		   public void onClick(View v) 
		   {
		          popupWindow.dismiss();
		   }
		   });
	         
		   // Centered on screen, with the call button supplying the window for the popup.
		   popupWindow.showAtLocation((View)findViewById(R.id.call), Gravity.CENTER, 0, 0);
	}
	
}
