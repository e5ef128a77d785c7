/*
 * Robolectric tests of voice calls, presence and the SIP service, plus static helpers that
 * VideoCallTest also uses. A local server is started and users are signed up as friends. The
 * friend's phone is an AmsipTask engine registered at DOMAIN, whose events the tests read one at a
 * time while they drive the app's screens. Most waits go through AppRun.waitFor with a Callable
 * polled until it turns true. Call outcomes are checked in the call log database, the server's
 * stored CallStatus and the shadowed AudioManager. The @After method destroys the service each
 * test started, so no SIP layer carries over.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.video.EpicORB411Call;
import com.beldanix.vbyantisip.AmsipService;
import com.beldanix.vbyantisip.CallLogDB;
import com.beldanix.vbyantisip.PageActivity;
import com.beldanix.vbyantisip.PopupActivity;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.notifications.Epic411_TextReply;
import com.ralrinia.epic411.server.Epic411Server;
import com.ralrinia.epic411.utilities.encryption;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
	/**
	 * The port comes from the epic411.port system property and defaults to 8411, so the value is
	 * "localhost:8411" when the property is not set.
	 */
	static final String DOMAIN = "localhost:" + System.getProperty("epic411.port", "8411");

	/** The phone is switched off: its SIP layer stops. */
	@After
	public void stopService() {
		// No service exists when a test never started one. onDestroy is called directly so its SIP
		// layer stops before the next test.
		if (AmsipService.getService() != null)
			((AmsipService) AmsipService.getService()).onDestroy();
	}

	/** Signs up the users, the others friends of the first; gives their device ids. */
	static String[] friends(String... names) throws Exception {
		// Every element of the result is the id returned by signUp, in the order of the names.
		AppRun.startServer();
		String[] ids = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = AppRun.signUp(names[i], "pw");
			// min(i, 1) gives 0 for the first user's link to itself and 1 for each other user.
			// With three names the links are (0,0,0), (0,1,1), (1,0,1), (0,2,1) and (2,0,1).
			Epic411Server.setLink(ids[0], ids[i], Math.min(i, 1));
			Epic411Server.setLink(ids[i], ids[0], Math.min(i, 1));
		}
		return ids;
	}

	/** The other phone: an engine registered as the user. */
	static AmsipTask phone(String id) {
		AmsipTask phone = new AmsipTask();
		// The password is passed through encryption.encryptString, and anything but 200 fails the
		// test at once.
		assertEquals(200, phone.amregister(DOMAIN, id, encryption.encryptString("pw"), "sip:" + id + "@" + DOMAIN));
		return phone;
	}

	static String uri(String id) {
		return "sip:" + id + "@" + DOMAIN;
	}

	/** The phone's next event, which must be of the type. */
	static AmsipTask.Event event(final AmsipTask phone, String type) throws Exception {
		// The one-element array lets the anonymous Callable hand the polled event back. Each poll
		// calls amevent(50) until it returns non-null.
		final AmsipTask.Event[] e = new AmsipTask.Event[1];
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (e[0] = phone.amevent(50)) != null;
			}
		});
		// The next event must be of this type: an event of another type fails the test instead of
		// being skipped.
		assertEquals(type, e[0].type);
		return e[0];
	}

	static void waitShows(Activity screen, String text) throws Exception {
		waitShows(screen, text, true);
	}

	/**
	 * With shown false, the wait ends once the text is gone from the screen.
	 */
	static void waitShows(final Activity screen, final String text, final boolean shown) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(screen.getWindow().getDecorView()).contains(text) == shown;
			}
		});
	}

	/** The SIP status sent as the user's phone would. */
	static void status(String id, String to, String status, String nature) throws Exception {
		// Only the success callback sets the flag. A server error leaves it false, so the wait
		// does not end through that path.
		final boolean[] done = new boolean[1];
		Epic411_Constant.sendSipStatus(id, to, status, nature, RuntimeEnvironment.getApplication(), new OnWebServiceProcessXML() {
			public void getServerValues(SoapObject result, int id, boolean ok) {
				done[0] = true;
			}

			public void setServerError(int id, String error) {
			}
		});
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** Home → voice_video: the call list once its own friend list has come and shows its rows, and the phone is registered. */
	static EpicORB411Call callList(String user, final int rows) throws Exception {
		// Steps in order: log in, tap voice_video, open the started call list, settle, wait for
		// the rows, then wait for registration. With friends("ann14l", "bob14l", "cat14l"), Ann
		// has 2 rows.
		AppRun.logIn(user, "pw").findViewById(R.id.voice_video).performClick();
		final EpicORB411Call list = AppRun.open(AppRun.nextStarted());
		MessagesTest.settle();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) list.findViewById(R.id.callUserList)).getChildCount() == rows;
			}
		});
		registered(true);
		return list;
	}

	static View row(Activity list, int i) {
		// getChildAt indexes the views the ListView has laid out, in on-screen order.
		return ((ListView) list.findViewById(R.id.callUserList)).getChildAt(i);
	}

	static View popup(int id) {
		// Takes the app's latest popup window, so call it right after the click that shows the
		// popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** A voice call from the row's phone button, answered by the friend; gives the friend's invite. */
	static AmsipTask.Event call(Activity list, int i, AmsipTask friend) throws Exception {
		// Returns the invite so the caller can stop the session with its cid.
		row(list, i).findViewById(R.id.phone).performClick();
		popup(R.id.voice_call).performClick();
		PageActivity page = AppRun.open(AppRun.nextStarted());
		AmsipTask.Event e = event(friend, "invite");
		friend.amsessionanswer(e.cid, e.cid, 200, 1);
		waitShows(page, "Connected");
		return e;
	}

	/** Waits for the SIP registration (the EpicORB sipStatus). */
	static void registered(final boolean yes) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The default !yes makes a missing sipStatus key count as not yet in the wanted
				// state.
				return RuntimeEnvironment.getApplication().getSharedPreferences("EpicORB", 0).getBoolean("sipStatus", !yes) == yes;
			}
		});
	}

	/** Slides the popup's handle from one side to the other, once its surface exists. */
	static void slide(PopupActivity popup, boolean answer) {
		// The popup's surface is created by hand first. The handle is pressed 10 px from one edge
		// and dragged to 10 px from the other: with width 200, answering goes 10 → 190 and
		// rejecting goes 190 → 10.
		popup.surfaceCreated(null);
		View s = popup.findViewById(R.id.surface_home);
		float[] x = {10, s.getWidth() - 10};
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x[answer ? 0 : 1], 5, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x[answer ? 1 : 0], 5, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x[answer ? 1 : 0], 5, 0));
	}

	static int resource(android.graphics.drawable.Drawable d) {
		// The drawable's resource id, as recorded by Robolectric when the drawable was created.
		return shadowOf(d).getCreatedFromResId();
	}

	static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	/** The newest call log row: aor, isincoming, end_date > 0, description. */
	static String lastLog() {
		// The first row of fetchAllCallLog is taken as the newest, and columns 3, 4, 2 and 5 are
		// read. An outgoing call that ended normally gives, for example, "sip:… 0 true --".
		CallLogDB db = new CallLogDB(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.fetchAllCallLog();
		c.moveToFirst();
		String row = c.getString(3) + " " + c.getString(4) + " " + (c.getLong(2) > 0) + " " + c.getString(5);
		db.close();
		return row;
	}

	@Test
	public void callListShowsPresenceAndSorts() throws Exception {
		// Ann calls Cat and Cat answers, so Cat is on a call. Then Bob reports OnLine and Cat
		// reports OnCall.
		String[] ids = friends("ann14l", "bob14l", "cat14l");
		AmsipTask ann = phone(ids[0]), cat = phone(ids[2]);
		ann.amsessionstart(uri(ids[2]));
		AmsipTask.Event e = event(cat, "invite");
		cat.amsessionanswer(e.cid, e.cid, 200, 1);
		event(ann, "answer");
		status(ids[1], "", Epic411_Constant.OnLine, "");
		status(ids[2], "", Epic411_Constant.OnCall, "");
		EpicORB411Call list = callList("ann14l", 2);
		// The busy friend is listed first with the yellow icon, and the online friend second with
		// the green one.
		assertEquals("cat14l", ((TextView) row(list, 0).findViewById(R.id.tvMessage)).getText().toString());
		assertEquals(R.drawable.yellow, resource(row(list, 0).findViewById(R.id.SipStatusIcon).getBackground()));
		assertEquals(R.drawable.green, resource(row(list, 1).findViewById(R.id.SipStatusIcon).getBackground()));
		Epic411_Constant.UserSortOrder = "username_desc";
		// With the order set to username_desc, sorting by name must put bob14l right under the
		// Sort button.
		list.findViewById(R.id.sort).performClick();
		popup(R.id.SortByUserName).performClick();
		waitShows(list, "Sort\nbob14l");
	}

	@Test
	public void placeVoiceCall() throws Exception {
		String[] ids = friends("ann14p", "bob14p");
		AmsipTask bob = phone(ids[1]);
		EpicORB411Call list = callList("ann14p", 1);
		((ListView) list.findViewById(R.id.callUserList)).performItemClick(row(list, 0), 0, 0);
		PageActivity page = AppRun.open(AppRun.nextStarted());
		waitShows(page, "bob14p\nTrying");
		AmsipTask.Event e = event(bob, "invite");
		// The status line follows the friend's answers: Trying at first, Ringing after 180 and
		// Connected after 200.
		bob.amsessionanswer(e.cid, e.cid, 180, 0);
		waitShows(page, "bob14p\nRinging");
		bob.amsessionanswer(e.cid, e.cid, 200, 1);
		waitShows(page, "bob14p\nConnected");
	}

	@Test
	public void answerIncomingCall() throws Exception {
		String[] ids = friends("ann14r", "bob14r");
		// The call list is opened first so Ann is logged in and registered before Bob calls.
		callList("ann14r", 1);
		AmsipTask bob = phone(ids[1]);
		bob.amsessionstart(uri(ids[0]));
		PopupActivity popup = AppRun.open(AppRun.nextStarted());
		waitShows(popup, uri(ids[1]));
		event(bob, "ringing");
		slide(popup, true);
		waitShows(AppRun.open(AppRun.nextStarted()), "bob14r\nConnected");
		event(bob, "answer");
	}

	@Test
	public void unansweredCallsAreMissedOrRejected() throws Exception {
		String[] ids = friends("ann14u", "bob14u");
		AppRun.logIn("ann14u", "pw");
		AmsipTask bob = phone(ids[1]);
		registered(true);
		int cid = bob.amsessionstart(uri(ids[0]));
		PopupActivity popup = AppRun.open(AppRun.nextStarted());
		event(bob, "ringing");
		// Bob gives up while it rings. The popup finishes and the call is logged as incoming, with
		// no end date, as a missed call.
		bob.amsessionstop(cid, cid, 486);
		event(bob, "closed");
		AppRun.waitFor(isFinishing(popup));
		assertEquals(uri(ids[1]) + " 1 false Missed call", lastLog());
		bob.amsessionstart(uri(ids[0]));
		event(bob, "ringing");
		// Sliding from right to left rejects, and Bob sees the session closed with 603.
		slide(AppRun.<PopupActivity>open(AppRun.nextStarted()), false);
		assertEquals(603, event(bob, "closed").code);
		// With key_ringer_duration at 15, the popup is still open after 14 s and finishes at 15 s,
		// closing Bob's side with 486 and logging a missed call.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("key_ringer_duration", "15").commit();
		bob.amsessionstart(uri(ids[0]));
		popup = AppRun.open(AppRun.nextStarted());
		event(bob, "ringing");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertFalse(popup.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(popup.isFinishing());
		assertEquals(486, event(bob, "closed").code);
		waitLog("Missed call");
	}

	static void waitLog(final String end) throws Exception {
		// Polls until the newest call log row ends with the given text.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastLog().endsWith(end);
			}
		});
	}

	@Test
	public void inCallControls() throws Exception {
		String[] ids = friends("ann14c", "bob14c");
		AmsipTask bob = phone(ids[1]);
		call(callList("ann14c", 1), 0, bob);
		PageActivity page = PageActivity.getPageActivity();
		Button mute = (Button) page.findViewById(R.id.Button_mute), hold = (Button) page.findViewById(R.id.Button_hold);
		mute.performClick();
		assertEquals(R.drawable.icon_on, resource(mute.getCompoundDrawables()[3]));
		hold.performClick();
		assertEquals(R.drawable.icon_on, resource(hold.getCompoundDrawables()[3]));
		// Hold plays holdmusic.wav from the app's files directory, so that file must exist and not
		// be empty.
		assertTrue(new File(page.getFilesDir(), "rings/holdmusic.wav").length() > 0);
		hold.performClick();
		assertEquals(R.drawable.icon_off, resource(hold.getCompoundDrawables()[3]));
		page.findViewById(R.id.Button_speaker).performClick();
		assertTrue(audio().isSpeakerphoneOn());
		page.findViewById(R.id.Button_speaker).performClick();
		assertFalse(audio().isSpeakerphoneOn());
		// The call screen shows packet loss and upload rate, here 0.00 for both.
		waitShows(page, "loss: 0.00%\nup: 0.00 Kb/s");
		page.findViewById(R.id.Button_hang).performClick();
		// Hanging up closes Bob's side with 200 and logs an outgoing call that has an end date.
		assertEquals(200, event(bob, "closed").code);
		waitLog(" 0 true --");
		waitShows(page, "bob14c", false);
	}

	@Test
	public void friendHangsUpThenAnsweringPlacesNoCall() throws Exception {
		String[] ids = friends("ann14h", "bob14h");
		AmsipTask bob = phone(ids[1]);
		AmsipTask.Event e = call(callList("ann14h", 1), 0, bob);
		bob.amsessionstop(e.cid, e.cid, 486);
		event(bob, "closed");
		waitLog(" 0 true --");
		waitShows(PageActivity.getPageActivity(), "bob14h", false);
		// Once the friend has hung up, the audio mode must be back to normal.
		assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
		bob.amsessionstart(uri(ids[0]));
		PopupActivity popup = AppRun.open(AppRun.nextStarted());
		event(bob, "ringing");
		slide(popup, true);
		AppRun.open(AppRun.nextStarted());
		event(bob, "answer");
		// After Ann answers Bob's new call, no further event reaches Bob within amevent(1000), so
		// answering placed no call of its own.
		assertEquals(null, bob.amevent(1000));
	}

	@Test
	public void incomingCallIsShownAndAskedAsTheCallers() throws Exception {
		String[] ids = friends("ann14n", "bob14n", "cat14n");
		AppRun.logIn("ann14n", "pw");
		// The app is left as if a video call with Cat were being set up: ToDeviceId, DisplayName
		// and VideoCallCheck all point at Cat.
		status(ids[2], ids[0], Epic411_Constant.OnLine, Epic411_Constant.SIPVIDEO);
		Epic411_Constant.ToDeviceId = ids[2];
		EpicORB411Call.DisplayName = "cat14n";
		EpicORB411Call.VideoCallCheck = true;
		AmsipTask bob = phone(ids[1]);
		registered(true);
		bob.amsessionstart(uri(ids[0]));
		PopupActivity popup = AppRun.open(AppRun.nextStarted());
		// Bob's incoming call must clear the video flag.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !EpicORB411Call.VideoCallCheck;
			}
		});
		event(bob, "ringing");
		slide(popup, true);
		// The connected screen names Bob's id, not Cat.
		waitShows(AppRun.open(AppRun.nextStarted()), ids[1] + "\nConnected");
	}

	@Test
	public void speakerTogglesOnceWithTwoCalls() throws Exception {
		String[] ids = friends("ann14k", "bob14k", "cat14k");
		AmsipTask bob = phone(ids[1]), cat = phone(ids[2]);
		// Calls the friend in row 1 and then lets Cat ring in as a second call.
		call(callList("ann14k", 2), 1, bob);
		cat.amsessionstart(uri(ids[0]));
		event(cat, "ringing");
		// One tap must turn the speaker on, not toggle it once for each of the two calls.
		PageActivity.getPageActivity().findViewById(R.id.Button_speaker).performClick();
		assertTrue(audio().isSpeakerphoneOn());
	}

	@Test
	public void messageFriendFromCallScreens() throws Exception {
		String[] ids = friends("ann14m", "bob14m");
		AmsipTask bob = phone(ids[1]);
		EpicORB411Call list = callList("ann14m", 1);
		row(list, 0).findViewById(R.id.sendMessage).performClick();
		popup(R.id.TextMessage).performClick();
		// The text message entry opens Epic411_TextReply and sets ToDeviceId to Bob's id.
		assertEquals(Epic411_TextReply.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertEquals(ids[1], Epic411_Constant.ToDeviceId);
		row(list, 0).findViewById(R.id.sendMessage).performClick();
		popup(R.id.VideoMessage).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File video = File.createTempFile("video", ".mp4");
		// Result code 2 with a Name extra returns a recorded clip. The file no longer exists once
		// it has been sent.
		shadowOf(list).receiveResult(AppRun.nextStarted(), 2, new Intent().putExtra("Name", video.getPath()));
		assertFalse(video.exists());
		AmsipTask.Event e = call(list, 0, bob);
		PageActivity page = PageActivity.getPageActivity();
		page.findViewById(R.id.Button_dtmf).performClick();
		// The call screen's message button only shows this toast while the call lasts. After the
		// friend hangs up, it opens the message popup.
		assertEquals("You cannot send message during the call.", ShadowToast.getTextOfLatestToast());
		bob.amsessionstop(e.cid, e.cid, 486);
		waitLog(" 0 true --");
		waitShows(page, "bob14m", false);
		page.findViewById(R.id.Button_dtmf).performClick();
		popup(R.id.TextMessage).performClick();
		assertEquals(Epic411_TextReply.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void sipServiceFollowsHomeAndLogOut() throws Exception {
		final String[] ids = friends("ann14s", "bob14s");
		Epic411_Home home = AppRun.logIn("ann14s", "pw");
		assertTrue(serviceStarted());
		registered(true);
		home.findViewById(R.id.voice_video).performClick();
		// Opens the dialer page from the call list.
		AppRun.open(AppRun.nextStarted()).findViewById(R.id.dialer).performClick();
		PageActivity page = AppRun.open(AppRun.nextStarted());
		assertEquals(R.drawable.active, resource(page.findViewById(R.id.ImageButton_next).getBackground()));
		waitStatus(ids[0], Epic411_Constant.OnLine);
		// The exit menu finishes the page and stops AmsipService. Logging out later stops the
		// service again and marks the user Offline on the server.
		shadowOf(page).clickMenuItem(R.id.menu_exit);
		assertTrue(page.isFinishing());
		assertEquals(AmsipService.class.getName(), shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
		home.findViewById(R.id.logOut).performClick();
		waitStatus(ids[0], Epic411_Constant.Offline);
		assertEquals(AmsipService.class.getName(), shadowOf(home.getApplication()).getNextStoppedService().getComponent().getClassName());
		((AmsipService) AmsipService.getService()).onDestroy();
		registered(false);
		AmsipTask bob = phone(ids[1]);
		bob.amsessionstart(uri(ids[0]));
		// Once the service is destroyed and Ann is unregistered, Bob's call ends with 404.
		assertEquals(404, event(bob, "closed").code);
	}

	static void waitStatus(final String id, final String status) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Reads the CallStatus stored in the server's record of the user.
				return Epic411Server.user(id).get("CallStatus").equals(status);
			}
		});
	}

	@Test
	public void bootStartsServiceWhenAutostartIsSet() {
		Context app = RuntimeEnvironment.getApplication();
		// Without key_autostart, a boot broadcast starts no service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(serviceStarted());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_autostart", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(serviceStarted());
	}

	static boolean serviceStarted() {
		// Drains the queue of started services up to the first AmsipService. The entries it reads
		// are consumed, so a later call only sees starts made after it.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(AmsipService.class.getName()))
				return true;
		return false;
	}

	static Callable<Boolean> isFinishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}
}
