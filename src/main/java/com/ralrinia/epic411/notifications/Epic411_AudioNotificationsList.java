/*
 * Shows one sender's audio messages as a list and lets the user play, reply to, report, share,
 * delete or sort them. All row data comes from parallel lists held in Epic411_Home, and all server
 * calls go through Epic411_Constant. Each request passes this activity as its callback, and
 * getServerValues routes every reply using shared flags. When getMessageCheck is set, the reply is
 * parsed as a list with parserMethod; otherwise sendParserMethod and sendDelCheck pick the success
 * action, so both must hold the right values by the time a reply arrives. Rows marked for bulk
 * deletion live in checkedUser, which putValue keeps at one entry per row, and onResume picks up
 * state left behind by the player screen.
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
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

/**
 * Acts both as the click listener for its own buttons and as the reply target for every web
 * service call it starts.
 */
public class Epic411_AudioNotificationsList extends Activity implements OnClickListener,OnWebServiceProcessXML{

	private Button photoNote;
	private Button VideoNote;
	private Button AudioNote;
	private Button SortList;
	private Button deleteORB;
	private Button home;

	/**
	 * True while the next server reply is expected to be a message list; false when it answers a
	 * send, delete, report or status update.
	 */
	private boolean getMessageCheck=false;
	/**
	 * Set when a private message is opened for listening, so that onResume, on return from the
	 * player, offers a private reply.
	 */
	private boolean readMessageCheck=false;
	/**
	 * Set true by the voice and video call buttons, and back to false by the delete, report, read
	 * and reply-popup paths.
	 */
	private boolean sipStatusCheck=false;
	
	 public static  String SetColorcheck="false";	
	/**
	 * Expected success text naming which action the next non-list reply answers; getServerValues
	 * compares it exactly after trimming.
	 */
	private String sendDelCheck="";
	/**
	 * Result element used to parse the next list reply; it changes with the mode: history search,
	 * delete list or normal list.
	 */
	private String parserMethod="GetMessagesListByIDResult";
	/**
	 * Result element read from an action reply; the value "1" under it means success.
	 */
	private String sendParserMethod="SendMesssgesResult";
	
	/**
	 * One "true" or "false" string per row, in the same order as the Epic411_Home lists, marking
	 * rows chosen for bulk deletion. It is static, so every instance of this screen shares it, and
	 * onCreate replaces it.
	 */
	private static Vector<String>checkedUser;
	
	public  listAdapter listAdpter;
	private ListView mListView;
	
