/*
 * Shows a scrolling list of photo messages and lets the user open a photo, switch to the text,
 * audio or video message screens, or start a new photo message. The rows come from parallel static
 * lists in Epic411_Home. Epic411_Constant.GetAllOrbMessagesList requests the messages, and its
 * reply comes back through getServerValues, which parses it and refreshes the adapter. onCreate
 * asks for the list and sets skipNextResumeFetch so that the onResume that follows does not ask
 * again. Starting a new message sets shared static fields in Epic411_Constant and
 * sendFreshMessage, then opens Epic411_SendPhotoMessage, which reads them.
 */
package com.ralrinia.epic411.ORBBytesHome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.notifications.Epic411_PhotoNotifications;
import com.ralrinia.epic411.utilities.Epic411_DisplayImage;
import com.ralrinia.epic411.utilities.ImageLoader;

import org.ksoap2.serialization.SoapObject;

public class Epic411_PhotoMessages extends Activity implements View.OnClickListener,OnWebServiceProcessXML{
  
	private ListView mListView;
	private Button AudioNote;
	private Button TextNote;
	private Button VideoNote;
	private Button home;
	private Button AddMsg;
	private TextView Title;
	/**
	 * Set together with Epic411_PhotoNotifications.msgURL when a row's photo is tapped, just
	 * before Epic411_DisplayImage is started.
	 */
	public static String msgURL="";
	public listAdapter listAdpter;
	/**
	 * Set to true by sendBannerMessage; Epic411_SendPhotoMessage reads it to choose between
	 * sending a new message and replying in a thread.
	 */
	public static boolean sendFreshMessage=false;
	/**
	 * Set when onCreate has just requested the list, so the onResume that follows does not
	 * request it again.
	 */
	private boolean skipNextResumeFetch=false;
	

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tex_msg_home);
		
		
		try{
			// Tells getServerValues to parse the coming reply as a message list rather than as a
			// delete result.
			Epic411_TextMessages.getMessageResponse=true;
			Epic411_Constant.GetAllOrbMessagesList(Epic411_Constant.ORBBytesHomeDeviceID, Epic411_Constant.Banner, Epic411_Constant.DateOrder, this, this);
			// Set only after the request call returns without throwing, so if it throws, the next
			// onResume still requests the list.
			skipNextResumeFetch=true;
			// Whatever order was used for this request, later requests default to descending date
			// order.
			Epic411_Constant.DateOrder=Epic411_Constant.Date_Decending;
		}catch(Exception e){}
		
		AddMsg=(Button) findViewById(R.id.AddMessage);
        AddMsg.setOnClickListener(this);
        // For profile users the add button is hidden, and tapping a row opens the audio list
        // screen instead of the inline message view.
        if(Epic411_Constant.profileUserCheck){
        	AddMsg.setVisibility(View.GONE);
        }
        
		Title=(TextView)findViewById(R.id.title);
		Title.setText("ORB Home - Photos");
		
		AudioNote=(Button)findViewById(R.id.voiceMsg);
		AudioNote.setOnClickListener(this);
		
		TextNote=(Button)findViewById(R.id.textMsg);
		TextNote.setOnClickListener(this);
		
		
		home=(Button)findViewById(R.id.homeBack);
		home.setOnClickListener(this);
				
		VideoNote=(Button)findViewById(R.id.videoMsg);
		VideoNote.setOnClickListener(this);
		
		mListView=(ListView)findViewById(R.id.textMsgList);
		
		listAdpter=new listAdapter(this);
		mListView.setAdapter(listAdpter);
		

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			
	        try{
	        if(Epic411_Constant.profileUserCheck){
	        	Epic411_TextMessages.carryData(position, Epic411_Constant.Banner);
	        	startActivity(new Intent(Epic411_PhotoMessages.this,Epic411_AudioMessagesList.class));
	        }
	        else{
	        	Epic411_TextMessages.MessageView(position,Epic411_PhotoMessages.this,findViewById(R.id.textMsgList),Epic411_PhotoMessages.this,Epic411_Constant.Banner);
	        }
	        }catch(Exception e){
	           Log.e("Media Exception======", e.toString()); 
	        }
		}
		});
		
		// Only the no-argument constructor is used, so visibleThreshold stays 0 and loading is
		// triggered only when the last row is in view.
		mListView.setOnScrollListener(new EndlessScrollListener());
		
	}
	
	
	/**
	 * Watches scroll positions and, once the last rows come into view, shows a progress dialog and
	 * after 500 ms refreshes the adapter and closes the dialog. The loading flag blocks a second
	 * trigger until totalItemCount grows past previousTotal.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		// The minimum amount of items to have below your current scroll position
		// before loading more.
		private int visibleThreshold = 0;

		private int currentPage = 0;
		private int previousTotal = 0;
		/**
		 * Starts true, so the first onScroll with rows only records the total: for a total of 10
		 * it sets previousTotal to 10 and currentPage to 1 and clears loading.
		 */
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// Example with threshold 0: total 20, 8 visible, first visible 12 gives 20 - 8 = 12 <=
			// 12, so the load step runs.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				
			
		        final ProgressDialog progressDialog = new ProgressDialog(Epic411_PhotoMessages.this);
		        progressDialog.setMessage("Please wait................");
		        progressDialog.show();
		                
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	int page=currentPage+1;
		                
		             listAdpter.notifyDataSetChanged();
		             progressDialog.cancel();  
		             
		            }
		        }, 500); 
		        // Set at once, not in the delayed runnable, so scroll events during the 500 ms
		        // delay cannot open more dialogs; it is cleared again only when the row count
		        // grows.
		        loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}
	
	/**
	 * Each button is tested separately. The three message-type buttons start their screen and
	 * finish this one, so back does not return here.
	 */
	public void onClick(View v) {
		
		if(v==home){
			finish();
		}
		
		if(v==TextNote){
			Intent Text = new Intent(Epic411_PhotoMessages.this, Epic411_TextMessages.class);
			startActivity(Text);
			finish();
		}
		
		if(v==AudioNote){
			Intent audio = new Intent(Epic411_PhotoMessages.this, Epic411_AudioMessages.class);
			startActivity(audio);
			finish();
		}
		
		if(v==VideoNote){
			Intent video = new Intent(Epic411_PhotoMessages.this, Epic411_VideoMessages.class);
			startActivity(video);
			finish();
		}
			
		if(v==AddMsg){
			
		 // Without Wi-Fi the user must confirm before the send screen opens; with Wi-Fi it opens
		 // directly.
		 if(!Epic411_Constant.checkWifi(this)){
				WiFisendNotificationAlert();
			}
			else{
		      sendBannerMessage();
			 }
		}
	}
	
	/**
	 * On first launch this runs right after onCreate, which has already requested the list, so
	 * that resume does not request it again. Later resumes use the current DateOrder.
	 */
	protected void onResume() {
		super.onResume();
		if(skipNextResumeFetch){
			skipNextResumeFetch=false;
			return;
		}
		try{Epic411_TextMessages.getMessageResponse=true;
		Epic411_Constant.GetAllOrbMessagesList(Epic411_Constant.ORBBytesHomeDeviceID, Epic411_Constant.Banner, Epic411_Constant.DateOrder, this, this);
		Epic411_Constant.DateOrder=Epic411_Constant.Date_Decending;
		}catch(Exception e){}
	}

	/**
	 * getMessageResponse decides whether the reply is a list or a delete result. Exceptions are
	 * logged and a bad reply is shown as a server error.
	 */
	@Override
	public void getServerValues(SoapObject result, int requestCode,
			boolean flag) {
		try{
		// getMessageResponse is a static flag shared with Epic411_TextMessages. Each list request
		// on this screen sets it to true, and when it is false the reply is treated as a delete
		// result.
		if(Epic411_TextMessages.getMessageResponse){
		Epic411_Constant.parseGetHomeNotifications(result,"GetAllOrbMessagesListResult");
		listAdpter.notifyDataSetChanged();
		}
		else{
			Epic411_TextMessages.deleteResponse(result, this, Epic411_Constant.Banner, this);
		}
		}catch(Exception e){
			Log.e("Server Exception======", e.toString());
			Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setServerError(int requestCode, String errorMsg) {}
	
	/**
	 * Builds the sort popup. Each sort button first sends a new request using the current order
	 * value and only then calls the matching order method in Epic411_Constant, so the request uses
	 * the value from before that call.
	 */
	private void popUpWindow() {
		final LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.sorting_order, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		Button SortingByDate=(Button)popupView.findViewById(R.id.SortByDate);
		Button SortingByUser=(Button)popupView.findViewById(R.id.SortByUserName);
		Button cancel=(Button)popupView.findViewById(R.id.cancel);
		
		SortingByDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Epic411_Constant.getTextMessage(Epic411_Constant.ORBBytesHomeDeviceID, Epic411_Constant.Banner, Epic411_Constant.DateOrder, Epic411_PhotoMessages.this, Epic411_PhotoMessages.this);
				 Epic411_Constant.dateSortOrder();
			 popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
		
		SortingByUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
	         	 Epic411_Constant.getTextMessage(Epic411_Constant.ORBBytesHomeDeviceID, Epic411_Constant.Banner, Epic411_Constant.UserSortOrder, Epic411_PhotoMessages.this, Epic411_PhotoMessages.this);
	         	 Epic411_Constant.userSortingOrder();
	         popupWindow.dismiss();
	       }
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Binds each row from the Epic411_Home lists by position. getCount uses FullName's size, so
	 * SendingDate, Message, MessageStatus and GetPhoto must have at least as many entries or
	 * binding will fail.
	 */
	public class listAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public listAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(Epic411_PhotoMessages.this.getApplicationContext());
		}

		public int getCount() {
			return Epic411_Home.FullName.size();
		}

		public Object getItem(int position) {
			// The item is the position itself; rows are looked up in the static lists by index,
			// not through getItem.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			ViewHolder _holder = null;
			// A new row is inflated and its views cached in a ViewHolder only when no recycled
			// view is given; otherwise the cached holder is reused.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.voice_home, null);
				_holder = new ViewHolder();
				_holder._image = (ImageView) vi.findViewById(R.id.Icon);
				_holder.userName = (TextView) vi.findViewById(R.id.userInfo);
				_holder.dateTime = (TextView) vi.findViewById(R.id.dateTime);
				_holder.image=(ImageView) vi.findViewById(R.id.textIcon);
				vi.setTag(_holder);
			} else {
				_holder = (ViewHolder) vi.getTag();
			}
			// The listener is replaced on every bind so that a recycled row opens the photo for
			// its current position, not the one it was first built for.
			_holder._image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		           
		           try{
		           final ProgressDialog progressDialog = new ProgressDialog(activity);
                   progressDialog.setMessage("Connecting to server.Please wait................");
                   progressDialog.show();
		        	 
                     // The display screen is started 100 ms after the progress dialog appears, and
                     // the dialog is dismissed in the same runnable.
                     new Handler().postDelayed(new Runnable() {
    		            public void run() {

    		            	// The URL is read from Message when the runnable runs, not when the
    		            	// row was bound.
    		            	Epic411_PhotoNotifications.msgURL=msgURL=Epic411_Home.Message.get(position).toString();
    		    			Intent displayImage = new Intent(Epic411_PhotoMessages.this,Epic411_DisplayImage.class);
    		    			startActivity(displayImage);
    		    		    
    		            	progressDialog.dismiss();
    		            }
    		        }, 100); 
		               
				  
		          
		           }catch(Exception e){
		        	   Log.e("Media Exception======", e.toString()); 
		           }

				}
			});
			
			_holder.userName.setText(Epic411_Constant.sentName()+Epic411_Home.FullName.get(position));
			_holder.dateTime.setText(Epic411_Home.SendingDate.get(position).toString());
			// Message holds the URL loaded into the row's main image, and GetPhoto holds the URL
			// for the smaller icon. Each view's tag is set to the URL it is about to load.
			_holder._image.setTag(Epic411_Home.Message.get(position).toString());
			// The colour comes from the message's status string and is applied to both the name
			// and the date text.
			int getColorcode=Epic411_Constant.ColorCode(Epic411_Home.MessageStatus.get(position).toString());
			 
			_holder.userName.setTextColor(getColorcode);
			_holder.dateTime.setTextColor(getColorcode);
			imageLoader.DisplayImage(Epic411_Home.Message.get(position).toString(),activity,_holder._image);
			_holder.image.setTag(Epic411_Home.GetPhoto.get(position).toString());
			imageLoader.DisplayImage(Epic411_Home.GetPhoto.get(position).toString(), activity, _holder.image);
			return vi;
		}
		
		class ViewHolder {
			public TextView userName;
			public TextView dateTime;
			public ImageView _image;
			public ImageView image;
		}
	}
	
	/**
	 * The dialog cannot be dismissed with back; "Yes" goes on to sendBannerMessage and "Do
	 * nothing" just closes the dialog.
	 */
	private void WiFisendNotificationAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Wi-Fi not active or out of range - send message anyway?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
		public void onClick(DialogInterface dialog, int id) {
			sendBannerMessage();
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
	
	 /**
	  * Prepares the shared state for a new message: the recipient is this device's own id, the
	  * message, status and category ids are "0", and parserRequest names the result key that
	  * Epic411_SendPhotoMessage reads from the upload reply.
	  */
	 private void sendBannerMessage() {
	  Epic411_Constant.ToDeviceId=Epic411_Constant.Epic411_DeviceId;
	  Epic411_Constant.messageId="0";
	  Epic411_Constant.messageStatus="0";
	  Epic411_GetStoreType.StoreCatId="0";
	  sendFreshMessage=true;
	  Epic411_Constant.parserRequest="SendORByteMesssgesResult";
	  startActivity(new Intent(Epic411_PhotoMessages.this,Epic411_SendPhotoMessage.class));
	 }

}
