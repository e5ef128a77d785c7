/*
 * Holds the server addresses, flags and values that the screens share through static fields, along
 * with helpers for numbers, dates, networks, sounds, files and mail. The parsers pass each SOAP
 * reply to fill, which rewrites parallel ArrayLists on Epic411_Home, one entry per row in every
 * list. The wrappers hand name/value pairs to callXML, which builds a WebServiceAsyncXML request
 * for the caller's listener. Some calls must come in order: CarryMessage has to run before
 * parseGetHomeNotificationsById, and the send and read helpers call MessgeContent before opening a
 * screen so that the row becomes the reply target.
 */
package com.ralrinia.epic411.Server;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.ORBBytesHome.Epic411_AudioMessagesList;
import com.ralrinia.epic411.ORBBytesHome.Epic411_SendPhotoMessage;
import com.ralrinia.epic411.Settings.Epic411_facebookPost;
import com.ralrinia.epic411.notifications.Epic411_AudioNotifications;
import com.ralrinia.epic411.notifications.Epic411_SendBanner;
import com.ralrinia.epic411.notifications.Epic411_TextNotificationsList;
import com.ralrinia.epic411.utilities.CameraActScreen;
import com.ralrinia.epic411.utilities.encryption;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/***************************************
 * Name: Epic411_Constant                
 * Purpose: constants, state shared by the screens, helpers, list parsers and the SOAP service wrappers.            
 ***************************************
*/

public class Epic411_Constant {
	/* server addresses */
	public static String ServerHost		= "http://localhost:8411/";
	/**
	 * These addresses are built once, when the class loads. Changing ServerHost later does not
	 * update them, although sipDomain reads ServerHost again on each call.
	 */
	public static String EpicORBURL		= ServerHost + "Epic411Service.asmx";
	public static String Epic411_URL	= ServerHost + "Epic411Store.svc/";
	public static String UploadURL		= ServerHost + "SendAndroidVideoMessage.aspx";
	public static String HelpURL		= ServerHost;

	/* the SIP server's domain: host:port of ServerHost */
	public static String sipDomain() {
		return ServerHost.replaceAll("^http://|/$", "");
	}
	
	/* constants */
	public static final String Text = "Text", Audio = "Audio", Video = "Video", Banner = "Banner";
	public static final String SIPAUDIO = "audio", SIPVIDEO = "video";
	public static final String OnLine = "Online", OnCall = "OnCall", Offline = "Offline";
	public static final String Date_Decending = "sendingdate_desc";
	public static final int Reject_UnBlock_UnFriend = 0, ACCEPTREQUEST = 1, BLOCKUSER = 3;
	public static final int RoomTypePrivate = 0, RoomTypePublic = 1, RoomTypeMyRoom = 2;
	public static final String[] soundFilesName = {"Beep","Chime","Ding","Alert","Pulse","Bell","Tone","Buzz","Ring"};
	
	/* state shared by the screens */
	public static String Epic411_DeviceId = "", ToDeviceId = "", ORBBytesHomeDeviceID = "", FromMessageId = "";
	/**
	 * messageStatus() puts messageId and messageStatus back to "0".
	 */
	public static String SENDERNAME = "", ThreadId = "0", messageId = "0", messageStatus = "0", SIPPhotoURL = "";
	/**
	 * dateSortOrder and userSortingOrder switch DateOrder and UserSortOrder between their two
	 * values.
	 */
	public static String DateOrder = Date_Decending, UserSortOrder = "username", lastContactOrder = "lastcontacted_desc";
	public static String TotalUnreadCount = "0", TextCount = "0", AudioCount = "0", VideoCount = "0", PhotoCount = "0";
	public static String threadMethodName = "ThreadConversation", parserRequest = "", sizzelMethod = "", chatRoomId = "";
	public static String facebookDis = "", facebookLink = "", appUserName = "";
	public static int requestMember;
	/**
	 * As static booleans, these flags start false and keep their value across screens until code
	 * changes them.
	 */
	public static boolean profileUserCheck, deleteORBCheck, SerachHistoryCheck, panicStatus, isSocialHide, writeFriendSort;
	public static boolean IsPublicStatus, SipStatusCheck, hideSendButton, hideHomeSendButton, sendMessgaeBody;
	public static boolean photoUploadCheck, userStoreCheck, mySizzelRoom;
	
	/* profile */
	public static String who_i_am = "", wht_i_am_seeking = "", in_my_own = "", PhotoURL = "", profileName = "";
	public static String age = "", Height = "", weight = "", passsion = "", other_one = "", otner_two = "", other_thr = "";
	public static String city_born = "", createdBy = "", ownedBy = "", dateOfBirth = "", gender = "";
	public static String bodyChoice = "", eyeChoice = "", hairChoice = "", eduChoice = "", ethChoice = "", relChoice = "";
	public static String proChoice = "", petChoice = "", relationChoice = "", childChoice = "", bestChoice = "";
	public static String livingChoice = "", turnChoice = "", seekAgeChoice = "", seekRelChoice = "", wantChildren = "";
	public static String BloodChoice = "";
	
