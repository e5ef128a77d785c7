/*
 * Tests the Settings screen reached from Home: the account checkboxes and group name, the password
 * change, emergency contacts, message and SIP sounds, deleting messages and the account, the help
 * pages and the Facebook invite. Users come from MessagesTest.friends and HomeTest.home, and
 * settings are loaded from and saved to Epic411Server. Results are checked on the server, in the
 * local database and in shared preferences. Actions guarded by a password go through a popup that
 * password() fills in, after yes() confirms the question dialog in front of it. Home's static
 * password flags are cleared after each test.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.facebook.Facebook;
import com.beldanix.vbyantisip.AmsipService;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;
import com.ralrinia.epic411.Settings.Epic411_ChangePassword;
import com.ralrinia.epic411.Settings.Epic411_Help;
import com.ralrinia.epic411.Settings.Epic411_PanicSetting;
import com.ralrinia.epic411.Settings.Epic411_RintoneSIP;
import com.ralrinia.epic411.Settings.Epic411_Settings;
import com.ralrinia.epic411.Settings.Epic411_facebookPost;
import com.ralrinia.epic411.Settings.Epic411_soundFiles;
import com.ralrinia.epic411.server.Epic411Server;
import com.ralrinia.epic411.utilities.encryption;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Settings: account toggles, password, emergency contacts, sounds and SIP choices, deletions, help pages, Facebook. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The password typed wherever the popup asks for the logged-in user's password.
	 */
	static final String PW = MessagesTest.PASSWORD;
	/**
	 * The order fixes the letter positions in ticks(): panic, wifi, message, request, read, sent
	 * and hide control.
	 */
	static final int[] CHECKS = {R.id.activate_panic, R.id.activate_wifi, R.id.activate_mesage, R.id.activate_request,
			R.id.readMessage, R.id.sentMessage, R.id.hideControl};

	@After
	public void unlock() {
		// Saving settings sets these static flags, so without this reset they would stay set for
		// later tests.
		Epic411_Home.ReadMsgPassword = Epic411_Home.SentMsgPassword = false;
	}

	/** Logs in, opens Settings from Home and waits for its settings to load. */
	static Epic411_Settings settings(Epic411_Home home) throws Exception {
		Epic411_Settings screen = AppRun.press(home, R.id.settings);
		// The screen loads its settings through a request. MessagesTest.settle waits for it, so
		// the checkboxes hold the loaded values.
		MessagesTest.settle();
		return screen;
	}

	/** The ticks of the account toggles, as T and F. */
	static String ticks(Activity screen) {
		String ticks = "";
		// Adds one letter per box in CHECKS order; for example, only the fourth and sixth boxes
		// ticked gives FFFTFTF.
		for (int id : CHECKS)
			ticks += ((CheckBox) screen.findViewById(id)).isChecked() ? "T" : "F";
		return ticks;
	}

	/** Types into the password popup on show and submits it. */
	static void password(String text) {
		// Takes the application's latest popup window, so it must be called after the click that
		// showed the password popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.password)).setText(text);
		popup.getContentView().findViewById(R.id.submit).performClick();
	}

	static void yes(String question) {
		MessagesTest.dialog(question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the button run before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences prefs() {
		// Mode 0 is private mode, and the file name is the one Home uses.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Epic411_Home.PREF_Name, 0);
	}

	/** The list's rows once shown: the text of each. */
	static List<String> rows(ListView list, int count) throws Exception {
		// Waits for at least count rows, then returns every row shown, which can be more than
		// count.
		AppRun.waitFor(() -> list.getChildCount() >= count);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(AppRun.screenText(list.getChildAt(i)).trim());
		return rows;
	}

	@Test
	public void togglesLoadSaveAndShowOnHome() throws Exception {
		String id = MessagesTest.friends("s13ann")[0];
		// The server settings are IsSocial false, message beep off, sent-message password on and
		// group Team. The loaded ticks FFFTFTF show request and sent ticked and the rest clear.
		HomeTest.settings(id, "IsSocial", "false", "MsgBeep", "false", "IsSentPasswordOn", "true", "Group_Name", "Team");
		Epic411_Home home = HomeTest.home("s13ann");
		Epic411_Settings screen = settings(home);
		assertEquals("You are Logged as: s13ann\n App Version Code: 27", MessagesTest.text(screen, R.id.userName));
		assertEquals("FFFTFTF", ticks(screen));
		assertEquals("Team", MessagesTest.text(screen, R.id.groupName));
		// Ticking panic, message and hide control flips positions 1, 3 and 7, so FFFTFTF becomes
		// TFTTFTT.
		for (int id2 : new int[] {R.id.activate_panic, R.id.activate_mesage, R.id.hideControl})
			screen.findViewById(id2).performClick();
		// The read-message box needs the account password. A wrong or empty password leaves it
		// clear, and the right one ticks it.
		screen.findViewById(R.id.readMessage).performClick();
		password("nope");
		AppRun.waitForToast("Password did not match! Please enter correct password.");
		assertEquals("TFTTFTT", ticks(screen));
		screen.findViewById(R.id.readMessage).performClick();
		password("");
		AppRun.waitForToast("Password field cannot be left empty!");
		assertEquals("TFTTFTT", ticks(screen));
		screen.findViewById(R.id.readMessage).performClick();
		password(PW);
		AppRun.waitForToast("Setting changed successfully!");
		assertEquals("TFTTTTT", ticks(screen));
		// A single space is refused as a blank name with a toast, and Family is then accepted.
		for (String name : new String[] {" ", "Family"}) {
			screen.findViewById(R.id.GroupNameBtn).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.groupNameEdit)).setText(name);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (name.equals(" "))
				AppRun.waitForToast("Please enter group name!");
		}
		assertEquals("Family", MessagesTest.text(screen, R.id.groupName));
		screen.findViewById(R.id.saveSettings).performClick();
		AppRun.waitForToast("Setting saved Successfully!");
		assertTrue(screen.isFinishing());
		Epic411Server.User u = Epic411Server.user(id);
		// Every ticked box is saved as "true". Wifi was never ticked, so IsWifi stays "false", and
		// with hide control ticked IsSocial is saved as "true".
		for (String on : new String[] {"IsEmergencyContect", "MsgBeep", "RequstBeep", "IsReceivedPasswordOn", "IsSentPasswordOn", "IsSocial"})
			assertEquals(on, "true", u.get(on));
		assertEquals("false", u.get("IsWifi"));
		assertEquals("Family", u.get("Group_Name"));
		// Back on Home, the panic and profile buttons show, both password flags are set and the
		// message sound preference is on.
		WallRun.back(home);
		assertTrue(HomeTest.shown(home, R.id.panic));
		assertTrue(HomeTest.shown(home, R.id.myProfile));
		assertTrue(Epic411_Home.ReadMsgPassword && Epic411_Home.SentMsgPassword);
		assertTrue(prefs().getBoolean(Epic411_Home.messageSound, false));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		String id = MessagesTest.friends("s13cpw")[0];
		Epic411_ChangePassword change = AppRun.press(settings(HomeTest.home("s13cpw")), R.id.changePass);
		// Saving with every field empty is refused with a toast.
		change.findViewById(R.id.SavePassword).performClick();
		AppRun.waitForToast("Fields cannot be left empty..........");
		((EditText) change.findViewById(R.id.oldPassword)).setText(PW);
		((EditText) change.findViewById(R.id.newPassword)).setText("fresh9");
		((EditText) change.findViewById(R.id.conNewPassword)).setText("fresh9");
		change.findViewById(R.id.SavePassword).performClick();
		AppRun.waitForToast("Password has changed successfully!");
		assertTrue(change.isFinishing());
		// The server holds the encrypted new password, while the local database keeps it in plain
		// text as its second entry.
		assertEquals(encryption.encryptString("fresh9"), Epic411Server.user(id).get("Password"));
		Epic411_dataBase db = new Epic411_dataBase(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals("fresh9", db.fetchUserNamePass().get(1));
		db.close();
		// Logging in with the new password reaches Home.
		assertEquals(Epic411_Home.class, AppRun.logIn("s13cpw", "fresh9").getClass());
	}

	/** The friends already chosen come ticked; saving stores the ticked ones. */
	@Test
	public void emergencyContactsPickedFromFriends() throws Exception {
		String[] ids = MessagesTest.friends("s13pan", "s13pbo", "s13pcy");
		// Marks bo as one of ann's emergency contacts before the screen loads, so bo's row comes
		// up ticked.
		MessagesTest.soap("UpdatePanicStatus", "strDeviceId", ids[0], "strToDeviceId", ids[1], "strStatus", "true");
		Epic411_PanicSetting panic = AppRun.press(settings(HomeTest.home("s13pan")), R.id.panic_upadated);
		ListView list = (ListView) panic.findViewById(R.id.onlineUserList);
		MessagesTest.settle();
		assertEquals("[s13pbo, s13pcy]", rows(list, 2).toString());
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.selectUser)).isChecked());
		assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.selectUser)).isChecked());
		// Clicking both boxes flips them, turning bo off and cy on.
		list.getChildAt(0).findViewById(R.id.selectUser).performClick();
		list.getChildAt(1).findViewById(R.id.selectUser).performClick();
		panic.findViewById(R.id.saveUser).performClick();
		AppRun.waitForToast("Emergency Contacts updated successfully");
		assertTrue(panic.isFinishing());
		// Saved contacts are device ids, each followed by a comma, and only cy remains.
		assertEquals(ids[2] + ",", Epic411Server.user(ids[0]).get("Panic"));
	}

	/** Previews play the asset sound of the row; a row tap is the choice Settings then shows; SIP ringer choices; SIP defaults keep the phone registered with the server. */
	@Test
	public void soundsAndRingtones() throws Exception {
		String id = MessagesTest.friends("s13snd")[0];
		Epic411_Settings screen = settings(HomeTest.home("s13snd"));
		// Asset file descriptors become comparable data sources named by their offset. The
		// provider records each source the player receives, in play order.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
		List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
		int[] opens = {R.id.setMsgSound, R.id.sipOutRing};
		String[] titles = {"Sound Setting", "SIP Ringtone"}, keys = {Epic411_Home.messageSoundFile, Epic411_Home.SIPRINTONEOUT};
		// Runs the same steps on the message sound list and on the SIP ringtone list. Each list is
		// opened from its own Settings button and saves to its own preference key.
		for (int i = 0; i < 2; i++) {
			Activity list = AppRun.press(screen, opens[i]);
			assertEquals(i == 0 ? Epic411_soundFiles.class : Epic411_RintoneSIP.class, list.getClass());
			assertEquals(titles[i], MessagesTest.text(list, R.id.setTitle));
			ListView rows = (ListView) list.findViewById(R.id.onlineUserList);
			assertEquals("[Beep, Chime, Ding, Alert]", rows(rows, 4).subList(0, 4).toString());
			// The icon of row 3 previews asset 3.mp3, which must be the i-th source played because
			// each pass plays once.
			rows.getChildAt(3).findViewById(R.id.Icon).performClick();
			AssetFileDescriptor chosen = list.getAssets().openFd("3.mp3");
			assertEquals(DataSource.toDataSource(chosen.getFileDescriptor(), chosen.getStartOffset(), chosen.getLength()), played.get(i));
			// A row tap stores its index as text, 2 here, and moves the select marker to that row.
			rows.performItemClick(rows.getChildAt(2), 2, 2);
			assertEquals("2", prefs().getString(keys[i], ""));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(rows.getChildAt(2).findViewById(R.id.selectFile).isShown());
			assertFalse(rows.getChildAt(0).findViewById(R.id.selectFile).isShown());
			list.findViewById(R.id.back).performClick();
			// Both back steps return to Settings, which then shows the chosen row's name, Ding.
			WallRun.back(screen);
		}
		assertEquals("Sound When Messages Waiting \nDing", MessagesTest.text(screen, R.id.label_parent_msg));
		assertEquals("Ding", MessagesTest.text(screen, R.id.sipRingOutText));
		// The ringtone toggle turns incoming play off and outgoing play on. The defaults passed to
		// the getters are the opposite values, so the checks fail if a key was never written.
		screen.findViewById(R.id.rintoneSip).performClick();
		assertFalse(prefs().getBoolean(Epic411_Home.isPlayIncoming, true));
		assertTrue(prefs().getBoolean(Epic411_Home.isPlayOutgoing, false));
		Spinner ringer = (Spinner) screen.findViewById(R.id.sipRinger);
		// Ringer row 4 saves the duration 30 in the default preferences.
		ringer.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences sip = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("30", sip.getString("key_ringer_duration", ""));
		// Confirming the SIP defaults resets the ringer to 15, sets the user name to the device id
		// and sets the domain to VoiceCallTest's domain.
		screen.findViewById(R.id.sip_default).performClick();
		yes("Dp you want to set SIP default setting?");
		assertEquals("15", ringer.getSelectedItem());
		assertEquals("15/" + id, sip.getString("key_ringer_duration", "") + "/" + sip.getString("key_username", ""));
		assertEquals(VoiceCallTest.DOMAIN, sip.getString("key_domain", ""));
		// With the SIP status flag cleared, restarting the layer must register the phone with the
		// server again.
		screen.getSharedPreferences("EpicORB", 0).edit().putBoolean(Epic411_Home.sipStatus, false).commit();
		AmsipService.getService().StopAmsipLayer();
		AmsipService.getService().StartAmsipLayer();
		VoiceCallTest.registered(true);
	}

	@Test
	public void deleteSentReceivedThenTheAccount() throws Exception {
		String[] ids = MessagesTest.friends("s13dan", "s13dbo");
		// Sends two plain messages and a byte message. The last two entries of MESSAGES are then
		// taken as dan to bo and bo to dan.
		MessagesTest.send(ids[0], ids[1], "s", "from dan", false);
		MessagesTest.send(ids[1], ids[0], "s", "from bo", false);
		MessagesTest.soap("SendORByteMesssges", "strDeviceId", ids[0], "strToDeviceId", ids[1], "strType", "Text", "strMessage", "hi",
				"strSubject", "", "strDate", "", "strIsPublic", "true", "strStoreId", "0");
		Epic411_Home home = HomeTest.home("s13dan");
		Epic411_Settings screen = settings(home);
		Epic411Server.Message toBo = Epic411Server.MESSAGES.get(Epic411Server.MESSAGES.size() - 2), toDan = Epic411Server.MESSAGES.get(Epic411Server.MESSAGES.size() - 1);
		screen.findViewById(R.id.del_sent).performClick();
		yes("Are you sure, You want to delete all sent messages?");
		// A wrong password after confirming leaves dan's sent message undeleted.
		password("nope");
		AppRun.waitForToast("Password did not match! Please enter correct password.");
		assertEquals("", toBo.get("DeletedBySender"));
		screen.findViewById(R.id.del_sent).performClick();
		yes("Are you sure, You want to delete all sent messages?");
		password(PW);
		AppRun.waitForToast("All sent message deleted successfully!");
		// Only the sender flag on dan's message is set, so "true" + "/" + "" + "" gives "true/".
		assertEquals("true/", toBo.get("DeletedBySender") + "/" + toDan.get("DeletedBySender") + toBo.get("DeletedByReceiver"));
		screen.findViewById(R.id.del_rec).performClick();
		yes("Are you sure, You want to delete all received messages?");
		password(PW);
		AppRun.waitForToast("All received message deleted successfully!");
		// Deleting received messages marks bo's message to dan, but not dan's message to bo, as
		// deleted by the receiver.
		assertEquals("true/", toDan.get("DeletedByReceiver") + "/" + toBo.get("DeletedByReceiver"));
		screen.findViewById(R.id.del_crd).performClick();
		yes("Are you sure, You want to delete EpicORB Account?");
		password(PW);
		AppRun.waitForToast("EpicORB Account deleted successfully!");
		// Account deletion removes the user, both messages and every link naming dan. Bo's wall
		// still answers with result=1 but no longer contains dan.
		assertNull(Epic411Server.user(ids[0]));
		assertFalse(Epic411Server.MESSAGES.contains(toBo) || Epic411Server.MESSAGES.contains(toDan));
		assertFalse(Epic411Server.LINKS.toString().contains(ids[0]));
		String wall = MessagesTest.soap("GetAllOrbMessagesList", "strHomeDeviceId", ids[1], "strType", "Text", "strSortOrder", "");
		assertTrue(wall.contains("result=1") && !wall.contains(ids[0]));
		Epic411_dataBase db = new Epic411_dataBase(RuntimeEnvironment.getApplication());
		db.open();
		// The local database is cleared: an empty device id and an empty remember-me value give
		// "/".
		assertEquals("/", db.DeviceId() + "/" + db.IsRememberMe());
		db.close();
		// Saving settings for the deleted account fails with a server error, and the screen stays
		// open.
		screen.findViewById(R.id.saveSettings).performClick();
		AppRun.waitForToast("Server Error! Please try later.");
		assertFalse(screen.isFinishing());
		Epic411_login login = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), Epic411_login.class));
		((EditText) login.findViewById(R.id.userName)).setText("s13dan");
		((EditText) login.findViewById(R.id.password)).setText(PW);
		login.findViewById(R.id.loginSave).performClick();
		// The old login is refused.
		AppRun.waitForToast("Invalid Username or Password.");
	}

	@Test
	public void helpPagesFromTheServer() throws Exception {
		MessagesTest.friends("s13hlp");
		Epic411_Settings screen = settings(HomeTest.home("s13hlp"));
		int[] buttons = {R.id.help, R.id.readMe, R.id.Privacy};
		// Help and Read Me load the same page, and Privacy loads the terms page. Each page is
		// fetched from the host to check that it holds the heading.
		String[][] shown = {{"Help", "help.htm"}, {"Read Me", "help.htm"}, {"Privacy Policy", "TERMS_OF_USE.htm"}};
		for (int i = 0; i < 3; i++) {
			Epic411_Help help = AppRun.press(screen, buttons[i]);
			assertEquals(shown[i][0], MessagesTest.text(help, R.id.helpTitle));
			String url = shadowOf((WebView) help.findViewById(R.id.myWebView)).getLastLoadedUrl();
			assertEquals(Epic411_Constant.ServerHost + shown[i][1], url);
			assertTrue(new String(WallRun.fetch(url)).contains("<h1>EpicORB"));
		}
	}

	@Test
	public void inviteOnFacebook() throws Exception {
		MessagesTest.friends("s13fbk");
		// Starts logged out, so the post button begins disabled.
		Facebook.logOut();
		Epic411_facebookPost post = AppRun.press(settings(HomeTest.home("s13fbk")), R.id.postStatus);
		assertFalse(post.findViewById(R.id.postStatusUpdateButton).isEnabled());
		// The same button logs in, which shows the test user's greeting, and is pressed again
		// later to log out, which hides the picture and disables posting.
		post.findViewById(R.id.login_button).performClick();
		assertEquals("Hello Test User!", MessagesTest.text(post, R.id.greeting));
		post.findViewById(R.id.postStatusUpdateButton).performClick();
		// Each recorded post holds its id, message and link, and the toast carries the id of the
		// last post.
		String[] last = Facebook.POSTS.get(Facebook.POSTS.size() - 1);
		AppRun.waitForToast("Successfully posted!\nPost ID: " + last[0]);
		assertEquals("Hi all, I am s13fbk on EpicORB and hope you will join me on EpiORB - find EpicORB on iTunes and Google Play Now!", last[1]);
		assertEquals("https://play.google.com/store/apps/details?id=com.ralrinia.epic411", last[2]);
		post.findViewById(R.id.login_button).performClick();
		assertEquals(View.INVISIBLE, post.findViewById(R.id.profilePicture).getVisibility());
		assertFalse(post.findViewById(R.id.postStatusUpdateButton).isEnabled());
	}
}
