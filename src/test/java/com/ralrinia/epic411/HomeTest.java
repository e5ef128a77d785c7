/*
 * Robolectric tests of the Home screen against the in-process server. They cover start-up loading
 * (badges, settings-driven buttons and flags, friend names, location upload, started and bound
 * services), where each button leads, the panic alarm, password gating of Read and Sent, and GCM
 * push handling. Helpers seed server state through the app's own SOAP calls (settings,
 * MessagesTest.soap) and fake a GPS fix with at. home logs in and waits until no ProgressDialog is
 * showing, and push broadcasts a GCM intent, then runs the started GCMIntentService by hand. The
 * static message-password flags on Epic411_Home are cleared after each test.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldanix.amsip.video.EpicORB411Call;
import com.beldanix.vbyantisip.AmsipService;
import com.google.android.gcm.GCMRegistrar;
import com.ralrinia.epic411.Friends.Epic411_AcceptRequest;
import com.ralrinia.epic411.Friends.Epic411_FriendsList;
import com.ralrinia.epic411.Friends.Epic411_SearchFriends;
import com.ralrinia.epic411.ORBBytesHome.Epic411_TextMessages;
import com.ralrinia.epic411.Profile.Epic411_AlbumList;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.Search.Epic411_SocialSerach;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Settings.Epic411_Settings;
import com.ralrinia.epic411.Sizzel.Epic411_SizzelChatRoom;
import com.ralrinia.epic411.Sizzel.Epic411_SizzelRoomSearch;
import com.ralrinia.epic411.Sizzel.Epic411_ViewSizzelChatRoom;
import com.ralrinia.epic411.notifications.Epic411_AudioNotifications;
import com.ralrinia.epic411.notifications.Epic411_SendNotifications;
import com.ralrinia.epic411.notifications.Epic411_TextNotifications;
import com.ralrinia.epic411.server.Epic411Server;
import com.ralrinia.epic411.utilities.encryption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Home: what it loads from the server, where its buttons lead, the panic alarm, the message password, push messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Every user here signs up with the password MessagesTest uses, so home can log in any of
	 * them.
	 */
	static final String PW = MessagesTest.PASSWORD;

	@After
	public void unlock() {
		// These flags are static and are set when a user with message passwords logs in; clearing
		// them keeps the next test from starting locked.
		Epic411_Home.ReadMsgPassword = Epic411_Home.SentMsgPassword = false;
	}

	/** Saves settings as the Settings screen does: IsEmergencyContect, IsReceivedPasswordOn, … as name, value pairs. */
	static void settings(String id, String... nameValues) throws Exception {
		// Puts strDeviceId and the id before the given pairs; settings(x, "MsgBeep", "false")
		// sends {"strDeviceId", x, "MsgBeep", "false"}.
		String[] p = new String[nameValues.length + 2];
		p[0] = "strDeviceId";
		p[1] = id;
		System.arraycopy(nameValues, 0, p, 2, nameValues.length);
		MessagesTest.soap("AddEditUserSetting", p);
	}

	/** Logs in and waits until Home has every start-up reply. */
	static Epic411_Home home(String user) throws Exception {
		Epic411_Home home = AppRun.logIn(user, PW);
		// Home counts as loaded once no ProgressDialog is showing.
		AppRun.waitFor(() -> {
			for (Dialog shown : ShadowDialog.getShownDialogs())
				if (shown instanceof ProgressDialog && shown.isShowing())
					return false;
			return true;
		});
		// Runs the work still posted to the main looper, so view updates from the replies have
		// been applied.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static boolean shown(Epic411_Home home, int id) {
		return home.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String badge(Epic411_Home home, int id) {
		// A hidden badge reads as "", so tests expect "" for a zero count.
		return shown(home, id) ? ((TextView) home.findViewById(id)).getText().toString() : "";
	}

	/**
	 * Clicks the button and returns the class of the activity it started.
	 */
	static Class<?> press(Epic411_Home home, int id) throws Exception {
		home.findViewById(id).performClick();
		return Class.forName(AppRun.nextStarted().getComponent().getClassName());
	}

	/** Runs the GCM service the app (or GCM) started, as the system would. */
	static void gcmService() throws Exception {
		// Idling first lets posted work queue its service starts. The loop then drains every
		// started service, running only GCMIntentService and dropping the rest.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (started.getComponent().getClassName().equals(GCMIntentService.class.getName()))
				Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	/** Delivers a push as GCM does. */
	static void push(String message) throws Exception {
		// The receive intent carries the app's package as category and the push text as the
		// "message" extra; gcmService then runs the service the broadcast started.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("com.ralrinia.epic411").putExtra("message", message));
		gcmService();
	}

	static Notification notification() {
		// The notification the app posted under id 666, which the push tests check.
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(666);
	}

	static String opens(Notification n) {
		// The activity a tap on the notification would start.
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	static void at(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// Sets the fix LocationManager reports as the last known GPS location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void homeShowsWhatTheServerKeeps() throws Exception {
		// friends returns the device ids in argument order, so ids[0] is ann.
		String[] ids = MessagesTest.friends("h1ann", "h1bob");
		String cat = AppRun.signUp("h1cat", PW), dan = AppRun.signUp("h1dan", PW);
		// Two waiting requests to ann and two unread messages from bob should give badges of 2 and
		// 2.
		for (String from : new String[] {cat, dan})
			MessagesTest.soap("SendFriendrequestToEpicUser", "strDeviceId", from, "strStatus", "2", "strToDeviceId", ids[0]);
		MessagesTest.send(ids[1], ids[0], "s", "one", false);
		MessagesTest.send(ids[1], ids[0], "s", "two", false);
		// Emergency contact on shows the panic button, IsSocial false hides the social buttons,
		// MsgBeep false clears messageSound, and the received-message password sets
		// ReadMsgPassword.
		settings(ids[0], "IsEmergencyContect", "true", "IsSocial", "false", "MsgBeep", "false", "IsReceivedPasswordOn", "true");
		at(12.5, -3.25);
		Epic411_Home home = home("h1ann");
		assertEquals("2", badge(home, R.id.txtCount));
		assertEquals("2", badge(home, R.id.requestCount));
		assertEquals("2", Epic411_Constant.TotalUnreadCount);
		assertTrue(shown(home, R.id.panic));
		for (int social : new int[] {R.id.Sizzel_chat, R.id.MyORBHOME, R.id.socialSerach, R.id.myPhotos, R.id.myProfile})
			assertFalse(shown(home, social));
		assertTrue(Epic411_Home.ReadMsgPassword);
		assertFalse(Epic411_Home.SentMsgPassword);
		assertFalse(home.getSharedPreferences(Epic411_Home.PREF_Name, 0).getBoolean(Epic411_Home.messageSound, true));
		assertTrue(home.getSharedPreferences(Epic411_Home.PREF_Name, 0).getBoolean(Epic411_Home.requestSound, false));
		// Only the friend bob is listed; cat and dan, who only sent requests, are not.
		assertEquals("[h1bob]", Epic411_Home.EpicUserName.toString());
		// Home uploads the fix from at, stored on the server as the strings "12.5" and "-3.25".
		assertEquals("12.5", Epic411Server.user(ids[0]).get("Latitude"));
		assertEquals("-3.25", Epic411Server.user(ids[0]).get("Longitude"));
		List<String> started = new ArrayList<String>();
		// Drains every started service; AmsipService must be among them, and at least one service
		// connection must be bound.
		for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			started.add(service.getComponent().getClassName());
		assertTrue(started.contains(AmsipService.class.getName()));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	/** A new account: social buttons, no panic button, no locks, both beeps; badges hidden at 0; only new received messages and waiting requests count. */
	@Test
	public void newAccountAndBadgeCounts() throws Exception {
		String[] ids = MessagesTest.friends("h2ann", "h2bob");
		String cat = AppRun.signUp("h2cat", PW);
		Epic411_Home home = home("h2ann");
		assertEquals("", badge(home, R.id.txtCount));
		assertEquals("", badge(home, R.id.requestCount));
		assertFalse(shown(home, R.id.panic));
		for (int social : new int[] {R.id.Sizzel_chat, R.id.MyORBHOME, R.id.socialSerach, R.id.myPhotos, R.id.myProfile})
			assertTrue(shown(home, social));
		assertFalse(Epic411_Home.ReadMsgPassword || Epic411_Home.SentMsgPassword);
		assertTrue(home.getSharedPreferences(Epic411_Home.PREF_Name, 0).getBoolean(Epic411_Home.messageSound, false));
		// Cat asks both bob and ann; ann then sends status 3 toward cat, after which ann's request
		// badge stays hidden while bob's shows 1.
		MessagesTest.soap("SendFriendrequestToEpicUser", "strDeviceId", cat, "strStatus", "2", "strToDeviceId", ids[1]);
		MessagesTest.soap("SendFriendrequestToEpicUser", "strDeviceId", cat, "strStatus", "2", "strToDeviceId", ids[0]);
		MessagesTest.soap("SendFriendrequestToEpicUser", "strDeviceId", ids[0], "strStatus", "3", "strToDeviceId", cat);
		// Three messages go from bob to ann and one from ann to bob.
		for (String text : new String[] {"read", "deleted", "new"})
			MessagesTest.send(ids[1], ids[0], "s", text, false);
		MessagesTest.send(ids[0], ids[1], "s", "mine", false);
		// Loops over a copy of MESSAGES while the UpdateStatus calls run.
		List<Epic411Server.Message> mine = new ArrayList<Epic411Server.Message>(Epic411Server.MESSAGES);
		for (Epic411Server.Message m : mine)
			if (m.get("ToDeviceId").equals(ids[0]) && !m.get("Message").equals(encryption.encryptString("new"))) {
				boolean delete = m.get("Message").equals(encryption.encryptString("deleted"));
				MessagesTest.soap("UpdateStatus", "strToDeviceId", ids[1], "strDelete", "" + delete, "strMessageId", m.get("intMessageID"),
						"strStatus", delete ? "0" : "1");
			}
		home = home("h2ann");
		// Only the "new" message counts, and ann's request badge stays hidden.
		assertEquals("1", badge(home, R.id.txtCount));
		assertEquals("", badge(home, R.id.requestCount));
		home = home("h2bob");
		// Bob's count is ann's "mine" message plus cat's waiting request.
		assertEquals("1", badge(home, R.id.txtCount));
		assertEquals("1", badge(home, R.id.requestCount));
	}

	@Test
	public void everyButtonOpensItsScreen() throws Exception {
		MessagesTest.friends("h3ann");
		Epic411_Home home = home("h3ann");
		assertEquals(Epic411_SendNotifications.class, press(home, R.id.send));
		assertEquals(Epic411_TextNotifications.class, press(home, R.id.Read));
		// Read and Sent both open TextNotifications; deleteORBCheck is what tells them apart,
		// false for Read and true for Sent.
		assertFalse(Epic411_Constant.deleteORBCheck);
		assertEquals(Epic411_TextNotifications.class, press(home, R.id.sentMessage));
		assertTrue(Epic411_Constant.deleteORBCheck);
		assertEquals(Epic411_SearchFriends.class, press(home, R.id.search));
		assertEquals(Epic411_FriendsList.class, press(home, R.id.FriendStatus));
		assertEquals(Epic411_TextMessages.class, press(home, R.id.MyORBHOME));
		assertEquals(Epic411_SocialSerach.class, press(home, R.id.socialSerach));
		assertEquals(Epic411_AlbumList.class, press(home, R.id.myPhotos));
		assertEquals(Epic411_ProfileView.class, press(home, R.id.myProfile));
		assertEquals(Epic411_Settings.class, press(home, R.id.settings));
		assertEquals(EpicORB411Call.class, press(home, R.id.voice_video));
		int[] rooms = {R.id.viewSizzal, R.id.SizzleRoom, R.id.SizzleName};
		Class<?>[] screens = {Epic411_ViewSizzelChatRoom.class, Epic411_SizzelChatRoom.class, Epic411_SizzelRoomSearch.class};
		for (int i = 0; i < rooms.length; i++) {
			// The popup is reopened on each pass because choosing a room must dismiss it, as
			// checked below.
			home.findViewById(R.id.Sizzel_chat).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(rooms[i]).performClick();
			assertEquals(screens[i].getName(), AppRun.nextStarted().getComponent().getClassName());
			assertFalse(popup.isShowing());
		}
	}

	@Test
	public void panicReachesTheEmergencyContactsOnly() throws Exception {
		String[] ids = MessagesTest.friends("h4ann", "h4bob", "h4cat");
		settings(ids[0], "IsEmergencyContect", "true");
		// Bob and cat are marked as panic contacts, then cat is unmarked, so only bob should
		// receive the alarm.
		MessagesTest.soap("UpdatePanicStatus", "strDeviceId", ids[0], "strToDeviceId", ids[1] + "," + ids[2], "strStatus", "true");
		MessagesTest.soap("UpdatePanicStatus", "strDeviceId", ids[0], "strToDeviceId", ids[2], "strStatus", "false");
		at(40.25, 7.5);
		Epic411_Home home = home("h4ann");
		home.findViewById(R.id.panic).performClick();
		AppRun.waitForToast("Panic messages sent successfully!");
		// Waits until bob's Read screen lists a row sent by ann.
		MessagesTest.waitForRow(AppRun.press(home("h4bob"), R.id.Read), "Sent By: h4ann");
		// The last stored message is the panic message, addressed to bob alone.
		Epic411Server.Message sent = Epic411Server.MESSAGES.get(Epic411Server.MESSAGES.size() - 1);
		assertEquals(ids[1], sent.get("ToDeviceId"));
		assertEquals("Panic Message", encryption.decryptString(sent.get("MessageSubject")));
		// The body carries the fix set by at(40.25, 7.5); the address part is not checked.
		assertTrue(encryption.decryptString(sent.get("Message")).startsWith(
				"Child has Activated the Emergency Panic Button. Latitude =40.25, Longitude =7.5, Address = "));
		// After cat is re-marked and ann sends status 0 toward cat, the next press must find no
		// emergency contacts.
		MessagesTest.soap("UpdatePanicStatus", "strDeviceId", ids[0], "strToDeviceId", ids[2], "strStatus", "true");
		MessagesTest.soap("SendFriendrequestToEpicUser", "strDeviceId", ids[0], "strStatus", "0", "strToDeviceId", ids[2]);
		home = home("h4ann");
		home.findViewById(R.id.panic).performClick();
		AppRun.waitForToast("We cannot send panic because Emergency Contacts list Empty!");
	}

	@Test
	public void messagePasswordGuardsReadAndSent() throws Exception {
		String id = MessagesTest.friends("h5ann")[0];
		settings(id, "IsReceivedPasswordOn", "true", "IsSentPasswordOn", "true");
		Epic411_Home home = home("h5ann");
		// Each pair is the typed password and the toast it must give; neither attempt may start a
		// screen.
		String[][] tries = {{"", "Password field cannot be left empty!"}, {"wrong", "Password did not match! Please enter correct password."}};
		for (int button : new int[] {R.id.Read, R.id.sentMessage}) {
			for (String[] t : tries) {
				home.findViewById(button).performClick();
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				((EditText) popup.getContentView().findViewById(R.id.password)).setText(t[0]);
				popup.getContentView().findViewById(R.id.submit).performClick();
				assertEquals(t[1], ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			}
			// The correct password opens TextNotifications, with deleteORBCheck true only for
			// Sent.
			home.findViewById(button).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((EditText) popup.getContentView().findViewById(R.id.password)).setText(PW);
			popup.getContentView().findViewById(R.id.submit).performClick();
			assertEquals(Epic411_TextNotifications.class.getName(), AppRun.nextStarted().getComponent().getClassName());
			assertEquals(button == R.id.sentMessage, Epic411_Constant.deleteORBCheck);
		}
	}

	@Test
	public void pushUpdatesHomeNotifiesAndBeeps() throws Exception {
		String id = MessagesTest.friends("h6ann")[0];
		// Request beeps are off, so the request push below must play no sound.
		settings(id, "RequstBeep", "false");
		Epic411_Home home = home("h6ann");
		// Running the GCM service Home started gives a registration id, which the app then uploads
		// as the user's RegId.
		gcmService();
		String regId = GCMRegistrar.getRegistrationId(home);
		assertTrue(regId.length() > 0);
		AppRun.waitFor(() -> regId.equals(Epic411Server.user(id).get("RegId")));
		// Turns each file descriptor into a label built from its offset, so the chosen asset can
		// be compared with what was played.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		final List<DataSource> played = new ArrayList<DataSource>();
		// Records every source a MediaPlayer loads, and the listener below records every player
		// created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Sound file "3" makes the message beep play the asset "3.mp3", as asserted below.
		home.getSharedPreferences(Epic411_Home.PREF_Name, 0).edit().putString(Epic411_Home.messageSoundFile, "3").commit();
		// "audio/2" sets the message badge to 2, posts an audio notification that opens
		// AudioNotifications, and starts the beep.
		push("audio/2");
		assertEquals("2", badge(home, R.id.txtCount));
		assertEquals("You have new audio notification", shadowOf(notification()).getContentText());
		assertEquals(Epic411_AudioNotifications.class.getName(), opens(notification()));
		AssetFileDescriptor chosen = home.getAssets().openFd("3.mp3");
		assertEquals(Arrays.asList(DataSource.toDataSource(chosen.getFileDescriptor(), chosen.getStartOffset(), chosen.getLength())), played);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// "request/1" sets the request badge to 1 and retargets the notification; played still
		// holds one source because request beeps are off.
		push("request/1");
		assertEquals("1", badge(home, R.id.requestCount));
		assertEquals("Friend Request Waiting", shadowOf(notification()).getContentText());
		assertEquals(Epic411_AcceptRequest.class.getName(), opens(notification()));
		assertEquals(1, played.size());
		// After these pushes, Read opens the audio screen and FriendStatus opens the request
		// screen.
		assertEquals(Epic411_AudioNotifications.class, press(home, R.id.Read));
		assertEquals(Epic411_AcceptRequest.class, press(home, R.id.FriendStatus));
		// A plain "text" push points both the notification and Read back to TextNotifications.
		push("text");
		assertEquals(Epic411_TextNotifications.class.getName(), opens(notification()));
		assertEquals(Epic411_TextNotifications.class, press(home, R.id.Read));
	}
}
