/*
 * Lists the rooms this device owns and lets the user open, inspect or delete one through a popup.
 * On create it asks the web service for the device's own rooms, and the adapter draws each row
 * from parallel static lists on Epic411_Home, matched by row index. Every reply arrives in
 * getServerValues, and the getResponse flag tells a room-list reply from a delete result, so it
 * must be set before each request. After a successful delete the list is fetched again and redrawn
 * through the same path.
 */
package com.ralrinia.epic411.Sizzel;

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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Epic411_ViewMyChatRoom extends Activity implements
		OnClickListener, OnWebServiceProcessXML {

	private Button back, privateRoom, publicRoom;
	private ListView mListView;
	private listAdapter listAdpter;
	/**
	 * True while a room-list request is outstanding and false while a delete is, and
	 * getServerValues branches on it.
	 */
	private boolean getResponse = false;
	/**
	 * These are static so other screens can read the chosen room, and the private room screen also
	 * writes them. They hold "0" and empty until a row is picked.
	 */
	public static String ChatRoomID = "0", RoomName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sizzel_rooms_list);

		back = (Button) findViewById(R.id.chatBack);
		back.setOnClickListener(this);

		privateRoom = (Button) findViewById(R.id.privateRoom);
		privateRoom.setOnClickListener(this);

		publicRoom = (Button) findViewById(R.id.publicRoom);
		publicRoom.setOnClickListener(this);

		// The flag is set before the call because the reply comes back through getServerValues,
		// which reads it to choose the list branch. An exception while starting the request is
		// dropped, which leaves the list empty.
		try {
			getResponse = true;
			Epic411_Constant.GetSizzleChatRoomById(
					Epic411_Constant.Epic411_DeviceId,
					Epic411_Constant.RoomTypeMyRoom, this, this);
		} catch (Exception e) {
		}

		mListView = (ListView) findViewById(R.id.textMsgList);
		listAdpter = new listAdapter(this);
		mListView.setAdapter(listAdpter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// arg2 is the clicked row index, which is also the index into every Epic411_Home
				// room list. Errors such as an index past a list's end are logged, not thrown.
				try {
					ChatRoom(arg2);
				} catch (Exception e) {
					Log.e("Text Exception======", e.toString());
				}
			}
		});
	}

	public void getServerValues(SoapObject resultsRequestSOAP, int Flag,
			boolean Result) {
		// A room-list reply is parsed under "GetSizzleChatRoomByIdResult", then the adapter is
		// notified so the list re-reads its count and text from the static lists.
		if (getResponse) {
			Epic411_Constant.parseSizzelChatRoom(resultsRequestSOAP,
					"GetSizzleChatRoomByIdResult");
			listAdpter.notifyDataSetChanged();
		} else {
			// Any reply that arrives while the flag is false is treated as the delete result.
			deleteResponse(resultsRequestSOAP);
		}
	}

	public void setServerError(int Flag, String error) {
	}

	public void onClick(View v) {

		if (v == back) {
			finish();
		}

		// Starting the sibling screen and then finishing this one swaps the screens in place, so
		// switching back and forth does not stack activities.
		if (v == privateRoom) {
			startActivity(new Intent(Epic411_ViewMyChatRoom.this,
					Epic411_ViewPrivateChatRoom.class));
			finish();
		}

		if (v == publicRoom) {
			startActivity(new Intent(Epic411_ViewMyChatRoom.this,
					Epic411_ViewSizzelChatRoom.class));
			finish();
		}

	}

	/**
	 * Returns the item's text, or an empty string on any failure such as an index past the end, a
	 * null list or a null item. For example, with two names and one author, row 1 shows its name
	 * and "Created By: " with nothing after it.
	 */
	private String getValue(ArrayList value, int postion) {
		String Message = "";
		try {
			Message = value.get(postion).toString();
		} catch (Exception e) {
		}
		return Message;
	}

	/**
	 * Builds the action popup for one row, and each action reads the room id and name at that
	 * index, so the static lists must keep their order while the popup is open.
	 */
	private void ChatRoom(final int postion) {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.chat_room_member,
				null);

		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button joinChat = (Button) popupView.findViewById(R.id.chatRequest);
		Button viewMember = (Button) popupView.findViewById(R.id.ViewMemeber);
		Button notifications = (Button) popupView.findViewById(R.id.request);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		Button fvt = (Button) popupView.findViewById(R.id.favt);

		Button delete = (Button) popupView.findViewById(R.id.delete);
		// Delete asks for confirmation first, and the popup closes at once while the dialog stays
		// open.
		delete.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				createDeleteThreadAlert(postion);
				popupWindow.dismiss();
			}
		});

		joinChat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Epic411_Constant.mySizzelRoom = true;
				Epic411_Constant.chatRoomId = Epic411_Home.SizzleRoomId.get(
						postion).toString();
				RoomName = Epic411_Home.SizzleRoomName.get(postion).toString();
				startActivity(new Intent(Epic411_ViewMyChatRoom.this,
						Epic411_RoomChatThread.class));
				popupWindow.dismiss();
			}
		});

		viewMember.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ChatRoomID = Epic411_Home.SizzleRoomId.get(postion).toString();
				RoomName = Epic411_Home.SizzleRoomName.get(postion).toString();
				// The members and requests buttons open the same request screen with the same
				// service method and result name, and only requestMember differs: 2 here and 1 for
				// requests.
				Epic411_Constant.requestMember = 2;
				Epic411_Constant.sizzelMethod = "GetSizzleRoomRequest";
				Epic411_Constant.parserRequest = "GetSizzleRoomRequestResult";
				startActivity(new Intent(Epic411_ViewMyChatRoom.this,
						Epic411_SizzelRoomRequest.class));
				popupWindow.dismiss();
			}
		});

		notifications.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ChatRoomID = Epic411_Home.SizzleRoomId.get(postion).toString();
				RoomName = Epic411_Home.SizzleRoomName.get(postion).toString();
				Epic411_Constant.requestMember = 1;
				Epic411_Constant.sizzelMethod = "GetSizzleRoomRequest";
				Epic411_Constant.parserRequest = "GetSizzleRoomRequestResult";
				startActivity(new Intent(Epic411_ViewMyChatRoom.this,
						Epic411_SizzelRoomRequest.class));
				popupWindow.dismiss();
			}
		});

		fvt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Coming Soon!",
						Toast.LENGTH_LONG).show();
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList),
				Gravity.CENTER, 0, 0);
	}

	/**
	 * The row count follows SizzelAuthorName, while the row text also reads SizzleRoomName and
	 * SizzelDis, and getValue covers any difference in length.
	 */
	public class listAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Activity activity;
		public ImageLoader imageLoader;

		public listAdapter(Activity activity) {
			this.activity = activity;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		public int getCount() {
			return Epic411_Home.SizzelAuthorName.size();
		}

		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int arg0, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the tag, so the two text views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sizzel_room_item, null);
				viewHolder = new ViewHolder();

				viewHolder.Name = (TextView) convertView
						.findViewById(R.id.Name);
				viewHolder.discription = (TextView) convertView
						.findViewById(R.id.address);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				// Room name and author share one text view on two lines, and the second view shows
				// SizzelDis.
				viewHolder
						.Name
						.setText(getValue(Epic411_Home.SizzleRoomName, arg0)
								+ "\n" + "Created By: "
								+ getValue(Epic411_Home.SizzelAuthorName, arg0));

				viewHolder.discription.setText(getValue(Epic411_Home.SizzelDis,
						arg0));
			} catch (Exception e) {
			}

			return convertView;
		}

		class ViewHolder {
			public TextView Name;
			public TextView discription;
		}
	}

	//********************* Delete Sizzel Chat Room Start **********************//

	private void createDeleteThreadAlert(final int position) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to delete this room?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Clearing the flag before the call routes the reply to deleteResponse,
						// and the room id comes from the row index captured when the popup opened.
						getResponse = false;
						Epic411_Constant.DeleteEpicORBHomeMailThread(
								Epic411_Constant.Epic411_DeviceId,
								Epic411_Home.SizzleRoomId.get(position)
										.toString(), "DeleteSizzleChatRoom",
								Epic411_ViewMyChatRoom.this,
								Epic411_ViewMyChatRoom.this);
					}
				})
				.setNegativeButton("Do nothing",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void deleteResponse(SoapObject resultsRequestSOAP) {
		// The service reports success as the text "1", which is trimmed before comparing. Any
		// other value shows the error toast and leaves the list as it is.
		if (Epic411_Constant.getResponse(resultsRequestSOAP,
				"DeleteSizzleChatRoomResult").trim().compareTo("1") == 0) {
			Toast.makeText(getApplicationContext(),
					"Sizzel chat room deleted successfully!", Toast.LENGTH_LONG)
					.show();
			// On success the flag goes back to true and the list is requested again, so the next
			// reply redraws the rows without the deleted room.
			getResponse = true;
			Epic411_Constant.GetSizzleChatRoomById(
					Epic411_Constant.Epic411_DeviceId,
					Epic411_Constant.RoomTypeMyRoom, this, this);
		} else {
			Toast.makeText(getApplicationContext(),
					"Server Error!Please try later.", Toast.LENGTH_LONG)
					.show();
		}
	}

	//********************* Delete Sizzel Chat Room End **********************//
}
