/*
 * Lists the users returned for the current chat room (Epic411_ViewMyChatRoom.ChatRoomID) and lets
 * the room owner accept or reject the checked ones. GetSizzleRoomRequest's response is parsed into
 * the static Epic411_Home lists (EpicUserName, EpicUserID, EpicUserAddress, EpicUserPhoto), which
 * the adapter reads by row position. checkedUser holds one "true"/"false" string per row, parallel
 * to EpicUserName, and putValue resets it after each load. RequestStatus tells getServerValues
 * whether a response answers an AddChatToUsers update or a list load. A successful update triggers
 * a fresh list load.
 */
package com.ralrinia.epic411.Sizzel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class Epic411_SizzelRoomRequest extends Activity implements OnWebServiceProcessXML, View.OnClickListener
{
	private ListView mListView;
	/**
	 * Public static fields are shared by every instance and can be read from other classes.
	 */
	public static int lastIndex = 0;
	private Button back,home;
	private Button Acceept, Reject, blockFriend;
	/**
	 * Static, so it is shared across instances of this activity. It is recreated in each onCreate.
	 */
	private static Vector<String> checkedUser;
	public ListAdapter listAdpter;
	/**
	 * Set to true just before AddChatToUsers is sent, and cleared after a successful update
	 * response, so the following list reload is parsed in the else branch.
	 */
	private boolean RequestStatus = false;
	private String setMessage = "";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sizzel_room_request);
		checkedUser = new Vector<String>();
		try
		{
			// The list request starts before the views are looked up. Its response is handled in
			// getServerValues, and any exception while sending is ignored.
			Epic411_Constant.GetSizzleRoomRequest(Epic411_Constant.stringToInt(Epic411_ViewMyChatRoom.ChatRoomID), Epic411_Constant.requestMember, Epic411_Constant.sizzelMethod, this, this);
		}
		catch (Exception e){}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(Epic411_ViewMyChatRoom.RoomName);

		back = (Button) findViewById(R.id.homeBack);
		back.setOnClickListener(this);

		home = (Button) findViewById(R.id.home);
		home.setOnClickListener(this);

		RelativeLayout rel = (RelativeLayout) findViewById(R.id.RLayout_70);
		// When requestMember is 2, the RLayout_70 container is hidden here and each row's check
		// box is hidden in getView, so rows cannot be selected in that mode.
		if(Epic411_Constant.requestMember==2)
		{
			rel.setVisibility(View.GONE);
		}

		Acceept = (Button) findViewById(R.id.AcceptRequest);
		Acceept.setOnClickListener(this);

		Reject = (Button) findViewById(R.id.reject);
		Reject.setOnClickListener(this);

		blockFriend = (Button) findViewById(R.id.block);
		blockFriend.setOnClickListener(this);

		// Builds checkedUser from whatever EpicUserName holds now, so getView can index it before
		// the server response replaces the lists.
		putValue();
		try
		{
			mListView = (ListView) findViewById(R.id.textMsgList);
			listAdpter = new ListAdapter(this);
			mListView.setAdapter(listAdpter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	public class ListAdapter extends BaseAdapter implements View.OnClickListener
	{

		private LayoutInflater inflater = null;
		private Activity activity;
		public ImageLoader imageLoader;

		public ListAdapter(Activity activity)
		{
			this.activity = activity;
			inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		@Override
		public int getCount()
		{
			// The row count comes from EpicUserName. The other Epic411_Home lists and checkedUser
			// are read at the same position, so they must be at least this long.
			return Epic411_Home.EpicUserName.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder _holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.friend_request_items, null);
				_holder = new ViewHolder();
				_holder._image = (ImageView) convertView.findViewById(R.id.userImage);
				_holder.userName = (TextView) convertView.findViewById(R.id.userInfo);
				_holder.userChecked = (CheckBox) convertView.findViewById(R.id.selectUser);
				// The adapter itself handles check box clicks. It is registered once per inflated
				// view, and the row comes from the tag set on each bind.
				_holder.userChecked.setOnClickListener(this);
				if(Epic411_Constant.requestMember==2)
				{
					_holder.userChecked.setVisibility(View.GONE);
				}
				convertView.setTag(_holder);
			}
			else
			{
				_holder = (ViewHolder) convertView.getTag();
			}
			// Opening the profile sets the static profileUserCheck and ToDeviceId before starting
			// Epic411_ProfileView, so these must be set before startActivity.
			_holder._image.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						Epic411_Constant.profileUserCheck =true;
						Epic411_Constant.ToDeviceId = Epic411_Home.EpicUserID.get(position).toString();
						startActivity(new Intent(Epic411_SizzelRoomRequest.this, Epic411_ProfileView.class));
					}
					catch (Exception e)
					{
						Log.e("Media Exception======", e.toString());
					}
				}
			});
			_holder.userName.setText(Epic411_Home.EpicUserName.get(position).toString()+"\n"+Epic411_Home.EpicUserAddress.get(position).toString());
			// The photo URL is stored as the image view's tag before DisplayImage loads it into
			// that view.
			_holder._image.setTag(Epic411_Home.EpicUserPhoto.get(position).toString());
			imageLoader.DisplayImage(Epic411_Home.EpicUserPhoto.get(position).toString(), activity, _holder._image);
			// The state is restored from checkedUser on every bind because a recycled check box
			// keeps the state of the row it last showed.
			if (((String) checkedUser.elementAt(position)).toString().compareTo("true") == 0)
			{
				_holder.userChecked.setChecked(true);
			}
			else
			{
				_holder.userChecked.setChecked(false);
			}

			// The tag is refreshed on every bind so onClick reads the row the check box now
			// belongs to.
			_holder.userChecked.setTag(Integer.valueOf(position));

			return convertView;
		}// ends getView()

		class ViewHolder
		{
			public ImageView _image;
			public TextView userName, address;
			private CheckBox userChecked;
			public Button getRewards;
			public RelativeLayout mainRelative;
		}

		@Override
		public void onClick(View v)
		{

			// Keep the checked state of each row in checkedUser
			if (v.getId() == R.id.selectUser)
			{
				CheckBox buttonEdit = (CheckBox) v;
				Integer _pos;
				// The entry at _pos is replaced by removing and reinserting it, which keeps the
				// vector's length and order. Checking row 1 in [false,false,false] gives
				// [false,true,false].
				_pos = (Integer) buttonEdit.getTag();
				if (buttonEdit.isChecked())
				{
					buttonEdit.setChecked(true);
					checkedUser.removeElementAt(_pos);
					Log.e("Checked Postion", _pos + "true");
					checkedUser.insertElementAt("true", _pos);
					Log.e("Checked Postion", _pos + "true");
				}
				else
				{
					buttonEdit.setChecked(false);
					checkedUser.removeElementAt(_pos);
					checkedUser.insertElementAt("false", _pos);
					Log.e("UnChecked Postion", _pos + "false");
				}
			}// Ends If
		}
	}

	@Override
	public void getServerValues(SoapObject response, int requestID, boolean isReauest)
	{
		
		// The same callback serves both request kinds, and RequestStatus decides which response
		// this is.
		if(RequestStatus)
		{
			if (Epic411_Constant.getResponse(response, "AddChatUsersResult").trim().compareTo("1") == 0)
			{
				Toast.makeText(getApplicationContext(), setMessage, Toast.LENGTH_LONG).show();
				RequestStatus =false;
				// After a successful accept or reject, the list is requested again with
				// RequestStatus already false.
				Epic411_Constant.GetSizzleRoomRequest(Epic411_Constant.stringToInt(Epic411_ViewMyChatRoom.ChatRoomID), Epic411_Constant.requestMember, Epic411_Constant.sizzelMethod, this, this);
			
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Server error! Please try later.", Toast.LENGTH_LONG).show();
			}
		}
		else
			{
			// After the new lists are parsed and the view is refreshed, putValue clears every
			// selection to "false" for the new row count.
			Epic411_Constant.parseEpicUserList(response,Epic411_Constant.parserRequest);
			listAdpter.notifyDataSetChanged();
			putValue();
			}
	}

	@Override
	public void setServerError(int requestID, String error) {}

	@Override
	public void onClick(View v)
	{
		if (v == back)
		{
			finish();
		}
		if (v == home)
		{
			Intent newIntent = new Intent(this, Epic411_Home.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(newIntent));
			finish();
		}
		if (v == Acceept)
		{
			if (Epic411_Constant.getChecked(checkedUser))
			{
				RequestStatus = true;
				setMessage = "Request Accepted Successfully";
				// Status 2 is sent for accept and 0 for reject. getDeviceIds pairs checkedUser
				// with EpicUserID by position to collect the ids of the checked rows.
				Epic411_Constant.AddChatToUsers(
						2, 
						Epic411_Constant.getDeviceIds(checkedUser, Epic411_Home.EpicUserID), 
						Epic411_ViewMyChatRoom.ChatRoomID, 
						this, 
						this);
			}
			else
			{
				Toast.makeText(this, "Atlease select one user from the List", Toast.LENGTH_SHORT).show();
			}
		}
		if (v == Reject)
		{
			if (Epic411_Constant.getChecked(checkedUser))
			{
				RequestStatus = true;
				setMessage = "Request Rejected Successfully";
				Epic411_Constant.AddChatToUsers(
						0, 
						Epic411_Constant.getDeviceIds(checkedUser, Epic411_Home.EpicUserID), 
						Epic411_ViewMyChatRoom.ChatRoomID, 
						this, 
						this);
			}
			else
			{
				Toast.makeText(this, "Atlease select one user from the List", Toast.LENGTH_SHORT).show();
			}
		}
		if (v == blockFriend)
		{
			// Without a selection, this shows the same warning as Accept and Reject.
			if (!Epic411_Constant.getChecked(checkedUser))
			{
				Toast.makeText(this, "Atlease select one user from the List", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void putValue()
	{
		// Clears the vector, then adds one "false" per user, so its size matches EpicUserName.
		checkedUser.removeAllElements();
		for (int i = 0; i < Epic411_Home.EpicUserName.size(); i++)
		{
			checkedUser.addElement("false");
		}
	}
}// Ends Class
