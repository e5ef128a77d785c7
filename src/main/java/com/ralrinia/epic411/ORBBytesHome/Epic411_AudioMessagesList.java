/*
 * Shows one message thread as a list and lets the user open, reply to, report or delete its
 * entries through popup windows. onCreate, onResume and successful sends start a thread-list
 * request with this activity as the callback, and getServerValues takes each reply.
 * getServerValues uses getMessageCheck to decide whether a reply is a thread list to parse or a
 * status reply; for a status reply, sendDelCheck picks the toast and any follow-up. The adapter
 * reads the static lists in Epic411_Home by row position, so those lists, not this class, hold the
 * shown rows. Recorded audio and video come back through onActivityResult, are read into memory,
 * Base64-encoded and posted to the thread.
 */
package com.ralrinia.epic411.ORBBytesHome;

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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Sizzel.Epic411_RoomChatThread;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.notifications.Epic411_PhotoNotifications;
import com.ralrinia.epic411.notifications.Epic411_TextNotificationsList;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.CameraActScreen;
import com.ralrinia.epic411.utilities.Epic411_DisplayImage;
import com.ralrinia.epic411.utilities.ImageLoader;
import com.ralrinia.epic411.utilities.encryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Epic411_AudioMessagesList extends Activity implements
		View.OnClickListener, OnWebServiceProcessXML {
	/**
	 * AddMsg is hidden in onCreate, and its click is the only route to the sorting popup.
	 */
	private Button back, home, AddMsg;
	private ListView mListView;
	public listAdapter listAdpter;
	private Spinner userSorting;
	private Button AudioNote, photoNote, VideoNote;

	/**
	 * When true, the next server reply is treated as a thread list and parsed. When false, it is
	 * treated as a status reply read with sendParserMethod. Every path that starts a request sets
	 * this first.
	 */
	private boolean getMessageCheck = false;
	/**
	 * Static so other screens can ask for a reload; onResume reloads once when it is true and then
	 * clears it.
	 */
	public static boolean fetchFreshData = false;
	/**
	 * sendDelCheck holds the success text of the last action and selects the branch in
	 * getServerValues. sendParserMethod names the result element that getResponse reads, e.g.
	 * "AddReportResult" for a report.
	 */
	private String sendDelCheck = "", sendParserMethod = "";

	/**
	 * Title, thread context and first list request are set before the views are wired. If any
	 * lookup below throws, for example because the Epic411_Home lists are shorter than lastIndex,
	 * the empty catch skips the request and the screen still opens with whatever the lists hold.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tex_msg_home);
		TextView Title = (TextView) findViewById(R.id.title);
		try {
			Title.setText(Epic411_Constant.SENDERNAME);
			getMessageCheck = true;
			// Passes the fields of the item at Epic411_TextMessages.lastIndex, read from the
			// Epic411_Home lists, to Epic411_Constant before the thread request is made.
			Epic411_Constant.CarryMessage(Epic411_Home.FullName.get(
					Epic411_TextMessages.lastIndex).toString(),
					Epic411_Home.Message.get(Epic411_TextMessages.lastIndex)
							.toString(),
					Epic411_Home.MessageSubject.get(
							Epic411_TextMessages.lastIndex).toString(),
					Epic411_Home.SendingDate.get(
							Epic411_TextMessages.lastIndex).toString(),
					Epic411_Home.messageDeviceId.get(
							Epic411_TextMessages.lastIndex).toString(),
					Epic411_Home.intMessageID.get(
							Epic411_TextMessages.lastIndex).toString(),
					Epic411_Home.GetPhoto.get(Epic411_TextMessages.lastIndex)
							.toString(),
					Epic411_TextMessages.MessagetType);

			// ThreadId is held as a string and converted with stringToInt. The activity is both
			// the context and the OnWebServiceProcessXML callback, so the reply lands in
			// getServerValues.
			Epic411_Constant.GetAllOrbMessagesThreadList(Epic411_Constant
					.stringToInt(Epic411_Constant.ThreadId), this, this);
			// DateOrder is not an argument of the request above, so this assignment only affects
			// later date-sort requests.
			Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;

		} catch (Exception e) {
		}

		AddMsg = (Button) findViewById(R.id.AddMessage);
		AddMsg.setOnClickListener(this);
		AddMsg.setVisibility(View.GONE);

		// This layout section is hidden on this screen.
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.RLayout_70);
		rel.setVisibility(View.GONE);

		back = (Button) findViewById(R.id.homeBack);
		back.setOnClickListener(this);

		// home
		home = (Button) findViewById(R.id.home);
		home.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.textMsgList);
		listAdpter = new listAdapter(this);
		mListView.setAdapter(listAdpter);
		// A tap on a row either opens the entry directly or shows the action popup for that
		// position.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// When SerachHistoryCheck is set, the row's MessageID is treated as a URL and
					// handed to whatever app handles ACTION_VIEW for it. Otherwise the popup is
					// shown.
					if (Epic411_Constant.SerachHistoryCheck) {
						Log.e("Video URL ==========",
								Epic411_Home.MessageID.get(position)
										.toString());
						Uri uri = Uri.parse(Epic411_Home.MessageID.get(
								position).toString());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} else
						popUpWindow(position);
				} catch (Exception e) {
					Log.e("Text Exception======", e.toString());
				}
			}
		});
	}

	/**
	 * Routes every reply by the flags set before the request. Worked case: after a confirmed
	 * delete, getMessageCheck is false, sendParserMethod is "DeleteEpicORBHomeMessageResult" and
	 * sendDelCheck is "Message Deleted Successfully!". A response of "1" shows that toast and
	 * reloads the thread.
	 */
	@Override
	public void getServerValues(SoapObject result, int AsyncTaskType,
			boolean isResult) {
		try {
			if (getMessageCheck) {
				// The adapter has no copy of the data; notifyDataSetChanged makes it re-read the
				// Epic411_Home lists after parsing.
				Epic411_Constant.parseGetHomeNotificationsById(result,
						"GetAllOrbMessagesThreadListResult");
				listAdpter.notifyDataSetChanged();
			} else {
				// Only the exact string "1", after trimming, counts as success. Any other value
				// falls to the generic error toast.
				String response = Epic411_Constant.getResponse(result,
						sendParserMethod).trim();
				if (response.compareTo("1") == 0) {
					// After a successful send, getMessageCheck goes back to true before the
					// reload, so the reload's reply is parsed as a thread list rather than as
					// another status.
					if (sendDelCheck.trim().compareTo("Message Sent Successfully!") == 0) {
						Toast.makeText(getApplicationContext(),
								"Message Sent Successfully!", Toast.LENGTH_SHORT)
								.show();
						getMessageCheck = true;
						Epic411_Constant.CarryMessage(
								Epic411_Home.FullName.get(
										Epic411_TextMessages.lastIndex)
										.toString(),
								Epic411_Home.Message
										.get(Epic411_TextMessages.lastIndex)
										.toString(),
								Epic411_Home.MessageSubject.get(
										Epic411_TextMessages.lastIndex)
										.toString(),
								Epic411_Home.SendingDate.get(
										Epic411_TextMessages.lastIndex)
										.toString(),
								Epic411_Home.messageDeviceId.get(
										Epic411_TextMessages.lastIndex)
										.toString(),
								Epic411_Home.intMessageID.get(
										Epic411_TextMessages.lastIndex)
										.toString(),
								Epic411_Home.GetPhoto.get(
										Epic411_TextMessages.lastIndex)
										.toString(),
								Epic411_TextMessages.MessagetType);

						Epic411_Constant
								.GetAllOrbMessagesThreadList(Epic411_Constant
										.stringToInt(Epic411_Constant.ThreadId),
										this, this);

					} else if (sendDelCheck.trim().compareTo(
							"Report submitted successfully!") == 0) {
						// A report needs no reload, so only the toast is shown.
						Toast.makeText(getApplicationContext(),
								"Report submitted successfully!",
								Toast.LENGTH_SHORT).show();

					}

					else if (sendDelCheck.trim().compareTo(
							"Message Deleted Successfully!") == 0) {
						Toast.makeText(getApplicationContext(),
								"Message Deleted Successfully!",
								Toast.LENGTH_SHORT).show();

						// index was set to the deleted row's position in the delete handler, and
						// position 0 is refused there, so a delete that got this far reloads the
						// thread.
						if (Epic411_TextNotificationsList.index != 0) {
							getMessageCheck = true;
							Epic411_Constant
									.CarryMessage(
											Epic411_Home.FullName.get(
													Epic411_TextMessages.lastIndex)
													.toString(),
											Epic411_Home.Message
													.get(Epic411_TextMessages.lastIndex)
													.toString(),
											Epic411_Home.MessageSubject.get(
													Epic411_TextMessages.lastIndex)
													.toString(),
											Epic411_Home.SendingDate.get(
													Epic411_TextMessages.lastIndex)
													.toString(),
											Epic411_Home.messageDeviceId.get(
													Epic411_TextMessages.lastIndex)
													.toString(),
											Epic411_Home.intMessageID.get(
													Epic411_TextMessages.lastIndex)
													.toString(),
											Epic411_Home.GetPhoto.get(
													Epic411_TextMessages.lastIndex)
													.toString(),
											Epic411_TextMessages.MessagetType);

							Epic411_Constant
									.GetAllOrbMessagesThreadList(
											Epic411_Constant
													.stringToInt(Epic411_Constant.ThreadId),
											this, this);

						}
					}
				} else {
					// Also reached when sendDelCheck matches none of the three texts only if the
					// response is not "1"; a "1" with an unknown sendDelCheck shows nothing.
					Toast.makeText(getApplicationContext(),
							"Server Error! Please try later.",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			// A parse or lookup failure in either branch shows the same generic error toast as a
			// server refusal.
			Log.e("Exception == ", e.toString());
			Toast.makeText(getApplicationContext(),
					"Server Error! Please try later.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setServerError(int AsyncTaskType, String ServerError) {

	}

	/**
	 * Buttons are compared by reference. back calls messageStatus before leaving. home restarts
	 * Epic411_Home with CLEAR_TOP, so activities above an existing home instance are removed.
	 */
	@Override
	public void onClick(View v) {
		if (v == back) {
			Epic411_Constant.messageStatus();
			finish();
		}

		if (v == home) {
			Intent newIntent = new Intent(this, Epic411_Home.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(newIntent));
			finish();
		}

		// AddMsg opens the sort-order popup, not a compose screen.
		if (v == AddMsg) {
			popUpWindow();
		}
	}

	/**
	 * Runs after a reply screen returns. Only when fetchFreshData was set, for example by the text
	 * or banner reply buttons, does it repeat the thread request from onCreate. The flag is then
	 * cleared so the next resume does not reload again.
	 */
	protected void onResume() {
		super.onResume();
		try {
			if (fetchFreshData) {
				getMessageCheck = true;
				Epic411_Constant.CarryMessage(Epic411_Home.FullName.get(
						Epic411_TextMessages.lastIndex).toString(),
						Epic411_Home.Message.get(
								Epic411_TextMessages.lastIndex).toString(),
						Epic411_Home.MessageSubject.get(
								Epic411_TextMessages.lastIndex).toString(),
						Epic411_Home.SendingDate.get(
								Epic411_TextMessages.lastIndex).toString(),
						Epic411_Home.messageDeviceId.get(
								Epic411_TextMessages.lastIndex).toString(),
						Epic411_Home.intMessageID.get(
								Epic411_TextMessages.lastIndex).toString(),
						Epic411_Home.GetPhoto.get(
								Epic411_TextMessages.lastIndex).toString(),
						Epic411_TextMessages.MessagetType);

				Epic411_Constant.GetAllOrbMessagesThreadList(Epic411_Constant
						.stringToInt(Epic411_Constant.ThreadId), this, this);
				fetchFreshData = false;
			}
		} catch (Exception e) {
			Log.e("Exception == ", e.toString());
		}
	}

	/****************************************
	 ********
	 ******** Adapter class for the ListView
	 ********
	 *****************************************/
	public class listAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		/**
		 * Rows are drawn from the Epic411_Home lists by position. One ImageLoader, built on the
		 * application context, serves all rows for banners and sender photos.
		 */
		public listAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(
					Epic411_AudioMessagesList.this.getApplicationContext());
		}

		/**
		 * The row count comes from FullNameID alone. getView indexes MessageType, MessageID,
		 * SendingDateID, MessageStatusID and GetPhotoID by the same position without a guard, so
		 * each of them must be at least this long or drawing a row throws.
		 */
		public int getCount() {
			return Epic411_Home.FullNameID.size();
		}

		/**
		 * Returns the position itself rather than a message; callers read data from Epic411_Home
		 * by position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the ViewHolder pattern: views are looked up once per inflated row and reused
		 * through the tag when Android recycles convertView for another position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.orbbytes_threadlist, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.userInfo);
				holder.textIcon = (ImageView) convertView
						.findViewById(R.id.textIcon);

				// This listener is attached only when the row is first inflated. A recycled row
				// may later show another position, so the listener asks the ListView for the
				// view's current position instead of capturing it.
				holder.textIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v == holder.textIcon) {
							try {
								// profileUserCheck stays set after this tap and later hides the
								// Report button in the action popup.
								Epic411_Constant.profileUserCheck = true;
								// The sender's device id for the tapped row becomes ToDeviceId
								// before the profile screen opens.
								Epic411_Constant.ToDeviceId = Epic411_Home.messageDeviceIdID
										.get(mListView.getPositionForView(v)).toString();
								startActivity(new Intent(
										Epic411_AudioMessagesList.this,
										Epic411_ProfileView.class));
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

			// Unlike textIcon, this listener is replaced on every getView call because it captures
			// the final position of this draw.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == holder.icon) {
						// Type matching trims and lowercases, so "Video " and "VIDEO" both open as
						// media through ACTION_VIEW on the MessageID URL.
						if (Epic411_Home.MessageType.get(position).toString()
								.trim().toLowerCase().compareTo("video") == 0
								|| Epic411_Home.MessageType.get(position)
										.toString().trim().toLowerCase()
										.compareTo("audio") == 0) {
							try {
								Log.e("Video URL ==========",
										Epic411_Home.MessageID.get(position)
												.toString());
								Uri uri = Uri.parse(Epic411_Home.MessageID.get(
										position).toString());
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							} catch (Exception e) {
								Log.e("Media Exception======", e.toString());
							}
						}
						// Banners open in Epic411_DisplayImage, which reads the URL from the
						// static Epic411_PhotoNotifications.msgURL.
						if (Epic411_Home.MessageType.get(position).toString()
								.trim().toLowerCase().compareTo("banner") == 0) {
							try {
								final ProgressDialog progressDialog = new ProgressDialog(
										activity);
								progressDialog
										.setMessage("Connecting to server.Please wait................");
								progressDialog.show();

								// The launch is posted 100 ms later on the main thread, so the
								// progress dialog can show before the new activity starts. The
								// dialog is dismissed after startActivity returns.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										Epic411_PhotoNotifications.msgURL = Epic411_Home.MessageID
												.get(position).toString();
										startActivity(new Intent(
												Epic411_AudioMessagesList.this,
												Epic411_DisplayImage.class));
										progressDialog.dismiss();
									}
								}, 100);
							} catch (Exception e) {
								Log.e("Media Exception======", e.toString());
							}
						}
					}
				}
			});

			// Unlike the other row fields, the type comes from the MessageType list, not an ...ID
			// list.
			String MessageType = Epic411_Home.MessageType.get(position)
					.toString();
			String UserName = Epic411_Home.FullNameID.get(position).toString();
			String UserNameText;
			// Text rows hide the media icon and show name, decrypted body and date. For name N,
			// body M and date D, the label is "N\nM\nD"; the empty subject is skipped.
			if (MessageType.trim().toLowerCase().compareTo("text") == 0) {
				holder.icon.setVisibility(View.GONE);
				UserNameText = setValue(
						"",
						getValue(Epic411_Home.FullNameID, position),
						encryption.decryptString(getValue(
								Epic411_Home.MessageID, position)),
						getValue(Epic411_Home.SendingDateID, position));
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				// Media rows show only name and date, with an icon chosen by type. A type other
				// than video, audio or banner keeps whatever image the recycled row last had.
				UserNameText = setTwoValue(
						getValue(Epic411_Home.FullNameID, position),
						getValue(Epic411_Home.SendingDateID, position));
				if (MessageType.trim().toLowerCase().compareTo("video") == 0) {
					holder.icon.setImageBitmap(((BitmapDrawable) getResources()
							.getDrawable(R.drawable.videomsgicon)).getBitmap());
				}
				if (MessageType.trim().toLowerCase().compareTo("audio") == 0)
					holder.icon.setImageResource(R.drawable.audiomsgicon);

				if (MessageType.trim().toLowerCase().compareTo("banner") == 0) {
					// The URL is stored as the tag before loading, so the view carries the URL of
					// the row it now shows.
					holder.icon.setTag(Epic411_Home.MessageID.get(position)
							.toString());
					imageLoader.DisplayImage(Epic411_Home.MessageID
							.get(position).toString(), activity, holder.icon);
				}
			}
			holder.userName.setText("Sent By: " + UserNameText);
			// The row's status string is turned into a text color by Epic411_Constant.ColorCode.
			int getColorcode = Epic411_Constant
					.ColorCode(Epic411_Home.MessageStatusID.get(position)
							.toString());
			holder.userName.setTextColor(getColorcode);

			holder.textIcon.setTag(Epic411_Home.GetPhotoID.get(position)
					.toString());
			imageLoader.DisplayImage(Epic411_Home.GetPhotoID.get(position)
					.toString(), activity, holder.textIcon);
			return convertView;
		}

		class ViewHolder {
			public ImageView icon, textIcon;
			public TextView userName;
		}
	}

	/**
	 * Builds the per-row action popup. Button art and visibility depend on the row's type, on
	 * profileUserCheck and on whether the thread's device id matches this device. Each action sets
	 * the routing fields before its request and dismisses the popup.
	 */
	public void popUpWindow(final int position) {
		View popupView = ((LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.msg_popup, null);

		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button msgReply = (Button) popupView.findViewById(R.id.msgReply);
		Button msgDelete = (Button) popupView.findViewById(R.id.msg_delete);
		Button readMSg = (Button) popupView.findViewById(R.id.read_msg);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		Button saveAs = (Button) popupView.findViewById(R.id.saveAs);
		// readMSg keeps its layout background for text rows; audio, video and banner rows get
		// listen, play and view art.
		if (Epic411_Home.MessageType.get(position).toString().trim()
				.toString().toLowerCase().compareTo("audio") == 0) {
			readMSg.setBackgroundResource(R.drawable.listenbtn);
		}
		
		else if (Epic411_Home.MessageType.get(position).toString().trim()
				.toString().toLowerCase().compareTo("video") == 0) {
			readMSg.setBackgroundResource(R.drawable.playbtn);
		} else if (Epic411_Home.MessageType.get(position).toString().trim()
				.toString().toLowerCase().compareTo("banner") == 0) {
			readMSg.setBackgroundResource(R.drawable.viewbtn);
		}
		
		saveAs.setVisibility(View.GONE);
		
		
		Button Report = (Button) popupView.findViewById(R.id.Report);
		if (Epic411_Constant.profileUserCheck)
			Report.setVisibility(View.GONE);

		// Delete is offered only when ORBBytesHomeDeviceID == Epic411_DeviceId holds, as compared
		// here.
		if (Epic411_Constant.ORBBytesHomeDeviceID == Epic411_Constant.Epic411_DeviceId)
			msgDelete.setVisibility(View.VISIBLE);
		else
			msgDelete.setVisibility(View.GONE);

		// The report flags are set before the reason window opens, so whichever reason is chosen,
		// its reply is read as "AddReportResult".
		Report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMessageCheck = false;
				sendDelCheck = "Report submitted successfully!";
				sendParserMethod = "AddReportResult";
				reportWindow(position);
				popupWindow.dismiss();
			}
		});
		
		if (Epic411_Home.isPublicID.get(position).toString().trim()
				.toLowerCase().compareTo("false") == 0) {
			saveAs.setVisibility(View.GONE);
		}
		
		saveAs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.sendEmail("Auido Message By ORBBytes", 
		    			Epic411_Home.MessageID.get(position).toString(),Epic411_AudioMessagesList.this);
				popupWindow.dismiss();
			}
		});
		// Only getMessageCheck and sendDelCheck are set here; ReplyAllMessage sets
		// sendParserMethod when it opens.
		msgReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMessageCheck = false;
				sendDelCheck = "Message Sent Successfully!";
				ReplyAllMessage(position);
				popupWindow.dismiss();
			}
		});

		msgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// index is written before the position check and later tells getServerValues
				// whether to reload.
				Epic411_TextNotificationsList.index = position;
				// Row 0 is the thread's main message and cannot be deleted; any other row goes
				// through a confirmation dialog.
				if (position == 0) {
					Toast.makeText(getApplicationContext(),
							"You cannot delete main thread message.",
							Toast.LENGTH_LONG).show();
				} else
					confirmDelete(position);
				popupWindow.dismiss();
			}
		});
		// Text rows are decrypted into the static subject and body fields that
		// Epic411_TextReplyMessage reads. Audio and video open their URL through ACTION_VIEW.
		// Every other type, banners included, opens the image viewer.
		readMSg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (Epic411_Home.MessageType.get(position).toString()
							.trim().toLowerCase().compareTo("text") == 0) {
						Epic411_TextNotificationsList.messageSubject = encryption
								.decryptString(Epic411_Home.MessageSubjectID
										.get(position).toString());
						Epic411_TextNotificationsList.messageText = encryption
								.decryptString(Epic411_Home.MessageID.get(
										position).toString());
						// hideHomeSendButton is set before the launch, so the reply screen is
						// asked to open without its home send button.
						Epic411_Constant.hideHomeSendButton = true;
						startActivity(new Intent(
								Epic411_AudioMessagesList.this,
								Epic411_TextReplyMessage.class));
					} else {
						if (Epic411_Home.MessageType.get(position).toString()
								.trim().toLowerCase().compareTo("audio") == 0
								|| Epic411_Home.MessageType.get(position)
										.toString().trim().toLowerCase()
										.compareTo("video") == 0) {
							try {
								Log.e("Video URL ==========",
										Epic411_Home.MessageID.get(position)
												.toString());
								Uri uri = Uri.parse(Epic411_Home.MessageID.get(
										position).toString());
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							} catch (Exception e) {
								Log.e("Media Exception======", e.toString());
							}
						} else {
							// The same delayed launch as the banner icon tap in getView.
							try {
								final ProgressDialog progressDialog = new ProgressDialog(
										Epic411_AudioMessagesList.this);
								progressDialog
										.setMessage("Connecting to server.Please wait................");
								progressDialog.show();

								new Handler().postDelayed(new Runnable() {
									public void run() {
										Epic411_PhotoNotifications.msgURL = Epic411_Home.MessageID
												.get(position).toString();
										startActivity(new Intent(
												Epic411_AudioMessagesList.this,
												Epic411_DisplayImage.class));
										progressDialog.dismiss();
									}
								}, 100);
							} catch (Exception e) {
								Log.e("Media Exception======", e.toString());
							}

						}
					}
				} catch (Exception e) {
					Log.e("Media Exception======", e.toString());
				}
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The list view is only an anchor for showAtLocation; the popup is centered on the window.
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);
	}
	
	/**
	 * Only the "Yes" button changes routing state and sends the delete. "Do nothing" leaves every
	 * field as it was.
	 */
	private void confirmDelete(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to delete this message?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								getMessageCheck = false;
								sendDelCheck = "Message Deleted Successfully!";
								sendParserMethod = "DeleteEpicORBHomeMessageResult";
								// The server id comes from intMessageIDID at the same position the
								// user chose, paired with this device's id.
								Epic411_Constant
										.DeleteEpicORBHomeMessage(
												Epic411_Constant.Epic411_DeviceId,
												Epic411_Home.intMessageIDID.get(
														position).toString(),
												Epic411_AudioMessagesList.this,
												Epic411_AudioMessagesList.this);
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
	 * Resolves a content URI to a file path by reading the DATA column of the first row that
	 * managedQuery returns.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Only requestCode is checked. If Data is null, the first Data call throws and the outer empty
	 * catch drops the result, so nothing is sent.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent Data) {

		// Request 1 returns a content URI for an audio file. The file is read whole into memory,
		// sent as an "Audio" thread message, then deleted.
		if (requestCode == 1) {

			try {

				Uri selectedFileUri = (Data.getData());
				Log.e("Path============", selectedFileUri.getPath() + "=="
						+ getPath(selectedFileUri));
				// getPath is called again on the same URI, so the query runs a second time.
				String selectedFilePath = getPath(Data.getData());
				File file = new File(selectedFilePath);
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The file is copied 2048 bytes per read into a growing buffer. A 5000-byte
					// file takes reads of 2048, 2048 and 904 bytes, and then -1 ends the loop.
					byte[] buf = new byte[2048];
					try {
						// A read error ends the loop, and nothing is sent.
						for (int readNum; (readNum = fis.read(buf)) != -1;) {
							bos.write(buf, 0, readNum);
							System.out.println("read " + readNum + " bytes,");
						}
					} catch (Exception e) {
						// The stream is closed before the error is rethrown to the catch below,
						// which only logs it.
						fis.close();
						throw e;
					}
					try {
						fis.close();
					} catch (Exception e) {
					}
					try {
						byte[] bytes = bos.toByteArray();
						// getMessageCheck is set to false so that the send reply is read as a
						// status.
						getMessageCheck = false;
						// The whole file is sent as a Base64 string in one call. The visibility
						// argument is fixed to true and ThreadId is converted with stringToInt.
						Epic411_Constant.ThreadConversation(0,
								Epic411_GetStoreType.StoreCatId,
								Epic411_Constant.Epic411_DeviceId,
								Base64.encodeBytes(bytes),
								"Audio", Epic411_Constant.Audio,
								Epic411_Constant
										.stringToInt(Epic411_Constant.messageStatus),
								Epic411_Constant.getCurrentDate(),
								Epic411_Constant.ToDeviceId,
								Epic411_Constant
										.stringToInt(Epic411_Constant.ThreadId),
								true, Epic411_Constant.threadMethodName, this,
								this);
						// The source file is deleted only after ThreadConversation returns without
						// throwing. If encoding or sending throws, the file is kept.
						Epic411_Constant.deleteAudioFile(getPath(Data
								.getData()));
					} catch (Exception ex) {
						Log.e("Exception ===========", ex.toString());
					}
				} catch (Exception ex) {
					Log.e("Exception ===========", ex.toString());
				}

			} catch (Exception ex) {
			}
		}
		// Request 2 returns a file path in the "Name" extra. It uses the same read loop, sends a
		// "Video" message with IsPublicStatus, then deletes CameraActScreen.ROOT_DIR recursively.
		if (requestCode == 2) {
			try {

				String selectedFilePath = Data.getStringExtra("Name");
				File file = new File(selectedFilePath);
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[2048];
					try {
						for (int readNum; (readNum = fis.read(buf)) != -1;) {
							bos.write(buf, 0, readNum);
							System.out.println("read " + readNum + " bytes,");
						}
					} catch (Exception e) {
						fis.close();
						throw e;
					}
					try {
						fis.close();
					} catch (Exception e) {
					}
					try {
						byte[] bytes = bos.toByteArray();
						// Base64.encodeBytes runs once for this log and again for the send below,
						// so the whole video is encoded twice.
						Log.e("Bae64== ", Base64.encodeBytes(bytes));
						Epic411_Constant.ThreadConversation(0,
								Epic411_GetStoreType.StoreCatId,
								Epic411_Constant.Epic411_DeviceId,
								Base64.encodeBytes(bytes), "Video",
								Epic411_Constant.Video,
								Epic411_Constant
										.stringToInt(Epic411_Constant.messageStatus),
								Epic411_Constant.getCurrentDate(),
								Epic411_Constant.ToDeviceId,
								Epic411_Constant
										.stringToInt(Epic411_Constant.ThreadId),
								Epic411_Constant.IsPublicStatus,
								Epic411_Constant.threadMethodName, this, this);
						// The whole camera root directory is removed, not just the sent file.
						Epic411_Constant.DeleteRecursive(new File(
								CameraActScreen.ROOT_DIR));
					} catch (Exception ex) {
						Log.e("Exception ===========", ex.toString());
					}
				} catch (Exception ex) {
					Log.e("Exception ===========", ex.toString());
				}
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Shows the sort-order popup. Each sort request is issued with the sort value held before the
	 * matching Epic411_Constant order call runs. getMessageCheck is not changed here, so the reply
	 * is routed by the flag's last value.
	 */
	private void popUpWindow() {
		View popupView = ((LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.sorting_order, null);

		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button SortingByDate = (Button) popupView
				.findViewById(R.id.SortByDate);
		Button SortingByUser = (Button) popupView
				.findViewById(R.id.SortByUserName);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		SortingByDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.getTextMessageById(
						Epic411_Constant.ORBBytesHomeDeviceID,
						Epic411_Constant.Audio, Epic411_Constant.FromMessageId,
						Epic411_Constant.DateOrder,
						Epic411_AudioMessagesList.this,
						Epic411_AudioMessagesList.this);


				Epic411_Constant.dateSortOrder();
				popupWindow.dismiss();

			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
		SortingByUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.getTextMessageById(
						Epic411_Constant.ORBBytesHomeDeviceID,
						Epic411_Constant.Audio, Epic411_Constant.FromMessageId,
						Epic411_Constant.UserSortOrder,
						Epic411_AudioMessagesList.this,
						Epic411_AudioMessagesList.this);

				Epic411_Constant.userSortingOrder();
				popupWindow.dismiss();

			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Offers text, audio, video and banner replies for the chosen row. sendParserMethod and
	 * Epic411_RoomChatThread.parseMethod are set when the popup opens, so each send is read as
	 * "ThreadConversationResult".
	 */
	public void ReplyAllMessage(final int position) {
		View popupView = ((LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.all_msg_reply, null);

		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button TextMesssage = (Button) popupView.findViewById(R.id.TextMessage);

		Button AudioMessage = (Button) popupView
				.findViewById(R.id.AudioMessage);

		Button VideoMessage = (Button) popupView
				.findViewById(R.id.VideoMessage);
		Button BannerMessage = (Button) popupView
				.findViewById(R.id.BannerMessage);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		sendParserMethod = "ThreadConversationResult";
		Epic411_RoomChatThread.parseMethod = "ThreadConversationResult";
		
		TextMesssage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text reply happens on another screen, so fetchFreshData makes onResume
				// reload the thread on return.
				fetchFreshData = true;

				sendDelCheck = "Message Sent Successfully!";
				Epic411_TextMessages.sendFreshMessage = false;
				Epic411_Constant.hideSendButton = false;
				// MessgeContent loads the row's subject, which is then prefixed, e.g. "Hello"
				// becomes "Re:Hello", and the body is cleared for a new reply.
				Epic411_TextNotificationsList.MessgeContent(position);
				Epic411_TextNotificationsList.messageSubject = "Re:"
						+ Epic411_TextNotificationsList.messageSubject;
				Epic411_TextNotificationsList.messageText = "";
				startActivity(new Intent(Epic411_AudioMessagesList.this,
						Epic411_TextReplyMessage.class));
				popupWindow.dismiss();
			}
		});
		
		AudioMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Audio is sent from this activity, and its reply arrives in getServerValues as a
				// status. A reload on resume is turned off.
				getMessageCheck = false;
				fetchFreshData = false;
				sendDelCheck = "Message Sent Successfully!";
				Epic411_Constant.threadMethodName = "ThreadConversation";
				
				// When checkWifi is false, WiFiDisabledAlert is shown with the row and media type;
				// otherwise sendAudio starts at once.
				if (!Epic411_Constant.checkWifi(Epic411_AudioMessagesList.this))
					Epic411_Constant.WiFiDisabledAlert(position,
							Epic411_Constant.Audio,
							Epic411_AudioMessagesList.this);
				else {
					Epic411_Constant.sendAudio(position, Epic411_AudioMessagesList.this); 
				}
				popupWindow.dismiss();
			}

		});
		
		BannerMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The banner reply sets fetchFreshData, so the thread reloads when the user comes
				// back to this screen.
				Epic411_PhotoMessages.sendFreshMessage = false;
				fetchFreshData = true;
				Epic411_Constant.threadMethodName = "ThreadConversation";
				Epic411_Constant.parserRequest = "ThreadConversationResult";
				if (!Epic411_Constant.checkWifi(Epic411_AudioMessagesList.this))
					Epic411_Constant.WiFiDisabledAlert(position,
							Epic411_Constant.Banner,
							Epic411_AudioMessagesList.this);
				else {
					Epic411_Constant.sendThreadBanner(position, Epic411_AudioMessagesList.this);
				}
				popupWindow.dismiss();
			}
		});
		
		VideoMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The video path is like audio, but threadMethodName and sendDelCheck are left as
				// they were.
				getMessageCheck = false;
				fetchFreshData = false;
				if (!Epic411_Constant.checkWifi(Epic411_AudioMessagesList.this))
					Epic411_Constant.WiFiDisabledAlert(position,
							Epic411_Constant.Video,
							Epic411_AudioMessagesList.this);
				else{
					Epic411_Constant.sendVideo(position, Epic411_AudioMessagesList.this);
				}	
				popupWindow.dismiss();
			}

		});

		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
	}


	/**
	 * Each reason button sends a report with a fixed reason string. The report carries the row's
	 * message id (converted with stringToInt), the sender's device id and this device's id. The
	 * routing flags were already set by the caller.
	 */
	private void reportWindow(final int position) {
		View popupView = ((LayoutInflater) getBaseContext().getSystemService(
				LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.report, null);

		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Button childPorn = (Button) popupView.findViewById(R.id.child_porn);

		Button Threat = (Button) popupView.findViewById(R.id.Threat);

		Button Inapp = (Button) popupView.findViewById(R.id.inAppropriate);
		Button Other = (Button) popupView.findViewById(R.id.Other);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		childPorn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.AddReport(Epic411_Constant
						.stringToInt(Epic411_Home.intMessageIDID.get(position)
								.toString()), Epic411_Home.messageDeviceIdID
						.get(position).toString(), "Child Porn/Stalking",
						Epic411_Constant.Epic411_DeviceId,
						Epic411_AudioMessagesList.this,
						Epic411_AudioMessagesList.this);
				popupWindow.dismiss();
			}
		});
		Threat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.AddReport(Epic411_Constant
						.stringToInt(Epic411_Home.intMessageIDID.get(position)
								.toString()), Epic411_Home.messageDeviceIdID
						.get(position).toString(), "Threat",
						Epic411_Constant.Epic411_DeviceId,
						Epic411_AudioMessagesList.this,
						Epic411_AudioMessagesList.this);
				popupWindow.dismiss();
			}
		});
		Inapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.AddReport(Epic411_Constant
						.stringToInt(Epic411_Home.intMessageIDID.get(position)
								.toString()), Epic411_Home.messageDeviceIdID
						.get(position).toString(), "inAppropriate",
						Epic411_Constant.Epic411_DeviceId,
						Epic411_AudioMessagesList.this,
						Epic411_AudioMessagesList.this);
				popupWindow.dismiss();
			}
		});
		Other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Epic411_Constant.AddReport(Epic411_Constant
						.stringToInt(Epic411_Home.intMessageIDID.get(position)
								.toString()), Epic411_Home.messageDeviceIdID
						.get(position).toString(), "Other",
						Epic411_Constant.Epic411_DeviceId,
						Epic411_AudioMessagesList.this,
						Epic411_AudioMessagesList.this);
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Returns "" instead of throwing when the position is out of range or the element is null.
	 */
	private String getValue(ArrayList name, int postion) {
		String NameValue = "";
		try {
			NameValue = name.get(postion).toString();
		} catch (Exception ex) {
		}
		return NameValue;
	}

	/**
	 * Joins the non-blank parts with line breaks. A blank name still leaves a leading break, e.g.
	 * name "", body M and date D give "\nM\nD". A null argument throws inside the try, and the
	 * text built so far is returned.
	 */
	private String setValue(String MessageSubject, String FullName,
			String Message, String SendingDateID) {
		String NameValue = "";
		try {
			if (FullName.trim().length() > 0) {
				NameValue = FullName;
			}

			if (MessageSubject.trim().length() > 0) {
				NameValue = NameValue + "\n" + MessageSubject;
			}
			if (Message.trim().length() > 0) {
				NameValue = NameValue + "\n" + Message;
			}
			if (SendingDateID.trim().length() > 0) {
				NameValue = NameValue + "\n" + SendingDateID;
			}
		} catch (Exception ex) {
		}
		return NameValue;
	}

	/**
	 * The same joining rule as setValue, with only name and date: "N" and "D" give "N\nD", and a
	 * blank date gives just "N".
	 */
	private String setTwoValue(String FullName, String SendingDateID) {
		String NameValue = "";
		try {

			if (FullName.trim().length() > 0) {
				NameValue = FullName;
			}
			if (SendingDateID.trim().length() > 0) {
				NameValue = NameValue + "\n" + SendingDateID;
			}
		} catch (Exception ex) {
		}
		return NameValue;
	}

}
