/*
 * Shows the text-message threads for the current ORB home device in a list and lets the user open,
 * delete or start threads. Fetches go through Epic411_Constant.GetAllOrbMessagesList, and every
 * server reply lands in getServerValues. There the static flag getMessageResponse decides whether
 * the reply is a list to parse or the result of a thread delete. Rows are drawn from parallel
 * lists held in Epic411_Home. The static helpers MessageView, createDeleteThreadAlert,
 * deleteResponse and carryData take the Activity and listener as parameters instead of using this
 * instance. Composing goes to Epic411_TextReplyMessage, and the getMessageCheck flag it sets makes
 * onResume refetch.
 */
package com.ralrinia.epic411.ORBBytesHome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Sizzel.Epic411_RoomChatThread;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.notifications.Epic411_TextNotifications;
import com.ralrinia.epic411.utilities.ImageLoader;
import com.ralrinia.epic411.utilities.encryption;

import org.ksoap2.serialization.SoapObject;

public class Epic411_TextMessages extends Activity implements OnClickListener,OnWebServiceProcessXML{

	private ListView mListView;	
	private Button AddMsg,VideoNote,AudioNote,home,photoNote;
	/**
	 * When true, the next server reply is parsed as the message list; when false, it is handled as
	 * a delete-thread result. getServerValues branches on this flag, not on methodID, so it must
	 * be set before each request.
	 */
	public static boolean getMessageResponse;
	/**
	 * Position of the row most recently opened, written by carryData together with
	 * Epic411_TextNotifications.lastIndex.
	 */
	public static int lastIndex=0;
	/**
	 * Set by sendTextMessage; Epic411_TextReplyMessage reads it to choose SendORByteMesssges (new
	 * message) over ThreadConversation (reply).
	 */
	public static boolean  sendFreshMessage=false;
	/**
	 * Set true by the reply screen after a successful send, so that onResume reloads the list once
	 * and then clears it.
	 */
	public static boolean getMessageCheck=false;
	/**
	 * Message type of the thread last opened, recorded by carryData.
	 */
	public static String MessagetType="Text";
	public listAdapter listAdpter;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tex_msg_home);
		
		AddMsg = (Button) findViewById(R.id.AddMessage);
		AddMsg.setOnClickListener(this);
		
		// When viewing another user's profile, composing is hidden and the list belongs to
		// ToDeviceId; otherwise it belongs to this device. ORBBytesHomeDeviceID is shared static
		// state that onResume and deleteResponse reuse for later fetches.
		if(Epic411_Constant.profileUserCheck)
			{
			   AddMsg.setVisibility(View.GONE);	
			   Epic411_Constant.ORBBytesHomeDeviceID=Epic411_Constant.ToDeviceId;	
			}
		else
			Epic411_Constant.ORBBytesHomeDeviceID=Epic411_Constant.Epic411_DeviceId;
		
		 try
				{	
					// getMessageCheck is cleared so the onResume that follows onCreate does not
					// send a second fetch. getMessageResponse is set so the reply is parsed as a
					// list.
					getMessageCheck=false;
					getMessageResponse=true;
					Epic411_Constant.GetAllOrbMessagesList(Epic411_Constant.ORBBytesHomeDeviceID,Epic411_Constant.Text,Epic411_Constant.DateOrder,this,this);
					// The current DateOrder is used for this fetch and then reset to
					// Date_Decending, so a non-default order applies to one fetch only.
					Epic411_Constant.DateOrder=Epic411_Constant.Date_Decending;
				} 		
		catch (Exception e)
			 {				 		
			 }			
		
		VideoNote = (Button) findViewById(R.id.videoMsg);
		VideoNote.setOnClickListener(this);
		
		AudioNote = (Button) findViewById(R.id.voiceMsg);
		AudioNote.setOnClickListener(this);
		
		home = (Button) findViewById(R.id.homeBack);
		home.setOnClickListener(this);
	
		photoNote = (Button) findViewById(R.id.PhotoMsg);
		photoNote.setOnClickListener(this);
			
		mListView = (ListView) findViewById(R.id.textMsgList);			
		listAdpter = new listAdapter(this);		
		mListView.setAdapter(listAdpter);	
		
		mListView.setOnItemClickListener(new OnItemClickListener() 
	     {
			@Override
			public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) 
			      {
				   try
					   {
					    // In profile mode a tap records the row and opens the thread view
					    // (Epic411_AudioMessagesList) directly; otherwise a popup offers comments
					    // or delete.
					    if(Epic411_Constant.profileUserCheck)
					    	{ 	
					    	  carryData(position,Epic411_Constant.Text);					    	  
					    	  startActivity(new Intent(Epic411_TextMessages.this, Epic411_AudioMessagesList.class));
					    	}	
					    else	    	
					      MessageView(position,Epic411_TextMessages.this,findViewById(R.id.textMsgList),Epic411_TextMessages.this,Epic411_Constant.Text);		
					  } 
					catch (Exception e) 
			          {
						Log.e("Text Exception======", e.toString());
					  }	
					 } 
			      });	    
 	
	}
	
	
	@Override
	public void onClick(View v) 
	{	
		// Each media-type button starts its screen and finishes this one, so the screens replace
		// each other instead of stacking. AddMsg does not finish this screen, so onResume runs
		// when the user returns from composing.
		if(v==home)
			finish();	
		if(v==AudioNote)
			{	
			 startActivity(new Intent(Epic411_TextMessages.this, Epic411_AudioMessages.class));	
			 finish();
			}
		if(v==VideoNote)
		 {		
		  startActivity(new Intent(Epic411_TextMessages.this, Epic411_VideoMessages.class));
		  finish();
		 }
		if(v==photoNote)
		 {		
		  startActivity(new Intent(Epic411_TextMessages.this, Epic411_PhotoMessages.class));
		  finish();
		 }	
		 
		if(v==AddMsg)
		sendTextMessage();	
		
	}

	@Override
	protected void onResume() 
		{   
			 super.onResume();
		      try
			    {
				  // Refetches only after the reply screen flags a successful send, and clears the
				  // flag once the request is issued.
				  if(getMessageCheck)
		           {
					getMessageResponse=true;
					Epic411_Constant.GetAllOrbMessagesList(Epic411_Constant.ORBBytesHomeDeviceID,Epic411_Constant.Text,Epic411_Constant.DateOrder,this,this);
					Epic411_Constant.DateOrder=Epic411_Constant.Date_Decending;
					getMessageCheck=false;	
					}		
				} 		
		      catch (Exception e)
			    {				 		
			    }			
			}

	@Override
	public void getServerValues(SoapObject response, int methodID,boolean onAsyn) 
		{	
			 try
			     {
			      // Parses the result element named GetAllOrbMessagesListResult. The adapter reads
			      // Epic411_Home's lists, so notifyDataSetChanged redraws the rows from whatever
			      // the parse left there.
			      if(getMessageResponse)
				     {				
					  Epic411_Constant.parseGetHomeNotifications(response,"GetAllOrbMessagesListResult");
					  listAdpter.notifyDataSetChanged();				 
				     }
			      else
			    	  deleteResponse(response, Epic411_TextMessages.this,Epic411_Constant.Text,this);
				 }
			 catch (Exception e) 
			     {
				  // Any exception while parsing the list or handling a delete result ends in this
				  // generic toast.
				  Log.e("Server Exception======", e.toString());
				  Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_SHORT).show();
			     }		
		
		}

		
	@Override
	public void setServerError(int methodID, String error) {
		
	}

	
  /**
   * Builds a popup with date-sort, user-sort and cancel buttons. Each sort button requests the
   * text messages through getTextMessage with its order, calls the matching sort helper, and
   * dismisses the popup.
   */
  private void popUpWindow()
  
   {	
	  	  
  LayoutInflater layoutInflater= (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
  
  final View popupView = layoutInflater.inflate(R.layout.sorting_order, null);  
  final PopupWindow popupWindow = new PopupWindow(popupView,  LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);  
			
		 Button SortingByDate = (Button)popupView.findViewById(R.id.SortByDate);		 
		 Button SortingByUser = (Button)popupView.findViewById(R.id.SortByUserName);  
		 Button cancel= (Button)popupView.findViewById(R.id.cancel);

		 SortingByDate.setOnClickListener(new OnClickListener(){  
			
			@Override  
			 public void onClick(View v) 
			      {		
					
					Epic411_Constant.getTextMessage(Epic411_Constant.ORBBytesHomeDeviceID,Epic411_Constant.Text,Epic411_Constant.DateOrder,Epic411_TextMessages.this,Epic411_TextMessages.this);
				    Epic411_Constant.dateSortOrder();					
					popupWindow.dismiss();	
			     }			
		    });  
								
			popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0); 
			
			SortingByUser.setOnClickListener(new OnClickListener(){  
				
				@Override  
				 public void onClick(View v) 
				      {												
						Epic411_Constant.getTextMessage(Epic411_Constant.ORBBytesHomeDeviceID,Epic411_Constant.Text,Epic411_Constant.UserSortOrder,Epic411_TextMessages.this,Epic411_TextMessages.this);					    
						Epic411_Constant.userSortingOrder();					
						popupWindow.dismiss();	
				     }			
			    });  
					
				popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0); 					

				cancel.setOnClickListener(new OnClickListener(){	
			                 @Override
			                public void onClick(View v) {
			                	popupWindow.dismiss();  
			                }
			               });			
		
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0,  0); 			
	}
	
