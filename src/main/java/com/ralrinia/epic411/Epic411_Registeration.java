/*
 * Collects sign-up details and sends them to the server's Registration method. onCreate wires the
 * fields, fills the gender and age spinners and the country spinner from utility.COUNTRIES;
 * picking the United States or Canada flips the state area to a spinner of that country's states,
 * any other country to a free-text field. onClick checks the fields in a fixed order and only then
 * sends the request, with the password encrypted. getServerValues reads the result code: "1" opens
 * the login screen, "-2" means the name is taken.
 */
package com.ralrinia.epic411;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.Settings.Epic411_Help;
import com.ralrinia.epic411.Settings.Epic411_Settings;
import com.ralrinia.epic411.utilities.Epic411_Utility;
import com.ralrinia.epic411.utilities.encryption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/***************************************
 * Name: Epic411_Registeration
 * Purpose: user sign-up screen; the login screen then opens with the new user's name and password filled in.
 ***************************************
*/

public class Epic411_Registeration extends Activity implements View.OnClickListener, OnWebServiceProcessXML {
	private EditText userName, password, conPassword, promoCode, stateEdit, city, zipcode, deviceName;
	private Spinner gender, age, country, state;
	private ViewFlipper stateFlipper;
	private CheckBox agreement;
	private View submit, cancel, terms;
	/**
	 * Shared singleton whose country and state lists are filled by the read calls in onCreate.
	 */
	private Epic411_Utility utility = Epic411_Utility.getInstance();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		userName = (EditText) findViewById(R.id.userName);
		password = (EditText) findViewById(R.id.set_Password);
		conPassword = (EditText) findViewById(R.id.con_Password);
		promoCode = (EditText) findViewById(R.id.prmoCode);
		stateEdit = (EditText) findViewById(R.id.stateEdit);
		city = (EditText) findViewById(R.id.city);
		zipcode = (EditText) findViewById(R.id.zipcode);
		deviceName = (EditText) findViewById(R.id.deviceName);
		// Prefilled with the device model, still editable, and required on submit.
		deviceName.setText(Build.MODEL);
		gender = (Spinner) findViewById(R.id.genderSpin);
		age = (Spinner) findViewById(R.id.ageSpin);
		country = (Spinner) findViewById(R.id.countrySpin);
		state = (Spinner) findViewById(R.id.stateSpin);
		stateFlipper = (ViewFlipper) findViewById(R.id.stateSelectFliper);
		agreement = (CheckBox) findViewById(R.id.read_aggreement);
		submit = findViewById(R.id.regSubmit);
		submit.setOnClickListener(this);
		cancel = findViewById(R.id.regCancel);
		cancel.setOnClickListener(this);
		terms = findViewById(R.id.Term_conditions);
		terms.setOnClickListener(this);
		ArrayList<String> ages = new ArrayList<String>();
		// Ages 13 through 99, 87 entries.
		for (int i = 13; i < 100; i++)
			ages.add("" + i);
		gender.setAdapter(adapter(Arrays.asList("Male", "Female")));
		age.setAdapter(adapter(ages));
		// Read before the adapters are built, because COUNTRIES is handed to the adapter as its
		// list and must already be filled.
		utility.readCountryData(this);
		utility.readUSStatesData(this);
		utility.readCANStatesData(this);
		country.setAdapter(adapter(utility.COUNTRIES));
		country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes COUNTRIES directly since the country adapter wraps that
				// same list.
				String name = utility.COUNTRIES.get(position);
				boolean listed = name.equals("United States") || name.equals("Canada");
				if (listed)
					state.setAdapter(adapter(name.equals("Canada") ? utility.CAN_STATES : utility.US_STATES));
				// Child 1 holds the state spinner and child 0 the text field; submit reads
				// whichever is shown.
				stateFlipper.setDisplayedChild(listed ? 1 : 0);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private ArrayAdapter<String> adapter(List<String> items) {
		return new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
	}

	private String text(EditText field) {
		return field.getText().toString().trim();
	}

	public void onClick(View v) {
		if (v == terms) {
			Epic411_Settings.helpStatus = 3;
			startActivity(new Intent(this, Epic411_Help.class));
		}
		if (v == cancel)
			finish();
		// Cancel also ends here, since only the submit button goes on to validation.
		if (v != submit)
			return;
		// Checks run in order: required fields (confirm password, promo code and state are not
		// among them), password match, agreement, then connectivity; an empty confirm still fails
		// the match. Gender goes as "true" for Male (position 0) and "false" for Female, and the
		// state comes from the spinner or the text field by the flipper's shown child.
		if (text(userName).length() == 0 || text(password).length() == 0 || text(city).length() == 0
				|| text(zipcode).length() == 0 || text(deviceName).length() == 0)
			Toast.makeText(getApplicationContext(), "Fields cannot be left empty!", Toast.LENGTH_LONG).show();
		else if (text(password).compareTo(text(conPassword)) != 0)
			Toast.makeText(getApplicationContext(), "Password and Confirm Password did not match.", Toast.LENGTH_LONG).show();
		else if (!agreement.isChecked())
			Toast.makeText(getApplicationContext(), "Please accept the terms and conditions!", Toast.LENGTH_LONG).show();
		else if (Epic411_Constant.checkInternetConnection(getApplicationContext()))
			new WebServiceAsyncXML(this, "Registration", new ArrayList<String>(Arrays.asList("strUsername", "strPassword",
					"strDeviceName", "strPromoCode", "strGender", "strAge", "strCountry", "strState", "strCity", "strZip")),
					new ArrayList<String>(Arrays.asList(text(userName), encryption.encryptString(text(password)), text(deviceName),
							text(promoCode), "" + (gender.getSelectedItemPosition() == 0), age.getSelectedItem().toString(),
							country.getSelectedItem().toString(), stateFlipper.getDisplayedChild() == 1
									? state.getSelectedItem().toString() : text(stateEdit), text(city), text(zipcode))),
					this, true).execute();
	}

	public void getServerValues(SoapObject result, int id, boolean isSuccess) {
		// The trimmed result code decides the outcome; anything other than 1 or -2 shows the
		// generic server error.
		String code = Epic411_Constant.getResponse(result, "RegistrationResult").trim();
		if (code.equals("1")) {
			// Plain-text name and password, read back from the still-filled fields.
			Epic411_Home.userText = text(userName);
			Epic411_Home.passwordText = text(password);
			// CLEAR_TOP drops any activities above an existing login screen instead of stacking a
			// new one.
			startActivity(new Intent(this, Epic411_login.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		} else
			Toast.makeText(getApplicationContext(), code.equals("-2") ? "Username already exists!" : "Server Error! Please try later.",
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Server errors reported here are ignored.
	 */
	public void setServerError(int id, String code) {
	}
}
