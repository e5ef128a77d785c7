/*
 * Shows a list of messages drawn from the parallel static lists in Epic411_Home (names, encrypted
 * subjects and bodies, dates, statuses, sender device ids, message ids, photos and public flags),
 * where one row index names the same message in every list. Requests go out through
 * Epic411_Constant with this activity as the listener, and their answers come back to
 * getServerValues. That method routes each answer by the static flags getMessageCheck and
 * sipStatusCheck: a list answer is parsed with parserMethod and the rows are redrawn, while a
 * status answer is read with sendParserMethod and setMessage picks the toast and any reload. Each
 * action therefore sets those flags and names before it sends its request.
 * Epic411_Constant.SerachHistoryCheck and deleteORBCheck pick one of three modes, which decides
 * the request, the title, and whether row check boxes select rows for deletion or open the per-row
 * action popup.
 */
package com.ralrinia.epic411.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beldanix.amsip.video.EpicORB411Call;
import com.beldanix.vbyantisip.PageActivity;
import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Search.Epic411_HistorySearch;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.FileUploadCall;
import com.ralrinia.epic411.utilities.ImageLoader;
import com.ralrinia.epic411.utilities.Upload;
import com.ralrinia.epic411.utilities.encryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_TextNotificationsList extends Activity implements OnClickListener, OnWebServiceProcessXML {
	private ListView mListView;
	public Epic411_TextNotificationsList.listAdapter listAdpter;
	private Button home;
	/**
	 * Holds the decrypted subject of the row last opened; MessgeContent and the search-mode row
	 * tap fill it before Epic411_TextReply is started, and a text reply rewrites it.
	 */
	public  static String messageSubject ="";
	public static String messageText="";
	/**
	 * Checked by onResume as a string: when it reads "true", the row at index gets status "2" and
	 * the flag goes back to "false".
	 */
	public static String SetColorcheck="false";
	/**
	 * Row last opened or chosen for deletion; onResume uses it to recolour that row and to offer a
	 * reply after a private read.
	 */
	public static int index=0;
	/**
	 * Names the pending status action; after a "1" status, getServerValues compares it to fixed
	 * texts to pick the toast and decide whether to reload.
	 */
	private String setMessage="";
	/**
	 * True routes the next answer in getServerValues to the list parser; false sends it to status
	 * handling.
	 */
	private static boolean getMessageCheck=false;
	/**
	 * Set by MessageRead for a private message and consumed by onResume, which then asks whether
	 * to reply.
	 */
	private static boolean readMessageCheck=false;
	/**
	 * While getMessageCheck is false, a true value makes getServerValues ignore the answer; the
	 * call buttons set it.
	 */
	private static boolean sipStatusCheck=false;
	/**
	 * Set by MessgeContent from the row's public flag; when it is true, a read does not trigger a
	 * list reload.
	 */
	public static boolean privateMessage=false;
	/**
	 * Result element name used for the list parse; it has to match the request that was sent, and
	 * each mode uses a different one.
	 */
	private String parserMethod="GetMessagesListByIDResult";
	/**
	 * Result element name read for a status answer; each action sets it before sending.
	 */
	private String sendParserMethod="SendMesssgesResult";
	private Spinner userSorting;
	private Button SortList;
	// "true"/"false" per list row, marks the rows selected for deletion
    private static Vector<String> checkedUser;
	private Button deleteORB;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_notifications);
		
		TextView Title=(TextView)findViewById(R.id.title);
		checkedUser=new Vector<String>();
	try{	
		Title.setText(Epic411_Constant.SENDERNAME);
	
		// Set before the request so that its answer is parsed as a list and not read as a status.
		getMessageCheck=true;
	if(Epic411_Constant.SerachHistoryCheck){
		parserMethod="SearchHistoryByIDResult";
		
  // History search: the time range, username and store category come from the search screen's
  // static fields.
  Epic411_Constant.SearchHistoryByID(Epic411_HistorySearch.TimeRange, Epic411_Constant.Text, Epic411_HistorySearch.EpicUsername,Epic411_Constant.stringToInt(Epic411_GetStoreType.StoreCatId), Epic411_Constant.FromMessageId, this,this);

	}else{
	if(Epic411_Constant.deleteORBCheck){
		Title.setText("Delete Messages");
		parserMethod="SetMessagesListByIDResult";
	 Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Text,Epic411_Constant.FromMessageId,Epic411_Constant.DateOrder,this,this);
	}else
	{
		parserMethod="GetMessagesListByIDResult";
	Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Text,Epic411_Constant.FromMessageId,Epic411_Constant.DateOrder, this, this);
	}
	// Only the delete and normal branches reset the shared order to descending date after using
	// it; the search branch leaves it unchanged.
	Epic411_Constant.DateOrder=Epic411_Constant.Date_Decending;
	}
	}catch(Exception e){
		
	}
		
		SortList=(Button)findViewById(R.id.sortButton);
		SortList.setOnClickListener(this);
		home = (Button) findViewById(R.id.homeBack);
		home.setOnClickListener(this);
		RelativeLayout rel=(RelativeLayout)findViewById(R.id.RLayout_70);
		rel.setVisibility(RelativeLayout.GONE);
		deleteORB=(Button)findViewById(R.id.deleteORB);
		deleteORB.setOnClickListener(this);
		// The delete button appears only in delete mode, where the row check boxes select rows.
		if(!Epic411_Constant.deleteORBCheck){
			deleteORB.setVisibility(View.GONE);
		}
		
		// Sizes the check flags to the rows already in the shared lists, because the adapter reads
		// one flag per row before any answer arrives.
		putValue();
		
		mListView = (ListView)findViewById(R.id.textMsgList);
		listAdpter=new listAdapter(Epic411_TextNotificationsList.this); 
		mListView.setAdapter(listAdpter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
	try{		
		   // In search mode a tap only shows the decrypted message with the send button hidden; no
		   // read status is sent.
		   if(Epic411_Constant.SerachHistoryCheck){
			   messageSubject=encryption.decryptString(Epic411_Home.MessageSubjectID.get(position).toString());
			   messageText=encryption.decryptString(Epic411_Home.MessageID.get(position).toString());
			   Epic411_Constant.hideSendButton=true;
			   Epic411_Constant.sendMessgaeBody=true;
			   Intent nextScreen = new Intent(Epic411_TextNotificationsList.this, Epic411_TextReply.class);
			   startActivity(nextScreen);
		   }
		   else{
			   MessageRead(position);
		   }
		
		}catch(Exception e){
			   Log.e("Text Exception======",e.toString());
		   }		}});	
	}
	
	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {
	try{	
	if(getMessageCheck){
		Epic411_Constant.parseGetNotificationsById(response, parserMethod);
		listAdpter.notifyDataSetChanged();
		// Rebuilt after each parse so that a flag exists for every new row; all rows start
		// unselected.
		putValue();
	}else if(!sipStatusCheck){
		String status=Epic411_Constant.getResponse(response, sendParserMethod).trim();
		// Any status text other than "1", after trimming, counts as a server error.
		if(status.compareTo("1")==0){
			if(setMessage.trim().compareTo("Message deleted successfully!")==0){
				Toast.makeText(getApplicationContext(), "Message has been deleted successfully!", Toast.LENGTH_LONG).show();
				// After a delete, the list is fetched again in the same mode so the removed rows
				// disappear; getMessageCheck is set first so that this answer is parsed as a list.
				getMessageCheck=true;
				if(Epic411_Constant.deleteORBCheck){
					parserMethod="SetMessagesListByIDResult";
				Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Text,Epic411_Constant.FromMessageId,Epic411_Constant.DateOrder,this,this);
				}else{
					parserMethod="GetMessagesListByIDResult";
				Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Text,Epic411_Constant.FromMessageId,Epic411_Constant.DateOrder, this, this);
				}
				listAdpter.notifyDataSetChanged();
			}else if(setMessage.trim().compareTo("Message send successfully!")==0){
				Toast.makeText(getApplicationContext(), "Message sent successfully!", Toast.LENGTH_LONG).show();
			}
			else if(setMessage.trim().compareTo("Report submitted successfully!")==0){
				Toast.makeText(getApplicationContext(), "Report submitted successfully!", Toast.LENGTH_LONG).show();
			}
			else if(setMessage.trim().compareTo("Message Read!")==0 && !privateMessage){
				// After marking a public message read, reload so the row picks up its new status colour.
				// A private read keeps the current rows, so index still names it for the reply prompt.
				getMessageCheck=true;
				parserMethod="GetMessagesListByIDResult";
				Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Text,Epic411_Constant.FromMessageId,Epic411_Constant.DateOrder, this, this);
			}
			
		}else{
			Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_LONG).show();
		}
	}
	}catch(Exception e){
		
	}
	}
	@Override
	public void setServerError(int id, String error) {
		
	}
	@Override
	public void onClick(View v) {

		if(v == home)
		{
			Epic411_Constant.messageStatus();
			finish();
		}
		if(v==deleteORB){
			
			// Both flags are cleared so the delete answer is read as a status and, on "1",
			// triggers the reload in getServerValues.
			getMessageCheck=sipStatusCheck=false;
			setMessage="Message deleted successfully!";
			sendParserMethod="DeleteMsgesResult";
			// The same checkedUser flags are applied, through getDeviceIds, to both the message id
			// list and the sender device id list.
			Epic411_Constant.DeleteMultipalMsges(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.getDeviceIds(checkedUser, Epic411_Home.intMessageIDID), Epic411_Constant.Text, Epic411_Constant.getDeviceIds(checkedUser,Epic411_Home.messageDeviceIdID), this, this);
		}
		
	 if(v==SortList){
			popUpWindow();
		}
		
	 
	}
	
	@Override
	public void onBackPressed() {
		Epic411_Constant.messageStatus();
		finish();
	}
	@Override
	protected void onResume() {
		// Runs on each return to the screen, such as from Epic411_TextReply. It applies the
		// pending recolour and then the pending private-reply prompt, both keyed by index.
		super.onResume();
	
		if(SetColorcheck.trim().compareTo("true")==0){
			try{
				// Removing and then adding at index replaces the status in place with "2" and
				// keeps the parallel lists the same length. If index is out of range, the
				// exception is dropped and the flag stays "true".
				Epic411_Home.MessageStatusID.remove(index);
				Epic411_Home.MessageStatusID.add(index,"2");
				listAdpter.notifyDataSetChanged();
				SetColorcheck="false";}catch(Exception e){
					
				}
		}
		if(readMessageCheck){
			// Cleared before the prompt so that the prompt shows once per private read.
			readMessageCheck=false;
			ReplyPrivateAlert(index);
		}
	}
	
	/**
	 * Per-row action popup, opened from a row's check box outside delete mode. Each button reads
	 * the row's entries from the shared lists at position only when it is tapped.
	 */
	public void popUpWindow(final int position){
		LayoutInflater mInflater = (LayoutInflater) getBaseContext()
		.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = mInflater.inflate(R.layout.msg_popup, null);
		
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		Button msgReply=(Button)popupView.findViewById(R.id.msgReply);
		Button msgDelete=(Button)popupView.findViewById(R.id.msg_delete);
		Button readMSg=(Button)popupView.findViewById(R.id.read_msg);
		Button cancel=(Button)popupView.findViewById(R.id.cancel);
		Button saveAs=(Button)popupView.findViewById(R.id.saveAs);
		Button Report=(Button)popupView.findViewById(R.id.Report);
Button facebook=(Button)popupView.findViewById(R.id.facebook);
facebook.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View arg0) {
		// Shares the decrypted subject and body, joined by a newline, together with the app's
		// store page as the link.
		Epic411_Constant.facebooPost(Epic411_TextNotificationsList.this,encryption.decryptString(Epic411_Home.MessageSubjectID.get(position).toString())+"\n"+encryption.decryptString(Epic411_Home.MessageID.get(position).toString()),"https://play.google.com/store/apps/details?id=com.ralrinia.epic411");
		popupWindow.dismiss();
	}
});
		Report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Status state is set before the report flow starts, because the answer to
				// ReportMessage's request comes back to getServerValues and is handled with these
				// values.
				getMessageCheck=sipStatusCheck=false;
				setMessage="Report submitted successfully!";
				sendParserMethod="AddReportResult";
				reportWindow(position,Epic411_TextNotificationsList.this,findViewById(R.id.textMsgList),Epic411_TextNotificationsList.this);
				popupWindow.dismiss();	
			}});
		// private messages can't be saved or shared
		if (Epic411_Home.isPublicID.get(position).toString().trim().toLowerCase().compareTo("false")==0)
		{
			saveAs.setVisibility(View.GONE);
			facebook.setVisibility(View.GONE);
		}
		saveAs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 Epic411_Constant.sendEmail(encryption.decryptString(Epic411_Home.MessageSubjectID.get(position).toString()),encryption.decryptString(Epic411_Home.MessageID.get(position).toString()), Epic411_TextNotificationsList.this);
				popupWindow.dismiss();
			}
		});
		msgReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReplyAllMessage(position);
				popupWindow.dismiss();	
			}
		});
		msgDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded so that index names the row being deleted.
				index=position;
				confirmDelete(position);
				popupWindow.dismiss();	
			}
		});
		readMSg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    MessageRead(position);
			    popupWindow.dismiss();	
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();	
		}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
	}
	/**
	 * Asks before deleting one row. On Yes it sends the row's numeric message id with the
	 * status-answer state set, so a "1" reply reloads the list through getServerValues;
	 * setCancelable(false) keeps back from dismissing the dialog.
	 */
	private void confirmDelete(final int position) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Do you want to delete this message?")
	    .setCancelable(false)
	    .setPositiveButton("Yes",
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	getMessageCheck=sipStatusCheck=false;
				setMessage="Message deleted successfully!";
				sendParserMethod="DeleteMsgesResult";
				Epic411_Constant.DeleteMsges(Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID.get(position).toString()),Epic411_TextNotificationsList.this, Epic411_TextNotificationsList.this);
	        }
	        });
	    builder.setNegativeButton("Do nothing",
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	             dialog.cancel();
	        }
	        });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	/**
	 * Adds one "false" per row in FullNameID, so 3 rows give ["false","false","false"]; any
	 * earlier selection is dropped.
	 */
	public void putValue(){
		checkedUser.removeAllElements();
		
		for(int i=0;i<Epic411_Home.FullNameID.size();i++){
			checkedUser.addElement("false");	
		}
	}

	/**
	 * Requests the list on screen again: the history search, the delete list or the sender's
	 * messages, the last two in the given order.
	 */
	private void reloadList(String order) {
		// Search mode ignores order; only the other two requests take it.
		if (Epic411_Constant.SerachHistoryCheck) {
			parserMethod = "SearchHistoryByIDResult";
			Epic411_Constant.SearchHistoryByID(Epic411_HistorySearch.TimeRange, Epic411_Constant.Text, Epic411_HistorySearch.EpicUsername, Epic411_Constant.stringToInt(Epic411_GetStoreType.StoreCatId), Epic411_Constant.FromMessageId, this, this);
		} else if (Epic411_Constant.deleteORBCheck) {
			parserMethod = "SetMessagesListByIDResult";
			Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Text, Epic411_Constant.FromMessageId, order, this, this);
		} else {
			parserMethod = "GetMessagesListByIDResult";
			Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Text, Epic411_Constant.FromMessageId, order, this, this);
		}
	}

