/*
 * Shows the users held in Epic411_Home's shared static lists, lets the user tick several of them,
 * and sends one friend request for all ticked IDs. Selection is kept in checkedUser, a Vector of
 * "true"/"false" strings indexed in step with those lists; row taps and checkbox clicks both write
 * to it, and the adapter redraws from it. The sort popup re-runs the search recorded in
 * Epic411_Write_A_Friend with a new order. getServerValues receives every server reply and uses
 * sendRequestCheck to tell a send result from a refreshed user list.
 */
package com.ralrinia.epic411.Friends;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.utilities.Epic411_GetLocation;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_SendFriendRequest extends Activity implements
		OnClickListener, OnWebServiceProcessXML {

	// This is for View Items
	private Button back, home, sort, sendRequest;
	/**
	 * Set to true just before a send and back to false when a sort is started, so getServerValues
	 * reads the next reply the right way.
	 */
	private boolean sendRequestCheck = false;

	public ListAdapter listAdpter;
	private ListView mListView;
	/**
	 * One "true"/"false" entry per user, at the same index as Epic411_Home.EpicUserName and
	 * EpicUserID; it is static, so all instances share it, and onCreate replaces it.
	 */
	private static Vector<String> checkedUser;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_request);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		home = (Button) findViewById(R.id.home);
		home.setOnClickListener(this);

		sort = (Button) findViewById(R.id.sort);
		sort.setOnClickListener(this);

		sendRequest = (Button) findViewById(R.id.sendRequest);
		sendRequest.setOnClickListener(this);

		checkedUser = new Vector<String>();
		// This must run before the adapter is attached, because getView reads checkedUser at each
		// position; with three users it becomes ["false","false","false"].
		putValue();

		try {
			mListView = (ListView) findViewById(R.id.onlineUserList);
			listAdpter = new ListAdapter((Activity) Epic411_SendFriendRequest.this);
			mListView.setAdapter(listAdpter);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapter,
								View arg1, int position, long arg3) {
							try {
								String value;
								// Tapping a row flips its entry; the value is trimmed and
								// lower-cased first, and anything other than "true" becomes
								// "true".
								if (checkedUser.get(position).toString().trim()
										.toLowerCase()
										.compareTo("true") == 0) {
									value = "false";
								} else {
									value = "true";
								}
								// Removing and then inserting at the same index replaces the entry
								// while keeping the size and the order of the vector.
								checkedUser.removeElementAt(position);
								Log.e("Checked Postion", position + "true");
								checkedUser.insertElementAt(value, position);
								listAdpter.notifyDataSetChanged();
							} catch (Exception ex) {
								Log.e("Text Exception======", ex.toString());
							}
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * A send reply is checked for "1" and closes the screen on success; any other reply is parsed
	 * as a new user list.
	 */
	public void getServerValues(SoapObject result, int resultSource, boolean flag) {

		if (sendRequestCheck) {
			// On failure the activity stays open and the ticks are kept, so the user can press
			// send again.
			if (Epic411_Constant.getResponse(result,
					"SendFriendrequestToEpicUserResult").trim().compareTo("1") == 0) {
				Toast.makeText(getApplicationContext(),
						"Friend Request Successfully sent!", Toast.LENGTH_LONG)
						.show();
				this.finish();
			} else {
				Toast.makeText(getApplicationContext(),
						"Server Erro! Please try later.", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			// The parse refills the shared Epic411_Home lists, the list is redrawn, and putValue
			// then resizes checkedUser to the new list with every user unticked, so old ticks
			// cannot carry over to other users at the same positions.
			Epic411_Constant.parseEpicUserList(result, Epic411_Write_A_Friend.parserMethd);
			listAdpter.notifyDataSetChanged();
			putValue();
		}
	}

	public void setServerError(int errorNo, String Msg) {
	}

	public void onClick(View v) {
		if (v == back) {
			this.finish();
		}
		if (v == sendRequest) {
			try {
				// getIndex returns " " when nothing is ticked, so a trimmed length of zero means
				// there is no selection.
				if (getIndex().trim().length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please select at least one user.", Toast.LENGTH_LONG)
							.show();
					return;
				}
				sendRequestCheck = true;
				// The ticked IDs go out as one comma-separated string, and the reply comes back
				// through getServerValues.
				Epic411_Constant.SendFriendrequestToEpicUser(
						Epic411_Constant.Epic411_DeviceId, 2, getIndex(),
						Epic411_SendFriendRequest.this,
						Epic411_SendFriendRequest.this);

			} catch (Exception ex) {
			}
		}
		if (v == home) {
			Intent newIntent = new Intent(this, Epic411_Home.class);
			// CLEAR_TOP with NEW_TASK brings an existing Home to the front and removes the
			// activities above it.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(newIntent));
			finish();
		}

		if (v == sort) {
			sortingNewUser();
		}
	}

	// Reset the check box state of every user to unchecked
	public void putValue() {
		checkedUser.removeAllElements();
		// Size comes from EpicUserName, which is also getCount's source, so the vector and the
		// list match in length.
		for (int i = 0; i < Epic411_Home.EpicUserName.size(); i++) {
			checkedUser.addElement("false");
		}
	}

	/**
	 * Joins the EpicUserID values at ticked positions, e.g. ticks ["true","false","true"] with IDs
	 * ["a","b","c"] give "a,c". Name starts as " ", so its trimmed length is zero and the first
	 * match replaces it instead of being appended to it.
	 */
	private String getIndex() {
		String Name = " ";
		for (int i = 0; i < checkedUser.size(); i++) {
			if (checkedUser.elementAt(i).toString().compareTo("true") == 0) {
				if (Name.trim().length() == 0) {
					Name = Epic411_Home.EpicUserID.get(i).toString();
				} else {
					Name += "," + Epic411_Home.EpicUserID.get(i).toString();
				}
			}
		}
		return Name;
	}

	// This is for sorting order Date,UserName.
	private void sortingNewUser() {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// The popup offers date order, user-name order and cancel, and each button dismisses it
		// when pressed.
		final View popupView = layoutInflater.inflate(R.layout.sorting_order,
				null);
		final PopupWindow popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Button SortingByDate = (Button) popupView.findViewById(R.id.SortByDate);
		Button SortingByUser = (Button) popupView
				.findViewById(R.id.SortByUserName);
		Button cancel = (Button) popupView.findViewById(R.id.cancel);

		// Sorted Date Wise
		SortingByDate.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The request goes out with the order constant that matches the pressed button.
				sorting(Epic411_Constant.DateOrder);
				Epic411_Constant.dateSortOrder();
				popupWindow.dismiss();
			}
		});

		// Sorted User Wise
		SortingByUser.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				sorting(Epic411_Constant.UserSortOrder);
				Epic411_Constant.userSortingOrder();
				popupWindow.dismiss();
			}
		});
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The popup is centred over the user list.
		popupWindow.showAtLocation((View)findViewById(R.id.onlineUserList),Gravity.CENTER ,0, 0);
	}

	private String parserMethd = "";

	/**
	 * Repeats the search recorded by Epic411_Write_A_Friend.servicesFlag with the given order.
	 * Flag 0 converts UserZipCityDis to a number and sends it with the current latitude and
	 * longitude. Flags 1, 2 and 3 put UserZipCityDis in the first, second or third argument of
	 * SerachByUserName. Flag 5 calls promoCodeUser, and any other value requests the friend list.
	 */
	private void sorting(String Sorting) {
		// The reply to this request must be parsed as a list, not as a send result.
		sendRequestCheck = false;
		if (Epic411_Write_A_Friend.servicesFlag == 0) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_GetLocation getlocation = new Epic411_GetLocation(
					getApplicationContext());
			Epic411_Constant
					.SerachOne(
							Epic411_Constant
									.stringTodouble(Epic411_Write_A_Friend.UserZipCityDis),
							getlocation.getLatitude(), getlocation
									.getLongitude(),
							Epic411_Write_A_Friend.MethodName, Sorting,
							(OnWebServiceProcessXML) Epic411_SendFriendRequest.this,
							(Activity) Epic411_SendFriendRequest.this);
		} else if (Epic411_Write_A_Friend.servicesFlag == 1) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant
					.SerachByUserName(
							Epic411_Write_A_Friend.UserZipCityDis,
							"",
							"",
							Epic411_Write_A_Friend.MethodName,
							Sorting,
							(OnWebServiceProcessXML) Epic411_SendFriendRequest.this,
							(Activity) Epic411_SendFriendRequest.this);
		} else if (Epic411_Write_A_Friend.servicesFlag == 2) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant
					.SerachByUserName(
							"",
							Epic411_Write_A_Friend.UserZipCityDis,
							"",
							Epic411_Write_A_Friend.MethodName,
							Sorting,
							(OnWebServiceProcessXML) Epic411_SendFriendRequest.this,
							(Activity) Epic411_SendFriendRequest.this);
		} else if (Epic411_Write_A_Friend.servicesFlag == 3) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant
					.SerachByUserName(
							"",
							"",
							Epic411_Write_A_Friend.UserZipCityDis,
							Epic411_Write_A_Friend.MethodName,
							Sorting,
							(OnWebServiceProcessXML) Epic411_SendFriendRequest.this,
							(Activity) Epic411_SendFriendRequest.this);
		} else if (Epic411_Write_A_Friend.servicesFlag == 5) {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant
					.promoCodeUser(
							Epic411_Constant.Epic411_DeviceId,
							Epic411_Write_A_Friend.UserZipCityDis,
							Sorting,
							Epic411_Write_A_Friend.MethodName,
							(OnWebServiceProcessXML) Epic411_SendFriendRequest.this,
							(Activity) Epic411_SendFriendRequest.this);
		} else {
			parserMethd = Epic411_Write_A_Friend.parserMethd;
			Epic411_Constant
					.GetMyFriendListSort(
							Epic411_Constant.Epic411_DeviceId,
							Sorting,
							Epic411_Write_A_Friend.MethodName,
							(OnWebServiceProcessXML) Epic411_SendFriendRequest.this,
							(Activity) Epic411_SendFriendRequest.this);
		}
	}

	// Multiple Selecting of Friends
	public class ListAdapter extends BaseAdapter implements OnClickListener {
		private Activity activity;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public ListAdapter(Activity _activity) {
			activity = _activity;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		/**
		 * The row count comes from the shared list, so checkedUser needs at least this many
		 * entries or getView fails.
		 */
		public int getCount() {
			return Epic411_Home.EpicUserName.size();
		}

		/**
		 * Item and id are both just the position, because row data is read by index from the
		 * static lists.
		 */
		public Object getItem(int arg0) {
			return arg0;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHolder {

			public TextView userName, address;
			public ImageView _image;
			public Button getRewards;
			public RelativeLayout mainRelative;
			private CheckBox userChecked;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View vi = convertView;
			ViewHolder holder;

			// A new row is inflated only when no recycled view is given. The checkbox listener is
			// attached once, with the adapter as listener, because the holder stays with the view.
			if (convertView == null) {

				vi = inflater.inflate(R.layout.friend_request_items, null);
				holder = new ViewHolder();
				holder._image = (ImageView) vi.findViewById(R.id.userImage);
				holder.userName = (TextView) vi.findViewById(R.id.userInfo);
			    holder.userChecked = (CheckBox) vi.findViewById(R.id.selectUser);
				holder.userChecked.setOnClickListener(this);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			// This listener is set on every bind so that it captures the current position. It
			// stores the row's user ID in static fields and then opens the profile screen.
			holder._image.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					try {
						Epic411_Constant.profileUserCheck = true;
						Epic411_Constant.ToDeviceId = Epic411_Home.EpicUserID
								.get(position).toString();
						startActivity(new Intent(Epic411_SendFriendRequest.this,
								Epic411_ProfileView.class));
					} catch (Exception ex) {
						Log.e("Media Exception======", ex.toString());

					}
				}
			});

			holder.userName.setText(Epic411_Home.EpicUserName.get(position)
					.toString()
					+ "\n"
					+ Epic411_Home.EpicUserAddress.get(position).toString());

			holder._image.setTag(Epic411_Home.EpicUserPhoto.get(position)
					.toString());
			imageLoader.DisplayImage(Epic411_Home.EpicUserPhoto.get(position)
					.toString(), activity, holder._image);
			// Recycled rows keep the checkbox state of their previous user, so the state is always
			// set again from checkedUser.
			if (checkedUser.elementAt(position).toString().compareTo("true") == 0) {
				holder.userChecked.setChecked(true);
			} else {
				holder.userChecked.setChecked(false);
			}
			// The position tag tells the shared checkbox listener which checkedUser entry to
			// update.
			holder.userChecked.setTag(position);
			return vi;
		}

		@Override
		public void onClick(View v) {
			// The click has already toggled the box, so isChecked gives the new state, which is
			// written to checkedUser at the tagged position.
			switch (v.getId()) {
			case R.id.selectUser:
				CheckBox buttonEdit = (CheckBox) v;
				Integer _pos = (Integer) (buttonEdit.getTag());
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
				break;
			default:
				break;
			}
		}
	}
}
