/*
 * Shows the photo messages held in the parallel lists on Epic411_Home (FullName, Message,
 * SendingDate, MessageStatus, GetPhoto, messageDeviceId), all indexed by row position. From this
 * screen the user can open a photo, open a sender's profile, switch to the text, audio or video
 * screens, or ask for the list again in another sort order. Requests go through Epic411_Constant
 * helpers with this activity as the OnWebServiceProcessXML callback, and parserMethod records
 * which request was last sent so getServerValues knows how to treat the SOAP response. After a
 * list is parsed, the adapter is refreshed, the badge counts are updated and checkedUser is
 * rebuilt with one "false" per row.
 */
package com.ralrinia.epic411.notifications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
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
import com.ralrinia.epic411.utilities.Epic411_DisplayImage;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_PhotoNotifications extends Activity implements
		OnClickListener, OnWebServiceProcessXML {
	private Button home,AudioNote,VideoNote,TextNote,SortList;
	private TextView Title,TextCount,AudioCount,VideoCount,photoCount;
	private ListView mListView;
	/**
	 * Set to the tapped row's Message entry just before Epic411_DisplayImage is started.
	 */
	static public String msgURL="";
	public listAdapter listAdpter;
	/**
	 * Holds one "true" or "false" string per row, at the same indices as Epic411_Home.FullName; it
	 * is static, so every instance of this screen shares it.
	 */
	private static Vector<String> checkedUser;
	/**
	 * Name of the result expected from the last request; the value "UpdateStatusResult" makes
	 * getServerValues reload the list instead of parsing the response.
	 */
	private String parserMethod="GetMessagesResult";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_notifications);
		checkedUser = new Vector<String>();
		Title = (TextView) findViewById(R.id.title);
		TextCount = (TextView) findViewById(R.id.txtCount);
		AudioCount= (TextView) findViewById(R.id.audioCount);
		VideoCount= (TextView) findViewById(R.id.videoCount);
		photoCount= (TextView) findViewById(R.id.photoCount);
		// Title must already be found before this call, because getData may set its text for the
		// sent-messages case.
		getData();
		Epic411_Home.setMessageCheck(getApplicationContext());
		SortList=(Button) findViewById(R.id.sortButton);
		SortList.setOnClickListener(this);
		RelativeLayout Layout = (RelativeLayout) findViewById(R.id.RLayout_71);
		Layout.setVisibility(RelativeLayout.GONE);
		AudioNote = (Button) findViewById(R.id.voiceMsg);
		AudioNote.setOnClickListener(this);
		TextNote = (Button) findViewById(R.id.textMsg);
		TextNote.setOnClickListener(this);
		
		home = (Button) findViewById(R.id.homeBack);
		home.setOnClickListener(this);
		
				
		VideoNote = (Button) findViewById(R.id.videoMsg);
		VideoNote.setOnClickListener(this);
		
		// Sizes checkedUser to the current FullName before the adapter exists, because getView
		// reads checkedUser.elementAt(position) for every row and would throw if the vector were
		// shorter.
		putValue();
		mListView = (ListView) findViewById(R.id.textMsgList);
		listAdpter = new listAdapter(this);
		mListView.setAdapter(listAdpter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				try {
					// position indexes the parallel lists on Epic411_Home; the sender name and
					// device id are handed to the next screen through static Epic411_Constant
					// fields.
					Epic411_Constant.SENDERNAME = Epic411_Home.FullName.get(
							position).toString();
					Epic411_Constant.FromMessageId = Epic411_Home.messageDeviceId
							.get(position).toString();
					startActivity(new Intent(Epic411_PhotoNotifications.this,
							Epic411_PhotoNotificationsList.class));
				} catch (Exception e) {
					Log.e("Media Exception======", e.toString());
				}
			}
		});
		mListView.setOnScrollListener(new EndlessScrollListener());
	}

	/**
	 * Starts with loading true; the first time totalItemCount grows past previousTotal, it records
	 * that total, increments currentPage and clears loading. When the end of the list comes within
	 * visibleThreshold rows, it shows a dialog and refreshes the adapter after 500 ms. Example
	 * with the default threshold 0: total 10, visible 6, first 4 gives 10-6=4 <= 4+0, so it fires.
	 */
	public class EndlessScrollListener implements
			AbsListView.OnScrollListener {
		private int visibleThreshold = 0;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
				if (loading) {
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
						currentPage++;

					}
				}
				if (!loading
						&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
					final ProgressDialog progressDialog = new ProgressDialog(
							Epic411_PhotoNotifications.this);
					progressDialog.setMessage("Please wait................");
					progressDialog.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							int nextPage = currentPage + 1;
							listAdpter.notifyDataSetChanged();
							progressDialog.cancel();
						}
					}, 500);

					// Setting loading again stops every later onScroll callback from opening
					// another dialog until totalItemCount exceeds previousTotal.
					loading = true;

				}

			
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}
	public void putValue() {
		checkedUser.removeAllElements();
		for (int i = 0; i < Epic411_Home.FullName.size(); i++) {
			checkedUser.addElement("false");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is handed to Epic411_AudioNotifications.sendRecorded, with this activity as
		// both context and callback.
		Epic411_AudioNotifications.sendRecorded(requestCode, data, this, this);
	}

	protected void onResume() {
		super.onResume();
		// The flag is cleared before ReplyPrivateAlert runs, so the alert fires once and not on
		// every later resume.
		if (Epic411_AudioNotifications.readMessageCheck) {
			Epic411_AudioNotifications.readMessageCheck = false;
			Epic411_AudioNotifications.ReplyPrivateAlert(Epic411_TextNotificationsList.index,this,
					findViewById(R.id.textMsgList),this);
		}
	}

	/**
	 * Each navigation button starts its sibling screen and then finishes this one, so the new
	 * screen replaces it on the back stack.
	 */
	public void onClick(View v) {
		if (v == home) {
			finish();
		}
		if (v == TextNote) {
			startActivity(new Intent(Epic411_PhotoNotifications.this,
					Epic411_TextNotifications.class));
			finish();
		}
		if(v==AudioNote)
		{
			startActivity(new Intent(Epic411_PhotoNotifications.this,
					Epic411_AudioNotifications.class));
			finish();
		}
		if(v==VideoNote)
		{
			startActivity(new Intent(Epic411_PhotoNotifications.this,
					Epic411_VideoNotifications.class));
			finish();
		}
		if (v == SortList) {
			popUpWindow();
		}
	}

	/**
	 * The row count comes from FullName; getItem returns the position, not data, because each row
	 * reads the parallel lists on Epic411_Home directly.
	 */
	public class listAdapter extends BaseAdapter implements OnClickListener {
		private LayoutInflater inflater = null;
		private Activity activity;
		public ImageLoader imageLoader;
		public listAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(Epic411_PhotoNotifications.this.getApplicationContext());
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

		class ViewHolder {
			public TextView userName;
			public TextView dateTime;
			public ImageView _image;
			public ImageView image;
			private CheckBox userChecked;
			private Button saveAs;
		}

		public View getView(final int position, View coNvertView,
				ViewGroup parent) {
			View vi = coNvertView;
			ViewHolder _holder;
			// The checkbox and textIcon listeners are attached only when a row is first inflated,
			// because their handler finds the row from the view's tag or from getPositionForView
			// rather than from captured state.
			if (vi == null) {
				vi = inflater.inflate(R.layout.voice_msg_items, null);
				_holder = new ViewHolder();
				_holder._image = (ImageView) vi.findViewById(R.id.Icon);
				_holder.userName = (TextView) vi.findViewById(R.id.userInfo);
				_holder.dateTime = (TextView) vi.findViewById(R.id.dateTime);
				_holder.userChecked = (CheckBox) vi.findViewById(R.id.selectUser);
				_holder.userChecked.setButtonDrawable(R.drawable.arrow_1);
				_holder.userChecked.setOnClickListener(this);
				_holder.image = (ImageView) vi.findViewById(R.id.textIcon);
				_holder.image.setOnClickListener(this);
				vi.setTag(_holder);
			} else
				_holder = (ViewHolder) vi.getTag();
			// This listener is attached again on every bind because it captures position, and a
			// recycled row would otherwise open the wrong message.
			_holder._image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						final ProgressDialog progressDialog = new ProgressDialog(activity);
						progressDialog.setMessage("Connecting to server.Please wait................");
						progressDialog.show();
						Handler handler = new Handler();
						// The 100 ms delay lets the progress dialog appear before the image screen
						// starts and the read-status request is sent.
						handler.postDelayed(new Runnable() {
							public void run() {
								msgURL = Epic411_Home.Message
								.get(position).toString();
								startActivity(new Intent(Epic411_PhotoNotifications.this,
								Epic411_DisplayImage.class));
								// parserMethod has to change before ReadMessageStatus, so that its
								// response triggers getData instead of being parsed as a list.
								parserMethod="UpdateStatusResult";
								Epic411_Constant.ReadMessageStatus(position,Epic411_PhotoNotifications.this, Epic411_PhotoNotifications.this);
								progressDialog.dismiss();
							}
						}, 100);
					} catch (Exception e) {
						Log.e("Media Exception======", e.toString());
					}
				}
			});
			_holder.userName.setText(Epic411_Constant.sentName()
					+ Epic411_Home.FullName.get(position));
			_holder.dateTime.setText(Epic411_Home.SendingDate.get(position)
					.toString());
				_holder._image.setTag(Epic411_Home.Message.get(position)
					.toString());
			// The color comes from the message's status string and is applied to both the name and
			// the date.
			int getColorcode=Epic411_Constant.ColorCode(Epic411_Home.MessageStatus.get(position).toString());
			_holder.userName.setTextColor(getColorcode);
			_holder.dateTime.setTextColor(getColorcode);
			imageLoader.DisplayImage(Epic411_Home.Message.get(position).toString(), activity, _holder._image);
			_holder.image.setTag(Epic411_Home.GetPhoto.get(position)
					.toString());
			imageLoader.DisplayImage(Epic411_Home.GetPhoto.get(position).toString(), activity,_holder.image);
			// The checked state is restored from checkedUser on every bind, since a recycled row
			// still carries the state of the row it showed before.
			if (checkedUser.elementAt(position).toString()
					.compareTo("true") == 0) {
				_holder.userChecked.setChecked(true);
			} else
				_holder.userChecked.setChecked(false);
			// The position is stored as an Integer so that onClick can find which checkedUser
			// entry to update.
			_holder.userChecked.setTag(position);

			return vi;
		}

		/**
		 * For the checkbox, removing and then inserting at the same index replaces the entry
		 * without changing the vector's length, so indices stay aligned with FullName. For the
		 * sender photo, the row is worked out with getPositionForView.
		 */
		public void onClick(View v) {
			if (v.getId() == R.id.selectUser) {
				CheckBox buttonEdit = (CheckBox) v;
				Integer _pos = (Integer) buttonEdit.getTag();
				if (buttonEdit.isChecked()) {
					buttonEdit.setChecked(true);
					checkedUser.removeElementAt(_pos.intValue());
					Log.e("Checked Postion", _pos.intValue() + "true");
					checkedUser
							.insertElementAt("true", _pos.intValue());
					Log.e("Checked Postion", _pos.intValue() + "true");
				} else {
					buttonEdit.setChecked(false);
					checkedUser.removeElementAt(_pos.intValue());
					checkedUser.insertElementAt("false", _pos.intValue());
					Log.e("UnChecked Postion", _pos.intValue() + "false");
				}
			} else if (v.getId() == R.id.textIcon) {
				Epic411_Constant.profileUserCheck = true;
				Epic411_Constant.ToDeviceId = Epic411_Home.messageDeviceId.get(mListView.getPositionForView(v)).toString();
				startActivity(new Intent(Epic411_PhotoNotifications.this, Epic411_ProfileView.class));
			}
		}

	}

	/**
	 * After a read-status update the response itself is ignored and the list is fetched again
	 * through getData. Any other response is parsed under parserMethod, and then the list, badges
	 * and checkedUser are refreshed; parse errors are only logged.
	 */
	public void getServerValues(SoapObject response, int func, boolean status) {
		if(parserMethod.trim().compareTo("UpdateStatusResult")==0)
		{
		getData();
		}
		else
		{
			try{
				Epic411_Constant.parseGetNotifications(response,parserMethod);
				listAdpter.notifyDataSetChanged();
				SetCount();
				putValue();
				} catch (Exception e) {
					Log.e("Parse Exception======", e.toString());
				}
		}
	}
	public void setServerError(int functionName, String msg) {
	}

	/**
	 * The date and user buttons each request sent messages through SetMessages when deleteORBCheck
	 * is set, and received messages through getTextMessage otherwise. Each sets parserMethod to
	 * match, then updates the sort state in Epic411_Constant and closes the popup.
	 */
	private void popUpWindow() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.sorting_order, null);

		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button SortingByDate = (Button) popupView.findViewById(R.id.SortByDate);
		Button SortingByUser = (Button) popupView
				.findViewById(R.id.SortByUserName);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		SortingByDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Epic411_Constant.deleteORBCheck) {
					parserMethod="SetMessagesResult";
					Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Banner,Epic411_Constant.DateOrder,Epic411_PhotoNotifications.this,Epic411_PhotoNotifications.this);
				}else
				{
				parserMethod="GetMessagesResult";
				Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Banner, Epic411_Constant.DateOrder,Epic411_PhotoNotifications.this,Epic411_PhotoNotifications.this);
				}
				Epic411_Constant.dateSortOrder();
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
		SortingByUser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (Epic411_Constant.deleteORBCheck) {
					parserMethod="SetMessagesResult";
					Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Banner,Epic411_Constant.UserSortOrder,Epic411_PhotoNotifications.this,Epic411_PhotoNotifications.this);
				}else
				{
				parserMethod="GetMessagesResult";
				Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Banner, Epic411_Constant.UserSortOrder,Epic411_PhotoNotifications.this,Epic411_PhotoNotifications.this);
				}
				Epic411_Constant.userSortingOrder();
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);

		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Each badge is visible only when setCountCheck accepts its count string, and its text is set
	 * either way; any exception here is swallowed, leaving the badges as they were.
	 */
	private void SetCount()
	{
		try{
		if(setCountCheck(Epic411_Constant.TextCount))
		{
			TextCount.setVisibility(TextView.VISIBLE);
		}
		else
			TextCount.setVisibility(TextView.GONE);
		if(setCountCheck(Epic411_Constant.AudioCount))
		{
			AudioCount.setVisibility(TextView.VISIBLE);
		}
		else
			AudioCount.setVisibility(TextView.GONE);
		if(setCountCheck(Epic411_Constant.VideoCount))
		{
			VideoCount.setVisibility(TextView.VISIBLE);
		}
		else
			VideoCount.setVisibility(TextView.GONE);
		if(setCountCheck(Epic411_Constant.PhotoCount))
		{
			photoCount.setVisibility(TextView.VISIBLE);
		}
		else
			photoCount.setVisibility(TextView.GONE);
		TextCount.setText(Epic411_Constant.TextCount);
		AudioCount.setText(Epic411_Constant.AudioCount);
		VideoCount.setText(Epic411_Constant.VideoCount);
		photoCount.setText(Epic411_Constant.PhotoCount);
		}catch(Exception e){}
	}
	/**
	 * The count is accepted when its trimmed text is neither blank nor "0". For example, " 0 "
	 * trims to "0" and gives false, "3" gives true and "" gives false. A null count throws, and
	 * SetCount swallows that exception.
	 */
	private boolean setCountCheck(String count)
	{
		boolean countCheck=false;
		if (count.trim().length() > 0 && count.trim().compareTo("0")!=0) {
			countCheck=true;
		}
		return countCheck;
	}
	/**
	 * Picks one of three requests. Search history is requested when SerachHistoryCheck is set;
	 * otherwise sent messages are requested when deleteORBCheck is set, with the title changed to
	 * match; otherwise received messages are requested. parserMethod is set before each request so
	 * the callback can parse it, and failures are ignored.
	 */
	private void getData(){
		try {
			if (Epic411_Constant.SerachHistoryCheck) {
				parserMethod = "SearchHistoryResult";
				Epic411_Constant.serachHistory(
						Epic411_HistorySearch.TimeRange, Epic411_Constant.Banner,
						Epic411_HistorySearch.EpicUsername, Epic411_Constant.stringToInt(
								Epic411_GetStoreType.StoreCatId),
						Epic411_PhotoNotifications.this,
						Epic411_PhotoNotifications.this);
			} else {
				if (Epic411_Constant.deleteORBCheck) {
					Title.setText("Sent Messages");
					parserMethod = "SetMessagesResult";
					Epic411_Constant.SetMessages(
							Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Banner,
							Epic411_Constant.DateOrder,
							Epic411_PhotoNotifications.this,
							Epic411_PhotoNotifications.this);
				} else {
					parserMethod = "GetMessagesResult";
					Epic411_Constant.getTextMessage(
							Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Banner,
							Epic411_Constant.DateOrder,
							Epic411_PhotoNotifications.this,
							Epic411_PhotoNotifications.this);
				}
				// Only on the non-search path, DateOrder is reset after the request has been
				// issued, so the next default request uses Date_Decending whatever sort was chosen
				// before.
				Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;
			}
		} catch (Exception e) {
		}
	}
}