/**
 * Sort popup for the sort button; each choice reloads the list in the current mode and then calls
 * Epic411_Constant to switch its shared order.
 */
private void popUpWindow(){
		
		
		
		LayoutInflater mInflater = (LayoutInflater) getBaseContext()
		.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = mInflater.inflate(R.layout.sorting_order, null);
		
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		Button SortingByDate=(Button)popupView.findViewById(R.id.SortByDate);
		Button SortingByUser=(Button)popupView.findViewById(R.id.SortByUserName);
		
		Button cancel=(Button)popupView.findViewById(R.id.cancel);
		
		SortingByDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
			   // The request takes DateOrder as it stands before dateSortOrder() runs;
			   // getMessageCheck is then set so that the list answer goes to the parser.
			   reloadList(Epic411_Constant.DateOrder);
				getMessageCheck=true;
				Epic411_Constant.dateSortOrder();
				popupWindow.dismiss();}
		});
		SortingByUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the date choice, but it uses UserSortOrder and then userSortingOrder().
				reloadList(Epic411_Constant.UserSortOrder);
				getMessageCheck=true;
				Epic411_Constant.userSortingOrder();	
				popupWindow.dismiss();}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();	
			}
			});
		
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
	}
/**
 * Reply popup for a row, offering text, audio, video, banner, or a voice or video call to the
 * row's sender. Before any choice, the status state for a send is set, so a later "1" answer shows
 * the sent toast once the text or audio choice sets setMessage.
 */
