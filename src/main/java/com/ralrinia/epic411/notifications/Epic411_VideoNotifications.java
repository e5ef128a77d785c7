/*
 * Shows the user's video messages, held in the parallel static lists on Epic411_Home, and lets
 * them be opened, re-sorted or swapped for another message type. getData picks one of three
 * web-service requests through Epic411_Constant and stores in parserMethod the result name to
 * expect. The reply comes back to getServerValues, which either re-fetches or parses and then
 * refreshes the adapter, the count badges and checkedUser. Tapping a row's icon plays the video
 * URL and sends a read-status update, and that update's reply starts a new fetch.
 */
package com.ralrinia.epic411.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_VideoNotifications extends Activity implements OnClickListener,OnWebServiceProcessXML {

	private ListView mListView;
	private Button AudioNote, TextNote, home, SortList, photoNote;
	public listAdapter listAdpter;
	private TextView Title, TextCount, AudioCount, VideoCount, photoCount;
	/**
	 * One "true"/"false" string per row, index-aligned with Epic411_Home.FullName; it is static,
	 * so every instance of this screen shares it, and putValue rebuilds it to the current list
	 * size.
	 */
	private static Vector<String> checkedUser;

	/**
	 * Set just before each request and read by getServerValues to decide how to treat the reply,
	 * so a request sent without updating it is handled as whatever was asked last.
	 */
	private String parserMethod = "GetMessagesResult";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.text_notifications);
		
		checkedUser = new Vector<String>();

		Title = (TextView) findViewById(R.id.title);

		TextCount = (TextView) findViewById(R.id.txtCount);

		AudioCount = (TextView) findViewById(R.id.audioCount);

		VideoCount = (TextView) findViewById(R.id.videoCount);

		photoCount = (TextView) findViewById(R.id.photoCount);
		
		// Must run after Title is found: the sent-messages path calls Title.setText before its
		// request, and a NullPointerException there would be swallowed by getData's catch, so no
		// request would go out.
		getData();

		Epic411_Home.setMessageCheck(getApplicationContext());

		SortList = (Button) findViewById(R.id.sortButton);
		SortList.setOnClickListener(this);
		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.RLayout_71);
		rLayout.setVisibility(View.GONE);

		AudioNote = (Button) findViewById(R.id.voiceMsg);
		AudioNote.setOnClickListener(this);

		TextNote = (Button) findViewById(R.id.textMsg);
		TextNote.setOnClickListener(this);

		home = (Button) findViewById(R.id.homeBack);
		home.setOnClickListener(this);

		photoNote = (Button) findViewById(R.id.PhotoMsg);
		photoNote.setOnClickListener(this);

		// Sizes checkedUser to whatever FullName holds now, which may still be data from an
		// earlier screen; getServerValues calls putValue again once the reply is parsed.
		putValue();

		mListView = (ListView) findViewById(R.id.textMsgList);
		// The adapter reads the static Epic411_Home lists directly, so rows show their current
		// contents until the reply replaces them.
		listAdpter = new listAdapter(Epic411_VideoNotifications.this);
		mListView.setAdapter(listAdpter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				try {
					// The tapped position indexes FullName and messageDeviceId in parallel; the
					// values go into static fields on Epic411_Constant for the list screen to
					// read. If either lookup throws, the error is logged and no screen opens.
					Epic411_Constant.SENDERNAME = Epic411_Home.FullName.get(
							position).toString();
					Epic411_Constant.FromMessageId = Epic411_Home.messageDeviceId.get(
							position).toString();

					startActivity(new Intent(Epic411_VideoNotifications.this,
							Epic411_VideoNotificationsList.class));

				} catch (Exception e) {

					Log.e("Text Exception======", e.toString());
				}

			}
		});

	}

	public void putValue() {
		// Clears first, so the vector always ends with exactly one "false" per name; for three
		// names it becomes ["false","false","false"].
		checkedUser.removeAllElements();
		for (int i = 0; i < Epic411_Home.FullName.size(); i++) {
			checkedUser.addElement("false");

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All result handling is delegated, with this activity passed both as the context and as
		// the web-service callback.
		Epic411_AudioNotifications.sendRecorded(requestCode, data, this, this);
	}

	protected void onResume() {
		super.onResume();

		// The static flag is cleared before the alert is shown so it fires once per time it is
		// set; the row index comes from Epic411_TextNotificationsList.index.
		if (Epic411_AudioNotifications.readMessageCheck) {
			Epic411_AudioNotifications.readMessageCheck = false;

			Epic411_AudioNotifications.ReplyPrivateAlert(
					Epic411_TextNotificationsList.index,
					Epic411_VideoNotifications.this, findViewById(R.id.textMsgList),
					Epic411_VideoNotifications.this);

		}

	}

	/**
	 * Each check compares view identity. The message-type buttons start the other screen and then
	 * finish this one, so it does not stay on the back stack.
	 */
	public void onClick(View v) {
		if (v == home) {
			finish();
		}

		if (v == TextNote) {

			Intent i4 = new Intent(Epic411_VideoNotifications.this,
					Epic411_TextNotifications.class);
			startActivity(i4);
			finish();

		}

		if (v == AudioNote) {

			Intent i4 = new Intent(Epic411_VideoNotifications.this,
					Epic411_AudioNotifications.class);
			startActivity(i4);
			finish();
		}
		if (v == photoNote) {

			Intent i4 = new Intent(Epic411_VideoNotifications.this,
					Epic411_PhotoNotifications.class);
			startActivity(i4);
			finish();
		}
		if (v == SortList) {
			popUpWindow();
		}

	}

	/**
	 * A reply to a read-status update only triggers a fresh fetch. Any other reply fills the
	 * shared lists, then refreshes rows, badges and checked state in that order. Exceptions are
	 * logged, and the list is left as it was.
	 */
	public void getServerValues(SoapObject response, int taskId, boolean status) {
		try {
			// compareTo returning 0 means the trimmed name equals "UpdateStatusResult", i.e. the
			// reply answers a read-status update sent from a row tap.
			if (parserMethod.trim().compareTo("UpdateStatusResult") == 0) {

				getData();

			} else {
				Epic411_Constant.parseGetNotifications(response, parserMethod);
				listAdpter.notifyDataSetChanged();
				SetCount();
				putValue();

			}

		} catch (Exception e) {
			Log.e("Video Notifications Exception======", e.toString());
		}

	}

	/**
	 * getCount follows FullName.size(), and getView indexes FullName, SendingDate, MessageStatus,
	 * GetPhoto and Message with the same position, so all of these lists must have at least as
	 * many entries as FullName; getItem and getItemId just return the position.
	 */
	public class listAdapter extends BaseAdapter implements OnClickListener {
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public listAdapter(Activity a) {
			// Stored in the field declared at the end of the class and later passed to
			// imageLoader.DisplayImage.
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());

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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their child views cached in a ViewHolder stored as
			// the row's tag; recycled rows reuse that holder and skip the lookups.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.voice_msg_items, null);
				holder = new ViewHolder();
				holder._image = (ImageView) convertView
						.findViewById(R.id.Icon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.userInfo);
				holder.dateTime = (TextView) convertView
						.findViewById(R.id.dateTime);
				
				holder.userChecked = (CheckBox) convertView.findViewById(R.id.selectUser);
				holder.userChecked.setButtonDrawable(R.drawable.arrow_1);
				
				holder.image = (ImageView) convertView
				.findViewById(R.id.textIcon);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A final copy lets the anonymous listeners below compare the clicked view against
			// this row's own views.
			final ViewHolder rowHolder = holder;

			// Bound on every call so recycled rows open the profile of the current position
			holder.image.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					if (v == rowHolder.image) {
						try {
							Epic411_Constant.profileUserCheck = true;
							Epic411_Constant.ToDeviceId = Epic411_Home.messageDeviceId.get(
									position).toString();

							startActivity(new Intent(
									Epic411_VideoNotifications.this,
									Epic411_ProfileView.class));
						} catch (Exception e) {

							Log.e("Media Exception======", e.toString());
						}
					}
				}
			});

			// Also re-bound on each call, so a recycled row plays the video at its current
			// position.
			holder._image.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					if (v == rowHolder._image) {
						try {
							Log.e("Video URL ==========", Epic411_Home.Message
									.get(position).toString());
							Uri uri = Uri.parse(Epic411_Home.Message.get(
									position).toString());
							// ACTION_VIEW lets whatever app handles the URL play the video; if
							// startActivity throws, the catch below also skips the status update.
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							// Set before ReadMessageStatus so its reply is routed to getData for a
							// fresh fetch instead of being parsed as a message list.
							parserMethod = "UpdateStatusResult";
							Epic411_Constant.ReadMessageStatus(position,Epic411_VideoNotifications.this,Epic411_VideoNotifications.this);
						} catch (Exception e) {

							Log.e("Media Exception======", e.toString());
						}

					}

				}
			});


			holder.userName.setText(Epic411_Constant.sentName()
					+ Epic411_Home.FullName.get(position).toString());
			holder.dateTime.setText(Epic411_Home.SendingDate.get(position).toString());
			// Reset on every bind so a recycled row always shows the video icon.
			Bitmap b1 = ((BitmapDrawable) getResources().getDrawable(
					R.drawable.videomsgicon)).getBitmap();
			holder._image.setImageBitmap(b1);

			// One color from the message's status string is applied to both the name and the date
			// text.
			int getColorcode=Epic411_Constant.ColorCode(Epic411_Home.MessageStatus.get(position).toString());
			holder.userName.setTextColor(getColorcode);
			holder.dateTime.setTextColor(getColorcode);
			
			
			holder.image.setTag(Epic411_Home.GetPhoto.get(position).toString());

			imageLoader.DisplayImage(Epic411_Home.GetPhoto.get(position).toString(),
					activity, holder.image);

			return convertView;
		}

		/**
		 * Reads the row index from the CheckBox's Integer tag and swaps that entry in checkedUser
		 * by remove-then-insert, keeping the vector's length. With three rows, checking row 2
		 * turns ["false","false","false"] into ["false","false","true"].
		 */
		public void onClick(View v) {
			if (v.getId() == R.id.selectUser) {

				CheckBox buttonEdit = (CheckBox) v;
				Integer _pos = (Integer) buttonEdit.getTag();

				if (buttonEdit.isChecked()) {

					buttonEdit.setChecked(true); 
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

		class ViewHolder {
			private Button saveAs;
			public ImageView _image, image;
			public TextView userName, dateTime;
			private CheckBox userChecked;
		}

		private Activity activity;

	}

	/**
	 * Server errors are ignored, so the list keeps its current contents.
	 */
	public void setServerError(int taskId, String error) {

	}
	

	/**
	 * Both sort buttons resend the non-search request of getData, sent or received as chosen by
	 * deleteORBCheck, with DateOrder or UserSortOrder. They set parserMethod first so the reply is
	 * parsed, then call Epic411_Constant's matching sort-order method and dismiss the popup.
	 */
	private void popUpWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.sorting_order, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button SortingByDate = (Button) popupView.findViewById(R.id.SortByDate);
		Button SortingByUser = (Button) popupView
				.findViewById(R.id.SortByUserName);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		SortingByDate.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (Epic411_Constant.deleteORBCheck) {
					parserMethod = "SetMessagesResult";
					Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Video,
							Epic411_Constant.DateOrder, Epic411_VideoNotifications.this, Epic411_VideoNotifications.this);
				} else {
					parserMethod = "GetMessagesResult";
					Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Video,
							Epic411_Constant.DateOrder, Epic411_VideoNotifications.this, Epic411_VideoNotifications.this);
				}
				Epic411_Constant.dateSortOrder();
				popupWindow.dismiss();

			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
		SortingByUser.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (Epic411_Constant.deleteORBCheck) {
					parserMethod = "SetMessagesResult";
					Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Video,
							Epic411_Constant.UserSortOrder, Epic411_VideoNotifications.this, Epic411_VideoNotifications.this);
				} else {
					parserMethod = "GetMessagesResult";
					Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Video,
							Epic411_Constant.UserSortOrder, Epic411_VideoNotifications.this, Epic411_VideoNotifications.this);
				}
				Epic411_Constant.userSortingOrder();
				popupWindow.dismiss();

			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);

		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);

	}
	
	/**
	 * Each badge is shown only when setCountCheck accepts its count string; the texts are then
	 * copied in. Any exception, such as a null count, stops the method silently and leaves the
	 * remaining badges as they were.
	 */
	private void SetCount() {
		try {

			if (setCountCheck(Epic411_Constant.TextCount)) {
				TextCount.setVisibility(View.VISIBLE);
			} else {
				TextCount.setVisibility(View.GONE);
			}

			if (setCountCheck(Epic411_Constant.AudioCount)) {
				AudioCount.setVisibility(View.VISIBLE);
			} else {
				AudioCount.setVisibility(View.GONE);
			}

			if (setCountCheck(Epic411_Constant.VideoCount)) {
				VideoCount.setVisibility(View.VISIBLE);
			} else {
				VideoCount.setVisibility(View.GONE);
			}

			if (setCountCheck(Epic411_Constant.PhotoCount)) {
				photoCount.setVisibility(View.VISIBLE);
			} else {
				photoCount.setVisibility(View.GONE);
			}

			TextCount.setText(Epic411_Constant.TextCount);
			AudioCount.setText(Epic411_Constant.AudioCount);
			VideoCount.setText(Epic411_Constant.VideoCount);
			photoCount.setText(Epic411_Constant.PhotoCount);

		} catch (Exception e) {
		}
	}

	/**
	 * True only for a string that is non-blank after trimming and not exactly "0": " 0 " gives
	 * false, "" gives false, "12" gives true, "00" gives true.
	 */
	private boolean setCountCheck(String Count) {
		boolean countCheck = false;
		if (Count.trim().length() > 0) {
			if (Count.trim().compareTo("0") != 0) {
				countCheck = true;
			}
		}
		return countCheck;

	}
	
	
	/**
	 * History search takes priority and sends the search terms held on Epic411_HistorySearch, with
	 * StoreCatId converted by stringToInt. Otherwise deleteORBCheck chooses sent messages, which
	 * also retitles the screen, or received messages. Every exception is swallowed, so a failed
	 * request leaves the list unchanged with no log entry.
	 */
	private void getData() {
		try {
			if (Epic411_Constant.SerachHistoryCheck) {

				parserMethod = "SearchHistoryResult";
				Epic411_Constant.serachHistory(Epic411_HistorySearch.TimeRange,
						Epic411_Constant.Video, Epic411_HistorySearch.EpicUsername, Epic411_Constant.stringToInt(Epic411_GetStoreType.StoreCatId),
						Epic411_VideoNotifications.this, Epic411_VideoNotifications.this);

			} else {

				if (Epic411_Constant.deleteORBCheck) {
					Title.setText("Sent Messages");
					parserMethod = "SetMessagesResult";
					Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Video,
							Epic411_Constant.DateOrder, Epic411_VideoNotifications.this, Epic411_VideoNotifications.this);
				} else {
					parserMethod = "GetMessagesResult";
					Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Video, Epic411_Constant.DateOrder,
							Epic411_VideoNotifications.this, Epic411_VideoNotifications.this);
				}

				// Runs after the request has been sent, so that request used the earlier DateOrder
				// and later non-search fetches, such as the one after a read-status update, use
				// Date_Decending.
				Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;

			}

		} catch (Exception e) {
		}
	}


}
