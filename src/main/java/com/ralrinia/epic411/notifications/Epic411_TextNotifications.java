/*
 * Shows the current user's text messages in a list and links to the audio, video and photo message
 * screens. getData picks one of three requests: history search, sent messages or received
 * messages. It records the matching result name in parserMethod and passes this activity as the
 * callback, so the reply arrives in getServerValues. That method parses the reply into the shared
 * lists on Epic411_Home and refreshes the adapter, the badge counts and the per-row check states.
 * The adapter reads every row from those parallel Epic411_Home lists by position, so they must all
 * hold the same number of entries.
 */
package com.ralrinia.epic411.notifications;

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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Search.Epic411_HistorySearch;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.utilities.ImageLoader;
import com.ralrinia.epic411.utilities.encryption;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_TextNotifications extends Activity implements OnClickListener,OnWebServiceProcessXML {
	
	/**
	 * Position of the last row tapped, set just before the conversation list opens; being static,
	 * it outlives this activity instance.
	 */
	public static int lastIndex = 0;
	public listAdapter  listAdpter;  
	private ListView  mListView;
	private Button VideoNote;
	private Button AudioNote;
	private Button home;
	private Button photoNote;
	private PopupWindow popupWindow;
	/**
	 * Holds one "true" or "false" string per row, indexed like Epic411_Home.FullName; getView
	 * reads it by position, so putValue must rebuild it whenever the lists change size.
	 */
	private static Vector<String> checkedUser;
	private Button  SortList;
	private TextView Title;
	private TextView TextCount;
	private TextView AudioCount;
	private TextView VideoCount;
	private TextView photoCount;
	/**
	 * Name of the result element expected in the next web-service reply; every request sets it
	 * first so getServerValues knows how to parse, and "UpdateStatusResult" makes the reply
	 * trigger a reload instead.
	 */
	private String parserMethod="GetMessagesResult";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_notifications);
		// The vector is static, so creating it here discards any check states left by an earlier
		// instance.
		checkedUser=new Vector<String>();
		Title=(TextView) findViewById(R.id.title);
		TextCount=(TextView) findViewById(R.id.txtCount);
		AudioCount=(TextView) findViewById(R.id.audioCount);
		VideoCount=(TextView) findViewById(R.id.videoCount);
		photoCount=(TextView) findViewById(R.id.photoCount);
		// Only sends the request; the list fills later, when getServerValues receives the reply.
		getData();
        Epic411_Home.setMessageCheck(getApplicationContext());
        SortList=(Button) findViewById(R.id.sortButton);
        SortList.setOnClickListener(this); 
        RelativeLayout searchLayout=(RelativeLayout) findViewById(R.id.RLayout_71);
		searchLayout.setVisibility(View.GONE);
        
        VideoNote=(Button) findViewById(R.id.videoMsg);
        VideoNote.setOnClickListener(this);
        AudioNote=(Button) findViewById(R.id.voiceMsg);
        AudioNote.setOnClickListener(this);
        
        home=(Button) findViewById(R.id.homeBack);
        home.setOnClickListener(this);
        photoNote=(Button) findViewById(R.id.PhotoMsg);
        photoNote.setOnClickListener(this);

        // Sizes checkedUser to the lists as they stand before the adapter is attached, so the
        // first getView calls find an entry for each row.
        putValue();
        mListView=(ListView) findViewById(R.id.textMsgList);
	    listAdpter=new listAdapter(Epic411_TextNotifications.this);
		mListView.setAdapter(listAdpter);
		mListView.setOnItemClickListener(new OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try{
					// Sender name and device id reach the next screen through Epic411_Constant
					// statics rather than Intent extras; a position beyond the lists throws and is
					// only logged.
					Epic411_Constant.SENDERNAME=Epic411_Home.FullName.get(position).toString();
					Epic411_Constant.FromMessageId=Epic411_Home.messageDeviceId.get(position).toString() ;
					lastIndex=position; 
					Intent mediaManager=new Intent(Epic411_TextNotifications.this,Epic411_TextNotificationsList.class);
		        	startActivity(mediaManager);
				}
				catch(Exception e){
					Log.e("Text Exception======",e.toString());
				}
			}
		});
		
	}
		
    /**
     * Resets every row to unchecked; with 3 names in FullName the vector becomes "false", "false",
     * "false".
     */
    public void putValue()
	{
	    checkedUser.removeAllElements();
		for(int i=0 ;i<Epic411_Home.FullName.size();i++)
		      checkedUser.addElement("false");  
	}   
    
	/**
	 * Home only closes this screen; each media button starts its own screen and finishes this one,
	 * so it is not kept underneath.
	 */
	public void onClick(View v) 
	{
	  if(v==home){
	   finish();
	  }		
	  if(v==AudioNote){
		 startActivity(new Intent(Epic411_TextNotifications.this, Epic411_AudioNotifications.class));
		 finish();
	  }
	  if(v==VideoNote){
	   startActivity(new Intent(Epic411_TextNotifications.this, Epic411_VideoNotifications.class));
	   finish();
	  }	 
	  if(v==photoNote){
		 startActivity(new Intent(Epic411_TextNotifications.this, Epic411_PhotoNotifications.class));
		 finish();
	  }
	  if(v==SortList){
		popUpWindow();
	  }
	} 
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from started activities go to Epic411_AudioNotifications.sendRecorded, with this
		// activity as both the context and the callback.
		Epic411_AudioNotifications.sendRecorded(requestCode, data, this, this);
	}

	@Override
	protected void onResume () {
	    super.onResume();
	    // Fetches again each time the screen comes to the foreground, which includes the first
	    // start right after onCreate.
	    getData();
	}
	     
	public class listAdapter extends BaseAdapter implements  OnClickListener
	{  
		private Activity activity;
    	public ImageLoader imageLoader;;
    	private LayoutInflater inflater=null;
		public listAdapter(Activity act) { 
		   activity = act;
		   inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   imageLoader=new ImageLoader(getApplicationContext());
		}   
		public int getCount() {    
			// The row count comes from FullName; the other Epic411_Home lists are read at the same
			// positions.
			return Epic411_Home.FullName.size();   
		  }   
	      public Object getItem(int position) {       
	           return position;      
	      }   
	      public long getItemId(int position) {       
	      return position;   
	      }   
	      public View getView(final int position, View convertView,       ViewGroup parent) {    
	      final ViewHolder holder;  
	      // Views are inflated and their listeners wired only when no recycled view is offered; a
	      // recycled row reuses the holder kept in its tag, so everything that varies per row is
	      // set again below.
	      if(convertView==null) {  
	    	convertView = inflater.inflate(R.layout.text_msg_items, null);
	        holder=new ViewHolder();
	        holder.userName		 =   (TextView)  convertView.findViewById(R.id.userInfo); 
	        holder.textMsgSubject=  (TextView)  convertView.findViewById(R.id.textMsgSubject);
	        holder.textMsgSubject.setVisibility(View.GONE);
	    	holder.textMsg 		 =   (TextView)  convertView.findViewById(R.id.textMsg);
	    	holder.dateTime 	 =   (TextView)  convertView.findViewById(R.id.dateTime);
	        holder.userChecked	 =	 (CheckBox)  convertView.findViewById(R.id.selectUser);
	        holder.userChecked.setOnClickListener(this);
	        holder.userChecked.setButtonDrawable(R.drawable.arrow_1);
	        holder.image	   	 =	 (ImageView) convertView.findViewById(R.id.textIcon);
	        // This listener is created once per inflated view, so it reads the row from the check
	        // box tag instead of the position captured at creation.
	        holder.image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(v==holder.image){
					try{
						  // the check box tag holds the row's current position, also for recycled views
						  Integer rowPosition=(Integer) holder.userChecked.getTag();
						  // The profile screen finds the user through ToDeviceId and
						  // profileUserCheck.
						  Epic411_Constant.profileUserCheck=true;
						  Epic411_Constant.ToDeviceId=Epic411_Home.messageDeviceId.get(rowPosition).toString();
						  Intent mediaManager=new Intent(Epic411_TextNotifications.this,Epic411_ProfileView.class);
			        	  startActivity(mediaManager);
					}
					catch(Exception e){
						 Log.e("Media Exception======",e.toString());
					}
					}
				}
	        });	
	        convertView.setTag(holder);    
	        } 
		    else    
	        holder=(ViewHolder)convertView.getTag();    
	        
		    // Any failure here, such as a list shorter than FullName, is swallowed and leaves the
		    // remaining fields showing what the recycled view held.
		    try
		    {
			    holder.userName.setText(Epic411_Constant.sentName()+Epic411_Home.FullName.get(position).toString());
				// Message text is stored encrypted and is decrypted only for display.
				holder.textMsg.setText(encryption.decryptString(Epic411_Home.Message.get(position).toString()));
				holder.dateTime.setText(Epic411_Home.SendingDate.get(position).toString());
				// A single color derived from the message status is applied to every text field,
				// so the whole row shows that status.
				int getColorcode=Epic411_Constant.ColorCode(Epic411_Home.MessageStatus.get(position).toString());
				holder.textMsgSubject.setTextColor(getColorcode);
				holder.userName.setTextColor(getColorcode);
				holder.textMsg.setTextColor(getColorcode);
				holder.dateTime.setTextColor(getColorcode);
				holder.image.setTag(Epic411_Home.GetPhoto.get(position).toString());
				imageLoader.DisplayImage(Epic411_Home.GetPhoto.get(position).toString(),activity,holder.image);  
		    }
			catch(Exception ex){}
			
			// A missing entry in checkedUser throws here, outside the try block above.
			if(checkedUser.elementAt(position).toString().compareTo("true")==0)
				holder.userChecked.setChecked(true);
			else
			    holder.userChecked.setChecked(false) ;
			// The tag is updated on every bind so both click handlers see this row's position,
			// even in a recycled view.
			holder.userChecked.setTag(position);
			return convertView;   
	}   
	      
     /**
      * Handles the row check box, locating the message through the position stored in its tag.
      */
     public void onClick(View view)
	 {    
          if(view.getId()==R.id.selectUser){
        	 CheckBox buttonEdit = (CheckBox) view ;
             Integer pos = (Integer) buttonEdit.getTag();  
             
             // A blank type marks an ordinary message: it is marked read under
             // "UpdateStatusResult", so the reply reloads the list, and the reading screen opens.
             // Any other type only shows the special-message dialog.
             if(Epic411_Home.SpeicalMessageType.get(pos).toString().trim().length()<=0){
	             parserMethod="UpdateStatusResult";
	             Epic411_Constant.ReadMessageStatus(pos,Epic411_TextNotifications.this,Epic411_TextNotifications.this);               
			     Intent mediaManager=new Intent(Epic411_TextNotifications.this,Epic411_ReadText.class);
			     startActivity(mediaManager);
		         // The flag on Epic411_AudioNotifications gates a reply alert for the entry at
		         // Epic411_TextNotificationsList.index, followed by a reload.
		         if(Epic411_AudioNotifications.readMessageCheck)
		         {
		    	   Epic411_AudioNotifications.readMessageCheck=false;
		    	   Epic411_AudioNotifications.ReplyPrivateAlert(Epic411_TextNotificationsList.index,Epic411_TextNotifications.this,findViewById(R.id.textMsgList),Epic411_TextNotifications.this);
		    	   getData();
		    	 }
             }
             else{
            	 SpecialMessage(Epic411_Home.SpeicalMessageType.get(pos).toString(),Epic411_TextNotifications.this);
            	 
             }
         }
	}
	      
       /**
        * Keeps a row's child views so recycled rows skip findViewById.
        */
       class ViewHolder
	   {
    	     public TextView userName;
		     public TextView textMsgSubject;
		     public TextView textMsg;
		     public TextView dateTime;
		     private CheckBox      userChecked;
		     private ImageView	   image;
		     private Button		   saveAs;

	   }
     }
 	
	/**
	 * Offers sorting by date or by user. Each choice requests the messages again with that order:
	 * sent messages when Epic411_Constant.deleteORBCheck is set, received ones otherwise. It then
	 * calls the matching order method on Epic411_Constant and closes the popup.
	 */
	private void popUpWindow(){
		 
		 LayoutInflater mInflater=(LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		 View popupView=mInflater.inflate(R.layout.sorting_order, null);
		 // This local shadows the popupWindow field; the listeners below dismiss this local one.
		 final PopupWindow popupWindow=new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 
		 Button SortingByDate=(Button) popupView.findViewById(R.id.SortByDate);
		 Button SortingByUser=(Button) popupView.findViewById(R.id.SortByUserName);
		 Button cancel=(Button) popupView.findViewById(R.id.cancel);
		 SortingByDate.setOnClickListener(new OnClickListener() 
		 {
			  public void onClick(View v) 
			  {
				  if(Epic411_Constant.deleteORBCheck)
				  {
					  parserMethod="SetMessagesResult";
					  Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Text, Epic411_Constant.DateOrder,Epic411_TextNotifications.this,Epic411_TextNotifications.this);
				  }
				  else
				  {
					  parserMethod="GetMessagesResult";
					  Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Text,Epic411_Constant.DateOrder, Epic411_TextNotifications.this, Epic411_TextNotifications.this);
				  }
				  Epic411_Constant.dateSortOrder();
				  popupWindow.dismiss();
			  }
		 });
		 popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);

		 SortingByUser.setOnClickListener(new OnClickListener() 
		 {
			 public void onClick(View v) 
			 {
				 if(Epic411_Constant.deleteORBCheck)
				 {
					 parserMethod="SetMessagesResult";
					 Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Text, Epic411_Constant.UserSortOrder,Epic411_TextNotifications.this,Epic411_TextNotifications.this);
				 }
				 else
				 {
					 parserMethod="GetMessagesResult";
					 Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Text,Epic411_Constant.UserSortOrder, Epic411_TextNotifications.this, Epic411_TextNotifications.this);
				 }
				 Epic411_Constant.userSortingOrder();
				 popupWindow.dismiss();
			 }
		 });
		 popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
		 cancel.setOnClickListener(new OnClickListener() 
		 {
			  public void onClick(View v) 
			  {
				  popupWindow.dismiss();
			  }
		 });
		 popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);				 
	}
	
    /**
     * Reply callback for every request issued here. After a status update it only fetches again.
     * Otherwise it parses by parserMethod into the Epic411_Home lists, redraws the rows, updates
     * the badges and resets the check states. An exception stops the remaining steps silently.
     */
    public void getServerValues(SoapObject response,int methodParse,boolean sortBycheck)
	{
	  try{
		  if(parserMethod.compareTo("UpdateStatusResult")==0){getData();return;}
		  Epic411_Constant.parseGetNotifications(response,parserMethod);
		  listAdpter.notifyDataSetChanged();
		  SetCount();
		  putValue();
		}
	  catch(Exception e){}
	}
		
	/**
	 * Errors reported by the service are ignored, so the screen keeps its previous data.
	 */
	public void setServerError(int methodParse, String err) {}
	
	/**
	 * Shows each badge only when its count passes setCountCheck and then sets all four texts; an
	 * exception, such as a null count, stops the remaining updates.
	 */
	private void SetCount()
	{
	 try{
		  if(setCountCheck(Epic411_Constant.TextCount))
			  TextCount.setVisibility(View.VISIBLE);
		  else
			 TextCount.setVisibility(View.GONE);
		  if(setCountCheck(Epic411_Constant.AudioCount))
			  AudioCount.setVisibility(View.VISIBLE);
		  else
			 AudioCount.setVisibility(View.GONE);
		  if(setCountCheck(Epic411_Constant.VideoCount))
			  VideoCount.setVisibility(View.VISIBLE);
		  else
			 VideoCount.setVisibility(View.GONE);
		  if(setCountCheck(Epic411_Constant.PhotoCount))
			  photoCount.setVisibility(View.VISIBLE);	
		  else
			 photoCount.setVisibility(View.GONE);
		  
		  TextCount.setText(Epic411_Constant.TextCount);
		  AudioCount.setText(Epic411_Constant.AudioCount);
		  VideoCount.setText(Epic411_Constant.VideoCount);
		  photoCount.setText(Epic411_Constant.PhotoCount);
	     } 
	 catch(Exception e){}
	}
		
	/**
	 * Example: "" or "  " gives false, "0" gives false and "5" gives true; " 0" gives true,
	 * because only the length test uses the trimmed text.
	 */
	private boolean setCountCheck(String addCountText)
	{
		boolean addCount=false;
		if(addCountText.trim().length()>0){
		  if(addCountText.compareTo("0")!=0)
			  addCount=true;
		}
		return addCount;
	}
	
	/**
	 * A history search takes priority, using the filters held on Epic411_HistorySearch and
	 * Epic411_GetStoreType; otherwise deleteORBCheck chooses between sent messages, which also
	 * retitles the screen, and received messages.
	 */
	private void getData()
	{
	  try
	   {
		  if(Epic411_Constant.SerachHistoryCheck)
		  {
			  parserMethod="SearchHistoryResult";
			  Epic411_Constant.serachHistory(Epic411_HistorySearch.TimeRange,Epic411_Constant.Text, Epic411_HistorySearch.EpicUsername,Epic411_Constant.stringToInt(Epic411_GetStoreType.StoreCatId),this,Epic411_TextNotifications.this);
		  }
		  else
		  {
			  if(Epic411_Constant.deleteORBCheck)
			  {
				  parserMethod="SetMessagesResult";
				  Title.setText("Sent Messages");
				  Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Text, Epic411_Constant.DateOrder,Epic411_TextNotifications.this,Epic411_TextNotifications.this);
			  }
			  else
			  {
				  parserMethod="GetMessagesResult";
				  Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Text, Epic411_Constant.DateOrder,Epic411_TextNotifications.this,Epic411_TextNotifications.this);
			  }
			  // Resets the date order to descending after the request is sent, so the next default
			  // fetch uses descending order.
			  Epic411_Constant.DateOrder=Epic411_Constant.Date_Decending;
		  }
	   }
	  catch(Exception e){}
	}
	
	/**
	 * Shows a message's text in a focusable popup that closes on an outside touch or on cancel. It
	 * also marks the message at position as read under "UpdateStatusResult", so the reply reloads
	 * the list.
	 */
	private void EnterUserName(String MessageText,final int position)
	{

		 LayoutInflater mInflater=(LayoutInflater)getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		 View popupView=mInflater.inflate(R.layout.show_message, null);
		 popupWindow=new PopupWindow(popupView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 TextView Message	  =	 (TextView) popupView.findViewById(R.id.ChatText);
		 Button cancel=(Button) popupView.findViewById(R.id.Cancel);
		 Message.setText(MessageText);
		 popupWindow.setFocusable(true);
		 popupWindow.setOutsideTouchable(true);
		 parserMethod="UpdateStatusResult";
		 Epic411_Constant.ReadMessageStatus(position,this,this);
		 cancel.setOnClickListener(new OnClickListener() 
		 {
			   public void onClick(View v) 
		       {
				  popupWindow.dismiss();
			   }
		 });
		 popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Static so any activity can show it; the dialog cannot be cancelled by back or an outside
	 * touch, so only OK closes it.
	 */
	public static void SpecialMessage(String SpecialMessage,Activity act)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage("It's a special messages of type "+SpecialMessage+"\n See the detail of messages:- \n 1) Log in on portal.example/login.aspx on your computer system. \n 2) Select message of type "+SpecialMessage)
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();

		alert.show();
	}
	                           
    
}