public void ReplyAllMessage(final int position){
	
	
	
	LayoutInflater mInflater = (LayoutInflater) getBaseContext()
	.getSystemService(LAYOUT_INFLATER_SERVICE);
	View popupView = mInflater.inflate(R.layout.all_msg_reply, null);
	
	final PopupWindow popupWindow = new PopupWindow(popupView,
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	
	Button TextMesssage=(Button)popupView.findViewById(R.id.TextMessage);
	Button AudioMessage=(Button)popupView.findViewById(R.id.AudioMessage);
	Button VideoMessage=(Button)popupView.findViewById(R.id.VideoMessage);
	Button BannerMessage=(Button)popupView.findViewById(R.id.BannerMessage);
	Button cancel=(Button)popupView.findViewById(R.id.cancel);
	Button VoiceCall=(Button)popupView.findViewById(R.id.VoiceCall);
	Button VideoCall=(Button)popupView.findViewById(R.id.VideoCall);
	sendParserMethod="SendMesssgesResult";
	
	sipStatusCheck=false;
	getMessageCheck=false;
	
	VoiceCall.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
	try{
		// Set before starting the call so later replies skip the status branch; it stays set until
		// the next action.
		sipStatusCheck=true;
		// The call targets the row's sender device id, photo and name, with SIPAUDIO and
		// VideoCallCheck false; the video button below differs only in using SIPVIDEO and
		// VideoCallCheck true.
		EpicORB411Call.setCallValue(Epic411_Home.messageDeviceIdID.get(position).toString(),Epic411_Home.GetPhotoID.get(position).toString(),Epic411_Home.FullNameID.get(position).toString(),Epic411_Constant.SIPAUDIO,Epic411_TextNotificationsList.this,Epic411_TextNotificationsList.this);
        EpicORB411Call.VideoCallCheck=false;
		Intent nextScreen = new Intent(Epic411_TextNotificationsList.this, PageActivity.class); 
		startActivity(nextScreen);
		
		}catch(Exception e){
			
		}
		// Dismissed even when setting up the call fails.
		popupWindow.dismiss();}
 });
	VideoCall.setOnClickListener(new OnClickListener() {
		@Override
		   public void onClick(View v) {
		
		try{
			sipStatusCheck=true;
			EpicORB411Call.setCallValue(Epic411_Home.messageDeviceIdID.get(position).toString(),Epic411_Home.GetPhotoID.get(position).toString(),Epic411_Home.FullNameID.get(position).toString(),Epic411_Constant.SIPVIDEO,Epic411_TextNotificationsList.this,Epic411_TextNotificationsList.this);
			EpicORB411Call.VideoCallCheck=true;
			Intent nextScreen = new Intent(Epic411_TextNotificationsList.this, PageActivity.class); 
			startActivity(nextScreen);
			
			}catch(Exception e){
				
			}
			popupWindow.dismiss();	
		   }});
	TextMesssage.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			setMessage="Message send successfully!";
			try{
				Epic411_Constant.hideSendButton=false;
				MessgeContent(position);
			}catch(Exception e){
				
			}
			// MessgeContent has filled the row's subject, recipient and message ids; the subject
			// gets a "Re:" prefix, so "Hello" becomes "Re:Hello", and the body is emptied for the
			// new text.
			messageSubject="Re:"+messageSubject;
			messageText="";
			Intent nextScreen = new Intent(Epic411_TextNotificationsList.this, Epic411_TextReply.class); 
			startActivity(nextScreen);
			popupWindow.dismiss();
		}
	});
	AudioMessage.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			setMessage="Message send successfully!";
			// chooseMessageType asks whether the audio is private or public before it is sent.
			Epic411_TextNotificationsList.chooseMessageType(position, Epic411_TextNotificationsList.this);
			popupWindow.dismiss();
		}
	});
	BannerMessage.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without wifi, the Banner-type WiFiDisabledAlert is shown instead of sending at once;
			// the video button follows the same rule.
			if(!Epic411_Constant.checkWifi(Epic411_TextNotificationsList.this)){
				Epic411_Constant.WiFiDisabledAlert(position,Epic411_Constant.Banner,Epic411_TextNotificationsList.this);
			}
			else{
				Epic411_Constant.sendBanner(position,Epic411_TextNotificationsList.this);
			}
			popupWindow.dismiss();	
		}
	});
	VideoMessage.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!Epic411_Constant.checkWifi(Epic411_TextNotificationsList.this)){
				Epic411_Constant.WiFiDisabledAlert(position,Epic411_Constant.Video,Epic411_TextNotificationsList.this);
			}
			else{
				Epic411_Constant.sendVideo(position,Epic411_TextNotificationsList.this);
			}
			popupWindow.dismiss();	
		}
	});
	cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();	
		}
	});
	
	popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
}
/**
 * Looks up the file path of a media uri through the DATA column. Any failure, such as a null
 * cursor or an empty result, returns an empty string.
 */
