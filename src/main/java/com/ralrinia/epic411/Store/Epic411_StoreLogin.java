/*
 * A store admin form that works in two modes. In log-in mode it sends only the device id, the user
 * name and the encrypted password. After Sign up is tapped, it also sends the eight address fields
 * and the chosen country. Submit posts the JSON body to Epic411_URL plus StoreLogin or StoreSignUp
 * through WebServiceAsyncJsons with id 20. A ServerResponse of "1" opens Epic411_GetStore;
 * anything else shows the error text in a toast.
 */
package com.ralrinia.epic411.Store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrinia.epic411.Epic411_login;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcess;
import com.ralrinia.epic411.Server.WebServiceAsyncJsons;
import com.ralrinia.epic411.utilities.Epic411_Utility;
import com.ralrinia.epic411.utilities.encryption;

import java.util.ArrayList;

import org.json.JSONObject;

/***************************************
 * Name: Epic411_StoreLogin
 * Purpose: store admin's entry: signs the user in, or up, as the admin of their stores, then lists them
 * (Epic411_GetStore); holds the stores Epic411_GetStore lists.
 ***************************************
*/

public class Epic411_StoreLogin extends Activity implements View.OnClickListener, OnWebServiceProcess {
	/**
	 * Public static lists shared with the other store screens; nothing here writes to them.
	 */
	public static ArrayList<String> city = new ArrayList<String>(), State = new ArrayList<String>(),
			County = new ArrayList<String>(), StoreName = new ArrayList<String>(), StoreId = new ArrayList<String>();
	/**
	 * FIELDS and IDS are parallel, so FIELDS[i] is the JSON key for the text in view IDS[i]. Both
	 * have eight entries, and a new field must be added to both at the same index.
	 */
	private static final String[] FIELDS = {"FirstName", "LastName", "PhoneNumber", "Email", "State", "City", "Address", "Zip"};
	private static final int[] IDS = {R.id.editFirstName, R.id.editLastName, R.id.parentPhoneNumber, R.id.editEmail, R.id.stateEdit,
			R.id.editCity, R.id.editAddress, R.id.zipcode};
	private Button submit, signUp;
	private Spinner country;
	/**
	 * Once set to true it stays true for the life of the screen; no action switches back to log-in
	 * mode.
	 */
	private boolean signingUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_signup);
		submit = (Button) findViewById(R.id.regSubmit);
		submit.setOnClickListener(this);
		signUp = (Button) findViewById(R.id.signUp);
		signUp.setOnClickListener(this);
		findViewById(R.id.backRegis).setOnClickListener(this);
		// Loads the country data that fills COUNTRIES, which the spinner adapter on the next lines
		// reads.
		Epic411_Utility.getInstance().readCountryData(this);
		country = (Spinner) findViewById(R.id.countrySpin);
		country.setAdapter(new ArrayAdapter<String>(this, R.layout.my_normal_spinner_item_style, Epic411_Utility.getInstance().COUNTRIES));
	}

	private String text(int id) {
		// Trimmed, so a field holding only spaces counts as empty in the check below.
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	public void onClick(View v) {
		// finish() does not end onClick; the v != submit test below returns for this button.
		if (v.getId() == R.id.backRegis)
			finish();
		// The first Sign up tap only changes the form into sign-up mode; it sends nothing.
		if (v == signUp) {
			signingUp = true;
			((TextView) findViewById(R.id.adminTitle)).setText("Store admin sign up");
			findViewById(R.id.regisFarme).setVisibility(View.VISIBLE);
			signUp.setVisibility(View.GONE);
			submit.setText("Sign up");
		}
		if (v != submit)
			return;
		JSONObject body = new JSONObject();
		try {
			// The password is encrypted before it is put in the body; the user name is sent as
			// typed.
			body.put("DeviceId", Epic411_Constant.Epic411_DeviceId).put("UserName", text(R.id.editUserName))
					.put("Password", encryption.encryptString(text(R.id.Password)));
			// Because signingUp is part of the loop condition, log-in mode adds none of the eight
			// fields.
			for (int i = 0; signingUp && i < IDS.length; i++)
				body.put(FIELDS[i], text(IDS[i]));
			if (signingUp)
				body.put("Country", country.getSelectedItem());
		} catch (Exception e) {
		}
		// The && binds tighter than ||, so first and last name are required only in sign-up mode.
		// In both modes a user name and password are required, and the other sign-up fields may be
		// empty.
		if (text(R.id.editUserName).length() == 0 || text(R.id.Password).length() == 0
				|| signingUp && (text(R.id.editFirstName).length() == 0 || text(R.id.editLastName).length() == 0))
			Toast.makeText(getApplicationContext(), "Fields cannot be left empty!", Toast.LENGTH_LONG).show();
		else
			new WebServiceAsyncJsons(this, Epic411_Constant.Epic411_URL + (signingUp ? "StoreSignUp" : "StoreLogin"), 20, this, body, true)
					.execute();
	}

	/**
	 * Called only when the request ran without an exception; id and isSuccess are not checked.
	 */
	public void getServerValues(String response, int id, boolean isSuccess) {
		if (Epic411_login.ServerResponse(response).equals("1")) {
			startActivity(new Intent(this, Epic411_GetStore.class));
			finish();
		} else
			Toast.makeText(getApplicationContext(), Epic411_login.errorResponse(response), Toast.LENGTH_LONG).show();
	}

	/**
	 * Request failures are ignored; the progress dialog is still closed by WebServiceAsyncJsons.
	 */
	public void setServerError(int id, String error) {
	}
}
