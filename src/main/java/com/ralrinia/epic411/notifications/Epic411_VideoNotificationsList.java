/*
 * Shows a list of video messages whose rows are read by position from the parallel static lists in
 * Epic411_Home, and lets the user play, reply to, report, sort and delete them. Each web request
 * made here passes this activity as listener, and the answers arrive in getServerValues. That
 * method routes each answer by the getMessageCheck and sipStatusCheck flags and parses it under
 * the name held in parserMethod or sendParserMethod, so every action sets those fields and
 * setMessage before it sends. The inner listAdapter binds rows, and checkedUser keeps one
 * "true"/"false" entry per row for the multi-delete mode chosen by
 * Epic411_Constant.deleteORBCheck. The static flags videoCheck and readMessageCheck carry state to
 * the static value method and to onResume.
 */
package com.ralrinia.epic411.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.WindowManager;
import android.widget.AdapterView;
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
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_VideoNotificationsList extends Activity implements OnClickListener, OnWebServiceProcessXML{
	/**
	 * Static so that the static value method can refresh the rows after a video send; each
	 * onCreate replaces it with a new adapter.
	 */
	public static listAdapter listAdpter;
	private ListView mListView;

	private Button VideoNote;
	private Button AudioNote;
	private Button photoNote;
	private Button deleteORB;
	private Button home;
	private Spinner userSorting;
	private Button SortList;
	
	/**
	 * Holds one "true"/"false" string per row and is kept at the size of Epic411_Home.FullNameID
	 * by putValue. getView reads it with elementAt, so it must hold at least getCount entries.
	 */
	private static Vector<String> checkedUser;

	/**
	 * When true, the next server answer is parsed as a message list. When false, the answer is
	 * treated as the result of a send, delete, report or status update.
	 */
	private boolean getMessageCheck = false;
	/**
	 * Set by the call buttons. While it is true, getServerValues handles neither branch. Opening
	 * the reply menu clears it.
	 */
	private boolean sipStatusCheck = false;
	/**
	 * Shown as a toast on a "1" answer. getServerValues also compares it to fixed strings to
	 * decide the follow-up step, so the exact texts matter.
	 */
	private String setMessage ="";
	/**
	 * Name of the result element in a list answer. It is changed for the history search and for
	 * delete mode.
	 */
	private String parserMethod ="GetMessagesListByIDResult";
	/**
	 * Name of the result element in a send-type answer. Delete, report and status update each set
	 * their own before sending.
	 */
	private String sendParserMethod ="SendMesssgesResult";
	
	/**
	 * Set by the reply button. After a successful video send, value then marks the row at
	 * Epic411_TextNotificationsList.index as status "1".
	 */
	public static boolean videoCheck = false;
	/**
	 * Set by MessageRead for an unread private message, so that onResume offers a private reply
	 * when this screen shows again.
	 */
	public static boolean readMessageCheck = false;
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.text_notifications);

	TextView Title = (TextView) findViewById(R.id.title);
	checkedUser= new Vector<String>();
	
	try {

		Title.setText(Epic411_Constant.SENDERNAME);
		// Set before any request is made, so that the first answer is parsed as a list.
		getMessageCheck = true;
		// In history mode, rows hold URLs that a tap plays directly, without any status update.
		if (Epic411_Constant.SerachHistoryCheck) {
			parserMethod = "SearchHistoryByIDResult";
			Epic411_Constant.SearchHistoryByID(Epic411_HistorySearch.TimeRange,
					Epic411_Constant.Video, Epic411_HistorySearch.EpicUsername,
					Epic411_Constant.stringToInt(Epic411_GetStoreType.StoreCatId),
					Epic411_Constant.FromMessageId, this, this);

		} else{
		
		// Delete mode retitles the screen and asks for the list of messages that can be deleted.
		if (Epic411_Constant.deleteORBCheck) {
			Title.setText("Delete Messages");
			parserMethod ="SetMessagesListByIDResult";
			Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId,
					Epic411_Constant.Video, Epic411_Constant.FromMessageId,
					Epic411_Constant.DateOrder, this, this);
		} else{
			parserMethod ="GetMessagesListByIDResult";
			Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId,
					Epic411_Constant.Video, Epic411_Constant.FromMessageId,
					Epic411_Constant.DateOrder, this, this);
		}
		// Reset only after the request, because the current order string has already been passed
		// to it; a later request starts in descending date order. History mode leaves the order as
		// it is.
		Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;

		}
	} catch (Exception e) {
	}
	
	SortList = (Button) findViewById(R.id.sortButton);
	SortList.setOnClickListener(this);
	
	VideoNote = (Button) findViewById(R.id.videoMsg);
	VideoNote.setOnClickListener(this);
	VideoNote.setVisibility(View.GONE);

	RelativeLayout rel = (RelativeLayout)findViewById(R.id.RLayout_70);
	rel.setVisibility(View.GONE);

	deleteORB = (Button) findViewById(R.id.deleteORB);
	deleteORB.setOnClickListener(this);
	// The delete button is shown only in delete mode.
	if(!Epic411_Constant.deleteORBCheck)
	deleteORB.setVisibility(View.GONE);
		 
	AudioNote = (Button) findViewById(R.id.voiceMsg);
	AudioNote.setOnClickListener(this);
	AudioNote.setVisibility(View.GONE);
	 
	home = (Button) findViewById(R.id.homeBack);
	home.setOnClickListener(this);
	
	photoNote = (Button) findViewById(R.id.PhotoMsg);
	photoNote.setOnClickListener(this);
	photoNote.setVisibility(View.GONE);
	// Runs before the adapter is attached, so that checkedUser has an entry for every row getView
	// will ask for.
	putValue();	