public String getPath(Uri uri) {
	String value="";
	try {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		value = cursor.getString(column_index);
		
		
	} catch (Exception e) {
		
	}
	return value;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
if (requestCode == 1) {
		String path;
		try {
			data.getData();
			// An empty path from getPath makes opening the FileInputStream fail, so nothing is
			// sent.
			path = getPath(data.getData());
			File file = new File(path);
			byte[] audioBytes;

			try {
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[2048];

				// a failing read sends nothing
				try {
					// Copies in 2048-byte chunks until read returns -1; a 5000-byte file, for
					// example, takes reads of 2048, 2048 and 904 bytes.
					for (int readNum; (readNum = fis.read(buf)) != -1;) {
						bos.write(buf, 0, readNum);
						System.out.println("read " + readNum + " bytes,");
					}
				} catch (Exception readError) {
					fis.close();
					throw readError;
				}
				try { fis.close(); } catch (Exception closeError) { }
				audioBytes = bos.toByteArray();
				Log.e("Bae64== ",Base64.encodeBytes(audioBytes));
			    // The recipient, message id, status and public flag come from the shared state
			    // that MessgeContent and chooseMessageType set for the row being replied to.
			    Epic411_Constant.sendNotifications(0, Epic411_GetStoreType.StoreCatId, Epic411_Constant.Epic411_DeviceId,Base64.encodeBytes(audioBytes), "Audio",Epic411_Constant.Audio,Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),Epic411_Constant.ToDeviceId,Epic411_Constant.stringToInt(Epic411_Constant.messageId),Epic411_Constant.IsPublicStatus,this, this);
				// The audio file is deleted only after the send call returns without throwing.
				Epic411_Constant.deleteAudioFile(getPath(data.getData()));
			} catch (Exception ex) {
				Log.e("Exception ===========",ex.toString());
				
			}
			

		} catch (Exception ignored) {
			
		}

	
}
if(requestCode==2){
	try{
		String selectPath=null;
		selectPath = data.getStringExtra("Name");
	 final File file = new File(selectPath);
	 final ProgressDialog progressDialog = new ProgressDialog(Epic411_TextNotificationsList.this);
     progressDialog.setMessage("Please wait....................");
	 progressDialog.show();
		// The upload starts 500 ms after the progress dialog is shown. It runs through a Handler
		// on this activity's thread, and FileUploadCall receives the dialog.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		     @Override
		     public void run() {
		    	 Upload upload=new Upload();
		    	 upload.setFileAudio(file);
		    	 // Set to false so that the upload's answer, if it reaches getServerValues, is
		    	 // read as a status.
		    	 getMessageCheck=false;
				FileUploadCall restClient = new FileUploadCall(upload,Epic411_Constant.ToDeviceId,file,progressDialog,Epic411_TextNotificationsList.this);
			     restClient.start();
					
		    	 
		     }
		},500);
	}catch(Exception e){
		Log.e("Error == ", e.toString());
	}
	}
}

