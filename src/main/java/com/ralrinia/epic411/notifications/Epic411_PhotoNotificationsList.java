/*
 * Shows one sender's photo messages as a list and lets the user open, reply to, report, share,
 * delete or re-sort them. Rows are read by position from shared static lists in Epic411_Home.
 * Requests go through Epic411_Constant, with this activity as the response listener. Every
 * response arrives in getServerValues, which routes it by three fields: getMessageCheck marks a
 * list reply to parse, sipStatusCheck set during calls skips action replies, and setMessage names
 * the action whose result is being checked. The checkedUser flags run parallel to the rows and
 * must be rebuilt by putValue whenever the row count changes.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.ralrinia.epic411.utilities.Epic411_DisplayImage;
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
 * Runs in one of three modes chosen by the static flags SerachHistoryCheck and deleteORBCheck:
 * history search results, a delete list with checkboxes and a delete button, or the normal message
 * list for a sender.
 */
public class Epic411_PhotoNotificationsList extends Activity implements
		OnClickListener, OnWebServiceProcessXML {
	/**
	 * The three message-type buttons and the RLayout_70 block are hidden in onCreate. Only sort,
	 * home and, in delete mode, deleteORB stay visible.
	 */
	private Button VideoNote, AudioNote, photoNote, SortList, home, deleteORB;
	public listAdapter listAdpter;
	private ListView mListView;
	/**
	 * Holds one "true" or "false" string per row, index-aligned with Epic411_Home.FullNameID. It
	 * is static, so every instance shares it, and each onCreate recreates it empty.
	 */
	private static Vector<String> checkedUser;

	/**
	 * getMessageCheck makes the next response be parsed as a message list. readMessageCheck asks
	 * onResume to offer a private reply. While sipStatusCheck is set, getServerValues skips
	 * non-list responses.
	 */
	private boolean getMessageCheck = false, readMessageCheck = false,
			sipStatusCheck = false;
	/**
	 * setMessage is the toast shown on a "1" result and also selects the follow-up step in
	 * getServerValues. parserMethod and sendParserMethod are the result names read from list and
	 * action responses.
	 */
	private String setMessage = "", parserMethod = "GetMessagesListByIDResult",
			sendParserMethod = "SendMesssgesResult";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.text_notifications);

		TextView Title = (TextView) findViewById(R.id.title);
		checkedUser = new Vector<String>();

		// Any exception while requesting the first list is swallowed, so the list stays as it was
		// until another request succeeds.
		try {

			Title.setText(Epic411_Constant.SENDERNAME);
			getMessageCheck = true;

			// In search mode the request takes its time range, user name and store category from
			// the search screen and sends no DateOrder.
			if (Epic411_Constant.SerachHistoryCheck) {
				parserMethod = "SearchHistoryByIDResult";
				Epic411_Constant
						.SearchHistoryByID(
								Epic411_HistorySearch.TimeRange,
								Epic411_Constant.Banner,
								Epic411_HistorySearch.EpicUsername,
								Epic411_Constant
										.stringToInt(Epic411_GetStoreType.StoreCatId),
								Epic411_Constant.FromMessageId, this, this);

			} else {
				// Delete mode retitles the screen and asks for the list under
				// SetMessagesListByIDResult. Both this request and the normal one send the current
				// DateOrder.
				if (Epic411_Constant.deleteORBCheck) {
					Title.setText("Delete Messages");
					parserMethod = "SetMessagesListByIDResult";
					Epic411_Constant.SetMessagesListByID(
							Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Banner,
							Epic411_Constant.FromMessageId,
							Epic411_Constant.DateOrder, this, this);

				} else {

					parserMethod = "GetMessagesListByIDResult";
					Epic411_Constant.getTextMessageById(
							Epic411_Constant.Epic411_DeviceId,
							Epic411_Constant.Banner,
							Epic411_Constant.FromMessageId,
							Epic411_Constant.DateOrder, this, this);
				}

				// Only the non-search path resets the stored order, so the next list request
				// starts from descending date order whatever was used here.
				Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;
			}

		} catch (Exception e) {
		}

		SortList = (Button) findViewById(R.id.sortButton);
		SortList.setOnClickListener(this);

		VideoNote = (Button) findViewById(R.id.videoMsg);
		VideoNote.setOnClickListener(this);
		VideoNote.setVisibility(View.GONE);

		RelativeLayout rel = (RelativeLayout) findViewById(R.id.RLayout_70);
		rel.setVisibility(View.GONE);

		deleteORB = (Button) findViewById(R.id.deleteORB);
		deleteORB.setOnClickListener(this);

		if (!Epic411_Constant.deleteORBCheck) {
			deleteORB.setVisibility(View.GONE);
		}

		AudioNote = (Button) findViewById(R.id.voiceMsg);
		AudioNote.setOnClickListener(this);
		AudioNote.setVisibility(View.GONE);

		home = (Button) findViewById(R.id.homeBack);
		home.setOnClickListener(this);

		photoNote = (Button) findViewById(R.id.PhotoMsg);
		photoNote.setOnClickListener(this);
		photoNote.setVisibility(View.GONE);

		// Sizes the flag vector to the rows already held before the adapter is attached, because
		// getView reads checkedUser.elementAt(position) for every row.
		putValue();
		mListView = (ListView) findViewById(R.id.textMsgList);

		listAdpter = new listAdapter(this);
		mListView.setAdapter(listAdpter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int position, long arg3) {
				try {
					// In search mode a tap only opens the image viewer for that row's photo
					// address. Otherwise MessageRead opens it and also marks an unread row as
					// viewed.
					if (Epic411_Constant.SerachHistoryCheck) {
						Epic411_PhotoNotifications.msgURL = Epic411_Home.MessageID
								.get(position).toString();
						startActivity(new Intent(
								Epic411_PhotoNotificationsList.this,
								Epic411_DisplayImage.class));
					} else {
						MessageRead(position);
					}
				} catch (Exception e) {
					Log.e("Text Exception======", e.toString());
				}
			}
		});
	}

	@Override
	public void getServerValues(SoapObject response, int commandID,
			boolean status) {

		try {
			// A list reply is parsed under the name held in parserMethod, then putValue rebuilds
			// the flags to the new row count. For example, 12 rows give 12 fresh "false" flags, so
			// every selection is cleared on reload. getMessageCheck stays set afterwards, so later
			// replies are parsed as lists until an action clears it.
			if (getMessageCheck) {
				Epic411_Constant.parseGetNotificationsById(response,
						parserMethod);
				listAdpter.notifyDataSetChanged();

				putValue();
			} else if (!sipStatusCheck) {

				// An action result of "1" counts as success and toasts setMessage, whose exact
				// wording picks the follow-up below. For example, after confirmDelete, setMessage
				// is "Message deleted successfully!" and sendParserMethod is "DeleteMsgesResult",
				// so a "1" under that name toasts and reloads. Any other value shows the generic
				// server-error toast.
				if (Epic411_Constant.getResponse(response, sendParserMethod)
						.trim().compareTo("1") == 0) {
					Toast.makeText(getApplicationContext(), setMessage,
							Toast.LENGTH_SHORT).show();
					if (setMessage.trim().compareTo(
							"Message deleted successfully!") == 0) {

						// After a delete, the same list variant is requested again with
						// getMessageCheck set, so that reply goes to the list parser.
						try {
							getMessageCheck = true;
							if (Epic411_Constant.deleteORBCheck) {
								parserMethod = "SetMessagesListByIDResult";
								Epic411_Constant.SetMessagesListByID(
										Epic411_Constant.Epic411_DeviceId,
										Epic411_Constant.Banner,
										Epic411_Constant.FromMessageId,
										Epic411_Constant.DateOrder, this, this);

							} else {
								parserMethod = "GetMessagesListByIDResult";
								Epic411_Constant.getTextMessageById(
										Epic411_Constant.Epic411_DeviceId,
										Epic411_Constant.Banner,
										Epic411_Constant.FromMessageId,
										Epic411_Constant.DateOrder, this, this);
							}

							// Redraws with the rows already held. The reloaded rows appear only
							// when the list reply reaches the getMessageCheck branch.
							listAdpter.notifyDataSetChanged();
						} catch (Exception e) {
						}
					} else if (setMessage.trim().compareTo(
							"Message Sent Successfully!") == 0) {
						// The toast above already shows this text.
					} else if (setMessage.trim().compareTo(
							"Report submitted successfully!") == 0) {
						// The toast above already shows this text.
					} else if (setMessage.trim().compareTo("Message Viewed!") == 0 && !Epic411_TextNotificationsList.privateMessage) {

						// After a status update the list on screen is fetched again, so the
						// row shows its new read state and colour.
						getMessageCheck = true;

						reloadList(Epic411_Constant.DateOrder);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Server Error! Please try later.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Errors reported through this callback are dropped, so a failed request shows nothing and
	 * leaves all flags as they were.
	 */
	@Override
	public void setServerError(int commandID, String error) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MessageRead sets this flag when a private message is opened. On return from the image
		// viewer, the user is offered a reply to the row stored in
		// Epic411_TextNotificationsList.index. The flag is cleared first so the offer appears only
		// once.
		if (readMessageCheck) {
			readMessageCheck = false;
			ReplyPrivateAlert(Epic411_TextNotificationsList.index);
		}

	}

	@Override
	public void onClick(View v) {

		if (v == home) {
			finish();
		}

		// ////////////Delete button click//////////////
		if (v == deleteORB) {
			// Clearing both flags sends the delete result through the action branch, where
			// "Message deleted successfully!" triggers a list reload.
			getMessageCheck = sipStatusCheck = false;
			setMessage = "Message deleted successfully!";
			sendParserMethod = "DeleteMsgesResult";
			// Epic411_Constant.getDeviceIds builds both the message ids and the sender device ids
			// from the same checkedUser flags. The flags must therefore still line up with the
			// rows when the button is pressed.
			Epic411_Constant.DeleteMultipalMsges(
					Epic411_Constant.Epic411_DeviceId,
					Epic411_Constant.getDeviceIds(checkedUser,
							Epic411_Home.intMessageIDID),
					Epic411_Constant.Banner,
					Epic411_Constant.getDeviceIds(checkedUser,
							Epic411_Home.messageDeviceIdID), this, this);

		}

		// //////////////sort button click////////////////
		if (v == SortList) {
			popUpWindow();
		}

	}

	// ///////////message options popup///////////////
	public void popUpWindow(final int position) {
		// Builds the options popup for one row. Every action reads that row's entries from the
		// Epic411_Home lists by position, so position must be valid for those lists when a button
		// is pressed.
		View popupView = ((LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(R.layout.msg_popup, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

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
				Epic411_Constant.facebooPost(
						Epic411_PhotoNotificationsList.this, "EpicORB Photo",
						Epic411_Home.MessageID.get(position).toString());
				popupWindow.dismiss();
			}
		});

		Report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Prepares the action branch before the category popup opens. reportWindow then
				// switches sendParserMethod to AddReportResult.
				getMessageCheck = sipStatusCheck = false;
				setMessage = "Report submitted successfully!";
				reportWindow(position);
				popupWindow.dismiss();
			}
		});

		// Rows whose isPublicID reads "false", ignoring case and surrounding spaces, hide save-as
		// and sharing. Reply, delete, view, report and cancel remain.
		if (Epic411_Home.isPublicID.get(position).toString().trim()
				.toLowerCase().compareTo("false") == 0) {
			saveAs.setVisibility(View.GONE);
			facebook.setVisibility(View.GONE);
		}

		saveAs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Epic411_Constant.sendEmail("Photo By ORBByts",
						Epic411_Home.MessageID.get(position).toString(),
						Epic411_PhotoNotificationsList.this);
				popupWindow.dismiss();
			}
		});

		readMSg.setBackgroundResource(R.drawable.viewbtn);

		msgReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// getMessageCheck is cleared so the send result is checked as an action reply.
				// ReplyAllMessage then clears sipStatusCheck and sets sendParserMethod itself.
				setMessage = "Message sent successfully!";
				getMessageCheck = false;
				ReplyAllMessage(position);
				popupWindow.dismiss();
			}
		});

		msgDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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

		// The list view is passed only as the parent for the window. Gravity.CENTER with zero
		// offsets centres the popup in the window.
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);
	}

	// ////////////// confirm delete alert/////////////////////////////////////

	private void confirmDelete(final int position) {
		// The dialog is not cancelable, so it closes only through one of its two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to delete this message?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Uses the same flag setup as the multi-row delete, but sends only
								// this row's message id, converted with stringToInt.
								getMessageCheck = sipStatusCheck = false;
								setMessage = "Message deleted successfully!";
								sendParserMethod = "DeleteMsgesResult";
								Epic411_Constant
										.DeleteMsges(
												Epic411_Constant
														.stringToInt(Epic411_Home.intMessageIDID
																.get(position)
																.toString()),
												Epic411_PhotoNotificationsList.this,
												Epic411_PhotoNotificationsList.this);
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
	 * Rebuilds checkedUser with one "false" per entry in FullNameID, clearing every selection. For
	 * example, 5 rows give five "false" strings at indexes 0 to 4.
	 */
	public void putValue() {
		checkedUser.removeAllElements();
		for (int i = 0; i < Epic411_Home.FullNameID.size(); i++) {

			checkedUser.addElement("false");
		}
	}

	/**
	 * Requests the list on screen again: the history search, the delete list or the sender's
	 * messages, the last two in the given order.
	 */
	private void reloadList(String order) {
		// Search mode takes no order argument, so the order passed in affects only the other two
		// modes. Callers set getMessageCheck themselves; this method only changes parserMethod and
		// sends the request.
		if (Epic411_Constant.SerachHistoryCheck) {
			parserMethod = "SearchHistoryByIDResult";
			Epic411_Constant.SearchHistoryByID(Epic411_HistorySearch.TimeRange, Epic411_Constant.Banner, Epic411_HistorySearch.EpicUsername, Epic411_Constant.stringToInt(Epic411_GetStoreType.StoreCatId), Epic411_Constant.FromMessageId, this, this);
		} else if (Epic411_Constant.deleteORBCheck) {
			parserMethod = "SetMessagesListByIDResult";
			Epic411_Constant.SetMessagesListByID(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Banner, Epic411_Constant.FromMessageId, order, this, this);
		} else {
			parserMethod = "GetMessagesListByIDResult";
			Epic411_Constant.getTextMessageById(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.Banner, Epic411_Constant.FromMessageId, order, this, this);
		}
	}

	// //////////////sorting order popup/////////////////////////////////////////////////////
	private void popUpWindow() {

		// Offers date or user-name ordering of the active list. Each choice sends the request
		// first and only then calls the matching Epic411_Constant order method.
		View popupView = ((LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sorting_order, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		Button SortingByDate = (Button) popupView.findViewById(R.id.SortByDate);
		Button SortingByUser = (Button) popupView
				.findViewById(R.id.SortByUserName);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		SortingByDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The sort buttons reload whichever list variant is active, in search, delete or
				// normal mode.
				reloadList(Epic411_Constant.DateOrder);
				// getServerValues reads this flag when the reply is delivered, so it covers
				// replies handled after this click handler returns.
				getMessageCheck=true;
				// Because this runs after the request, the request carries the DateOrder value
				// held before this call.
				Epic411_Constant.dateSortOrder();
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);

		SortingByUser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The user-name choice sends UserSortOrder in place of DateOrder, then calls
				// userSortingOrder.
				reloadList(Epic411_Constant.UserSortOrder);
				getMessageCheck=true;
				Epic411_Constant.userSortingOrder();
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();

			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);
	}

	// //////////////////////Reply all message
	// method///////////////////////////////

	public void ReplyAllMessage(final int position) {

		// Opens the reply-type popup for one row. Its buttons start a voice or video call, a text
		// reply, or an audio, banner or video message to the row's sender.
		View popupView = ((LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(R.layout.all_msg_reply, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		Button TextMesssage = (Button) popupView
				.findViewById(R.id.TextMessage);
		Button AudioMessage = (Button) popupView
				.findViewById(R.id.AudioMessage);
		Button VideoMessage = (Button) popupView
				.findViewById(R.id.VideoMessage);
		Button BannerMessage = (Button) popupView
				.findViewById(R.id.BannerMessage);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		Button VoiceCall = (Button) popupView.findViewById(R.id.VoiceCall);
		Button VideoCall = (Button) popupView.findViewById(R.id.VideoCall);

		// These two lines prepare the action branch of getServerValues for a send result before
		// any button is pressed.
		sendParserMethod = "SendMesssgesResult";
		sipStatusCheck = false;

		VoiceCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Set before the call starts, so action replies arriving afterwards are not
					// toasted. getMessageCheck is left unchanged, so a pending list reply is still
					// parsed.
					sipStatusCheck = true;
					EpicORB411Call.setCallValue(
							Epic411_Home.messageDeviceIdID.get(position)
									.toString(),
							Epic411_Home.GetPhotoID.get(position).toString(),
							Epic411_Home.FullNameID.get(position).toString(),
							Epic411_Constant.SIPAUDIO,
							Epic411_PhotoNotificationsList.this,
							Epic411_PhotoNotificationsList.this);
					// The voice and video handlers differ only in SIPAUDIO versus SIPVIDEO and
					// this flag. Both then open PageActivity, and any exception is swallowed
					// before the popup is dismissed.
					EpicORB411Call.VideoCallCheck = false;

					startActivity(new Intent(Epic411_PhotoNotificationsList.this,
							PageActivity.class));

				} catch (Exception e) {
				}

				popupWindow.dismiss();
			}
		});

		VideoCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					sipStatusCheck = true;
					EpicORB411Call.setCallValue(
							Epic411_Home.messageDeviceIdID.get(position)
									.toString(),
							Epic411_Home.GetPhotoID.get(position).toString(),
							Epic411_Home.FullNameID.get(position).toString(),
							Epic411_Constant.SIPVIDEO,
							Epic411_PhotoNotificationsList.this,
							Epic411_PhotoNotificationsList.this);
					EpicORB411Call.VideoCallCheck = true;

					startActivity(new Intent(Epic411_PhotoNotificationsList.this,
							PageActivity.class));

				} catch (Exception e) {
				}

				popupWindow.dismiss();
			}
		});

		TextMesssage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setMessage = "Message send successfully!";
				Epic411_Constant.hideSendButton = false;
				// MessgeContent(position) is called before the shared subject is changed, so "Re:"
				// is prefixed to the value it leaves there; for example, "Hello" becomes
				// "Re:Hello". The body is then emptied and hideSendButton cleared before
				// Epic411_TextReply opens.
				Epic411_TextNotificationsList.MessgeContent(position);
				Epic411_TextNotificationsList.messageSubject = "Re:"
						+ Epic411_TextNotificationsList.messageSubject;
				Epic411_TextNotificationsList.messageText = "";
				startActivity(new Intent(Epic411_PhotoNotificationsList.this,
						Epic411_TextReply.class));

				popupWindow.dismiss();
			}
		});

		AudioMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				setMessage = "Message sent successfully!";
				// chooseMessageType asks for private or public first and does the Wi-Fi check only
				// after that choice.
				chooseMessageType(position);

				popupWindow.dismiss();
			}
		});

		BannerMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without Wi-Fi, the Epic411_Constant alert receives the row and the Banner type.
				// Otherwise the banner goes straight to sendBanner.
				if (!Epic411_Constant.checkWifi(Epic411_PhotoNotificationsList.this))
					Epic411_Constant.WiFiDisabledAlert(position,
							Epic411_Constant.Banner,
							Epic411_PhotoNotificationsList.this);
				else
					Epic411_Constant.sendBanner(position,
							Epic411_PhotoNotificationsList.this);
				popupWindow.dismiss();
			}
		});

		VideoMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Epic411_Constant.checkWifi(Epic411_PhotoNotificationsList.this))
					Epic411_Constant.WiFiDisabledAlert(position,
							Epic411_Constant.Video,
							Epic411_PhotoNotificationsList.this);
				else
					Epic411_Constant.sendVideo(position,
							Epic411_PhotoNotificationsList.this);

				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				popupWindow.dismiss();

			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);
	}

	/**
	 * Looks up the file path stored in the media store's DATA column for the URI. Any failure,
	 * such as a null cursor, a missing column or an empty result, is caught and returns "".
	 */
	public String getPath(Uri uri) {

		String id = "";

		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			id = cursor.getString(column_index);

		} catch (Exception e) {
		}

		return id;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 reads the picked file fully into memory, Base64-encodes it and sends it
		// as an "Audio" notification to ToDeviceId. The request carries the stored message status,
		// message id and public flag, and the file is then removed through deleteAudioFile. A null
		// intent fails inside the outer try and is swallowed.
		if (requestCode == 1) {
			try {
				@SuppressWarnings("unused")
				Uri selectedImage = data.getData();

				File file = new File(getPath(data.getData()));
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Reads in 2048-byte chunks until read returns -1. For example, a 5000-byte
					// file gives reads of 2048, 2048 and 904 bytes.
					byte[] buf = new byte[2048];
					try {
						for (int readNum; (readNum = fis.read(buf)) != -1;) {
							bos.write(buf, 0, readNum);
							System.out.println("read " + readNum + " bytes,");
						}
					} catch (Exception e) {
						throw e;
					}

					try {
						byte[] bytes = bos.toByteArray();
						Log.e("Bae64== ", Base64.encodeBytes(bytes));
						// Clearing getMessageCheck routes the send result through the action
						// branch rather than the list parser.
						getMessageCheck = false;

						Epic411_Constant
								.sendNotifications(
										0,
										Epic411_GetStoreType.StoreCatId,
										Epic411_Constant.Epic411_DeviceId,
										Base64.encodeBytes(bytes),
										"Audio",
										Epic411_Constant.Audio,
										Epic411_Constant
												.stringToInt(Epic411_Constant.messageStatus),
										Epic411_Constant.ToDeviceId,
										Epic411_Constant
												.stringToInt(Epic411_Constant.messageId),
										Epic411_Constant.IsPublicStatus, this, this);

						// The path is resolved again from the URI for deletion. This step runs
						// only if the send call did not throw.
						Epic411_Constant.deleteAudioFile(getPath(data.getData()));

					} catch (Exception e) {
						Log.e("Exception ===========", e.toString());
					}

				} catch (Exception e) {
					Log.e("Exception ===========", e.toString());
				} finally {
					// The stream is closed on every path out of the read, and close errors are
					// ignored.
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {
						}
					}
				}

			} catch (Exception e) {
			}

		}

		// Request code 2 takes the file name from the "Name" extra and shows a progress dialog.
		// After a 500 ms delay on this thread's handler, the FileUploadCall is created and
		// started. It receives the dialog, the target device and this activity; the dialog is not
		// dismissed here.
		if (requestCode == 2) {
			try {
				String savedUri = data.getStringExtra("Name");

				final File file = new File(savedUri);

				final ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage("Please wait....................");
				pd.show();

				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Upload upload = new Upload();
						upload.setFileAudio(file);
						// Cleared inside the delayed task, just before the upload starts, so its
						// reply is handled as an action result.
						getMessageCheck = false;
						FileUploadCall restClient = new FileUploadCall(upload,
								Epic411_Constant.ToDeviceId, file, pd,
								Epic411_PhotoNotificationsList.this);
						restClient.start();
					}
				}, 500);

			} catch (Exception e) {
				Log.e("Error == ", e.toString());
			}
		}
	}

	/********************** Report Message Code *****************************/
	private void reportWindow(final int position) {

		// Lists four report categories. Each passes the row's message id, sender device id and a
		// fixed label to ReportMessage.
		View popupView = ((LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(R.layout.report, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		Button childPorn = (Button) popupView.findViewById(R.id.child_porn);
		Button Threat = (Button) popupView.findViewById(R.id.Threat);
		Button Inapp = (Button) popupView.findViewById(R.id.inAppropriate);
		Button Other = (Button) popupView.findViewById(R.id.Other);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		// Set when the window opens, so the AddReport result is read under this name unless
		// another action changes it first.
		sendParserMethod = "AddReportResult";

		childPorn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReportMessage(Epic411_Constant
						.stringToInt(Epic411_Home.intMessageIDID
								.get(position).toString()),
						Epic411_Home.messageDeviceIdID.get(position).toString(),
						"Child Porn/Stalking");
				popupWindow.dismiss();
			}
		});

		Threat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ReportMessage(Epic411_Constant
						.stringToInt(Epic411_Home.intMessageIDID
								.get(position).toString()),
						Epic411_Home.messageDeviceIdID.get(position).toString(),
						"Threat");
				popupWindow.dismiss();
			}
		});

		Inapp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportMessage(Epic411_Constant
						.stringToInt(Epic411_Home.intMessageIDID
								.get(position).toString()),
						Epic411_Home.messageDeviceIdID.get(position).toString(),
						"inAppropriate");
				popupWindow.dismiss();
			}
		});

		Other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReportMessage(Epic411_Constant
						.stringToInt(Epic411_Home.intMessageIDID
								.get(position).toString()),
						Epic411_Home.messageDeviceIdID.get(position).toString(),
						"Other");
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);

	}

	private void ReportMessage(final int messageId, final String deviceId,
			String ReportText) {
		View popupView = ((LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(R.layout.report_popup, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		final TextView Report = (TextView) popupView
				.findViewById(R.id.ReportText);
		final EditText RportDis = (EditText) popupView
				.findViewById(R.id.ReportDis);
		Button cancel = (Button) popupView.findViewById(R.id.Cancel);
		Button submit = (Button) popupView.findViewById(R.id.submit);
		Report.setText(ReportText);
		// A PopupWindow is not focusable by default, and without this the description field could
		// not take keyboard input.
		popupWindow.setFocusable(true);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The report text is the label on one line and the typed description on the next;
				// for example, "Threat" and "sent twice" give two lines. The reporter's own
				// Epic411_DeviceId follows as a separate argument.
				Epic411_Constant
						.AddReport(
								messageId,
								deviceId,
								Report.getText().toString() + "\n"
										+ RportDis.getText().toString(),
								Epic411_Constant.Epic411_DeviceId,
								Epic411_PhotoNotificationsList.this,
								Epic411_PhotoNotificationsList.this);
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);
	}

	/**
	 * The Reply button reopens the full reply popup for the row. The dialog cannot be dismissed by
	 * back or an outside touch.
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

	// //////////////////////////// choose private or public audio
	// message////////////////////////////
	private void chooseMessageType(final int position) {
		// Sets the shared IsPublicStatus before sending. That value is also what onActivityResult
		// later passes to sendNotifications. Private is the positive button and Public the
		// negative; otherwise both run the same Wi-Fi check.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please choose message Type.")
				.setCancelable(false)
				.setPositiveButton("Private",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Epic411_Constant.IsPublicStatus = false;

								if (!Epic411_Constant
										.checkWifi(Epic411_PhotoNotificationsList.this))
									Epic411_Constant.WiFiDisabledAlert(
											position, Epic411_Constant.Audio,
											Epic411_PhotoNotificationsList.this);
								else
									Epic411_Constant.sendAudio(position,
											Epic411_PhotoNotificationsList.this);
								dialog.cancel();
							}
						});

		builder.setNegativeButton("Public",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Epic411_Constant.IsPublicStatus = true;

						if (!Epic411_Constant
								.checkWifi(Epic411_PhotoNotificationsList.this))
							Epic411_Constant.WiFiDisabledAlert(position,
									Epic411_Constant.Audio,
									Epic411_PhotoNotificationsList.this);
						else
							Epic411_Constant.sendAudio(position,
									Epic411_PhotoNotificationsList.this);
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens the row's photo in Epic411_DisplayImage and loads the row into
	 * Epic411_TextNotificationsList. Any status update is sent right after startActivity, while
	 * the viewer is opening.
	 */
	private void MessageRead(final int position) {

		try {
			Epic411_PhotoNotifications.msgURL = Epic411_Home.MessageID.get(
					position).toString();

			startActivity(new Intent(this, Epic411_DisplayImage.class));

			// Status "1" is the value this method sends through UpdateStatus, so a row already at
			// "1" sends nothing.
			String msgStatus = (String) Epic411_Home.MessageStatusID.get(position);

			Epic411_TextNotificationsList.MessgeContent(position);

			// Unread messages are marked as viewed on the server
			if (msgStatus.trim().compareTo("1") == 0) {

			} else {
				try {
					setMessage = "Message Viewed!";
					boolean messaegDel = false;
					// Clearing both flags lets the "Message Viewed!" result reach the reload
					// branch, which also requires privateMessage to be false.
					getMessageCheck = sipStatusCheck = false;

					// For private rows, true is passed as the second UpdateStatus argument. Their
					// index and readMessageCheck are stored so onResume offers a reply after the
					// viewer closes.
					if (Epic411_Home.isPublicID.get(position).toString().trim()
							.toLowerCase().compareTo("false") == 0) {
						Epic411_TextNotificationsList.index = position;
						messaegDel = true;
						readMessageCheck = true;
					}

					sendParserMethod = "UpdateStatusResult";
					Epic411_Constant
							.UpdateStatus(
									Epic411_Home.messageDeviceIdID.get(position)
											.toString(),
									messaegDel,
									Epic411_Constant
											.stringToInt(Epic411_Home.intMessageIDID
													.get(position).toString()),
									1, this, this);

				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
			Log.e("Media Exception======", e.toString());

		}

	}

	// ///////////////////Scroll Listener///////////////////////////

	public class EndlessScrollListener implements OnScrollListener {

		/**
		 * visibleThreshold is how many rows below the visible window may remain before a load
		 * starts. previousTotal is the last row count seen, currentPage counts the growths, and
		 * loading means a rise in row count is awaited.
		 */
		private int visibleThreshold = 0;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// While loading, a rise in totalItemCount means new rows arrived: the count is
			// remembered and the page advances.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// Triggers once the rows below the window are at most visibleThreshold. For example,
			// threshold 0, 20 rows and 8 visible from row 12 gives 20-8=12 <= 0+12. The delayed
			// task redraws and closes the dialog after 500 ms. loading stays true until
			// totalItemCount grows past previousTotal.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {

				final ProgressDialog pd = new ProgressDialog(
						Epic411_PhotoNotificationsList.this);
				pd.setMessage("Please wait................");
				pd.show();

				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						int nextPage = currentPage + 1;
						listAdpter.notifyDataSetChanged();
						pd.cancel();
					}
				}, 500);
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	}

	// //////////////////////Code for user List///////////////////////////////////
	public class listAdapter extends BaseAdapter implements OnClickListener {
		/**
		 * Rows come straight from the Epic411_Home lists. getCount uses FullNameID, so every other
		 * list read here must be at least as long.
		 */
		private Activity activity;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;
		public ImageLoader imageLoad;

		public listAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// imageLoader fills each row's message photo, and imageLoad fills the sender's photo.
			imageLoader = new ImageLoader(
					Epic411_PhotoNotificationsList.this.getApplicationContext());
			imageLoad = new ImageLoader(
					Epic411_PhotoNotificationsList.this.getApplicationContext());
		}

		public int getCount() {
			return Epic411_Home.FullNameID.size();
		}

		/**
		 * getItem and getItemId both return the position; row data is always read from the shared
		 * lists by that position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder;
			// Listeners that find the position from the view itself, via the checkbox tag or
			// getPositionForView, are attached once at inflation. The messageImage listener
			// captures position, so it is replaced on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.voice_msg_items, null);

				holder = new ViewHolder();
				holder.messageImage = (ImageView) convertView
						.findViewById(R.id.Icon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.userInfo);
				holder.dateTime = (TextView) convertView
						.findViewById(R.id.dateTime);

				holder.userChecked = (CheckBox) convertView
						.findViewById(R.id.selectUser);

				holder.userChecked.setOnClickListener(this);

				// Outside delete mode the checkbox is drawn as an arrow, and onClick turns it into
				// the options-popup button.
				if (!Epic411_Constant.deleteORBCheck) {

					holder.userChecked.setButtonDrawable(R.drawable.arrow_1);

				}
				holder.photoImage = (ImageView) convertView
						.findViewById(R.id.textIcon);
				holder.photoImage.setOnClickListener(this);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.messageImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MessageRead(position);
				}
			});

			holder.userName.setText(Epic411_Constant.sentName()
					+ Epic411_Home.FullNameID.get(position));
			holder.dateTime.setText(Epic411_Home.SendingDateID.get(position)
					.toString());
			// Each image view is tagged with the address it should show before the loader is asked
			// to fill it.
			holder.messageImage.setTag(Epic411_Home.MessageID.get(position)
					.toString());
			// ColorCode turns the status string into one colour used for both name and date, so a
			// status change appears as a colour change after reload.
			int getColorcode = Epic411_Constant
					.ColorCode(Epic411_Home.MessageStatusID.get(position)
							.toString());
			holder.userName.setTextColor(getColorcode);
			holder.dateTime.setTextColor(getColorcode);

			imageLoader.DisplayImage(Epic411_Home.MessageID.get(position)
					.toString(), activity, holder.messageImage);

			holder.photoImage.setTag(Epic411_Home.GetPhotoID.get(position)
					.toString());

			imageLoad.DisplayImage(Epic411_Home.GetPhotoID.get(position)
					.toString(), activity, holder.photoImage);

			// Restores the checkbox from the flags, because a recycled row otherwise keeps the
			// checked state of the row it last showed.
			if (checkedUser.elementAt(position).toString().compareTo("true") == 0) {
				holder.userChecked.setChecked(true);
			} else {
				holder.userChecked.setChecked(false);
			}

			// onClick reads this tag back to know which flag to change.
			holder.userChecked.setTag(position);

			return convertView;
		}

		// ///////////on click method//////////////
		@Override
		public void onClick(View v) {

			// In delete mode, the flag at pos is replaced by removing and inserting, which keeps
			// the vector's size. For example, ticking row 3 of 5 leaves five flags with index 3
			// set to "true".
			if (v.getId() == R.id.selectUser) {
				CheckBox buttonEdit = (CheckBox) v;
				Integer pos = (Integer) buttonEdit.getTag();

				if (!Epic411_Constant.deleteORBCheck) {
					popUpWindow(pos);
				} else {
					if (buttonEdit.isChecked()) {
						buttonEdit.setChecked(true);

						checkedUser.removeElementAt(pos);
						Log.e("Checked Postion", pos + "true");
						checkedUser.insertElementAt("true", pos);

						Log.e("Checked Postion", pos + "true");

					} else {

						buttonEdit.setChecked(false);

						checkedUser.removeElementAt(pos);
						checkedUser.insertElementAt("false", pos);
						Log.e("UnChecked Postion", pos + "false");

					}

				}

			} else if (v.getId() == R.id.textIcon) {
				Epic411_Constant.profileUserCheck = true;
				Epic411_Constant.ToDeviceId = Epic411_Home.messageDeviceIdID.get(mListView.getPositionForView(v)).toString();
				startActivity(new Intent(Epic411_PhotoNotificationsList.this, Epic411_ProfileView.class));
			}
		}

		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public ImageView messageImage;
			public TextView userName;
			public TextView dateTime;
			public ImageView photoImage;
			private CheckBox userChecked;
			private Button saveAs;
		}
	}
}
