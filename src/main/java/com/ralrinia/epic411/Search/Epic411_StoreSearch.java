/*
 * Finds customers of the store chosen in Epic411_GetStoreType and hands them to the notification
 * screen. Four check boxes behave as one choice of criterion: distance, time span, last records or
 * zip. search() turns the chosen spinner entry into one request parameter, leaves the others at
 * "0" or "", and calls GetStoreCustomers with the store id and coordinates from
 * Epic411_GetStoreType. getServerValues parses the reply into the Epic411_Home lists and opens
 * Epic411_SendNotifications when any establishment came back.
 */
package com.ralrinia.epic411.Search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.notifications.Epic411_SendNotifications;

import java.util.ArrayList;
import java.util.Arrays;

import org.ksoap2.serialization.SoapObject;

/***************************************
 * Name: Epic411_StoreSearch
 * Purpose: store owner's customer search around the branch Epic411_GetStoreType chose (distance, who wrote to it
 * within a time or the last ones, zip); the customers found are messaged as the branch.
 ***************************************
*/

public class Epic411_StoreSearch extends Activity implements View.OnClickListener, OnWebServiceProcessXML {
	/**
	 * Parallels the duration spinner: position 1 "Today" maps to "Day", position 4 "Last Year" to
	 * "Year"; entry 0 is never read because position 0 is rejected.
	 */
	private static final String[] TIMES = {"", "Day", "Week", "Month", "Year"};
	private CheckBox[] boxes;
	private Spinner distance, duration, records;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_search);
		distance = spinner(R.id.distance, "Select Miles", "1 Mile", "5 Miles", "10 Miles", "25 Miles", "50 Miles", "100 Miles");
		duration = spinner(R.id.Timeduration, "Select Time", "Today", "Last Week", "Last Month", "Last Year");
		records = spinner(R.id.TimeRecords, "Select Records", "5", "10", "25", "50", "100");
		// search() relies on this order: 0 distance, 1 time, 2 records, 3 zip.
		boxes = new CheckBox[] {(CheckBox) findViewById(R.id.distanceSelection), (CheckBox) findViewById(R.id.TimeSelection),
				(CheckBox) findViewById(R.id.RecordSelection), (CheckBox) findViewById(R.id.zipSelection)};
		for (CheckBox box : boxes) {
			box.setOnClickListener(this);
			// The box's own drawable shows its state, starting unchecked.
			box.setButtonDrawable(R.drawable.unchecked);
		}
		findViewById(R.id.backPhoneBook).setOnClickListener(this);
		findViewById(R.id.rewCancel).setOnClickListener(this);
	}

	private Spinner spinner(int id, String... items) {
		Spinner spinner = (Spinner) findViewById(id);
		spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.my_normal_spinner_item_style, items));
		return spinner;
	}

	/* the boxes act as one choice */
	public void onClick(View v) {
		for (CheckBox box : boxes) {
			// A click on one box clears the rest; other buttons leave checks alone but still
			// redraw each box. A checked box clicked again ends up unchecked, leaving none.
			if (box != v && v instanceof CheckBox)
				box.setChecked(false);
			box.setButtonDrawable(box.isChecked() ? R.drawable.checked : R.drawable.unchecked);
		}
		if (v.getId() == R.id.backPhoneBook)
			finish();
		// The rewCancel button runs the search.
		if (v.getId() == R.id.rewCancel)
			search();
	}

	private void search() {
		// "0" and "" mark a criterion as unused.
		String miles = "0", since = "", count = "0", zip = ((EditText) findViewById(R.id.zipCode)).getText().toString().trim();
		// A distance of "25 Miles" is sent as "25".
		if (boxes[0].isChecked() && distance.getSelectedItemPosition() > 0)
			miles = distance.getSelectedItem().toString().split(" ")[0];
		else if (boxes[1].isChecked() && duration.getSelectedItemPosition() > 0)
			since = Epic411_Constant.getTime(TIMES[duration.getSelectedItemPosition()]);
		else if (boxes[2].isChecked() && records.getSelectedItemPosition() > 0)
			count = records.getSelectedItem().toString();
		else if (!boxes[3].isChecked() || zip.length() == 0) {
			Toast.makeText(getApplicationContext(), boxes[0].isChecked() ? "Please select distance!" : boxes[1].isChecked()
					? "Please select time!" : boxes[2].isChecked() ? "Please select records!" : boxes[3].isChecked()
					? "Please enter Zip Code!" : "Please select search checkbox!", Toast.LENGTH_LONG).show();
			return;
		}
		// The zip is sent only with its box checked, and the else-if chain sets at most one of
		// miles, since and count.
		new WebServiceAsyncXML(this, "GetStoreCustomers", new ArrayList<String>(Arrays.asList("strDeviceId", "strStoreId", "strRadius",
				"strLatitude", "strLongitude", "strTimeRange", "strRecords", "strZip")), new ArrayList<String>(Arrays.asList(
				Epic411_Constant.Epic411_DeviceId, Epic411_GetStoreType.StoreCatId, miles, "" + Epic411_GetStoreType.latitude,
				"" + Epic411_GetStoreType.longitude, since, count, boxes[3].isChecked() ? zip : "")), this, true).execute();
	}

	public void getServerValues(SoapObject response, int id, boolean isSuccess) {
		Epic411_Constant.parseStoreList(response, "GetStoreCustomersResult");
		// The parsed lists in Epic411_Home decide whether anything was found.
		if (Epic411_Home.EstablishmentName.size() > 0) {
			// The statics are set before the notification screen starts.
			Epic411_Constant.userStoreCheck = true;
			Epic411_Constant.writeFriendSort = false;
			startActivity(new Intent(this, Epic411_SendNotifications.class));
		} else
			Toast.makeText(getApplicationContext(), "No Record Found!", Toast.LENGTH_LONG).show();
	}

	public void setServerError(int id, String error) {
	}
}