/**
 * Report category popup shared with Epic411_ReadText. When ctx is that activity it reads the plain
 * intMessageID and messageDeviceId lists; otherwise it reads the ID-suffixed lists this screen
 * shows. The caller sets any status state before calling, as popUpWindow does.
 */
public static void reportWindow(final int position,final Context ctx,final View view,final OnWebServiceProcessXML listen){
	final boolean plain=ctx instanceof Epic411_ReadText;
	// The ids and from lists are picked once, so all four category buttons use the same pair of
	// lists.
	final ArrayList ids=plain?Epic411_Home.intMessageID:Epic411_Home.intMessageIDID, from=plain?Epic411_Home.messageDeviceId:Epic411_Home.messageDeviceIdID;
	LayoutInflater mInflater = (LayoutInflater) ctx
	.getSystemService(LAYOUT_INFLATER_SERVICE);
	View popupView = mInflater.inflate(R.layout.report, null);
	final PopupWindow popupWindow = new PopupWindow(popupView,
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);
	Button childPorn=(Button)popupView.findViewById(R.id.child_porn);
	Button Threat=(Button)popupView.findViewById(R.id.Threat);
	Button Inapp=(Button)popupView.findViewById(R.id.inAppropriate);
	Button Other=(Button)popupView.findViewById(R.id.Other);
	Button cancel=(Button)popupView.findViewById(R.id.cancel);
	childPorn.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each category button passes the row's message id, the sender's device id and its own
			// label to ReportMessage.
			ReportMessage(Epic411_Constant.stringToInt(ids.get(position).toString()),from.get(position).toString(),"Child Porn/Stalking",ctx,view,listen);
			popupWindow.dismiss();		
		}
	});
	Threat.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			ReportMessage(Epic411_Constant.stringToInt(ids.get(position).toString()),from.get(position).toString(),"Threat",ctx,view,listen);
			popupWindow.dismiss();	
		}
	});
	Inapp.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			ReportMessage(Epic411_Constant.stringToInt(ids.get(position).toString()), from.get(position).toString(),"inAppropriate",ctx,view,listen);
	 		popupWindow.dismiss();	
		}
	});
	Other.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			ReportMessage(Epic411_Constant.stringToInt(ids.get(position).toString()), from.get(position).toString(),"Other",ctx,view,listen);
			popupWindow.dismiss();	
		}
	});
	cancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();		
		}
	});
	popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

}	
/**
 * Second report step: shows the chosen category and a free-text field. On submit it sends the
 * category and the text joined by a newline, with this device as the reporter, to the given
 * listener; "Threat" and "spam links", for example, become "Threat\nspam links".
 */