	private Spinner userSorting;

	
	/**
	 * Requests the list for the current mode before building the views, and sets getMessageCheck
	 * first so the reply is parsed as a list. Any exception while setting up the request is
	 * swallowed, and the list then shows whatever rows the shared lists already hold.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_notifications);
        
        TextView  Title=(TextView)findViewById(R.id.title);
        checkedUser=new Vector<String>();
        
        try{	  	
              Title.setText(Epic411_Constant.SENDERNAME);
              getMessageCheck=true;
              
              if (Epic411_Constant.SerachHistoryCheck) {
            	  
            	  parserMethod="SearchHistoryByIDResult";
            	  
            	  // In history mode the reply is parsed under SearchHistoryByIDResult, using the
            	  // time range and user name chosen on the search screen.
            	  Epic411_Constant.SearchHistoryByID(
  						Epic411_HistorySearch.TimeRange,
  						Epic411_Constant.Audio,
  						Epic411_HistorySearch.EpicUsername,
  						Epic411_Constant.stringToInt(Epic411_GetStoreType.StoreCatId),
  						Epic411_Constant.FromMessageId, this,
  						this);
            	  
			}else{
				if(Epic411_Constant.deleteORBCheck){
				
					// Delete mode shows check boxes and the delete button, so the title changes
					// too.
					Title.setText("Delete Messages");
					parserMethod="SetMessagesListByIDResult";
					Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Audio,
							Epic411_Constant.FromMessageId,Epic411_Constant.DateOrder, this, this);
				}else{
					parserMethod="GetMessagesListByIDResult";
					Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Audio,
							Epic411_Constant.FromMessageId,Epic411_Constant.DateOrder, Epic411_AudioNotificationsList.this, Epic411_AudioNotificationsList.this);
				}
              
				// Only the non-search path resets the shared order to descending date, and it does
				// so after the request has already been built with the previous order.
				Epic411_Constant.DateOrder=Epic411_Constant.Date_Decending;
			}
          }catch (Exception e) {
		}
	  	
        SortList=(Button)findViewById(R.id.sortButton);
        SortList.setOnClickListener(this);
        
        VideoNote=(Button)findViewById(R.id.videoMsg);
        VideoNote.setOnClickListener(this);
        
        // Only the sort, delete and home buttons stay usable here; the other message-type buttons
        // of the shared layout and one layout row are hidden.
        VideoNote.setVisibility(View.GONE);
        RelativeLayout rel=(RelativeLayout)findViewById(R.id.RLayout_70);
        rel.setVisibility(View.GONE);
	  	
	  	
	  	deleteORB=(Button)findViewById(R.id.deleteORB);
	  	deleteORB.setOnClickListener(this);
	  	
	  // The delete button appears only in delete mode.
	  if(!Epic411_Constant.deleteORBCheck)
		  deleteORB.setVisibility(View.GONE);
        
        AudioNote=(Button)findViewById(R.id.voiceMsg);
        AudioNote.setOnClickListener(this);
        
        AudioNote.setVisibility(View.GONE);
        
        home=(Button)findViewById(R.id.homeBack);
        home.setOnClickListener(this);
        
        photoNote=(Button)findViewById(R.id.PhotoMsg);
        photoNote.setOnClickListener(this);
        
        photoNote.setVisibility(View.GONE);
        
        // Sizes checkedUser to the rows already present, so getView can index it before the first
        // reply arrives.
        putValue();
        
        mListView = (ListView)findViewById(R.id.textMsgList);
        listAdpter=new listAdapter(this);
		mListView.setAdapter(listAdpter);
		// In history mode a row tap opens the stored message address directly, with no status
		// update; otherwise MessageRead plays the message and may mark it listened.
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				try {

					if (Epic411_Constant.SerachHistoryCheck) {

						Log.e("Video URL ==========",
								Epic411_Home.MessageID.get(position).toString());

						Uri uri = Uri.parse(Epic411_Home.MessageID.get(
								position).toString());

						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else {

						MessageRead(position);
					}
				} catch (Exception e) {
					Log.e("Text Exception======", e.toString());
				}
			}
		});

    }
	
	/**
	 * Single reply handler for every request started here. List replies are parsed into the shared
	 * lists, shown, and the check marks reset to all false. Action replies succeed only when the
	 * trimmed text under sendParserMethod is "1", and the matching sendDelCheck text then picks
	 * the follow-up. Example: after a delete, sendDelCheck is "Message Deleted Successfully!", so
	 * a "1" reply sets getMessageCheck and requests the list again, whose reply then comes back
	 * into the first branch. Exceptions are swallowed.
	 */
	@Override
	public void getServerValues(SoapObject response,int objectID,boolean createVal) {
		try{
			if(getMessageCheck){
				
				  Epic411_Constant.parseGetNotificationsById(response,parserMethod);
				  listAdpter.notifyDataSetChanged();
				  // Must follow parsing so that checkedUser has one entry for each new row;
				  // otherwise elementAt in getView would throw for the extra rows.
				  putValue();
			}else{
				
				// Once a voice or video call has started, sipStatusCheck stays true, so every
				// later non-list reply is ignored until the next action resets it.
				if(!sipStatusCheck){
					
				  if(Epic411_Constant.getResponse(response, sendParserMethod).trim().compareTo("1")==0){
					 
					  if( sendDelCheck.trim().compareTo("Message Deleted Successfully!")==0){
						  try {
							  // Set before the request, so its reply is parsed as a list.
							  getMessageCheck=true;
							  
						        if(Epic411_Constant.deleteORBCheck){
						        	parserMethod="SetMessagesListByIDResult";
									Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Audio,
											Epic411_Constant.FromMessageId,Epic411_Constant.DateOrder, this, this);
								}else{
									parserMethod="GetMessagesListByIDResult";
									Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId,
											Epic411_Constant.Audio,
											Epic411_Constant.FromMessageId,Epic411_Constant.DateOrder, this, this);
								}
						        
							  // Redraws with the current rows right away; the reloaded rows show
							  // once the list reply arrives.
							  listAdpter.notifyDataSetChanged();
						} catch (Exception e) {
						}
						  
					  }else if( sendDelCheck.trim().compareTo("Message Sent Successfully!")==0){
						  Toast.makeText(getApplicationContext(), "Message Sent Successfully!", Toast.LENGTH_SHORT).show();
					  }else if( sendDelCheck.trim().compareTo("Report submitted successfully!")==0){
						  Toast.makeText(getApplicationContext(), "Report submitted successfully!", Toast.LENGTH_SHORT).show();
					  }else if( sendDelCheck.trim().compareTo("Message Listend!")==0 && !Epic411_TextNotificationsList.privateMessage){
						  getMessageCheck=true;
							
						        reloadList(Epic411_Constant.DateOrder);
					  }
					  
				  }else{
					  // Any other value shows a generic error toast, whatever action was pending.
					  Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_SHORT).show();
				  }
				}
			}
			}catch (Exception e) {
		}
	}

	/**
	 * Server errors are ignored, so a failed request leaves the screen unchanged and shows no
	 * message.
	 */
	@Override
	public void setServerError(int objectID, String msg) {}
	
  /**
   * Applies changes made while another screen was on top: a status change recorded in
   * Epic411_TextNotificationsList, and the private-reply prompt armed by MessageRead.
   */
  @Override
  protected void onResume() {
  	super.onResume();
  	
  	if(Epic411_TextNotificationsList.SetColorcheck.trim().compareTo("true")==0){
  		
  		try {
  			
  			// Replaces the status at the stored index with "2" by removing and then inserting,
  			// which keeps every other row's position. An index out of range throws and is
  			// swallowed, and the flag then stays "true".
  			Epic411_Home.MessageStatusID.remove(Epic411_TextNotificationsList.index);
  			Epic411_Home.MessageStatusID.add(Epic411_TextNotificationsList.index,"2");
  			listAdpter.notifyDataSetChanged();
  			Epic411_TextNotificationsList.SetColorcheck="false";
              } catch (Exception e) {
			}
  	}
  	
  	// Cleared first so the prompt shows only once per private message opened.
  	if(readMessageCheck){
  		
  		readMessageCheck=false;
  		 ReplyPrivateAlert(Epic411_TextNotificationsList.index);
  	}
  	
  }

	@Override
	public void onClick(View v) {

			if (v == home) {
	
				 // Home and back both call messageStatus before closing the screen.
				 Epic411_Constant.messageStatus();	
				 finish();
			}
			
			if (v == deleteORB) {	
				
				// Both flags are cleared so the delete reply reaches the action branch, where its
				// success reloads the list.
				getMessageCheck=sipStatusCheck=false;
				sendDelCheck="Message Deleted Successfully!";
				sendParserMethod="DeleteMsgesResult";
					
				// Both id arguments are derived from checkedUser, each paired with a different
				// shared list: the message ids and the sender device ids.
				Epic411_Constant.DeleteMultipalMsges(Epic411_Constant.Epic411_DeviceId, 
						Epic411_Constant.getDeviceIds(checkedUser,Epic411_Home.intMessageIDID), Epic411_Constant.Audio, 
						Epic411_Constant.getDeviceIds(checkedUser,Epic411_Home.messageDeviceIdID), this, this);
				
			}

		// Opens the sort-choice popup, which is the overload that takes no position.
		if (v == SortList) {
			popUpWindow();

		}		
	}
	
    @Override
    public void onBackPressed() {
    	
    	 Epic411_Constant.messageStatus();	
    	 finish();
    }
	
	
	/**
	 * Builds the action popup for one row, centred over the list. Each button closes the popup
	 * after starting its action, and every action reads the row's data from the shared lists by
	 * the given position, so the position must still point at the same message when a button is
	 * tapped.
	 */
	public void popUpWindow(final int position ) {
		
	    LayoutInflater layoutInflater  = (LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.msg_popup, null);  
        final PopupWindow popupWindow = new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
        
        Button msgReply = (Button)popupView.findViewById(R.id.msgReply);
        Button msgDelete = (Button)popupView.findViewById(R.id.msg_delete);
        Button readMSg = (Button)popupView.findViewById(R.id.read_msg);
        Button cancel = (Button)popupView.findViewById(R.id.cancel);
        Button saveAs = (Button)popupView.findViewById(R.id.saveAs);
        Button Report = (Button)popupView.findViewById(R.id.Report);
        Button facebook = (Button)popupView.findViewById(R.id.facebook);
        
        facebook.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Epic411_Constant.facebooPost(Epic411_AudioNotificationsList.this, "EpicORB Audio", Epic411_Home.MessageID.get(position).toString());
				popupWindow.dismiss();
			}
		});
        
        Report.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The flags are set here, before reportWindow and ReportMessage, so the report
				// reply later lands in the action branch and shows the report toast.
				getMessageCheck=sipStatusCheck=false;
				sendDelCheck="Report submitted successfully!";
				reportWindow(position);	
				popupWindow.dismiss();
			}
		});
		
        // Hides email and Facebook sharing for rows whose isPublicID reads "false" after trimming
        // and lower-casing; any other value keeps them visible.
        if(Epic411_Home.isPublicID.get(position).toString().trim().toLowerCase().compareTo("false")==0){
        	
        	 saveAs.setVisibility(View.GONE);
        	 facebook.setVisibility(View.GONE);
        }
        
        saveAs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Epic411_Constant.sendEmail("Auido Message By ORBBytes",Epic411_Home.MessageID.get(position).toString(),
						Epic411_AudioNotificationsList.this);
			 popupWindow.dismiss();
			}
		});
        
        // The read button of the shared popup layout is restyled as a listen button for audio.
        readMSg.setBackgroundResource(R.drawable.listenbtn);
        
		msgReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				
				// sipStatusCheck is reset inside ReplyAllMessage.
				getMessageCheck=false;
				sendDelCheck="Message Sent Successfully!";
				
				ReplyAllMessage(position);				
			 popupWindow.dismiss();
			}
		});
		
		msgDelete.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				
				Epic411_TextNotificationsList.index=position;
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
	 * Asks before deleting one message. Only Yes sends DeleteMsges with the row's numeric message
	 * id, and because the dialog is not cancelable, back presses do not dismiss it.
	 */
	private void confirmDelete(final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Do you want to delete this message?")

				.setCancelable(false)

				.setPositiveButton("Yes",

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						// Same flag setup as the bulk delete, so a successful reply reloads the
						// list.
						getMessageCheck = sipStatusCheck = false;
						sendDelCheck = "Message Deleted Successfully!";

						sendParserMethod = "DeleteMsgesResult";

						Epic411_Constant.DeleteMsges(Epic411_Constant
								.stringToInt(Epic411_Home.intMessageIDID.get(
										position).toString()),
								Epic411_AudioNotificationsList.this,
								Epic411_AudioNotificationsList.this);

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
     * Resolves a content URI to a file path by querying its DATA column and reading the first row.
     * The cursor is managed by the activity, so it is not closed here. An empty result throws when
     * read, and onActivityResult swallows that.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
	
	 /**
	  * Handles two results that both send audio. Code 1 reads a picked file fully into memory,
	  * sends it Base64-encoded as an audio notification with ToDeviceId, then deletes the file.
	  * Code 2 uploads the file named by the "Name" extra through FileUploadCall behind a progress
	  * dialog. Clearing getMessageCheck keeps the reply in the action branch; a missing data
	  * intent throws and is swallowed.
	  */
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			 
		    if (requestCode == 1) {
			  try{
		         // The path is looked up twice: once for the File, and once kept as a name for
		         // deleting afterwards.
		         File file = new File(getPath(data.getData()));
		            String filename = getPath(data.getData());
		            FileInputStream fis;
		   	     
		         
		            try {
						fis = new FileInputStream(file);
					
		            ByteArrayOutputStream bos = new ByteArrayOutputStream();
		            byte[] buf = new byte[2048];
		          
		            try {
		                // Copies in 2048-byte chunks until read returns -1; for example, a
		                // 5000-byte file takes three reads of 2048, 2048 and 904 bytes.
		                for(int readNum; (readNum = fis.read(buf)) != -1;){
		                    bos.write(buf, 0, readNum);


		                    System.out.println("read " + readNum + " bytes,");
		                }
		            } catch (Exception ex) {
		            	// Closes the stream on a read failure before passing the exception on to
		            	// the outer handler, which logs it.
		            	fis.close();
		            	throw ex;
		            }
		            try {
		            	fis.close();
		            } catch (Exception ex) {
		            }
			  try{
		                byte[] bytes = bos.toByteArray();
		                
		                getMessageCheck=false;    	
		                // Message status and message id are parsed from strings held in
		                // Epic411_Constant, and IsPublicStatus carries the private or public
		                // choice made in chooseMessageType.
		                Epic411_Constant.sendNotifications(0,Epic411_GetStoreType.StoreCatId,Epic411_Constant.Epic411_DeviceId, 
		                		Base64.encodeBytes(bytes),"Audio",
		    					Epic411_Constant.Audio,
		    					
		    					Epic411_Constant.
		    					stringToInt(Epic411_Constant.messageStatus),
		    					Epic411_Constant.ToDeviceId,
		    					
		    					Epic411_Constant.
					    		stringToInt(Epic411_Constant.messageId),
					    		Epic411_Constant.IsPublicStatus,this,this);	               
						
							// The file is deleted right after the send call returns.
							Epic411_Constant.deleteAudioFile(filename);
		                
					}catch (Exception e) {
						Log.e("Exception ===========", e.toString());
					}
		           } catch (Exception e) {
		        	   Log.e("Exception ===========", e.toString());
				}					
		         }catch (Exception e) {
					
				}
		         
		     }
		    
		     
		       
		       if (requestCode == 2) {
		        try{
		         final String str =  data.getStringExtra("Name");
		         final File file = new File(str);
		         // Shown before the upload starts half a second later, and handed to
		         // FileUploadCall together with the file.
		         final ProgressDialog pd = new ProgressDialog(this);
		         pd.setMessage("Please wait....................");
		         pd.show(); 
		         
		         // The Handler is created on the main thread, so the upload object is built on
		         // that thread's queue after 500 ms.
		         Handler h = new Handler();
		         h.postDelayed(new Runnable() {
		         public void run() {
		        	 Upload upload = new Upload();
		        	 upload.setFileAudio(file);	
		        	 getMessageCheck=false;  	    
		        	 FileUploadCall restClient = new FileUploadCall(upload, 
		        			 Epic411_Constant.ToDeviceId, file, pd,Epic411_AudioNotificationsList.this);
		            	restClient.start();
		            }}, 500);
		        }catch (Exception e) {
					Log.e("Error == ", e.toString());
				}
		         
		       }


	    } 
	    
	/**
	 * Rebuilds checkedUser as one "false" per row in FullNameID, clearing every selection; with no
	 * rows it ends up empty.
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
		if (Epic411_Constant.SerachHistoryCheck) {
			parserMethod = "SearchHistoryByIDResult";
			Epic411_Constant.SearchHistoryByID(Epic411_HistorySearch.TimeRange, Epic411_Constant.Audio, Epic411_HistorySearch.EpicUsername, Epic411_Constant.stringToInt(Epic411_GetStoreType.StoreCatId), Epic411_Constant.FromMessageId, this, this);
		} else if (Epic411_Constant.deleteORBCheck) {
			parserMethod = "SetMessagesListByIDResult";
			Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Audio, Epic411_Constant.FromMessageId, order, this, this);
		} else {
			parserMethod = "GetMessagesListByIDResult";
			Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Audio, Epic411_Constant.FromMessageId, order, this, this);
		}
	}

/**
 * Sort popup offering date or user name. Each choice requests the list again, sets getMessageCheck
 * so the reply is parsed as a list, then calls the matching order method in Epic411_Constant.
 * Cancel only closes the popup.
 */
private void popUpWindow() {
      
		LayoutInflater layoutInflater  = (LayoutInflater)getBaseContext()
                          .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.sorting_order, null);  
        final PopupWindow popupWindow = new PopupWindow(
                popupView, 
                LayoutParams.WRAP_CONTENT, 
                 LayoutParams.WRAP_CONTENT);  
        
        Button SortingByDate  = (Button)popupView.findViewById(R.id.SortByDate);
        Button SortingByUser  = (Button)popupView.findViewById(R.id.SortByUserName);
        Button cancel = (Button)popupView.findViewById(R.id.cancel);
        
        SortingByDate.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {

			// The request uses the current DateOrder, read before dateSortOrder runs.
			reloadList(Epic411_Constant.DateOrder);
			getMessageCheck=true;
			Epic411_Constant.dateSortOrder();
			popupWindow.dismiss();
		
		}
	});
   popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);   
   
   SortingByUser.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {

		// Sorting by user passes UserSortOrder as the order argument of the list request.
		reloadList(Epic411_Constant.UserSortOrder);
		
	 getMessageCheck=true;
	 Epic411_Constant.userSortingOrder();
	 popupWindow.dismiss();
	}
   });
   
   popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
   
       cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
               
	 popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
     
	}
    
    /**
     * Adapter whose rows are the shared Epic411_Home lists. It also handles check box taps, which
     * mark rows in delete mode and open the action popup otherwise.
     */
    public class listAdapter extends BaseAdapter implements OnClickListener {
		
		private LayoutInflater inflater = null;
		private Activity activity;
		public ImageLoader imageLoader;
		
		public listAdapter(Activity a) {
			activity = a;
            inflater = (LayoutInflater)activity.
                  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(getApplicationContext());
		}
		
		@Override
		public int getCount() {
			// The row count follows FullNameID; the other shared lists and checkedUser are read by
			// the same position, so they must hold at least as many entries.
			return Epic411_Home.FullNameID.size();
		}


		@Override
		public Object getItem(int position) {
			// Item and id are both just the position, since rows are looked up in the shared lists
			// by position.
			return position;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 * Reuses row views through ViewHolder. Listeners made only when a row is inflated must
		 * find their row through the check box tag, which is reset to the current position on
		 * every bind. The play icon listener, by contrast, is replaced on each bind and captures
		 * the position directly.
		 */
		@Override
		 public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
    		
            if (convertView == null) {
            	
                convertView = inflater.inflate(R.layout.voice_msg_items, null);
                
                holder = new ViewHolder();
                holder._image = (ImageView)convertView.findViewById(R.id.Icon);
                holder.userName=(TextView)convertView.findViewById(R.id.userInfo);
                holder.dateTime=(TextView)convertView.findViewById(R.id.dateTime);
                holder.userChecked=(CheckBox)convertView.findViewById(R.id.selectUser);
                holder.userChecked.setOnClickListener(this);
                
                // Outside delete mode the check box is drawn as an arrow and acts as the row's
                // menu button.
                if(!Epic411_Constant.deleteORBCheck)
                	holder.userChecked.setButtonDrawable(R.drawable.arrow_1);

                holder.image = (ImageView) convertView.findViewById(R.id.textIcon);
                final ViewHolder newHolder = holder;
                holder.image.setOnClickListener(new OnClickListener() {
                	@Override
        			public void onClick(View v) {
                	if(v== newHolder.image){
                		
                		try {
                			Epic411_Constant.profileUserCheck = true;
                			// Recycled rows keep this listener, so the row comes from the check
                			// box tag rather than from a captured position.
                			Epic411_Constant.ToDeviceId = Epic411_Home.messageDeviceIdID
    								.get((Integer) newHolder.userChecked.getTag()).toString();

    						Intent i = new Intent(Epic411_AudioNotificationsList.this,
    								Epic411_ProfileView.class);
    						startActivity(i);
                		  
                		} catch (Exception e) {
        						Log.e("Media Exception======", e.toString());
        				}
                		
                	}
			        
                	}
                });
                convertView.setTag(holder);
            }
            else {
            	 holder = (ViewHolder) convertView.getTag();
            }
            
            final ViewHolder rowHolder = holder;
            holder._image.setOnClickListener(new OnClickListener() {
            	@Override
    			public void onClick(View v) {
            	if(v== rowHolder._image)
            	 MessageRead(position);
	        
            	}
            });

   
            holder.userName.setText(Epic411_Constant.sentName()+Epic411_Home.FullNameID.get(position).toString());            		
            holder.dateTime.setText(Epic411_Home.SendingDateID.get(position).toString());

            // Both text lines use the colour that ColorCode gives for the row's status string.
            int getColorcode=Epic411_Constant.ColorCode(Epic411_Home.MessageStatusID.
            							get(position).toString());
            
            holder.userName.setTextColor(getColorcode);
            holder.dateTime.setTextColor(getColorcode);
                     
           
        // The image tag holds the photo URL that is passed to ImageLoader.
        holder.image.setTag(Epic411_Home.GetPhotoID.get(position).toString());
		imageLoader.DisplayImage(Epic411_Home.GetPhotoID.get(position).toString(), activity, 
				holder.image);
		
		// The check state is set on every bind, so a recycled view does not keep the previous
		// row's mark.
		if(checkedUser.elementAt(position).toString().compareTo("true")==0)
			holder.userChecked.setChecked(true);
		else
			holder.userChecked.setChecked(false);
		
		// The tag is set last; both the check box handler and the profile icon read it.
		holder.userChecked.setTag(position);
		
			return convertView;
		}
		
		class ViewHolder {
	        public TextView userName;
	        public TextView dateTime;
	        public ImageView _image;
	    	private CheckBox userChecked;
	    	
			 private Button saveAs;
	    	public ImageView image;
	    }

		/**
		 * Handles taps on a row's check box, using the position stored in its tag.
		 */
		@Override
		public void onClick(View v) {			
		
			if(v.getId()==R.id.selectUser){
				
				CheckBox buttonEdit = (CheckBox)v;
				
				final Integer pos = (Integer) buttonEdit.getTag();
				
				if(!Epic411_Constant.deleteORBCheck){
					
                    popUpWindow(pos);
				}else{
				
					// A CheckBox has already toggled when its click arrives, so isChecked is the
					// new state. The entry at pos is then swapped for "true" or "false" without
					// shifting the others.
					if (buttonEdit.isChecked()) {
						
							buttonEdit.setChecked(true);
							checkedUser.removeElementAt(pos);
		    				Log.e("Checked Postion" , pos+"true");
		    				checkedUser.insertElementAt("true",pos);
		    				Log.e("Checked Postion" , pos+"true");
		    			}else{
		    				buttonEdit.setChecked(false);
		    				checkedUser.removeElementAt(pos);
		    				checkedUser.insertElementAt("false",pos);
		    				Log.e("UnChecked Postion" , pos+"false");
		    			}
					}
			}
		}
}
	/**
	 * Reply popup offering text, audio, video or banner messages, and voice or video calls, to the
	 * row's sender. Resetting sendParserMethod and sipStatusCheck here lets the send reply that
	 * follows a message choice be handled as an action reply, while a call sets sipStatusCheck
	 * again so that later replies are skipped.
	 */
	public void ReplyAllMessage(final int position) {
		
	    LayoutInflater layoutInflater  = (LayoutInflater)getBaseContext()
	                      .getSystemService(LAYOUT_INFLATER_SERVICE);
	    View popupView = layoutInflater.inflate(R.layout.all_msg_reply, null);  
	    final PopupWindow popupWindow = new PopupWindow(
	            popupView, 
	            LayoutParams.WRAP_CONTENT, 
	             LayoutParams.WRAP_CONTENT);  
	    
	    Button TextMesssage  = (Button)popupView.findViewById(R.id.TextMessage);
	    Button AudioMessage  = (Button)popupView.findViewById(R.id.AudioMessage);
	    Button VideoMessage  = (Button)popupView.findViewById(R.id.VideoMessage);	 
	    Button BannerMessage  = (Button)popupView.findViewById(R.id.BannerMessage);
	    
	    Button VoiceCall= (Button)popupView.findViewById(R.id.VoiceCall);
	    Button VideoCall  = (Button)popupView.findViewById(R.id.VideoCall);
	    
	    Button cancel = (Button)popupView.findViewById(R.id.cancel);
	    
	    sendParserMethod="SendMesssgesResult";
		sipStatusCheck=false;
		
		VoiceCall.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					
					// Set before the call screen opens, so later action replies are skipped until
					// a later action resets it.
					sipStatusCheck=true;
					// The call targets the row's sender device, photo and name; SIPAUDIO selects a
					// voice call, and VideoCallCheck is set to match.
					EpicORB411Call.setCallValue(

							Epic411_Home.messageDeviceIdID.get(position)
									.toString(),
							Epic411_Home.GetPhotoID.get(position).toString(),
							Epic411_Home.FullNameID.get(position).toString(),
							
							Epic411_Constant.SIPAUDIO,Epic411_AudioNotificationsList.this,Epic411_AudioNotificationsList.this);
					
					EpicORB411Call.VideoCallCheck=false;

					Intent i = new Intent(Epic411_AudioNotificationsList.this,
							PageActivity.class);
					startActivity(i);

				} catch (Exception e) {
				}
			
			  popupWindow.dismiss();
			}
			
		});
		
		VideoCall.setOnClickListener(new  OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					
					sipStatusCheck=true;
					// Same as the voice call, but with SIPVIDEO and VideoCallCheck set to true.
					EpicORB411Call.setCallValue(

							Epic411_Home.messageDeviceIdID.get(position)
									.toString(),
							Epic411_Home.GetPhotoID.get(position).toString(),
							Epic411_Home.FullNameID.get(position).toString(),
							
							Epic411_Constant.SIPVIDEO,Epic411_AudioNotificationsList.this,Epic411_AudioNotificationsList.this);
					
					EpicORB411Call.VideoCallCheck=true;

					Intent i = new Intent(Epic411_AudioNotificationsList.this,
							PageActivity.class);
					startActivity(i);

				} catch (Exception e) {
				}
			
			  popupWindow.dismiss();
			}
			
		});	    
	   
	    TextMesssage.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				getMessageCheck=false;
				sendDelCheck="Message Sent Successfully!";
				// The reply screen is told to show its send button.
				Epic411_Constant.hideSendButton=false;
				
				Epic411_TextNotificationsList.MessgeContent(position);
				// The subject gets "Re:" added, and the body starts empty.
				Epic411_TextNotificationsList.messageSubject ="Re:"+Epic411_TextNotificationsList.messageSubject;
				Epic411_TextNotificationsList.messageText="";
				
				Intent i = new Intent(Epic411_AudioNotificationsList.this,
						Epic411_TextReply.class);
				startActivity(i);
			 popupWindow.dismiss();
			}
		});
	    
	    AudioMessage.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				// Audio replies first ask whether the message is private or public.
				getMessageCheck=false;
				sendDelCheck="Message Sent Successfully!";
				chooseMessageType(position);
			 popupWindow.dismiss();

			}
		});
	    
	    BannerMessage.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {

				// When checkWifi reports false, WiFiDisabledAlert is shown with the row and
				// message type instead of sending.
				if (!Epic411_Constant.checkWifi(Epic411_AudioNotificationsList.this)) {
					Epic411_Constant.WiFiDisabledAlert(position,Epic411_Constant.Banner,Epic411_AudioNotificationsList.this);
				} else {
					Epic411_Constant.sendBanner(position, Epic411_AudioNotificationsList.this);
				}			
				
			 popupWindow.dismiss();

			}
		});

	    VideoMessage.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {

				if (!Epic411_Constant.checkWifi(Epic411_AudioNotificationsList.this)) {
					Epic411_Constant.WiFiDisabledAlert(position,Epic411_Constant.Video,Epic411_AudioNotificationsList.this);
				} else {
					Epic411_Constant.sendVideo(position, Epic411_AudioNotificationsList.this);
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
 * Report category popup. Each category opens ReportMessage with the row's numeric message id, the
 * sender device id and a fixed label. sendParserMethod is switched to AddReportResult now, so the
 * report reply is read under that element.
 */
private void reportWindow(final int position) {
    
		LayoutInflater layoutInflater  = (LayoutInflater)getBaseContext()
                          .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.report, null);  
        final PopupWindow popupWindow = new PopupWindow(
                popupView, 
                LayoutParams.WRAP_CONTENT, 
                 LayoutParams.WRAP_CONTENT);  
        
         Button childPorn  = (Button)popupView.findViewById(R.id.child_porn);
         Button Threat  = (Button)popupView.findViewById(R.id.Threat);
         Button Inapp = (Button)popupView.findViewById(R.id.inAppropriate);
         Button Other = (Button)popupView.findViewById(R.id.Other);
         Button cancel = (Button)popupView.findViewById(R.id.cancel);
         
         sendParserMethod="AddReportResult";
         
       childPorn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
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
	public void onClick(View arg0) {
		ReportMessage(Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID.get(position).toString()),
				Epic411_Home.messageDeviceIdID.get(position).toString(),"inAppropriate");
		popupWindow.dismiss();
	}
}); 
   
   Other.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View arg0) {
			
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
               
	 popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
     
	}
		

