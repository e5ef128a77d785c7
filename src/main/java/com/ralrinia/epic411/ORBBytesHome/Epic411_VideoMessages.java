/*
 * Lists the ORB Home video messages and records and sends new ones. onCreate asks the server for
 * video messages with this activity as the callback, and getServerValues parses the reply into the
 * shared static lists in Epic411_Home, which the adapter reads by position. Sending runs from the
 * add button through an optional Wi-Fi prompt to sendVideoMessage, which opens CameraActScreen for
 * result 2. onActivityResult then reads the recorded file, Base64-encodes it and uploads it, and a
 * successful reply triggers a fresh list fetch. The getMessage flag and
 * Epic411_TextMessages.getMessageResponse together decide how each server reply is read.
 */
package com.ralrinia.epic411.ORBBytesHome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.notifications.Epic411_SendNotifications;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.CameraActScreen;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.ksoap2.serialization.SoapObject;

public class Epic411_VideoMessages extends Activity implements
		OnClickListener, OnWebServiceProcessXML {
	
	private Button AddMsg;
	private TextView Title;

	private Button TextNote, AudioNote, photoNote, home;

	private ListView mListView;
	public listAdapter listAdpter;
	/**
	 * True while the next reply is expected to be a message list and false while a send is
	 * pending; getServerValues uses it to pick between list parsing and reading the send result.
	 */
	private boolean getMessage = false;

	public static String NotificationCheck = "1";

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tex_msg_home);
		try {
			// Both flags are set before the request so that its reply reaches the list-parsing
			// branch of getServerValues.
			getMessage = true;
			Epic411_TextMessages.getMessageResponse = true;
			Epic411_Constant.GetAllOrbMessagesList(
					Epic411_Constant.ORBBytesHomeDeviceID,
					Epic411_Constant.Video, Epic411_Constant.DateOrder, this,
					this);

			// The request above uses whatever order was stored before, and later requests start
			// again from descending date order.
			Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;
		} catch (Exception e) {
		}
		AddMsg = (Button) findViewById(R.id.AddMessage);
		AddMsg.setOnClickListener(this);
		// When profileUserCheck is set, the add button is hidden and tapping a row opens
		// Epic411_AudioMessagesList instead of the inline message view.
		if (Epic411_Constant.profileUserCheck)
			AddMsg.setVisibility(View.GONE);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("ORB Home - Videos");

		AudioNote = (Button) findViewById(R.id.voiceMsg);
		AudioNote.setOnClickListener(this);

		TextNote = (Button) findViewById(R.id.textMsg);
		TextNote.setOnClickListener(this);

		home = (Button) findViewById(R.id.homeBack);
		home.setOnClickListener(this);

		photoNote = (Button) findViewById(R.id.PhotoMsg);
		photoNote.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.textMsgList);

		listAdpter = new listAdapter(this);

		mListView.setAdapter(listAdpter);

		/**
		 * Click Event for ListView item
		 */

		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				try {

					if (Epic411_Constant.profileUserCheck) {
						Epic411_TextMessages.carryData(position,
								Epic411_Constant.Video);
						startActivity(new Intent(Epic411_VideoMessages.this,
								Epic411_AudioMessagesList.class));

					} else
						Epic411_TextMessages.MessageView(position,
								Epic411_VideoMessages.this,
								findViewById(R.id.textMsgList),
								Epic411_VideoMessages.this,
								Epic411_Constant.Video);
				} catch (Exception e) {
					Log.e("Text Exception======", e.toString());
				}
			}
		});
	}

	// Check Button
	public void onClick(View v) {

		// The other message-type buttons finish this screen after starting theirs, so those
		// screens replace it instead of stacking on it.
		if (v == home) {
			finish();
		}

		if (v == TextNote) {

			startActivity(new Intent(this, Epic411_TextMessages.class));
			finish();
		}

		if (v == AudioNote) {

			startActivity(new Intent(this, Epic411_AudioMessages.class));
			finish();
		}

		if (v == photoNote) {

			startActivity(new Intent(this, Epic411_PhotoMessages.class));
			finish();
		}

		if (v == AddMsg) {
			// The flag makes the send reply go to the send branch of getServerValues; without
			// Wi-Fi the user must confirm first.
			Epic411_TextMessages.getMessageResponse = true;
			if (!Epic411_Constant.checkWifi(this))
				WiFisendNotificationAlert();
			else
				sendVideoMessage();
		}

	}

	/**
	 * List Adapter work flow
	 */

	public class listAdapter extends BaseAdapter {

		private Activity activity;

		private LayoutInflater inflater = null;

		public ImageLoader imageLoader;

		public listAdapter(Activity a) {

			activity = a;

			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			imageLoader = new ImageLoader(getApplicationContext());

		}

		/**
		 * The row count comes from FullName alone, while Message, SendingDate, MessageStatus,
		 * GetPhoto and EstDeviceId are read with the same position, so each must be at least as
		 * long or get(position) throws.
		 */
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
		 * View Holder Pattern for Listview Performance
		 * 
		 */

		class ViewHolder {

			public TextView userName, dateTime;

			public ImageView icon, image;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.voice_home, null);

				holder = new ViewHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.Icon);

				holder.userName = (TextView) convertView
						.findViewById(R.id.userInfo);

				holder.dateTime = (TextView) convertView
						.findViewById(R.id.dateTime);

				holder.image = (ImageView) convertView
						.findViewById(R.id.textIcon);

				/**
				 * To get Profile
				 */

				final ViewHolder profileHolder = holder;

				// This listener is attached once per inflated row, so it finds the row's current
				// position with getPositionForView at click time, because a recycled row may show
				// a different item.
				holder.image.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						if (v == profileHolder.image) {

							try {
								Epic411_Constant.profileUserCheck = true;

								Epic411_Constant.ToDeviceId = Epic411_Home.EstDeviceId
										.get(mListView.getPositionForView(v)).toString();
								startActivity(new Intent(
										Epic411_VideoMessages.this,
										Epic411_ProfileView.class));

							} catch (Exception e) {
								Log.e("Media Exception======", e.toString());
							}
						}

					}

				});

				convertView.setTag(holder);

			}

			else
				holder = (ViewHolder) convertView.getTag();

			/**
			 * To get Message
			 */

			final ViewHolder messageHolder = holder;

			// This listener captures position and is replaced on every bind, so a recycled row
			// opens the video of the item it now shows; the Message entry is parsed as a URI and
			// handed to ACTION_VIEW.
			holder.icon.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					if (v == messageHolder.icon) {

						try {

							Log.e("Video URL ==========", Epic411_Home.Message
									.get(position).toString());
							Uri uri = Uri.parse(Epic411_Home.Message.get(
									position).toString());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);

						} catch (Exception e) {
							Log.e("Media Exception======", e.toString());
						}
					}

				}

			});

			holder.userName.setText(Epic411_Constant.sentName()
					+ Epic411_Home.FullName.get(position).toString());

			holder.dateTime
					.setText(Epic411_Home.SendingDate.get(position).toString());

			// The icon is always the fixed video icon, whatever the message.
			holder.icon
					.setImageBitmap(((BitmapDrawable) getResources().getDrawable(
							R.drawable.videomsgicon)).getBitmap());

			// The colour is derived from the message status and applied to both the name and the
			// date.
			int getColorcode = Epic411_Constant.ColorCode(Epic411_Home.MessageStatus
					.get(position).toString());
			
			holder.userName.setTextColor(getColorcode);
			holder.dateTime.setTextColor(getColorcode);			

			holder.image.setTag(Epic411_Home.GetPhoto.get(position).toString());

			imageLoader.DisplayImage(
					Epic411_Home.GetPhoto.get(position).toString(), activity,
					holder.image);

			return convertView;

		}
	}

	/**
	 * Get Server Values
	 */

	public void getServerValues(SoapObject response, int cMethod,
			boolean getResp) {
		// If getMessageResponse is false, the reply goes to Epic411_TextMessages.deleteResponse.
		// Otherwise a list reply is parsed into the Epic411_Home lists, and a send reply counts as
		// success only when its trimmed result equals "1". Any exception shows the same server
		// error toast.
		try {

			if (Epic411_TextMessages.getMessageResponse) {
				if (getMessage) {
					Epic411_Constant.parseGetHomeNotifications(response,
							"GetAllOrbMessagesListResult");
					listAdpter.notifyDataSetChanged();
				} else {
					if (Epic411_Constant.getResponse(response,
							"SendORByteMesssgesResult").trim().compareTo("1") == 0) {
						Toast.makeText(getApplicationContext(),
								"Message Sent Successfully!",
								Toast.LENGTH_SHORT).show();
						// getMessage is set back to true before the refetch so that its reply is
						// parsed as a list, not as another send result.
						getMessage = true;
						Epic411_Constant
								.GetAllOrbMessagesList(
										Epic411_Constant.ORBBytesHomeDeviceID,
										Epic411_Constant.Video,
										Epic411_Constant.DateOrder, this, this);

					} else
						Toast.makeText(getApplicationContext(),
								"Server Error! Please try later.",
								Toast.LENGTH_SHORT).show();
				}

			} else {

				// The delete handler may issue a refetch, so getMessage is reset first to have
				// that reply parsed as a list.
				getMessage = true;
				Epic411_TextMessages.deleteResponse(response, this,
						Epic411_Constant.Video, this);

			}

		} catch (Exception e) {
			Log.e("Server Exception======", e.toString());
			Toast.makeText(getApplicationContext(),
					"Server Error! Please try later.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Errors reported through this callback are ignored, so the user sees nothing.
	 */
	public void setServerError(int cMethod, String msg) {

	}

	@SuppressWarnings("deprecation")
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

			public void onClick(View v) {

				Epic411_Constant.getTextMessage(
						Epic411_Constant.ORBBytesHomeDeviceID,
						Epic411_Constant.Video, Epic411_Constant.DateOrder,
						Epic411_VideoMessages.this, Epic411_VideoMessages.this);

				Epic411_Constant.dateSortOrder();

				popupWindow.dismiss();

			}

		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);

		SortingByUser.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Epic411_Constant.getTextMessage(
						Epic411_Constant.ORBBytesHomeDeviceID,
						Epic411_Constant.Video, Epic411_Constant.UserSortOrder,
						Epic411_VideoMessages.this, Epic411_VideoMessages.this);

				Epic411_Constant.userSortingOrder();

				popupWindow.dismiss();

			}

		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);

		cancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				popupWindow.dismiss();

			}

		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER,
				0, 0);

	}

	/**
	 * Looks up the DATA column for the URI and returns its value. On any failure, such as a
	 * missing column or an empty cursor where getString throws, it returns the empty string.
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

	/**
	 * OnActivity Result
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This branch reads the chosen file into memory and only logs its Base64 form; nothing is
		// uploaded here.
		if (requestCode == 1) {

			try {
				Uri selectedImageUri = data.getData();
				Log.e("Path============", selectedImageUri.getPath() + "=="
						+ getPath(selectedImageUri));
				// If getPath returned the empty string, opening the stream throws, and the
				// exception is caught and logged below.
				File newfile = new File(getPath(data.getData()));

				try {
					FileInputStream fis = new FileInputStream(newfile);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[2048];
					try {
						// The file is read in 2048-byte chunks until read returns -1; a 5000-byte
						// file, for example, arrives as 2048, 2048 and 904 bytes.
						for (int readNum; (readNum = fis.read(buf)) != -1;) {
							bos.write(buf, 0, readNum);
							System.out.println("read " + readNum + " bytes,");
						}
					} catch (Exception e) {

					}

					byte[] bytes = bos.toByteArray();
					Log.e("Bae64== ", Base64.encodeBytes(bytes));
				} catch (Exception e) {
					Log.e("Exception ===========", e.toString());
				}
			} catch (Exception e) {

			}

		}

		if (requestCode == 2) {

			try {
				// The camera screen returns the recorded file path in the Name extra; if data is
				// null, the NullPointerException is swallowed by the outer catch.
				String selectedImageUri = data.getStringExtra("Name");
				File newfile = new File(selectedImageUri);

				try {
					FileInputStream fis = new FileInputStream(newfile);

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[2048];
					try {
						for (int readNum; (readNum = fis.read(buf)) != -1;) {
							bos.write(buf, 0, readNum);
							System.out.println("read " + readNum + " bytes,");
						}
					} catch (Exception e) {
						// Rethrowing skips the upload when a read fails partway, and the finally
						// block still closes the stream.
						throw e;
					} finally {
						fis.close();
					}

					byte[] bytes = bos.toByteArray();
					// The id, status, category and recipient values used here were set by
					// sendVideoMessage before the camera opened. The reply reaches getServerValues
					// with getMessage false.
					Epic411_Constant.SendORByteMesssges(
							0,
							Epic411_GetStoreType.StoreCatId,
							Epic411_Constant.ORBBytesHomeDeviceID,
							Base64.encodeBytes(bytes),
							"Video",
							Epic411_Constant.Video,
							Epic411_Constant
									.stringToInt(Epic411_Constant.messageStatus),
							Epic411_Constant.getCurrentDate(),
							Epic411_Constant.ToDeviceId, Epic411_Constant
									.stringToInt(Epic411_Constant.messageId),
							Epic411_Constant.IsPublicStatus, this, this);

					// delete the recorded media
					File mediaFile = new File(CameraActScreen.ROOT_DIR);
					// The whole CameraActScreen.ROOT_DIR is passed, not just the file named in the
					// result, and this runs only if reading and the send call did not throw.
					Epic411_Constant.DeleteRecursive(mediaFile);

				} catch (Exception e) {
					Log.e("Exception ===========", e.toString());
				}
			} catch (Exception e) {

			}

		}

	}

	/*
	 * not in wi-fi range - send message anyway
	 */
	private void WiFisendNotificationAlert() {

		// The dialog cannot be cancelled, so the user has to choose; only Yes goes on to send.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Wi-Fi not active or out of range - send message anyway?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								sendVideoMessage();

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
	 * Resets the shared statics that onActivityResult later passes to the upload, and sets
	 * getMessage false so that the upload reply is read as a send result. Request code 2 routes
	 * the camera result to the upload branch.
	 */
	private void sendVideoMessage() {
		getMessage = false;
		Epic411_Constant.ToDeviceId = Epic411_Constant.Epic411_DeviceId;
		Epic411_Constant.messageId = "0";
		Epic411_Constant.messageStatus = "0";
		Epic411_GetStoreType.StoreCatId = "0";
		Epic411_SendNotifications.NotificationCheck = "2";

		// camera activity screen
		Intent i = new Intent(this, CameraActScreen.class);
		startActivityForResult(i, 2);
	}

}