/**
 * Asks whether to send without Wi-Fi; "Yes" runs sendTextMessage and "Do nothing" just cancels the
 * dialog.
 */
private void WiFisendNotificationAlert() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Wi-Fi not active or out of range - send message anyway?")
		.setCancelable(false)
				.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
		        {		
					public void onClick(DialogInterface dialog, int id) 
					   {							
						sendTextMessage();						
						}
				});

		builder.setNegativeButton("Do nothing",new DialogInterface.OnClickListener() 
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
	 * Seeds the shared state for a brand-new message: the recipient is this device, message id and
	 * status are "0", and the store category is "0". parseMethod is set so the reply screen reads
	 * the SendORByteMesssgesResult element from the server's answer.
	 */
	private void sendTextMessage()
	{		
		   Epic411_Constant.ToDeviceId=Epic411_Constant.Epic411_DeviceId;
		   Epic411_Constant.messageId="0";
		   Epic411_Constant.messageStatus="0";
		   Epic411_GetStoreType.StoreCatId="0";
		   Epic411_Constant.hideHomeSendButton=false;
	       sendFreshMessage=true;
		   Epic411_RoomChatThread.parseMethod="SendORByteMesssgesResult"; 
			
			startActivity(new Intent(this, Epic411_TextReplyMessage.class));
	}

 
 /**
  * Shows a centred popup over view for the row at position. "Comments" records the row and opens
  * the thread view, "delete" asks for confirmation, and "cancel" closes the popup. Parameters are
  * copied into final locals so the anonymous listeners can capture them.
  */
 public static void	MessageView(int position,Activity ctx,View view,final OnWebServiceProcessXML listen,String messegeType)
  {
	 
	    LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflater.inflate(R.layout.delete_home, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
	    Button cancel = (Button) popupView.findViewById(R.id.cancel);	
	    Button comments= (Button) popupView.findViewById(R.id.userComments);
	    Button delete= (Button) popupView.findViewById(R.id.msg_delete);
	 
	    final int index=position;
	    final String MessegeType=messegeType;
	    final Activity atc=ctx; 
	    final OnWebServiceProcessXML server=listen;   
	    
	    comments.setOnClickListener(new OnClickListener() 
	         {
			  @Override
			  public void onClick(View v)
			     {
				   carryData(index,MessegeType);
				   atc.startActivity(new Intent(atc, Epic411_AudioMessagesList.class));
				  	popupWindow.dismiss();
		         }
	         });
	    
	    delete.setOnClickListener(new OnClickListener() 
        {
		 @Override
		public void onClick(View v) 
		     {
		   	  createDeleteThreadAlert(index,atc,server);
				popupWindow.dismiss();				
			 } 
       });
	    
	  cancel.setOnClickListener(new OnClickListener() {
                   @Override
                  public void onClick(View v) {
                      popupWindow.dismiss();
                     }
             });
  
   popupWindow.showAtLocation(view, Gravity.CENTER, 0,	0);
  } 
 
 /**
  * On "Yes", clears getMessageResponse so the reply is routed to deleteResponse. It then asks the
  * server to delete the thread whose id is at this position in Epic411_Home.ThreadHomeID, using
  * this device's id.
  */
 public static void createDeleteThreadAlert(int position,Activity atc, final OnWebServiceProcessXML listen) 
   {
	 
	final int index=position;
	AlertDialog.Builder builder = new AlertDialog.Builder(atc);	 
	 final Activity ctx=atc;
	 final OnWebServiceProcessXML server=listen;
	 
	builder.setMessage("Do you want to delete this thread?").setCancelable(false)
	.setPositiveButton("Yes",new DialogInterface.OnClickListener() 
	                   {		
					     public void onClick(DialogInterface dialog, int id) 
					        {							
						   getMessageResponse=false;					  					
					       Epic411_Constant.DeleteEpicORBHomeMailThread(Epic411_Constant.Epic411_DeviceId,Epic411_Home.ThreadHomeID.get(index).toString(),"DeleteEpicORBHomeMailThread",ctx,server);
					       }
	                   });

	   builder.setNegativeButton("Do nothing",new DialogInterface.OnClickListener() 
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
  * A trimmed result of "1" counts as success: it shows a toast, restores list mode, and refetches
  * threads of MessageType with the current DateOrder. For example, " 1 " succeeds, while "0" or
  * any other text shows the error toast.
  */
 public static void deleteResponse(SoapObject response,Activity ctx,String MessageType,OnWebServiceProcessXML listen)
 {
		if (Epic411_Constant.getResponse(response,"DeleteEpicORBHomeMailThreadResult").trim().compareTo("1") == 0) 
			{	
			  Toast.makeText(ctx,"Thread deleted successfully!",Toast.LENGTH_LONG).show();
			  getMessageResponse=true;
			  Epic411_Constant.GetAllOrbMessagesList(Epic411_Constant.ORBBytesHomeDeviceID,MessageType,Epic411_Constant.DateOrder,ctx,listen);
			}				
		else
			Toast.makeText(ctx,"Server Error!Please try later.",Toast.LENGTH_LONG).show();
 }
 
  /**
   * Copies the row's sender name, sender device id and thread id from the Epic411_Home lists into
   * Epic411_Constant for the thread screen. An out-of-range position is caught silently, and
   * fields assigned before the failing lookup keep their new values.
   */
  public static void carryData(int position,String messageType)
  {  try
     {	 
	  Epic411_Constant.SENDERNAME=Epic411_Home.FullName.get(position).toString();
	  Epic411_Constant.FromMessageId=Epic411_Home.messageDeviceId.get(position).toString(); 
	  Epic411_Constant.ThreadId=Epic411_Home.ThreadHomeID.get(position).toString(); 	
	  lastIndex=Epic411_TextNotifications.lastIndex=position;
	  MessagetType =messageType;          
     } 
	catch (Exception e) 
		{

	    }	
  }
 
 /**
  * Row count is Epic411_Home.FullName.size(). getView indexes the other Epic411_Home lists by the
  * same position. getItem and getItemId both just return the position.
  */
 public class listAdapter extends BaseAdapter 
   {
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder 
	    {
		public TextView userName,textMsg,dateTime,textMsgSubject;
		private ImageView  image;
	    }	

	private LayoutInflater inflater = null;	
	private Activity activity;
	public ImageLoader imageLoader;
	
	public listAdapter(Activity a) 
	   {
		super();
		activity = a;		
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Being an inner class, getApplicationContext here is the enclosing activity's.
		imageLoader=new ImageLoader(getApplicationContext());
	  }

	public int getCount() {
		return Epic411_Home.FullName.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder _holder;
		// Inflation and the photo click listener happen only for new views; recycled views reuse
		// the holder from their tag.
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.text_home_items, null);
			_holder = new ViewHolder();
			_holder.userName = (TextView) convertView.findViewById(R.id.userInfo);
			_holder.textMsgSubject =(TextView) convertView.findViewById(R.id.textMsgSubject);
	  		_holder.textMsgSubject.setVisibility(View.GONE);
			_holder.textMsg = (TextView) convertView.findViewById(R.id.textMsg);
			_holder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
			_holder.image = (ImageView) convertView.findViewById(R.id.textIcon);
			// Because a recycled view can later show a different row, the click handler finds its
			// row with mListView.getPositionForView instead of relying on the position at
			// inflation.
			final ViewHolder holder=_holder;
			final int index=position;
			_holder.image.setOnClickListener(new OnClickListener() 
			    {
				 @Override
				 public void onClick(View v) 
				 {
				 if(v==holder.image)
				    {
					try 
					  {
					   		// Switches the shared state to profile mode for the tapped row's
					   		// device before opening its profile.
					   		Epic411_Constant.profileUserCheck=true;					
							Epic411_Constant.ToDeviceId=Epic411_Home.EstDeviceId.get(mListView.getPositionForView(v)).toString();
					   		startActivity(new Intent(Epic411_TextMessages.this, Epic411_ProfileView.class));      
			          }
					   catch (Exception e) 
					  {
						Log.e("Media Exception======", e.toString());
					  }	
				  }
				  
			    }
				});
			convertView.setTag(_holder);
		} 
		else
			_holder = (ViewHolder) convertView.getTag();
		try 
		{
			// Subject and body are stored encrypted and decrypted for display. If any lookup
			// throws, for instance when a list is shorter than FullName, the rest of the binding
			// for that row is skipped.
			_holder.textMsgSubject.setText(encryption.decryptString(Epic411_Home.MessageSubject.get(position).toString()));
			_holder.userName.setText(Epic411_Constant.sentName()+Epic411_Home.FullName.get(position).toString());
			_holder.textMsg.setText(encryption.decryptString(Epic411_Home.Message.get(position).toString()));
			_holder.dateTime.setText(Epic411_Home.SendingDate.get(position).toString());
		// ColorCode turns the row's status string into one colour, applied to all four text views.
		int getColorcode=Epic411_Constant.ColorCode(Epic411_Home.MessageStatus.get(position).toString());			
			_holder.textMsgSubject.setTextColor(getColorcode);
			_holder.userName.setTextColor(getColorcode);
			_holder.textMsg.setTextColor(getColorcode);
			_holder.dateTime.setTextColor(getColorcode);
			// The photo URL is stored as the image's tag and handed to ImageLoader to display.
			_holder.image.setTag(Epic411_Home.GetPhoto.get(position).toString());
			imageLoader.DisplayImage(Epic411_Home.GetPhoto.get(position).toString(),this.activity, _holder.image);
		} 
		catch (Exception e) 
	    {
		}
	return convertView;
	}
} 
}