mListView = (ListView) findViewById(R.id.textMsgList);
listAdpter = new listAdapter(this);
mListView.setAdapter(listAdpter);

mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		try {
			// In history mode the tap only opens the URL; otherwise MessageRead also marks the
			// message as viewed.
			if (Epic411_Constant.SerachHistoryCheck) {
				
				Log.e("Video URL ==========", ""+Epic411_Home.MessageID.get(position).toString());
				Uri uri = Uri.parse(Epic411_Home.MessageID.get(position).toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				
			} else
				MessageRead(position);
		} catch (Exception e) {
			Log.e("Text Exception======", e.toString());
		}			
		}
	});
}
@Override
public void getServerValues(SoapObject response, int id, boolean isOk) {
	try {
		// A list answer: parse it, redraw, then resize checkedUser to the new row count. Every
		// selection is reset to "false" on each reload.
		if (getMessageCheck) {
					Epic411_Constant.parseGetNotificationsById(response,
							parserMethod);
					listAdpter.notifyDataSetChanged();
					putValue();
				} else if(!sipStatusCheck){
					// A send-type answer counts as success only when its trimmed value is exactly
					// "1".
					String value = Epic411_Constant.getResponse(response,
							sendParserMethod);
					if (value.trim().compareTo("1") == 0) {
						Toast.makeText(getApplicationContext(), setMessage,
								Toast.LENGTH_SHORT).show();
						// After a delete, the list is fetched again from the same source. Unlike
						// reloadList, this path does not check history mode.
						if (setMessage.trim().compareTo(
								"Message Deleted successfully!") == 0) {
						
						try {								
								// Must be set before the request, so that its answer is parsed as
								// a list and not as another send result.
								getMessageCheck = true;
								if (Epic411_Constant.deleteORBCheck) {
								parserMethod ="SetMessagesListByIDResult";
								Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId,
										Epic411_Constant.Video, Epic411_Constant.FromMessageId,
										Epic411_Constant.DateOrder, this, this);
								} else{
								parserMethod ="GetMessagesListByIDResult";
								Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId,
										Epic411_Constant.Video, Epic411_Constant.FromMessageId,
										Epic411_Constant.DateOrder, this, this);
								}
								listAdpter.notifyDataSetChanged();
							} catch (Exception e) {
							}
							
						} else if(setMessage.trim().compareTo(
							"Report submitted successfully!")==0){
							// The toast above already shows this text.
						} else if (setMessage.trim().compareTo(
								"Message Viewed!") == 0 && !Epic411_TextNotificationsList.privateMessage) {
							// A viewed message reloads the list so that its new status colour
							// shows, unless the private-message flag of the text list is set.
							getMessageCheck = true;
							reloadList(Epic411_Constant.DateOrder);
						}

					} else {
						// Any answer other than "1" gets a generic error toast. The value is not
						// shown.
						Toast.makeText(getApplicationContext(),
								"Server Error! Please try later.",
								Toast.LENGTH_SHORT).show();
					}
				}
	} catch (Exception e) {
	}
}