	/**
	 * Shared by getCurrentDate and getTime: year-month-day, a literal T, then 24-hour time, with
	 * no time zone.
	 */
	private static final String DateFormat = "yyyy-MM-dd'T'HH:mm:ss";
	/* head message of the open ORB thread, row 0 of its list */
	private static String[] carriedMessage = new String[0];
	
	/*****************************************
	 * Helpers
	 *****************************************
	*/
	
	/* plain value of the reply's resultName, or its result child when it is an object; "" when missing */
	public static String getResponse(SoapObject reply, String resultName) {
		// A null reply and a missing property both give "". An object result is not returned
		// itself; its "result" child is read instead.
		Object result = reply == null || !reply.hasProperty(resultName) ? null : reply.getProperty(resultName);
		if (result instanceof SoapObject)
			return parseValue((SoapObject) result, "result");
		return result == null ? "" : result.toString();
	}
	
	public static String parseValue(SoapObject obj, String prop) {
		Object value = obj.hasProperty(prop) ? obj.getProperty(prop) : null;
		// ksoap2 shows an empty element as "anyType{}", so that and a missing property both become
		// "".
		return value == null || value.toString().equals("anyType{}") ? "" : value.toString();
	}
	
	/**
	 * Each digest byte becomes two lowercase hex digits, giving 32 characters. Any exception,
	 * including null text, returns "".
	 */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Trims before parsing, so " 42 " gives 42. Null, "4.5", text and values beyond int range all
	 * give 0.
	 */
	public static int stringToInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Null or text that cannot be parsed gives 0. "1e3" parses to 1000.0.
	 */
	public static double stringTodouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
	
	public static boolean getBoolean(String value) {
		// The match ignores case, so "TRUE" gives true. Any other text gives false.
		return value.trim().equalsIgnoreCase("true");
	}
	
	public static boolean getChecked(Vector<String> checked) {
		// The match is exact and case-sensitive, so "True" does not count as checked.
		return checked.contains("true");
	}
	
	/* comma-joined ids of the rows checked "true" */
	public static String getDeviceIds(Vector<String> checked, ArrayList ids) {
		String joined = "";
		for (int i = 0; i < checked.size(); i++)
			if (checked.elementAt(i).compareTo("true") == 0)
				joined += (joined.length() > 0 ? "," : "") + ids.get(i).toString();
		return joined;
	}
	
	public static String getPanicDeviceId(ArrayList ids) {
		// Joins every id with commas, with no check flags. An empty list gives "".
		String joined = "";
		for (Object id : ids)
			joined += (joined.length() > 0 ? "," : "") + id.toString();
		return joined;
	}
	
	public static String getCurrentDate() {
		return new SimpleDateFormat(DateFormat, Locale.US).format(new Date());
	}
	
	/* start of a history range ("Day", "Week", "Month", "Year") or of a date given as MM-dd-yyyy */
	public static String getTime(String range) {
		Calendar from = Calendar.getInstance();
		if (range.equals("Day"))
			from.add(Calendar.DAY_OF_YEAR, -1);
		else if (range.equals("Week"))
			from.add(Calendar.WEEK_OF_YEAR, -1);
		else if (range.equals("Month"))
			from.add(Calendar.MONTH, -1);
		else if (range.equals("Year"))
			from.add(Calendar.YEAR, -1);
		else try {
			from.setTime(new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse(range));
		} catch (Exception e) {
		}
		return new SimpleDateFormat(DateFormat, Locale.US).format(from.getTime());
	}
	
	public static boolean checkWifi(Context ctx) {
		NetworkInfo wifi = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// True only when a Wi-Fi network exists and is connected. Another active network, such as
		// mobile data, does not count.
		return wifi != null && wifi.isConnected();
	}
	
	public static boolean checkInternetConnection(Context ctx) {
		NetworkInfo network = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// True when any network is active and connected.
		return network != null && network.isConnected();
	}
	
	/* text colour of a message row: "1" read, "2" replied, anything else new */
	public static int ColorCode(String status) {
		// Trims first, so " 2" gives blue.
		if (status.trim().equals("1"))
			return Color.GRAY;
		return status.trim().equals("2") ? Color.BLUE : Color.BLACK;
	}
	
	public static String sentName() {
		// deleteORBCheck decides whether the label names the recipient or the sender.
		return deleteORBCheck ? "Sent To: " : "Sent By: ";
	}
	
	public static void dateSortOrder() {
		// A value other than the descending one also switches to descending.
		DateOrder = DateOrder.equals(Date_Decending) ? "sendingdate" : Date_Decending;
	}
	
