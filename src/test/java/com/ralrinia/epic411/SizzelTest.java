/*
 * Robolectric tests that drive the Sizzel chat-room screens end to end against a server started
 * before each test. Helpers sign users up with the password pw and log them in. Others open the
 * home chat popup, click a button and open the activity that click started, read and tap rows of
 * the textMsgList list, confirm alert dialogs, and fill the room-create form. reply turns a SOAP
 * service callback into a return value. find and privateRoom use it to look up room ids and add
 * members through Epic411_Constant directly rather than through screens. Each test uses its own
 * tagged names, such as c1ann and Nook1, so text checks only match that test's users and rooms.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrinia.epic411.ORBBytesHome.Epic411_TextReplyMessage;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Sizzel.*;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SizzelTest {
	/**
	 * Runs before every test, so each test starts with AppRun.startServer() already called.
	 */
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	/**
	 * Later tests log back in with AppRun.logIn(user, "pw"), so every helper user must keep this
	 * same password.
	 */
	private static Epic411_Home home(String user) throws Exception {
		AppRun.signUp(user, "pw");
		return AppRun.logIn(user, "pw");
	}

	/** Home's chat popup, one of its buttons, and the screen it opens. */
	private static <T extends Activity> T chat(Epic411_Home home, int button) throws Exception {
		// The popup shown by this click is read back as the application's latest popup window, so
		// the click must come before that lookup.
		home.findViewById(R.id.Sizzel_chat).performClick();
		return click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), button);
	}

	/**
	 * The view can be an activity's decor view or a popup's content view. The result is the
	 * activity the click started, opened as whatever type T the caller assigns it to.
	 */
	private static <T extends Activity> T click(View screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		return AppRun.open(AppRun.nextStarted());
	}

	/**
	 * Builds a fresh row view from the adapter with a null convertView, so it works for any
	 * adapter position, including rows not laid out on screen.
	 */
	private static View row(Activity screen, int i) {
		ListView list = (ListView) screen.findViewById(R.id.textMsgList);
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Joins the screen text of every adapter row with no separator, so callers should test it only
	 * with contains, startsWith or isEmpty.
	 */
	private static String rows(Activity screen) {
		String text = "";
		for (int i = 0; i < ((ListView) screen.findViewById(R.id.textMsgList)).getCount(); i++)
			text += AppRun.screenText(row(screen, i));
		return text;
	}

	/** Taps the list row showing the text, once it shows; gives the row's popup. */
	private static View tap(Activity screen, String text) throws Exception {
		// The list may fill after the screen opens, so this waits until some row shows the text
		// before searching for its position.
		AppRun.waitFor(() -> rows(screen).contains(text));
		ListView list = (ListView) screen.findViewById(R.id.textMsgList);
		int i = 0;
		// Scans rows from 0 and stops at the first one whose text contains the given text. A short
		// text such as "Den2" therefore picks the earliest matching row.
		while (!AppRun.screenText(row(screen, i)).contains(text))
			i++;
		// No row view is passed; position and id are both i, which is enough for the list's
		// item-click listener to open the row's popup.
		list.performItemClick(null, i, i);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Checks the message of the newest alert dialog, then presses its positive button so the
	 * action it guards goes ahead.
	 */
	private static void dialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Creates a room on the create screen as the user logged in last. */
	private static void room(String name, String topic, boolean isPublic) throws Exception {
		// Opens the create screen by intent, not through the chat popup, so the author is whoever
		// AppRun logged in last.
		Activity form = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), Epic411_SizzelChatRoom.class));
		((EditText) form.findViewById(R.id.room_Name)).setText(name);
		((EditText) form.findViewById(R.id.room_dis)).setText(topic);
		// Rooms are private unless private_public is clicked; listAndDeleteRooms shows a room made
		// with false listed under privateRoom.
		if (isPublic)
			form.findViewById(R.id.private_public).performClick();
		form.findViewById(R.id.regSubmit).performClick();
		WallRun.toast("Chat Room created successfully!");
	}

	/**
	 * The one-element array lets the anonymous callback hand its result out. setServerError
	 * ignores errors, so the method only returns once getServerValues has delivered a non-null
	 * result.
	 */
	private static SoapObject reply(Consumer<OnWebServiceProcessXML> call) throws Exception {
		SoapObject[] reply = {null};
		call.accept(new OnWebServiceProcessXML() {
			public void getServerValues(SoapObject result, int id, boolean success) {
				reply[0] = result;
			}

			public void setServerError(int id, String error) {
			}
		});
		AppRun.waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** The room's id and the user's request status in it, as the room search gives them. */
	private static String[] find(Activity home, String name) throws Exception {
		// Searches by name, using the "name" mode and the current device id, then parses the reply
		// under SearchChatRoomsResult before reading the parsed lists on Epic411_Home.
		Epic411_Constant.parseSizzelChatRoom(reply(l -> Epic411_Constant.SearchRequest(name, Epic411_Constant.Epic411_DeviceId, "name", home, l)), "SearchChatRoomsResult");
		// Takes the first room with exactly this name, so test room names must be unique. A name
		// that is absent gives index -1, and get then throws.
		int i = Epic411_Home.SizzleRoomName.indexOf(name);
		return new String[] {Epic411_Home.SizzleRoomId.get(i).toString(), Epic411_Home.SizzelRequestStatus.get(i).toString()};
	}

	/** A private room of owner's with member (asked and accepted): its id. */
	private static String privateRoom(String owner, String member, String name) throws Exception {
		Epic411_Home home = home(owner);
		room(name, "", false);
		// AppRun.signUp returns the new user's id, which becomes the member id passed to
		// AddChatToUsers.
		String id = find(home, name)[0], memberId = AppRun.signUp(member, "pw");
		// Mode 1 records the member's join request and mode 2 accepts it, matching "asked and
		// accepted". Each call waits for its reply before the next one is sent.
		reply(l -> Epic411_Constant.AddChatToUsers(1, memberId, id, home, l));
		reply(l -> Epic411_Constant.AddChatToUsers(2, memberId, id, home, l));
		return id;
	}

	@Test
	public void createRoom() throws Exception {
		Activity form = chat(home("c1ann"), R.id.SizzleRoom);
		EditText author = (EditText) form.findViewById(R.id.authorName);
		// The author field starts filled with the logged-in user's name.
		assertEquals("c1ann", author.getText().toString());
		form.findViewById(R.id.regSubmit).performClick();
		WallRun.toast("Please enter Chat Room Name!");
		((EditText) form.findViewById(R.id.room_Name)).setText("Nook1");
		// A single space is refused like an empty author, so the form checks the text after
		// trimming blanks.
		author.setText(" ");
		form.findViewById(R.id.regSubmit).performClick();
		WallRun.toast("Please enter Author Name!");
		author.setText("Ann C");
		form.findViewById(R.id.regSubmit).performClick();
		WallRun.toast("Chat Room created successfully!");
		// A successful create closes the form.
		assertTrue(form.isFinishing());
	}

	@Test
	public void listAndDeleteRooms() throws Exception {
		home("l2ann");
		room("Lobby2", "talk", true);
		room("Den2", "quiet", false);
		home("l2bob");
		room("Attic2", "", false);
		// Logs back in as l2ann because home("l2bob") made bob the current user.
		Activity list = chat(AppRun.logIn("l2ann", "pw"), R.id.viewSizzal);
		// A public row reads name, then "Created By: " and the author, then the topic, one per
		// line.
		tap(list, "Lobby2\nCreated By: l2ann\ntalk");
		assertFalse(rows(list).contains("Den2"));
		// The privateRoom tab lists private rooms of every user: Attic2 by l2bob and Den2 by
		// l2ann, but not the public Lobby2.
		list = click(list.getWindow().getDecorView(), R.id.privateRoom);
		tap(list, "Attic2");
		assertTrue(rows(list).contains("Den2") && !rows(list).contains("Lobby2"));
		// My_Room lists only the current user's rooms, public and private alike, so l2bob's Attic2
		// is absent.
		list = click(list.getWindow().getDecorView(), R.id.My_Room);
		tap(list, "Lobby2");
		assertFalse(rows(list).contains("Attic2"));
		tap(list, "Den2").findViewById(R.id.delete).performClick();
		dialog("Do you want to delete this room?");
		WallRun.toast("Sizzel chat room deleted successfully!");
		// Copies the list into a final local so the lambdas below can capture it.
		Activity mine = list;
		AppRun.waitFor(() -> !rows(mine).contains("Den2"));
		assertTrue(rows(mine).contains("Lobby2"));
	}

	@Test
	public void joinPrivateRoom() throws Exception {
		home("j3ann");
		room("Den3", "", false);
		Activity list = chat(home("j3bob"), R.id.viewSizzal);
		View popup = tap(click(list.getWindow().getDecorView(), R.id.privateRoom), "Den3");
		assertEquals("Join Chat", ((Button) popup.findViewById(R.id.chatRequest)).getText());
		popup.findViewById(R.id.chatRequest).performClick();
		// Joining a private room first shows this dialog; confirming it sends the request.
		dialog("For Join chat you need to become member of this room.");
		WallRun.toast("Request sent Successfully!");
		list = chat(AppRun.logIn("j3bob", "pw"), R.id.viewSizzal);
		tap(click(list.getWindow().getDecorView(), R.id.privateRoom), "Den3").findViewById(R.id.chatRequest).performClick();
		// Pressing the button again while the request is pending only reports that the owner has
		// not accepted.
		WallRun.toast("Your request did not accept by onwer!");

		list = chat(AppRun.logIn("j3ann", "pw"), R.id.viewSizzal);
		// The owner reaches pending requests from the room's popup in My_Room, through the request
		// button.
		Activity requests = click(tap(click(list.getWindow().getDecorView(), R.id.My_Room), "Den3"), R.id.request);
		AppRun.waitFor(() -> rows(requests).contains("j3bob"));
		// A request is only acted on after its selectUser box is ticked; once accepted, the list
		// empties.
		row(requests, 0).findViewById(R.id.selectUser).performClick();
		requests.findViewById(R.id.AcceptRequest).performClick();
		WallRun.toast("Request Accepted Successfully");
		AppRun.waitFor(() -> rows(requests).isEmpty());

		list = chat(AppRun.logIn("j3bob", "pw"), R.id.viewSizzal);
		popup = tap(click(list.getWindow().getDecorView(), R.id.privateRoom), "Den3");
		// After acceptance the same button reads "Enter Room" and opens the room's thread screen.
		assertEquals("Enter Room", ((Button) popup.findViewById(R.id.chatRequest)).getText());
		assertEquals(Epic411_RoomChatThread.class.getName(), click(popup, R.id.chatRequest).getClass().getName());
	}

	@Test
	public void ownerRejectsOnlyTickedPeople() throws Exception {
		Epic411_Home ann = home("r4ann");
		room("Den4", "", false);
		String id = find(ann, "Den4")[0], carl = AppRun.signUp("r4carl", "pw");
		// The request is filed directly through the service with mode 1, leaving it pending for
		// the owner.
		reply(l -> Epic411_Constant.AddChatToUsers(1, carl, id, ann, l));
		Activity list = chat(ann, R.id.viewSizzal);
		Activity requests = click(tap(click(list.getWindow().getDecorView(), R.id.My_Room), "Den4"), R.id.request);
		AppRun.waitFor(() -> rows(requests).contains("r4carl"));
		// Rejecting with no row ticked only shows this toast and leaves the request in place.
		requests.findViewById(R.id.reject).performClick();
		assertEquals("Atlease select one user from the List", ShadowToast.getTextOfLatestToast());
		row(requests, 0).findViewById(R.id.selectUser).performClick();
		requests.findViewById(R.id.reject).performClick();
		WallRun.toast("Request Rejected Successfully");
		AppRun.waitFor(() -> rows(requests).isEmpty());
		AppRun.logIn("r4carl", "pw");
		// find reads the status for the device logged in last, hence the log-in as r4carl. "0" is
		// the status left once the request is rejected.
		assertEquals("0", find(ann, "Den4")[1]);
	}

	@Test
	public void membersAndTheirProfiles() throws Exception {
		privateRoom("r5ann", "r5bob", "Den5");
		Activity list = chat(AppRun.logIn("r5bob", "pw"), R.id.viewSizzal);
		Activity members = click(tap(click(list.getWindow().getDecorView(), R.id.privateRoom), "Den5"), R.id.ViewMemeber);
		AppRun.waitFor(() -> rows(members).contains("r5bob"));
		// The owner is listed before the member.
		assertTrue(rows(members).startsWith("r5ann"));
		// For a member who is not the owner, RLayout_70 and the per-row selectUser boxes are
		// hidden.
		assertEquals(View.GONE, members.findViewById(R.id.RLayout_70).getVisibility());
		assertEquals(View.GONE, row(members, 0).findViewById(R.id.selectUser).getVisibility());
		row(members, 0).findViewById(R.id.userImage).performClick();
		assertEquals(Epic411_ProfileView.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// Tapping a member's picture opens the profile screen and sets Epic411_Constant.ToDeviceId
		// to that member's device id, expected here as md5 of "r5ann" + "r5ann-phone".
		assertEquals(Epic411_Constant.md5("r5ann" + "r5ann-phone"), Epic411_Constant.ToDeviceId);
	}

	@Test
	public void searchRooms() throws Exception {
		home("s6ann");
		room("Lobby6", "jazz", true);
		room("Den6", "", false);
		Activity search = chat(home("s6bob"), R.id.SizzleName);
		// rewCancel runs the search. Its checks come in order: a search box must be ticked, then a
		// name entered, then some room must match.
		search.findViewById(R.id.rewCancel).performClick();
		assertEquals("Please select search checkbox!", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.nameSelection).performClick();
		search.findViewById(R.id.rewCancel).performClick();
		assertEquals("Please enter Name!", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.Name)).setText("nowhere6");
		search.findViewById(R.id.rewCancel).performClick();
		WallRun.toast("No Record Found!");
		((EditText) search.findViewById(R.id.Name)).setText("6");
		Activity found = click(search.getWindow().getDecorView(), R.id.rewCancel);
		// A public room in the results opens its thread at once, while a private one asks for
		// membership as in joinPrivateRoom.
		assertEquals(Epic411_RoomChatThread.class.getName(), click(tap(found, "Lobby6"), R.id.chatRequest).getClass().getName());
		tap(found, "Den6").findViewById(R.id.chatRequest).performClick();
		dialog("This is Private Room! For Join chat you need to become member of this room.");
		WallRun.toast("Request sent Successfully!");
	}

	@Test
	public void chatInRoom() throws Exception {
		privateRoom("t7ann", "t7bob", "Den7");
		Activity list = chat(AppRun.logIn("t7bob", "pw"), R.id.viewSizzal);
		Activity thread = click(tap(click(list.getWindow().getDecorView(), R.id.privateRoom), "Den7"), R.id.chatRequest);
		// The thread screen shows the room's name.
		assertTrue(AppRun.screenText(thread.getWindow().getDecorView()).contains("Den7"));
		Activity compose = click(thread.getWindow().getDecorView(), R.id.AddMessage);
		assertEquals(Epic411_TextReplyMessage.class, compose.getClass());
		((EditText) compose.findViewById(R.id.msgBody)).setText("hello den");
		compose.findViewById(R.id.sendText).performClick();
		WallRun.toast("Message Sent Successfully!");
		// Sending closes the compose screen.
		assertTrue(compose.isFinishing());

		list = chat(AppRun.logIn("t7ann", "pw"), R.id.viewSizzal);
		Activity room = click(tap(click(list.getWindow().getDecorView(), R.id.My_Room), "Den7"), R.id.chatRequest);
		// Each thread row reads "Sent By: " and the sender, then the message on its own line.
		AppRun.waitFor(() -> rows(room).contains("Sent By: t7bob\nhello den\n"));
		assertEquals("ThreadConversation", Epic411_Constant.threadMethodName);
	}
}
