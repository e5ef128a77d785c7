/*
 * Handles GCM push messages. Each message text is split on "/" into a type and a count. A
 * "request" type sets the friend-request flag and count in the "EpicORB" preferences; any other
 * type sets the new-message flag and stores the full text and the unread count. A notification is
 * then posted whose text and tap target follow the type. On registration, the registration ID is
 * sent with the device ID through Epic411_Constant.SendPushMsg on Epic411_Home's UI thread.
 */
package com.ralrinia.epic411;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralrinia.epic411.Friends.Epic411_AcceptRequest;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.notifications.Epic411_AudioNotifications;
import com.ralrinia.epic411.notifications.Epic411_PhotoNotifications;
import com.ralrinia.epic411.notifications.Epic411_TextNotifications;
import com.ralrinia.epic411.notifications.Epic411_VideoNotifications;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	public String message="You have new Text from EpicORB!";
	private String count = "0";
	private Context ctx;
	private SharedPreferences settingsfile;
	@Override
	protected void onError(Context arg0, String arg1) {
		
	}

	@Override
	protected void onMessage(Context arg0, Intent arg1) {
		this.ctx = arg0;
		this.settingsfile = getSharedPreferences("EpicORB", 0);
		String key=arg1.getStringExtra("message");
		// "request/3" gives ["request", "3"] and a count of "3"; a text with no "/" such as "text"
		// gives a count of "0".
		String[] keyCount = key.split("/");
		Log.e("Push MEssage == ", key);
		if(keyCount.length>1){
			 count = keyCount[1];
		}else{
			 count = "0";
		}
		
		String key_payload = arg1.getStringExtra("payload");
		SharedPreferences.Editor editorsettingsfile = this.settingsfile.edit();
		// Matching is trimmed and case-insensitive, so "Request" is also treated as a friend
		// request.
		if(keyCount[0].trim().toLowerCase().compareTo("request")==0){
			editorsettingsfile.putBoolean(Epic411_Home.IsNewrequest, true);
			editorsettingsfile.putString(Epic411_Home.isNewRequestCount, count);
		}else{
			editorsettingsfile.putBoolean(Epic411_Home.IsNewMessage, true);
			// The whole raw text, count included, is stored as the message type.
			editorsettingsfile.putString(Epic411_Home.MesType, key);
			Epic411_Constant.TotalUnreadCount = count;
		}
		
		editorsettingsfile.commit();
		try {
			// Home's buttons are refreshed only while its screen flag is set and its static
			// instance exists; exceptions are logged so the notification still goes out.
			if(Epic411_Home.pushScreenCheck)
				if(Epic411_Home.Admin != null)
					Epic411_Home.Admin.chnageButtonsStatus(key);
		} catch (Exception e) {
			Log.e("Exception ..............",e.toString());
		}
		
		try {
			displayNotification(keyCount[0]);
		}  catch (Exception e) {
			Log.e("Notification Exception", e.toString());
		}
		Log.e("Key ", key+"   ====== Working 0000000000000000000000000000000000000000000");
	}
	@Override
	protected void onRegistered(Context arg0, final String arg1) {
		Epic411_Home.Admin.runOnUiThread(new Runnable() {
			public void run() {
				Epic411_Constant.SendPushMsg(arg1, Epic411_Constant.Epic411_DeviceId, Epic411_Home.Admin, Epic411_Home.Admin);
			}
		});
	}

	@Override
	protected void onUnregistered(Context arg0, String arg1) {
		
	}
	public void displayNotification(String MsgType){
		//Get the notification manager service
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//Set the pending intent the user will launch if they select the notification
		PendingIntent contentIntent = setScreen(MsgType);
		//Create the notification, with the notification image, message text, and current time/date 
		Notification notification = new Notification(R.drawable.icon_launch,message,System.currentTimeMillis());
		// setScreen, called just above, has already updated message for known types, so the ticker
		// and text match the type; other types keep the previous value.
		notification = new Notification.Builder(this).setSmallIcon(R.drawable.icon_launch).setTicker(message).setContentTitle("EpicORB Notifications").setContentText(message).setContentIntent(contentIntent).build();
		//Notify
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		// Every post uses id 666, so a new notification replaces the one before.
		notificationManager.notify(666, notification);
		// The sound file is the stored name plus ".mp3", so a stored "2" plays "2.mp3" and no
		// stored value plays "0.mp3"; nothing plays unless the matching sound preference is true.
		if(MsgType.trim().toLowerCase().compareTo("request")==0){
			if(this.settingsfile.getBoolean(Epic411_Home.requestSound, false)){
			Epic411_Constant.Play(this.settingsfile.getString(Epic411_Home.requestSoundFile, "0" )+".mp3",ctx);
			}
		}else{
		if(this.settingsfile.getBoolean(Epic411_Home.messageSound, false)){
			Epic411_Constant.Play(this.settingsfile.getString(Epic411_Home.messageSoundFile, "0" )+".mp3",ctx);
		}
		}
	}
	/**
	 * Defaults to the text-notifications screen. Each matching type replaces the target and
	 * message, and an unknown type keeps that default target and leaves message unchanged.
	 */
	public PendingIntent setScreen(String MessageType){
		PendingIntent conIntent = PendingIntent.getActivity(this, 555, new Intent(this,Epic411_TextNotifications.class),0);
		if(MessageType.trim().toLowerCase().compareTo("text")==0){
			message = "You have new text notification";
			conIntent = PendingIntent.getActivity(this, 555, new Intent(this,Epic411_TextNotifications.class),0);
		}
		if(MessageType.trim().toLowerCase().compareTo("audio")==0){
			message = "You have new audio notification";
			conIntent = PendingIntent.getActivity(this, 555, new Intent(this,Epic411_AudioNotifications.class),0);
		}
		if(MessageType.trim().toLowerCase().compareTo("video")==0){
			message = "You have new video notification";
			conIntent = PendingIntent.getActivity(this, 555, new Intent(this,Epic411_VideoNotifications.class),0);
		}
		if(MessageType.trim().toLowerCase().compareTo("banner")==0){
			message = "You have new picture notification";
			conIntent = PendingIntent.getActivity(this, 555, new Intent(this,Epic411_PhotoNotifications.class),0);
		}
		if(MessageType.trim().toLowerCase().compareTo("request")==0){
			message = "Friend Request Waiting";
			conIntent = PendingIntent.getActivity(this, 555, new Intent(this,Epic411_AcceptRequest.class),0);
		}
		return conIntent;
	}
}
