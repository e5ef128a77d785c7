/*
 * Shows one chat room's messages and opens the reply screen for posting to it. Each onResume
 * requests the conversation for room Epic411_Constant.chatRoomId. getServerValues parses the reply
 * and refreshes the list, which reads its rows from the static lists in Epic411_Home. The add
 * button writes the room id and method names into shared static fields before starting
 * Epic411_TextReplyMessage. Returning from that screen runs onResume again and reloads the room.
 */
package com.ralrinia.epic411.Sizzel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.ORBBytesHome.Epic411_TextMessages;
import com.ralrinia.epic411.ORBBytesHome.Epic411_TextReplyMessage;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.utilities.ImageLoader;
import com.ralrinia.epic411.utilities.encryption;

import org.ksoap2.serialization.SoapObject;

/***************************************
 * Name: Epic411_RoomChatThread
 * Purpose: chat room conversation: the messages of room Epic411_Constant.chatRoomId, and a member's post through
 * Epic411_TextReplyMessage; parseMethod names the result a reply is read from.
 ***************************************
*/

public class Epic411_RoomChatThread extends Activity implements View.OnClickListener, OnWebServiceProcessXML {
	/**
	 * Public and static so the reply screen can read it; the add button sets it to
	 * "SizzleRoomConversationResult" just before starting that screen.
	 */
	public static String parseMethod = "";
	private Button back, home, AddMsg;
	private listAdapter listAdpter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tex_msg_home);
		((TextView) findViewById(R.id.title)).setText(Epic411_ViewMyChatRoom.RoomName);
		findViewById(R.id.RLayout_70).setVisibility(View.GONE);
		back = (Button) findViewById(R.id.homeBack);
		back.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setOnClickListener(this);
		AddMsg = (Button) findViewById(R.id.AddMessage);
		AddMsg.setOnClickListener(this);
		listAdpter = new listAdapter();
		((ListView) findViewById(R.id.textMsgList)).setAdapter(listAdpter);
	}

	/* (re)loads the room, also after a post; wall replies get their own method back */
	@Override
	public void onResume() {
		super.onResume();
		// The add button overwrites this shared field with "SizzleRoomConversation", so it is set
		// again here before every reload.
		Epic411_Constant.threadMethodName = "ThreadConversation";
		Epic411_Constant.GetSizzleRoomConversation(Epic411_Constant.Epic411_DeviceId, Epic411_Constant.chatRoomId, this, this);
	}

	public void getServerValues(SoapObject response, int id, boolean isSuccess) {
		// Reads the reply's "GetSizzleRoomConversationResult" element; id and isSuccess are not
		// checked.
		Epic411_Constant.parseGetNotificationsById(response, "GetSizzleRoomConversationResult");
		// Makes the ListView call getCount again, so the row count follows the new size of
		// Epic411_Home.FullNameID.
		listAdpter.notifyDataSetChanged();
	}

	/**
	 * Errors are ignored, so the list keeps whatever rows it showed before.
	 */
	public void setServerError(int id, String error) {
	}

	public void onClick(View v) {
		if (v == back)
			finish();
		if (v == home) {
			// CLEAR_TOP closes the screens above an existing home screen in the task, and finish()
			// also closes this one.
			startActivity(new Intent(this, Epic411_Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
		if (v == AddMsg) {
			Epic411_TextMessages.sendFreshMessage = false;
			// Passes the room id as the thread id, so the reply screen posts into this room.
			Epic411_Constant.ThreadId = Epic411_Constant.chatRoomId;
			Epic411_Constant.threadMethodName = "SizzleRoomConversation";
			parseMethod = "SizzleRoomConversationResult";
			startActivity(new Intent(this, Epic411_TextReplyMessage.class));
		}
	}

	/**
	 * Each row reads index position from four parallel static lists, so MessageID, SendingDateID
	 * and GetPhotoID must have at least as many entries as FullNameID.
	 */
	public class listAdapter extends BaseAdapter {
		/**
		 * One loader per adapter; it is built with the application context of the enclosing
		 * activity.
		 */
		private ImageLoader imageLoader = new ImageLoader(getApplicationContext());

		public int getCount() {
			return Epic411_Home.FullNameID.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a layout is inflated only when there is no old row to
			// fill.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.orbbytes_threadlist, null);
			// The Icon view is hidden in every row; only the textIcon picture is shown.
			convertView.findViewById(R.id.Icon).setVisibility(View.GONE);
			((TextView) convertView.findViewById(R.id.userInfo)).setText("Sent By: " + Epic411_Home.FullNameID.get(position) + "\n"
					+ encryption.decryptString(Epic411_Home.MessageID.get(position).toString()) + "\n" + Epic411_Home.SendingDateID.get(position));
			// ImageLoader remembers the last URL requested for each view, so a recycled row shows
			// only its own photo once it loads.
			imageLoader.DisplayImage(Epic411_Home.GetPhotoID.get(position).toString(), Epic411_RoomChatThread.this,
					(ImageView) convertView.findViewById(R.id.textIcon));
			return convertView;
		}
	}
}