	public static void userSortingOrder() {
		UserSortOrder = UserSortOrder.equals("username") ? "username_desc" : "username";
	}
	
	/* leaving a conversation: the next message is a new one */
	public static void messageStatus() {
		messageId = "0";
		messageStatus = "0";
	}
	
	/* plays the asset sound file (0.mp3 ... 8.mp3) */
	public static void Play(String fileName, Context ctx) {
		// fileName is a path inside the app's assets. A missing file or any other exception is
		// caught, and no sound plays.
		try {
			AssetFileDescriptor file = ctx.getAssets().openFd(fileName);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			// The asset descriptor is closed once the player has its data source.
			file.close();
			// Each call creates its own player, and this listener releases it when the sound
			// finishes.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare() works synchronously before start().
			player.prepare();
			player.start();
		} catch (Exception e) {
		}
	}
	
	public static void DeleteRecursive(File file) {
		// Deletes the children first, because File.delete does not remove a directory that still
		// has contents.
		if (file.isDirectory())
			for (File child : file.listFiles())
				DeleteRecursive(child);
		file.delete();
	}
	
	public static void deleteAudioFile(String path) {
		// The boolean result of delete is not checked.
		new File(path).delete();
	}
	
	public static void facebooPost(Activity act, String text, String link) {
		// These two fields are set before the post screen starts.
		facebookDis = text;
		facebookLink = link;
		act.startActivity(new Intent(act, Epic411_facebookPost.class));
	}
	