@Override
public void setServerError(int id, String msg) {
}

@Override
protected void onResume() {
	super.onResume();
	// Cleared before showing the prompt so that it appears only once per viewed private message.
	if(readMessageCheck){
		readMessageCheck = false;
		ReplyPrivateAlert(Epic411_TextNotificationsList.index);
	}
}
@Override
public void onClick(View v) {
	if (v == home) {
		finish();
	}
	if(v==deleteORB){
		// Both flags are cleared so that the delete answer goes to the send branch and is read
		// under DeleteMsgesResult.
		getMessageCheck = sipStatusCheck = false;			
			setMessage = "Message Deleted successfully!";
			sendParserMethod ="DeleteMsgesResult";
			// Passes the row selections in checkedUser together with the message-id list and the
			// device-id list for the selected rows.
			Epic411_Constant.DeleteMultipalMsges(Epic411_Constant.Epic411_DeviceId,
					Epic411_Constant.getDeviceIds(checkedUser, Epic411_Home.intMessageIDID), Epic411_Constant.Video,
					Epic411_Constant.getDeviceIds(checkedUser, Epic411_Home.messageDeviceIdID), this, this);
	
	}
	if(v==SortList){
		popUpWindow();
	}
	
}
	/**
	 * Builds the action menu for one row. Every button indexes the Epic411_Home lists with the
	 * same position.
	 */
	public void popUpWindow(final int position) {

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflate the menu layout view
		View popupView = inflater.inflate(R.layout.msg_popup, null);
		// Creating the PopupWindow
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Finding the buttons in the view
		Button msgReply = (Button) popupView.findViewById(R.id.msgReply);
		Button msgDelete = (Button) popupView.findViewById(R.id.msg_delete);
		Button readMSg = (Button) popupView.findViewById(R.id.read_msg);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		Button saveAs = (Button) popupView.findViewById(R.id.saveAs);
		Button Report = (Button) popupView.findViewById(R.id.Report);
		
		Button facebook = (Button) popupView.findViewById(R.id.facebook);
		facebook.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Epic411_Constant.facebooPost(Epic411_VideoNotificationsList.this, "EpicORB Video",
						Epic411_Home.MessageID.get(position).toString());
				popupWindow.dismiss();	
			}
		});
		
		Report.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears both flags so that the report answer reaches the send branch;
				// reportWindow then sets the parser name.
				getMessageCheck = sipStatusCheck = false;
				setMessage = "Report submitted successfully!";
				reportWindow(position);
				popupWindow.dismiss();	
			}
		});
		
		// Private messages, whose isPublicID entry is "false" in any case, hide the save and share
		// buttons.
		if(Epic411_Home.isPublicID.get(position).toString().trim().toLowerCase().compareTo("false")==0){
			saveAs.setVisibility(View.GONE);
			facebook.setVisibility(View.GONE);
		}
		saveAs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the video URL by email rather than storing the file.
				Epic411_Constant.sendEmail("Video By ORBBytes",Epic411_Home.MessageID.get(position).toString(),Epic411_VideoNotificationsList.this);
				popupWindow.dismiss();	
			}
		});

	
		readMSg.setBackgroundResource(R.drawable.playbtn);
		
		msgReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the reply as a video reply, so that value later sets this row's status to
				// "1".
				videoCheck = true;
				getMessageCheck = false;
				
				setMessage = "Message sent successfully!";
				ReplyAllMessage(position);
				popupWindow.dismiss();
			}
		});

		msgDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the row index for code that reads Epic411_TextNotificationsList.index
				// later.
				Epic411_TextNotificationsList.index = position;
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
	private void confirmDelete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to delete this message?")
				.setCancelable(false).setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								getMessageCheck = sipStatusCheck = false;
								
								setMessage = "Message Deleted successfully!";
								sendParserMethod ="DeleteMsgesResult";
								// Deletes one message by its integer id from intMessageIDID. A "1"
								// answer then triggers a list reload in getServerValues.
								Epic411_Constant.DeleteMsges(
										Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID
												.get(position).toString()), Epic411_VideoNotificationsList.this, Epic411_VideoNotificationsList.this);
							
							}
						}).setNegativeButton("Do nothing",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Resolves a content URI to the file path stored in the media DATA column of its first row.
	 * Any failure, including a query with no rows, returns an empty string.
	 */
	public String getPath(Uri uri) {
		String value = "";		
		try {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		value = cursor.getString(column_index);
		
		
		}catch(Exception e){
		}
		return value;
		}


		/**
		 * Handles two request codes and ignores any other code. In both branches a missing result
		 * intent throws, and the exception is caught.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (requestCode == 2) {
				try {
				
				
				
				// For request code 2, the file path comes from the "Name" extra and not from the
				// result URI.
				final String SelectedPath = data.getStringExtra("Name");
				
	            final File file = new File(SelectedPath);
	            final ProgressDialog progressDialog = new ProgressDialog( this );  
	            progressDialog.setMessage( "Please wait...................." );  
	            progressDialog.show(); 
	            Handler handler = new Handler();  
	    	    // The upload object is built 500 ms after the progress dialog is shown.
	    	    // FileUploadCall receives the dialog along with the file and this activity.
	    	    handler.postDelayed(new Runnable() {  
	    	        public void run() {  
	    	            Upload upload = new Upload();  
	    	        	upload.setFileAudio(file);
	    	        	// Cleared so that the upload answer is not parsed as a list.
	    	        	getMessageCheck = false;				    	
						FileUploadCall restClient = new FileUploadCall(upload,
								Epic411_Constant.ToDeviceId, file,
								progressDialog,
								Epic411_VideoNotificationsList.this);
	    				restClient.start();
	    	        }  
	    	    }, 500L);
	            
				} catch (Exception e) {
					 e.printStackTrace();
	            }
			}
			
			if (requestCode == 1) {
				try {
						final Uri uri = data.getData();
							Log.e("Path============", uri.getPath()+"=="+getPath(uri));
							// If getPath returned "", opening the stream fails and the error is
							// only logged at the e1 catch.
							File file = new File(getPath(data.getData()));
						
							int len;
							FileInputStream fis = null;
							try {
								fis = new FileInputStream(file);
								 ByteArrayOutputStream bos = new ByteArrayOutputStream();
								    // Reads in 2048-byte chunks; a 5000-byte file, for example, is
								    // read as 2048, 2048 and 904 bytes.
								    byte[] buf = new byte[2048];
								    try {
								        while ((len = fis.read(buf)) != -1) {
								            bos.write(buf, 0, len);
									        System.out.println("read " + len + " bytes,");
								        }
								    } catch (Exception e) {
								    	throw e;
								    }
								    // The whole file is held in memory and then Base64-encoded
								    // into the request.
								    byte[] bytes = bos.toByteArray();	
								getMessageCheck = false;
								// Sent as an audio message, public or private according to
								// IsPublicStatus, which chooseMessageType sets.
								Epic411_Constant.sendNotifications(0, Epic411_GetStoreType.StoreCatId, 
										Epic411_Constant.Epic411_DeviceId,
										Base64.encodeBytes(bytes),
										"Audio",
										Epic411_Constant.Audio, 
										Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),
										Epic411_Constant.ToDeviceId,
										Epic411_Constant.stringToInt(Epic411_Constant.messageId),
										Epic411_Constant.IsPublicStatus, this, this);
								// The local file is deleted only when reading and sending raised
								// no exception.
								Epic411_Constant.deleteAudioFile(getPath(data.getData()));
							} catch (Exception e1) {
								Log.e("Exception ===========", e1.toString());
							} finally {
								if (fis != null) {
									try {
										fis.close();
									} catch (Exception e2) {
									}
								}
							}						
			
				} catch (Exception e) {
				}
			}
		}
		
		
	/**
	 * Handles a send result given as a string. A trimmed "1" shows success; any other text is
	 * shown as a toast.
	 */
	public static void value(String response, Context context) {

		if (response.trim().compareTo("1") == 0) {
			Toast.makeText(context, "Video Message sent successfully.",
					Toast.LENGTH_LONG).show();
			try {
				if (videoCheck) {
					// Replaces one entry in place: removing and then adding at the same index
					// keeps the size and order. For example, ["0","0","0"] at index 1 becomes
					// ["0","1","0"].
					Epic411_Home.MessageStatusID
							.remove(Epic411_TextNotificationsList.index);
					Epic411_Home.MessageStatusID.add(
							Epic411_TextNotificationsList.index, "1");
					listAdpter.notifyDataSetChanged();
					videoCheck = false;
				}
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(context, response, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resets checkedUser to one "false" per row of Epic411_Home.FullNameID; with zero rows it is
	 * left empty.
	 */
	public void putValue() {
		checkedUser.removeAllElements();

		for (int i = 0; i < Epic411_Home.FullNameID.size(); i++)
			checkedUser.addElement("false");
	}
	/**
	 * Requests the list on screen again: the history search, the delete list or the sender's
	 * messages, the last two in the given order.
	 */
	private void reloadList(String order) {
		if (Epic411_Constant.SerachHistoryCheck) {
			parserMethod = "SearchHistoryByIDResult";
			Epic411_Constant.SearchHistoryByID(Epic411_HistorySearch.TimeRange, Epic411_Constant.Video, Epic411_HistorySearch.EpicUsername, Epic411_Constant.stringToInt(Epic411_GetStoreType.StoreCatId), Epic411_Constant.FromMessageId, this, this);
		} else if (Epic411_Constant.deleteORBCheck) {
			parserMethod = "SetMessagesListByIDResult";
			Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Video, Epic411_Constant.FromMessageId, order, this, this);
		} else {
			parserMethod = "GetMessagesListByIDResult";
			Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Video, Epic411_Constant.FromMessageId, order, this, this);
		}
	}

	/**
	 * Builds the sort menu. Each choice reloads the list in the chosen order and then updates the
	 * stored order in Epic411_Constant.
	 */
	private void popUpWindow() {

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflate the menu layout view
		View popupView = inflater.inflate(R.layout.sorting_order, null);
		// Creating the PopupWindow
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Finding the buttons in the view
		Button SortingByDate = (Button) popupView.findViewById(R.id.SortByDate);
		Button SortingByUser = (Button)popupView.findViewById(R.id.SortByUserName);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		SortingByDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadList(Epic411_Constant.DateOrder);
				getMessageCheck=true;
				Epic411_Constant.dateSortOrder();
				popupWindow.dismiss();

			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
		SortingByUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadList(Epic411_Constant.UserSortOrder);
				getMessageCheck=true;
				Epic411_Constant.userSortingOrder();
				popupWindow.dismiss();
			}
		});
		
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
	}
	/**
	 * Builds the reply menu for one row: text, audio, video or banner message, or a voice or video
	 * call to the row's sender.
	 */
	public void ReplyAllMessage(final int position) {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflate the menu layout view
		View popupView = inflater.inflate(R.layout.all_msg_reply, null);
		// Creating the PopupWindow
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Finding the buttons in the view
		Button TextMesssage = (Button) popupView.findViewById(R.id.TextMessage);
		Button AudioMessage = (Button) popupView.findViewById(R.id.AudioMessage);
		Button VideoMessage = (Button)popupView.findViewById(R.id.VideoMessage);
		Button BannerMessage = (Button)popupView.findViewById(R.id.BannerMessage);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		Button VoiceCall = (Button) popupView.findViewById(R.id.VoiceCall);
		Button VideoCall = (Button) popupView.findViewById(R.id.VideoCall);
		
		// Opening the menu restores the send parser name and clears sipStatusCheck, since an
		// earlier report or call may have changed them.
		sendParserMethod = "SendMesssgesResult";
		sipStatusCheck = false;
		
		VoiceCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				try {
					// Set first so that answers arriving during call setup are handled by neither
					// branch of getServerValues.
					sipStatusCheck = true;
					EpicORB411Call.setCallValue(Epic411_Home.messageDeviceIdID.get(position).toString(), Epic411_Home.GetPhotoID.get(position).toString(), 
					Epic411_Home.FullNameID.get(position).toString(), Epic411_Constant.SIPAUDIO, Epic411_VideoNotificationsList.this, Epic411_VideoNotificationsList.this);
					EpicORB411Call.VideoCallCheck = false;
					startActivity(new Intent(Epic411_VideoNotificationsList.this, PageActivity.class));			
				} catch (Exception e) {
				}
				popupWindow.dismiss();
			}
		});
	
		VideoCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				try {
					sipStatusCheck = true;
					EpicORB411Call.setCallValue(Epic411_Home.messageDeviceIdID.get(position).toString(), Epic411_Home.GetPhotoID.get(position).toString(), 
					Epic411_Home.FullNameID.get(position).toString(), Epic411_Constant.SIPVIDEO, Epic411_VideoNotificationsList.this, Epic411_VideoNotificationsList.this);
					// The same call setup as the voice button, with SIPVIDEO and VideoCallCheck
					// set to true.
					EpicORB411Call.VideoCallCheck = true;
					startActivity(new Intent(Epic411_VideoNotificationsList.this, PageActivity.class));	
				} catch (Exception e) {
				}
				popupWindow.dismiss();
			}
		});
		
		TextMesssage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Epic411_Constant.hideSendButton = false;
				// MessgeContent must run first, because it fills messageSubject before the "Re:"
				// prefix is added.
				Epic411_TextNotificationsList.MessgeContent(position);
				// MessgeContent must run first, because it fills messageSubject, which is then
				// prefixed. For example, a subject of "Hello" becomes "Re:Hello".
				Epic411_TextNotificationsList.messageSubject = "Re:"
						+ Epic411_TextNotificationsList.messageSubject;
				Epic411_TextNotificationsList.messageText = "";
				startActivity(new Intent(Epic411_VideoNotificationsList.this, Epic411_TextReply.class));
				popupWindow.dismiss();
			}
		});
		
		AudioMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This text is shown only if the audio send answer comes back through
				// getServerValues.
				setMessage = "Message send successfully!";
				chooseMessageType(position);
				popupWindow.dismiss();
			}
		});
		
		BannerMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without Wi-Fi, a Wi-Fi alert is shown for the banner type instead of sending.
				if (!Epic411_Constant.checkWifi(Epic411_VideoNotificationsList.this)) {
					Epic411_Constant.WiFiDisabledAlert(position, Epic411_Constant.Banner, Epic411_VideoNotificationsList.this);
				} else {
					Epic411_Constant.sendBanner(position,
							Epic411_VideoNotificationsList.this);
				}
				popupWindow.dismiss();

			}
		});

		VideoMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same Wi-Fi check for a video reply: without Wi-Fi an alert is shown, otherwise
				// sendVideo runs.
				if (!Epic411_Constant.checkWifi(Epic411_VideoNotificationsList.this)) {
					Epic411_Constant.WiFiDisabledAlert(position, Epic411_Constant.Video, Epic411_VideoNotificationsList.this);
				} else {
					Epic411_Constant.sendVideo(position,
							Epic411_VideoNotificationsList.this);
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

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
	}
	/**
	 * Offers fixed report categories for one row. Each one opens ReportMessage with that row's
	 * message id and sender device id.
	 */
	private void reportWindow(final int position){
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflate the menu layout view
		View popupView = inflater.inflate(R.layout.report, null);
		// Creating the PopupWindow
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Finding the buttons in the view
		final Button childPorn = (Button)popupView.findViewById(R.id.child_porn);
		final Button Threat = (Button)popupView.findViewById(R.id.Threat);
		final Button Inapp = (Button)popupView.findViewById(R.id.inAppropriate);
		final Button Other = (Button)popupView.findViewById(R.id.Other);
		final Button cancel = (Button)popupView.findViewById(R.id.cancel);
		// Set when the window opens, so that the answer of any report sent from it is read under
		// AddReportResult.
		sendParserMethod ="AddReportResult";
		
		childPorn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label given here is shown in the next popup and becomes the first line of
				// the report text.
				ReportMessage(Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID.get(position).toString()),
						Epic411_Home.messageDeviceIdID.get(position).toString(),"Child Porn/Stalking");
				popupWindow.dismiss();
			}
		});
		Threat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReportMessage(Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID.get(position).toString()),
						Epic411_Home.messageDeviceIdID.get(position).toString(),"Threat");
				popupWindow.dismiss();
			}
		});
		Inapp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReportMessage(Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID.get(position).toString()),
						Epic411_Home.messageDeviceIdID.get(position).toString(),"inAppropriate");
				popupWindow.dismiss();
			}
		});
		Other.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReportMessage(Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID.get(position).toString()),
						Epic411_Home.messageDeviceIdID.get(position).toString(),"Other");
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
}
	/**
	 * Collects a free-text description for a report and sends it with the category label.
	 */
	private void ReportMessage(final int messageId,final String deviceId, final String ReportText){
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflate the menu layout view
		View popupView = inflater.inflate(R.layout.report_popup, null);
		// Creating the PopupWindow
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Finding the views in the popup
		final TextView Report = (TextView)popupView.findViewById(R.id.ReportText);
		final EditText RportDis = (EditText)popupView.findViewById(R.id.ReportDis);
		final Button cancel = (Button)popupView.findViewById(R.id.Cancel);
		final Button submit = (Button)popupView.findViewById(R.id.submit);
		Report.setText(ReportText);
		// Makes the popup focusable so that its EditText can take keyboard input; a PopupWindow is
		// not focusable by default.
		popupWindow.setFocusable(true);
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The report text is the category, a newline and the description; for example,
				// "Other" and "spam" give "Other\nspam".
				Epic411_Constant.AddReport(messageId,deviceId ,Report.getText().toString()+"\n"+RportDis.getText().toString(),
						Epic411_Constant.Epic411_DeviceId, Epic411_VideoNotificationsList.this, Epic411_VideoNotificationsList.this);
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
}
	/**
	 * Asks whether to reply to a private message. "Reply" opens the full reply menu for that row.
	 */
	private void ReplyPrivateAlert(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to reply private message?")
				.setCancelable(false).setPositiveButton("Reply",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
							
								ReplyAllMessage(position);
							}
						}).setNegativeButton("Do nothing",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});

		final AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * The two buttons differ only in the IsPublicStatus value they set before the same Wi-Fi check
	 * and audio send.
	 */
	private void chooseMessageType(final int position){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please choose message Type.")
				.setCancelable(false).setPositiveButton("Private",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								Epic411_Constant.IsPublicStatus = false;
								if (!Epic411_Constant.checkWifi(Epic411_VideoNotificationsList.this)) {
									Epic411_Constant.WiFiDisabledAlert(position, Epic411_Constant.Audio
																	,Epic411_VideoNotificationsList.this);
								} else {
									Epic411_Constant.sendAudio(position,
											Epic411_VideoNotificationsList.this);
								}
								dialog.cancel();
							}
						}).setNegativeButton("Public",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								Epic411_Constant.IsPublicStatus = true;
								if (!Epic411_Constant.checkWifi(Epic411_VideoNotificationsList.this)) {
									Epic411_Constant.WiFiDisabledAlert(position, Epic411_Constant.Audio
																	,Epic411_VideoNotificationsList.this);
								} else {
									Epic411_Constant.sendAudio(position,
											Epic411_VideoNotificationsList.this);
								}
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
}
	/**
	 * Plays the message URL, loads the row's content through MessgeContent, and marks the message
	 * as read on the server if its status is not "1".
	 */
	private void MessageRead(final int position){
		setMessage = "Message Viewed!";
		Log.e("Video URL ==========", ""+Epic411_Home.MessageID.get(position).toString());
		Uri uri = Uri.parse(Epic411_Home.MessageID.get(position).toString());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		// The status is read before any update, so a message already at "1" sends no second
		// request.
		String msgStatus = (String) Epic411_Home.MessageStatusID.get(position);
		Epic411_TextNotificationsList.MessgeContent(position);
		
		if (msgStatus.trim().compareTo("1") != 0) {
			
			try {
				getMessageCheck = sipStatusCheck = false;
				boolean messaegDel = false;
				// A private message arms the reply prompt in onResume and sets the flag passed to
				// UpdateStatus.
				if (Epic411_Home.isPublicID.get(position).toString()
						.trim().toLowerCase().compareTo("false") == 0) {
					Epic411_TextNotificationsList.index = position;
					readMessageCheck = true;
					messaegDel=true;				
				} 
					// Status 1 marks the message as read. The "Message Viewed!" text set above
					// makes a "1" answer reload the list.
					sendParserMethod ="UpdateStatusResult";
					Epic411_Constant.UpdateStatus(
							Epic411_Home.messageDeviceIdID.get(position).toString(), messaegDel, 
							Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID.get(position).toString()), 
							1, this, this);
			} catch (Exception e) {
			}
	}

}
	/**
	 * Binds each row to the Epic411_Home list entries at its position and uses ImageLoader for the
	 * sender photo.
	 */
	public class listAdapter extends BaseAdapter implements OnClickListener{
		private LayoutInflater inflater = null;
		private Activity activity;
		public ImageLoader imageLoader;
		class ViewHolder {
			public ImageView _image;
			public ImageView image;
			public TextView userName;
			public TextView dateTime;
			private Button saveAs;
			private CheckBox userChecked;
		}

		public listAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(
					getApplicationContext());
		}
		
		/**
		 * The row count follows FullNameID, and the other Epic411_Home lists are indexed by the
		 * same position.
		 */
		public int getCount() {
			return Epic411_Home.FullNameID.size();
		}

		/**
		 * Returns the position itself; rows are looked up by position, not by an item object.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.voice_msg_items, null);
				holder = new ViewHolder();
				
				holder._image = (ImageView) convertView.findViewById(R.id.Icon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.userInfo);
				holder.dateTime = (TextView) convertView
						.findViewById(R.id.dateTime);
				
				holder.userChecked = (CheckBox) convertView
						.findViewById(R.id.selectUser);
				holder.userChecked.setOnClickListener(this);
				// Outside delete mode the checkbox shows an arrow, and tapping it opens the row's
				// action menu.
				if(!Epic411_Constant.deleteORBCheck)
				holder.userChecked.setButtonDrawable(R.drawable.arrow_1);
				holder.image = (ImageView)convertView
						.findViewById(R.id.textIcon);
				 // This listener is set only when a view is first inflated. It reads the row from
				 // the checkbox tag, which every bind updates, so a recycled view opens the right
				 // profile.
				 holder.image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							if (v == holder.image ) {
								try {
									Epic411_Constant.profileUserCheck = true;
									Epic411_Constant.ToDeviceId = Epic411_Home.messageDeviceIdID
											.get((Integer) holder.userChecked.getTag()).toString();
									startActivity(new Intent(Epic411_VideoNotificationsList.this,	Epic411_ProfileView.class));
								} catch (Exception e) {
									Log.e("Media Exception======", e.toString());
								}

							}
						}
					});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			} 
			// Set again on every bind so that the captured position matches the row that this
			// recycled view now shows.
			holder._image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (v == holder._image ) {
						MessageRead(position);
					}
				}
			});
			holder.userName.setText(Epic411_Constant.sentName()+ Epic411_Home.FullNameID.get(position)
					.toString());
			holder.dateTime.setText(Epic411_Home.SendingDateID.get(position).toString());
			holder._image.setImageBitmap(((BitmapDrawable) getResources()
					.getDrawable(R.drawable.videomsgicon)).getBitmap());
			// The name and date colour is taken from the message status, so a read row looks
			// different from an unread one.
			int getColorcode = Epic411_Constant.ColorCode(Epic411_Home.MessageStatusID.get(position).toString());
			holder.userName.setTextColor(getColorcode);
			holder.dateTime.setTextColor(getColorcode);
			holder.image.setTag(Epic411_Home.GetPhotoID.get(position).toString());
			imageLoader.DisplayImage(Epic411_Home.GetPhotoID.get(position).toString(), activity, holder.image);
			
			// Restores the stored selection, because a recycled view may still show the state of
			// another row.
			if (checkedUser.elementAt(position).toString()
					.compareTo("true") == 0)
				holder.userChecked.setChecked(true);
			else
				holder.userChecked.setChecked(false);

			holder.userChecked.setTag(Integer.valueOf(position));

			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.selectUser) {

				CheckBox buttonEdit = (CheckBox) v;
				Integer _pos = (Integer) buttonEdit.getTag();
				// In delete mode the tap toggles the stored selection instead of opening the menu.
				if(!Epic411_Constant.deleteORBCheck)
		popUpWindow(_pos);

				else if (buttonEdit.isChecked()) {
					buttonEdit.setChecked(true);
					// Replaces the entry in place: removing and inserting at the same index keeps
					// checkedUser the same size, so row 2 checked becomes "true" at index 2.
					checkedUser.removeElementAt(_pos);
					Log.e("Checked Postion", _pos + "true");
					checkedUser.insertElementAt("true", _pos);
					Log.e("Checked Postion", _pos + "true");
				} else {
					buttonEdit.setChecked(false);
					checkedUser.removeElementAt(_pos);
					checkedUser.insertElementAt("false", _pos);
					Log.e("UnChecked Postion", _pos + "false");
				}
			}
		}		
}
}
