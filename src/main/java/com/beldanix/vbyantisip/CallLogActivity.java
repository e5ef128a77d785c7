/*
 * Shows the call log stored in CallLogDB as a list of address, date or duration, and direction
 * icon. fetchCallLog reads every row and fills listItem for the adapter and callID with row ids in
 * the same order, so a list position is also an index into callID. Tapping a row opens a popup to
 * call the address, delete that row or delete all rows. Deletion is confirmed in a dialog, after
 * which both lists are cleared and reloaded. Placing a call records the device id and asks the
 * service to dial it.
 */
package com.beldanix.vbyantisip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.video.EpicORB411Call;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_dataBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class CallLogActivity extends Fragment {
	private ListView mCallLog_listview;
	private SimpleAdapter mSchedule;
	/**
	 * Each map holds clitem_img, clitem_aor and clitem_description, the keys the adapter binds to
	 * the row views.
	 */
	ArrayList<HashMap<String, String>> listItem;
	/**
	 * Row ids that run parallel to listItem: entry i belongs to list position i. It is created in
	 * onCreateView, which runs before fetchCallLog fills it.
	 */
	private ArrayList<String> callID;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		callID = new ArrayList<String>();

		return inflater.inflate(R.layout.calllog_layout, null);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mCallLog_listview = (ListView)getView().findViewById(R.id.ListView_calllogs);
		listItem = new ArrayList<HashMap<String, String>>();

		// Filled before the adapter exists; the adapter is built on this same list object, so it
		// shows these rows from the start.
		fetchCallLog();

		mCallLog_listview.setClickable(true);
		mCallLog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Relies on the row layout: the text of the first view inside the row's second
				// child is passed on as the address to dial.
				LinearLayout ll = (LinearLayout)arg1;

				LinearLayout llname = (LinearLayout)ll.getChildAt(1);
				TextView tv = (TextView) llname.getChildAt(0);
				callLogAct(position, tv.getText().toString());

			}
		});

		// clitem_img holds a drawable resource id as a string, which SimpleAdapter loads into the
		// image view.
		mSchedule = new SimpleAdapter(this.getActivity().getApplication().getApplicationContext(),
				listItem,
				R.layout.calllogitem_layout,
				new String[] {"clitem_img", "clitem_aor", "clitem_description"}, 
				new int[] {R.id.clitem_img,R.id.clitem_aor, R.id.clitem_description});

		mCallLog_listview.setAdapter(mSchedule);
	}

	public void onDestroy(){
		super.onDestroy();
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's options menu callbacks are not called.
		setHasOptionsMenu(true);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_deletecalllogs, menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_deletecalllogs:

			CallLogDB lDB = new CallLogDB(this.getActivity().getApplication()
					.getApplicationContext());
			lDB.open();

			lDB.deleteAll();

			lDB.close();
			// Both lists are cleared together so positions and row ids stay aligned.
			listItem.clear();
			callID.clear();
			mSchedule.notifyDataSetChanged();
			return true;
		}

		return false;
	}

	private void fetchCallLog() {
		CallLogDB lDB = new CallLogDB(this.getActivity().getApplication()
				.getApplicationContext());
		lDB.open();

		// get all call logs
		Cursor lCL = lDB.fetchAllCallLog();
		// The cursor is null when the database could not be opened; the list then stays empty.
		if(lCL != null)
		{
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			lCL.moveToFirst();
			while (!lCL.isAfterLast()) 
			{
				String Id = lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_ROWID));
				String startdate = lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_STARTDATE));
				String strEnddate = lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_ENDDATE));
				String Aor = lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_AOR));

				Log.i("CallLogActivity", "Id "+Id);
				Log.i("CallLogActivity", "start_date "+startdate);
				Log.i("CallLogActivity", "end_date "+strEnddate);
				Log.i("CallLogActivity", "aor "+Aor);
				Log.i("CallLogActivity", "description "+lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_DESCRIPTION)));
				Log.i("CallLogActivity", "isincoming "+lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_ISINCOMING)));

				// The dates are stored as milliseconds; a null or non-numeric value throws
				// NumberFormatException out of this method.
				long start_date = Long.valueOf(lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_STARTDATE)));
				long end_date = Long.valueOf(lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_ENDDATE)));
				callID.add(lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_ROWID)));

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("clitem_aor", lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_AOR)));
				Calendar cal_start = new GregorianCalendar();
				cal_start.setTimeInMillis(start_date);
				Calendar cal_now = new GregorianCalendar();
				long now = cal_now.getTimeInMillis();
				String description ="";
				// Same day of month alone would also match that date in another month, so the row
				// must also be under 24 hours old. The time is shown in 24-hour form with minutes
				// padded to two digits, so 14:05 shows as 14:05.
				if (cal_start.get(Calendar.DATE)==cal_now.get(Calendar.DATE)
						&& (now - start_date)< 24*3600*1000){
					description +="today at "+cal_start.get(Calendar.HOUR_OF_DAY)+":"
							+String.format("%02d", cal_start.get(Calendar.MINUTE))+" ";
				}
				else{
					// Calendar months start at 0, so a call on 3 March shows as "3/3 ".
					int month = cal_start.get(Calendar.MONTH);
					month++;
					description +=cal_start.get(Calendar.DATE)+"/"+(month)+" ";
				}
				// A zero end_date means the call never reached the in-call state, so the stored
				// description (such as missed call) is shown instead of a length. Worked example:
				// 3,725,000 ms gives hours 1, minutes 62-60=2, seconds 3725-3600-120=5, shown as
				// "1 hours 2 minutes 5 seconds ". Parts that are zero are left out.
				if (end_date!=0){
					long temp = end_date - start_date;
					long hours = temp/(1000*3600);
					long minutes = temp/(1000*60) - 60*hours;
					long seconds = temp/(1000) - 60*hours*60 - 60*minutes;
					if (hours>0) description+= hours +" hours ";
					if (minutes>0) description+= minutes +" minutes ";
					if (seconds>0) description+= seconds +" seconds ";
				}
				else{
					description+=lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_DESCRIPTION));
				}
				map.put("clitem_description", description);
				// The flag is stored from a boolean and read back as "0" for outgoing calls.
				// Outgoing calls get a right arrow and incoming calls a left arrow, green when the
				// call had a duration and red otherwise.
				if (lCL.getString(lCL.getColumnIndex(CallLogDB.KEY_ISINCOMING)).compareTo("0")==0){
					if (end_date!=0)
						map.put("clitem_img", String.valueOf(R.drawable.icon_arrow_right_green));
					else
						map.put("clitem_img", String.valueOf(R.drawable.icon_arrow_right_red));
				}
				else{
					if (end_date!=0)
						map.put("clitem_img", String.valueOf(R.drawable.icon_arrow_left_green));
					else
						map.put("clitem_img", String.valueOf(R.drawable.icon_arrow_left_red));
				}
				listItem.add(map);

				lCL.moveToNext();
			}
			lCL.close();
		}

		lDB.close();

	}

	/**
	 * position and Message are captured for the buttons; each button does its work and then
	 * dismisses the popup.
	 */
	private void callLogAct(final int position, final String Message){
		Context mContext = getActivity().getBaseContext();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.call_log_popup,null);

		final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Button call = (Button)layout. findViewById(R.id.call);
		Button delete = (Button)layout.findViewById(R.id.delete);
		Button deleteAll = (Button)layout.findViewById(R.id.deleteAll);
		Button cancel = (Button)layout.findViewById(R.id.cancel);

		popupWindow.setFocusable(true);

		call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				makeCall(Message);
				popupWindow.dismiss();
			} });
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// del 1 deletes the tapped row by its id; del 0 deletes every row.
				deleteDialog("Do you want to delete call log?",1, position);
				popupWindow.dismiss();
			} });
		deleteAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteDialog("Do you want to delete all call log?",0, position);
				popupWindow.dismiss();
			} });
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			} });

		// Shown centred over the list view of the hosting activity.
		popupWindow.showAtLocation((View)getActivity().findViewById(R.id.ListView_calllogs), Gravity.CENTER, 0, 0);
	}
	/**
	 * After a confirmed delete, both lists are cleared and reloaded from the database so callID
	 * again matches the list positions. position refers to callID as it was when the popup opened.
	 */
	private void deleteDialog(String message, final int del, final int position){
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setIcon(R.drawable.icon_launch);
		b.setTitle("Delete");
		b.setMessage(message);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Any exception from the database or the refresh is logged.
				try{
					CallLogDB lDB = new CallLogDB(getActivity().getApplication()
							.getApplicationContext());
					lDB.open();
					if(del==0)
						lDB.deleteAll();
					else
						lDB.deleteSingleCallLog(callID.get(position).toString());
					lDB.close();
					listItem.clear();
					callID.clear();
					fetchCallLog();
					mSchedule.notifyDataSetChanged();
				}catch(Exception e){
					Log.e("CallLogActivity", "delete or refresh of call log failed", e);
					mSchedule.notifyDataSetChanged();
				}

			}});
		b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}});
		b.show();
	}
	/**
	 * Asks the user to confirm calling the tapped row's address; cancel does nothing.
	 */
	private void makeCall(final String Message){
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setIcon(R.drawable.icon_call);
		b.setTitle(getString(R.string.start_call));
		b.setMessage(Message);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				IAmsipService _service = AmsipService.getService();

				// The user part of the row's address, the device id, is dialled and stored in
				// SIPtoDeviceId, which is set even when no service is running.
				Epic411_dataBase database=new Epic411_dataBase(getActivity().getApplicationContext());
				database.open();
				String val=AmsipTask.amurigetusername(Message);
				EpicORB411Call.SIPtoDeviceId=val;
				database.close();

				if (_service!=null) _service.initiateOutgoingCall(val);

			}});
		b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}});
		b.show();
	}
}
