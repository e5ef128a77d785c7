/*
 * Lets the user add a new store, or add a branch to one of their existing stores, and then returns
 * to the store list. onCreate shows the new-store form and a spinner that lists "New Store"
 * followed by the names in Epic411_StoreLogin.StoreName. Picking a store sets storeId and swaps in
 * the branch form. onClick reads the visible form into a JSON body, adds the device id, the store
 * id and the device position, and posts it to AddStore or AddStoreCategory. getServerValues then
 * either opens the store list or shows the server's error.
 */
package com.ralrinia.epic411.Search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_login;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcess;
import com.ralrinia.epic411.Server.WebServiceAsyncJsons;
import com.ralrinia.epic411.Store.Epic411_GetStore;
import com.ralrinia.epic411.Store.Epic411_StoreLogin;
import com.ralrinia.epic411.utilities.Epic411_GetLocation;
import com.ralrinia.epic411.utilities.Epic411_Utility;

import java.util.ArrayList;

import org.json.JSONObject;

/***************************************
 * Name: Epic411_createLocation
 * Purpose: adds a store of the admin (create_location), or a branch of one of their stores at the device's
 * position (create_sublocation), then lists the stores again.
 ***************************************
*/

public class Epic411_createLocation extends Activity implements View.OnClickListener, OnWebServiceProcess {
	/**
	 * Stays 0 while the new-store form is in use; once a store is picked it holds that store's id,
	 * and onClick uses it to choose the fields, the keys and the endpoint.
	 */
	private int storeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_location);
		listen(R.id.submitGroup);
		// This runs before COUNTRIES is handed to the country spinner's adapter.
		Epic411_Utility.getInstance().readCountryData(this);
		((Spinner) findViewById(R.id.countryGroup)).setAdapter(new ArrayAdapter<String>(this, R.layout.my_normal_spinner_item_style,
				Epic411_Utility.getInstance().COUNTRIES));
		// Copies the list so that inserting "New Store" at index 0 leaves
		// Epic411_StoreLogin.StoreName unchanged.
		ArrayList<String> places = new ArrayList<String>(Epic411_StoreLogin.StoreName);
		places.add(0, "New Store");
		Spinner place = (Spinner) findViewById(R.id.newLocation);
		place.setAdapter(new ArrayAdapter<String>(this, R.layout.my_normal_spinner_item_style, places));
		place.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is "New Store", so each row is one ahead of its StoreId entry: position 2
				// reads StoreId.get(1). Choosing row 0 does nothing, so the new-store form stays.
				if (position > 0) {
					storeId = Epic411_Constant.stringToInt(Epic411_StoreLogin.StoreId.get(position - 1));
					setContentView(R.layout.create_sublocation);
					// The new layout replaces every view, so the branch form's submit button and
					// its back button need their listeners set again.
					listen(R.id.submitCategory);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void listen(int submit) {
		findViewById(submit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * Input is trimmed, so a field holding only spaces counts as empty.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			startActivity(new Intent(this, Epic411_GetStore.class));
			finish();
			return;
		}
		// names and ids are parallel: the text of ids[i] is sent under the key names[i].
		String[] names = storeId == 0 ? new String[] {"strStoreName", "State", "City"}
				: new String[] {"StoreCatName", "StoreCatAddress", "StoreCatContactNumber", "StoreCatLandMark"};
		int[] ids = storeId == 0 ? new int[] {R.id.GroupBox, R.id.stateGroupEdit, R.id.cityGroup}
				: new int[] {R.id.CateName, R.id.cateAddress, R.id.contactNumber, R.id.landMArk};
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < ids.length; i++) {
				// Stops at the first empty field and sends nothing.
				if (text(ids[i]).length() == 0) {
					Toast.makeText(getApplicationContext(), "Fields cannot be left empty!", Toast.LENGTH_LONG).show();
					return;
				}
				body.put(names[i], text(ids[i]));
			}
			Epic411_GetLocation here = new Epic411_GetLocation(getApplicationContext());
			body.put("DeviceId", Epic411_Constant.Epic411_DeviceId).put("StoreId", storeId).put("Elat", here.getLatitude())
					.put("ELong", here.getLongitude());
			// Only a new store sends the country, which is the spinner's selected item.
			if (storeId == 0)
				body.put("Country", ((Spinner) findViewById(R.id.countryGroup)).getSelectedItem());
		} catch (Exception e) {
		}
		new WebServiceAsyncJsons(this, Epic411_Constant.Epic411_URL + (storeId == 0 ? "AddStore" : "AddStoreCategory"), 20, this, body, true)
				.execute();
	}

	public void getServerValues(String response, int id, boolean isSuccess) {
		// A reply of "1" means success and returns to the store list. Any other reply stays on
		// this screen and shows errorResponse's text.
		if (Epic411_login.ServerResponse(response).equals("1")) {
			startActivity(new Intent(this, Epic411_GetStore.class));
			finish();
		} else
			Toast.makeText(getApplicationContext(), Epic411_login.errorResponse(response), Toast.LENGTH_LONG).show();
	}

	public void setServerError(int id, String error) {
	}
}
