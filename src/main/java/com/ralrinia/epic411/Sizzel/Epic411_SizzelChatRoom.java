/*
 * Form for creating a chat room, with an author name prefilled from the first entry of the local
 * user table, plus a room name, a description and a public/private toggle. On create, the author
 * and room name must be non-empty after trimming. The fields then go to the CreateNewChatRoom web
 * service through WebServiceAsyncXML, with this activity as the callback. getServerValues treats a
 * trimmed result of "1" as success, shows a toast and closes the form. Any other result leaves the
 * form open with an error toast.
 */
package com.ralrinia.epic411.Sizzel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class Epic411_SizzelChatRoom extends Activity implements OnWebServiceProcessXML, View.OnClickListener 
{
	private Button cancel, createRoom, public_private,back;
	private EditText roomDiscription, authorName, roomName;
	/**
	 * 0 means private and 1 means public. It starts as private and is sent as the IsPublic value.
	 */
	private int IsPublicStatus = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sizzel_chat_room);

		createRoom = (Button) findViewById(R.id.regSubmit);
		createRoom.setOnClickListener(this);

		cancel = (Button) findViewById(R.id.regCancel);
		cancel.setOnClickListener(this);

		public_private = (Button) findViewById(R.id.private_public);
		public_private.setOnClickListener(this);

		 back = (Button) findViewById(R.id.chatBack);
	        back.setOnClickListener(this);
		
		authorName = (EditText) findViewById(R.id.authorName);
		roomName = (EditText) findViewById(R.id.room_Name);
		roomDiscription = (EditText) findViewById(R.id.room_dis);
		authorName.setText(getrUserName());

	}// ends of onCreate()

	@Override
	public void getServerValues(SoapObject response, int requestID,
			boolean isToFinish) 
	{
		// Only an exact "1" counts as success, so an empty or other result falls through to the
		// error toast and the form stays open.
		if (Epic411_Constant.getResponse(response, "CreateNewChatRoomResult").trim().compareTo("1") == 0) {
			Toast.makeText(getApplicationContext(),
					"Chat Room created successfully!", Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(),
					"Server Error! Please try later.", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void setServerError(int requestID, String error) {
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}

		if (v == cancel) {
			finish();
		}
		if (v == createRoom) {
			// The author name is checked first, then the room name. The description may be empty.
			if (authorName.getText().toString().trim().length() > 0) {
				if (roomName.getText().toString().trim().length() > 0) {
					NewChatRoom(Epic411_Constant.Epic411_DeviceId, IsPublicStatus,
							authorName.getText().toString().trim(),
							roomDiscription.getText().toString().trim(),
							roomName.getText().toString().trim());
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter Chat Room Name!", Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(getApplicationContext(),
						"Please enter Author Name!", Toast.LENGTH_LONG).show();
			}

		}
		if (v == public_private) {
			// The button background is swapped to show the state the flag has just switched to.
			if (IsPublicStatus == 1) {
				public_private.setBackgroundResource(R.drawable.private_btn);
				IsPublicStatus = 0;
			} else {
				public_private.setBackgroundResource(R.drawable.public_btn);
				IsPublicStatus = 1;
			}
		}
	}

	// Sends the CreateNewChatRoom request with the room details
	private void NewChatRoom(String DeviceID, int IsPublic,
			String SizzleAuthName, String SizzleRoomDescription,
			String SizzleRoomName) {
		// The two lists run in parallel: the i-th name is paired with the i-th value, so their
		// order must stay matched. SizzleStatus is always sent as "1".
		ArrayList name = new ArrayList();
		ArrayList value = new ArrayList();
		try {
			name.add("DeviceID");
			name.add("IsPublic");
			name.add("SizzleAuthName");
			name.add("SizzleRoomDescription");
			name.add("SizzleRoomName");
			name.add("SizzleStatus");

			value.add(DeviceID);
			// IsPublic is added as a boxed Integer, while the other values are Strings.
			value.add(IsPublic);
			value.add(SizzleAuthName);
			value.add(SizzleRoomDescription);
			value.add(SizzleRoomName);
			value.add("1");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The call runs asynchronously, and its answer arrives later in getServerValues.
		WebServiceAsyncXML webSvc = new WebServiceAsyncXML(this,"CreateNewChatRoom", name, value, this, true);
		webSvc.execute();

	}
	
	private String getrUserName()
	{
		String UserName ="";
		try
		{
		// Takes the first element returned by fetchUserNamePass as the user name. An empty list or
		// any exception leaves the empty string.
		Epic411_dataBase database = new Epic411_dataBase(getApplicationContext());
		database.open();
		ArrayList userList = database.fetchUserNamePass();
		 if (userList.size() > 0)
		  {
		   UserName = userList.get(0).toString();
		   
		  }
		database.close();
		}
		catch (Exception e) {
		}
		return UserName;
	}

}// ends of class
