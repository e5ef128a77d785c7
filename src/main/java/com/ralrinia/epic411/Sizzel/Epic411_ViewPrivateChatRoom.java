/*
 * Lists the private rooms for this device and lets the user join, enter or view the members of one
 * through a popup. As on the own-room screen, the list is requested on create, rows are drawn by
 * index from Epic411_Home's static lists, and one callback serves every reply. The getResponse
 * flag tells a room-list reply from the reply to a membership request. Each row's
 * SizzelRequestStatus decides the join action: "0" offers a membership request, "1" says the owner
 * has not accepted, and any other value opens the chat.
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

public class Epic411_ViewPrivateChatRoom extends Activity implements
		OnClickListener, OnWebServiceProcessXML {

	/**
	 * myRoom and publicRoom switch to the sibling room screens, and back closes this one.
	 */
	private Button back, myRoom, publicRoom;
	private ListView mListView;
	private listAdapter listAdpter;
	/**
	 * True for a room-list request, and false once a membership request has been sent.
	 */
	private boolean getResponse = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sizzel_rooms_list);

		back = (Button) findViewById(R.id.chatBack);
		back.setOnClickListener(this);

		publicRoom = (Button) findViewById(R.id.publicRoom);
		publicRoom.setOnClickListener(this);

		myRoom = (Button) findViewById(R.id.My_Room);
		myRoom.setOnClickListener(this);

		// The flag is set before the call because the reply arrives in getServerValues, which
		// reads it. A failure to start the request is ignored and leaves the list empty.
		try {
			getResponse = true;
			Epic411_Constant.GetSizzleChatRoomById(
					Epic411_Constant.Epic411_DeviceId,
					Epic411_Constant.RoomTypePrivate, this, this);
		} catch (Exception e) {
		}

		mListView = (ListView) findViewById(R.id.textMsgList);
		listAdpter = new listAdapter(this);
		mListView.setAdapter(listAdpter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// arg2 is the row index used for every Epic411_Home lookup in the popup, and a
				// failure there is logged rather than thrown.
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
		// A room-list reply is parsed under "GetSizzleChatRoomByIdResult", and the adapter then
		// redraws from the static lists.
		if (getResponse) {
			Epic411_Constant.parseSizzelChatRoom(resultsRequestSOAP,
					"GetSizzleChatRoomByIdResult");
			listAdpter.notifyDataSetChanged();
		} else {
			// Otherwise the reply answers AddChatUsers, where the trimmed text "1" counts as
			// success and anything else shows the error toast.
			if (Epic411_Constant.getResponse(resultsRequestSOAP,
					"AddChatUsersResult").trim().compareTo("1") == 0) {
				Toast.makeText(getApplicationContext(),
						"Request sent Successfully!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Server Error! Please try later.", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	public void setServerError(int Flag, String error) {
	}

	public void onClick(View v) {

		if (v == back) {
			finish();
		}

		// Each switch starts the sibling screen and finishes this one, so the screens replace each
		// other rather than stack.
		if (v == publicRoom) {
			startActivity(new Intent(Epic411_ViewPrivateChatRoom.this,
					Epic411_ViewSizzelChatRoom.class));
			finish();
		}

		if (v == myRoom) {
			startActivity(new Intent(Epic411_ViewPrivateChatRoom.this,
					Epic411_ViewMyChatRoom.class));
			finish();
		}
	}

	/**
	 * Returns an empty string on any failure, such as an index past the end of a list, so short
	 * lists leave blank fields instead of an error.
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
	 * Builds the row's popup, in which requests and delete are hidden, leaving join, members,
	 * favourite and cancel.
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
		Button fvt = (Button) popupView.findViewById(R.id.favt);
		notifications.setVisibility(View.GONE);

		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		Button delete = (Button) popupView.findViewById(R.id.delete);
		delete.setVisibility(View.GONE);
		// Status "2" labels the button "Enter Room", and any other status, including "0" and "1",
		// shows "Join Chat".
		if (Epic411_Home.SizzelRequestStatus.get(postion).toString().trim()
				.compareTo("2") == 0) {
			joinChat.setText("Enter Room");
		} else {
			joinChat.setText("Join Chat");
		}

		joinChat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The own-room screen sets this flag to true before opening the same chat screen,
				// and here it is cleared.
				Epic411_Constant.mySizzelRoom = false;
				// For example, status "0" asks to become a member, "1" only shows a toast, and "2"
				// or any other text stores the room id and name and opens the chat.
				if (Epic411_Home.SizzelRequestStatus.get(postion).toString()
						.trim().compareTo("0") == 0) {
					MemeberRequest(postion);
				} else if (Epic411_Home.SizzelRequestStatus.get(postion)
						.toString().trim().compareTo("1") == 0) {
					Toast.makeText(getApplicationContext(),
							"Your request did not accept by onwer!",
							Toast.LENGTH_LONG).show();
				} else {
					Epic411_Constant.chatRoomId = Epic411_Home.SizzleRoomId
							.get(postion).toString();
					// The name goes into the own-room screen's static field, where both screens
					// keep the chosen room.
					Epic411_ViewMyChatRoom.RoomName = Epic411_Home.SizzleRoomName
							.get(postion).toString();
					startActivity(new Intent(Epic411_ViewPrivateChatRoom.this,
							Epic411_RoomChatThread.class));
				}
				popupWindow.dismiss();
			}
		});

		viewMember.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The member list reuses the own-room screen's static id and name with
				// requestMember 2, the same values that screen sets for its members button.
				Epic411_ViewMyChatRoom.ChatRoomID = Epic411_Home.SizzleRoomId
						.get(postion).toString();
				Epic411_ViewMyChatRoom.RoomName = Epic411_Home.SizzleRoomName
						.get(postion).toString();
				Epic411_Constant.requestMember = 2;
				Epic411_Constant.sizzelMethod = "GetSizzleRoomRequest";
				Epic411_Constant.parserRequest = "GetSizzleRoomRequestResult";
				startActivity(new Intent(Epic411_ViewPrivateChatRoom.this,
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

	//**************** Send member add request start ***************//

	private void MemeberRequest(final int position) {
		// Confirms before sending: "Member" sends the request and "Do nothing" closes the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"For Join chat you need to become member of this room.")
				.setCancelable(false)
				.setPositiveButton("Member",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Clearing the flag routes the reply to the AddChatUsers branch,
								// and the room id comes from the row index captured when the popup
								// opened.
								getResponse = false;
								Epic411_Constant.AddChatToUsers(
										1,
										Epic411_Constant.Epic411_DeviceId,
										Epic411_Home.SizzleRoomId.get(position)
												.toString(),
										Epic411_ViewPrivateChatRoom.this,
										Epic411_ViewPrivateChatRoom.this);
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

	//**************** Send member add request end ***************//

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

		/**
		 * The row count follows SizzelAuthorName, and getValue covers the other lists if they are
		 * shorter.
		 */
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
			// Recycled rows reuse the ViewHolder stored in their tag, so the text views are looked
			// up only on first inflation.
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
}
