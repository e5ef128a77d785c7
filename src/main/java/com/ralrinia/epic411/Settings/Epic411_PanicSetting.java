/*
 * Lets the user pick which friends are emergency contacts. onCreate requests the friend list, and
 * the reply is passed to Epic411_Constant.parsePanicUserList. The rows then read friend names,
 * addresses, photos, IDs and request statuses from static lists on Epic411_Home. The static
 * checkedUser vector holds one "true" or "false" string per friend: putValue rebuilds it and the
 * row checkboxes flip it. The send button posts the chosen set, and the getPanicStatus flag tells
 * getServerValues whether a reply belongs to the list fetch or to the update.
 */
package com.ralrinia.epic411.Settings;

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

public class Epic411_PanicSetting extends Activity implements  OnClickListener, OnWebServiceProcessXML{
	
	private ListView mListView;
	private Button sendRequest;
	private Button back;
	/**
	 * One flag per friend row, indexed like Epic411_Home.EpicUserName. It is static, so every
	 * instance of this screen shares it.
	 */
	private static  Vector <String>checkedUser;
	public ListAdapter listAdpter;
	private Button home;
	private boolean sendRequestCheck=false;
	/**
	 * True while the friend-list request is outstanding and set false by the send button, so
	 * getServerValues can tell the two replies apart.
	 */
	private boolean getPanicStatus=false;
	/**
	 * Result property name passed to parsePanicUserList when the friend-list reply arrives.
	 */
	private String parserMehots="GetMyFriendListResult";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.panic_users);
		
		
		try{
			// Set before the request so that its reply is routed to the list-parsing branch.
			getPanicStatus=true;
			Epic411_Constant.GetMyFriendList(Epic411_Constant.Epic411_DeviceId,"GetMyFriendList",this,this);
		}catch(Exception e){
		}
		
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		home = (Button)findViewById(R.id.home);
		home.setOnClickListener(this);
		
		sendRequest = (Button)findViewById(R.id.saveUser);
		sendRequest.setOnClickListener(this);
		
		checkedUser=new Vector<String>();
		
		// Seeds the flags from the statuses already held in Epic411_Home, so getView finds an
		// entry for each row.
		putValue();
		
		
		
		
		
		try{

			mListView = (ListView)findViewById(R.id.onlineUserList);	
		
			listAdpter = new 	ListAdapter(this);

			mListView.setAdapter(listAdpter);

			mListView.setOnItemClickListener(new OnItemClickListener() {
				// Row taps do nothing; selection goes through each row's checkbox instead.
				public void onItemClick(AdapterView<?> a, View v, int position, long id) { 
										
				}
			});
		}catch(Exception e){
			}
		
	}

	@Override
	public void getServerValues(SoapObject response, int id, boolean isOk) {
		// After parsing, the adapter is refreshed and the flags are rebuilt from the new statuses.
		// The isOk argument is not checked on this branch.
		if(getPanicStatus){
			Epic411_Constant.parsePanicUserList(response,parserMehots	);
			listAdpter.notifyDataSetChanged();
			putValue();
		}else if(isOk){
			Toast.makeText(getApplicationContext(), "Emergency Contacts updated successfully", Toast.LENGTH_LONG).show();
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "Unable to update Emergency Contacts", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public void setServerError(int id, String msg) {		
	}

	@Override
	public void onClick(View v) {
		if(v==back){
			finish();
		}
		if(v==sendRequest){
			getPanicStatus=false;
			// Hands the row flags and the user-ID list to Epic411_Constant.getDeviceIds and sends
			// its result with the literal "true". getPanicStatus is cleared first so the reply
			// takes the success or failure branch.
			Epic411_Constant.UpdatePanicStatus(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.getDeviceIds(checkedUser, Epic411_Home.EpicUserID),"true",this, this);
		}
		if(v==home)
		{
			Intent newIntent = new Intent(Epic411_PanicSetting.this,Epic411_Home.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(new Intent(newIntent));
			finish();
		}		
	}
	
	//***********************************************************
	//******************		USER LIST		*******************
	//**********************************************************

	public class ListAdapter extends BaseAdapter implements OnClickListener
	{



		private Activity activity;
		private LayoutInflater inflater=null;
		public ImageLoader imageLoader; 

		public ListAdapter(Activity a) {
			 activity = a;
			inflater = (LayoutInflater)activity.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader=new ImageLoader(getApplicationContext());
		}
		@Override
		public int getCount() {
		
				// Row count follows EpicUserName, so checkedUser and the other Epic411_Home lists
				// need at least as many entries.
				return Epic411_Home.EpicUserName.size();
			
				
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			View row=convertView;
			final ViewHolder _holder;
			// Rows are inflated once and then reused, with the holder caching the child views. The
			// checkbox listener is attached only at inflation because it reads the row index from
			// the tag set later in this method.
			if(convertView==null)
			{

				row = inflater.inflate(R.layout.friend_request_items, null);
				 _holder = new ViewHolder();
				
				_holder._image = (ImageView)row.findViewById(R.id.userImage);
				 _holder.userName =(TextView)row.findViewById(R.id.userInfo);	
				 _holder.userChecked=(CheckBox)row.findViewById(R.id.selectUser);	
				 _holder.userChecked.setOnClickListener(this);
				row.setTag(_holder);
			}else{
				_holder = (ViewHolder)row.getTag();
			}
			// Set on every bind so the handler captures the current position of a recycled row. A
			// photo tap sets the shared profile flag and the target device ID, then opens
			// Epic411_ProfileView for that friend.
			_holder._image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						Epic411_Constant.profileUserCheck=true;
						Epic411_Constant.ToDeviceId=Epic411_Home.EpicUserID.get(position).toString();
						startActivity(new Intent(Epic411_PanicSetting.this,
								Epic411_ProfileView.class));
					}catch(Exception e){
						Log.e("Media Exception======",e.toString());
					}
				}
			});
			_holder.userName.setText(Epic411_Home.EpicUserName.get(position).toString()+"\n"+Epic411_Home.EpicUserAddress.get(position).toString());
			_holder._image.setTag(Epic411_Home.EpicUserPhoto.get(position).toString());
			imageLoader.DisplayImage(Epic411_Home.EpicUserPhoto.get(position).toString(), activity, _holder._image);
			
			// Reapplied on every bind because a recycled checkbox keeps the state of the row it
			// last showed.
			if(checkedUser.elementAt(position).toString().compareTo("true")==0){
				_holder.userChecked.setChecked(true);
			}else{
				_holder.userChecked.setChecked(false);
			}
			// The position tag lets the shared onClick handler find which flag to update.
			_holder.userChecked.setTag(position);
			
		
			return row;
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.selectUser) {
				CheckBox buttonEdit = (CheckBox)v;
				Integer _pos = (Integer)buttonEdit.getTag();
				// Removing and then inserting at the same index replaces the flag in place. For
				// example, checking row 2 of [false, false, false] gives [false, false, true].
				if(buttonEdit.isChecked()){
					buttonEdit.setChecked(true);
					checkedUser.removeElementAt(_pos);
					Log.e("Checked Postion",_pos+"true");
					checkedUser.insertElementAt("true",_pos);
					Log.e("Checked Postion",_pos+"true");
				}else{
					buttonEdit.setChecked(false);
					checkedUser.removeElementAt(_pos);
					checkedUser.insertElementAt("false",_pos);
					Log.e("UnChecked Postion",_pos+"false");
				}
				}
			
		}
		
		class ViewHolder{

			public ImageView _image;
			public TextView address;
			public TextView userName;
			public RelativeLayout mainRelative;
			public Button getRewards;
			private CheckBox userChecked;
		
			
		}
		
	}
	
	
	/**
	 * Rebuilds checkedUser from Epic411_Home.EpicUserRequestStatus. A status equal to "true" after
	 * trimming and lowercasing becomes "true", so " TRUE " counts; anything else becomes "false".
	 */
	public void putValue(){
		
		checkedUser.removeAllElements();
		for(int i =0;i<Epic411_Home.EpicUserRequestStatus.size();i++){
			
			if(Epic411_Home.EpicUserRequestStatus.get(i).toString().trim().toLowerCase().compareTo("true")==0){
				checkedUser.addElement("true");
			}else{
				checkedUser.addElement("false");
			}
			
		}
	}

		
}