public static void ReportMessage(final int messageId,final String deviceId,final String ReportText,final Context ctx,final View view,final OnWebServiceProcessXML listen){
	

	LayoutInflater mInflater = (LayoutInflater) ctx
	.getSystemService(LAYOUT_INFLATER_SERVICE);
	View popupView = mInflater.inflate(R.layout.report_popup, null);	
	final PopupWindow popupWindow = new PopupWindow(popupView,
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT);	
		final TextView Report=(TextView)popupView.findViewById(R.id.ReportText);
		final EditText RportDis=(EditText)popupView.findViewById(R.id.ReportDis);
		Button cancel=(Button)popupView.findViewById(R.id.Cancel);
		Button submit=(Button)popupView.findViewById(R.id.submit);
		Report.setText(ReportText);
		// Made focusable so the EditText can receive keyboard input inside the popup.
		popupWindow.setFocusable(true);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.AddReport(messageId, deviceId,Report.getText().toString()+"\n"+RportDis.getText().toString(),Epic411_Constant.Epic411_DeviceId, ctx,listen);
				popupWindow.dismiss();	
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();	
			}
		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				
}
/**
 * Shown by onResume after a private message was read; Reply opens the reply popup for that row,
 * and back can't dismiss the dialog.
 */
private void ReplyPrivateAlert(final int position) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Do you want to reply private message?")
    .setCancelable(false)
    .setPositiveButton("Reply",
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	ReplyAllMessage(position);
        }
        });
    builder.setNegativeButton("Do nothing",
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
             dialog.cancel();
        }
        });
    AlertDialog alert = builder.create();
    alert.show();
}
/**
 * Sets Epic411_Constant.IsPublicStatus from the choice, with Private on the positive button and
 * Public on the negative. It then sends audio or, without wifi, shows the Audio WiFiDisabledAlert;
 * onActivityResult later sends the flag with the audio notification.
 */
