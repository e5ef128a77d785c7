/*
 * Robolectric tests that drive the app's text message screens against the in-process
 * Epic411Server, with helpers that MediaMessagesTest also imports. friends signs users up and
 * links each to the first, send and soap call the server as the app would, and box, tapRow, arrow
 * and popup move through the screens. Checks read the rows of the shared textMsgList, the row text
 * colours, dialogs and toasts, plus static lists on Epic411_Home and Epic411_Constant. Most steps
 * poll with AppRun.waitFor, because screens load their data asynchronously.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Settings.Epic411_facebookPost;
import com.ralrinia.epic411.notifications.Epic411_AudioNotifications;
import com.ralrinia.epic411.notifications.Epic411_ReadText;
import com.ralrinia.epic411.notifications.Epic411_TextReply;
import com.ralrinia.epic411.server.Epic411Server;
import com.ralrinia.epic411.utilities.encryption;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Text messages between friends through the message screens; the second user is the other party. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Every user signed up by these tests shares this password, which logIn uses too.
	 */
	static final String PASSWORD = "secret1";

	/** Calls a SOAP method as the app does (name, value, …) and gives its result as text. */
	static String soap(String method, String... nameValues) throws Exception {
		// The answer is read from the property named after the method plus "Result". For example,
		// SendMesssges is read from SendMesssgesResult.
		return AppRun.call(method, nameValues).getProperty(method + "Result").toString();
	}

	/** Signs the users up and makes each a friend of the first (request, then accept); gives their device ids. */
	static String[] friends(String... names) throws Exception {
		// Makes sure the server is running before any sign-up.
		AppRun.startServer();
		String[] ids = new String[names.length];
		for (int i = 0; i < names.length; i++)
			ids[i] = AppRun.signUp(names[i], PASSWORD);
		// For each later user, the first sends a request with status "2" and that user answers
		// with status "1". ids[0] thus ends up a friend of every other user, but the others are
		// not friends with each other.
		for (int i = 1; i < names.length; i++) {
			soap("SendFriendrequestToEpicUser", "strDeviceId", ids[0], "strStatus", "2", "strToDeviceId", ids[i]);
			soap("SendFriendrequestToEpicUser", "strDeviceId", ids[i], "strStatus", "1", "strToDeviceId", ids[0]);
		}
		return ids;
	}

	/** A new text message, sent as the compose screen sends it. */
	static void send(String from, String to, String subject, String text, boolean isPublic) throws Exception {
		// Text and subject are both passed through encryption.encryptString, and the type is
		// always "Text".
		soap("SendMesssges", "strStatus", "0", "strStoreId", "0", "strDeviceId", from, "strMessage", encryption.encryptString(text),
				"strSubject", encryption.encryptString(subject), "strType", "Text", "strPrevStatus", "0", "strToDeviceId", to,
				"strMessageId", "0", "strIsPublic", "" + isPublic);
	}

	/** Logs in and opens the received (Read) or sent box of text messages from Home. */
	static <T extends Activity> T box(String user, int button, String row) throws Exception {
		// Presses the given button on Home (Read or sentMessage) and waits until a row with the
		// text shows.
		T box = AppRun.press(AppRun.logIn(user, PASSWORD), button);
		waitForRow(box, row);
		return box;
	}

	static ListView rows(Activity screen) {
		// Overviews and per-sender lists both use this list id, so every row helper works on
		// either kind of screen.
		return (ListView) screen.findViewById(R.id.textMsgList);
	}

	static void waitForRow(final Activity screen, final String text) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(rows(screen)).contains(text);
			}
		});
	}

	/** The position of the row showing the text. */
	static int row(Activity screen, String text) {
		// Searches only the child views that currently exist. The index it returns is a child
		// index, which matches the adapter position only while the list is not scrolled; a missing
		// row fails the test.
		for (int i = 0; i < rows(screen).getChildCount(); i++)
			if (AppRun.screenText(rows(screen).getChildAt(i)).contains(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	static <T extends Activity> T tapRow(Activity screen, String text) throws Exception {
		int i = row(screen, text);
		// Uses the child index as both position and id, then opens the activity this tap started.
		rows(screen).performItemClick(rows(screen).getChildAt(i), i, i);
		return AppRun.open(AppRun.nextStarted());
	}

	/** Taps the row's arrow: the per-message menu in a sender's list, read in an overview. */
	static void arrow(Activity screen, String text) {
		rows(screen).getChildAt(row(screen, text)).findViewById(R.id.selectUser).performClick();
	}

	static void popup(int button) {
		// Clicks inside the most recently shown popup window, so each call acts on whatever popup
		// the previous step opened.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** Waits until the request in flight has been answered (its progress dialog closed). */
	static void settle() throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the latest dialog stops showing; the idle that follows runs the work
				// the answer posted.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on show asking the question. */
	static AlertDialog dialog(String question) {
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.isShowing() && shown instanceof AlertDialog && question.equals(shadowOf((AlertDialog) shown).getMessage().toString()))
				return (AlertDialog) shown;
		throw new AssertionError("no dialog " + question);
	}

	static String text(Activity screen, int id) {
		TextView view = (TextView) screen.findViewById(id);
		// A hidden view reads as "", so a count of zero, which the screens hide, compares equal to
		// "".
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	static int colour(Activity screen, String text) {
		// Reads the row's userInfo text colour, which the tests use as the read state: black
		// unread, grey read, blue replied.
		return ((TextView) rows(screen).getChildAt(row(screen, text)).findViewById(R.id.userInfo)).getCurrentTextColor();
	}

	@Test
	public void sendTextToFriend() throws Exception {
		friends("m1ann", "m1bob");
		Epic411_Home home = AppRun.logIn("m1ann", PASSWORD);
		Activity pick = AppRun.press(home, R.id.send);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The picker has loaded once m1bob is in Home's EstablishmentName list.
				return Epic411_Home.EstablishmentName.contains("m1bob");
			}
		});
		pick.findViewById(R.id.textMsg).performClick();
		// Sending with no friend ticked only shows a toast.
		assertEquals("Atlease select one user from the List", ShadowToast.getTextOfLatestToast());
		ListView friends = (ListView) pick.findViewById(R.id.onlineUserList);
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		Activity compose = AppRun.press(pick, R.id.textMsg);
		compose.findViewById(R.id.sendText).performClick();
		// An empty body is refused with a toast before anything is sent.
		assertEquals("Please enter messgae!", ShadowToast.getTextOfLatestToast());
		((EditText) compose.findViewById(R.id.msgBody)).setText("hello bob");
		compose.findViewById(R.id.sendText).performClick();
		AppRun.waitForToast("Message Sent Successfully!");
		waitForRow(AppRun.press(home, R.id.sentMessage), "Sent To: m1bob");
		waitForRow(box("m1bob", R.id.Read, "Sent By: m1ann"), "hello bob");
	}

	@Test
	public void receivedBoxesOfEachTypeWithCounts() throws Exception {
		String[] ids = friends("m2ann", "m2bob");
		// Two audio messages, one photo and one text message from m2bob.
		for (String type : new String[] {"Audio", "Audio", "Banner", "Text"})
			soap("SendMesssges", "strStatus", "0", "strStoreId", "0", "strDeviceId", ids[1], "strMessage", "Text", "strSubject", "",
					"strType", type, "strPrevStatus", "0", "strToDeviceId", ids[0], "strMessageId", "0", "strIsPublic", "true");
		Epic411_Home home = AppRun.logIn("m2ann", PASSWORD);
		SharedPreferences prefs = home.getSharedPreferences(Epic411_Home.PREF_Name, 0);
		// "Audio/2" makes Read open the audio box.
		prefs.edit().putBoolean(Epic411_Home.IsNewMessage, true).putString(Epic411_Home.MesType, "Audio/2").commit();
		Activity audio = AppRun.press(home, R.id.Read);
		assertTrue(audio instanceof Epic411_AudioNotifications);
		waitForRow(audio, "Sent By: m2bob");
		// Opening the box clears the new-message flag.
		assertFalse(prefs.getBoolean(Epic411_Home.IsNewMessage, true));
		// The two audio messages from one sender share a single row.
		assertEquals(1, rows(audio).getChildCount());
		// Counts per type, in the order text, audio, video, photo. There is no video, so its
		// hidden count reads "".
		assertEquals(Arrays.asList("1", "2", "", "1"), Arrays.asList(text(audio, R.id.txtCount), text(audio, R.id.audioCount),
				text(audio, R.id.videoCount), text(audio, R.id.photoCount)));
		assertEquals(Color.BLACK, colour(audio, "m2bob"));
		Activity text = AppRun.press(audio, R.id.textMsg);
		// Switching tabs closes the box that was open.
		assertTrue(audio.isFinishing());
		waitForRow(text, "Text");
		waitForRow(AppRun.press(text, R.id.PhotoMsg), "Sent By: m2bob");
	}

	@Test
	public void sentBoxDeletesTickedMessagesOnTheSendersSideOnly() throws Exception {
		String[] ids = friends("m3ann", "m3bob");
		send(ids[0], ids[1], "", "one", true);
		send(ids[0], ids[1], "", "two", true);
		Activity sent = box("m3ann", R.id.sentMessage, "Sent To: m3bob");
		assertEquals("Sent Messages", text(sent, R.id.title));
		Activity list = tapRow(sent, "m3bob");
		waitForRow(list, "one");
		assertEquals("Delete Messages", text(list, R.id.title));
		// In the sent list the arrow ticks a message for deletion instead of opening a menu.
		arrow(list, "one");
		arrow(list, "two");
		list.findViewById(R.id.deleteORB).performClick();
		AppRun.waitForToast("Message has been deleted successfully!");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After deleting both messages, the sender's list in Home is empty.
				return Epic411_Home.FullNameID.isEmpty();
			}
		});
		// The recipient still has the messages.
		waitForRow(tapRow(box("m3bob", R.id.Read, "m3ann"), "m3ann"), "one");
	}

	@Test
	public void overviewShowsEachSendersNewestAndListShowsOneSender() throws Exception {
		String[] ids = friends("m4ann", "m4bob", "m4carl");
		send(ids[1], ids[0], "", "b1", true);
		send(ids[1], ids[0], "", "b2", true);
		send(ids[2], ids[0], "", "c1", true);
		Activity inbox = box("m4ann", R.id.Read, "c1");
		// One row per sender, showing that sender's newest message.
		assertEquals(2, rows(inbox).getChildCount());
		assertTrue(AppRun.screenText(rows(inbox)).contains("b2"));
		Activity bob = tapRow(inbox, "m4bob");
		waitForRow(bob, "b1");
		assertEquals("m4bob", text(bob, R.id.title));
		assertEquals(2, rows(bob).getChildCount());
		// Within a sender's list, newer messages come first.
		assertTrue(row(bob, "b2") < row(bob, "b1"));
	}

	@Test
	public void readingMarksReadAndPrivateMessagesAskForReplyThenLeave() throws Exception {
		String[] ids = friends("m5amy", "m5ben");
		send(ids[1], ids[0], "", "public note", true);
		Activity inbox = box("m5amy", R.id.Read, "public note");
		assertEquals("1", text(inbox, R.id.txtCount));
		Activity list = tapRow(inbox, "m5ben");
		waitForRow(list, "public note");
		assertEquals(Color.BLACK, colour(list, "public note"));
		Epic411_TextReply read = tapRow(list, "public note");
		assertEquals("public note", ((EditText) read.findViewById(R.id.msgBody)).getText().toString());
		// A public message opens read-only, with the send button hidden.
		assertEquals(View.GONE, read.findViewById(R.id.sendText).getVisibility());
		final Activity shown = list;
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return colour(shown, "public note") == Color.GRAY;
			}
		});
		send(ids[1], ids[0], "", "secret note", false);
		inbox = box("m5amy", R.id.Read, "secret note");
		// The arrow on a private message in the overview asks about a private reply and opens
		// ReadText.
		arrow(inbox, "secret note");
		dialog("Do you want to reply private message?");
		Epic411_ReadText secret = AppRun.open(AppRun.nextStarted());
		assertEquals("secret note", ((EditText) secret.findViewById(R.id.msgBody)).getText().toString());
		inbox = box("m5amy", R.id.Read, "public note");
		// Once both messages have been read, the unread text count is hidden.
		assertEquals("", text(inbox, R.id.txtCount));
	}

	@Test
	public void replyFromMenuCarriesSubjectAndMarksReplied() throws Exception {
		String[] ids = friends("m6ann", "m6bob");
		send(ids[1], ids[0], "Lunch", "at noon?", true);
		Activity list = tapRow(box("m6ann", R.id.Read, "at noon?"), "m6bob");
		waitForRow(list, "at noon?");
		arrow(list, "at noon?");
		popup(R.id.msgReply);
		popup(R.id.TextMessage);
		Activity compose = AppRun.open(AppRun.nextStarted());
		((EditText) compose.findViewById(R.id.msgBody)).setText("yes");
		compose.findViewById(R.id.sendText).performClick();
		AppRun.waitForToast("Message Sent Successfully!");
		assertTrue(compose.isFinishing());
		waitForRow(list = tapRow(box("m6ann", R.id.Read, "at noon?"), "m6bob"), "at noon?");
		// A message that has been replied to shows blue.
		assertEquals(Color.BLUE, colour(list, "at noon?"));
		waitForRow(tapRow(box("m6bob", R.id.Read, "yes"), "m6ann"), "yes");
		// The reply's subject is the original subject with "Re:" in front.
		assertEquals("Re:Lunch", encryption.decryptString(Epic411_Home.MessageSubjectID.get(0).toString()));
	}

	@Test
	public void deleteAndReportOneMessageThenSortStillReloads() throws Exception {
		String[] ids = friends("m7ann", "m7bob");
		send(ids[1], ids[0], "", "keep me", true);
		send(ids[1], ids[0], "", "drop me", true);
		Activity list = tapRow(box("m7ann", R.id.Read, "drop me"), "m7bob");
		waitForRow(list, "keep me");
		arrow(list, "drop me");
		popup(R.id.msg_delete);
		dialog("Do you want to delete this message?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitForToast("Message has been deleted successfully!");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only one of the two messages is left.
				return Epic411_Home.FullNameID.size() == 1;
			}
		});
		arrow(list, "keep me");
		popup(R.id.Report);
		popup(R.id.Threat);
		popup(R.id.submit);
		AppRun.waitForToast("Report submitted successfully!");
		send(ids[1], ids[0], "", "new one", true);
		list.findViewById(R.id.sortButton).performClick();
		popup(R.id.SortByDate);
		// Sorting reloads from the server, so a message sent after the screen opened appears.
		waitForRow(list, "new one");
	}

	@Test
	public void sortByNameThenDateSendsTheOrderAndToggles() throws Exception {
		String[] ids = friends("m8ann", "m8zed", "m8abe");
		send(ids[1], ids[0], "", "z1", true);
		send(ids[2], ids[0], "", "a1", true);
		send(ids[1], ids[0], "", "z2", true);
		Activity inbox = box("m8ann", R.id.Read, "a1");
		// The first sort press sets the order opposite to the current one, so the expected first
		// name depends on the order at the start. The second press swaps it back.
		boolean ascending = Epic411_Constant.UserSortOrder.equals("username");
		for (final String first : ascending ? new String[] {"m8abe", "m8zed"} : new String[] {"m8zed", "m8abe"}) {
			inbox.findViewById(R.id.sortButton).performClick();
			popup(R.id.SortByUserName);
			settle();
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Epic411_Home.FullName.get(0).equals(first);
				}
			});
		}
		final Activity zed = tapRow(inbox, "m8zed");
		// Two date sorts in a sender's list: the first puts z2 on top, the second z1.
		for (final String first : new String[] {"z2", "z1"}) {
			zed.findViewById(R.id.sortButton).performClick();
			popup(R.id.SortByDate);
			settle();
			assertEquals(0, row(zed, first));
		}
	}

	@Test
	public void shareOnFacebookOnlyForPublicMessages() throws Exception {
		String[] ids = friends("m9ann", "m9bob");
		send(ids[1], ids[0], "Hi", "there", true);
		Activity list = tapRow(box("m9ann", R.id.Read, "there"), "m9bob");
		waitForRow(list, "there");
		arrow(list, "there");
		popup(R.id.facebook);
		assertEquals(Epic411_facebookPost.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// The post text is the subject and the body joined by a newline.
		assertEquals("Hi\nthere", Epic411_Constant.facebookDis);
		assertEquals("https://play.google.com/store/apps/details?id=com.ralrinia.epic411", Epic411_Constant.facebookLink);
		send(ids[1], ids[0], "", "hush", false);
		list.findViewById(R.id.sortButton).performClick();
		popup(R.id.SortByDate);
		waitForRow(list, "hush");
		arrow(list, "hush");
		// For a private message, the Facebook item in the popup is hidden.
		assertEquals(View.GONE, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.facebook).getVisibility());
	}

	@Test
	public void readTextFromTheOverviewActsOnThatMessageWhateverListWasOpen() throws Exception {
		final String[] ids = friends("m10ann", "m10bob", "m10cal");
		send(ids[1], ids[0], "", "from bob", true);
		send(ids[2], ids[0], "", "cal 1", true);
		send(ids[2], ids[0], "", "cal 2", true);
		final Activity inbox = box("m10ann", R.id.Read, "from bob");
		// Opens m10cal's list first, so any stale state from it would show up below.
		waitForRow(tapRow(inbox, "m10cal"), "cal 1");
		// Reading m10bob's message from the overview must act on that message and not on the list
		// opened last.
		arrow(inbox, "from bob");
		Epic411_ReadText read = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return colour(inbox, "from bob") == Color.GRAY;
			}
		});
		Activity compose = AppRun.press(read, R.id.reply);
		((EditText) compose.findViewById(R.id.msgBody)).setText("hi bob");
		compose.findViewById(R.id.sendText).performClick();
		AppRun.waitForToast("Message Sent Successfully!");
		// The reply was stored for m10bob, in encrypted form.
		assertTrue(soap("GetMessages", "strDeviceId", ids[1], "strType", "Text", "strSortOrder", "sendingdate").contains(encryption.encryptString("hi bob")));
		read.findViewById(R.id.option).performClick();
		popup(R.id.Report);
		popup(R.id.Other);
		popup(R.id.submit);
		AppRun.waitForToast("Report submitted successfully!");
		for (Epic411Server.Message m : Epic411Server.MESSAGES)
			assertEquals(m.get("ToDeviceId").equals(ids[0]) && m.get("DeviceId").equals(ids[1]), m.get("ReportedBy").equals(ids[0]));
	}

	@Test
	public void afterACallTheListStillAnswersDelete() throws Exception {
		String[] ids = friends("m11ann", "m11bob");
		send(ids[1], ids[0], "", "call me", true);
		send(ids[1], ids[0], "", "ring back", true);
		Activity list = tapRow(box("m11ann", R.id.Read, "ring back"), "m11bob");
		waitForRow(list, "call me");
		arrow(list, "call me");
		popup(R.id.msgReply);
		popup(R.id.VideoCall);
		// The test calls GetCallNature itself, after the call started from the menu.
		soap("GetCallNature", "strDeviceId", ids[1], "strToDeviceId", ids[0]);
		arrow(list, "call me");
		popup(R.id.msg_delete);
		dialog("Do you want to delete this message?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitForToast("Message has been deleted successfully!");
		// The delete still goes through after the call, and the other message stays listed.
		waitForRow(list, "ring back");
		Epic411_TextReply read = tapRow(list, "ring back");
		read.findViewById(R.id.call).performClick();
		popup(R.id.Voice_call);
		AppRun.nextStarted();
		ShadowToast.reset();
		read.findViewById(R.id.del).performClick();
		dialog("Do you want to delete this message?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitForToast("Message has been deleted successfully!");
		// Deleting from the read screen closes that screen.
		assertTrue(read.isFinishing());
	}
}
