/*
 * Robolectric tests that drive the friend screens against the in-process server that AppRun starts
 * before each test. They cover searching for users and sending requests, accepting or blocking
 * incoming requests, blocking, unfriending and unblocking friends, opening a profile from a row
 * photo, writing to friends, and re-sorting hits. The helpers send and friends set up
 * relationships through the same web-service call the screens use. Tests then log in, press Home
 * buttons, tick rows by user name and press action buttons, checking toasts, list contents and
 * server links. Each test signs up its own users with a distinct suffix such as 6a or 6b, so
 * prefix searches like "SRT6" match only that test's users.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralrinia.epic411.Friends.Epic411_AcceptRequest;
import com.ralrinia.epic411.Friends.Epic411_BlockedFriend;
import com.ralrinia.epic411.Friends.Epic411_FriendsList;
import com.ralrinia.epic411.Friends.Epic411_SearchFriends;
import com.ralrinia.epic411.Friends.Epic411_SendFriendRequest;
import com.ralrinia.epic411.Friends.Epic411_Write_A_Friend;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.notifications.Epic411_SendNotifications;
import com.ralrinia.epic411.server.Epic411Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Runs before every test, so each test's sign-ups and web-service calls reach a running
	 * server.
	 */
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	/** Ticks the list row showing the user's name. */
	private static void tick(ListView list, String name) {
		// A row is ticked when its screen text begins with the name plus a newline, so "bob6a"
		// cannot match a longer name such as "bob6ab". Every matching row is clicked, and if none
		// matches nothing is ticked, which the tests use to get the "select" toasts.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppRun.screenText(list.getChildAt(i)).startsWith(name + "\n"))
				list.getChildAt(i).findViewById(R.id.selectUser).performClick();
	}

	/** Sets a request status from one user toward others, as the Friends screens send it. */
	private static void send(String from, int status, String to) throws Exception {
		// A one-element array lets the anonymous callback set the flag; it stays false unless the
		// server's answer is "1".
		final boolean[] done = new boolean[1];
		// A throwaway Activity, built and set up, supplies the Context the web-service call needs.
		Epic411_Constant.SendFriendrequestToEpicUser(from, status, to, Robolectric.buildActivity(Activity.class).setup().get(),
				new OnWebServiceProcessXML() {
					public void getServerValues(SoapObject result, int id, boolean ok) {
						// Only the result "1" counts as done; any other answer leaves the flag
						// false.
						done[0] = Epic411_Constant.getResponse(result, "SendFriendrequestToEpicUserResult").equals("1");
					}

					// Errors are ignored, so done stays false and the wait below never sees
					// success.
					public void setServerError(int id, String msg) {
					}
				});
		// Blocks until the callback has recorded a "1" reply, so later steps see the status on the
		// server.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/**
	 * Status 2 sends a request from a to b, then b answers a with ACCEPTREQUEST, leaving them
	 * friends; the accept is sent second, after the request exists.
	 */
	private static void friends(String a, String b) throws Exception {
		send(a, 2, b);
		send(b, Epic411_Constant.ACCEPTREQUEST, a);
	}

	private static Epic411_SearchFriends findAFriend(String user) throws Exception {
		// Logs in with "pw", the password every sign-up in this class uses, then presses Home's
		// search button.
		return AppRun.press(AppRun.logIn(user, "pw"), R.id.search);
	}

	/** Ticks one search box, fills its field and searches. */
	private static void search(Activity screen, int box, int field, String text) {
		// Ticks the search checkbox; field 0 means the search has no text field, as with the
		// distance search.
		screen.findViewById(box).performClick();
		if (field != 0)
			((EditText) screen.findViewById(field)).setText(text);
		// Pressing rewCancel runs the search on these screens.
		screen.findViewById(R.id.rewCancel).performClick();
	}

	/** Searches and gives the names the next screen lists (parsed before the app starts it). */
	private static List<Object> hits(Activity screen, int box, int field, String text, List<?> parsed) throws Exception {
		// The parsed list is filled while the reply is handled, before the result screen starts;
		// nextStarted consumes that start, and the copy keeps later searches from changing the
		// values compared.
		search(screen, box, field, text);
		AppRun.nextStarted();
		return new ArrayList<Object>(parsed);
	}

	/** Sorts the hits through the sort popup. */
	private static void sortBy(Activity screen, int sort, int button) {
		// Opens the sort popup, then clicks the chosen option in the latest popup window
		// Robolectric recorded.
		screen.findViewById(sort).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void findPeopleAndSendThemARequest() throws Exception {
		// A press with nothing ticked must only toast; after bob is ticked the request goes out,
		// the screen finishes, and the server link from ann to bob is 2, the request status.
		String ann = AppRun.signUp("ann6a", "pw"), bob = AppRun.signUp("bob6a", "pw");
		Epic411_SearchFriends find = findAFriend("ann6a");
		search(find, R.id.userSelection, R.id.userName, "bob6a");
		Epic411_SendFriendRequest hits = AppRun.open(AppRun.nextStarted());
		StoresTest.toast(hits, R.id.sendRequest, "Please select at least one user.");
		tick(StoresTest.shows(hits, R.id.onlineUserList, "bob6a"), "bob6a");
		StoresTest.toast(hits, R.id.sendRequest, "Friend Request Successfully sent!");
		assertTrue(hits.isFinishing());
		assertEquals(2, Epic411Server.link(ann, bob));
	}

	@Test
	public void answerRequests() throws Exception {
		String ann = AppRun.signUp("ann6b", "pw"), bob = AppRun.signUp("bob6b", "pw"), cy = AppRun.signUp("cy6b", "pw");
		send(bob, 2, ann);
		send(cy, 2, ann);
		Epic411_Home home = AppRun.logIn("ann6b", "pw");
		// as a "request" push leaves it
		home.getSharedPreferences(Epic411_Home.PREF_Name, Context.MODE_PRIVATE).edit().putBoolean(Epic411_Home.IsNewrequest, true).commit();
		Epic411_AcceptRequest requests = AppRun.press(home, R.id.FriendStatus);
		ListView list = StoresTest.shows(requests, R.id.textMsgList, "bob6b", "cy6b");
		StoresTest.toast(requests, R.id.AcceptRequest, "Atlease select one user from the List");
		tick(list, "bob6b");
		StoresTest.toast(requests, R.id.AcceptRequest, "Request Accepted Successfully");
		// Accepting sets Home's static requestCheck.
		assertTrue(Epic411_Home.requestCheck);
		// After bob's request is accepted, only cy's row is left to block.
		tick(StoresTest.shows(requests, R.id.textMsgList, "cy6b"), "cy6b");
		StoresTest.toast(requests, R.id.block, "User Blocked Successfully");
		StoresTest.shows(requests, R.id.textMsgList);
		// The Friend button's list shows bob, now a friend, while the blocked cy is absent.
		StoresTest.shows(AppRun.press(requests, R.id.Friend), R.id.textMsgList, "bob6b");
	}

	@Test
	public void blockOrUnfriendFriends() throws Exception {
		String ann = AppRun.signUp("ann6c", "pw"), bob = AppRun.signUp("bob6c", "pw"), cy = AppRun.signUp("cy6c", "pw");
		friends(bob, ann);
		friends(cy, ann);
		Epic411_FriendsList list = AppRun.press(AppRun.logIn("ann6c", "pw"), R.id.FriendStatus);
		tick(StoresTest.shows(list, R.id.textMsgList, "bob6c", "cy6c"), "bob6c");
		StoresTest.toast(list, R.id.blockFriend, "User Blocked Successfully");
		tick(StoresTest.shows(list, R.id.textMsgList, "cy6c"), "cy6c");
		StoresTest.toast(list, R.id.unFriend, "UnFriend Successfully");
		StoresTest.shows(list, R.id.textMsgList);
		// With the list empty, unfriending with nothing ticked gives the selection toast.
		StoresTest.toast(list, R.id.unFriend, "Atlease select one user from the List");
	}

	@Test
	public void unblockBlockedUsers() throws Exception {
		String ann = AppRun.signUp("ann6d", "pw"), bob = AppRun.signUp("bob6d", "pw");
		// Ann blocks bob directly through the web service, so the Blocked screen has one row to
		// unblock.
		send(ann, Epic411_Constant.BLOCKUSER, bob);
		Epic411_BlockedFriend blocked = AppRun.press(AppRun.press(AppRun.logIn("ann6d", "pw"), R.id.FriendStatus), R.id.Blocked);
		tick(StoresTest.shows(blocked, R.id.textMsgList, "bob6d"), "bob6d");
		StoresTest.toast(blocked, R.id.unblockFriend, "User UnBlocked Successfully");
		StoresTest.shows(blocked, R.id.textMsgList);
	}

	@Test
	public void rowPhotoOpensTheProfile() throws Exception {
		String ann = AppRun.signUp("ann6e", "pw"), bob = AppRun.signUp("bob6e", "pw");
		send(bob, 2, ann);
		// FriendStatus opens the friends list here, and its Request button opens the pending
		// requests.
		Epic411_AcceptRequest requests = AppRun.press(AppRun.press(AppRun.logIn("ann6e", "pw"), R.id.FriendStatus), R.id.Request);
		ListView list = StoresTest.shows(requests, R.id.textMsgList, "bob6e");
		// Cleared first, so the assertion below proves that the photo click set it.
		Epic411_Constant.profileUserCheck = false;
		list.getChildAt(0).findViewById(R.id.userImage).performClick();
		assertEquals(Epic411_ProfileView.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertTrue(Epic411_Constant.profileUserCheck);
		// ToDeviceId must hold the id that signUp returned for bob, the row's user.
		assertEquals(bob, Epic411_Constant.ToDeviceId);
	}

	@Test
	public void writeAFriend() throws Exception {
		String ann = AppRun.signUp("ann6f", "pw"), bob = AppRun.signUp("bob6f", "pw"), cy = AppRun.signUp("cy6f", "pw");
		friends(bob, ann);
		friends(cy, ann);
		Epic411_SendNotifications write = AppRun.press(AppRun.logIn("ann6f", "pw"), R.id.send);
		// Both friends are listed on the write screen, cy6f before bob6f.
		StoresTest.shows(write, R.id.onlineUserList, "cy6f", "bob6f");
		Epic411_Write_A_Friend find = AppRun.press(write, R.id.search);
		// The prefix "cy6" matches only cy6f among ann's friends.
		search(find, R.id.userSelection, R.id.userName, "cy6");
		Epic411_SendNotifications to = AppRun.open(AppRun.nextStarted());
		StoresTest.shows(to, R.id.onlineUserList, "cy6f");
		// The result screen hides its own search button.
		assertEquals(View.GONE, to.findViewById(R.id.search).getVisibility());
	}

	@Test
	public void friendListResortsAfterAFriendSearch() throws Exception {
		String ann = AppRun.signUp("ann6k", "pw"), bob = AppRun.signUp("bob6k", "pw"), cy = AppRun.signUp("cy6k", "pw");
		friends(bob, ann);
		friends(cy, ann);
		Epic411_Home home = AppRun.logIn("ann6k", "pw");
		// A friend search started from the write screen; nextStarted consumes the result screen it
		// opens.
		search(AppRun.press(AppRun.press(home, R.id.send), R.id.search), R.id.userSelection, R.id.userName, "cy6");
		AppRun.nextStarted();
		Epic411_SendNotifications write = AppRun.press(home, R.id.send);
		// The reopened write screen lists cy6k first.
		StoresTest.shows(write, R.id.onlineUserList, "cy6k", "bob6k");
		// Presetting username_desc makes the name-sort press below list ascending: bob6k, then
		// cy6k.
		Epic411_Constant.UserSortOrder = "username_desc";
		sortBy(write, R.id.sorting, R.id.SortByUserName);
		StoresTest.shows(write, R.id.onlineUserList, "bob6k", "cy6k");
	}

	@Test
	public void searchFormsCheckTheirFields() throws Exception {
		AppRun.signUp("ann6g", "pw");
		Epic411_Home home = AppRun.logIn("ann6g", "pw");
		Epic411_SearchFriends find = AppRun.press(home, R.id.search);
		// Searching with no box ticked gives its own toast.
		StoresTest.toast(find, R.id.rewCancel, "Please select search checkbox!");
		String[] toasts = {"UserName cannot be left empty!", "ZipCode cannot be left empty!", "City cannot be left empty!",
				"Association code field cannot be left empty!"};
		int[] boxes = {R.id.userSelection, R.id.zipSelection, R.id.citySelection, R.id.promoSelection};
		// Each box in turn is ticked with its field empty and must give that field's toast,
		// matched by index with toasts.
		for (int i = 0; i < boxes.length; i++) {
			find.findViewById(boxes[i]).performClick();
			StoresTest.toast(find, R.id.rewCancel, toasts[i]);
		}
		((EditText) find.findViewById(R.id.promo)).setText("NO-SUCH-6G");
		StoresTest.toast(find, R.id.rewCancel, "No Record Found!");
		Epic411_Write_A_Friend write = AppRun.press(AppRun.press(home, R.id.send), R.id.search);
		write.findViewById(R.id.promoSelection).performClick();
		// The write screen's code box uses a different empty-field message.
		StoresTest.toast(write, R.id.rewCancel, "Promotion code cannot be left empty!");
	}

	@Test
	public void searchesMatchTheirFieldAndFriendSearchesOnlyFriends() throws Exception {
		String ann = AppRun.signUp("ann6h", "pw");
		// Extra name/value pairs are stored on the new user, giving dan a city, zip and
		// association code.
		String dan = AppRun.signUp("dan6h", "pw", "strCity", "Harbor6h", "strZip", "60606", "strPromoCode", "ASSOC6H");
		String eve = AppRun.signUp("eve6h", "pw", "strCity", "Harbor6h", "strZip", "70707");
		friends(eve, ann);
		// Dan is 0.05° of longitude from the device fix below (about 5.5 km at latitude 10°), and
		// eve 0.5° of latitude away (about 55 km).
		Epic411Server.user(dan).f.put("Latitude", "10.0");
		Epic411Server.user(dan).f.put("Longitude", "20.0");
		Epic411Server.user(eve).f.put("Latitude", "10.5");
		Epic411Server.user(eve).f.put("Longitude", "20.0");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(10.0);
		here.setLongitude(20.05);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Epic411_Home home = AppRun.logIn("ann6h", "pw");
		Epic411_SearchFriends find = AppRun.press(home, R.id.search);
		// Zip matches only the exact code, so eve's 70707 is excluded.
		assertEquals(Arrays.asList("dan6h"), hits(find, R.id.zipSelection, R.id.zipCode, "60606", Epic411_Home.EpicUserName));
		// The lower-case "harbor6h" still finds both Harbor6h users, and "assoc6h" below finds
		// ASSOC6H.
		assertEquals(Arrays.asList("dan6h", "eve6h"), hits(find, R.id.citySelection, R.id.city, "harbor6h", Epic411_Home.EpicUserName));
		assertEquals(Arrays.asList("dan6h"), hits(find, R.id.promoSelection, R.id.promo, "assoc6h", Epic411_Home.EpicUserName));
		((Spinner) find.findViewById(R.id.distance)).setSelection(10);
		// Whatever radius index 10 selects, only dan may match, so it must include about 5.5 km
		// and exclude about 55 km.
		assertEquals(Arrays.asList("dan6h"), hits(find, R.id.distanceSelection, 0, "", Epic411_Home.EpicUserName));
		Epic411_Write_A_Friend write = AppRun.press(AppRun.press(home, R.id.send), R.id.search);
		// The friend search returns only eve, ann's friend, though dan has the same city; its
		// names are read from EstablishmentName.
		assertEquals(Arrays.asList("eve6h"), hits(write, R.id.citySelection, R.id.city, "Harbor6h", Epic411_Home.EstablishmentName));
	}

	@Test
	public void hitsResortByDateOrName() throws Exception {
		AppRun.signUp("ann6i", "pw");
		// Sign-up order is srt6b, srt6a, srt6c.
		for (String user : new String[] {"srt6b", "srt6a", "srt6c"})
			AppRun.signUp(user, "pw");
		// Sort state is preset before the hits screen opens.
		Epic411_Constant.DateOrder = Epic411_Constant.Date_Decending;
		Epic411_Constant.UserSortOrder = "username";
		search(findAFriend("ann6i"), R.id.userSelection, R.id.userName, "SRT6");
		Epic411_SendFriendRequest hits = AppRun.open(AppRun.nextStarted());
		StoresTest.shows(hits, R.id.onlineUserList, "srt6a", "srt6b", "srt6c");
		sortBy(hits, R.id.sort, R.id.SortByDate);
		// The first date press gives the sign-up order reversed, c, a, b, and the second gives the
		// sign-up order, b, a, c.
		StoresTest.shows(hits, R.id.onlineUserList, "srt6c", "srt6a", "srt6b");
		sortBy(hits, R.id.sort, R.id.SortByDate);
		StoresTest.shows(hits, R.id.onlineUserList, "srt6b", "srt6a", "srt6c");
		// The first name press gives ascending order and the second gives descending.
		sortBy(hits, R.id.sort, R.id.SortByUserName);
		StoresTest.shows(hits, R.id.onlineUserList, "srt6a", "srt6b", "srt6c");
		sortBy(hits, R.id.sort, R.id.SortByUserName);
		StoresTest.shows(hits, R.id.onlineUserList, "srt6c", "srt6b", "srt6a");
	}
}
