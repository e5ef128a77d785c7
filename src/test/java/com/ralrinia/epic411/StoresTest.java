/*
 * Tests of store search and store messaging, store administration, and messages sent to customers
 * near a branch, run against a server started before each test. Stores and branches are set up
 * through direct JSON service calls made with WebServiceAsyncJsons, and the resulting ids are read
 * from each reply's List. Other steps drive the screens, waiting on popups, toasts and list rows,
 * because those appear after service replies arrive. Results are checked against the last entry of
 * Epic411Server.MESSAGES and the static lists on Epic411_GetStore and Epic411_GetStoreType.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.ralrinia.epic411.Search.Epic411_HistorySearch;
import com.ralrinia.epic411.Search.Epic411_StoreSearch;
import com.ralrinia.epic411.Search.Epic411_UserStoreSerach;
import com.ralrinia.epic411.Search.Epic411_createLocation;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcess;
import com.ralrinia.epic411.Server.WebServiceAsyncJsons;
import com.ralrinia.epic411.Store.Epic411_GetStore;
import com.ralrinia.epic411.Store.Epic411_GetStoreType;
import com.ralrinia.epic411.Store.Epic411_StoreLogin;
import com.ralrinia.epic411.notifications.Epic411_SendNotifications;
import com.ralrinia.epic411.server.Epic411Server;
import com.ralrinia.epic411.utilities.encryption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Find a store and message it, store admin, customers near a branch. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	/** The view of the popup on show that has it, waiting for that popup. */
	static View popupView(final int id) throws Exception {
		final View[] view = new View[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				view[0] = shown == null ? null : shown.getContentView().findViewById(id);
				return view[0] != null && shown.isShowing();
			}
		});
		return view[0];
	}

	static void popup(int button) throws Exception {
		popupView(button).performClick();
	}

	/**
	 * Clears earlier toasts first, so a toast left by a previous step cannot satisfy the wait.
	 */
	static void toast(Activity screen, int button, String text) throws Exception {
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		AppRun.waitForToast(text);
	}

	/**
	 * Compares only the first line of each laid-out child, in order, with the expected list. A row
	 * showing "st3 Deli\nTX" counts as "st3 Deli", and any extra row makes the check fail.
	 */
	static ListView shows(Activity screen, int id, String... firstLines) throws Exception {
		final ListView list = (ListView) screen.findViewById(id);
		final List<String> expected = Arrays.asList(firstLines);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> shown = new ArrayList<String>();
				for (int i = 0; i < list.getChildCount(); i++)
					shown.add(AppRun.screenText(list.getChildAt(i)).split("\n")[0]);
				return shown.equals(expected);
			}
		});
		return list;
	}

	/** Waits until the list's rows show just these texts. */
	static ListView shows(View view, String... rows) throws Exception {
		final ListView list = (ListView) view;
		final List<String> expected = Arrays.asList(rows);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> shown = new ArrayList<String>();
				for (int i = 0; i < list.getChildCount(); i++)
					shown.add(AppRun.screenText(list.getChildAt(i)).trim());
				return shown.equals(expected);
			}
		});
		return list;
	}

	/**
	 * Clicks every laid-out row whose text starts with the name followed by a newline. "st4cy"
	 * therefore matches a row starting "st4cy\n" but not one starting "st4cyz\n".
	 */
	static void tick(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppRun.screenText(list.getChildAt(i)).startsWith(name + "\n"))
				list.performItemClick(list.getChildAt(i), i, i);
	}

	static String daysAgo(int days) {
		// The long literal keeps days * 86400000 from overflowing int; daysAgo(1) is exactly 24
		// hours before now. The result is local time with no zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	static void setText(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Calls the JSON store service as the app does (name, value, …), gives the reply. */
	static JSONObject json(String method, Object... nameValues) throws Exception {
		final String[] reply = new String[1];
		JSONObject body = new JSONObject();
		// Arguments alternate name and value. An odd count makes nameValues[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nameValues.length; i += 2)
			body.put(nameValues[i].toString(), nameValues[i + 1]);
		new WebServiceAsyncJsons(RuntimeEnvironment.getApplication(), Epic411_Constant.Epic411_URL + method, 0, new OnWebServiceProcess() {
			public void getServerValues(String response, int id, boolean ok) {
				reply[0] = response;
			}

			public void setServerError(int id, String error) {
				// A service error becomes an empty object, so callers see a missing field rather
				// than a hang.
				reply[0] = "{}";
			}
		}, body, false).execute();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return new JSONObject(reply[0]);
	}

	static String last(JSONObject reply, String field) throws Exception {
		JSONArray list = reply.getJSONArray("List");
		// Takes the newest entry of List, which is the one just added. An empty List gives index
		// -1 and getJSONObject throws JSONException.
		return list.getJSONObject(list.length() - 1).getString(field);
	}

	/** Makes the user the admin of a new store with one branch; gives the branch id. */
	static String store(String admin, String store, String branch, String address, String number, String landmark, double lat, double lng)
			throws Exception {
		// The store account's password goes out encrypted, as the app sends it, so later screen
		// log-ins with pw match it.
		json("StoreSignUp", "DeviceId", admin, "UserName", store, "Password", encryption.encryptString("pw"));
		json("AddStore", "DeviceId", admin, "strStoreName", store);
		// The store just added is taken to be the last one listed for the admin's device.
		int id = Integer.parseInt(last(json("GetStoreById", "DeviceId", admin), "intStoreId"));
		json("AddStoreCategory", "DeviceId", admin, "StoreId", id, "StoreCatName", branch, "StoreCatAddress", address,
				"StoreCatContactNumber", number, "StoreCatLandMark", landmark, "Elat", lat, "ELong", lng);
		// The new branch's id is read back as the last category of the store.
		return last(json("GetStoreCategory", "StoreId", id), "StoreCatId");
	}

	static void here(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// Sets the GPS last-known location on Robolectric's shadow LocationManager, where the
		// branch form's location lookup reads it.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Ticks the row and sends it a text message through the compose screen. */
	static void sendText(Epic411_SendNotifications to, String row, String text) throws Exception {
		// Waits until the list shows exactly this one row, so any other recipient appearing makes
		// the wait fail, then ticks it before composing.
		tick(shows(to, R.id.onlineUserList, row), row);
		Activity compose = AppRun.press(to, R.id.textMsg);
		setText(compose, R.id.msgBody, text);
		compose.findViewById(R.id.sendText).performClick();
		AppRun.waitForToast("Message Sent Successfully!");
	}

	static Epic411Server.Message lastMessage() {
		return Epic411Server.MESSAGES.get(Epic411Server.MESSAGES.size() - 1);
	}

	/** Searches the store's branches by name on the find screen, once its store list is in; the screen it opens. */
	static Activity searchByName(final Epic411_UserStoreSerach find, String store, String name) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find.StoreType.getCount() > 0;
			}
		});
		for (int i = 0; i < find.StoreType.getCount(); i++)
			if (find.StoreType.getItemAtPosition(i).equals(store))
				find.StoreType.setSelection(i);
		find.findViewById(R.id.storeSelection).performClick();
		setText(find, R.id.storeName, name);
		return AppRun.press(find, R.id.rewCancel);
	}

	@Test
	public void findAStoreAndMessageIt() throws Exception {
		String ann = AppRun.signUp("st1ann", "pw"), bob = AppRun.signUp("st1bob", "pw");
		String branch = store(bob, "st1 Mart", "st1 Downtown", "1 Main St", "555-0101", "Park", 10, 20);
		Epic411_UserStoreSerach find = SearchTest.social("st1ann", R.id.StoreType);
		// "DOWNTOWN" finds "st1 Downtown", so branch-name search ignores case.
		sendText((Epic411_SendNotifications) searchByName(find, "st1 Mart", "DOWNTOWN"), "st1 Downtown", "open today?");
		// The message goes from ann's device to the store admin bob's device, tagged with the
		// branch id as EStoreID.
		assertEquals(Arrays.asList(ann, bob, branch), Arrays.asList(lastMessage().get("DeviceId"), lastMessage().get("ToDeviceId"),
				lastMessage().get("EStoreID")));
	}

	@Test
	public void failedStoreSearchSaysNoRecord() throws Exception {
		String url = Epic411_Constant.Epic411_URL;
		// Points the service at a bad path so the search call fails. finally restores the URL even
		// if the check throws, so later steps and tests use the real one.
		Epic411_Constant.Epic411_URL = url + "none/";
		try {
			Epic411_UserStoreSerach find = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), Epic411_UserStoreSerach.class));
			find.findViewById(R.id.storeSelection).performClick();
			setText(find, R.id.storeName, "st2");
			toast(find, R.id.rewCancel, "No Record Found!");
		} finally {
			Epic411_Constant.Epic411_URL = url;
		}
		AppRun.signUp("st2ann", "pw");
		store(AppRun.signUp("st2bob", "pw"), "st2 Mart", "st2 Corner", "2 Main St", "555-0102", "Park", 10, 20);
		Epic411_UserStoreSerach find = SearchTest.social("st2ann", R.id.StoreType);
		searchByName(find, "st2 Mart", "corner");
		ShadowToast.reset();
		// Feeds an error reply straight into the screen's handler, with id 20, to show that such a
		// reply also gives "No Record Found!".
		find.getServerValues("{\"ErrorMessage\":\"Server busy\"}", 20, true);
		assertEquals("No Record Found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeAdminSignsUpAddsStoreAndBranchAndSignsIn() throws Exception {
		AppRun.signUp("st3ann", "pw");
		Epic411_StoreLogin login = SearchTest.social("st3ann", R.id.GetRewards);
		// Submitting the blank log-in form is refused before the sign-up toggle is pressed.
		toast(login, R.id.regSubmit, "Fields cannot be left empty!");
		login.findViewById(R.id.signUp).performClick();
		setText(login, R.id.editUserName, "st3admin");
		setText(login, R.id.Password, "pw");
		setText(login, R.id.editFirstName, "Ann");
		setText(login, R.id.editLastName, "Lee");
		Epic411_GetStore stores = AppRun.press(login, R.id.regSubmit);
		Epic411_createLocation add = AppRun.press(stores, R.id.AddEstablishment);
		setText(add, R.id.GroupBox, "st3 Deli");
		toast(add, R.id.submitGroup, "Fields cannot be left empty!");
		setText(add, R.id.stateGroupEdit, "TX");
		setText(add, R.id.cityGroup, "Austin");
		stores = AppRun.press(add, R.id.submitGroup);
		shows(stores, R.id.lvMes, "st3 Deli");
		final Epic411_createLocation branch = AppRun.press(stores, R.id.AddEstablishment);
		((Spinner) branch.findViewById(R.id.newLocation)).setSelection(1);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return branch.findViewById(R.id.CateName) != null;
			}
		});
		// The location is set before submitting, so the branch is saved at latitude 30.2, which
		// the Elat check below reads back.
		here(30.2, -97.7);
		setText(branch, R.id.CateName, "st3 Uptown");
		setText(branch, R.id.cateAddress, "9 Hill");
		setText(branch, R.id.contactNumber, "555-0909");
		setText(branch, R.id.landMArk, "School");
		stores = AppRun.press(branch, R.id.submitCategory);
		ListView list = shows(stores, R.id.lvMes, "st3 Deli");
		list.performItemClick(list.getChildAt(0), 0, 0);
		Epic411_GetStoreType branches = AppRun.open(AppRun.nextStarted());
		list = shows(branches, R.id.lvMes, "st3 Uptown");
		assertEquals("30.2", Epic411_GetStore.Elat.get(0));
		list.getChildAt(0).findViewById(R.id.history).performClick();
		assertTrue(AppRun.open(AppRun.nextStarted()) instanceof Epic411_HistorySearch);
		// Opening history from a branch row sets the static StoreCatId on Epic411_GetStoreType to
		// that branch's id.
		assertEquals(Epic411_GetStore.StoreCatId.get(0), Epic411_GetStoreType.StoreCatId);
		login = SearchTest.social("st3ann", R.id.GetRewards);
		setText(login, R.id.editUserName, "st3admin");
		setText(login, R.id.Password, "wrong");
		// A wrong password is refused with this toast, and then pw signs in straight to the store
		// list.
		toast(login, R.id.regSubmit, "Invalid Username or Password.");
		setText(login, R.id.Password, "pw");
		shows((Activity) AppRun.press(login, R.id.regSubmit), R.id.lvMes, "st3 Deli");
	}

	@Test
	public void messageCustomersNearABranchAsTheBranch() throws Exception {
		String bob = AppRun.signUp("st4bob", "pw"), cy = AppRun.signUp("st4cy", "pw"), dan = AppRun.signUp("st4dan", "pw");
		String branch = store(bob, "st4admin", "st4 Corner", "2 Oak", "555-0404", "Church", 50, 10);
		// cy is placed 0.05 degrees north of the branch at 50, 10 (about 5.6 km), and dan a whole
		// degree north (about 111 km).
		Epic411Server.user(cy).f.put("Latitude", "50.05");
		Epic411Server.user(cy).f.put("Longitude", "10");
		Epic411Server.user(dan).f.put("Latitude", "51");
		Epic411Server.user(dan).f.put("Longitude", "10");
		Epic411_StoreLogin login = SearchTest.social("st4bob", R.id.GetRewards);
		setText(login, R.id.editUserName, "st4admin");
		setText(login, R.id.Password, "pw");
		ListView list = shows((Activity) AppRun.press(login, R.id.regSubmit), R.id.lvMes, "st4admin");
		list.performItemClick(list.getChildAt(0), 0, 0);
		list = shows((Activity) AppRun.open(AppRun.nextStarted()), R.id.lvMes, "st4 Corner");
		list.getChildAt(0).findViewById(R.id.GetRewards).performClick();
		Epic411_StoreSearch customers = AppRun.open(AppRun.nextStarted());
		toast(customers, R.id.rewCancel, "Please select search checkbox!");
		customers.findViewById(R.id.distanceSelection).performClick();
		toast(customers, R.id.rewCancel, "Please select distance!");
		((Spinner) customers.findViewById(R.id.distance)).setSelection(2);
		// sendText requires the results to show only st4cy, so dan, farther away, must be left out
		// by the distance chosen at index 2.
		sendText((Epic411_SendNotifications) AppRun.press(customers, R.id.rewCancel), "st4cy", "10% off");
		// The message is sent from the admin bob's device, as the branch, with the branch id as
		// EStoreID.
		assertEquals(Arrays.asList(bob, cy, branch), Arrays.asList(lastMessage().get("DeviceId"), lastMessage().get("ToDeviceId"),
				lastMessage().get("EStoreID")));
	}
}
