/*
 * Runs the app's home screen. On creation it seeds default preference values, allocates the static
 * lists shared with other screens, and wires each menu button to its screen. It then asks the
 * server for settings, unread counts and the friend list, uploads the current location, handles
 * GCM registration, and starts and binds AmsipService. Every server reply comes back through
 * getServerValues into sentPanicMessage, where the panicMessage and panicMessageResponse flags
 * decide whether the reply is read as normal data, as the emergency contact list, or as the panic
 * send result. The badges for unread messages and new friend requests are driven by the PREF_Name
 * preferences file and by static fields, and public static helpers let other classes clear the
 * new-message and new-request flags.
 */
package com.ralrinia.epic411;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beldanix.amsip.video.EpicORB411Call;
import com.beldanix.vbyantisip.AmsipCall;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.AmsipServiceBinder;
import com.beldanix.vbyantisip.IAmsipService;
import com.beldanix.vbyantisip.IAmsipServiceListener;
import com.beldanix.vbyantisip.InCallActivity;
import com.ralrinia.epic411.Friends.Epic411_AcceptRequest;
import com.ralrinia.epic411.Friends.Epic411_FriendsList;
import com.ralrinia.epic411.Friends.Epic411_SearchFriends;
import com.ralrinia.epic411.ORBBytesHome.Epic411_TextMessages;
import com.ralrinia.epic411.Profile.Epic411_AlbumList;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.Search.Epic411_SocialSerach;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.Settings.Epic411_Settings;
import com.ralrinia.epic411.Sizzel.Epic411_SizzelChatRoom;
import com.ralrinia.epic411.Sizzel.Epic411_SizzelRoomSearch;
import com.ralrinia.epic411.Sizzel.Epic411_ViewSizzelChatRoom;
import com.ralrinia.epic411.notifications.Epic411_AudioNotifications;
import com.ralrinia.epic411.notifications.Epic411_PhotoNotifications;
import com.ralrinia.epic411.notifications.Epic411_SendNotifications;
import com.ralrinia.epic411.notifications.Epic411_TextNotifications;
import com.ralrinia.epic411.notifications.Epic411_VideoNotifications;
import com.ralrinia.epic411.utilities.Epic411_GetLocation;
import com.ralrinia.epic411.utilities.encryption;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class Epic411_Home extends Activity implements  View.OnClickListener, OnWebServiceProcessXML, IAmsipServiceListener
{
	/**
	 * Menu buttons found in onCreate; each one is matched by identity in onClick.
	 */
	private Button readMessage,search,settings,sendFriend,FriendStatus,MyORBHOME, SizzelChat,
					socialSerach, MyPhots,myProfile,panic,logOut,sentMessage,voiceVideo;
	/**
	 * Badges for the unread-message count and the new-request count, shown or hidden by the count
	 * logic below.
	 */
	private TextView MessageCount,RequestCount;
	/**
	 * Filled during log out from the stored remember-me credentials, so the login screen can read
	 * them statically.
	 */
	public static String userText="", passwordText="";
	/**
	 * Static lists shared with other screens, all recreated empty in onCreate, so any earlier
	 * contents are dropped whenever the home screen is created again.
	 */
	static public ArrayList FullName, FullNameID, Message, MessageSubject, SendingDate,messageId ,messageDeviceId , MessageStatus;
	static public ArrayList MessageID, MessageSubjectID, SendingDateID,messageIdID , messageDeviceIdID , MessageStatusID;
	static public ArrayList intMessageID, intMessageIDID,ThreadHomeID,SpeicalMessageType,SpeicalMessageTypeList;
	static public ArrayList AlbumId,AlbumName,Photo,AlbumPhotoId,callStatus,MessageType;
	static public ArrayList AlbumPhotoName,AlbumPhoto,isPublic,isPublicID,GetPhoto,GetPhotoID;
	
	static public ArrayList SizzelDeviceID,SizzelAuthorName,SizzelDis,SizzleRoomId,SizzleRoomName,SizzelRequestStatus;
	static public ArrayList EstablishmentName,EstablishmentId,EstAddress,EstDeviceName,EstDeviceId,sizzelPublic;
	static public ArrayList EpicUserID,EpicUserName,EpicUserAddress,EpicUserRequestStatus,EpicUserPhoto,searchName,serachId;
	
	
	/**
	 * Panic state: panicMessage routes server replies to the panic branch, and
	 * panicMessageResponse picks the step, true while waiting for the contact list and false while
	 * waiting for the send result.
	 */
	private boolean panicMessage=false,panicMessageResponse=false;
	private boolean getPanicResponse=false;
	/**
	 * Last unread-message and friend-request counts from the server, kept as strings; a reply
	 * without a count leaves the old value in place.
	 */
	private String MessageC="", RequestC="";
	/**
	 * Name of the private preferences file that holds every key declared below.
	 */
	public static final String PREF_Name="EpicORB";
	/**
	 * pushScreenCheck is true while home is showing and is cleared before most navigation;
	 * ReadMsgPassword and SentMsgPassword come from server settings and decide whether a password
	 * popup gates the message screens.
	 */
	public static boolean pushScreenCheck=false,isPassword=false,ReadMsgPassword=false, SentMsgPassword=false;
	/**
	 * When true, onResume fetches the unread and request counts again and then clears the flag.
	 */
	public static boolean requestCheck;
	
	/**
	 * Preference key names. The value stored under MesType has the form "type/count", as in
	 * "video/4", and the code splits it on the slash.
	 */
	public static String MesType="Text",IsNewMessage="IsNewMessage",IsNewrequest="IsNewrequest";
	public static String isNewRequestCount="isNewRequestCount",messageSound="messageSound",requestSound="requestSound";
	
	
	public static String messageSoundFile="messageSoundFile",requestSoundFile="requestSoundFile", SIPRINGTONE="SIPRINGTONE";
	public static String SIPRINTONEOUT="SIPRINTONEOUT", isPlayIncoming="isPlayIncoming", isPlayOutgoing="isPlayOutgoing";
	public static String sipStatus="sipStatus";
	
	/**
	 * Location helper whose coordinates go to the server in onCreate and into the panic message
	 * text.
	 */
	public Epic411_GetLocation loc;
	/**
	 * Static reference to the latest created home instance.
	 */
	public static Epic411_Home Admin=null;
	private ServiceConnection connection;
	public static InCallActivity callActivity = null;
	
	
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		
		// Each default is written only when its key is missing, so values the user has already set
		// survive; all writes go into one editor and are saved by the single commit after the last
		// key.
		SharedPreferences settingsfile = getSharedPreferences(PREF_Name, MODE_PRIVATE);
        SharedPreferences.Editor editorsettingsfile = settingsfile.edit();
        
            if(!settingsfile.contains(IsNewMessage))
          	  {
          		editorsettingsfile.putBoolean(IsNewMessage, false);
          	  }
            
            if(!settingsfile.contains(MesType))
            
        	    {
        		editorsettingsfile.putString(MesType,Epic411_Constant.Text);
        	    }	   
            if(!settingsfile.contains(IsNewrequest))
        	  
        	  {
        		editorsettingsfile.putBoolean(IsNewrequest, false);
        	  }
          
               
          if(!settingsfile.contains(isNewRequestCount))
          
      	    {
      		editorsettingsfile.putString(isNewRequestCount,"0");
      	    }	
          
          if(!settingsfile.contains(messageSound))
          
	   	    {
		   		editorsettingsfile.putBoolean(messageSound,false);
		   	    }
          
          if(!settingsfile.contains(requestSound))
              
		    {
		   		editorsettingsfile.putBoolean(requestSound,false);
		   	    }
           
          if(!settingsfile.contains(messageSoundFile))
          
	   	    {
		   		editorsettingsfile.putString(messageSoundFile,"0");
		   	    }
          
          
          if(!settingsfile.contains(requestSoundFile))
          
	   	    {
		   		editorsettingsfile.putString(requestSoundFile,"0");
		   	    }
          if(!settingsfile.contains(SIPRINGTONE))
              
		   	    {
			   		editorsettingsfile.putString(SIPRINGTONE,"8");
			   	}
          
          
        if(!settingsfile.contains(SIPRINTONEOUT))
              
		   	    {
			   		editorsettingsfile.putString(SIPRINTONEOUT,"8");
			  }
          
        
        if(!settingsfile.contains(isPlayIncoming))
            
   	    {
	   		editorsettingsfile.putBoolean(isPlayIncoming,true);
	      }
       
        if(!settingsfile.contains(isPlayOutgoing))
            
      	    {
   	   		editorsettingsfile.putBoolean(isPlayOutgoing,true);
   	      }
        
        
        if(!settingsfile.contains(sipStatus))
            
   	    {
	   		editorsettingsfile.putBoolean(sipStatus,false);
	      }
        
            editorsettingsfile.commit();
    
		// Marks home as the foreground screen and publishes this instance before the lists are
		// rebuilt.
		pushScreenCheck=true;
		Admin=Epic411_Home.this;
		FullName=new ArrayList(); Message=new ArrayList(); MessageSubject=new ArrayList(); SendingDate=new ArrayList();
		messageId=new ArrayList(); messageDeviceId=new ArrayList(); MessageStatus=new ArrayList();
		intMessageID=new ArrayList(); FullNameID=new ArrayList(); MessageID=new ArrayList();
		MessageSubjectID=new ArrayList(); SendingDateID=new ArrayList(); messageIdID=new ArrayList(); 
		messageDeviceIdID=new ArrayList(); MessageStatusID=new ArrayList(); intMessageIDID=new ArrayList();
		
		AlbumId=new ArrayList(); AlbumName=new ArrayList(); Photo=new ArrayList(); AlbumPhotoId=new ArrayList();
		AlbumPhotoName=new ArrayList(); AlbumPhoto=new ArrayList(); isPublic=new ArrayList(); isPublicID=new ArrayList();
		GetPhoto=new ArrayList(); GetPhotoID=new ArrayList();
		ThreadHomeID=new ArrayList(); MessageType=new ArrayList();

		SizzelDeviceID=new ArrayList(); SizzelAuthorName=new ArrayList(); SizzelDis=new ArrayList();
		SizzleRoomId=new ArrayList(); SizzleRoomName=new ArrayList(); SizzelRequestStatus=new ArrayList();
		EstablishmentName=new ArrayList(); EstablishmentId=new ArrayList(); EstAddress=new ArrayList();
		EstDeviceName=new ArrayList(); EstDeviceId=new ArrayList();
		EpicUserID =new ArrayList(); EpicUserName=new ArrayList(); EpicUserAddress=new ArrayList();
		EpicUserRequestStatus=new ArrayList(); EpicUserPhoto=new ArrayList();
		sizzelPublic =new ArrayList();
		
		searchName =new ArrayList();  serachId=new ArrayList();
		SpeicalMessageType=new ArrayList();SpeicalMessageTypeList=new ArrayList();
		
		callStatus=new ArrayList();
		
		
		// Badges and buttons have to be found before any server reply arrives, because the reply
		// handlers write to them.
		MessageCount=(TextView)findViewById(R.id.txtCount);
		RequestCount=(TextView)findViewById(R.id.requestCount);
		sendFriend=(Button)findViewById(R.id.send);
		sendFriend.setOnClickListener(this);	
		readMessage=(Button)findViewById(R.id.Read);
		readMessage.setOnClickListener(this);
		search=(Button)findViewById(R.id.search);
		search.setOnClickListener(this);
		sentMessage=(Button)findViewById(R.id.sentMessage);
		sentMessage.setOnClickListener(this);
		
		SizzelChat=(Button)findViewById(R.id.Sizzel_chat);
		SizzelChat.setOnClickListener(this);
		FriendStatus=(Button)findViewById(R.id.FriendStatus);
		FriendStatus.setOnClickListener(this);
		MyORBHOME=(Button)findViewById(R.id.MyORBHOME);
		MyORBHOME.setOnClickListener(this);
		
		
		socialSerach=(Button)findViewById(R.id.socialSerach);
		socialSerach.setOnClickListener(this);
		
		myProfile=(Button)findViewById(R.id.myProfile);
		myProfile.setOnClickListener(this);
		
		
		
		settings=(Button)findViewById(R.id.settings);
		settings.setOnClickListener(this);
		
		MyPhots=(Button)findViewById(R.id.myPhotos);
		MyPhots.setOnClickListener(this);
		
		panic=(Button)findViewById(R.id.panic);
		panic.setOnClickListener(this);
		
		logOut=(Button)findViewById(R.id.logOut);
		logOut.setOnClickListener(this);
		
		voiceVideo=(Button)findViewById(R.id.voice_video);
		voiceVideo.setOnClickListener(this);	
		
		// All three requests pass this activity as the listener, so their replies arrive in
		// getServerValues. panicMessage is cleared first so those replies are parsed as normal
		// data. If any step throws, the rest of the block is skipped, including the location
		// upload.
		try 
		{
			panicMessage=false;
			Epic411_Constant.GetUserSetting(Epic411_Constant.Epic411_DeviceId, this, Epic411_Home.this);
			
			Epic411_Constant.GetUserUnreadMessagesAndNewFriendRequest(Epic411_Constant.Epic411_DeviceId, 
					Epic411_Home.this, Epic411_Home.this);
			
			Epic411_Constant.GetMyFriendListSort(Epic411_Constant.Epic411_DeviceId,
					Epic411_Constant.lastContactOrder, "GetMyFriendList", this, Epic411_Home.this);
			
			// Longitude goes first and latitude second, matching the parameter order of
			// sendLatLonServer.
			loc = new Epic411_GetLocation(getApplicationContext());
			Log.e("Value == ", ""+String.valueOf(loc.getLongitude())+" == "+String.valueOf(loc.getLatitude()));

			sendLatLonServer(String.valueOf(loc.getLongitude()), String.valueOf(loc.getLatitude()), 
					Epic411_Constant.Epic411_DeviceId);
			
		} 
		catch (Exception e) 
		{
			
		}
		
		
		try 
		{
			// These checks throw when the device or manifest cannot use GCM; the catch below only
			// logs this, and the service start later in onCreate still runs.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
	  		/**
	  		 * Get GCM registration id
	  		 */
	  		final String regId = GCMRegistrar.getRegistrationId(this);
	  
	  		// Check if regid already presents
	  		if (regId.trim().length()>0)
	  		{
	  			// A stored registration id is sent to the server only when a device id is known,
	  			// tying push delivery to this device.
	  			if(Epic411_Constant.Epic411_DeviceId.trim().length()>0)
	  			{
	  				Epic411_Constant.SendPushMsg(regId, Epic411_Constant.Epic411_DeviceId.trim(),
	  						Epic411_Home.this, Epic411_Home.this);
	  			}
	  		}
	  		Log.e("RegId============", regId);
	         	
	  		// An empty id means this install has not registered yet, so registration is started;
	  		// otherwise the existing id is kept.
	  		if (regId.equals(""))
	  		 {
	  			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	  		 }
	  		else 
	  		{
	  			Log.v("Registeration Status", "Already registered");
	  		}
		}
		 catch (Exception e) 
		{
			Log.e("Exception=====", e.toString()); 
		}
		// Sets the message badge from the stored new-message flag before any server counts arrive.
		chnageButtons();
		
		// Starting the service before binding lets it keep running after this activity unbinds;
		// BIND_AUTO_CREATE creates it if it is not running yet.
		Intent intent = new Intent(this, AmsipService.class);
		startService(intent);
		connection = new ServiceConnection() 
			{
			   public void onServiceConnected(ComponentName className, IBinder binder) 
			   {
			      Log.i("AmsipService", "Connected!");
			      // Casts the binder to AmsipServiceBinder to reach the service and registers this
			      // activity for call events; onDestroy removes the listener again.
			      IAmsipService _service = ((AmsipServiceBinder)binder).getService();
			      _service.addListener(Epic411_Home.this);
			   }
			       public void onServiceDisconnected(ComponentName arg0) 
			       {
			          Log.i("AmsipService", "Disconnected!");
			       }
			};
			bindService(intent, connection, Context.BIND_AUTO_CREATE);
    
    }
	
	/**
	 * On each return to home it refreshes the social buttons, sets the panic button from
	 * panicStatus and clears panicMessage so later replies are parsed as normal data. It fetches
	 * counts again only if requestCheck was raised, then redraws both badges from the preferences.
	 */
	protected void onResume() 
	{
		super.onResume();
		hideHomeButton();
		pushScreenCheck=true;
		if(!Epic411_Constant.panicStatus)
		{
			panic.setVisibility(View.GONE);
		}
		else
		{
			panic.setVisibility(View.VISIBLE);
		}
		panicMessage=false;
	
		
		if(requestCheck)
		{
		  Epic411_Constant.GetUserUnreadMessagesAndNewFriendRequest(Epic411_Constant.Epic411_DeviceId, 
			  Epic411_Home.this, Epic411_Home.this);
		}
		requestCheck=false;
		chnageButtons();
		chnageRequestButton();
    }
	
	public void onClick(View v) 
	{
		
	// The checks are separate ifs, not an else chain, but only one button matches any view. The
	// panic path works only while panicStatus is on: it sets both flags and asks for the emergency
	// contact list, and the reply is handled in sentPanicMessage.
	if(v==panic && Epic411_Constant.panicStatus)
	{
		panicMessage=true;
		panicMessageResponse=true;
		Epic411_Constant.GetPanicUserListById(Epic411_Constant.Epic411_DeviceId, 
			Epic411_Home.this, Epic411_Home.this);
	}
	
	if (v == sendFriend)
        {
			 pushScreenCheck=false;
			 Epic411_Constant.profileUserCheck=true;
			 Epic411_Constant.photoUploadCheck=false;
			 Epic411_Constant.writeFriendSort=true;
        	 startActivity(new Intent(Epic411_Home.this,Epic411_SendNotifications.class));
        }
		
		if (v == readMessage)
        {
			pushScreenCheck=false;
			// When the server setting asks for a password, the message screen opens only after a
			// correct entry in the popup.
			if(ReadMsgPassword)
			{
				MesssagePassword("Read");
			}
			else
			{
				setMessgaeScreen();
			}
        	
        }
		if (v == sentMessage)
        {
        	
			if(SentMsgPassword)
			{
				MesssagePassword("Sent");
			}
			else
			{
				sentMessage();
			}
        	
        }
		if (v == search)
        {
			 pushScreenCheck=false;
			 Epic411_Constant.profileUserCheck=true;
        	 startActivity(new Intent(Epic411_Home.this,Epic411_SearchFriends.class));
        }
		
		if (v == SizzelChat)
        {
			pushScreenCheck=false;
        	ChatRoom();
        }
		if (v == MyORBHOME)
		{
			pushScreenCheck=false;
			Epic411_Constant.profileUserCheck=false;
			startActivity(new Intent(Epic411_Home.this,Epic411_TextMessages.class));
	    }
		
		
		
		// Opens the request acceptance screen while the new-request flag is set, otherwise the
		// plain friends list.
		if (v == FriendStatus)
        {
			pushScreenCheck=false;
			SharedPreferences settingsfile = getSharedPreferences(PREF_Name,Context.MODE_PRIVATE);
        	if(settingsfile.getBoolean(IsNewrequest,false))
				{
					
        		    startActivity(new Intent(Epic411_Home.this,Epic411_AcceptRequest.class));
				}
			else
				{
					
				   startActivity(new Intent(Epic411_Home.this,Epic411_FriendsList.class));
				}
			
	        }
		if (v == socialSerach)
        {
			pushScreenCheck=false;
			Epic411_Constant.sendMessgaeBody=false;
			Epic411_Constant.photoUploadCheck=false;
			Epic411_Constant.userStoreCheck=false;
			startActivity(new Intent(Epic411_Home.this,Epic411_SocialSerach.class));
	    }
		
		
		if (v == MyPhots)
        {
			Epic411_Constant.photoUploadCheck=true;
			Epic411_Constant.profileUserCheck=false;
			pushScreenCheck=false;
			startActivity(new Intent(Epic411_Home.this,Epic411_AlbumList.class));
	    }
		
		
		if (v == myProfile)
        {
			Epic411_Constant.photoUploadCheck=true;
			Epic411_Constant.profileUserCheck=false;
			pushScreenCheck=false;
			startActivity(new Intent(Epic411_Home.this,Epic411_ProfileView.class));
	    }
		if (v == settings)
        {
			pushScreenCheck=false;
			startActivity(new Intent(Epic411_Home.this,Epic411_Settings.class));
	    }
		if(v==logOut)
    	{
			// Failures in going offline or saving the credentials are swallowed, so log out always
			// reaches the login screen; finish removes home from the back stack.
			try {
				onLine();
				getrUserName();
			} catch (Exception e) {
			}
			
			startActivity(new Intent(Epic411_Home.this,Epic411_login.class));
			finish();
    	}
		if (v == voiceVideo)
        {
			startActivity(new Intent(Epic411_Home.this, EpicORB411Call.class));
			
	    }
	}
	
	/**
	 * Opens the same notification screen as setMessgaeScreen's text case; of the shared flags,
	 * deleteORBCheck is the only one set differently, true here and false there.
	 */
	private void sentMessage()
	{
		pushScreenCheck=false;
		Epic411_Constant.sendMessgaeBody=true;
		Epic411_Constant.photoUploadCheck=false;
		Epic411_Constant.userStoreCheck=false;
		Epic411_Constant.SerachHistoryCheck=false;
		Epic411_Constant.deleteORBCheck=true;
		startActivity(new Intent(Epic411_Home.this,Epic411_TextNotifications.class));
	}
	
	
	/**
	 * Uploads the position through the AddEditCurLocEpicUser call. The name and value lists are
	 * parallel, so ELong pairs with longitude, Elat with latitude and strDeviceId with deviceId,
	 * and their order must stay aligned. The reply also arrives at getServerValues.
	 */
	private void sendLatLonServer(String longitude, String latitude, String deviceId) 
    {
		ArrayList name=new ArrayList();
		ArrayList value=new ArrayList();
		try 
		{
			name.add("ELong"); name.add("Elat"); name.add("strDeviceId");
			value.add(longitude); value.add(latitude); value.add(deviceId);
			
		} 
		catch (Exception e)
		{
			
			e.printStackTrace();
		}
		new WebServiceAsyncXML(Epic411_Home.this, "AddEditCurLocEpicUser", name, value, 
				Epic411_Home.this, true).execute();
    }
	
	
	/**
	 * The single entry point for replies to every request started here. id and isOk are not
	 * consulted; routing depends only on the panic flags. A null response throws at the log call
	 * and is swallowed.
	 */
	public void getServerValues(SoapObject response, int id, boolean isOk) 
	{
		try
		{
			Log.e("SendMessage=== ", response.toString());
			sentPanicMessage(response);
		}
		catch (Exception e) 
		{
			
		}
	}

	public void setServerError(int id, String msg) 
	{
	}
	
	/**
	 * Scans the running services for the location helper's class name and reports true on the
	 * first match.
	 */
	private boolean isMyServiceRunning() 
	{
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if ("com.ralrinia.epic411.utilities.Epic411_GetLocation".equals(
	        		service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
	
	
	/**
	 * Handles a reply in one of three ways. When panicMessage is false, the reply goes through the
	 * unread-count, settings and friend-list parsers, each of which reads its own result property.
	 * When it is true with panicMessageResponse true, the reply is the emergency contact list.
	 * When it is true with panicMessageResponse false, it is the send result.
	 */
	private void sentPanicMessage(SoapObject response) 
	{
		try
		{
			if(panicMessage)
			{
				if(!panicMessageResponse)
				{
					// The server signals success with the text "1"; any other value, including an
					// empty one, shows the server error toast.
					String response1=""+Epic411_Constant.getResponse(response, "SendMesssgesResult").trim();
					if(response1.trim().compareTo("1")==0)
					{
						 Toast.makeText(getApplicationContext(), "Panic messages sent successfully!",
								 Toast.LENGTH_LONG).show();
						
					}
					else
					{
						//if server error 
						 
						 Toast.makeText(getApplicationContext(), "Server Error! Please try later.",
								 Toast.LENGTH_LONG).show();
							
					}
					
				}
				else
				{
					// After the contact list is parsed, the contacts are read from the shared
					// EpicUserID list; an empty list stops the panic with a toast.
					Epic411_Constant.parsePanicUserList(response, "GetPanicUserListByIdResult");
					String SMessage="";
					if(EpicUserID.size()>0)
					{
						SMessage="Child has Activated the Emergency Panic Button."+" Latitude ="+loc.getLatitude()
							+", Longitude ="+loc.getLongitude()+", Address = "+getAddress(loc.getLatitude(),loc.getLongitude()); 
						
						// The flag is cleared before sending so the next reply is read as the send
						// result and not as a contact list. panicMessage stays true until the next
						// onResume, so replies that arrive before then also take the panic branch.
						panicMessageResponse=false;
						Epic411_Constant.sendNotifications(0, "0", Epic411_Constant.Epic411_DeviceId, 
							encryption.encryptString(SMessage),encryption.encryptString("Panic Message"), 
							"Text", 0, 
							Epic411_Constant.getPanicDeviceId(EpicUserID), 0, true, 
							Epic411_Home.this, Epic411_Home.this);	
					}
					else 
					{
						
						Toast.makeText(getApplicationContext(), "We cannot send panic because "
								+ "Emergency Contacts list Empty!", Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				parseResponse(response);
				parseSettingNotifications(response);
				Epic411_Constant.parseEpicUserList(response, "GetMyFriendListResult");
				
				// Settings in the reply may have changed panicStatus, so the panic button's
				// visibility is set again here.
				if(!Epic411_Constant.panicStatus)
		        {
					panic.setVisibility(View.GONE);
		        }
				else
				{
					panic.setVisibility(View.VISIBLE);
				}
				
				
			}
			
		}
		catch (Exception e) 
		{
			Log.e("Exception=====", e.toString());
			// Only panic failures show a toast; failures while parsing normal replies are only
			// logged.
			if(panicMessage)
			{
				Toast.makeText(getApplicationContext(), "Panic messages could not be sent! Please try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	/**
	 * Asks the Geocoder for one match and joins its first two address lines. Any exception, such
	 * as no network or an empty result list where get(0) throws, gives "ADDRESS NOT FOUND". For
	 * lines "12 Main St" and "Springfield, IL" the joined text "12 Main St, Springfield, IL"
	 * becomes "12 Main St  Springfield  IL" once commas are swapped for spaces.
	 */
	private String getAddress(double lat, double lng)
    {
    	String addrString="";
    	try 
		{
    		
    	    Geocoder geoCoder = new Geocoder(
    	    		getApplicationContext(), Locale.getDefault());
    	    
    	    List<Address> addresses = geoCoder.getFromLocation(lat, lng, 1);

    	    if (addresses != null)
		       {				
    	    	if (addresses.get(0).getAddressLine(0) != null) 
   		        {
		        		 addrString=addresses.get(0).getAddressLine(0);
		        }		        
		        else
		        {
		        		addrString="LOCALITY NOT FOUND";
		        }
    	    	
    	    	addrString=addrString+(addresses.get(0).getAddressLine(1) != null ? 
    	    			", "+addresses.get(0).getAddressLine(1) : "LOCALITY NOT FOUND");
				
		        	addrString=replace(addrString, ",", " ");
		    
    	     }
    	    
    	    else
			{
			   addrString="ADDRESS NOT FOUND";
			}
		   
		 } catch (Exception e)
		 {
		     addrString="ADDRESS NOT FOUND";
		 }
    	
    	return addrString;
    }
    
    /**
     * Replaces every non-overlapping match from left to right by copying the text between matches.
     * For example, replace("a,b,,c", ",", " ") builds "a" + " " + "b" + " " + "" + " " + "c" = "a
     * b  c".
     */
    public static String replace(String aInput, String aOldPattern, String aNewPattern)
    {
	    final StringBuffer result = new StringBuffer();
	    //startIdx and idxOld delimit various chunks of aInput; these 
	    //chunks always end where aOldPattern begins
	    int startIdx = 0;  
	    int idxOld = 0;
	    while ( (idxOld = aInput.indexOf(aOldPattern, startIdx)) >= 0 ){
	      //grab a part of aInput which does not include aOldPattern
	      result.append( aInput.substring(startIdx, idxOld) );
	      //add aNewPattern to take place of aOldPattern
	      result.append( aNewPattern );
	      
	      //reset the startIdx to just after the current match, to see 
	      //if there are any further matches
	      startIdx = idxOld + aOldPattern.length();
	    }
	    //the final chunk will go to the end of aInput
	    result.append( aInput.substring(startIdx) );
	    return result.toString();
    }

	

	
	/**
	 * Walks GetUserSettingResult, then List, then each entry, and copies flags into static fields
	 * only when the property is present, so a missing property keeps the earlier value. The two
	 * beep flags start at false for each entry and are always written to the preferences, so an
	 * entry without MsgBeep turns the message sound off.
	 */
	private void parseSettingNotifications(SoapObject response)
	{
		try
		{
			SoapObject resultObject = (SoapObject) 
					response.getProperty("GetUserSettingResult");
			 
			SoapObject s_userdetail = (SoapObject) 
					resultObject.getProperty("List");
				
		    int elementCount = s_userdetail.getPropertyCount();
			if (elementCount > 0)
			{
			for (int i = 0; i < elementCount; i++)
			{
				
				Object o = s_userdetail.getProperty(i);
				SoapObject event_list = (SoapObject) o;
				
				boolean messageBeep=false;
				boolean requestBeep=false;
				
				if(event_list.getProperty("IsEmergencyContect")!=null)
				{
				    // The IsEmergencyContect setting drives panicStatus, which decides whether the
				    // panic button is shown and whether a click on it acts.
				    Epic411_Constant.panicStatus=Epic411_Constant.getBoolean(
				    	""+event_list.getProperty("IsEmergencyContect").toString());
					
				}
				if(event_list.getProperty("IsWifi")!=null)
				{
				    // IsWifi is stored into profileUserCheck as it stands.
				    Epic411_Constant.profileUserCheck=Epic411_Constant.getBoolean(
				    	""+event_list.getProperty("IsWifi").toString());
					
				}
				
				if(event_list.getProperty("MsgBeep")!=null)
				{
					messageBeep=Epic411_Constant.getBoolean(
				    	""+event_list.getProperty("MsgBeep").toString());
					
				}
				if(event_list.getProperty("RequstBeep")!=null)
				{
					requestBeep=Epic411_Constant.getBoolean(
				    	""+event_list.getProperty("RequstBeep").toString());
					
				}
				
				if(event_list.getProperty("IsReceivedPasswordOn")!=null)
				{
					ReadMsgPassword=Epic411_Constant.getBoolean(
				    	""+event_list.getProperty("IsReceivedPasswordOn").toString());
					
				}
				if(event_list.getProperty("IsSentPasswordOn")!=null)
				{
					SentMsgPassword=Epic411_Constant.getBoolean(
				    	""+event_list.getProperty("IsSentPasswordOn").toString());
					
				}
				if(event_list.getProperty("IsSocial")!=null)
				{
					// IsSocial is stored into isSocialHide, which hideHomeButton reads after the
					// loop to show or hide the five social buttons.
					Epic411_Constant.isSocialHide=Epic411_Constant.getBoolean(
				    	""+event_list.getProperty("IsSocial").toString());
					
				}
				
				SharedPreferences settingsfile = getSharedPreferences(PREF_Name, MODE_PRIVATE);
				SharedPreferences.Editor editorsettingsfile = settingsfile.edit();
				editorsettingsfile.putBoolean(requestSound, requestBeep);
				editorsettingsfile.putBoolean(messageSound, messageBeep);
				editorsettingsfile.commit();
				
			}
			
			// Runs only when the list has at least one entry.
			hideHomeButton();
		}
	}
	catch (Exception e) 
	{
		
	}
	}

	
	/**
	 * Shows a popup with three Sizzel choices and a cancel button. Each choice starts its screen
	 * and then dismisses the popup. The FriendStatus view is passed only as the anchor the popup
	 * needs to attach to the window; the popup itself is centred.
	 */
	private void ChatRoom() 
	{
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.chat_room, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
		
		Button ViewSizzles=(Button)popupView.findViewById(R.id.viewSizzal);
		Button createSizzels=(Button)popupView.findViewById(R.id.SizzleRoom);
		Button SizzelsName=(Button)popupView.findViewById(R.id.SizzleName);
		
		Button cancel=(Button)popupView.findViewById(R.id.cancel);
		
		ViewSizzles.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				startActivity(new Intent(Epic411_Home.this,Epic411_ViewSizzelChatRoom.class));
				popupWindow.dismiss();
			}
		});
		
		createSizzels.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				startActivity(new Intent(Epic411_Home.this,Epic411_SizzelChatRoom.class));
				popupWindow.dismiss();
			}
		});	
		
		
		SizzelsName.setOnClickListener(new View.OnClickListener() 
		{
		public void onClick(View v) 
		{
			startActivity(new Intent(Epic411_Home.this,Epic411_SizzelRoomSearch.class));
			popupWindow.dismiss();
		}
		});

		cancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				popupWindow.dismiss();
			}
		});	
		
		popupWindow.showAtLocation((View)findViewById(R.id.FriendStatus), Gravity.CENTER, 0, 0);
	}
	
	
	
	/**
	 * Public and posted with runOnUiThread, so it can be called from a thread other than the UI
	 * thread. It expects "kind/count": "request/3" shows 3 on the request badge, while any other
	 * kind, as in "Text/2", shows 2 on the message badge. A value without a slash changes nothing.
	 */
	public void chnageButtonsStatus(final String type)
    {
   	try 
   	{
   		runOnUiThread(new Runnable() 
			{  
   				public void run() 
				{
   					String [] MsgRequest=type.split("/");
   					if(MsgRequest.length>1)
					{
   						if(MsgRequest[0].trim().toLowerCase().compareTo("request")==0)
						{
   							RequestCount.setText(""+MsgRequest[1]);
   							RequestCount.setVisibility(View.VISIBLE);
   							FriendStatus.setBackgroundResource(R.drawable.friend_status_green_tapped);
						}
   						else
						{
   							MessageCount.setText(""+MsgRequest[1]);
   							MessageCount.setVisibility(View.VISIBLE);
   							readMessage.setBackgroundResource(R.drawable.read_messages_green_tapped);
						}
					}
				}
		});
		}
		catch (Exception e) 
		{
			Log.e("Exception e====", e.toString());
		}
    }
	
	
	/**
	 * When the new-message flag is set, the count after the slash in the stored type is shown, as
	 * in "audio/5" showing 5. Without a count, or without the flag, it falls back to
	 * checkMessageCount. The read button turns green only while the flag is set.
	 */
	private void chnageButtons()
	 {
		 try {
		    	SharedPreferences settingsfile = getSharedPreferences(PREF_Name,Context.MODE_PRIVATE);
				if(settingsfile.getBoolean(IsNewMessage,false))
					{
					String type1 =settingsfile.getString(MesType, Epic411_Constant.Text);
					String [] type2=type1.split("/");
					if(type2.length>1)
						{
							MessageCount.setText(""+type2[1]);
							MessageCount.setVisibility(View.VISIBLE);
						}
					else
					{
					checkMessageCount();
					}
					  readMessage.setBackgroundResource(R.drawable.read_messages_green_tapped);
					}
				else
					{
						checkMessageCount();
						 readMessage.setBackgroundResource(R.drawable.read_message);
					   
					}
				
				
			} 
		 catch (Exception e) 
		 {
		}
		 
	}

	
	
	/**
	 * Static so other screens can clear the new-message flag with any Context; failures are
	 * ignored.
	 */
	public static void setMessageCheck(Context ctx)
   	{
   		    try 
   		    {
   		    	SharedPreferences settingsfile = ctx.getSharedPreferences(PREF_Name,Context.MODE_PRIVATE);
      		    SharedPreferences.Editor editorsettingsfile = settingsfile.edit();
      			
      			editorsettingsfile.putBoolean(IsNewMessage,false);
      			editorsettingsfile.commit();
			} 
   		    catch (Exception e) 
   		    {
			}
   	  } 
	
	
	/**
	 * Sets the shared flags the notification screens read, then picks the screen from the stored
	 * type prefix when the new-message flag is set. "video/3" opens video, "audio" opens audio,
	 * "banner" opens photo, and anything else opens text. A stored "/" splits into an empty array,
	 * so the length check keeps the "text" default.
	 */
	public void setMessgaeScreen()
	{
		try
		{
			Epic411_Constant.sendMessgaeBody=true;
			Epic411_Constant.photoUploadCheck=false;
			Epic411_Constant.userStoreCheck=false;
			Epic411_Constant.SerachHistoryCheck=false;
			Epic411_Constant.deleteORBCheck=false;
			
			SharedPreferences settingsfile = getSharedPreferences(PREF_Name,Context.MODE_PRIVATE);
			
			if(settingsfile.getBoolean(IsNewMessage,false))
				{
					String MessageType="text";
					String MessageType1 =settingsfile.getString(MesType, "Text");
					String [] Messgae=MessageType1.split("/");
					if(Messgae.length>0)
					{
						MessageType=Messgae[0];
					}
					
					if(MessageType.trim().toLowerCase().compareTo("video")==0)
					{
					startActivity(new Intent(Epic411_Home.this,Epic411_VideoNotifications.class));
					}
					else if(MessageType.trim().toLowerCase().compareTo("audio")==0)
					{
					startActivity(new Intent(Epic411_Home.this,Epic411_AudioNotifications.class));
					}
					else 	if(MessageType.trim().toLowerCase().compareTo("banner")==0)
					{
					startActivity(new Intent(Epic411_Home.this,Epic411_PhotoNotifications.class));
					}
					else
					{
					startActivity(new Intent(Epic411_Home.this,Epic411_TextNotifications.class));
					}
				}
			else
				{
					startActivity(new Intent(Epic411_Home.this,Epic411_TextNotifications.class));
				}
			
		}
		catch (Exception e) 
		{
			
		}
	}
	
	 /**
	  * Static counterpart of setMessageCheck for the new-request flag.
	  */
	 public static void setRequestCheck(Context ctx)
    	{
    		    try 
    		    {
    		    	SharedPreferences settingsfile = ctx.getSharedPreferences(PREF_Name,Context.MODE_PRIVATE);
       		        SharedPreferences.Editor editorsettingsfile = settingsfile.edit();
       			    editorsettingsfile.putBoolean(IsNewrequest,false);
       			    editorsettingsfile.commit();
    		    } 
    		    catch (Exception e) 
    		    {
    			}
    	  } 
	 
	 
	 
	 /**
	  * With the new-request flag set, the badge shows the stored count unless it is "0" or blank;
	  * in that case only the badge is hidden and the button background stays as it was. Without
	  * the flag, the plain background is restored.
	  */
	 private void chnageRequestButton()
	 {
		 try 
		 {
		    SharedPreferences settingsfile = getSharedPreferences(PREF_Name,Context.MODE_PRIVATE);
		    if(settingsfile.getBoolean(IsNewrequest,false))
			{
		    	if(settingsfile.getString(isNewRequestCount,"0").trim().compareTo("0")!=0 && 
		    			settingsfile.getString(isNewRequestCount,"0").trim().length()>0)
				{
					 RequestCount.setVisibility(View.VISIBLE);
					 RequestCount.setText(settingsfile.getString(isNewRequestCount,"0"));
					 FriendStatus.setBackgroundResource(R.drawable.friend_status_green_tapped);
				}
		    	else 
				{
		    		RequestCount.setVisibility(View.GONE);
				}
			} 
		    else 
			{
		    	FriendStatus.setBackgroundResource(R.drawable.friend_status);
			}
			
		} 
		 catch (Exception e) 
		{
		}
		
	 }
	
	  /**
	   * Reads both totals from GetUserUnreadMessagesAndNewFriendRequestResult. Each badge is shown
	   * only when its text is neither "0" nor blank; the test compares text, so a reply of "00"
	   * would still show. The unread total is also saved to TotalUnreadCount for
	   * checkMessageCount.
	   */
	  private void parseResponse(SoapObject result) 
		{
			try 
			{
				SoapObject s_userdetail = (SoapObject) 
						result.getProperty("GetUserUnreadMessagesAndNewFriendRequestResult");
					
			    if (s_userdetail.getProperty("TotalUnreadMessages") != null)
				{
			    	MessageC = s_userdetail.getProperty("TotalUnreadMessages").toString();
				}
			    if (s_userdetail.getProperty("TotalNewFriendRequests") != null)
				{
			    	RequestC = s_userdetail.getProperty("TotalNewFriendRequests").toString();
				}
			   
			   if(!(MessageC.trim().compareTo("0")==0) && MessageC.trim().length()>0)
			   {
				   MessageCount.setVisibility(View.VISIBLE);
			   }
			   else
			   {
				   MessageCount.setVisibility(View.GONE);
			   }
			   
			   if(!(RequestC.trim().compareTo("0")==0) && RequestC.trim().length()>0)
			   {
				   RequestCount.setVisibility(View.VISIBLE);
			   }
			   else
			   {
				   RequestCount.setVisibility(View.GONE);
			   }
			   
			   MessageCount.setText(MessageC);
			   Epic411_Constant.TotalUnreadCount=MessageC;
			   RequestCount.setText(RequestC);
			   Log.e("Response == ", ""+MessageCount+" === "+RequestCount);
			   
			} 
			catch (Exception e) 
			{
			}
		}
			  
	    /**
	     * Applies the same non-zero, non-blank rule as parseResponse to the last saved unread
	     * total.
	     */
	    private void checkMessageCount()
			  {
			    if(!(Epic411_Constant.TotalUnreadCount.trim().compareTo("0")==0) 
			    		&& Epic411_Constant.TotalUnreadCount.trim().length()>0)
			    {
			    	MessageCount.setVisibility(View.VISIBLE);
			    	MessageCount.setText(Epic411_Constant.TotalUnreadCount);
			     }
			    else
			    {
			    	MessageCount.setVisibility(View.GONE);
			    }
			      
			  }   
	    
	    
	    /**
	     * Reads the stored credentials, with the user name at index 0 and the password at index 1.
	     * When both are non-blank it rewrites the remember-me row with the "false" flag, keeps the
	     * saved SIP password, and copies the pair into the static fields for the login screen.
	     */
	    private void getrUserName() 
		{
			
			String UserName="",password="";
			try 
			{
				Epic411_dataBase database= new Epic411_dataBase(getApplicationContext());
				database.open();
				 ArrayList userList=database.fetchUserNamePass();
				if(userList.size()>0)
				{
					UserName=userList.get(0).toString();
					password=userList.get(1).toString();
				}
				if(UserName.trim().length()>0 && password.trim().length()>0)
				{
					String SipPasss=database.getSIPPassword();
					database.DelRememberMe();
					database.AddRememberMe(UserName, password,"false",SipPasss);
					userText=UserName;
					passwordText=password;
				}
				database.close();
			} catch (Exception e)
			{
				
			}
			
		}
	    
	    
	    
	    /**
	     * Shows the password popup. A non-blank trimmed entry equal to the stored password opens
	     * the read or sent screen, chosen by messageType. An empty entry or a mismatch shows a
	     * toast. The popup closes after every submit, whether the check passed or failed.
	     */
	    private void MesssagePassword(final String messageType) 
	    {
	    	isPassword=false;
			LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.ask_password, null);
			final PopupWindow popupWindow = new PopupWindow(popupView,
					LayoutParams.WRAP_CONTENT, 
                    LayoutParams.WRAP_CONTENT);
			
			final EditText password=(EditText)popupView.findViewById(R.id.password);
			TextView view=(TextView)popupView.findViewById(R.id.ReportText);
			Button submit=(Button)popupView.findViewById(R.id.submit);
			Button cancel=(Button)popupView.findViewById(R.id.Cancel);
			
			// A PopupWindow is not focusable by default, and without focus its EditText would not
			// receive keyboard input.
			popupWindow.setFocusable(true);	  	
			
			submit.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if(password.getText().toString().trim().length()>0)
					{
						if(password.getText().toString().trim().compareTo(getPassword().toString().trim())==0)
						{
                             if(messageType.trim().compareTo("Read")==0){
                            	 setMessgaeScreen();
                            }
                            else
                            	{
                            	    sentMessage();
                            	}
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Password did not match! Please enter correct password.", 
									Toast.LENGTH_LONG).show();
					    }
				   }
					else
					{
						Toast.makeText(getApplicationContext(), "Password field cannot be left empty!", Toast.LENGTH_LONG).show();
					}
					popupWindow.dismiss();	
					
				}
			});				
			cancel.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					popupWindow.dismiss();	
				}
			});	
			
			
			popupWindow.showAtLocation((View)findViewById(R.id.FriendStatus), Gravity.CENTER, 0, 0);
			
		}
	    
	    /**
	     * Returns the stored password at index 1 of the credential list, or an empty string when
	     * nothing is stored or the database read fails.
	     */
	    private String getPassword()
	    {
	        String password="";
			try
			{
				Epic411_dataBase database= new Epic411_dataBase(getApplicationContext());
				database.open();
				ArrayList userList=database.fetchUserNamePass();
				if(userList.size()>0)
				{
					password=userList.get(1).toString();	
				}	
				
				database.close();
			}
			catch (Exception e) 
			{
			}
			return password;
	    }
	    
	    
	    
	    /**
	     * Shows the five social buttons when isSocialHide is true and hides them when it is false.
	     */
	    private void hideHomeButton() 
	    {
			if(Epic411_Constant.isSocialHide)
			{
				SizzelChat.setVisibility(View.VISIBLE);
				MyORBHOME.setVisibility(View.VISIBLE);
				socialSerach.setVisibility(View.VISIBLE);
				MyPhots.setVisibility(View.VISIBLE);
				myProfile.setVisibility(View.VISIBLE);
				
			}
			else
			{
				SizzelChat.setVisibility(View.GONE);
				MyORBHOME.setVisibility(View.GONE);
				socialSerach.setVisibility(View.GONE);
				MyPhots.setVisibility(View.GONE);
				myProfile.setVisibility(View.GONE);
			}
		}
	    
	    
	    
	    /////////////////////////// AMSIP SERVICE
	

	    @Override
	    public void onDestroy() {
	    	Log.i("HomeActivity", "lifecycle // onDestroy");
	       super.onDestroy();

	       // The listener is removed through the service's static accessor, and the binding is
	       // released once; setting connection to null keeps a second call from unbinding again.
	       IAmsipService _service = AmsipService.getService();
	       if (_service != null)
	          _service.removeListener(this);
	       if (connection != null)
	       {
	          unbindService(connection);
	          connection = null;
	       }
	    }

		@Override
		public void onNewAmsipCallEvent(AmsipCall call) {
			
		}

		@Override
		public void onRemoveAmsipCallEvent(AmsipCall call) {
			
		}

		@Override
		public void onStatusAmsipCallEvent(AmsipCall call) {
			
		}

		@Override
		public void onRegistrationEvent(int rid, String remote_uri, int code, String reason) {
			
		}
		
		/**
		 * Loads the device id from the database when it is blank, and reports the Offline status
		 * only if an id is then known. setClass makes the intent explicit, so stopService targets
		 * AmsipService whatever the action.
		 */
		private void onLine() 
		{
			try 
			{
				if(Epic411_Constant.Epic411_DeviceId.trim().length()==0)
				{
				Epic411_dataBase database= new Epic411_dataBase(getApplicationContext());
				database.open();
				Epic411_Constant.Epic411_DeviceId=database.DeviceId();
				database.close();
				}
			} 
			catch (Exception e) 
			{
			}
			if(Epic411_Constant.Epic411_DeviceId.trim().length()>0)
			{
			   Epic411_Constant.sendSipStatus(
					   Epic411_Constant.Epic411_DeviceId, "", 
					   Epic411_Constant.Offline, "", getApplicationContext(), this);
			}
        	
			Intent intent= new Intent(Intent.ACTION_MAIN);  
	       	intent.setClass(getApplicationContext(), AmsipService.class);
	       	stopService(intent);
	}
	
	
		
	
}
