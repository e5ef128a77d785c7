/*
 * Shows the user's friends as a checkable list and lets them block or unfriend the checked ones,
 * or move to the request and blocked screens. onCreate asks the server for the friend list through
 * Epic411_Constant, with this activity as the callback. getServerValues then either refreshes the
 * list or, after a block or unfriend request, shows a toast and fetches the list again.
 * checkedUser keeps one "true"/"false" string per row, aligned with Epic411_Home.EpicUserName. The
 * adapter reads both of these, and checkbox clicks rewrite the entry at the row's index.
 */
package com.ralrinia.epic411.Friends;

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
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.utilities.ImageLoader;

import java.util.Vector;

import org.ksoap2.serialization.SoapObject;

public class Epic411_FriendsList extends Activity implements View.OnClickListener,OnWebServiceProcessXML{
	
	private  Button Request,Block,back,Friend, Group,BlockFriend,Unfriend;
     private ListView mListView;
     public static int lastIndex=0;
     public ListAdapter listAdpter;
	// "true"/"false" per list row, marking which users are selected
	private static Vector<String> checkedUser;
	/**
	 * Decides how the next server response is read: true means a block or unfriend result is
	 * expected, false means a friend list.
	 */
	private boolean RequestStatus=false;
	/**
	 * Toast text shown when a block or unfriend succeeds, set by the button that sent the request.
	 */
	private String setMessage="";
     	@Override
     	public void onCreate(Bundle savedInstanceState)
     	{
     		super.onCreate(savedInstanceState);
     		setContentView(R.layout.friend_list);
     		// Static, so it is replaced on every onCreate and shared with the inner adapter.
     		checkedUser=new Vector<String>();
     		try{
     		
     		RequestStatus=false;
     	  	// The reply arrives in getServerValues, and since RequestStatus is false it is parsed
     	  	// as a list.
     	  	Epic411_Constant.GetMyFriendList(Epic411_Constant.Epic411_DeviceId,"GetMyFriendList",this,this);
     		}catch (Exception e) {
		}
     		Friend=(Button)findViewById(R.id.Friend);
     		Friend.setOnClickListener(this);
     		Friend.setBackgroundResource(R.drawable.tab_btn_friends_tapped);
     		
     		Group=(Button)findViewById(R.id.Group);
     		Group.setOnClickListener(this);
     		
     		Request=(Button)findViewById(R.id.Request);
     		Request.setOnClickListener(this);
     		Block=(Button)findViewById(R.id.Blocked);
     		Block.setOnClickListener(this);
     		back=(Button)findViewById(R.id.homeBack);
     		back.setOnClickListener(this);
     		BlockFriend=(Button)findViewById(R.id.blockFriend);
     		BlockFriend.setOnClickListener(this);
     		Unfriend=(Button)findViewById(R.id.unFriend);
     		Unfriend.setOnClickListener(this);
     		// Must run before the adapter is set, so getView's elementAt(position) finds an entry
     		// for every row in EpicUserName.
     		putValue();
     		try{
     			  mListView=(ListView) findViewById(R.id.textMsgList);
     			  listAdpter=new ListAdapter(this);
            	  mListView.setAdapter(listAdpter);
            	  mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
            	  {
            			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id)
            			{
            			}
            		});
     		}catch(Exception e){}
     	}
		
		public void getServerValues(SoapObject response, int servicesFlag,boolean isConnected) {
			if(RequestStatus){
				// Only a trimmed "1" counts as success. RequestStatus is cleared before the
				// refetch so that the following reply is parsed as a list.
				if(Epic411_Constant.getResponse(response, "SendFriendrequestToEpicUserResult").trim().compareTo("1")==0)
				{
					Toast.makeText(getApplicationContext(), setMessage, Toast.LENGTH_LONG).show();
					RequestStatus=false;
			    Epic411_Constant.GetMyFriendList(Epic411_Constant.Epic411_DeviceId,"GetMyFriendList",this,this);
			    }
				else
					Toast.makeText(getApplicationContext(), "Server error! Please try later.", Toast.LENGTH_LONG).show();
			 }
			 else{
				 // The adapter's count and text come from Epic411_Home's vectors. putValue then
				 // rebuilds the selections so there is one "false" per name.
				 Epic411_Constant.parseEpicUserList(response, "GetMyFriendListResult");
				 listAdpter.notifyDataSetChanged();
			 putValue();}
		}

		public void setServerError(int servicesFlag, String msg) {
			
		}
		
		@Override
		public void onClick(View v) {
			// These are separate if blocks that compare the clicked view by identity, so only the
			// matching button's block runs.
			if(v==Request)
			{
				startActivity(new Intent(this,Epic411_AcceptRequest.class));
				finish();
			}
			if(v==Block)
			{
				startActivity(new Intent(this,Epic411_BlockedFriend.class));
				finish();
			}
			if(v==back)
			{
				finish();
			} 
			if(v==BlockFriend)
			{
				// Proceeds only when getChecked accepts the current selections; otherwise the user
				// is asked to pick someone.
				if(Epic411_Constant.getChecked(checkedUser))
				{
					// Set before sending so the reply is read as an action result rather than as a
					// list.
					RequestStatus=true;
					setMessage="User Blocked Successfully";
				Epic411_Constant.SendFriendrequestToEpicUser(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.BLOCKUSER,Epic411_Constant.getDeviceIds(checkedUser,Epic411_Home.EpicUserID),this,this);}
				else
					Toast.makeText(this, "Atlease select one user from the List", Toast.LENGTH_SHORT).show();
			}  
			   
			if(v==Unfriend)
			{
				if(Epic411_Constant.getChecked(checkedUser))
				{
					RequestStatus=true;
					setMessage="UnFriend Successfully";
			Epic411_Constant.SendFriendrequestToEpicUser(Epic411_Constant.Epic411_DeviceId,Epic411_Constant.Reject_UnBlock_UnFriend,Epic411_Constant.getDeviceIds(checkedUser,Epic411_Home.EpicUserID),this,this);
				}
				else
					Toast.makeText(this, "Atlease select one user from the List", Toast.LENGTH_SHORT).show();
				}	
			if(v==Group)
			{
				Toast.makeText(getApplicationContext(), "Feature Coming Soon!", Toast.LENGTH_LONG).show();
			}
		 }
		 
		 /**
		  * Clears every selection and sizes the vector to the name count; for example, 3 names
		  * give ["false","false","false"].
		  */
		 private void putValue(){
			 checkedUser.removeAllElements();
			 for(int i=0;i<Epic411_Home.EpicUserName.size();i++)
			 checkedUser.addElement("false");
		 }
		public class ListAdapter extends BaseAdapter implements View.OnClickListener
		{
			 private Activity activity;
			 private LayoutInflater inflater=null;
			 public ImageLoader imageLoader;
			 
			class ViewHolder {
				public  RelativeLayout mainRelative;
		    	public  TextView userName,address;
		    	public ImageView _image;
		    	public Button getRewards;
		    	private CheckBox userChecked;
		    }
				
			public ListAdapter(Activity a) 
			{
				activity = a;
				inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    imageLoader=new ImageLoader(getApplicationContext());
			}
			/**
			 * The row count comes from the shared name vector, so checkedUser must have at least
			 * this many entries.
			 */
			public int getCount() 
			{
				return Epic411_Home.EpicUserName.size();
			}

			/**
			 * Returns the position itself; row data is looked up by index in the shared vectors.
			 */
			public Object getItem(int position) 
			{
				return position;
			}

			public long getItemId(int position) 
			{
				   return position;
			}
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				       View vi=convertView;
				       ViewHolder _holder;
				       // Rows are recycled. The holder and click listener are attached only when a
				       // view is first inflated.
				       if(convertView==null)
				       { 
				       vi = inflater.inflate(R.layout.friend_request_items, null);
				       _holder=new ViewHolder();
				       _holder._image=(ImageView)vi.findViewById(R.id.userImage);
				       _holder.userName=(TextView)vi.findViewById(R.id.userInfo); 
				       _holder.userChecked=(CheckBox)vi.findViewById(R.id.selectUser);	 
				       _holder.userChecked.setOnClickListener(this);
				       vi.setTag(_holder);
				       }
				       else 
				       _holder=(ViewHolder)vi.getTag();
				       _holder.userName.setText(Epic411_Home.EpicUserName.get(position).toString()+"\n"+Epic411_Home.EpicUserAddress.get(position).toString());
				       // Recycled checkboxes keep their old state, so it is restored from
				       // checkedUser on every bind.
				       if(checkedUser.elementAt(position).toString().compareTo("true")==0)
				       _holder.userChecked.setChecked(true);   
				       else
				       _holder.userChecked.setChecked(false);
				       // The tag is refreshed on every bind, so a recycled checkbox reports the
				       // row it currently shows.
				       _holder.userChecked.setTag(Integer.valueOf(position));
				       return vi;
				   }
		    public void onClick(View v) 
			{
				       if(v.getId()==R.id.selectUser)
				       {
				       CheckBox buttonEdit = (CheckBox)v;
				       Integer _pos = (Integer)buttonEdit.getTag();
				       if(buttonEdit.isChecked())
				       {
				       buttonEdit.setChecked(true);
				       // Removing and then inserting at the same index keeps the vector's size and
				       // the other rows' positions. For example, checking row 2 of
				       // ["false","false","false"] gives ["false","false","true"].
				       checkedUser.removeElementAt(_pos.intValue());
				       Log.e("Checked Postion",_pos+"true");
				       checkedUser.insertElementAt("true",_pos.intValue());
				       Log.e("Checked Postion",_pos+"true");
				       }
				       else
				       {
				       buttonEdit.setChecked(false);
				       checkedUser.removeElementAt(_pos.intValue());
				       checkedUser.insertElementAt("false",_pos.intValue());
				       Log.e("UnChecked Postion",_pos+"false");
				       }
				       } 
			}
		}
}
