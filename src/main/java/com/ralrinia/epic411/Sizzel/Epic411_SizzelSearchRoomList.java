/*
 * Shows the chat rooms that a search loaded into Epic411_Home's shared lists, with one row per
 * entry. Tapping a row opens a popup with Join and Cancel. Join opens the chat thread for a public
 * room, or for a room whose request status is neither "0" nor "1". For status "0" it offers a
 * membership request, and for status "1" it shows a message. Before a chat thread starts,
 * Epic411_Constant.chatRoomId and Epic411_ViewMyChatRoom.RoomName are set, because the thread
 * activity is started without intent extras. Membership requests go through
 * Epic411_Constant.AddChatToUsers, and their replies come back to getServerValues.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class Epic411_SizzelSearchRoomList extends Activity implements View.OnClickListener, OnWebServiceProcessXML {
	private ListView mListView;
	private Button back, home;
	private listAdapter listAdpter;
	/**
	 * Decides how getServerValues reads a reply: when true, the list is refreshed; when false, the
	 * reply is read as a membership result. MemeberRequest sets it to false before sending.
	 */
	private boolean getResponse = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list);
		back = (Button) findViewById(R.id.chatBack);
		back.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.textMsgList);
		// The adapter holds no data of its own; it reads the static lists in Epic411_Home each
		// time.
		listAdpter = new listAdapter(Epic411_SizzelSearchRoomList.this);
		mListView.setAdapter(listAdpter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				try {
					// Any exception from building the popup or reading the lists is logged, so a
					// tap cannot crash the screen.
					ChatRoom(position);
				} catch (Exception e) {
					Log.e("Text Exception======", e.toString());
				}

			}
		});
	}

	/*
	 * Called with the server's response. Refreshes the list, or reports the
	 * result of a membership request.
	 */
	public void getServerValues(SoapObject response, int id, boolean sucess) {
		if (getResponse) {
			listAdpter.notifyDataSetChanged();
		} else {
			// An "AddChatUsersResult" of "1" means the request was sent; any other value,
			// including an empty one, shows the error toast.
			String result = Epic411_Constant.getResponse(response, "AddChatUsersResult").trim();
			if (result.compareTo("1") == 0) {
				Toast.makeText(getApplicationContext(), "Request sent Successfully!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_LONG).show();
			}

		}
	}

	public void setServerError(int id, String error) {
	}

	public void onClick(View v) {
		if (v == back) {
			finish();
		}
		if (v == home) {
			Intent newIntent = new Intent(this,Epic411_Home.class);
			// With CLEAR_TOP, an existing Home in the task is brought forward and the activities
			// above it are closed; finish() also closes this screen.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(newIntent));
			finish();
		}
	}
	
	/**
	 * Returns "" instead of throwing when get fails, for example position 5 in a 3-item list, or a
	 * null element whose toString throws.
	 */
	private String getValue(ArrayList value, int postion) {
		String Message = "";
		try {
			Message = value.get(postion).toString();
		} catch (Exception ex) {
		}

		return Message;
	}

	/**
	 * The popup hides the view-member, notifications and delete buttons, so only Join and Cancel
	 * remain. The listener below reads postion later, so it must stay effectively final.
	 */
	private void ChatRoom(int postion) {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.chat_room_member, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		Button joinChat = (Button) popupView.findViewById(R.id.chatRequest);
		Button viewMember = (Button) popupView.findViewById(R.id.ViewMemeber);
		Button notifications = (Button) popupView.findViewById(R.id.request);
		viewMember.setVisibility(View.GONE);
		notifications.setVisibility(View.GONE);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		Button delete = (Button) popupView.findViewById(R.id.delete);
		delete.setVisibility(View.GONE);
		joinChat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Epic411_Constant.mySizzelRoom =	false;
				// A public flag of "1" opens the chat straight away; the request status is not
				// checked.
				if (Epic411_Home.sizzelPublic.get(postion).toString().trim().compareTo("1") == 0) {
					Epic411_Constant.chatRoomId = Epic411_Home.SizzleRoomId.get(postion).toString();
					Epic411_ViewMyChatRoom.RoomName = Epic411_Home.SizzleRoomName.get(postion).toString();
					startActivity(new Intent(Epic411_SizzelSearchRoomList.this, Epic411_RoomChatThread.class));
				} else if (Epic411_Home.SizzelRequestStatus.get(postion).toString().trim().compareTo("0") == 0) {
					MemeberRequest(postion);
				} else if (Epic411_Home.SizzelRequestStatus.get(postion).toString().trim().compareTo("1") == 0) {
					Toast.makeText(getApplicationContext(), "Your request did not accept by onwer!", Toast.LENGTH_LONG).show();
				} else {
					Epic411_Constant.chatRoomId = Epic411_Home.SizzleRoomId.get(postion).toString();
					Epic411_ViewMyChatRoom.RoomName = Epic411_Home.SizzleRoomName.get(postion).toString();
					startActivity(new Intent(Epic411_SizzelSearchRoomList.this, Epic411_RoomChatThread.class));
				}

				// Runs after every branch, so the popup closes whichever way Join went.
				popupWindow.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		// The popup is centred over the list view.
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
	}

	/**
	 * setCancelable(false) stops the back key from closing the dialog, so the user must pick one
	 * of the buttons. "Member" sends AddChatToUsers with 1, the device id and the room id at this
	 * position. With getResponse false, the reply is then shown as a membership result.
	 */
	private void MemeberRequest(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("This is Private Room! For Join chat you need to become member of this room.").setCancelable(false)
				.setPositiveButton("Member", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						getResponse = false;
						Epic411_Constant.AddChatToUsers(1, Epic411_Constant.Epic411_DeviceId, Epic411_Home.SizzleRoomId.get(position).toString(),
						       Epic411_SizzelSearchRoomList.this, Epic411_SizzelSearchRoomList.this);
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

	public class listAdapter extends BaseAdapter {
		private Activity activity;
		private LayoutInflater inflater = null;

		public ImageLoader imageLoader;

		public listAdapter(Activity a) {
			activity = a;

			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		public int getCount() {
			// The row count comes from SizzelAuthorName, while rows also read SizzleRoomName and
			// SizzelDis through getValue. If either of those lists is shorter, its text shows as
			// "" rather than throwing.
			return Epic411_Home.SizzelAuthorName.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder _holder;

			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the tag is reused, which skips findViewById.
			if (convertView == null) {
				view = inflater.inflate(R.layout.sizzel_room_item, null);

				_holder = new ViewHolder();
				_holder.Name = (TextView) view.findViewById(R.id.Name);
				_holder.discription = (TextView) view.findViewById(R.id.address);
				view.setTag(_holder);
			} else {
				_holder = (ViewHolder) convertView.getTag();
			}
			try {
				// For a room "Room A" by "user1", the title reads "Room A", then a new line, then
				// "Created By: user1".
				_holder.Name.setText(getValue(Epic411_Home.SizzleRoomName, position)+"\nCreated By: "+getValue(Epic411_Home.SizzelAuthorName, position));
				_holder.discription.setText(getValue(Epic411_Home.SizzelDis, position));
			} catch (Exception e) {
			}

			return view;
		}

		class ViewHolder {
			public TextView Name;
			public TextView discription;

		}

	}

}
