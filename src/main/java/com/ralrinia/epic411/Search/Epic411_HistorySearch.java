/*
 * Lets the user pick a time range or a user-name search, plus a message type, then runs a history
 * search and opens the notification screen for that type. onClick keeps the five checkboxes
 * mutually exclusive and swaps their custom drawables to match. The search button calls getSearch,
 * which validates the inputs and calls Epic411_Constant.serachHistory with this activity as the
 * callback. getServerValues then parses the response and calls displayScreen, which picks the next
 * activity from the stored searchedType.
 */
package com.ralrinia.epic411.Search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.notifications.Epic411_AudioNotifications;
import com.ralrinia.epic411.notifications.Epic411_PhotoNotifications;
import com.ralrinia.epic411.notifications.Epic411_TextNotifications;
import com.ralrinia.epic411.notifications.Epic411_VideoNotifications;

import org.ksoap2.serialization.SoapObject;

public class Epic411_HistorySearch extends Activity implements
		OnClickListener, OnWebServiceProcessXML {
	/**
	 * Public static, so it is shared across instances; it holds the Epic411_Constant.getTime
	 * result for the last search and is overwritten on each request.
	 */
	public static String TimeRange = "";
	/**
	 * Holds the typed user name after a user search and an empty string after a range search.
	 */
	public static String EpicUsername = "";
	/**
	 * Reset to false at the start of every search; nothing in this class sets it to true.
	 */
	public static boolean messageWebCheck = false;
	private EditText userName;
	private CheckBox today,lastWeek, lastMonth, lastYear, userCheck;
	private Spinner messagetType;
	/**
	 * The spinner position is captured when the request is sent, so changing the spinner while the
	 * response is pending does not change which screen opens.
	 */
	private int searchedType;
	private Button back, serach;
	/**
	 * Position 0 is a prompt and is rejected by the checks that require a position above 0;
	 * positions 1 to 4 map to the branches in displayScreen.
	 */
	private String[] msgChoice = { "Select Message Type", "Text", "Video",
			"Audio", "Banner" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flags are applied before setContentView inflates the layout.
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.history_search);

		userName = (EditText) findViewById(R.id.userName);
		
		today = (CheckBox) findViewById(R.id.todaySerach);
		today.setOnClickListener(this);
		
		lastWeek = (CheckBox) findViewById(R.id.last_Week);
		lastWeek.setOnClickListener(this);

		lastMonth = (CheckBox) findViewById(R.id.last_month);
		lastMonth.setOnClickListener(this);

		userCheck = (CheckBox) findViewById(R.id.userSelection);
		userCheck.setOnClickListener(this);

		lastYear = (CheckBox) findViewById(R.id.last_year);
		lastYear.setOnClickListener(this);

		back = (Button) findViewById(R.id.backPhoneBook);
		back.setOnClickListener(this);

		serach = (Button) findViewById(R.id.rewCancel);
		serach.setOnClickListener(this);

		messagetType = (Spinner) findViewById(R.id.msgType);
		ArrayAdapter<String> msgAadapter = new ArrayAdapter<String>(this,
				R.layout.my_normal_spinner_item_style, msgChoice);
		messagetType.setAdapter(msgAadapter);

		// Only swaps the images; the checked state stays as the layout declares it.
		setUnchecked();
	}

	@Override
	public void onClick(View v) {
		// finish does not leave onClick, so the checks below still run, but none of them match the
		// back button.
		if (v == back)
			finish();

		// Checking a box makes it the only checked one. Unchecking it calls setUnchecked, which
		// resets only the drawables; the other boxes are already false from the earlier exclusive
		// selection.
		if (v == today) {
			if (today.isChecked()) {
				today.setChecked(true);
				lastWeek.setChecked(false);
				lastMonth.setChecked(false);
				userCheck.setChecked(false);
				lastYear.setChecked(false);
				today.setButtonDrawable(R.drawable.checked);
				lastWeek.setButtonDrawable(R.drawable.unchecked);
				lastMonth.setButtonDrawable(R.drawable.unchecked);
				lastYear.setButtonDrawable(R.drawable.unchecked);
				userCheck.setButtonDrawable(R.drawable.unchecked);
			} else {
				setUnchecked();
			}

		}
		if (v == lastWeek) {
			if (lastWeek.isChecked()) {
				today.setChecked(false);
				lastWeek.setChecked(true);
				lastMonth.setChecked(false);
				userCheck.setChecked(false);
				lastYear.setChecked(false);
				today.setButtonDrawable(R.drawable.unchecked);
				lastWeek.setButtonDrawable(R.drawable.checked);
				lastMonth.setButtonDrawable(R.drawable.unchecked);
				lastYear.setButtonDrawable(R.drawable.unchecked);
				userCheck.setButtonDrawable(R.drawable.unchecked);
			} else {
				setUnchecked();
			}
		}

		if (v == lastMonth) {
			if (lastMonth.isChecked()) {
				today.setChecked(false);
				lastWeek.setChecked(false);
				lastMonth.setChecked(true);
				userCheck.setChecked(false);
				lastYear.setChecked(false);
				today.setButtonDrawable(R.drawable.unchecked);
				lastWeek.setButtonDrawable(R.drawable.unchecked);
				lastMonth.setButtonDrawable(R.drawable.checked);
				lastYear.setButtonDrawable(R.drawable.unchecked);
				userCheck.setButtonDrawable(R.drawable.unchecked);
			} else {
				setUnchecked();
			}
		}

		if (v == userCheck) {
			if (userCheck.isChecked()) {
				today.setChecked(false);
				lastWeek.setChecked(false);
				lastMonth.setChecked(false);
				userCheck.setChecked(true);
				lastYear.setChecked(false);
				today.setButtonDrawable(R.drawable.unchecked);
				lastWeek.setButtonDrawable(R.drawable.unchecked);
				lastMonth.setButtonDrawable(R.drawable.unchecked);
				lastYear.setButtonDrawable(R.drawable.unchecked);
				userCheck.setButtonDrawable(R.drawable.checked);
			} else {
				setUnchecked();
			}
		}

		if (v == lastYear) {
			if (lastYear.isChecked()) {
				today.setChecked(false);
				lastWeek.setChecked(false);
				lastMonth.setChecked(false);
				userCheck.setChecked(false);
				lastYear.setChecked(true);
				today.setButtonDrawable(R.drawable.unchecked);
				lastWeek.setButtonDrawable(R.drawable.unchecked);
				lastMonth.setButtonDrawable(R.drawable.unchecked);
				lastYear.setButtonDrawable(R.drawable.checked);
				userCheck.setButtonDrawable(R.drawable.unchecked);
			} else {
				setUnchecked();
			}
		}

		if (v == serach) {
			getSearch();
		}

	}

	private void getSearch() {
		messageWebCheck = false;
		// A user search takes precedence over the range boxes; onClick normally leaves at most one
		// box checked anyway.
		if (userCheck.isChecked()) {
			if (userName.getText().toString().trim().length() > 0) {
				if (messagetType.getSelectedItemPosition() > 0) {
					// A fixed date string is passed through getTime instead of a range keyword.
					TimeRange = "01-01-1111";
					TimeRange = Epic411_Constant.getTime(TimeRange);
					// The text is trimmed only for the emptiness check, so input such as "  bob "
					// passes and is stored and sent with its spaces.
					EpicUsername = userName.getText().toString();
					searchedType = messagetType.getSelectedItemPosition();
					// The spinner's text (for example "Video") is sent as the type, and StoreCatId
					// is converted to an int for the category.
					Epic411_Constant.serachHistory(TimeRange, messagetType
							.getSelectedItem().toString(),
							EpicUsername, Epic411_Constant
									.stringToInt(Epic411_GetStoreType.StoreCatId),
							Epic411_HistorySearch.this, Epic411_HistorySearch.this);
				} else {
					Toast.makeText(getApplicationContext(),
							"Please select Message Type!", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Please enter userName!",
						Toast.LENGTH_SHORT).show();
			}
		} else {

			// Each box maps to the keyword that getMessageHistory passes to getTime, for example
			// lastMonth to "Month".
			if (lastMonth.isChecked()) {

				getMessageHistory("Month","");

			} else if (lastWeek.isChecked()) {

				getMessageHistory("Week","");
			} else if (today.isChecked()) {

				getMessageHistory("Day","");

			} else if (lastYear.isChecked()) {

				getMessageHistory("Year","");
			} else {
				Toast.makeText(getApplicationContext(),
						"Please select search checkbox!", Toast.LENGTH_LONG)
						.show();
			}

		}

	}

	/**
	 * The userName parameter shadows the EditText field and only reaches EpicUsername; the request
	 * itself sends an empty user name.
	 */
	public void getMessageHistory(String _TimeRange, String userName) {
		if (messagetType.getSelectedItemPosition() > 0) {
			TimeRange = _TimeRange;
			TimeRange = Epic411_Constant.getTime(TimeRange);
			EpicUsername = userName;
			searchedType = messagetType.getSelectedItemPosition();
			Epic411_Constant.serachHistory(TimeRange, messagetType
					.getSelectedItem().toString(), "", Epic411_Constant
					.stringToInt(Epic411_GetStoreType.StoreCatId),
					Epic411_HistorySearch.this, Epic411_HistorySearch.this);
		} else {
			Toast.makeText(getApplicationContext(),
					"Please select Message Type!", Toast.LENGTH_LONG).show();
		}
	}

	private void displayScreen() {
		// An empty Epic411_Home.FullName list after parsing is reported as "No Records found!".
		if (Epic411_Home.FullName.size() > 0) {
			// The screen follows the message type the search was sent with, not the current
			// selection.
			if (searchedType == 1) {
				startActivity(new Intent(Epic411_HistorySearch.this,
						Epic411_TextNotifications.class));
			}
			if (searchedType == 2)
				startActivity(new Intent(Epic411_HistorySearch.this,
						Epic411_VideoNotifications.class));
			if (searchedType == 3)
				startActivity(new Intent(Epic411_HistorySearch.this,
						Epic411_AudioNotifications.class));
			// Position 4 ("Banner") opens the photo notifications screen.
			if (searchedType == 4)
				startActivity(new Intent(Epic411_HistorySearch.this,
						Epic411_PhotoNotifications.class));
		} else {
			Toast.makeText(getApplicationContext(), "No Records found!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Resets every checkbox image without touching any isChecked state.
	 */
	private void setUnchecked() {
		today.setButtonDrawable(R.drawable.unchecked);
		lastWeek.setButtonDrawable(R.drawable.unchecked);
		lastMonth.setButtonDrawable(R.drawable.unchecked);
		lastYear.setButtonDrawable(R.drawable.unchecked);
		userCheck.setButtonDrawable(R.drawable.unchecked);
	}

	/**
	 * Server errors are ignored, so no toast appears and the screen stays as it is.
	 */
	@Override
	public void setServerError(int requestID, String message) {
	}

	@Override
	public void getServerValues(SoapObject response, int requestID,
			boolean isNotification) {
		Log.e("Response === ", response.toString());
		// Must run before displayScreen, which reads Epic411_Home.FullName to decide whether
		// anything was found.
		Epic411_Constant.parseGetNotifications(response,
				"SearchHistoryResult");
		displayScreen();
	}

}
