/*
 * Shows the user's friend list, fetched from a SOAP web service into the shared parallel lists on
 * Epic411_Home, and lets the user start a voice or video call, open a profile, or send a text,
 * audio, video or banner message to a friend. onCreate asks for the list sorted by last contact,
 * newest first. Replies come back through getServerValues, where responseFlag decides whether a
 * reply is a friend list (0) or a message-send status (1). The call target travels to PageActivity
 * through the public static fields. Recorded audio and video come back through onActivityResult
 * under request codes 1 and 2; each file is read, Base64-encoded and sent as a notification.
 */
package com.beldanix.amsip.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldanix.vbyantisip.PageActivity;
import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.notifications.Epic411_SendBanner;
import com.ralrinia.epic411.notifications.Epic411_TextReply;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.CameraActScreen;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.ksoap2.serialization.SoapObject;

public class EpicORB411Call extends Activity implements OnClickListener,OnWebServiceProcessXML{
	
	/**
	 * These are static so they outlive this activity; each call path sets them just before
	 * PageActivity starts, and the dialer path clears them to empty strings.
	 */
	public static String callNumber="";
	public static String DisplayName="";
	private Button back,dialer;
	private ListView mListView;
	private ListAdapter listAdpter;
	public static String SipDeviceID="";
	public static String SIPtoDeviceId="";
	/**
	 * Only the dialer button sets this to true, and setCallValue sets it back to false.
	 */
	public static boolean VoipMessageHide=false;
	/**
	 * The popup's video button sets this to true and its voice button sets it to false, just
	 * before PageActivity starts.
	 */
	public static boolean VideoCallCheck=false;
	private Button sorting;
	/**
	 * 0 means the next getServerValues reply is parsed as a friend list, and 1 means it is parsed
	 * as a send status. A row's message button sets it to 1; onCreate and the sort button set it
	 * back to 0.
	 */
	private int responseFlag=0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epic_call);
        
        back=(Button)findViewById(R.id.back);
        back.setOnClickListener(this);
        
        dialer=(Button)findViewById(R.id.dialer);
        dialer.setOnClickListener(this);
        
        sorting=(Button)findViewById(R.id.sort);
        sorting.setOnClickListener(this);
        
        try {
        	// The order is reset to newest contact first each time the screen is created, whatever
        	// the last chosen sort was, and the result arrives later in getServerValues.
        	responseFlag=0;
			Epic411_Constant.lastContactOrder="callconnecteddatetime_desc";
			Epic411_Constant.GetMyFriendListSort(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.lastContactOrder,"GetMyFriendList",this,this);
		} catch (Exception e) {
		}
        
        try {
        	mListView = (ListView) findViewById(R.id.callUserList);
        	// The adapter reads the Epic411_Home lists directly, so rows show whatever those lists
        	// hold until the reply arrives and notifyDataSetChanged runs.
        	listAdpter = new ListAdapter(this);
        	mListView.setAdapter(listAdpter);
        	
        	mListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					try {
						// position indexes the parallel Epic411_Home lists, so callNumber and
						// SIPtoDeviceId both take the same user ID. This path skips setCallValue,
						// so no SIP status is sent and VoipMessageHide keeps its last value.
						callNumber=Epic411_Home.EpicUserID.get(position).toString();
						DisplayName=Epic411_Home.EpicUserName.get(position).toString();
						SIPtoDeviceId=Epic411_Home.EpicUserID.get(position).toString();
						startActivity(new Intent(EpicORB411Call.this, PageActivity.class));
					} catch (Exception e) {
						Log.e("Text Exception======",e.toString());
					}
				}
			});
        	
		} catch (Exception e) {
		}
	}
	public void onClick(View v) {
		if(v==back)
		{
			finish();
		}
		if(v==dialer)
		{
			// Clearing the target makes PageActivity open with no preset number, and
			// VoipMessageHide is set to true.
			callNumber="";
			DisplayName="";
			VoipMessageHide=true;
			startActivity(new Intent(EpicORB411Call.this,PageActivity.class));
		}
		if(v==sorting)
		{
			// Resets the flag so that the sorted list reply is parsed as a friend list and not as
			// a send status.
			responseFlag=0;
			SortingFriends();
		}
	}
	/**
	 * what and isSucceed are ignored, and routing depends only on responseFlag. For example, with
	 * the flag at 1, a "SendMesssgesResult" of " 1 " is trimmed to "1" and shows the success
	 * toast, while "0" or any other text shows the error toast. The flag stays at 1 until the sort
	 * button or a new onCreate resets it.
	 */
	public void getServerValues(SoapObject result,int what, boolean isSucceed) {
		if(responseFlag==0)
		{
			Epic411_Constant.parseEpicUserList(result,"GetMyFriendListResult");
			listAdpter.notifyDataSetChanged();
			// The local name cache is rewritten only when the reply holds at least one user, so an
			// empty list leaves the previous cache as it was.
			if(Epic411_Home.EpicUserName.size()>0)
		    {
		    	addName();
		    }
		}
		else
		{
			String status=Epic411_Constant.getResponse(result,"SendMesssgesResult");
			if(status.trim().compareTo("1")==0)
			{
				Toast.makeText(getApplicationContext(), "Message Sent Successfully!", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	public void setServerError(int what, String msg) {
	}
	/**
	 * The row count comes from EpicUserName, but each row also indexes EpicUserAddress,
	 * callStatus, EpicUserPhoto and EpicUserID at the same position, so those lists must be at
	 * least as long.
	 */
	public class ListAdapter extends BaseAdapter implements OnClickListener {
        private Activity activity;
        private LayoutInflater inflater = null;
        public ImageLoader imageLoader;
        
        public ListAdapter(Activity act) {
        	activity = act;
        	imageLoader=new ImageLoader(getApplicationContext());
        	inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        public int getCount() {
            return Epic411_Home.EpicUserName.size();
        }
        
        /**
         * The position itself serves as both the item and the id; nothing in this class reads them
         * back.
         */
        public Object getItem(int position) {
        	return position;
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View vi = convertView;
        	ViewHolder holder;
        	// A row view is inflated only when none is recycled; after that its child views come
        	// from the tag, which saves repeated findViewById calls.
        	if(convertView == null)
        	{
        		vi = inflater.inflate(R.layout.epic_call_items, null);
        		holder = new ViewHolder();
        		holder.Name = (TextView)vi.findViewById(R.id.tvMessage);
        		holder.address = (TextView)vi.findViewById(R.id.address);
        		holder.statusIcon=(Button)vi.findViewById(R.id.SipStatusIcon);
        		holder.icon = (ImageView)vi.findViewById(R.id.Icon);
        		holder.sendMessage=(Button)vi.findViewById(R.id.sendMessage);
        		holder.phone=(Button)vi.findViewById(R.id.phone);
        		vi.setTag(holder);
        	}
        	else
        		holder=(ViewHolder)vi.getTag();
           
        	ViewHolder holder1=holder;
        	// The listeners are attached again on every getView call, so a recycled row's buttons
        	// always capture the position it currently shows.
        	holder.phone.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(v==holder1.phone)
					{
						try {
							DemoPopupWindow dw=new DemoPopupWindow(v,position);
							dw.showLikePopDownMenu();
						} catch (Exception e) {
							Log.e("Media Exception======",e.toString());
						}
					}
				}
			});
        	
        	holder.icon.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(v==holder1.icon)
					{
						try {
							// Sets the profile flag and the target ID before starting the profile
							// screen.
							Epic411_Constant.profileUserCheck=true;
							Epic411_Constant.ToDeviceId=Epic411_Home.EpicUserID.get(position).toString();
							startActivity(new Intent(EpicORB411Call.this, Epic411_ProfileView.class));
						} catch (Exception e) {
							Log.e("Media Exception======",e.toString());
						}
					}
				}
			});
        	
        	holder.sendMessage.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					if(v==holder1.sendMessage)
					{
						try {
							Epic411_Constant.ToDeviceId=Epic411_Home.EpicUserID.get(position).toString();
							// The flag is set before the chooser opens, so the server's reply to a
							// sent message is read as a send status rather than a friend list.
							responseFlag=1;
							ReplyAllMessage(EpicORB411Call.this,findViewById(R.id.callUserList));
						} catch (Exception e) {
							Log.e("Media Exception======",e.toString());
						}
					}
				}
			});
        	
        	
            holder.Name.setText(Epic411_Home.EpicUserName.get(position).toString());
            // The address and the call status share one TextView, on two lines.
            holder.address.setText(Epic411_Home.EpicUserAddress.get(position).toString()+"\n"+Epic411_Home.callStatus.get(position).toString());
            // The same raw status text picks the color of the status button.
            setSipIcon(holder.statusIcon,Epic411_Home.callStatus.get(position).toString());
            holder.icon.setTag(Epic411_Home.EpicUserPhoto.get(position).toString());
            imageLoader.DisplayImage(Epic411_Home.EpicUserPhoto.get(position).toString(), activity, holder.icon);
            return vi;
        }

		public void onClick(View v) {
		}
		
		class ViewHolder {
			public TextView Name;
			public TextView address;
			private ImageView icon;
			private Button statusIcon;
			private Button sendMessage;
			private Button phone;
			public RelativeLayout mainRelative;
		}
    }
	
	/**
	 * A popup anchored on a row's phone button that offers a voice or a video call to the user at
	 * the stored position; anchor comes from BetterPopupWindow.
	 */
	private class DemoPopupWindow extends BetterPopupWindow implements OnClickListener 
	{
		private Button VoiceCall,VideoCall;
		private int position;
		public DemoPopupWindow(View anchor,int index) {
			super(anchor);
			position=index;
		}

		@Override
		protected void onCreate() {

			ViewGroup root = (ViewGroup) ((LayoutInflater)anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.call_dialog, null);
			
			VoiceCall=(Button)root.findViewById(R.id.voice_call);
	        VoiceCall.setOnClickListener(this);
	        
	        VideoCall=(Button)root.findViewById(R.id.video_call);
	        VideoCall.setOnClickListener(this);
			setContentView(root);
		}

		public void onClick(View v) {
			
			// The voice and video branches differ only in VideoCallCheck and in the call nature
			// passed to setCallValue (SIPAUDIO or SIPVIDEO).
			if(v==VoiceCall)
			{
				VideoCallCheck=false;
				setCallValue(Epic411_Home.EpicUserID.get(position).toString(),
						     Epic411_Home.EpicUserPhoto.get(position).toString(),
						     Epic411_Home.EpicUserName.get(position).toString(),
						     Epic411_Constant.SIPAUDIO,
						     EpicORB411Call.this,
						     EpicORB411Call.this);
				
				startActivity(new Intent(EpicORB411Call.this, PageActivity.class));
				dismiss();
			}
			if(v==VideoCall)
			{
				VideoCallCheck=true;
				setCallValue(Epic411_Home.EpicUserID.get(position).toString(),
						     Epic411_Home.EpicUserPhoto.get(position).toString(),
						     Epic411_Home.EpicUserName.get(position).toString(),
						     Epic411_Constant.SIPVIDEO,
						     EpicORB411Call.this,EpicORB411Call.this);
				startActivity(new Intent(EpicORB411Call.this, PageActivity.class));
				dismiss();
			}
		} 
}
	/**
	 * Copies the target into the statics that PageActivity starts with: phoneNumber becomes
	 * callNumber, ToDeviceId and SIPtoDeviceId alike. A status report goes to the server only when
	 * this device's own ID is non-blank after trimming, and its reply is sent to listner.
	 */
	public static void setCallValue(String phoneNumber,String PhotoURL,String SIPDisplayName,String callNature,Activity act,OnWebServiceProcessXML listner)
	{
		callNumber=phoneNumber;
		Epic411_Constant.SIPPhotoURL=PhotoURL;
		DisplayName=SIPDisplayName;
		Epic411_Constant.ToDeviceId=phoneNumber;
		SIPtoDeviceId=callNumber;
		VoipMessageHide=false;
		if(Epic411_Constant.Epic411_DeviceId.trim().length()>0)
		{
			Epic411_Constant.sendSipStatus(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.ToDeviceId,Epic411_Constant.OnLine,callNature,act,listner);
		}
	}
	
	/**
	 * Compares the trimmed status with OnLine (green) and OnCall (yellow); any other value gives
	 * red. A null status throws inside the try, and the button keeps its old background.
	 */
	private void setSipIcon(Button sipStatus,String status)
	{
		try {
			if(status.trim().compareTo(Epic411_Constant.OnLine)==0)
			{
				sipStatus.setBackgroundResource(R.drawable.green);
			}
			else if(status.trim().compareTo(Epic411_Constant.OnCall)==0)
			{
				sipStatus.setBackgroundResource(R.drawable.yellow);
			}
			else
			{
				sipStatus.setBackgroundResource(R.drawable.red);
			}
		} catch (Exception e) {
		}
	}

