/*
 * Lists incoming friend requests and lets the user accept, reject or block the users ticked in the
 * list. onCreate asks Epic411_Constant for the "GetMyFriendrequest" list and passes this activity
 * as the OnWebServiceProcessXML listener, so each reply is handled in getServerValues.
 * RequestStatus tells that callback whether a reply answers an action or a list load, and a
 * successful action triggers a fresh list request. The inner ListAdapter draws rows from the
 * shared Epic411_Home user lists, while checkedUser keeps one "true"/"false" entry per row at the
 * same index, rebuilt by putValue after each reload.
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

public class Epic411_AcceptRequest extends Activity implements
		OnClickListener, OnWebServiceProcessXML {
	private Button Friend, back, Group, Request, Block, Reject, blockFriend,
			Acceept;
	public static int lastIndex = 0;
	public ListAdapter listAdpter;
	private ListView mListView;
	/**
	 * Set just before an accept, reject or block call is sent, so getServerValues reads the next
	 * reply as an action result instead of a user list.
	 */
	private boolean RequestStatus = false;
	private String setMessage = "";
	// One "true"/"false" entry per listed user, tracking checkbox state
	private static Vector<String> checkedUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_request);
		checkedUser = new Vector<String>();
		try {
			// Exceptions from starting the request are swallowed, so the screen still builds from
			// whatever Epic411_Home already holds.
			Epic411_Constant.GetMyFriendList(
					Epic411_Constant.Epic411_DeviceId, "GetMyFriendrequest",
					Epic411_AcceptRequest.this, Epic411_AcceptRequest.this);
		} catch (Exception e) {
		}
		Epic411_Home.setRequestCheck(getApplicationContext());
		Friend = (Button) findViewById(R.id.Friend);
		Friend.setOnClickListener(this);
		Group = (Button) findViewById(R.id.Group);
		Group.setOnClickListener(this);
		Request = (Button) findViewById(R.id.Request);
		Request.setOnClickListener(this);
		Request.setBackgroundResource(R.drawable.tab_btn_requests_tapped);
		Block = (Button) findViewById(R.id.Blocked);
		Block.setOnClickListener(this);
		back = (Button) findViewById(R.id.homeBack);
		back.setOnClickListener(this);
		Acceept = (Button) findViewById(R.id.AcceptRequest);
		Acceept.setOnClickListener(this);
		Reject = (Button) findViewById(R.id.reject);
		Reject.setOnClickListener(this);
		blockFriend = (Button) findViewById(R.id.block);
		blockFriend.setOnClickListener(this);
		// Sizes checkedUser to the user list as it stands now; it is sized again after the server
		// reply is parsed.
		putValue();
		try {
			mListView = (ListView) findViewById(R.id.textMsgList);
			listAdpter = new ListAdapter(Epic411_AcceptRequest.this);
			mListView.setAdapter(listAdpter);
			mListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

				}

			});
		} catch (Exception e) {
		}

	}

	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		if (RequestStatus) {
			if (Epic411_Constant.getResponse(response,
					"SendFriendrequestToEpicUserResult").trim().compareTo("1") == 0) {
				Epic411_Home.requestCheck = true;
				Toast.makeText(getApplicationContext(), setMessage,
						Toast.LENGTH_LONG).show();
				RequestStatus = false;
				Epic411_Constant.GetMyFriendList(
						Epic411_Constant.Epic411_DeviceId,
						"GetMyFriendrequest", Epic411_AcceptRequest.this,
						Epic411_AcceptRequest.this);
			} else {
				Toast.makeText(getApplicationContext(),
						"Server error! Please try later.", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Epic411_Constant.parseEpicUserList(response,
					"GetMyFriendrequestResult");
			// Rows are refreshed from the newly parsed lists, then putValue resizes checkedUser to
			// the new row count with every row unticked.
			listAdpter.notifyDataSetChanged();
			putValue();
		}

	}

	@Override
	public void setServerError(int id, String msg) {

	}

	/**
	 * Buttons are matched by identity against the fields set in onCreate; the Request tab, which
	 * is this screen, matches no branch. Tab switches finish this activity.
	 */
	public void onClick(View v) {

		if (v == Friend) {
			startActivity(new Intent(this, Epic411_FriendsList.class));
			finish();
		}
		if (v == Block) {
			startActivity(new Intent(this, Epic411_BlockedFriend.class));
			finish();
		}
		if (v == back) {
			finish();
		}
		if (v == Acceept) {
			// The three action branches differ only in action code and toast text. Each checks
			// checkedUser with getChecked first, then sets RequestStatus and sends the device id,
			// the action code and the ids getDeviceIds builds from checkedUser and
			// Epic411_Home.EpicUserID.
			if (Epic411_Constant.getChecked(checkedUser)) {
				RequestStatus = true;
				setMessage = "Request Accepted Successfully";
				Epic411_Constant.SendFriendrequestToEpicUser(
						Epic411_Constant.Epic411_DeviceId,
						Epic411_Constant.ACCEPTREQUEST,
						Epic411_Constant.getDeviceIds(checkedUser,
								Epic411_Home.EpicUserID),
						Epic411_AcceptRequest.this, Epic411_AcceptRequest.this);
			} else {
				Toast.makeText(this,
						"Atlease select one user from the List",
						Toast.LENGTH_SHORT).show();
			}

		}
		if (v == Reject) {
			if (Epic411_Constant.getChecked(checkedUser)) {
				RequestStatus = true;
				setMessage = "Request Rejected Successfully";
				Epic411_Constant.SendFriendrequestToEpicUser(
						Epic411_Constant.Epic411_DeviceId,
						Epic411_Constant.Reject_UnBlock_UnFriend,
						Epic411_Constant.getDeviceIds(checkedUser,
								Epic411_Home.EpicUserID),
						Epic411_AcceptRequest.this, Epic411_AcceptRequest.this);
			} else {
				Toast.makeText(this,
						"Atlease select one user from the List",
						Toast.LENGTH_SHORT).show();
			}

		}

		if (v == blockFriend) {
			if (Epic411_Constant.getChecked(checkedUser)) {
				RequestStatus = true;
				setMessage = "User Blocked Successfully";
				Epic411_Constant.SendFriendrequestToEpicUser(
						Epic411_Constant.Epic411_DeviceId,
						Epic411_Constant.BLOCKUSER,
						Epic411_Constant.getDeviceIds(checkedUser,
								Epic411_Home.EpicUserID),
						Epic411_AcceptRequest.this, Epic411_AcceptRequest.this);
			} else {
				Toast.makeText(this,
						"Atlease select one user from the List",
						Toast.LENGTH_SHORT).show();
			}

		}
		if (v == Group) {
			Toast.makeText(getApplicationContext(), "Feature Coming Soon!",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Index i tracks row i: with three users checkedUser becomes ["false","false","false"], and
	 * with none it is left empty.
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
			// Row views are looked up only when a row is first inflated and are cached in a
			// ViewHolder tag. The checkbox listener is attached once here because it reads the
			// position from the tag set on every bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friend_request_items,
						null);
				_holder = new ViewHolder();
				_holder._image = (ImageView) convertView
						.findViewById(R.id.userImage);
				_holder.userName = (TextView) convertView
						.findViewById(R.id.userInfo);
				_holder.userChecked = (CheckBox) convertView
						.findViewById(R.id.selectUser);
				_holder.userChecked.setOnClickListener(this);
				convertView.setTag(_holder);
			} else {
				_holder = (ViewHolder) convertView.getTag();
			}
			// A new listener is set on every bind so it captures this call's position; a recycled
			// row moved from position 0 to 5 opens the profile for EpicUserID[5].
			_holder._image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						Epic411_Constant.profileUserCheck = true;
						Epic411_Constant.ToDeviceId = Epic411_Home.EpicUserID
								.get(position).toString();
						startActivity(new Intent(Epic411_AcceptRequest.this,
								Epic411_ProfileView.class));
					} catch (Exception e) {
						Log.e("Media Exception======", e.toString());
					}
				}
			});
			_holder.userName.setText(Epic411_Home.EpicUserName.get(position)
					.toString()
					+ "\n"
					+ Epic411_Home.EpicUserAddress.get(position).toString());
			_holder._image.setTag(Epic411_Home.EpicUserPhoto.get(position)
					.toString());
			imageLoader.DisplayImage(Epic411_Home.EpicUserPhoto.get(position)
					.toString(), activity, _holder._image);
			// The tick is restored from checkedUser on every bind, since a recycled checkbox still
			// shows its previous row's state.
			if (checkedUser.elementAt(position).toString().compareTo("true") == 0) {
				_holder.userChecked.setChecked(true);
			} else {
				_holder.userChecked.setChecked(false);
			}
			_holder.userChecked.setTag(position);
			return convertView;
		}

		/**
		 * Reads the row from the checkbox tag and replaces that checkedUser entry by removing and
		 * inserting at the same index, which keeps the length equal to the row count; ticking row
		 * 2 of ["false","false","false"] gives ["false","false","true"].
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

		class ViewHolder {
			public RelativeLayout mainRelative;
			public ImageView _image;
			public TextView userName, address;
			public Button getRewards;
			private CheckBox userChecked;
		}
	}
}
