/*
 * Runs a chat-room search screen where five checkboxes act as a single choice of search mode.
 * Pressing search sends the trimmed text of the matching field, the device id and a mode keyword
 * ("name", "topic", "owner" or "yours") through Epic411_Constant.SearchRequest, with this activity
 * as the callback. The reply arrives in getServerValues, which parses it into the room lists held
 * in Epic411_Home. If any room names were loaded, it opens Epic411_SizzelSearchRoomList, which
 * reads those same lists. The favourite mode sends no request and only shows "Coming Soon!".
 */
package com.ralrinia.epic411.Sizzel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;

import org.ksoap2.serialization.SoapObject;

public class Epic411_SizzelRoomSearch extends Activity implements View.OnClickListener, OnWebServiceProcessXML {
	private EditText Name, Discription, owner, fvt, MyRoom;
	private Button back, serach;
	private CheckBox NameCheck, DisCheck, ownerCheck, fvtCheck, RoomCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_search);

		NameCheck = (CheckBox) findViewById(R.id.nameSelection);
		NameCheck.setOnClickListener(this);
		DisCheck = (CheckBox) findViewById(R.id.Diselection);
		DisCheck.setOnClickListener(this);
		ownerCheck = (CheckBox) findViewById(R.id.ownerSelection);
		ownerCheck.setOnClickListener(this);
		fvtCheck = (CheckBox) findViewById(R.id.fvtSelection);
		fvtCheck.setOnClickListener(this);
		RoomCheck = (CheckBox) findViewById(R.id.MyRoomSelection);
		RoomCheck.setOnClickListener(this);

		Name = (EditText) findViewById(R.id.Name);
		Discription = (EditText) findViewById(R.id.discription);
		owner = (EditText) findViewById(R.id.Owner);
		fvt = (EditText) findViewById(R.id.fvt);
		MyRoom = (EditText) findViewById(R.id.myRoom);
		// The "yours" search reads this field, but it is disabled here, so the user cannot type
		// into it.
		MyRoom.setEnabled(false);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		serach = (Button) findViewById(R.id.rewCancel);
		serach.setOnClickListener(this);
		// All five boxes start showing the unchecked image; checkBoxUnchecked changes only the
		// images, not the checked state.
		checkBoxUnchecked();
	}

	/*
	 * Called with the server's response to the chat room search. Opens the
	 * result list, or shows a message when nothing was found.
	 */
	public void getServerValues(SoapObject response, int id, boolean sucess) {
		// The parse fills the shared Epic411_Home lists before the size check below, and the
		// result list activity reads those lists, so the order matters.
		Epic411_Constant.parseSizzelChatRoom(response, "SearchChatRoomsResult");
		if (Epic411_Home.SizzleRoomName.size()>0) {
			startActivity(new Intent(this,Epic411_SizzelSearchRoomList.class));
		}else{
			Toast.makeText(getApplicationContext(), "No Record Found!", Toast.LENGTH_LONG).show();
		}
	}

	public void setServerError(int id, String error) {
	}

	/**
	 * Android toggles a CheckBox before calling this listener, so isChecked already shows the new
	 * state. Checking one box unchecks the other four and swaps their images, which keeps at most
	 * one box checked. For example, with Name checked, tapping Owner leaves only Owner checked and
	 * showing the checked image. Each branch compares the view by identity.
	 */
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
		if (v == NameCheck) {
			if (NameCheck.isChecked()) {
				NameCheck.setChecked(true);
				DisCheck.setChecked(false);
				ownerCheck.setChecked(false);
				fvtCheck.setChecked(false);
				RoomCheck.setChecked(false);
				NameCheck.setButtonDrawable(R.drawable.checked);
				DisCheck.setButtonDrawable(R.drawable.unchecked);
				ownerCheck.setButtonDrawable(R.drawable.unchecked);
				fvtCheck.setButtonDrawable(R.drawable.unchecked);
				RoomCheck.setButtonDrawable(R.drawable.unchecked);
			} else {
				// Unchecking the only checked box leaves no mode selected, so all five images are
				// reset.
				checkBoxUnchecked();
			}

		}
		if (v == DisCheck) {
			if (DisCheck.isChecked()) {
				NameCheck.setChecked(false);
				DisCheck.setChecked(true);
				ownerCheck.setChecked(false);
				fvtCheck.setChecked(false);
				RoomCheck.setChecked(false);
				NameCheck.setButtonDrawable(R.drawable.unchecked);
				DisCheck.setButtonDrawable(R.drawable.checked);
				ownerCheck.setButtonDrawable(R.drawable.unchecked);
				fvtCheck.setButtonDrawable(R.drawable.unchecked);
				RoomCheck.setButtonDrawable(R.drawable.unchecked);
			} else {
				checkBoxUnchecked();
			}
		}
		if (v == ownerCheck) {
			if (ownerCheck.isChecked()) {
				NameCheck.setChecked(false);
				DisCheck.setChecked(false);
				ownerCheck.setChecked(true);
				fvtCheck.setChecked(false);
				RoomCheck.setChecked(false);
				NameCheck.setButtonDrawable(R.drawable.unchecked);
				DisCheck.setButtonDrawable(R.drawable.unchecked);
				ownerCheck.setButtonDrawable(R.drawable.checked);
				fvtCheck.setButtonDrawable(R.drawable.unchecked);
				RoomCheck.setButtonDrawable(R.drawable.unchecked);
			} else {
				checkBoxUnchecked();
			}
		}
		if (v == fvtCheck) {
			if (fvtCheck.isChecked()) {
				NameCheck.setChecked(false);
				DisCheck.setChecked(false);
				ownerCheck.setChecked(false);
				fvtCheck.setChecked(true);
				RoomCheck.setChecked(false);
				NameCheck.setButtonDrawable(R.drawable.unchecked);
				DisCheck.setButtonDrawable(R.drawable.unchecked);
				ownerCheck.setButtonDrawable(R.drawable.unchecked);
				fvtCheck.setButtonDrawable(R.drawable.checked);
				RoomCheck.setButtonDrawable(R.drawable.unchecked);
			} else {
				checkBoxUnchecked();
			}
		}
		if (v == RoomCheck) {
			if (RoomCheck.isChecked()) {
				NameCheck.setChecked(false);
				DisCheck.setChecked(false);
				ownerCheck.setChecked(false);
				fvtCheck.setChecked(false);
				RoomCheck.setChecked(true);
				NameCheck.setButtonDrawable(R.drawable.unchecked);
				DisCheck.setButtonDrawable(R.drawable.unchecked);
				ownerCheck.setButtonDrawable(R.drawable.unchecked);
				fvtCheck.setButtonDrawable(R.drawable.unchecked);
				RoomCheck.setButtonDrawable(R.drawable.checked);
			} else {
				checkBoxUnchecked();
			}
		}
		// The search button is found by the id rewCancel in the layout.
		if (v == serach) {
			searchChatRoom();

		}
	}

	/**
	 * Because onClick keeps at most one box checked, the first true branch of this chain is the
	 * only one that can match. In the text modes, input that is empty or only whitespace gives a
	 * toast and sends nothing; for example, "  " trims to length 0.
	 */
	private void searchChatRoom() {
		if (NameCheck.isChecked()) {
			if(Name.getText().toString().trim().length()>0){
				Epic411_Constant.SearchRequest(Name.getText().toString().trim(), Epic411_Constant.Epic411_DeviceId, "name", this, (OnWebServiceProcessXML) this);
			}else{
				Toast.makeText(getApplicationContext(), "Please enter Name!", Toast.LENGTH_LONG).show();
			}

		} else if (DisCheck.isChecked()) {
			if(Discription.getText().toString().trim().length()>0){
				Epic411_Constant.SearchRequest(Discription.getText().toString().trim(), Epic411_Constant.Epic411_DeviceId, "topic", this, (OnWebServiceProcessXML) this);
			}else{
				Toast.makeText(getApplicationContext(), "Please enter Discription!", Toast.LENGTH_LONG).show();
			}

		} else if (ownerCheck.isChecked()) {
			if(owner.getText().toString().trim().length()>0){
				Epic411_Constant.SearchRequest(owner.getText().toString().trim(), Epic411_Constant.Epic411_DeviceId, "owner", this, (OnWebServiceProcessXML) this);
			}else{
				Toast.makeText(getApplicationContext(), "Please enter Owner Name!", Toast.LENGTH_LONG).show();
			}

		} else if (fvtCheck.isChecked()) {
			// No request is sent in this mode.
			Toast.makeText(getApplicationContext(), "Coming Soon!", Toast.LENGTH_LONG).show();
		} else if (RoomCheck.isChecked()) {
			// No length check is made here, so the trimmed text of MyRoom is sent even when it is
			// empty.
			Epic411_Constant.SearchRequest(MyRoom.getText().toString().trim(), Epic411_Constant.Epic411_DeviceId, "yours", this, (OnWebServiceProcessXML) this);
		} else {
			// Reached when no box is checked.
			Toast.makeText(getApplicationContext(), "Please select search checkbox!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Changes only the button images; the checked state of each box is left unchanged.
	 */
	private void checkBoxUnchecked() {
		NameCheck.setButtonDrawable(R.drawable.unchecked);
		DisCheck.setButtonDrawable(R.drawable.unchecked);
		ownerCheck.setButtonDrawable(R.drawable.unchecked);
		fvtCheck.setButtonDrawable(R.drawable.unchecked);
		RoomCheck.setButtonDrawable(R.drawable.unchecked);
	}
}
