/*
 * Lists the users this device has blocked and unblocks the ones ticked in the list. onCreate
 * requests "GetBlockedUserList" with this activity as the reply listener, and getServerValues
 * either parses that list or, while RequestStatus is set, checks the unblock result and reloads.
 * Rows come from the shared Epic411_Home user lists, and checkedUser holds a "true"/"false" tick
 * per row, reset by putValue after each reload.
 */
package com.ralrinia.epic411.Friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_BlockedFriend extends Activity implements
		OnClickListener, OnWebServiceProcessXML{
	private Button Friend, back, Group, Request, Block;
	public static int lastIndex = 0;
	public ListAdapter listAdpter;
	private ListView mListView;
	private Button unBlockFriend;
	/**
	 * Set when an unblock call goes out, so the next reply is read as its result.
	 */
	private boolean RequestStatus = false;
	private String setMessage = "";
	// One "true"/"false" entry per listed user, tracking checkbox state
	private static Vector<String> checkedUser;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_friend);
		checkedUser = new Vector<String>();
		// A failure here is swallowed and the screen still builds its tabs and list.
		try {
			Epic411_Constant.GetMyFriendList(
					Epic411_Constant.Epic411_DeviceId, "GetBlockedUserList",Epic411_BlockedFriend.this,
					Epic411_BlockedFriend.this);
		} catch (Exception e) {
		}
		Friend = (Button) findViewById(R.id.Friend);
		Friend.setOnClickListener(this);
		Group = (Button) findViewById(R.id.Group);
		Group.setOnClickListener(this);
		Request = (Button) findViewById(R.id.Request);
		Request.setOnClickListener(this);
		Block = (Button) findViewById(R.id.Blocked);
		Block.setOnClickListener(this);
		Block.setBackgroundResource(R.drawable.tab_btn_block_tapped);
		back = (Button) findViewById(R.id.homeBack);
		back.setOnClickListener(this);
		unBlockFriend=(Button)findViewById(R.id.unblockFriend);
		unBlockFriend.setOnClickListener(this);
		// Resets ticks to the current list size; the reply handler resets them again after
		// parsing.
		putValue();
		try {
			mListView = (ListView) findViewById(R.id.textMsgList);
			listAdpter = new ListAdapter(Epic411_BlockedFriend.this);
			mListView.setAdapter(listAdpter);
			mListView.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
				}

			});
		} catch (Exception e) {
		}

	}

	/**
	 * While RequestStatus is set, a trimmed "1" in SendFriendrequestToEpicUserResult shows
	 * setMessage, clears the flag and requests the blocked list again; any other value shows a
	 * server error and keeps the flag. Otherwise the reply is parsed as the blocked list.
	 */
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		if (RequestStatus) {
			if (Epic411_Constant.getResponse(response,
					"SendFriendrequestToEpicUserResult").trim().compareTo("1") == 0) {
				Toast.makeText(getApplicationContext(), setMessage, Toast.LENGTH_LONG).show();
				RequestStatus = false;
				Epic411_Constant.GetMyFriendList(
						Epic411_Constant.Epic411_DeviceId,
						"GetBlockedUserList", Epic411_BlockedFriend.this,
						Epic411_BlockedFriend.this);
			} else {
				Toast.makeText(getApplicationContext(),
						"Server error! Please try later.", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Epic411_Constant.parseEpicUserList(response,
					"GetBlockedUserListResult");
			// The list view is redrawn from the parsed lists before putValue clears every tick to
			// match the new row count.
			listAdpter.notifyDataSetChanged();
			putValue();
		}

	}

	public void setServerError(int id, String msg) {

	}

	/**
	 * The Blocked tab, which is this screen, matches no branch; Friend and Request open their
	 * screens and finish this one.
	 */
	public void onClick(View v) {

		if (v == Friend) {
			startActivity(new Intent(this, Epic411_FriendsList.class));
			finish();
		}
		if (v == Request) {
			startActivity(new Intent(this, Epic411_AcceptRequest.class));
			finish();
		}
		if (v == back) {
			finish();
		}
		if (v == unBlockFriend) {
			// Sends the Reject_UnBlock_UnFriend action code, used for unblocking here, with the
			// ids getDeviceIds builds from checkedUser and Epic411_Home.EpicUserID, after
			// getChecked passes; otherwise the user is asked to select someone.
			if (Epic411_Constant.getChecked(checkedUser)) {
				RequestStatus = true;
				setMessage = "User UnBlocked Successfully";
				Epic411_Constant.SendFriendrequestToEpicUser(
						Epic411_Constant.Epic411_DeviceId,
						Epic411_Constant.Reject_UnBlock_UnFriend, Epic411_Constant.getDeviceIds(checkedUser,Epic411_Home.EpicUserID),Epic411_BlockedFriend.this,
						Epic411_BlockedFriend.this);
			}else {
				Toast.makeText(this, "Atlease select one user from the List", Toast.LENGTH_SHORT).show();
			}

		}
		if (v == Group) {
			Toast.makeText(getApplicationContext(), "Feature Coming Soon!",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Gives each user in Epic411_Home.EpicUserName one "false" entry, so two users give
	 * ["false","false"].
	 */
	private void putValue() {
		checkedUser.removeAllElements();
		for (int i = 0; i < Epic411_Home.EpicUserName.size(); i++) {
			checkedUser.addElement("false");
		}

	}

	public class ListAdapter extends BaseAdapter implements OnClickListener {
		private Activity activity;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public ListAdapter(Activity a) {
			activity = a;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		public int getCount() {
			return Epic411_Home.EpicUserName.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;

		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder _holder;
			// Lookups and the checkbox listener happen only on first inflation; recycled rows
			// reuse the cached ViewHolder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friend_request_items,
						null);
				_holder = new ViewHolder();
				_holder._image = (ImageView) convertView
						.findViewById(R.id.userImage);
				_holder.userName = (TextView) convertView
						.findViewById(R.id.userInfo);
				_holder.userChecked=(CheckBox) convertView
						.findViewById(R.id.selectUser);
				_holder.userChecked.setOnClickListener(this);
				convertView.setTag(_holder);
			} else {
				_holder = (ViewHolder) convertView.getTag();
			}
			// Rebinding the image listener each time captures this row's position, so tapping the
			// image sets ToDeviceId to that user's id before opening Epic411_ProfileView.
			_holder._image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						Epic411_Constant.profileUserCheck=true;
						Epic411_Constant.ToDeviceId=Epic411_Home.EpicUserID.get(position).toString();
						startActivity(new Intent(Epic411_BlockedFriend.this,Epic411_ProfileView.class));			
						} catch (Exception e) {
						Log.e("Media Exception======", e.toString());
					}
				}
			});
			_holder.userName.setText(Epic411_Home.EpicUserName.get(position).toString()+"\n"+Epic411_Home.EpicUserAddress.get(position).toString());
			_holder._image.setTag(Epic411_Home.EpicUserPhoto.get(position).toString());
			imageLoader.DisplayImage(Epic411_Home.EpicUserPhoto.get(position).toString(), activity,
					_holder._image);
			// Restores the tick from checkedUser because recycled checkboxes keep their old state.
			if(checkedUser.elementAt(position).toString().compareTo("true")==0){
				_holder.userChecked.setChecked(true);
			}
			else{
				_holder.userChecked.setChecked(false);					
			}
			_holder.userChecked.setTag(position);
			return convertView;
		}

		/**
		 * Uses the position tagged in getView to overwrite that checkedUser entry in place by
		 * removing it and inserting the new value; unticking row 0 of ["true","false"] gives
		 * ["false","false"].
		 */
		public void onClick(View v) {
			if(v.getId() == R.id.selectUser){
				  CheckBox buttonEdit = (CheckBox)v;
	                Integer _pos = (Integer) buttonEdit.getTag() ;
                  if(buttonEdit.isChecked()){
                	  buttonEdit.setChecked(true);
                	  checkedUser.removeElementAt(_pos);
                	  Log.e("Checked Postion",_pos+"true");
                  checkedUser.insertElementAt("true",_pos);
                  Log.e("Checked Postion",_pos+"true");
                  }
                  else{
                	  buttonEdit.setChecked(false);
                	  checkedUser.removeElementAt(_pos);
                	  checkedUser.insertElementAt("false",_pos);
	                	 Log.e("UnChecked Postion",_pos+"false");
                  }
			}
			
		}

		class ViewHolder {
			public RelativeLayout mainRelative;
			public ImageView _image;
			public TextView userName, address;
			public Button getRewards;
			private CheckBox userChecked;
		}
	}
}
