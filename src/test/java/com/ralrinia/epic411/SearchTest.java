/*
 * Tests social search and history search, both reached from Home's social button followed by a
 * popup button, against the test server. Users, profiles and messages are created through sign-up
 * and direct service calls via MessagesTest.soap. The search screens are then filled in, and the
 * results are read back through the StoresTest and MessagesTest helpers. Result rows are checked
 * on screen, and link and message state is checked in Epic411Server's stores.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralrinia.epic411.Friends.Epic411_SendFriendRequest;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Search.Epic411_HistorySearch;
import com.ralrinia.epic411.Search.Epic411_SocialSerach;
import com.ralrinia.epic411.notifications.Epic411_VideoNotifications;
import com.ralrinia.epic411.notifications.Epic411_VideoNotificationsList;
import com.ralrinia.epic411.server.Epic411Server;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.encryption;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Social search with saved searches, and the history search, from Home's social button. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	/** Home's social button, then the popup's button. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T social(String user, int button) throws Exception {
		// The social button opens the search screen itself; the popup shown over it then picks
		// which search to run.
		Epic411_SocialSerach search = AppRun.press(AppRun.logIn(user, "pw"), R.id.socialSerach);
		StoresTest.popup(button);
		// The socail button keeps the search screen that is already open, so that screen is
		// returned. Any other button starts a new screen, which is opened from the next started
		// intent; the cast is unchecked.
		return button == R.id.socail ? (T) search : (T) AppRun.open(AppRun.nextStarted());
	}

	static void profile(String id, String age, String height, String smoker) throws Exception {
		// The smoker answer is stored encrypted under the blood_type field. Age and height are
		// sent as plain strings, and Gender is true for every profile made here.
		MessagesTest.soap("AddEditPersonalInfo", "DeviceIds", id, "age", age, "height", height, "blood_type", encryption.encryptString(smoker),
				"Gender", "true");
	}

	@Test
	public void socialSearchFindsPeopleByProfileAndSendsThemARequest() throws Exception {
		// Only bob and cy get profiles. With the name "ss1", age from 25 and smoker row 2, bob's
		// "No" profile matches and cy's "Yes" profile does not, so the list is expected to show
		// ss1bob.
		String ann = AppRun.signUp("ss1ann", "pw"), bob = AppRun.signUp("ss1bob", "pw"), cy = AppRun.signUp("ss1cy", "pw");
		profile(bob, "30", "5.9", "No");
		profile(cy, "30", "5.9", "Yes");
		Epic411_SocialSerach search = social("ss1ann", R.id.socail);
		((EditText) search.findViewById(R.id.nameOne)).setText("ss1");
		((EditText) search.findViewById(R.id.ageFrom)).setText("25");
		((Spinner) search.findViewById(R.id.SmokerType)).setSelection(2);
		Epic411_SendFriendRequest hits = AppRun.press(search, R.id.searchbtn);
		StoresTest.tick(StoresTest.shows(hits, R.id.onlineUserList, "ss1bob"), "ss1bob");
		StoresTest.toast(hits, R.id.sendRequest, "Friend Request Successfully sent!");
		// Sending the request sets ann's link to bob to 2.
		assertEquals(2, Epic411Server.link(ann, bob));
	}

	@Test
	public void socialHitsResortByName() throws Exception {
		AppRun.signUp("ss2ann", "pw");
		AppRun.signUp("ss2bob", "pw");
		AppRun.signUp("ss2cy", "pw");
		// A static sort order is set before the search. The first list shows bob then cy, and
		// choosing sort by user name turns it into cy then bob.
		Epic411_Constant.UserSortOrder = "username_desc";
		Epic411_SocialSerach search = social("ss2ann", R.id.socail);
		((EditText) search.findViewById(R.id.nameOne)).setText("ss2");
		Epic411_SendFriendRequest hits = AppRun.press(search, R.id.searchbtn);
		StoresTest.shows(hits, R.id.onlineUserList, "ss2bob", "ss2cy");
		hits.findViewById(R.id.sort).performClick();
		StoresTest.popup(R.id.SortByUserName);
		StoresTest.shows(hits, R.id.onlineUserList, "ss2cy", "ss2bob");
	}

	@Test
	public void saveListRerunAndDropSearches() throws Exception {
		AppRun.signUp("ss3ann", "pw");
		AppRun.signUp("ss3bob", "pw");
		Epic411_SocialSerach search = social("ss3ann", R.id.socail);
		search.findViewById(R.id.saveSerach).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the name dialog with nothing filled in gives the search-name warning toast.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitForToast("Please enter search name!");
		((EditText) search.findViewById(R.id.nameOne)).setText("ss3b");
		search.findViewById(R.id.saveSerach).performClick();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("bobs");
		// The dialog's own view is the EditText that holds the search name.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitForToast("Search saved successfully!");
		((EditText) search.findViewById(R.id.nameOne)).setText("");
		search.findViewById(R.id.ViewSavedSerach).performClick();
		// Each saved row shows its name above a Delete button.
		ListView saved = StoresTest.shows(StoresTest.popupView(R.id.searchlist), "bobs\nDelete");
		saved.performItemClick(saved.getChildAt(0), 0, 0);
		StoresTest.shows((Activity) AppRun.open(AppRun.nextStarted()), R.id.onlineUserList, "ss3bob");
		// Delete on the row removes the saved search and leaves the popup list empty.
		saved.getChildAt(0).findViewById(R.id.delete).performClick();
		StoresTest.shows(saved);
	}

	@Test
	public void historySearchByRangeAndUserOpensThatTypesBox() throws Exception {
		String[] ids = {AppRun.signUp("ss4ann", "pw"), AppRun.signUp("ss4bob", "pw"), AppRun.signUp("ss4cy", "pw")};
		// Sends three messages to ann: a video from bob, a video from cy and a text from cy. Each
		// body is sent Base64-encoded.
		for (String[] m : new String[][] {{ids[1], "Video", "old"}, {ids[2], "Video", "new"}, {ids[2], "Text", "text"}})
			MessagesTest.soap("SendMesssges", "strStatus", "0", "strStoreId", "0", "strDeviceId", m[0], "strMessage", Base64.encodeBytes(m[2].getBytes()), "strSubject", "",
					"strType", m[1], "strPrevStatus", "0", "strToDeviceId", ids[0], "strMessageId", "0", "strIsPublic", "true");
		// The third-last message is bob's video, the first of the three. It is backdated 10 days,
		// so only last month covers it.
		Epic411Server.MESSAGES.get(Epic411Server.MESSAGES.size() - 3).f.put("SendingDate", StoresTest.daysAgo(10));
		Epic411_HistorySearch history = social("ss4ann", R.id.history);
		// The checks run in this order: a search checkbox, then a user name once user search is
		// ticked, then a message type.
		StoresTest.toast(history, R.id.rewCancel, "Please select search checkbox!");
		history.findViewById(R.id.userSelection).performClick();
		StoresTest.toast(history, R.id.rewCancel, "Please enter userName!");
		history.findViewById(R.id.last_Week).performClick();
		StoresTest.toast(history, R.id.rewCancel, "Please select Message Type!");
		((Spinner) history.findViewById(R.id.msgType)).setSelection(2);
		// Message type row 2 opens the video box, and last week finds only cy's video.
		Epic411_VideoNotifications video = AppRun.press(history, R.id.rewCancel);
		MessagesTest.waitForRow(video, "ss4cy");
		assertEquals(1, MessagesTest.rows(video).getChildCount());
		// Last month also covers bob's 10-day-old video, which gives two rows.
		history.findViewById(R.id.last_month).performClick();
		video = AppRun.press(history, R.id.rewCancel);
		MessagesTest.waitForRow(video, "ss4bob");
		assertEquals(2, MessagesTest.rows(video).getChildCount());
		// Ticking user search with ss4bob narrows the month's videos to bob's single video.
		history.findViewById(R.id.userSelection).performClick();
		StoresTest.setText(history, R.id.userName, "ss4bob");
		video = AppRun.press(history, R.id.rewCancel);
		MessagesTest.waitForRow(video, "ss4bob");
		assertEquals(1, MessagesTest.rows(video).getChildCount());
		history.findViewById(R.id.rewCancel).performClick();
		((Spinner) history.findViewById(R.id.msgType)).setSelection(1);
		// The screen started by the click above is checked by its class only and is not opened.
		assertEquals(Epic411_VideoNotifications.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// Tapping bob's row lists his messages and fills Home's static MessageID list with one
		// entry, a URL.
		Epic411_VideoNotificationsList bob = MessagesTest.tapRow(video, "ss4bob");
		MessagesTest.waitForRow(bob, "ss4bob");
		assertEquals(1, Epic411_Home.MessageID.size());
		// Fetching that URL returns the raw body "old", not its Base64 form.
		assertEquals("old", new String(Epic411Server.read(new URL(Epic411_Home.MessageID.get(0).toString()).openStream())));
	}
}
