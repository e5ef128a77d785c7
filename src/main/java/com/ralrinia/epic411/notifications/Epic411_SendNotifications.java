/*
 * Shows a checkable list of recipients, taken from the shared lists in Epic411_Home, and sends a
 * voice, video, text or photo message to the rows the user checks. The selection is a static
 * vector of "true"/"false" strings, one per row and aligned by position with EstablishmentName,
 * EstDeviceId and EstablishmentId; getIndex and GetEstablishmentId turn it into comma-separated id
 * strings. Audio and video are recorded in another activity and come back through
 * onActivityResult, while text and photo messages are handed to other screens through static
 * fields on Epic411_Constant. Every web-service reply lands in getServerValues, where the
 * getResponse flag decides whether the reply is a reloaded recipient list or the result of a send.
 * The sort popup re-runs whichever query Epic411_Write_A_Friend.servicesFlag selects.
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
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.Friends.Epic411_Write_A_Friend;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.CameraActScreen;
import com.ralrinia.epic411.utilities.Epic411_GetLocation;
import com.ralrinia.epic411.utilities.FileUploadCall;
import com.ralrinia.epic411.utilities.ImageLoader;
import com.ralrinia.epic411.utilities.Upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_SendNotifications extends Activity implements OnClickListener, OnWebServiceProcessXML {

	private Button back, home, voice, video, text, banner, sorting, serach;
	private ListView mListView;
	public static String NotificationCheck = "1";
	public ListAdapter listAdpter;
	/**
	 * Selection state, one "true"/"false" entry per list row at the same index; it is static so
	 * the static getIndex and GetEstablishmentId can read it, and onCreate replaces it with a new
	 * vector.
	 */
	private static Vector<String> checkedUser = null;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the audio result from the video result.
	 */
	static final int RQS_RECORDING = 1;
	static final int RQS_VIDEO_RECORDING = 2;
	public String getData = "";
	/**
	 * Name of the result element handed to parseStoreList when a list reply arrives.
	 */
	private String parserMethd = "";
	/**
	 * True while the next server reply is a recipient list to parse; false once a send has been
	 * started, so the reply is read as a send result instead.
	 */
	private boolean getResponse = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.est_notification);
		serach = (Button) findViewById(R.id.search);
		serach.setOnClickListener(this);
		// In friend mode the list is loaded at once, newest contact first, and the
		// Epic411_Write_A_Friend statics are set to the friend-list query; servicesFlag 4 falls
		// through to the friend-list branch of sorting, so later sorts repeat this same query.
		if (Epic411_Constant.writeFriendSort) {
			getResponse = true;
			parserMethd = "GetMyFriendListResult";
			Epic411_Write_A_Friend.MethodName = "GetMyFriendList";
			Epic411_Write_A_Friend.parserMethd = parserMethd;
			Epic411_Write_A_Friend.servicesFlag = 4;
			Epic411_Constant.lastContactOrder = "lastcontacted_desc";
			Epic411_Constant.GetMyFriendListSort(
					Epic411_Constant.Epic411_DeviceId,
					Epic411_Constant.lastContactOrder,
					"GetMyFriendList",
					Epic411_SendNotifications.this, this);
		} else {
			serach.setVisibility(View.GONE);
		}
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setOnClickListener(this);
		voice = (Button) findViewById(R.id.voiceMsg);
		voice.setOnClickListener(this);
		video = (Button) findViewById(R.id.videoMsg);
		video.setOnClickListener(this);
		text = (Button) findViewById(R.id.textMsg);
		text.setOnClickListener(this);
		banner = (Button) findViewById(R.id.PhotoMsg);
		banner.setOnClickListener(this);
		sorting = (Button) findViewById(R.id.sorting);
		sorting.setOnClickListener(this);
		// The vector must exist and be filled before the adapter is attached, because getView
		// reads checkedUser.elementAt(position) for every row it binds.
		checkedUser = new Vector<String>();
		putValue();

		try {
			mListView = (ListView) findViewById(R.id.onlineUserList);
			listAdpter = new ListAdapter(this);
			mListView.setAdapter(listAdpter);
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					try {
						String checkValue = "";
						// toggle the selection state of the clicked row
						if (checkedUser.get(position).toString().trim()
								.toLowerCase().compareTo("true") == 0)
							checkValue = "false";
						else
							checkValue = "true";

						// Removing and then inserting at the same index swaps the value in place,
						// so the vector keeps its size and stays aligned with the row positions.
						checkedUser.removeElementAt(position); // Remove the
																// existing
																// value
						Log.e("Checked Postion", position + "" + "true");
						checkedUser.insertElementAt(checkValue, position); // Add
																			// the
																			// new
																			// value

						listAdpter.notifyDataSetChanged();
					} catch (Exception e) {
						Log.e("Text Exception======", e.toString()); // display
																		// error
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Resets every row to unchecked and sizes the vector to the current EstablishmentName list;
	 * for example, three names give ["false","false","false"]. It runs at start-up and after each
	 * list reload, so a new list never keeps the old selection.
	 */
	public void putValue() {
		checkedUser.removeAllElements();
		for (int i = 0; i < Epic411_Home.EstablishmentName.size(); i++) {
			checkedUser.addElement("false");
		}
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		if (v == back) {
			Epic411_Constant.writeFriendSort = false;
			finish();
		}
		if (v == home) {
			Intent newIntent = new Intent(Epic411_SendNotifications.this,
					Epic411_Home.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(newIntent));
			finish();
		}
		if (v == voice) {
			if (getChecked()) {
				getResponse = false;
				chooseMessageType();
			} else
				Toast.makeText(Epic411_SendNotifications.this,
						"Atlease select one user from the List",
						Toast.LENGTH_SHORT).show();
		}
		if (v == video) {
			if (getChecked()) {
				getResponse = false;
				// On Wi-Fi the video is recorded at once; otherwise the user must confirm, and the
				// type tag tells the dialog which sender to call.
				if (Epic411_Constant.checkWifi(this)) {
					sendVideo();
				} else
					WiFisendNotificationAlert(Epic411_Constant.Video);

			} else
				Toast.makeText(Epic411_SendNotifications.this,
						"Atlease select one user from the List",
						Toast.LENGTH_SHORT).show();

		}
		if (v == text) {
			if (getChecked()) {
				// The text screen gets its recipients and message ids only through these static
				// fields, so they are set before the activity starts.
				Epic411_Constant.ToDeviceId = getIndex();
				Epic411_Constant.messageId = "0";
				Epic411_Constant.messageStatus = "0";
				if (Epic411_Constant.userStoreCheck)
					Epic411_GetStoreType.StoreCatId = GetEstablishmentId();
				else
					Epic411_GetStoreType.StoreCatId = "0";
				Epic411_Constant.sendMessgaeBody = false;
				getResponse = false;
				startActivity(new Intent(Epic411_SendNotifications.this,
						Epic411_TextReply.class));

			} else
				Toast.makeText(Epic411_SendNotifications.this,
						"Atlease select one user from the List",
						Toast.LENGTH_SHORT).show();
		}
		if (v == banner) {
			if (getChecked()) {
				getResponse = false;
				if (Epic411_Constant.checkWifi(this)) {
					sendBanner();
				} else
					WiFisendNotificationAlert(Epic411_Constant.Banner);

			} else
				Toast.makeText(Epic411_SendNotifications.this,
						"Atlease select one user from the List",
						Toast.LENGTH_SHORT).show();
		}

		// The sort button does nothing unless the screen was opened in friend mode.
		if (v == sorting && Epic411_Constant.writeFriendSort)
			SortingFriends();

		if (v == serach) {
			startActivity(new Intent(Epic411_SendNotifications.this, Epic411_Write_A_Friend.class));
		}
	}

	/**
	 * Stops at the first "true" entry. An empty vector gives false. The match is case-sensitive,
	 * unlike the lower-casing test in the row click handler.
	 */
	private boolean getChecked() {

		boolean _userCheck = false;
		for (int i = 0; i < checkedUser.size(); i++) {
			if (checkedUser.elementAt(i).toString().compareTo("true") == 0) {
				_userCheck = true;
				break;
			}
		}

		return _userCheck;
	}

	/**
	 * Joins the device ids of checked rows in list order. The result starts as a single space so
	 * the trim-length test can spot the first match; for example, ids "11","12","13" with rows 0
	 * and 2 checked give "11,13". With nothing checked, " " is returned unchanged.
	 */
	public static String getIndex() {

		String index = " ";

		for (int i = 0; i < checkedUser.size(); i++) {
			if (checkedUser.elementAt(i).toString().compareTo("true") == 0) {
				if (index.trim().length() == 0)
					index = Epic411_Home.EstDeviceId.get(i).toString();
				else
					index = index + ","
							+ Epic411_Home.EstDeviceId.get(i).toString();
			}
			Log.e("Devcie ID ====", index);
		}
		return index;
	}

	/**
	 * Looks up the file path behind a content Uri through the MediaStore DATA column of the first
	 * cursor row. Any failure, such as a null cursor or an empty result, leaves the return value
	 * as "".
	 */
	public String getPath(Uri uri) {
		String value = "";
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
		// Audio result: the recorded file is read fully into memory, Base64-encoded and sent in
		// one call to the current checked recipients, using the StoreCatId and IsPublicStatus
		// chosen before recording. If data is null or the path is empty, the exception is caught
		// and nothing is sent.
		if (requestCode == RQS_RECORDING) {
			try {
				File Audiofile = new File(getPath(data.getData()));
				try {
					FileInputStream fis = new FileInputStream(Audiofile);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[2048];
					int readNum;

					// a failed read sends nothing
					try {
						// read returns -1 at end of file, and each pass appends only the readNum
						// bytes actually filled; a 5000-byte file reads as 2048, 2048 and then
						// 904.
						while ((readNum = fis.read(buf)) != -1) {
							bos.write(buf, 0, readNum);
							System.out.println("read " + readNum
									+ " bytes,");

						}
					} catch (Exception e) {
						// The stream is closed before the error is rethrown, so a failed read does
						// not leave the file open; the rethrown error is only logged by the catch
						// below.
						fis.close();
						throw e;
					}
					fis.close();

					byte[] bytes = bos.toByteArray();
					Epic411_Constant.sendNotifications(0,
							Epic411_GetStoreType.StoreCatId,
							Epic411_Constant.Epic411_DeviceId, Base64.encodeBytes(bytes),
							"Audio", Epic411_Constant.Audio, 0,
							getIndex(), 0,
							Epic411_Constant.IsPublicStatus,
							Epic411_SendNotifications.this, this);

					// The recording is deleted only after sendNotifications has returned without
					// throwing; if the send throws, the file stays.
					Epic411_Constant
							.deleteAudioFile(getPath(data.getData()));
				} catch (Exception e) {
					Log.e("Exception ===========", e.toString());
				}
			} catch (Exception e) {
			}
		}

		if (requestCode == RQS_VIDEO_RECORDING) {
			try {

				// CameraActScreen returns the saved video path as the "Name" extra, not as a Uri.
				String savedUri = data.getStringExtra("Name");
				final File file = new File(savedUri);

				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Please wait....................");
				progressDialog.show();

				// The upload starts 500 ms later through a Handler made on this thread, after the
				// progress dialog is already showing; the dialog is passed to FileUploadCall along
				// with the recipient ids.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						Upload upload = new Upload();
						upload.setFileAudio(file);
						FileUploadCall restClient = new FileUploadCall(
								upload, getIndex(), file, progressDialog,
								Epic411_SendNotifications.this);
						restClient.start();
					}
				}, 500);

			} catch (Exception e) {
				Log.e("Error == ", e.toString());
			}
		}
	}

	/**
	 * Web-service callback for every request this screen makes; getResponse, set just before each
	 * request, decides how the reply is read.
	 */
	public void getServerValues(SoapObject response, int propertyId,
			boolean isTrue) {

		if (getResponse) {

			// The reply is parsed into the shared Epic411_Home lists under parserMethd, the list
			// is redrawn, and then the selection is reset to match the new row count.
			Epic411_Constant.parseStoreList(response, parserMethd);
			listAdpter.notifyDataSetChanged();
			putValue();

		} else {

			// Only a SendMesssgesResult of exactly "1" after trimming counts as success; any other
			// value shows the error toast.
			if (Epic411_Constant
					.getResponse(response, "SendMesssgesResult")
					.trim().compareTo("1") == 0)
				Toast.makeText(getApplicationContext(),
						"Message Sent Successfully!", Toast.LENGTH_SHORT)
						.show();
			else
				Toast.makeText(getApplicationContext(),
						"Server Error! Please try later.", Toast.LENGTH_SHORT)
						.show();

		}
	}

	/**
	 * Server errors are ignored, so a failed request shows no message here.
	 */
	public void setServerError(int propertyId, String errorMessage) {
	}

	/**
	 * Same walk as getIndex, but it joins EstablishmentId values; with nothing checked it also
	 * returns " ".
	 */
	public static String GetEstablishmentId() {
		String index = " ";
		for (int i = 0; i < checkedUser.size(); i++) {
			if (checkedUser.elementAt(i).toString().compareTo("true") == 0) {
				if (index.trim().length() == 0)
					index = Epic411_Home.EstablishmentId.get(i).toString();
				else
					index = index
							+ ","
							+ Epic411_Home.EstablishmentId.get(i).toString();
			}
			Log.e("Devcie ID ====", index);
		}
		return index;
	}

	// #start Epic411_WiFi alert message.
	private void WiFisendNotificationAlert(final String messgaeType) {
		// The dialog cannot be dismissed by back or by touching outside. "Yes" matches the type
		// string: Audio records audio, Video records video, and any other value, Banner included,
		// opens the photo screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Wi-Fi not active or out of range - send message anyway?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (messgaeType.trim().compareTo(
										Epic411_Constant.Audio) == 0)
									sendAudio();
								else if (messgaeType.trim().compareTo(
										Epic411_Constant.Video) == 0)
									sendVideo();
								else
									sendBanner();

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

	// # End Epic411_WiFi alert message.

	@SuppressWarnings("deprecation")
	private void sendAudio() {

		// With userStoreCheck the checked rows' establishment ids become StoreCatId, otherwise
		// "0"; onActivityResult later passes this value to sendNotifications. The system sound
		// recorder is then started with RQS_RECORDING.
		if (Epic411_Constant.userStoreCheck)
			Epic411_GetStoreType.StoreCatId = GetEstablishmentId();
		else
			Epic411_GetStoreType.StoreCatId = "0";

		Epic411_Constant.messageId = "0";
		Epic411_Constant.messageStatus = "0";

		Intent recordIntent = new Intent(
				MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		startActivityForResult(recordIntent, RQS_RECORDING);
	}

	/**
	 * Sets the recipient ids, resets the message ids and clears photoUploadCheck before opening
	 * Epic411_SendBanner, which has no other input from this screen.
	 */
	private void sendBanner() {
		Epic411_Constant.ToDeviceId = getIndex();
		Epic411_Constant.messageId = "0";
		Epic411_Constant.messageStatus = "0";
		Epic411_Constant.photoUploadCheck = false;
		if (Epic411_Constant.userStoreCheck)
			Epic411_GetStoreType.StoreCatId = GetEstablishmentId();
		else
			Epic411_GetStoreType.StoreCatId = "0";

		startActivity(new Intent(Epic411_SendNotifications.this,
				Epic411_SendBanner.class));
	}

	@SuppressWarnings("deprecation")
	private void sendVideo() {
		if (Epic411_Constant.userStoreCheck)
			Epic411_GetStoreType.StoreCatId = GetEstablishmentId();
		else
			Epic411_GetStoreType.StoreCatId = "0";

		Epic411_Constant.messageId = "0";
		Epic411_Constant.messageStatus = "0";
		Intent recordIntent = new Intent(Epic411_SendNotifications.this,
				CameraActScreen.class);
		startActivityForResult(recordIntent, RQS_VIDEO_RECORDING);
	}

	/**
	 * Reuses the sorting_order layout and relabels its date button. Each sort button flips its
	 * stored direction, re-runs the current query with it and closes the popup; Cancel only closes
	 * it.
	 */
	private void SortingFriends() {
		// inflate the sorting popup layout
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.sorting_order, null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button SortLastContacted = (Button) popupView
				.findViewById(R.id.SortByDate);
		Button SortingByUser = (Button) popupView
				.findViewById(R.id.SortByUserName);
		SortLastContacted.setText("Last Contacted");
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		SortLastContacted.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LastContactedSortOrder();
				sorting(Epic411_Constant.lastContactOrder);
				popupWindow.dismiss();
			}
		});

		SortingByUser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				userSortOrder();
				sorting(Epic411_Constant.UserSortOrder);
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// display the popup in the center
		popupWindow.showAtLocation((View)findViewById(R.id.onlineUserList),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * Marks the next reply as a list, then picks the query by servicesFlag: 0 searches by distance
	 * around the current location, 1, 2 and 3 put UserZipCityDis in the first, second or third
	 * search slot, 5 runs the promo-code query, and any other value, 4 included, reloads the
	 * friend list. The parser name is copied from Epic411_Write_A_Friend in every branch.
	 */
	private void sorting(String Sorting) {
		getResponse = true;
		if (Epic411_Write_A_Friend.servicesFlag == 0) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_GetLocation loc = new Epic411_GetLocation(
					getApplicationContext());
			Epic411_Constant.SerachOne(Epic411_Constant
					.stringTodouble(Epic411_Write_A_Friend.UserZipCityDis), loc
					.getLatitude(), loc.getLongitude(),
					Epic411_Write_A_Friend.MethodName, Sorting,
					Epic411_SendNotifications.this, this);

		} else if (Epic411_Write_A_Friend.servicesFlag == 1) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant.SerachByUserName(
					Epic411_Write_A_Friend.UserZipCityDis, "", "",
					Epic411_Write_A_Friend.MethodName, Sorting,
					Epic411_SendNotifications.this, this);
		}

		else if (Epic411_Write_A_Friend.servicesFlag == 2) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant.SerachByUserName("",
					Epic411_Write_A_Friend.UserZipCityDis, "",
					Epic411_Write_A_Friend.MethodName, Sorting,
					Epic411_SendNotifications.this, this);
		}

		else if (Epic411_Write_A_Friend.servicesFlag == 3) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant.SerachByUserName("", "",
					Epic411_Write_A_Friend.UserZipCityDis,
					Epic411_Write_A_Friend.MethodName, Sorting,
					Epic411_SendNotifications.this, this);
		} else if (Epic411_Write_A_Friend.servicesFlag == 5) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant.promoCodeUser(Epic411_Constant.Epic411_DeviceId,
					Epic411_Write_A_Friend.UserZipCityDis, Sorting,
					Epic411_Write_A_Friend.MethodName,
					Epic411_SendNotifications.this, this);

		} else {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant.GetMyFriendListSort(
					Epic411_Constant.Epic411_DeviceId, Sorting,
					Epic411_Write_A_Friend.MethodName, Epic411_SendNotifications.this,
					this);

		}
	}

	/**
	 * Flips between "lastcontacted" and "lastcontacted_desc"; any other value becomes
	 * "lastcontacted". Because onCreate sets the descending value, the first tap sorts ascending.
	 */
	private void LastContactedSortOrder() {
		if (Epic411_Constant.lastContactOrder.trim().compareTo("lastcontacted") == 0)
			Epic411_Constant.lastContactOrder = "lastcontacted_desc";
		else
			Epic411_Constant.lastContactOrder = "lastcontacted";
	}

	/**
	 * Flips between "username" and "username_desc"; any value other than "username", including an
	 * unset one, becomes "username".
	 */
	private void userSortOrder() {
		if (Epic411_Constant.UserSortOrder.trim().compareTo("username") == 0)
			Epic411_Constant.UserSortOrder = "username_desc";
		else
			Epic411_Constant.UserSortOrder = "username";
	}

	/**
	 * Used only for voice messages. Private or Public sets IsPublicStatus, which onActivityResult
	 * later sends with the recording, and then the usual Wi-Fi check decides between recording at
	 * once or asking first.
	 */
	public void chooseMessageType() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please choose message Type.")
				.setCancelable(false)
				.setPositiveButton("Private",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Epic411_Constant.IsPublicStatus = false;
								if (Epic411_Constant
										.checkWifi(Epic411_SendNotifications.this)) {
									sendAudio();
								} else
									WiFisendNotificationAlert(Epic411_Constant.Audio);

								dialog.cancel();
							}
						});
		builder.setNegativeButton("Public",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Epic411_Constant.IsPublicStatus = true;
						if (Epic411_Constant
								.checkWifi(Epic411_SendNotifications.this)) {
							sendAudio();
						} else
							WiFisendNotificationAlert(Epic411_Constant.Audio);
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// Inner Class
	public class ListAdapter extends BaseAdapter implements OnClickListener {

		// ListAdapter
		private Activity activity;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		/**
		 * The image loader is built from the application context, while the inflater and the image
		 * display use the given activity.
		 */
		public ListAdapter(Activity parentActivity) {
			activity = parentActivity;
			imageLoader = new ImageLoader(getApplicationContext());
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Row count follows EstablishmentName. getView indexes EstAddress, EpicUserPhoto and
		 * checkedUser with the same position, so each must have at least this many entries.
		 */
		public int getCount() {
			return Epic411_Home.EstablishmentName.size();
		}

		/**
		 * The position itself stands in for the item; rows are read straight from the shared
		 * lists.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("static-access")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder _holder;
			// Child views are looked up and listeners attached only when a new row view is
			// inflated; recycled views take the cached holder from their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.notification_item, null);

				// Reusing of View
				_holder = new ViewHolder();
				_holder.Establishment = (TextView) convertView
						.findViewById(R.id.tvMessage);
				_holder.address = (TextView) convertView
						.findViewById(R.id.address);
				_holder.icon = (ImageView) convertView.findViewById(R.id.Icon);
				_holder.userChecked = (CheckBox) convertView
						.findViewById(R.id.selectUser);
				_holder.userChecked.setOnClickListener(this);

				final ViewHolder holder = _holder;
				// Image View Click Listener
				_holder.icon.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// The row is read from the checkbox tag, which is rewritten on every bind,
						// so a recycled view opens the profile of the row it shows now, not the
						// one it was created for.
						if (v == holder.icon) {
							try {
								Epic411_Constant.profileUserCheck = true;
								Epic411_Constant.ToDeviceId = Epic411_Home.EstDeviceId
										.get((Integer) holder.userChecked.getTag()).toString();
								startActivity(new Intent(
										Epic411_SendNotifications.this,
										Epic411_ProfileView.class));
							} catch (Exception e) {
								// display error
								Log.e("Media Exception======", e.toString());
							}
						}
					}
				});

				convertView.setTag(_holder);
			} else

				_holder = (ViewHolder) convertView.getTag();

			_holder.Establishment.setText(Epic411_Home.EstablishmentName.get(
					position).toString());
			_holder.address
					.setText(Epic411_Home.EstAddress.get(position).toString());
			_holder.icon.setTag(Epic411_Home.EpicUserPhoto.get(position)
					.toString());
			imageLoader.DisplayImage(Epic411_Home.EpicUserPhoto.get(position)
					.toString(), activity, _holder.icon);

			// The checkbox is set from the vector on every bind, because a recycled view still
			// carries the state of its previous row.
			if (checkedUser.elementAt(position).toString().compareTo("true") == 0)
				_holder.userChecked.setChecked(true);
			else
				_holder.userChecked.setChecked(false);

			// The position tag is what the checkbox handler and the icon listener use to find this
			// row's entries.
			_holder.userChecked.setTag(Integer.valueOf(position));
			return convertView;
		}

		/**
		 * By the time the click arrives the checkbox already shows its new state, so isChecked is
		 * written into the vector at the tagged position by the same remove-and-insert swap used
		 * for row clicks.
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

		/**
		 * Caches a row's child views so getView does not have to look them up again on every bind.
		 */
		class ViewHolder {
			private ImageView icon;
			public TextView Establishment, address;
			public Button getRewards;
			public RelativeLayout mainRelative;
			private CheckBox userChecked;
		}
	}
}
