/*
 * Shows the audio messages of the current ORB home device in a list and lets the user record and
 * upload a new one. onCreate asks the server for the audio list and passes this activity as the
 * callback. getServerValues receives every SOAP reply and uses the getMessage flag and the shared
 * Epic411_TextMessages.getMessageResponse flag to treat it as a list reply, a send reply or a
 * delete reply. Rows are drawn from parallel static lists in Epic411_Home, indexed by position.
 * Sending runs from the add button, through an optional Wi-Fi prompt, to sendAudioMessage, the
 * recorder result in onActivityResult, and a Base64 upload; a successful send triggers a fresh
 * list fetch.
 */
package com.ralrinia.epic411.ORBBytesHome;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.ksoap2.serialization.SoapObject;

/**
 * Implements OnClickListener for its own buttons and OnWebServiceProcessXML so it can pass itself
 * as the callback for each SOAP request it makes.
 */
public class Epic411_AudioMessages extends Activity implements OnClickListener, OnWebServiceProcessXML {
	private ListView mListView = null;
	private Button AddMsg;
	private Button back;
	private Button home;
	private Button photoNote;
	private TextView Title;

	private Button VideoNote;
	private Button TextNote;

	public listAdapter listAdpter;

	/**
	 * True while the pending server call is a list fetch. sendAudioMessage sets it to false so the
	 * next reply is read as the send result. It is set back to true after a successful send or a
	 * delete reply.
	 */
	private boolean getMessage = false;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tex_msg_home);

		try {
			// Set before the request so that its reply is parsed as a message list.
			getMessage = true;
			// The shared flag is set to true so that getServerValues does not hand this reply to
			// the delete handler.
			Epic411_TextMessages.getMessageResponse = true;
			Epic411_Constant.GetAllOrbMessagesList(Epic411_Constant.ORBBytesHomeDeviceID, Epic411_Constant.Audio,
					Epic411_Constant.DateOrder, this, this);
			// The current DateOrder is used for this fetch, then reset to descending so later
			// fetches start from descending date order.
			Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;
		} catch (Exception ex) {
		}

		AddMsg = (Button) findViewById(R.id.AddMessage);
		AddMsg.setOnClickListener(this);
		// Adding messages is hidden while profileUserCheck is set.
		if (Epic411_Constant.profileUserCheck == true)
			AddMsg.setVisibility(View.GONE);

		Title = (TextView) findViewById(R.id.title);
		Title.setText("ORB Home - Audios");

		VideoNote = (Button) findViewById(R.id.videoMsg);
		VideoNote.setOnClickListener(this);
		TextNote = (Button) findViewById(R.id.textMsg);
		TextNote.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setOnClickListener(this);
		back = (Button) findViewById(R.id.homeBack);
		back.setVisibility(View.GONE);
		photoNote = (Button) findViewById(R.id.PhotoMsg);
		photoNote.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.textMsgList);
		listAdpter = new listAdapter(this);
		mListView.setAdapter(listAdpter);
		// With profileUserCheck set, the tapped row's data is carried to the audio list screen.
		// Otherwise the message is shown anchored on the list view.
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				try {
					if (Epic411_Constant.profileUserCheck == true) {
						Epic411_TextMessages.carryData(position, Epic411_Constant.Audio);
						startActivity(new Intent(Epic411_AudioMessages.this, Epic411_AudioMessagesList.class));
					} else {
						Epic411_TextMessages.MessageView(position, Epic411_AudioMessages.this,
								findViewById(R.id.textMsgList), Epic411_AudioMessages.this, Epic411_Constant.Audio);
					}
				} catch (Exception ex) {
					Log.e("Text Exception======", ex.toString());
				}
			}
		});
	}

	/**
	 * Each navigation button starts the sibling message-type screen and finishes this one, so
	 * switching types replaces this activity instead of stacking it.
	 */
	public void onClick(View v) {
		if (v == home) {
			finish();
		}
		if (v == TextNote) {
			startActivity(new Intent(this, Epic411_TextMessages.class));
			finish();
		}
		if (v == VideoNote) {
			startActivity(new Intent(this, Epic411_VideoMessages.class));
			finish();
		}
		if (v == photoNote) {
			startActivity(new Intent(this, Epic411_PhotoMessages.class));
			finish();
		}

		if (v == AddMsg) {
			Epic411_TextMessages.getMessageResponse = true;

			// Without Wi-Fi the user must confirm before recording starts. With Wi-Fi the recorder
			// opens at once.
			if (!Epic411_Constant.checkWifi(this))
				WiFisendNotificationAlert();
			else {
				sendAudioMessage();
			}
		}
	}

	/**
	 * Example of the routing: after sendAudioMessage, getMessage is false. A send reply of "1"
	 * shows the success toast, sets getMessage to true and requests the list again. That list
	 * reply then lands in the first branch and refreshes the adapter.
	 */
	public void getServerValues(SoapObject resultsRequestSOAP, int soapid, boolean goodConnection) {
		// Call Constant class for get server response.
		try {
			if (Epic411_TextMessages.getMessageResponse) {
				if (getMessage == true) {
					Epic411_Constant.parseGetHomeNotifications(resultsRequestSOAP, "GetAllOrbMessagesListResult");
					listAdpter.notifyDataSetChanged();
				} else {
					if (Epic411_Constant
							.getResponse(resultsRequestSOAP, "SendORByteMesssgesResult").trim().compareTo("1") == 0) {
						Toast.makeText(getApplicationContext(), "Message Sent Successfully!", Toast.LENGTH_SHORT)
								.show();
						getMessage = true;
						Epic411_Constant.GetAllOrbMessagesList(Epic411_Constant.ORBBytesHomeDeviceID,
								Epic411_Constant.Audio, Epic411_Constant.DateOrder, this, this);
						Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;
					} else
						// Error.
						Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_SHORT)
								.show();
				}
			} else {
				// Reached when the shared flag is false. getMessage is restored first so that the
				// list fetch that follows is parsed as a list.
				getMessage = true;
				Epic411_TextMessages.deleteResponse(resultsRequestSOAP, this, Epic411_Constant.Audio, this);
			}
		} catch (Exception e) {
			Log.e("Server Exception======", e.toString());
			Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Connection errors reported through this callback cause no change on screen.
	 */
	public void setServerError(int soapid, String error) {
	}

	// Inner class for extract list.
	public class listAdapter extends BaseAdapter {
		/**
		 * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			public ImageView _image;
			public TextView userName;
			public TextView dateTime;
			public ImageView image;
		}

		private Activity activity;
		private LayoutInflater inflater = null;

		/**
		 * The ImageLoader is built with the application context, and the adapter keeps it for
		 * every row.
		 */
		public listAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		/**
		 * The row count comes from FullName alone. Message, SendingDate, MessageStatus, GetPhoto
		 * and EstDeviceId are read at the same positions, so each must be at least as long.
		 */
		public int getCount() {
			return Epic411_Home.FullName.size();
		}

		/**
		 * Returns the position itself, because the row data lives in the static lists.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.voice_home, null);
				holder = new ViewHolder();
				holder._image = (ImageView) convertView.findViewById(R.id.Icon);
				holder.userName = (TextView) convertView.findViewById(R.id.userInfo);
				holder.dateTime = (TextView) convertView.findViewById(R.id.dateTime);
				holder.image = (ImageView) convertView.findViewById(R.id.textIcon);
				// This listener is attached once, when the row is created. Recycled rows can move
				// to other positions, so the row is looked up at click time with
				// getPositionForView instead of capturing position.
				holder.image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (v == holder.image) {
							try {
								Epic411_Constant.profileUserCheck = true;
								Epic411_Constant.ToDeviceId = Epic411_Home.EstDeviceId.get(mListView.getPositionForView(v)).toString();
								startActivity(new Intent(Epic411_AudioMessages.this, Epic411_ProfileView.class));
							} catch (Exception ex) {
								Log.e("Media Exception======", ex.toString());
							}
						}
					}
				});
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// This listener is replaced on every bind because it captures the final position,
			// which changes when the row view is reused.
			holder._image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (v == holder._image) {
						try {
							Log.e("Video URL ==========", Epic411_Home.Message.get(position).toString());
							// The message entry is treated as a URI and opened with ACTION_VIEW,
							// so the system chooses the player.
							Uri uri = Uri.parse(Epic411_Home.Message.get(position).toString());
							Intent audioIntent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(audioIntent);
						} catch (Exception ex) {
							Log.e("Media Exception======", ex.toString());
						}
					}
				}
			});

			holder.userName.setText(Epic411_Constant.sentName() + Epic411_Home.FullName.get(position).toString());
			holder.dateTime.setText(Epic411_Home.SendingDate.get(position).toString());
			// The colour derived from the message status is applied to both the name text and the
			// date text.
			int getColorcode = Epic411_Constant.ColorCode(Epic411_Home.MessageStatus.get(position).toString());
			holder.userName.setTextColor(getColorcode);
			holder.dateTime.setTextColor(getColorcode);
			// The photo URL is stored as the view's tag before DisplayImage loads the image into
			// it.
			holder.image.setTag(Epic411_Home.GetPhoto.get(position).toString());
			imageLoader.DisplayImage(Epic411_Home.GetPhoto.get(position).toString(), activity, holder.image);

			return convertView;
		}

		public ImageLoader imageLoader;

	}

	/**
	 * Builds a sorting popup. Sorting by date requests the list with DateOrder and then calls
	 * dateSortOrder. Sorting by user requests it with UserSortOrder and then calls
	 * userSortingOrder. Cancel only dismisses the popup.
	 */
	private void popUpWindow() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.sorting_order, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Button SortingByDate = (Button) popupView.findViewById(R.id.SortByDate);
		Button SortingByUser = (Button) popupView.findViewById(R.id.SortByUserName);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		// Sorting order by date
		SortingByDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The request uses the current DateOrder before dateSortOrder runs.
				Epic411_Constant.getTextMessage(Epic411_Constant.ORBBytesHomeDeviceID, Epic411_Constant.Audio,
						Epic411_Constant.DateOrder, Epic411_AudioMessages.this, Epic411_AudioMessages.this);

				Epic411_Constant.dateSortOrder();
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);

		// Sorting order by user
		SortingByUser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Epic411_Constant.getTextMessage(Epic411_Constant.ORBBytesHomeDeviceID, Epic411_Constant.Audio,
						Epic411_Constant.UserSortOrder, Epic411_AudioMessages.this, Epic411_AudioMessages.this);
				Epic411_Constant.userSortingOrder();
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);

		// Cancel sorting order
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
	}

	// Request code for the sound recorder
	private static final int SELECT_VIDEO = 1;

	/**
	 * Queries the MediaStore DATA column for the URI and reads the first row. Returns "" if the
	 * query, the column lookup or the read throws.
	 */
	public String getPath(Uri uri) {
		String selectedVideoPath = "";
		try {
			String[] projection = { MediaStore.Video.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			selectedVideoPath = cursor.getString(column_index);
		} catch (Exception ex) {

		}
		return selectedVideoPath;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// If the result carries no intent or URI, the exception is caught by the outer catch and
		// nothing is sent.
		if (requestCode == SELECT_VIDEO) {

			try {
				Uri d = imageReturnedIntent.getData();
				Log.e("Path============", d.getPath() + "==" + getPath(d));
				FileInputStream fis = null;
				// If getPath returned "", opening the stream throws and the inner catch logs it.
				File file = new File(getPath(imageReturnedIntent.getData()));
				try {
					fis = new FileInputStream(file);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Example: a 5000-byte file is read as 2048, then 2048, then 904 bytes, and
					// the next read returns -1.
					byte[] buf = new byte[2048];
					try {
						// The file is read in 2048-byte chunks. If a read fails, nothing is sent.
						for (int readNum; (readNum = fis.read(buf)) != -1;) {
							/*
							 * Writes len bytes from the specified byte array
							 * starting at offset off to this byte array output
							 * stream.
							 */
							bos.write(buf, 0, readNum);
							System.out.println("read " + readNum + " bytes,");
						}
					} catch (Exception ex) {
						throw ex;
					}

					// The whole recording is held in memory and then Base64-encoded as the message
					// body.
					byte[] bytes = bos.toByteArray();
					Log.e("Bae64== ", Base64.encodeBytes(bytes));

					// The send uses the "0" id, status and category values that sendAudioMessage
					// stored. Because getMessage is false, the reply is read as a send result.
					Epic411_Constant.SendORByteMesssges(0, Epic411_GetStoreType.StoreCatId,
							Epic411_Constant.ORBBytesHomeDeviceID, Base64.encodeBytes(bytes), "Audio",
							Epic411_Constant.Audio, Epic411_Constant.stringToInt(Epic411_Constant.messageStatus),
							Epic411_Constant.getCurrentDate(), Epic411_Constant.ToDeviceId,
							Epic411_Constant.stringToInt(Epic411_Constant.messageId), Epic411_Constant.IsPublicStatus,
							this, this);
					// The recording file is deleted after the payload has been built from its
					// bytes.
					Epic411_Constant.deleteAudioFile(getPath(imageReturnedIntent.getData()));

				} catch (Exception ex) {
					Log.e("Exception ===========", ex.toString());
				} finally {
					// The stream is closed on both success and failure; an error while closing is
					// ignored.
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception ex) {
						}
					}
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick one of its buttons. "Yes" records and
	 * sends despite the Wi-Fi state, and "Do nothing" only closes the dialog.
	 */
	private void WiFisendNotificationAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Wi-Fi not active or out of range - send message anyway?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						sendAudioMessage();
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
	 * Resets the shared send state before recording. getMessage becomes false so the next reply is
	 * read as the send result. ToDeviceId becomes this device's id, and messageId, messageStatus
	 * and StoreCatId become "0" for the upload in onActivityResult.
	 */
	private void sendAudioMessage() {
		getMessage = false;
		Epic411_Constant.ToDeviceId = Epic411_Constant.Epic411_DeviceId;
		Epic411_Constant.messageId = "0";
		Epic411_Constant.messageStatus = "0";
		Epic411_GetStoreType.StoreCatId = "0";
		Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		startActivityForResult(intent, SELECT_VIDEO);
	}
}
