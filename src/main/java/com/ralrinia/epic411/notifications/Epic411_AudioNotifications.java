/*
 * Lists audio messages held in shared lists on Epic411_Home and offers reply, call and resend
 * actions for them. onCreate calls getData, which picks a web-service request from static flags
 * (search history, sent or received) and records the expected result name in parserMethod.
 * getServerValues receives each reply: it either fetches again after a status update or parses the
 * reply into the shared lists, then refreshes the adapter, the count badges and the per-row
 * checkbox vector. The static helpers ReplyPrivateAlert, ReplyAllMessage, chooseMessageType and
 * sendRecorded take the activity and listener as arguments and hand data on through static fields
 * of Epic411_Constant and Epic411_TextNotificationsList.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_AudioNotifications extends Activity implements
		OnClickListener, OnWebServiceProcessXML {
	private Button home, SortList, VideoNote, photoNote;
	private ListView mListView;
	private Button TextNote;
	private TextView Title, TextCount, AudioCount, VideoCount, photoCount;
	/**
	 * Result name the pending request is expected to return. getServerValues uses it both to
	 * choose between fetching again and parsing, and as the key passed to parseGetNotifications.
	 * getData, the sort popup and the icon tap overwrite it before each request.
	 */
	private String parserMethod = "GetMessagesResult";
	/**
	 * Set by ReplyAllMessage as soon as the reply popup is built, before any option is picked.
	 */
	public static String sendParserMethod = "";
	/**
	 * One-shot flag read in onResume: when true it is cleared and the private-reply prompt is
	 * shown for Epic411_TextNotificationsList.index.
	 */
	public static boolean readMessageCheck = false;
	/**
	 * One "true" or "false" string per row, aligned by index with Epic411_Home.FullName; getView
	 * indexes it by position, so it must be at least as long as the list whenever rows are drawn.
	 */
	private static Vector<String> checkedUser;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_notifications);
		checkedUser = new Vector<String>();
		Title = (TextView) findViewById(R.id.title);
		TextCount = (TextView) findViewById(R.id.txtCount);
		AudioCount = (TextView) findViewById(R.id.audioCount);
		VideoCount = (TextView) findViewById(R.id.videoCount);
		photoCount = (TextView) findViewById(R.id.photoCount);
		// Title must already be bound here, because getData sets its text when sent messages are
		// requested.
		getData();
		Epic411_Home.setMessageCheck(getApplicationContext());
		SortList = (Button) findViewById(R.id.sortButton);
		SortList.setOnClickListener(this);
		RelativeLayout RLayout_superGroup = (RelativeLayout) this
				.findViewById(R.id.RLayout_71);
		RLayout_superGroup.setVisibility(View.GONE);
		VideoNote = (Button) findViewById(R.id.videoMsg);
		VideoNote.setOnClickListener(this);
		TextNote = (Button) findViewById(R.id.textMsg);
		TextNote.setOnClickListener(this);
		home = (Button) findViewById(R.id.homeBack);
		home.setOnClickListener(this);
		photoNote = (Button) findViewById(R.id.PhotoMsg);
		photoNote.setOnClickListener(this);
		// Sizes checkedUser to the current list before the adapter is attached; a shorter vector
		// would make elementAt throw in getView.
		putValue();
		mListView = (ListView) findViewById(R.id.textMsgList);
		listAdpter = new listAdapter(this);
		mListView.setAdapter(listAdpter);
		// Copies the sender name and device id for the tapped row into statics, stores the
		// position as lastIndex, then opens the detail list; an index past the shared lists is
		// caught and logged, and nothing opens.
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				try {
					Epic411_Constant.SENDERNAME = Epic411_Home.FullName.get(
							position).toString();
					Epic411_Constant.FromMessageId = Epic411_Home.messageDeviceId
							.get(position).toString();
					Epic411_TextNotifications.lastIndex = position;
					startActivity(new Intent(Epic411_AudioNotifications.this,
							Epic411_AudioNotificationsList.class));
				} catch (Exception e) {
					Log.e("Text Exception======", e.toString());
				}
			}
		});
	}

	/**
	 * Rebuilds the vector with one "false" per entry of FullName, clearing every tick; with three
	 * names it becomes ["false","false","false"]. It runs again after each parsed reply so its
	 * size follows the new data.
	 */
	public void putValue() {
		checkedUser.removeAllElements();
		for (int i = 0; i < Epic411_Home.FullName.size(); i++) {
			checkedUser.addElement("false");

		}
	}

	/**
	 * Row count is the size of FullName, and item and id are just the position; each row reads the
	 * parallel Epic411_Home lists at that same index.
	 */
	public class listAdapter extends BaseAdapter implements OnClickListener {
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;
		private Activity activity;

		public listAdapter(Activity act) {
			this.activity = act;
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

		/**
		 * A row view is inflated only when none is recycled, and its children are cached in a
		 * ViewHolder stored as the view's tag. Listeners that do not depend on position are
		 * attached only at inflation, while the _image listener is set again on every call because
		 * it captures position.
		 */
		public View getView(final int position, View convertView,ViewGroup parent) {
			final ViewHolder _holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.voice_msg_items, null);
				_holder = new ViewHolder();
				_holder._image = (ImageView) convertView
						.findViewById(R.id.Icon);
				_holder.userName = (TextView) convertView
						.findViewById(R.id.userInfo);
				_holder.dateTime = (TextView) convertView
						.findViewById(R.id.dateTime);
				_holder.userChecked = (CheckBox) convertView
						.findViewById(R.id.selectUser);
				_holder.userChecked
						.setButtonDrawable(R.drawable.arrow_1);
				_holder.userChecked.setOnClickListener(this);
				_holder.image = (ImageView) convertView
						.findViewById(R.id.textIcon);
				// Attached once per inflated view, so it finds its row through userChecked's tag,
				// which the end of getView updates on every bind. This keeps it correct after the
				// view is recycled for another row.
				_holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v == _holder.image) {
							try {
								Epic411_Constant.profileUserCheck = true;
								Epic411_Constant.ToDeviceId = Epic411_Home.messageDeviceId
										.get((Integer) _holder.userChecked.getTag()).toString();
								startActivity(new Intent(
										Epic411_AudioNotifications.this,
										Epic411_ProfileView.class));
							} catch (Exception e) {
								Log.e("Media Exception======", e.toString());
							}
						}
					}

				});
				convertView.setTag(_holder);
			} else {
				_holder = (ViewHolder) convertView.getTag();
			}

			// Opens the message text at position as a URI with ACTION_VIEW, then sends a status
			// update for that position.
			_holder._image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v == _holder._image) {
						try {
							Uri uri = Uri.parse(Epic411_Home.Message.get(
									position).toString());

							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							// Set before ReadMessageStatus sends its request so that the reply is
							// routed to the refetch branch of getServerValues.
							parserMethod = "UpdateStatusResult";
							Epic411_Constant.ReadMessageStatus(position,
									Epic411_AudioNotifications.this,
									Epic411_AudioNotifications.this);
						} catch (Exception e) {
							Log.e("Media Exception======", e.toString());
						}
					}
				}

			});

			_holder.userName
					.setText(Epic411_Constant.sentName()
							+ Epic411_Home.FullName.get(position).toString());
			_holder.dateTime.setText(Epic411_Home.SendingDate.get(position)
					.toString());
			// The same colour from the message status goes to both name and date.
			int getColorcode = Epic411_Constant.ColorCode(Epic411_Home.MessageStatus.get(position).toString());
			_holder.userName.setTextColor(getColorcode);
			_holder.dateTime.setTextColor(getColorcode);
			// The photo URL is stored as the image's tag before ImageLoader is asked to fill that
			// same view.
			_holder.image.setTag(Epic411_Home.GetPhoto.get(position)
					.toString());
			imageLoader.DisplayImage(Epic411_Home.GetPhoto.get(position)
					.toString(), activity, _holder.image);
			// A recycled view keeps the previous row's tick, so the state is always set from
			// checkedUser.
			if (((String) checkedUser.elementAt(position)).toString()
					.compareTo("true") == 0) {

				_holder.userChecked.setChecked(true);

			} else {
				_holder.userChecked.setChecked(false);

			}
			// Position read back by the checkbox click handler and by the profile icon listener.
			_holder.userChecked.setTag(position);
			return convertView;
		}

		/**
		 * Child views of one row, looked up once per inflated view.
		 */
		class ViewHolder {
			public ImageView _image;
			public TextView userName;
			public TextView dateTime;
			public ImageView image;
			private CheckBox userChecked;
			private Button saveAs;

		}

		/**
		 * The CheckBox has already toggled when this runs. The entry at the tagged position is
		 * replaced by removing it and inserting at the same index, so the vector length stays
		 * unchanged. For example, ticking row 2 turns element 2 into "true".
		 */
		@Override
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

	}

	/**
	 * The three message-type buttons open their sibling screen and finish this one, so the screens
	 * replace each other instead of stacking. Sort opens the ordering popup.
	 */
	public void onClick(View v) {
		if (v == home) {
			finish();
		}
		if (v == TextNote) {
			startActivity(new Intent(this, Epic411_TextNotifications.class));
			finish();
		}
		if (v == VideoNote) {

			startActivity(new Intent(this, Epic411_VideoNotifications.class));
			finish();

		}
		if (v == photoNote) {

			startActivity(new Intent(this, Epic411_PhotoNotifications.class));
			finish();

		}
		if (v == SortList) {
			popUpWindow();
		}
	}

	/**
	 * Created in onCreate; getServerValues calls notifyDataSetChanged on it after each parse.
	 */
	public listAdapter listAdpter;

	/**
	 * Receives every web-service reply this screen requests; id and isSoap are not consulted.
	 */
	@Override
	public void getServerValues(SoapObject result, int id, boolean isSoap) {
		try {
			// parserMethod records which request is pending. A status update only triggers a fresh
			// fetch through getData(), which sets parserMethod again; any other result is parsed
			// into the shared lists. Exceptions here are logged, and a bad result leaves the
			// list as it was.
			if (parserMethod.trim().compareTo("UpdateStatusResult") == 0) {
				getData();
			} else {
				// After parsing, the rows are refreshed, the badges are updated and putValue
				// resets the ticks to match the new list size.
				Epic411_Constant.parseGetNotifications(result, parserMethod);
				listAdpter.notifyDataSetChanged();
				SetCount();
				putValue();
			}
		} catch (Exception e) {
			Log.e("Parse Exception======", e.toString());
		}
	}

	/**
	 * Errors are ignored, so a failed request leaves the list and badges as they were.
	 */
	@Override
	public void setServerError(int id, String result) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		sendRecorded(requestCode, data, this, this);
	}

	/**
	 * The flag is cleared before the prompt so that it appears only once per request.
	 */
	protected void onResume() {
		super.onResume();
		if (readMessageCheck) {
			readMessageCheck = false;
			ReplyPrivateAlert(Epic411_TextNotificationsList.index, this,
					findViewById(R.id.textMsgList), this);
		}
	}

	/**
	 * Sort popup: each order button picks the sent or received request by deleteORBCheck, sets
	 * parserMethod before sending, calls the matching sort helper and dismisses. The popup is
	 * centred over the message list.
	 */
	private void popUpWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater
				.inflate(R.layout.sorting_order, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button SortingByDate = (Button) popupView.findViewById(R.id.SortByDate);
		Button SortingByUser = (Button) popupView
				.findViewById(R.id.SortByUserName);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		SortingByDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Epic411_Constant.deleteORBCheck) {
					parserMethod = "SetMessagesResult";
					Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Audio,
							Epic411_Constant.DateOrder,
							Epic411_AudioNotifications.this,
							Epic411_AudioNotifications.this);
				} else {
					parserMethod = "GetMessagesResult";
					Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Audio,
							Epic411_Constant.DateOrder,
							Epic411_AudioNotifications.this,
							Epic411_AudioNotifications.this);
				}

				Epic411_Constant.dateSortOrder();
				popupWindow.dismiss();
			}
		});
		SortingByUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Epic411_Constant.deleteORBCheck) {
					parserMethod = "SetMessagesResult";
					Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Audio,
							Epic411_Constant.UserSortOrder,
							Epic411_AudioNotifications.this,
							Epic411_AudioNotifications.this);
				} else {
					parserMethod = "GetMessagesResult";
					Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Audio,
							Epic411_Constant.UserSortOrder,
							Epic411_AudioNotifications.this,
							Epic411_AudioNotifications.this);
				}

				Epic411_Constant.userSortingOrder();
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
	 * Each badge is shown only when setCountCheck accepts its count string, and its text is set
	 * either way. Any exception, such as a null count reaching trim, is swallowed, and badges
	 * already handled keep their new state.
	 */
	private void SetCount() {
		try {
			if (setCountCheck(Epic411_Constant.TextCount))
				TextCount.setVisibility(View.VISIBLE);
			else
				TextCount.setVisibility(View.GONE);
			if (setCountCheck(Epic411_Constant.AudioCount))
				AudioCount.setVisibility(View.VISIBLE);
			else
				AudioCount.setVisibility(View.GONE);
			if (setCountCheck(Epic411_Constant.VideoCount))
				VideoCount.setVisibility(View.VISIBLE);
			else
				VideoCount.setVisibility(View.GONE);
			if (setCountCheck(Epic411_Constant.PhotoCount))
				photoCount.setVisibility(View.VISIBLE);
			else
				photoCount.setVisibility(View.GONE);

			TextCount.setText(Epic411_Constant.TextCount);
			AudioCount.setText(Epic411_Constant.AudioCount);
			VideoCount.setText(Epic411_Constant.VideoCount);
			photoCount.setText(Epic411_Constant.PhotoCount);
		} catch (Exception e) {
		}
	}

	/**
	 * Accepts a count that is not blank and is not exactly "0" after trimming: " 3 " gives true,
	 * "" and "0" give false, and "00" gives true because the comparison is textual.
	 */
	private boolean setCountCheck(String setValue) {
		boolean countCheck = false;
		if (setValue.trim().length() > 0 && setValue.trim().compareTo("0") != 0)
			countCheck = true;
		return countCheck;
	}

	/**
	 * Search-history mode takes priority. Otherwise sent messages (title "Sent Messages") or
	 * received ones are requested in the current DateOrder. Exceptions are swallowed, so no
	 * request goes out and the list stays unchanged.
	 */
	private void getData() {
		try {
			if (Epic411_Constant.SerachHistoryCheck) {
				parserMethod = "SearchHistoryResult";
				Epic411_Constant.serachHistory(Epic411_HistorySearch.TimeRange,
						Epic411_Constant.Audio,
						Epic411_HistorySearch.EpicUsername,
						Epic411_Constant
								.stringToInt(Epic411_GetStoreType.StoreCatId),
						Epic411_AudioNotifications.this,
						Epic411_AudioNotifications.this);
			} else {
				if (Epic411_Constant.deleteORBCheck) {
					Title.setText("Sent Messages");
					parserMethod = "SetMessagesResult";
					Epic411_Constant.SetMessages(Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Audio,
							Epic411_Constant.DateOrder,
							Epic411_AudioNotifications.this,
							Epic411_AudioNotifications.this);
				} else {
					parserMethod = "GetMessagesResult";
					Epic411_Constant.getTextMessage(Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Audio,
							Epic411_Constant.DateOrder,
							Epic411_AudioNotifications.this,
							Epic411_AudioNotifications.this);
				}
				// Reset after the request is sent, so the next default fetch uses descending date
				// order unless something changes DateOrder first.
				Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the statics that the reply screens read for the message at position. Private is set
	 * only when the isPublic entry is "false" after trim and lower-casing, so " FALSE " is private
	 * and any other value is public. Exceptions are swallowed, so the fields set before a failure
	 * keep their new values.
	 */
	public static void MessgeContent(int position) {
		try {

			if (Epic411_Home.isPublic
					.get(position)
					.toString()
					.trim()
					.toLowerCase()
					.compareTo("false") == 0) {
				Epic411_TextNotificationsList.privateMessage = true;
			} else {
				Epic411_TextNotificationsList.privateMessage = false;
			}
			Epic411_TextNotificationsList.messageText = encryption
					.decryptString(Epic411_Home.Message.get(position)
							.toString());
			Epic411_Constant.ToDeviceId = Epic411_Home.messageDeviceId.get(
					position).toString();
			Epic411_Constant.messageId = Epic411_Home.intMessageID.get(position)
					.toString();
			// Status value sent along with replies built from these fields.
			Epic411_Constant.messageStatus = "2";
			Epic411_TextNotificationsList.index = position;
			Epic411_GetStoreType.StoreCatId = Epic411_Home.messageId.get(
					position).toString();
		} catch (Exception e) {
		}
	}

	/**
	 * Non-cancelable prompt; "Reply" opens ReplyAllMessage for the same position, anchored on the
	 * same view.
	 */
	public static void ReplyPrivateAlert(final int position,
			final Activity act, final View view,
			final OnWebServiceProcessXML listen) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage("Do you want to reply private message?")
				.setCancelable(false)
				.setPositiveButton("Reply",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								ReplyAllMessage(position, act, view, listen);
							}

						});

		builder.setNegativeButton("Do nothing",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Reply popup with voice call, video call, text, audio, banner and video options plus cancel.
	 * Each option acts on the message at position and then dismisses the popup.
	 */
	public static void ReplyAllMessage(final int position,final Activity Act, final View view,final OnWebServiceProcessXML listen) {
		LayoutInflater layoutInflater = (LayoutInflater) Act.getBaseContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater
				.inflate(R.layout.all_msg_reply, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button TextMesssage = (Button) popupView.findViewById(R.id.TextMessage);
		Button AudioMessage = (Button) popupView.findViewById(R.id.AudioMessage);
		Button VideoMessage = (Button) popupView.findViewById(R.id.VideoMessage);
		Button BannerMessage = (Button) popupView.findViewById(R.id.BannerMessage);
		Button VoiceCall = (Button) popupView.findViewById(R.id.VoiceCall);
		Button VideoCall = (Button) popupView
				.findViewById(R.id.VideoCall);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		sendParserMethod = "SendMesssgesResult";
		// Loads the call target (device id, photo, name) from the shared lists with the audio call
		// type, clears VideoCallCheck and opens PageActivity. Failures are logged, and the popup
		// still closes.
		VoiceCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Epic411_Constant.SipStatusCheck = true;
					EpicORB411Call.setCallValue(Epic411_Home.messageDeviceId.get(
							position).toString(), Epic411_Home.GetPhoto.get(
							position).toString(), Epic411_Home.FullName.get(
							position).toString(), Epic411_Constant.SIPAUDIO,
							Act, listen);
					EpicORB411Call.VideoCallCheck = false;
					Act.startActivity(new Intent(Act, PageActivity.class));
				} catch (Exception e) {
					Log.e("Exception Audio == ", e.toString());
				}
				popupWindow.dismiss();
			}
		});
		// Same as the voice call, but with the video call type, and VideoCallCheck set to true.
		VideoCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Epic411_Constant.SipStatusCheck = true;
					EpicORB411Call.setCallValue(Epic411_Home.messageDeviceId.get(
							position).toString(), Epic411_Home.GetPhoto.get(
							position).toString(), Epic411_Home.FullName.get(
							position).toString(), Epic411_Constant.SIPVIDEO,
							Act, listen);
					EpicORB411Call.VideoCallCheck = true;
					Act.startActivity(new Intent(Act, PageActivity.class));
				} catch (Exception e) {
					Log.e("Exception Video == ", e.toString());
				}
				popupWindow.dismiss();
			}
		});
		// MessgeContent must run first, since it fills the reply fields. Its decrypted text is
		// then cleared and the subject set to "Re: ", so the reply screen opens empty with that
		// prefix.
		TextMesssage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.SipStatusCheck = false;
				Epic411_Constant.hideSendButton = false;
				MessgeContent(position);
				Epic411_TextNotificationsList.messageText = "";
				Epic411_TextNotificationsList.messageSubject = "Re: ";
				Act.startActivity(new Intent(Act, Epic411_TextReply.class));
				popupWindow.dismiss();
			}
		});
		// Audio replies first ask private or public through chooseMessageType.
		AudioMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.SipStatusCheck = false;
				chooseMessageType(position, Act);
				popupWindow.dismiss();
			}
		});
		// Without Wi-Fi, WiFiDisabledAlertMessage receives the position and the Banner type;
		// otherwise the banner is sent directly.
		BannerMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.SipStatusCheck = false;
				if (!Epic411_Constant.checkWifi(Act)) {
					Epic411_Constant.WiFiDisabledAlertMessage(
							position, Epic411_Constant.Banner, Act);
				} else {
					Epic411_Constant.sendBannerMessage(
							position, Act);
				}
				popupWindow.dismiss();
			}
		});
		// Same Wi-Fi check as the banner option, using the Video type.
		VideoMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.SipStatusCheck = false;
				if (!Epic411_Constant.checkWifi(Act)) {
					Epic411_Constant.WiFiDisabledAlertMessage(
							position, Epic411_Constant.Video, Act);
				} else {
					Epic411_Constant.sendVideoMessage(
							position, Act);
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
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * The recording (1) or film (2) asked for by ReplyAllMessage on an overview screen: sent to the
	 * message's sender as the list screens send theirs.
	 */
	public static void sendRecorded(int requestCode, Intent data, Activity act, OnWebServiceProcessXML listen) {
		try {
			if (requestCode == 1) {
				// Resolves the returned content URI to a file path through the MediaStore DATA
				// column of the first row.
				Cursor cursor = act.managedQuery(data.getData(), new String[] {MediaStore.Audio.Media.DATA}, null, null, null);
				cursor.moveToFirst();
				File file = new File(cursor.getString(0));
				// The buffer is sized from the file length cast to int, and readFully fills it
				// completely or throws.
				byte[] bytes = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(bytes);
				in.close();
				// The bytes go out Base64-encoded; the receiver, message id, status and public
				// flag come from statics set earlier, for example by MessgeContent and
				// chooseMessageType.
				Epic411_Constant.sendNotifications(0, Epic411_GetStoreType.StoreCatId, Epic411_Constant.Epic411_DeviceId,
						Base64.encodeBytes(bytes), "Audio", Epic411_Constant.Audio, Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),
						Epic411_Constant.ToDeviceId, Epic411_Constant.stringToInt(Epic411_Constant.messageId), Epic411_Constant.IsPublicStatus, act, listen);
				// The local recording is deleted once sendNotifications returns.
				file.delete();
			} else if (requestCode == 2) {
				// The film path comes from the "Name" extra; FileUploadCall gets the file and a
				// progress dialog that is shown at once, and is started with start().
				File file = new File(data.getStringExtra("Name"));
				Upload upload = new Upload();
				upload.setFileAudio(file);
				new FileUploadCall(upload, Epic411_Constant.ToDeviceId, file, ProgressDialog.show(act, "", "Please wait...................."), act).start();
			}
		} catch (Exception e) {
			Log.e("Reply Exception======", e.toString());
		}
	}

	/**
	 * Non-cancelable choice where "Private" is the positive button and "Public" the negative one.
	 * Both set IsPublicStatus before any send, so the send reads the chosen value, and both fall
	 * back to the Wi-Fi alert when Wi-Fi is off.
	 */
	public static void chooseMessageType(final int position, final Activity Act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Act);
		builder.setMessage("Please choose message Type.")
				.setCancelable(false)
				.setPositiveButton("Private",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Epic411_Constant.IsPublicStatus = false;
								if (!Epic411_Constant.checkWifi(Act)) {
									Epic411_Constant.WiFiDisabledAlertMessage(
											position, Epic411_Constant.Audio, Act);
								} else {
									Epic411_Constant.sendAudioMessagae(position,
											Act);
								}
								dialog.cancel();
							}

						});

		builder.setNegativeButton("Public", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, final int id) {
				Epic411_Constant.IsPublicStatus = true;
				if (!Epic411_Constant.checkWifi(Act)) {
					Epic411_Constant.WiFiDisabledAlertMessage(position,
							Epic411_Constant.Audio, Act);
				} else {
					Epic411_Constant.sendAudioMessagae(position, Act);
				}
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
