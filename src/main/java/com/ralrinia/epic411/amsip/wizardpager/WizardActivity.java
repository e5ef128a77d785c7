/*
 * Builds a five-page SIP account wizard by hand. All pages are inflated once, and show() swaps one
 * at a time into the pager container. Page 0 chooses an existing or a new account, page 1 or 2
 * collects the fields, page 3 reviews them and page 4 shows the result. page and create decide
 * where Next and Back go. An existing account goes straight to register(). A new one first calls
 * the server's Registration method, and register() runs only when the reply code is "1". The
 * IAmsipServiceListener callback then writes the registration outcome onto page 4.
 */
package com.ralrinia.epic411.amsip.wizardpager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beldanix.vbyantisip.AmsipCall;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.IAmsipService;
import com.beldanix.vbyantisip.IAmsipServiceListener;
import com.ralrinia.epic411.R;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.utilities.encryption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/***************************************
 * Name: WizardActivity
 * Purpose: SIP account set-up: an account one has (domain, user name, password) or a new one on the app's
 * server; review; then the SIP preferences are written, the layer restarted and the registration shown.
 ***************************************
*/

public class WizardActivity extends Activity implements OnClickListener, OnWebServiceProcessXML, IAmsipServiceListener {
	/* choice, account, new account, review, result */
	private View[] pages;
	/**
	 * Index into pages, 0 to 4, of the page currently attached.
	 */
	private int page;
	private boolean create;
	private Button prev, next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wz_activity_main);
		prev = (Button) findViewById(R.id.prev_button);
		next = (Button) findViewById(R.id.next_button);
		prev.setOnClickListener(this);
		next.setOnClickListener(this);
		ViewGroup pager = (ViewGroup) findViewById(R.id.pager);
		pages = new View[5];
		// The order matches the page index; pages 0 and 3 share the title-and-list layout.
		int[] layouts = {R.layout.wz_fragment_page, R.layout.wzfrg_page_configsipbasic, R.layout.wzfrg_page_newantisipaccount, R.layout.wz_fragment_page, R.layout.wzfrg_page_resultsipconnection};
		for (int i = 0; i < 5; i++)
			pages[i] = getLayoutInflater().inflate(layouts[i], pager, false);
		((TextView) pages[0].findViewById(android.R.id.title)).setText("Choose a service");
		((TextView) pages[3].findViewById(android.R.id.title)).setText("Review");
		ListView choices = (ListView) pages[0].findViewById(android.R.id.list);
		choices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		choices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				new String[] {"I already have an account", "I want to create one"}));
		// The existing-account option is selected by default.
		choices.setItemChecked(0, true);
		show(0);
	}

	@Override
	protected void onDestroy() {
		if (AmsipService.getService() != null)
			AmsipService.getService().removeListener(this);
		super.onDestroy();
	}

	private void show(int p) {
		page = p;
		ViewGroup pager = (ViewGroup) findViewById(R.id.pager);
		// Only one page is attached at a time.
		pager.removeAllViews();
		pager.addView(pages[p]);
		((ProgressBar) findViewById(R.id.strip)).setProgress(p < 3 ? Math.min(p, 1) : p - 1);
		// Back shows only on pages 1 to 3; the choice page and the result page have no previous
		// step.
		prev.setVisibility(p > 0 && p < 4 ? View.VISIBLE : View.INVISIBLE);
		// Pages 3 and 4 show Finish; on page 4 the next click reaches the final else and closes
		// the wizard.
		next.setText(p < 3 ? "Next" : "Finish");
	}

	private String text(int p, int id) {
		return ((TextView) pages[p].findViewById(id)).getText().toString().trim();
	}

	public void onClick(View v) {
		if (v == prev)
			show(page == 3 ? (create ? 2 : 1) : 0);
		else if (page == 0) {
			create = ((ListView) pages[0].findViewById(android.R.id.list)).getCheckedItemPosition() == 1;
			show(create ? 2 : 1);
		} else if (page < 3) {
			// Builds the review rows from the page being left (1 or 2); labels and ids are
			// parallel arrays for each mode.
			List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			String[] labels = create ? new String[] {"User name", "Password", "E-mail", "First name", "Last name"} : new String[] {"Domain", "User name", "Password"};
			int[] ids = create ? new int[] {R.id.username, R.id.password, R.id.email, R.id.firstname, R.id.lastname} : new int[] {R.id.domain, R.id.username, R.id.password};
			for (int i = 0; i < ids.length; i++) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("label", labels[i]);
				// Both modes include R.id.password, and its value is masked. replaceAll(".", "*")
				// replaces every character but a line break, so "abc" becomes "***".
				row.put("value", ids[i] == R.id.password ? text(page, ids[i]).replaceAll(".", "*") : text(page, ids[i]));
				rows.add(row);
			}
			((ListView) pages[3].findViewById(android.R.id.list)).setAdapter(new SimpleAdapter(this, rows, R.layout.wz_list_item_review,
					new String[] {"label", "value"}, new int[] {android.R.id.text1, android.R.id.text2}));
			show(3);
		} else if (page == 3) {
			// Page 4 is attached first and then filled in.
			show(4);
			((TextView) pages[4].findViewById(R.id.internet)).setText("Internet: " + (Epic411_Constant.checkInternetConnection(this) ? "connected" : "not connected"));
			// The create and createinfo views appear only for a new account.
			pages[4].findViewById(R.id.create).setVisibility(create ? View.VISIBLE : View.GONE);
			pages[4].findViewById(R.id.createinfo).setVisibility(create ? View.VISIBLE : View.GONE);
			// Sends the user name, the encrypted password and the device model; registering waits
			// for getServerValues.
			if (create)
				new WebServiceAsyncXML(this, "Registration", new ArrayList<String>(Arrays.asList("strUsername", "strPassword", "strDeviceName")),
						new ArrayList<String>(Arrays.asList(text(2, R.id.username), encryption.encryptString(text(2, R.id.password)), Build.MODEL)),
						this, false).execute();
			else
				register(text(1, R.id.domain), text(1, R.id.username), text(1, R.id.password));
		} else
			finish();
	}

	/** Writes the account to the SIP preferences and restarts the layer with it. */
	private void register(String domain, String user, String password) {
		// commit() writes synchronously, so the new domain, user and password are stored before
		// the layer is restarted below.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("key_domain", domain).putString("key_username", user)
				.putString("key_password", password).commit();
		IAmsipService service = AmsipService.getService();
		// With no running service nothing is restarted, and page 4 gets no registration line.
		if (service != null) {
			// The listener is added before StartAmsipLayer, so a registration event raised during
			// the start reaches onRegistrationEvent.
			service.StopAmsipLayer();
			service.addListener(this);
			// A negative start result is shown as a failure by reporting code 0, which is not 200.
			if (service.StartAmsipLayer() < 0)
				onRegistrationEvent(0, "", 0, "");
		}
	}

	public void getServerValues(SoapObject result, int id, boolean isSuccess) {
		// Trimmed before comparing: "1" means created, "-2" means the user name is taken, and any
		// other value is shown as a server error.
		String code = Epic411_Constant.getResponse(result, "RegistrationResult").trim();
		((TextView) pages[4].findViewById(R.id.createinfo)).setText(code.equals("1") ? "created" : code.equals("-2") ? "Username already exists!" : "Server Error! Please try later.");
		if (code.equals("1"))
			register(Epic411_Constant.sipDomain(), Epic411_Constant.md5(text(2, R.id.username) + Build.MODEL),
					encryption.encryptString(text(2, R.id.password)));
	}

	/**
	 * Request failures are ignored, and page 4 is left as it was.
	 */
	public void setServerError(int id, String code) {
	}

	/**
	 * Only status code 200 counts as success; any other code, including the 0 from a failed start,
	 * shows failure.
	 */
	public void onRegistrationEvent(int rid, String remoteUri, int code, String reason) {
		((TextView) pages[4].findViewById(R.id.registration)).setText("Registration: " + (code == 200 ? "success" : "failure"));
	}

	public void onNewAmsipCallEvent(AmsipCall call) {
	}

	public void onRemoveAmsipCallEvent(AmsipCall call) {
	}

	public void onStatusAmsipCallEvent(AmsipCall call) {
	}
}
