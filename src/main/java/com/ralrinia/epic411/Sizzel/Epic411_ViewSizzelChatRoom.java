/*
 * Shows the public chat rooms and lets the user act on one. onCreate wires the back, private-room
 * and my-room buttons, asks Epic411_Constant for the public rooms with this activity as the
 * listener, and binds a list whose adapter reads the static room lists in Epic411_Home. The reply
 * comes back through getServerValues, which parses it and refreshes the list. Tapping a row opens
 * a popup whose buttons write the chosen room into static fields and then start the next screen.
 */
package com.ralrinia.epic411.Sizzel;

import android.app.Activity;
import android.content.Context;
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

public class Epic411_ViewSizzelChatRoom extends Activity implements OnClickListener, OnWebServiceProcessXML {

	private ListView mListView;
	private listAdapter listAdpter;
	private Button back, privateRoom, myRoom;
	/**
	 * Chooses how getServerValues reads a reply: true means a room-list reply, false means an
	 * AddChatUsers reply; it is set to true just before the room request.
	 */
	private boolean getResponse = false;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sizzel_rooms_list);	

		back=(Button)findViewById(R.id.chatBack);
		back.setOnClickListener(this);
		privateRoom = (Button)findViewById(R.id.privateRoom);
		privateRoom.setOnClickListener(this);
		myRoom = (Button)findViewById(R.id.My_Room);
		myRoom.setOnClickListener(this);
		try
		{
			getResponse  = true;
			// The reply is delivered to getServerValues; any exception here is swallowed, so the
			// screen still opens with whatever the Epic411_Home lists hold.
			Epic411_Constant.GetSizzleChatRoomById(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.RoomTypePublic, this, this);
		}catch (Exception e) {
		}
		mListView = (ListView) findViewById(R.id.textMsgList);
		listAdpter = new listAdapter(this);		
		mListView.setAdapter(listAdpter);
		// A row tap hands its position to ChatRoom, which builds the action popup; errors there
		// are logged instead of ending the activity.
		mListView.setOnItemClickListener(new OnItemClickListener() {			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try 
				{
					ChatRoom(position);
				} catch (Exception e) 
				{
					Log.e("Text Exception======", e.toString());
				}

			}
		});
	}

	@Override
	public void getServerValues(SoapObject values, int id, boolean isSucess) {
		if(getResponse)
		{
			// Parses under the GetSizzleChatRoomByIdResult key; notifyDataSetChanged then makes
			// the adapter re-read the Epic411_Home lists for count and rows.
			Epic411_Constant.parseSizzelChatRoom(values, "GetSizzleChatRoomByIdResult");
			listAdpter.notifyDataSetChanged();
		}else
		{
			// The result is trimmed before the compare, so " 1 " counts as success; any other
			// value, such as "0" or an empty string, shows the error toast.
			if(Epic411_Constant.getResponse(values, "AddChatUsersResult").trim().compareTo("1") == 0)
			{
				Toast.makeText(getApplicationContext(), "Request sent Successfully!", Toast.LENGTH_LONG).show();	
			}else
			{
				Toast.makeText(getApplicationContext(), "Server Error! Please try later.", Toast.LENGTH_LONG).show();	
			}
		}
	}

	@Override
	public void setServerError(int id, String error) {

	}



	@Override
	public void onClick(View v) {
		// Back only closes this screen; the other two buttons open a sibling room list and also
		// finish this one, so it is not left on the back stack.
		if(v == back){finish();}
		if(v == privateRoom)
		{
			startActivity(new Intent(Epic411_ViewSizzelChatRoom.this, Epic411_ViewPrivateChatRoom.class));
			finish();
		}
		if(v == myRoom)
		{
			startActivity(new Intent(Epic411_ViewSizzelChatRoom.this, Epic411_ViewMyChatRoom.class));
			finish();
		}
	}
	public class listAdapter extends BaseAdapter {

		private Activity activity;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader; 

		public listAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader=new ImageLoader(getApplicationContext());		
		}

		public int getCount() {
			// The row count comes from SizzelAuthorName alone; the other lists are read through
			// getValue, so a shorter list shows an empty string instead of throwing.
			return Epic411_Home.SizzelAuthorName.size();

		}

		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder _holder;
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.sizzel_room_item, null);
				_holder = new ViewHolder();
				_holder.Name=(TextView)convertView.findViewById(R.id.Name);
				_holder.discription=(TextView)convertView.findViewById(R.id.address);
				convertView.setTag(_holder);
			}
			else
			{
				_holder=(ViewHolder)convertView.getTag();
			}
			try 
			{
				// Builds a two-line title: room "Lounge" created by "admin" gives "Lounge\nCreated
				// By: admin".
				_holder.Name.setText(new StringBuilder(String.valueOf(getValue(Epic411_Home.SizzleRoomName, position))).append("\n").append("Created By: ").append(getValue(Epic411_Home.SizzelAuthorName, position)).toString());
				_holder.discription.setText(getValue(Epic411_Home.SizzelDis, position));
			} catch (Exception e) {
			}
			return convertView;
		}
		class ViewHolder{
			public TextView Name; public TextView discription;
		}
	}
	// Returns the entry at the given position, or an empty string if it is missing
	private String getValue(ArrayList value,int postion)
	{
		String Message = "";
		try {
			// A null entry also lands here, since toString on null throws and the caught exception
			// leaves the empty string.
			Message = value.get(postion).toString();
		} catch (Exception e) {
		}
		return Message;
	}
	// Shows the popup with the actions for the selected room
	private void ChatRoom(final int postion)
	{
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View popupView = inflater.inflate(R.layout.chat_room_member,
				null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button joinChat = (Button) popupView.findViewById(R.id.chatRequest);
		Button viewMember = (Button) popupView.findViewById(R.id.ViewMemeber);
		Button notifications = (Button) popupView.findViewById(R.id.request);
		Button fvt = (Button) popupView.findViewById(R.id.favt);

		// The popup is set up for a public room: the join button reads Enter Room, and the
		// notification and delete buttons are hidden.
		joinChat.setText("Enter Room");
		notifications.setVisibility(View.GONE);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);
		Button delete = (Button) popupView.findViewById(R.id.delete);
		delete.setVisibility(View.GONE);

		joinChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The room id and name are written to static fields before startActivity, so they
				// hold the tapped room when Epic411_RoomChatThread starts.
				Epic411_Constant.mySizzelRoom = false;
				Epic411_Constant.chatRoomId = Epic411_Home.SizzleRoomId.get(postion).toString();
				Epic411_ViewMyChatRoom.RoomName = Epic411_Home.SizzleRoomName.get(postion).toString();
				startActivity(new Intent(Epic411_ViewSizzelChatRoom.this, Epic411_RoomChatThread.class));
				popupWindow.dismiss();
			}
		});
		viewMember.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Epic411_ViewMyChatRoom.ChatRoomID = Epic411_Home.SizzleRoomId.get(postion).toString();
				Epic411_ViewMyChatRoom.RoomName = Epic411_Home.SizzleRoomName.get(postion).toString();
				// Mode 2, the service method name and its result key are set together for the
				// request screen; the method and key must name the same call.
				Epic411_Constant.requestMember = 2;
				Epic411_Constant.sizzelMethod = "GetPublicRoomMemberList";
				Epic411_Constant.parserRequest = "GetPublicRoomMemberListResult";
				startActivity(new Intent(Epic411_ViewSizzelChatRoom.this, Epic411_SizzelRoomRequest.class));
				popupWindow.dismiss();
			}
		});
		fvt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Coming Soon!", Toast.LENGTH_LONG).show();
				popupWindow.dismiss();

			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Anchored to the list view and centred with no offset.
		popupWindow.showAtLocation((View)findViewById(R.id.textMsgList), Gravity.CENTER, 0, 0);
	}
}