public static void chooseMessageType(final int postion, final Activity act) {
    AlertDialog.Builder builder = new AlertDialog.Builder(act);
    builder.setMessage("Please choose message Type.")
    .setCancelable(false)
    .setPositiveButton("Private",
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        	Epic411_Constant.IsPublicStatus=false;
        	if(!Epic411_Constant.checkWifi(act)){
    			Epic411_Constant.WiFiDisabledAlert(postion,Epic411_Constant.Audio,act);
    		}
    		else{
    			Epic411_Constant.sendAudio(postion,act);
    		}
             dialog.cancel();
        }
        });
    builder.setNegativeButton("Public",
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	Epic411_Constant.IsPublicStatus=true;
            	if(!Epic411_Constant.checkWifi(act)){
        			Epic411_Constant.WiFiDisabledAlert(postion,Epic411_Constant.Audio,act);
        		}
        		else{
        			Epic411_Constant.sendAudio(postion,act);
        		}

                 dialog.cancel();
            }
            });
    AlertDialog alert = builder.create();
    alert.show();
}
/**
 * Opens a row. Special message types go to Epic411_TextNotifications.SpecialMessage with no status
 * update. Otherwise it loads the row, opens Epic411_TextReply with the send button hidden, and
 * calls UpdateStatus for the message.
 */
private void MessageRead(final int position){
	
	if(Epic411_Home.SpeicalMessageTypeList.get(position).toString().trim().length()>0){
		Epic411_TextNotifications.SpecialMessage(Epic411_Home.SpeicalMessageTypeList.get(position).toString(), Epic411_TextNotificationsList.this);
	}else{
	
	setMessage="Message Read!";
	MessgeContent( position);
	Epic411_Constant.hideSendButton=true;
	Intent nextScreen = new Intent(Epic411_TextNotificationsList.this, Epic411_TextReply.class); 
	startActivity(nextScreen);
	sendParserMethod="UpdateStatusResult";
	String s = (String) Epic411_Home.MessageStatusID.get(position);
	try{
		// The answer is read as UpdateStatusResult; because setMessage is "Message Read!", it
		// reloads the list for a public message.
		getMessageCheck=sipStatusCheck=false;
		boolean messaegDel = false;
		// private messages are deleted once read and offer a reply on return
		if (Epic411_Home.isPublicID.get(position).toString().trim().toLowerCase().compareTo("false")==0)
		{
			messaegDel = true;
			readMessageCheck=true;
		}
		// Sends the sender's device id, the delete flag and the numeric message id; an exception
		// here is dropped, and Epic411_TextReply has already started by then.
		Epic411_Constant.UpdateStatus(Epic411_Home.messageDeviceIdID.get(position).toString(), messaegDel,Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID.get(position).toString()),1,Epic411_TextNotificationsList.this,Epic411_TextNotificationsList.this);
	}catch(Exception e){
		}}
}
/**
 * Copies the row at position from the shared lists into the static reply state: privateMessage,
 * the decrypted subject and body, the recipient device id, the message id, status "2", index and
 * the store category. The public flag is compared after trimming and lower-casing, so " FALSE "
 * counts as private and anything else as public. If a list is too short, the exception stops the
 * copy partway and the fields set before it keep their new values.
 */
public static void MessgeContent(int position){
	try{
	if (Epic411_Home.isPublicID.get(position).toString().trim().toLowerCase().compareTo("false")==0)
	{	
		privateMessage=true;
	}else{
		privateMessage=false;
	}
		messageSubject=encryption.decryptString(Epic411_Home.MessageSubjectID.get(position).toString());
	messageText=encryption.decryptString(Epic411_Home.MessageID.get(position).toString());
	Epic411_Constant.ToDeviceId=Epic411_Home.messageDeviceIdID.get(position).toString();
	Epic411_Constant.messageId=Epic411_Home.intMessageIDID.get(position).toString();
	Epic411_Constant.messageStatus="2";
	index=position;
	
		Epic411_GetStoreType.StoreCatId=Epic411_Home.messageIdID.get(position).toString();
		
	}catch(Exception e){
		
	}	
}
/**
 * Adapter over the shared lists: the count comes from FullNameID, and each row reads its entries
 * by position. A row whose entry is missing in another list is left partly filled, because the
 * fill is wrapped in a catch.
 */
public class listAdapter extends BaseAdapter implements OnClickListener{

	private Activity activity;
	private LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	public listAdapter(Activity a) {
	     activity = a;
	     inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     imageLoader=new ImageLoader(Epic411_TextNotificationsList.this.getApplicationContext());
	}