//----------------Sorting-----------------------------------------
	
	private void SortingFriends()
	{
		// Both sort buttons first toggle their stored order and then request the list again in
		// that order. responseFlag is already 0 here because onClick reset it.
		final PopupWindow popupWindow;
		LayoutInflater layoutInflater=(LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	    View popupView = layoutInflater.inflate(R.layout.sorting_order, null);
	    popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    Button SortLastContacted = (Button) popupView.findViewById(R.id.SortByDate);
	    Button SortingByUser = (Button) popupView.findViewById(R.id.SortByUserName);
	    SortLastContacted.setText("Last Contacted");
	    Button cancel = (Button) popupView.findViewById(R.id.cancel);
	    SortLastContacted.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The toggle happens before the request, so the first tap after onCreate turns
				// "callconnecteddatetime_desc" into "callconnecteddatetime" and asks for oldest
				// contact first.
				LastContactedSortOrder();
				Epic411_Constant.GetMyFriendListSort(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.lastContactOrder,"GetMyFriendList",EpicORB411Call.this,EpicORB411Call.this);
				popupWindow.dismiss();
			}
		});
	    
	    SortingByUser.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				userSortOrder();
				Epic411_Constant.GetMyFriendListSort(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.UserSortOrder,"GetMyFriendList",EpicORB411Call.this,EpicORB411Call.this);
				popupWindow.dismiss();
			}
		});
	    
	    cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	    
	    popupWindow.showAtLocation((View)findViewById(R.id.callUserList), Gravity.CENTER, 0, 0);
	}
	
	private void LastContactedSortOrder()
	{
		// Exactly "callconnecteddatetime" after trimming becomes the _desc form, and any other
		// value, including the _desc form, becomes the plain ascending order.
		if(Epic411_Constant.lastContactOrder.trim().compareTo("callconnecteddatetime")==0)
		{
			Epic411_Constant.lastContactOrder="callconnecteddatetime_desc";
		}
		else
		{
			Epic411_Constant.lastContactOrder="callconnecteddatetime";
		}
	}
	
	private void userSortOrder()
	{
		// "username" becomes "username_desc", and any other stored value becomes "username". The
		// first tap on a value other than "username" therefore sorts A to Z.
		if(Epic411_Constant.UserSortOrder.trim().compareTo("username")==0)
		{
			Epic411_Constant.UserSortOrder="username_desc";
		}
		else
		{
			Epic411_Constant.UserSortOrder="username";
		}
	}
	
	/**
	 * A static chooser that other activities can also show. Results of audio and video recordings
	 * go to act's onActivityResult, and this class handles codes 1 and 2 there. The call buttons
	 * in the shared layout are hidden here.
	 */
	public static void ReplyAllMessage(final Activity act,View view)
	{
		final PopupWindow popupWindow;
		LayoutInflater layoutInflater=(LayoutInflater) act.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	    View popupView = layoutInflater.inflate(R.layout.all_msg_reply, null);
	    popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    Button TextMesssage = (Button) popupView.findViewById(R.id.TextMessage);
	    Button AudioMessage = (Button) popupView.findViewById(R.id.AudioMessage);
	    Button VideoMessage = (Button) popupView.findViewById(R.id.VideoMessage);
	    Button BannerMessage = (Button) popupView.findViewById(R.id.BannerMessage);
	    Button VoiceCall = (Button) popupView.findViewById(R.id.VoiceCall);
	    Button VideoCall = (Button) popupView.findViewById(R.id.VideoCall);
	    VoiceCall.setVisibility(View.GONE);
	    VideoCall.setVisibility(View.GONE);
	    
	    Button cancel = (Button) popupView.findViewById(R.id.cancel);
	    
	    // These are reset to "0" before any option, so a later send does not carry a store
	    // category or message ID left over from an earlier screen.
	    Epic411_GetStoreType.StoreCatId="0";
	    Epic411_Constant.messageId="0";
	    Epic411_Constant.messageStatus="0";
	    
	    TextMesssage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Clears the message-body flag before opening the text reply screen.
				Epic411_Constant.sendMessgaeBody=false;
				 act.startActivity(new Intent(act, Epic411_TextReply.class));
				popupWindow.dismiss();
			}
		});
	    
	    AudioMessage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				chooseMessageType(act);
				popupWindow.dismiss();
			}
		});
	    
	    BannerMessage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// When checkWifi returns false, the user must confirm before the banner screen
				// opens; otherwise it opens at once.
				if(!Epic411_Constant.checkWifi(act))
				{
					WiFisendNotificationAlert(act,Epic411_Constant.Banner);
				}
				else
				{
			 	    sendBanner(act);
				}
				popupWindow.dismiss();
			}
		});
	    
	    VideoMessage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(!Epic411_Constant.checkWifi(act))
				{
					WiFisendNotificationAlert(act,Epic411_Constant.Video);
				}
				else
				{
			 	   sendVideo(act);
			 	   
				}
				popupWindow.dismiss();
			}
		});
	    
	    cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	    
	    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * The choice only sets IsPublicStatus, which onActivityResult later passes to
	 * sendNotifications; both buttons then take the same Wi-Fi check path. The dialog cannot be
	 * dismissed without choosing.
	 */
	public static void chooseMessageType(final Activity act)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage("Please choose message Type.")
			   .setCancelable(false)
			   .setPositiveButton("Private", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   Epic411_Constant.IsPublicStatus=false;
		        		if(!Epic411_Constant.checkWifi(act))
		    			{
		            		WiFisendNotificationAlert(act,Epic411_Constant.Audio);
		    			}
		            	else
		            	{
		            		sendAudio(act);
		            	}
		                dialog.cancel();
		           }
		       });
		builder.setNegativeButton("Public", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   Epic411_Constant.IsPublicStatus=true;
	    			if(!Epic411_Constant.checkWifi(act))
	    			{
	            	WiFisendNotificationAlert(act,Epic411_Constant.Audio);
	    			}
	            	else
	            	{
	            	sendAudio(act);
	            	}
	                dialog.cancel();
	           }
	       });
		
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Dispatches on the trimmed type: Audio records sound, Video opens the camera screen, and any
	 * other string, such as Banner, opens the banner screen. "Do nothing" just closes the dialog.
	 */
	public static void WiFisendNotificationAlert(final Activity act,final String messgaeType)
	{
     	AlertDialog.Builder builder = new AlertDialog.Builder(act);
    	builder.setMessage("Wi-Fi not active or out of range - send message anyway?")
    		   .setCancelable(false)
    		   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    	           public void onClick(final DialogInterface dialog, final int id) {
    	        	   if(messgaeType.trim().compareTo(Epic411_Constant.Audio)==0)
    	        	   {
  	                     sendAudio(act);
    	        	   }
    	        	   else if(messgaeType.trim().compareTo(Epic411_Constant.Video)==0)
    	        	   {
    	    	 	    	sendVideo(act);
    	        	   }
    	        	   else
    	        	   {
    	    	 	    	sendBanner(act);
    	        	   }
    	           }
    	       });
    	builder.setNegativeButton("Do nothing", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                	dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	public static void sendAudio(Activity act)
	{
		// Request code 1 routes the recording's Uri to the audio branch of onActivityResult.
		Intent recordIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		act.startActivityForResult(recordIntent,1);
	}
	
	public static void sendBanner(Activity act)
	{
		Epic411_Constant.photoUploadCheck=false;
 	    act.startActivity(new Intent(act,Epic411_SendBanner.class));
	}
	
	public static void sendVideo(Activity act)
	{
		// Request code 2 routes to the video branch, which expects CameraActScreen to return the
		// saved file path in the "Name" extra.
		Intent recordIntent=new Intent(act, CameraActScreen.class);
 	    act.startActivityForResult(recordIntent,2);
	}
	
	/**
	 * resultCode is not checked. A recording that returns no data makes data.getData() throw
	 * inside the try, so the error is logged and nothing is sent.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  if(requestCode == 1) {
		      try {
		    	  // The Uri is turned into a file path and the whole file is read into memory,
		    	  // then Base64-encoded and sent to ToDeviceId with the StoreCatId and
		    	  // IsPublicStatus set earlier. The path is resolved a second time to delete the
		    	  // file after the send call returns.
		    	  File file=new File(getPath(data.getData(),EpicORB411Call.this));
		    	  Epic411_Constant.sendNotifications(0,Epic411_GetStoreType.StoreCatId,Epic411_Constant.Epic411_DeviceId,Base64.encodeBytes(getBytes(file)),"Audio",Epic411_Constant.Audio,0,Epic411_Constant.ToDeviceId,0,Epic411_Constant.IsPublicStatus,EpicORB411Call.this,EpicORB411Call.this);
		    	  Epic411_Constant.deleteAudioFile(getPath(data.getData(),EpicORB411Call.this));
		      }
		      catch (Exception e) {
		    	  Log.e("Exception ===========", e.toString());
		      }
		    }
		  
		  if(requestCode == 2) {
		      try {
		    	  // The camera screen returns a plain file path, not a content Uri, so no lookup
		    	  // is needed before reading and deleting it.
		    	  String savedUri=data.getStringExtra("Name");
		    	  File file=new File(savedUri);
		    	  Epic411_Constant.sendNotifications(0,Epic411_GetStoreType.StoreCatId,Epic411_Constant.Epic411_DeviceId,Base64.encodeBytes(getBytes(file)),"Video",Epic411_Constant.Video,0,Epic411_Constant.ToDeviceId,0,Epic411_Constant.IsPublicStatus,EpicORB411Call.this,EpicORB411Call.this);
		    	  Epic411_Constant.deleteAudioFile(savedUri);
		      }
		      catch (Exception e) {
		    	  Log.e("Error == ", e.toString());
		      }
		    }
		}
	
	/**
	 * Reads the DATA column of the first row the Uri resolves to. Any failure, such as an empty
	 * cursor or a null Uri, leaves the result as "".
	 */
	public static String getPath(Uri uri,Activity act) {
		 String value="";
		 try {
			 String[] projection = {MediaStore.Images.Media.DATA};
			 Cursor cursor = act.managedQuery(uri, projection, null, null, null);
			 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			 cursor.moveToFirst();
			 value=cursor.getString(column_index);
		} catch (Exception e) {
		}
		return value;
		}
	
	/**
	 * Reads the file in chunks of 2048 bytes; a 5000-byte file takes reads of 2048, 2048 and 904.
	 * A read error partway keeps the bytes already read, while a file that cannot be opened gives
	 * null.
	 */
	public static byte[] getBytes(File file) {
		   byte[] bytes = null;
		   try {
			   FileInputStream fis=new FileInputStream(file);
			   ByteArrayOutputStream bos = new ByteArrayOutputStream();
			   byte[] buf = new byte[2048];
			   try {
			   for (int readNum; (readNum = fis.read(buf)) != -1;) {
			       bos.write(buf, 0, readNum);
			       System.out.println("read " + readNum + " bytes,");
			   }
			   }catch (Exception e) {
			   }
			   bytes = bos.toByteArray();
			   fis.close();
		   } catch (Exception e) {
		   }
		return bytes;
	}
	
	/**
	 * Replaces the cached VoIP name table: every row is deleted, then one row is inserted per user
	 * with name, photo and ID, taken from the same index of the parallel lists. The database is
	 * opened before these steps and closed after them.
	 */
	private void addName()
	{
		try {
			Epic411_dataBase db = new Epic411_dataBase(getApplicationContext());
			db.open();
			db.deleteEpicVoipName();
			for(int i=0;i<Epic411_Home.EpicUserName.size();i++)
			{
				db.insertVoipValue(Epic411_Home.EpicUserName.get(i).toString(),Epic411_Home.EpicUserPhoto.get(i).toString(),Epic411_Home.EpicUserID.get(i).toString());
			}
			db.close();
		} catch (Exception e) {
			Log.e("Exception db == ",e.toString());
		}		
	}
}
