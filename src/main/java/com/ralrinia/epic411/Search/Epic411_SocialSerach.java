/*
 * Searches other users by profile terms and manages saved searches. onCreate binds the spinners
 * and buttons and at once pops a choice panel over the screen: its social button just closes it,
 * while the other three set the store statics and switch to the store search, store login or
 * history screen. Every request goes through call(), which puts the device id first, and terms()
 * adds the filters on the screen. One onClick handles this screen, both popups and each saved
 * row's delete button by view id, and getServerValues tells the replies apart by which result
 * property they carry.
 */
package com.ralrinia.epic411.Search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_Home;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Friends.Epic411_SendFriendRequest;
import com.ralrinia.epic411.Friends.Epic411_Write_A_Friend;
import com.ralrinia.epic411.Profile.Epic411_ProfileEdit;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.Store.Epic411_StoreLogin;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/***************************************
 * Name: Epic411_SocialSerach
 * Purpose: social search screen (people by their profiles, saved searches); its popup leads to find a store,
 * store admin and history search.
 ***************************************
*/

public class Epic411_SocialSerach extends Activity implements View.OnClickListener, OnWebServiceProcessXML {
	/**
	 * The smoker spinner lists Epic411_ProfileEdit.BloodType; its position 0 sends no smoker
	 * filter.
	 */
	private Spinner smoker, gender;
	/**
	 * choice is made in onCreate; savedList only when the first saved-search list arrives.
	 */
	private PopupWindow choice, savedList;
	/**
	 * Wraps Epic411_Home.searchName itself, so refilling that list and notifying redraws the rows.
	 */
	private ArrayAdapter savedAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_serach);
		smoker = (Spinner) findViewById(R.id.SmokerType);
		smoker.setAdapter(new ArrayAdapter<String>(this, R.layout.my_normal_spinner_item_style, Epic411_ProfileEdit.BloodType));
		gender = (Spinner) findViewById(R.id.genderSpin);
		gender.setAdapter(new ArrayAdapter<String>(this, R.layout.my_normal_spinner_item_style, new String[] {"Any Gender", "Male", "Female"}));
		for (int id : new int[] {R.id.back, R.id.searchbtn, R.id.saveSerach, R.id.ViewSavedSerach})
			findViewById(id).setOnClickListener(this);
		choice = show(R.layout.search_popup, R.id.socail, R.id.StoreType, R.id.GetRewards, R.id.history);
	}

	/* the layout as a popup over this screen, its buttons handled by onClick */
	private PopupWindow show(int layout, int... buttons) {
		View view = getLayoutInflater().inflate(layout, null);
		for (int id : buttons)
			view.findViewById(id).setOnClickListener(this);
		// Focusable, so it takes key and touch input until dismissed.
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final View anchor = findViewById(R.id.searchbtn);
		// Shown after a post because during onCreate the anchor has no window to show over yet.
		anchor.post(new Runnable() {
			public void run() {
				popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
			}
		});
		return popup;
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	/* the search terms on the screen after the given name, value */
	private String[] terms(String name, String value) {
		// The given pair comes first; position 0 of a spinner sends "", and gender position 1
		// sends "true", position 2 "false".
		return new String[] {name, value, "strUsername", text(R.id.nameOne), "strAgeFrom", text(R.id.ageFrom), "strAgeTo", text(R.id.ageTo),
				"strHeightFrom", text(R.id.HeightFrom), "strHeightTo", text(R.id.HeightTo),
				"strSmoker", smoker.getSelectedItemPosition() > 0 ? smoker.getSelectedItem().toString() : "",
				"strGender", gender.getSelectedItemPosition() > 0 ? "" + (gender.getSelectedItemPosition() == 1) : "",
				"strCity", text(R.id.city), "strZip", text(R.id.zipcode)};
	}

	private void call(String method, String... pairs) {
		ArrayList<String> names = new ArrayList<String>(), values = new ArrayList<String>();
		names.add("strDeviceId");
		values.add(Epic411_Constant.Epic411_DeviceId);
		// Pairs are read two at a time, so call("DeleteSavedSearch", "strSearchId", "7") sends
		// names strDeviceId, strSearchId with values the device id and "7".
		for (int i = 0; i < pairs.length; i += 2) {
			names.add(pairs[i]);
			values.add(pairs[i + 1]);
		}
		new WebServiceAsyncXML(this, method, names, values, this, true).execute();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back)
			finish();
		if (id == R.id.socail)
			choice.dismiss();
		// StoreType sets userStoreCheck true and the other two false; all three reset the store
		// category to "0" and close this screen.
		if (id == R.id.StoreType || id == R.id.GetRewards || id == R.id.history) {
			choice.dismiss();
			Epic411_Constant.userStoreCheck = id == R.id.StoreType;
			Epic411_Constant.writeFriendSort = false;
			Epic411_GetStoreType.StoreCatId = "0";
			startActivity(new Intent(this, id == R.id.StoreType ? Epic411_UserStoreSerach.class
					: id == R.id.GetRewards ? Epic411_StoreLogin.class : Epic411_HistorySearch.class));
			finish();
		}
		if (id == R.id.searchbtn)
			call("SocialSearch", terms("strSortOrder", "username"));
		// The name comes from a dialog; an empty name only shows a toast and sends nothing.
		if (id == R.id.saveSerach) {
			final EditText name = new EditText(this);
			new AlertDialog.Builder(this).setTitle("Save Search").setView(name).setNegativeButton("Cancel", null)
					.setPositiveButton("Save", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (name.getText().toString().trim().length() == 0)
								Toast.makeText(getApplicationContext(), "Please enter search name!", Toast.LENGTH_LONG).show();
							else
								call("SaveSearch", terms("strSearchName", name.getText().toString().trim()));
						}
					}).show();
		}
		if (id == R.id.ViewSavedSerach)
			call("GetSavedSearches");
		// Capital Back is the saved-search popup's button, unlike back on the screen.
		if (id == R.id.Back)
			savedList.dismiss();
		// The row's tag holds its list position, which indexes serachId.
		if (id == R.id.delete)
			call("DeleteSavedSearch", "strSearchId", Epic411_Home.serachId.get((Integer) v.getTag()).toString());
	}

	private boolean has(SoapObject response, String result) {
		try {
			// A missing property shows up as null or a RuntimeException from getProperty, and both
			// give false.
			return response != null && response.getProperty(result) != null;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void getServerValues(SoapObject response, int id, boolean isSuccess) {
		// The checks go in this order; a reply matching none is read as the SaveSearch result, and
		// a delete reply reloads the saved list.
		if (has(response, "SocialSearchResult")) {
			// Results land in the Epic411_Home lists, and the Write_A_Friend statics tell the next
			// screen which method and result produced them.
			Epic411_Constant.parseEpicUserList(response, "SocialSearchResult");
			Epic411_Write_A_Friend.parserMethd = "SocialSearchResult";
			Epic411_Write_A_Friend.MethodName = "SocialSearch";
			Epic411_Write_A_Friend.servicesFlag = 4;
			if (Epic411_Home.EpicUserName.size() > 0)
				startActivity(new Intent(this, Epic411_SendFriendRequest.class));
			else
				Toast.makeText(getApplicationContext(), "No Record Found!", Toast.LENGTH_LONG).show();
		} else if (has(response, "GetSavedSearchesResult")) {
			Epic411_Home.searchName.clear();
			Epic411_Home.serachId.clear();
			// An empty list may not come back as a SoapObject, in which case the loop runs zero
			// times.
			Object rows = ((SoapObject) response.getProperty("GetSavedSearchesResult")).getProperty("List");
			for (int i = 0; rows instanceof SoapObject && i < ((SoapObject) rows).getPropertyCount(); i++) {
				SoapObject row = (SoapObject) ((SoapObject) rows).getProperty(i);
				Epic411_Home.searchName.add(Epic411_Constant.parseValue(row, "SearchName"));
				Epic411_Home.serachId.add(Epic411_Constant.parseValue(row, "SearchId"));
			}
			// The popup is created once and reused while shown, so a reload after a delete
			// refreshes it in place.
			if (savedList == null || !savedList.isShowing())
				showSaved();
			savedAdapter.notifyDataSetChanged();
		} else if (has(response, "DeleteSavedSearchResult"))
			call("GetSavedSearches");
		else
			Toast.makeText(getApplicationContext(), Epic411_Constant.getResponse(response, "SaveSearchResult").equals("1")
					? "Search saved successfully!" : "Server Error! Please try later.", Toast.LENGTH_LONG).show();
	}

	/* the saved searches: a row runs its search again, its delete button drops it */
	private void showSaved() {
		// Only the popup's Back button is wired here; list rows are wired below.
		savedList = show(R.layout.saved_search, R.id.Back);
		ListView list = (ListView) savedList.getContentView().findViewById(R.id.searchlist);
		list.setAdapter(savedAdapter = new ArrayAdapter(this, R.layout.save_search_items, R.id.serachName, Epic411_Home.searchName) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Tagged on every getView since recycled rows move between positions.
				row.findViewById(R.id.delete).setTag(position);
				row.findViewById(R.id.delete).setOnClickListener(Epic411_SocialSerach.this);
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reruns the saved search by id alone; the filters on the screen are not sent.
				call("SocialSearch", "strSearchId", Epic411_Home.serachId.get(position).toString(), "strSortOrder", "username");
			}
		});
	}

	public void setServerError(int id, String error) {
	}
}