/**
 * Popup where the user adds a description to the chosen category. Submit sends the label and
 * description joined by a newline, with this device as the reporter; for "Threat" and a
 * description "spam" the report text is "Threat\nspam".
 */
private void ReportMessage(final int messageId,final String deviceId,String ReportText){

    LayoutInflater layoutInflater  = (LayoutInflater)getBaseContext()
                      .getSystemService(LAYOUT_INFLATER_SERVICE);
    View popupView = layoutInflater.inflate(R.layout.report_popup, null);  
    final PopupWindow popupWindow = new PopupWindow(
            popupView, 
            LayoutParams.WRAP_CONTENT, 
             LayoutParams.WRAP_CONTENT);  
    	
    final TextView  Report = (TextView)popupView.findViewById(R.id.ReportText);
    final EditText RportDis=(EditText)popupView.findViewById(R.id.ReportDis);
    
    Button cancel  = (Button)popupView.findViewById(R.id.Cancel);
    Button submit  = (Button)popupView.findViewById(R.id.submit);
    
    Report.setText(ReportText);   
    // A PopupWindow is not focusable by default, and without focus the description field could not
    // take keyboard input.
    popupWindow.setFocusable(true);
    
    submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Epic411_Constant.AddReport(messageId, deviceId,
						Report.getText().toString()+"\n"+RportDis.getText().toString(),
						Epic411_Constant.Epic411_DeviceId,Epic411_AudioNotificationsList.this, Epic411_AudioNotificationsList.this);	
				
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
	 * Shown from onResume after a private message has been listened to. Reply opens the same reply
	 * popup as the row menu, and the dialog closes only through its buttons.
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
     * Private and Public differ only in the IsPublicStatus value they set; that value is read
     * again when onActivityResult sends the recorded file.
     */
    private void chooseMessageType(final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Please choose message Type.")

				.setCancelable(false)

				.setPositiveButton("Private",

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						Epic411_Constant.IsPublicStatus = false;

						if (!Epic411_Constant.checkWifi(Epic411_AudioNotificationsList.this)) {
							Epic411_Constant.WiFiDisabledAlert(position,Epic411_Constant.Audio,Epic411_AudioNotificationsList.this);
						} else {
							Epic411_Constant.sendAudio(position, Epic411_AudioNotificationsList.this);

						}
						// Either path closes the dialog once the send or the alert has been
						// started.
						dialog.cancel();

					}
				});

		builder.setNegativeButton("Public",

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						Epic411_Constant.IsPublicStatus = true;

						if (!Epic411_Constant.checkWifi(Epic411_AudioNotificationsList.this)) {
							Epic411_Constant.WiFiDisabledAlert(position,Epic411_Constant.Audio,Epic411_AudioNotificationsList.this);
						} else {
							Epic411_Constant.sendAudio(position, Epic411_AudioNotificationsList.this);

						}
						dialog.cancel();

					}
				});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Plays a message by opening its stored address with ACTION_VIEW, then marks it listened on
	 * the server unless its status is already "1". If starting the viewer or reading the row
	 * fails, it logs and returns without any update. For a private row, where isPublicID reads
	 * "false", it also arms the reply prompt shown by onResume and passes true as the second
	 * UpdateStatus argument.
	 */
	private void MessageRead(final int position) {
		try {
			
			Uri uri = Uri.parse((Epic411_Home.MessageID.get(position)
					.toString()));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

			final String msgStatus = (String) Epic411_Home.MessageStatusID.get(position);

			Epic411_TextNotificationsList.MessgeContent(position);
			
			// already listened: no status update needed
			if (msgStatus.trim().compareTo("1") == 0) {
				return;
			}
		} catch (Exception e) {
			Log.e("Media Exception======", e.toString());
			return;

		}

		try {
			
			// The UpdateStatus reply goes to the action branch, where "Message Listend!" triggers
			// a list reload.
			getMessageCheck = sipStatusCheck = false;
			sendDelCheck = "Message Listend!";
			
			boolean messaegDel=false;
			
			if(Epic411_Home.isPublicID.get(position).toString().trim().toLowerCase().compareTo("false")==0){
				readMessageCheck=true;
				Epic411_TextNotificationsList.index=position;
				messaegDel=true;
			}
			
			sendParserMethod="UpdateStatusResult";
			
			// Status 1 is sent, the same value the early return checks for.
			Epic411_Constant.UpdateStatus(Epic411_Home.messageDeviceIdID
					.get(position).toString(),
					messaegDel,Epic411_Constant.stringToInt(Epic411_Home.intMessageIDID.get(position).toString()), 1, this, this);

		} catch (Exception e) {
			
		}		
	}
}