	@Override
	public int getCount() {

		return Epic411_Home.FullNameID.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are just their positions; rows read the shared lists directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
	  ViewHolder _holder;
	  // Inflation and listeners happen only for a new view; recycled views keep them and are
	  // rebound below.
	  if (convertView == null) {
		 convertView = inflater.inflate(R.layout.text_msg_items, null);
		 _holder = new ViewHolder();
		 _holder.userName=(TextView)convertView.findViewById(R.id.userInfo);
		 _holder.textMsgSubject=(TextView)convertView.findViewById(R.id.textMsgSubject);
		 _holder.textMsgSubject.setVisibility(View.GONE);
		 _holder.textMsg=(TextView)convertView.findViewById(R.id.textMsg);
		 _holder.dateTime=(TextView)convertView.findViewById(R.id.dateTime);
		 _holder.userChecked=(CheckBox)convertView.findViewById(R.id.selectUser);
		 _holder.userChecked.setOnClickListener(this);
		 // Outside delete mode, the check box shows an arrow drawable and acts as the row's action
		 // button.
		 if(!Epic411_Constant.deleteORBCheck){
	    _holder.userChecked.setButtonDrawable(R.drawable.arrow_1);}
		 _holder.image=(ImageView)convertView.findViewById(R.id.textIcon);
			final ViewHolder holder = _holder;
			_holder.image.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					
					// Reads holder.position when tapped, so a recycled view opens the profile of
					// the row it currently shows.
					if (v == holder.image) { 
				try{
					   Epic411_Constant.profileUserCheck=true;
				   Epic411_Constant.ToDeviceId=Epic411_Home.messageDeviceIdID.get(holder.position).toString();
				 Intent grnt = new Intent(Epic411_TextNotificationsList.this, Epic411_ProfileView.class);
					
					startActivity(grnt);
				
				}catch(Exception e){
					   Log.e("Media Exception======",e.toString());
				   }		       
					}
			}}); 
		
		 convertView.setTag( _holder);
	     }else
	     _holder=(ViewHolder)convertView.getTag(); 
	 // Updated on every bind for the image listener above.
	 _holder.position=position;
	 try{
	    _holder.userName.setText(Epic411_Constant.sentName()+Epic411_Home.FullNameID.get(position).toString());
	    _holder.textMsg.setText(encryption.decryptString(Epic411_Home.MessageID.get(position).toString()));
		_holder.dateTime.setText(Epic411_Home.SendingDateID.get(position).toString());
		// One colour, taken from the row's status, is applied to all text fields, so recolouring a
		// row only needs its MessageStatusID entry to change.
		int getColorcode=Epic411_Constant.ColorCode(Epic411_Home.MessageStatusID.get(position).toString()); 
		_holder.textMsgSubject.setTextColor(getColorcode);
		_holder.userName.setTextColor(getColorcode);
		_holder.textMsg.setTextColor(getColorcode);
		_holder.dateTime.setTextColor(getColorcode);
		 _holder.image.setTag(Epic411_Home.GetPhotoID.get(position).toString());
				 imageLoader.DisplayImage(Epic411_Home.GetPhotoID.get(position).toString(), activity, _holder.image);
	 }catch(Exception e){
		 
	 }	
	 // The checked state is reapplied from checkedUser on each bind, because a recycled check box
	 // keeps its last state. This lookup sits outside the try, so checkedUser has to hold a flag
	 // for every row.
	 if (checkedUser.elementAt(position).toString().compareTo("true") == 0) {
			_holder.userChecked.setChecked(true);
		} else {
			
			_holder.userChecked.setChecked(false);
		}
	// the check box's tag carries its row for onClick
	_holder.userChecked.setTag(position);
	return convertView;
	}
	 class ViewHolder {
		 private CheckBox userChecked;
		 public TextView userName;
		 public TextView textMsgSubject;
		 public TextView textMsg;
		 public TextView dateTime;
		 private ImageView image;
		 // row currently shown by this recycled view
		 private int position;
	 }
	@Override
	public void onClick(View v) {
		// In delete mode it stores the check box's new state for its row; otherwise it opens that
		// row's action popup.
		int id = v.getId();
		if (id == R.id.selectUser) {
			CheckBox buttonEdit = (CheckBox) v;
			Integer _pos = (Integer) buttonEdit.getTag();
			if(Epic411_Constant.deleteORBCheck){
			if (buttonEdit.isChecked()) {
				buttonEdit.setChecked(true);
				// Removing and then inserting at the same index replaces the flag and keeps
				// checkedUser the same length as the row list.
				checkedUser.removeElementAt(_pos);
				Log.e("Checked Postion", _pos + "true");
				checkedUser.insertElementAt("true", _pos);
				Log.e("Checked Postion", _pos + "true");
			} else {
				buttonEdit.setChecked(false);
				checkedUser.removeElementAt(_pos);
				checkedUser.insertElementAt("false", _pos);
				Log.e("UnChecked Postion", _pos + "false");
			}}else{
				popUpWindow(_pos);
			}
		}
	}
	
}

}