	public static void sendEmail(String subject, String body, Activity act) {
		Intent mail = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to mail apps.
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_SUBJECT, subject);
		mail.putExtra(Intent.EXTRA_TEXT, body);
		act.startActivity(Intent.createChooser(mail, "Send mail..."));
	}
	
	/*****************************************
	 * Replies with media: the row at position (per-sender "ID" lists here, overview lists in the
	 * ...Message variants) becomes the recipient, then the recorder, camera or photo screen opens.
	 *****************************************
	*/
	
	public static void sendAudio(int position, Activity act) {
		Epic411_TextNotificationsList.MessgeContent(position);
		// Request codes 1 (audio) and 2 (video) are returned to the calling activity's
		// onActivityResult, which uses them to tell the two results apart.
		act.startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 1);
	}
	
	public static void sendVideo(int position, Activity act) {
		Epic411_TextNotificationsList.MessgeContent(position);
		act.startActivityForResult(new Intent(act, CameraActScreen.class), 2);
	}
	
	public static void sendBanner(int position, Activity act) {
		Epic411_TextNotificationsList.MessgeContent(position);
		// photoUploadCheck is cleared before the banner screen opens.
		photoUploadCheck = false;
		act.startActivity(new Intent(act, Epic411_SendBanner.class));
	}
	
	public static void sendThreadBanner(int position, Activity act) {
		Epic411_TextNotificationsList.MessgeContent(position);
		act.startActivity(new Intent(act, Epic411_SendPhotoMessage.class));
	}
	
	public static void sendAudioMessagae(int position, Activity act) {
		Epic411_AudioNotifications.MessgeContent(position);
		act.startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 1);
	}
	
	public static void sendVideoMessage(int position, Activity act) {
		Epic411_AudioNotifications.MessgeContent(position);
		act.startActivityForResult(new Intent(act, CameraActScreen.class), 2);
	}
	
	public static void sendBannerMessage(int position, Activity act) {
		Epic411_AudioNotifications.MessgeContent(position);
		photoUploadCheck = false;
		act.startActivity(new Intent(act, Epic411_SendBanner.class));
	}
	
	/**
	 * Asks first, for sends over a network other than Wi-Fi. On "Yes", Audio and Video go to the
	 * recorder or the camera. Any other type opens the thread photo screen when called from
	 * Epic411_AudioMessagesList, and the banner screen otherwise.
	 */
	public static void WiFiDisabledAlert(final int position, final String messageType, final Activity act) {
		wifiAlert(act, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (messageType.equals(Audio))
					sendAudio(position, act);
				else if (messageType.equals(Video))
					sendVideo(position, act);
				else if (act instanceof Epic411_AudioMessagesList)
					sendThreadBanner(position, act);
				else
					sendBanner(position, act);
			}
		});
	}
	
	/**
	 * Works like WiFiDisabledAlert for rows of the overview list, and has no separate thread-photo
	 * branch.
	 */
	public static void WiFiDisabledAlertMessage(final int position, final String messageType, final Activity act) {
		wifiAlert(act, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (messageType.equals(Audio))
					sendAudioMessagae(position, act);
				else if (messageType.equals(Video))
					sendVideoMessage(position, act);
				else
					sendBannerMessage(position, act);
			}
		});
	}
	
	private static void wifiAlert(Activity act, DialogInterface.OnClickListener yes) {
		// The dialog cannot be cancelled, so the user must pick a button. "Do nothing" has no
		// listener and only closes the dialog.
		new AlertDialog.Builder(act).setMessage("Wi-Fi not active or out of range - send message anyway?")
				.setCancelable(false).setPositiveButton("Yes", yes).setNegativeButton("Do nothing", null).show();
	}
	
	/* marks the overview row at position read (and makes it the reply target) */
	public static void ReadMessageStatus(int position, Activity act, OnWebServiceProcessXML listener) {
		// position has to be valid in Epic411_Home.messageDeviceId and intMessageID.
		// readMessageCheck is set only for private messages, and the same privateMessage flag is
		// sent as the delete flag, with status 1.
		Epic411_AudioNotifications.MessgeContent(position);
		if (Epic411_TextNotificationsList.privateMessage)
			Epic411_AudioNotifications.readMessageCheck = true;
		UpdateStatus(Epic411_Home.messageDeviceId.get(position).toString(), Epic411_TextNotificationsList.privateMessage,
				stringToInt(Epic411_Home.intMessageID.get(position).toString()), 1, act, listener);
	}
	
	public static void CarryMessage(String fullName, String message, String subject, String sendingDate,
			String deviceId, String intMessageId, String photo, String messageType) {
		// The last three entries fill MessageStatusID with "1", isPublicID with "true" and
		// messageIdID with "0" for the head row.
		carriedMessage = new String[]{fullName, message, subject, sendingDate, deviceId, intMessageId, photo,
				messageType, "1", "true", "0"};
	}
	
	/*****************************************
	 * Parsers: <resultName> holds a List with one object per row. A reply to another request
	 * leaves the lists alone; a failed (null) reply empties them.
	 *****************************************
	*/
	
	private static boolean fill(SoapObject reply, String resultName, ArrayList[] lists, String... fields) {
		// fields[j] fills lists[j], so fields needs at least as many entries as lists. Returns
		// true only when the lists were rewritten: either the reply had an object under
		// resultName, or the reply was null.
		Object result = reply == null || !reply.hasProperty(resultName) ? null : reply.getProperty(resultName);
		if (reply != null && !(result instanceof SoapObject))
			return false;
		// Every list is cleared before any is filled, so entries from an older reply never mix
		// with new ones.
		for (ArrayList list : lists)
			list.clear();
		Object rows = result == null ? null : ((SoapObject) result).getProperty("List");
		// Every row adds one value to every list, using "" for a missing field. The lists
		// therefore keep the same length, and index i always means the same row.
		for (int i = 0; rows instanceof SoapObject && i < ((SoapObject) rows).getPropertyCount(); i++)
			for (int j = 0; j < lists.length; j++)
				lists[j].add(parseValue((SoapObject) ((SoapObject) rows).getProperty(i), fields[j]));
		return true;
	}
	
	public static void parseEpicUserList(SoapObject reply, String resultName) {
		fill(reply, resultName, new ArrayList[]{Epic411_Home.EpicUserID, Epic411_Home.EpicUserName,
				Epic411_Home.EpicUserAddress, Epic411_Home.EpicUserPhoto, Epic411_Home.callStatus, Epic411_Home.EpicUserRequestStatus},
				"DeviceId", "UserName", "Address", "Photo", "CallStatus", "RequestStatus");
	}
	
	public static void parsePanicUserList(SoapObject reply, String resultName) {
		// Uses the same lists as parseEpicUserList, but IsPanic goes into EpicUserRequestStatus
		// and callStatus is left as it was.
		fill(reply, resultName, new ArrayList[]{Epic411_Home.EpicUserID, Epic411_Home.EpicUserName,
				Epic411_Home.EpicUserAddress, Epic411_Home.EpicUserPhoto, Epic411_Home.EpicUserRequestStatus},
				"DeviceId", "UserName", "Address", "Photo", "IsPanic");
	}
	
	public static void parseStoreList(SoapObject reply, String resultName) {
		// EpicUserPhoto is shared with the user lists, so this call overwrites their photos.
		fill(reply, resultName, new ArrayList[]{Epic411_Home.EstablishmentName, Epic411_Home.EstablishmentId,
				Epic411_Home.EstAddress, Epic411_Home.EstDeviceId, Epic411_Home.EpicUserPhoto},
				"UserName", "StoreId", "Address", "DeviceId", "Photo");
	}
	
	public static void parseGetNotifications(SoapObject reply, String resultName) {
		// The counts are read only when fill returned true with a non-null reply, which is also
		// what makes the cast on the next line hold. A null reply empties the lists but keeps the
		// old counts.
		if (fill(reply, resultName, new ArrayList[]{Epic411_Home.FullName, Epic411_Home.Message,
				Epic411_Home.SendingDate, Epic411_Home.MessageStatus, Epic411_Home.GetPhoto,
				Epic411_Home.messageDeviceId, Epic411_Home.messageId, Epic411_Home.intMessageID,
				Epic411_Home.isPublic, Epic411_Home.SpeicalMessageType},
				"FullName", "Message", "SendingDate", "MessageStatus", "Photo", "DeviceId", "EStoreID",
				"intMessageID", "isPublic", "SpecialMessageType") && reply != null) {
			SoapObject result = (SoapObject) reply.getProperty(resultName);
			TextCount = parseValue(result, "TextCount");
			AudioCount = parseValue(result, "AudioCount");
			VideoCount = parseValue(result, "VideoCount");
			PhotoCount = parseValue(result, "PhotoCount");
		}
	}
	
	public static void parseGetNotificationsById(SoapObject reply, String resultName) {
		fill(reply, resultName, new ArrayList[]{Epic411_Home.FullNameID, Epic411_Home.MessageID,
				Epic411_Home.MessageSubjectID, Epic411_Home.SendingDateID, Epic411_Home.MessageStatusID,
				Epic411_Home.GetPhotoID, Epic411_Home.messageDeviceIdID, Epic411_Home.messageIdID,
				Epic411_Home.intMessageIDID, Epic411_Home.isPublicID, Epic411_Home.SpeicalMessageTypeList},
				"FullName", "Message", "MessageSubject", "SendingDate", "MessageStatus", "Photo", "DeviceId",
				"EStoreID", "intMessageID", "isPublic", "SpecialMessageType");
	}
	
	public static void parseGetHomeNotifications(SoapObject reply, String resultName) {
		// "DeviceId" is listed twice, so messageDeviceId and EstDeviceId get the same value for
		// each row.
		fill(reply, resultName, new ArrayList[]{Epic411_Home.FullName, Epic411_Home.Message,
				Epic411_Home.MessageSubject, Epic411_Home.SendingDate, Epic411_Home.MessageStatus,
				Epic411_Home.GetPhoto, Epic411_Home.messageDeviceId, Epic411_Home.intMessageID,
				Epic411_Home.ThreadHomeID, Epic411_Home.EstDeviceId},
				"FullName", "Message", "MessageSubject", "SendingDate", "MessageStatus", "Photo", "DeviceId",
				"intMessageID", "ThreadHomeID", "DeviceId");
	}
	
	/* the thread's replies, after the head message kept by CarryMessage */
	public static void parseGetHomeNotificationsById(SoapObject reply, String resultName) {
		ArrayList[] lists = {Epic411_Home.FullNameID, Epic411_Home.MessageID, Epic411_Home.MessageSubjectID,
				Epic411_Home.SendingDateID, Epic411_Home.messageDeviceIdID, Epic411_Home.intMessageIDID,
				Epic411_Home.GetPhotoID, Epic411_Home.MessageType, Epic411_Home.MessageStatusID,
				Epic411_Home.isPublicID, Epic411_Home.messageIdID};
		// Puts the head message in front as row 0 of each list. Example: three replies give four
		// rows. This also happens for a null reply, which leaves the head row alone.
		if (fill(reply, resultName, lists, "FullName", "Message", "MessageSubject", "SendingDate", "DeviceId",
				"intMessageID", "Photo", "MessageType", "MessageStatus", "isPublic", "EStoreID"))
			for (int i = 0; i < carriedMessage.length; i++)
				lists[i].add(0, carriedMessage[i]);
	}
	
	public static void parseSizzelChatRoom(SoapObject reply, String resultName) {
		fill(reply, resultName, new ArrayList[]{Epic411_Home.SizzleRoomId, Epic411_Home.SizzleRoomName,
				Epic411_Home.SizzelAuthorName, Epic411_Home.SizzelDis, Epic411_Home.SizzelDeviceID,
				Epic411_Home.SizzelRequestStatus, Epic411_Home.sizzelPublic},
				"SizzleRoomId", "SizzleRoomName", "SizzleAuthName", "SizzleRoomDescription", "DeviceID",
				"RequestStatus", "IsPublic");
	}
	
	/*****************************************
	 * SOAP wrappers
	 *****************************************
	*/
	
	/* builds the parameter lists from name, value pairs and starts the call */
	private static void callXML(Context ctx, String method, OnWebServiceProcessXML listener, boolean dialog,
			Object... pairs) {
		// pairs alternates name and value: ("strDeviceId", id, "strStatus", 1) gives names
		// [strDeviceId, strStatus] and values [id, 1]. Numbers and booleans go in boxed. An odd
		// count makes pairs[i + 1] run past the end of the array.
		ArrayList names = new ArrayList();
		ArrayList values = new ArrayList();
		for (int i = 0; i < pairs.length; i += 2) {
			names.add(pairs[i]);
			values.add(pairs[i + 1]);
		}
		// dialog is passed to WebServiceAsyncXML unchanged. The listener gets the outcome.
		new WebServiceAsyncXML(ctx, method, names, values, listener, dialog).execute();
	}
	
	public static void GetMyFriendList(String deviceId, String methodName, Context ctx, OnWebServiceProcessXML listener) {
		// The caller chooses the web method, so one wrapper serves every method that takes only
		// strDeviceId.
		callXML(ctx, methodName, listener, true, "strDeviceId", deviceId);
	}
	
	public static void GetMyFriendListSort(String deviceId, String sortOrder, String methodName,
			OnWebServiceProcessXML listener, Activity act) {
		callXML(act, methodName, listener, true, "strDeviceId", deviceId, "strSortOrder", sortOrder);
	}
	
	public static void SerachOne(double radius, double latitude, double longitude, String methodName, String sortOrder,
			OnWebServiceProcessXML listener, Activity act) {
		// Sends the shared Epic411_DeviceId, not a caller-supplied id, and sends radius and the
		// coordinates as doubles.
		callXML(act, methodName, listener, true, "strDeviceId", Epic411_DeviceId, "strRadius", radius,
				"strLatitude", latitude, "strLongitude", longitude, "strSortOrder", sortOrder);
	}
	
	public static void SerachByUserName(String userName, String zip, String city, String methodName, String sortOrder,
			OnWebServiceProcessXML listener, Activity act) {
		callXML(act, methodName, listener, true, "strDeviceId", Epic411_DeviceId, "strUsername", userName,
				"strZip", zip, "strCity", city, "strSortOrder", sortOrder);
	}
	
	public static void promoCodeUser(String deviceId, String promoCode, String sortOrder, String methodName,
			OnWebServiceProcessXML listener, Activity act) {
		callXML(act, methodName, listener, true, "strDeviceId", deviceId, "strPromoCode", promoCode,
				"strSortOrder", sortOrder);
	}
	
	public static void SendFriendrequestToEpicUser(String deviceId, int status, String toDeviceIds, Context ctx,
			OnWebServiceProcessXML listener) {
		// The int status is sent together with toDeviceIds, which may hold several ids.
		callXML(ctx, "SendFriendrequestToEpicUser", listener, true, "strDeviceId", deviceId, "strStatus", status,
				"strToDeviceId", toDeviceIds);
	}
	
	public static void UpdatePanicStatus(String deviceId, String toDeviceIds, String status, Context ctx,
			OnWebServiceProcessXML listener) {
		callXML(ctx, "UpdatePanicStatus", listener, true, "strDeviceId", deviceId, "strToDeviceId", toDeviceIds,
				"strStatus", status);
	}
	
	public static void GetPanicUserListById(String deviceId, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "GetPanicUserListById", listener, true, "strDeviceId", deviceId);
	}
	
	public static void GetUserSetting(String deviceId, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "GetUserSetting", listener, true, "strDeviceId", deviceId);
	}
	
	public static void AddEditUserSetting(String deviceId, boolean emergency, boolean delete, boolean wifi,
			boolean msgBeep, boolean requestBeep, boolean receivedPassword, boolean sentPassword, boolean social,
			String groupName, Context ctx, OnWebServiceProcessXML listener) {
		// Each boolean setting is sent under its own server key. These key strings must match the
		// server's exactly, including their spelling.
		callXML(ctx, "AddEditUserSetting", listener, true, "strDeviceId", deviceId, "IsEmergencyContect", emergency,
				"IsDelete", delete, "IsWifi", wifi, "MsgBeep", msgBeep, "RequstBeep", requestBeep,
				"IsReceivedPasswordOn", receivedPassword, "IsSentPasswordOn", sentPassword, "IsSocial", social,
				"Group_Name", groupName);
	}
	
	public static void GetUserUnreadMessagesAndNewFriendRequest(String deviceId, Context ctx,
			OnWebServiceProcessXML listener) {
		callXML(ctx, "GetUserUnreadMessagesAndNewFriendRequest", listener, true, "strDeviceId", deviceId);
	}
	
	public static void DeleteMyMessages(String deviceId, String methodName, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, methodName, listener, true, "strDeviceId", deviceId);
	}
	
	/* both passwords go encrypted, as Login sends its password */
	public static void ChangePassword(String deviceId, String oldPassword, String newPassword, Context ctx,
			OnWebServiceProcessXML listener) {
		callXML(ctx, "ChangePassword", listener, true, "strDeviceId", deviceId,
				"strOldPassword", encryption.encryptString(oldPassword),
				"strNewPassword", encryption.encryptString(newPassword));
	}
	
	public static void GetSecuritysetting(String deviceId, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "GetSecuritysetting", listener, true, "strDeviceId", deviceId);
	}
	
	public static void SaveSecuritysetting(String answer, String deviceId, String question, Context ctx,
			OnWebServiceProcessXML listener) {
		callXML(ctx, "SaveSecuritysetting", listener, true, "strAnswer", answer, "strDeviceId", deviceId,
				"strQuestion", question);
	}
	
	public static void GetSecurityDetail(String userName, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "GetSecurityDetail", listener, true, "strUsername", userName);
	}
	
	public static void SendPushMsg(String regId, String deviceId, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "SendPushMsg", listener, true, "strRegId", regId, "strDeviceId", deviceId);
	}
	
	/* no dialog: the callers may pass the application context */
	public static void sendSipStatus(String deviceId, String toDeviceId, String status, String callNature, Context ctx,
			OnWebServiceProcessXML listener) {
		// Every other wrapper here passes true for dialog.
		callXML(ctx, "SendSipStatus", listener, false, "strDeviceId", deviceId, "strToDeviceId", toDeviceId,
				"strStatus", status, "strCallNature", callNature);
	}
	
	public static void GetCallNature(String toDeviceId, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "GetCallNature", listener, true, "strDeviceId", Epic411_DeviceId, "strToDeviceId", toDeviceId);
	}
	
	public static void getTextMessage(String deviceId, String messageType, String sortOrder, Context ctx,
			OnWebServiceProcessXML listener) {
		callXML(ctx, "GetMessages", listener, true, "strDeviceId", deviceId, "strType", messageType,
				"strSortOrder", sortOrder);
	}
	
	public static void SetMessages(String deviceId, String messageType, String sortOrder, Context ctx,
			OnWebServiceProcessXML listener) {
		callXML(ctx, "SetMessages", listener, true, "strDeviceId", deviceId, "strType", messageType,
				"strSortOrder", sortOrder);
	}
	
	public static void getTextMessageById(String deviceId, String messageType, String toDeviceId, String sortOrder,
			Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "GetMessagesListByID", listener, true, "strDeviceId", deviceId, "strType", messageType,
				"strToDeviceId", toDeviceId, "strSortOrder", sortOrder);
	}
	
	public static void SetMessagesListByID(String deviceId, String messageType, String toDeviceId, String sortOrder,
			Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "SetMessagesListByID", listener, true, "strDeviceId", deviceId, "strType", messageType,
				"strToDeviceId", toDeviceId, "strSortOrder", sortOrder);
	}
	
	/* the message screens then keep showing search results until Home clears the flag */
	public static void serachHistory(String timeRange, String messageType, String userName, int storeId, Context ctx,
			OnWebServiceProcessXML listener) {
		// The flag is set before the request starts, so it is already true even if the call fails.
		SerachHistoryCheck = true;
		callXML(ctx, "SearchHistory", listener, true, "strDeviceId", Epic411_DeviceId, "strTimeRange", timeRange,
				"strType", messageType, "strUsername", userName, "strStoreId", storeId);
	}
	
	public static void SearchHistoryByID(String timeRange, String messageType, String userName, int storeId,
			String toDeviceId, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "SearchHistoryByID", listener, true, "strDeviceId", Epic411_DeviceId, "strTimeRange", timeRange,
				"strType", messageType, "strUsername", userName, "strStoreId", storeId, "strToDeviceId", toDeviceId);
	}
	
	public static void sendNotifications(int status, String storeId, String deviceId, String message, String subject,
			String messageType, int prevStatus, String toDeviceIds, int messageId, boolean isPublic, Context ctx,
			OnWebServiceProcessXML listener) {
		// The web method string "SendMesssges" is sent exactly as written and must match the
		// server's method name.
		callXML(ctx, "SendMesssges", listener, true, "strStatus", status, "strStoreId", storeId,
				"strDeviceId", deviceId, "strMessage", message, "strSubject", subject, "strType", messageType,
				"strPrevStatus", prevStatus, "strToDeviceId", toDeviceIds, "strMessageId", messageId,
				"strIsPublic", isPublic);
	}
	
	public static void UpdateStatus(String toDeviceId, boolean delete, int messageId, int status, Context ctx,
			OnWebServiceProcessXML listener) {
		// status is the new message status; ReadMessageStatus sends 1.
		callXML(ctx, "UpdateStatus", listener, true, "strToDeviceId", toDeviceId, "strDelete", delete,
				"strMessageId", messageId, "strStatus", status);
	}
	
	public static void DeleteMsges(int messageId, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "DeleteMsges", listener, true, "strDeviceId", Epic411_DeviceId, "strMessageId", messageId);
	}
	
	/* same web method as DeleteMsges (its callers read DeleteMsgesResult), with a comma list of ids */
	public static void DeleteMultipalMsges(String deviceId, String messageIds, String messageType, String toDeviceIds,
			Context ctx, OnWebServiceProcessXML listener) {
		// Unlike DeleteMsges, this version also sends strType and strToDeviceId and takes the
		// device id as a parameter.
		callXML(ctx, "DeleteMsges", listener, true, "strDeviceId", deviceId, "strMessageId", messageIds,
				"strType", messageType, "strToDeviceId", toDeviceIds);
	}
	
	public static void AddReport(int messageId, String toDeviceId, String report, String deviceId, Context ctx,
			OnWebServiceProcessXML listener) {
		callXML(ctx, "AddReport", listener, true, "strMessageId", messageId, "strToDeviceId", toDeviceId,
				"strReport", report, "strDeviceId", deviceId);
	}
	
	public static void AddEditAlbum(int albumId, String albumName, String deviceId, String photo, Context ctx,
			OnWebServiceProcessXML listener, String methodName) {
		// The caller supplies both the method name and albumId.
		callXML(ctx, methodName, listener, true, "strAlbumId", albumId, "strAlbumName", albumName,
				"strDeviceId", deviceId, "strPhoto", photo);
	}
	
	public static void GetAllOrbMessagesList(String homeDeviceId, String messageType, String sortOrder, Context ctx,
			OnWebServiceProcessXML listener) {
		// Sends strHomeDeviceId rather than the strDeviceId that most other calls use.
		callXML(ctx, "GetAllOrbMessagesList", listener, true, "strHomeDeviceId", homeDeviceId, "strType", messageType,
				"strSortOrder", sortOrder);
	}
	
	public static void GetAllOrbMessagesThreadList(int threadId, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "GetAllOrbMessagesThreadList", listener, true, "strThreadId", threadId);
	}
	
	public static void SendORByteMesssges(int status, String storeId, String deviceId, String message, String subject,
			String messageType, int prevStatus, String date, String toDeviceId, int messageId, boolean isPublic,
			Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "SendORByteMesssges", listener, true, "strStatus", status, "strStoreId", storeId,
				"strDeviceId", deviceId, "strMessage", message, "strSubject", subject, "strType", messageType,
				"strPrevStatus", prevStatus, "strDate", date, "strToDeviceId", toDeviceId, "strMessageId", messageId,
				"strIsPublic", isPublic);
	}
	
	public static void ThreadConversation(int status, String storeId, String deviceId, String message, String subject,
			String messageType, int prevStatus, String date, String toDeviceId, int threadId, boolean isPublic,
			String methodName, Context ctx, OnWebServiceProcessXML listener) {
		// The caller chooses the method. Unlike SendORByteMesssges, this call sends strThreadId in
		// place of strMessageId.
		callXML(ctx, methodName, listener, true, "strStatus", status, "strStoreId", storeId,
				"strDeviceId", deviceId, "strMessage", message, "strSubject", subject, "strType", messageType,
				"strPrevStatus", prevStatus, "strDate", date, "strToDeviceId", toDeviceId, "strThreadId", threadId,
				"strIsPublic", isPublic);
	}
	
	public static void DeleteEpicORBHomeMailThread(String deviceId, String threadId, String methodName, Context ctx,
			OnWebServiceProcessXML listener) {
		// threadId is sent as text, not parsed into an int.
		callXML(ctx, methodName, listener, true, "strDeviceId", deviceId, "strThreadId", threadId);
	}
	
	public static void DeleteEpicORBHomeMessage(String deviceId, String messageId, Context ctx,
			OnWebServiceProcessXML listener) {
		callXML(ctx, "DeleteEpicORBHomeMessage", listener, true, "strDeviceId", deviceId, "strMessageId", messageId);
	}
	
	public static void GetSizzleChatRoomById(String deviceId, int roomType, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "GetSizzleChatRoomById", listener, true, "strDeviceId", deviceId, "strRoomType", roomType);
	}
	
	/* a room's messages; the room is addressed as a thread, as ThreadConversation posts into it */
	public static void GetSizzleRoomConversation(String deviceId, String roomId, Context ctx, OnWebServiceProcessXML listener) {
		callXML(ctx, "GetSizzleRoomConversation", listener, true, "strDeviceId", deviceId, "strThreadId", roomId);
	}
	
	public static void SearchRequest(String searchText, String deviceId, String searchType, Context ctx,
			OnWebServiceProcessXML listener) {
		// The web method is "SearchChatRooms"; searchType goes as strSearchType.
		callXML(ctx, "SearchChatRooms", listener, true, "strSearchText", searchText, "strDeviceId", deviceId,
				"strSearchType", searchType);
	}
	
	public static void GetSizzleRoomRequest(int roomId, int status, String methodName, Context ctx,
			OnWebServiceProcessXML listener) {
		// The caller chooses the web method; only the room id and the status are sent.
		callXML(ctx, methodName, listener, true, "strRoomId", roomId, "strStatus", status);
	}
	
	public static void AddChatToUsers(int status, String deviceIds, String roomId, Context ctx,
			OnWebServiceProcessXML listener) {
		// The web method is "AddChatUsers", and deviceIds goes under the plural key strDeviceIds.
		callXML(ctx, "AddChatUsers", listener, true, "strStatus", status, "strDeviceIds", deviceIds, "strRoomId", roomId);
	}
}

/*****************************************
 * End Of class
 *****************************************
*/
