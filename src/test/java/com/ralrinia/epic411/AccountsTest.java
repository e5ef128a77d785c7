/*
 * Robolectric tests that drive the sign-up, login, logout, security-question, forgot-password and
 * change-password screens against the local service started before each test. Each test clicks
 * buttons, follows the activities the app starts with AppRun.nextStarted and AppRun.open, and
 * waits for toasts by idling the main looper. It then checks screen fields, the service's stored
 * user record, the app's local database or the SIP shared preferences. Each test uses its own
 * user-name prefix, such as su_, li_ or lc_, so no two tests create the same account.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.beldanix.vbyantisip.AmsipService;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.Epic411_dataBase;
import com.ralrinia.epic411.Settings.Epic411_ChangePassword;
import com.ralrinia.epic411.Settings.Epic411_SecurityQuestion;
import com.ralrinia.epic411.Settings.Epic411_Settings;
import com.ralrinia.epic411.server.Epic411Server;
import com.ralrinia.epic411.utilities.encryption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	@Before
	public void server() throws Exception {
		// The service is restarted and the app's URLs are pointed at it before every test, so each
		// test reaches a running service on the configured port.
		AppRun.startServer();
	}

	/**
	 * Takes any view tree, so the same helper fills fields inside a popup's content view as well
	 * as inside an activity.
	 */
	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void type(Activity screen, int id, String text) {
		// The decor view is the window's root, so every field of the activity is found under it.
		type(screen.getWindow().getDecorView(), id, text);
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static void toast(String text) throws Exception {
		// ShadowToast.showedToast matches any toast shown so far, not only the latest, so each
		// message waited on in a test must differ from earlier ones to prove a new toast.
		AppRun.waitFor(() -> ShadowToast.showedToast(text));
	}

	private static View popupAfter(PopupWindow shown) throws Exception {
		// Waits for a popup other than the one passed in to be the latest and showing, so a popup
		// left from an earlier step is never taken for the new one; null works when none was shown
		// yet.
		AppRun.waitFor(() -> popup() != shown && popup().isShowing());
		return popup().getContentView();
	}

	private static PopupWindow popup() {
		// The latest popup the application has shown, or null before any.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Epic411_login loginScreen() {
		// setup runs create, start and resume, so the screen is fully laid out and clickable.
		return Robolectric.buildActivity(Epic411_login.class).setup().get();
	}

	private static Epic411_Registeration signUpScreen() throws Exception {
		// The sign-up button opens the registration form as a new activity, which is fetched and
		// opened here.
		loginScreen().findViewById(R.id.signUp).performClick();
		Epic411_Registeration form = AppRun.open(AppRun.nextStarted());
		// Every required field gets "x" and the agreement is ticked, so each test only changes the
		// one field whose check it wants to trigger.
		for (int id : new int[] {R.id.userName, R.id.set_Password, R.id.con_Password, R.id.city, R.id.zipcode})
			type(form, id, "x");
		((CheckBox) form.findViewById(R.id.read_aggreement)).setChecked(true);
		return form;
	}

	/* picks the country and waits for the state field it brings: 0 free text, 1 list */
	@SuppressWarnings("unchecked")
	private static void country(Activity form, String name, int stateView) throws Exception {
		Spinner country = (Spinner) form.findViewById(R.id.countrySpin);
		// The spinner's adapter holds country names, so the position of the name selects that
		// country.
		country.setSelection(((ArrayAdapter<String>) country.getAdapter()).getPosition(name));
		// The state flipper switches after the selection is handled on the main looper, hence the
		// wait instead of an immediate check.
		AppRun.waitFor(() -> ((ViewFlipper) form.findViewById(R.id.stateSelectFliper)).getDisplayedChild() == stateView);
	}

	@Test
	public void signUpThenLogIn() throws Exception {
		Epic411_Registeration form = signUpScreen();
		type(form, R.id.userName, "su_ann");
		type(form, R.id.set_Password, "pw1");
		type(form, R.id.con_Password, "pw1");
		// A device name with a comma checks that it reaches the service intact, since it becomes
		// part of the device id below.
		type(form, R.id.deviceName, "Pixel, 7");
		country(form, "United States", 1);
		((Spinner) form.findViewById(R.id.stateSpin)).setSelection(1);
		form.findViewById(R.id.regSubmit).performClick();
		// After a successful submit the app opens the login screen with the new user name and
		// password already filled in.
		Epic411_login login = AppRun.open(AppRun.nextStarted());
		assertEquals("su_ann/pw1", text(login, R.id.userName) + "/" + text(login, R.id.password));
		// The device id is the md5 of the user name followed by the device name, here "su_ann" +
		// "Pixel, 7".
		Epic411Server.User u = Epic411Server.user(Epic411_Constant.md5("su_annPixel, 7"));
		assertEquals("United States/Alaska/x/x/true", u.get("Country") + "/" + u.get("State") + "/" + u.get("City") + "/" + u.get("Zip") + "/" + u.get("Gender"));
		login.findViewById(R.id.loginSave).performClick();
		assertEquals(Epic411_Home.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void signUpChecksAndStates() throws Exception {
		Epic411_Registeration form = signUpScreen();
		country(form, "Canada", 1);
		// Choosing Canada fills the state spinner with 13 entries.
		assertEquals(13, ((Spinner) form.findViewById(R.id.stateSpin)).getCount());
		// This country has no state list, so the flipper shows child 0, the free-text field.
		country(form, "Congo, The Democratic Republic of the", 0);
		// A field holding only a space counts as empty.
		type(form, R.id.zipcode, " ");
		form.findViewById(R.id.regSubmit).performClick();
		toast("Fields cannot be left empty!");
		type(form, R.id.zipcode, "1");
		type(form, R.id.con_Password, "y");
		form.findViewById(R.id.regSubmit).performClick();
		toast("Password and Confirm Password did not match.");
		type(form, R.id.con_Password, "x");
		((CheckBox) form.findViewById(R.id.read_aggreement)).setChecked(false);
		form.findViewById(R.id.regSubmit).performClick();
		toast("Please accept the terms and conditions!");
		// The account is created through the service first, so the form's submit with the same
		// name hits the duplicate check.
		AppRun.signUp("su_bob", "pw");
		type(form, R.id.userName, "su_bob");
		((CheckBox) form.findViewById(R.id.read_aggreement)).setChecked(true);
		form.findViewById(R.id.regSubmit).performClick();
		toast("Username already exists!");
	}

	@Test
	public void logInRemembersAndSetsUpSip() throws Exception {
		// The returned device id is what the app is expected to store locally and use as the SIP
		// user name.
		String deviceId = AppRun.signUp("li_ann", "pw1");
		Epic411_login login = loginScreen();
		type(login, R.id.userName, "li_ann");
		type(login, R.id.password, "pw1");
		login.findViewById(R.id.rememberMe).performClick();
		login.findViewById(R.id.loginSave).performClick();
		assertEquals(Epic411_Home.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		Epic411_dataBase db = new Epic411_dataBase(RuntimeEnvironment.getApplication());
		db.open();
		// The local database holds the device id and the remember-me flag as the string "true".
		assertEquals(deviceId + "/true", db.DeviceId() + "/" + db.IsRememberMe());
		db.close();
		SharedPreferences sip = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The SIP account uses the device id as user name and the encrypted form of the password,
		// not the plain one.
		assertEquals(deviceId + "/" + encryption.encryptString("pw1"), sip.getString("key_username", "") + "/" + sip.getString("key_password", ""));
		login = loginScreen();
		// Because remember-me was ticked, a fresh login screen comes back prefilled.
		assertEquals("li_ann/pw1", text(login, R.id.userName) + "/" + text(login, R.id.password));
	}

	@Test
	public void logInResultCodes() throws Exception {
		String deviceId = AppRun.signUp("lc_ann", "pw1");
		Epic411_login login = loginScreen();
		login.findViewById(R.id.loginSave).performClick();
		toast("Please enter username!");
		type(login, R.id.userName, "lc_ann");
		login.findViewById(R.id.loginSave).performClick();
		toast("Please enter password!");
		type(login, R.id.password, "pw2");
		login.findViewById(R.id.loginSave).performClick();
		toast("Invalid Username or Password.");
		// Disabling the account directly in the service's record makes a login with the correct
		// password return the disabled message instead of opening Home.
		Epic411Server.user(deviceId).f.put("Disabled", "true");
		type(login, R.id.password, "pw1");
		login.findViewById(R.id.loginSave).performClick();
		toast("You have disabled your account! For activation please contact to admin.");
	}

	@Test
	public void logOut() throws Exception {
		String deviceId = AppRun.signUp("lo_ann", "pw1");
		Epic411_login login = loginScreen();
		type(login, R.id.userName, "lo_ann");
		type(login, R.id.password, "pw1");
		login.findViewById(R.id.rememberMe).performClick();
		login.findViewById(R.id.loginSave).performClick();
		Epic411_Home home = AppRun.open(AppRun.nextStarted());
		home.findViewById(R.id.logOut).performClick();
		login = AppRun.open(AppRun.nextStarted());
		// Login fields are still prefilled right after logout, even though the stored remember-me
		// flag is cleared below.
		assertEquals("lo_ann/pw1", text(login, R.id.userName) + "/" + text(login, R.id.password));
		// The service marks the user Offline only after the app's logout request arrives, so this
		// is awaited.
		AppRun.waitFor(() -> Epic411Server.user(deviceId).get("CallStatus").equals("Offline"));
		// Logging out stops the SIP service that AppRun.open created for the screens.
		assertEquals(AmsipService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
		Epic411_dataBase db = new Epic411_dataBase(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals("false", db.IsRememberMe());
		db.close();
	}

	/**
	 * Signs up, logs in and saves the question "First pet?" with answer "Rex", then returns the
	 * still-open settings screen so a caller can continue from it.
	 */
	private static Epic411_Settings saveQuestion(String user, String password) throws Exception {
		AppRun.signUp(user, password);
		AppRun.logIn(user, password).findViewById(R.id.settings).performClick();
		Epic411_Settings settings = AppRun.open(AppRun.nextStarted());
		settings.findViewById(R.id.question).performClick();
		Epic411_SecurityQuestion question = AppRun.open(AppRun.nextStarted());
		type(question, R.id.Question, "First pet?");
		type(question, R.id.Answer, "Rex");
		question.findViewById(R.id.save).performClick();
		toast("Question saved Successfully!");
		return settings;
	}

	/* Forgot password with the user name typed; gives the question popup */
	private static View forgot(Epic411_login login, String user, boolean known) throws Exception {
		// The current popup is captured first, so popupAfter waits for the one the click brings
		// up.
		PopupWindow before = popup();
		login.findViewById(R.id.forgotPassword).performClick();
		View ask = popupAfter(before);
		type(ask, R.id.password, user);
		ask.findViewById(R.id.submit).performClick();
		// The question popup appears only for a known user who has a saved question; otherwise
		// null is returned and the caller waits for the error toast.
		return known ? popupAfter(popup()) : null;
	}

	@Test
	public void forgottenPasswordAnsweredByQuestion() throws Exception {
		saveQuestion("fp_ann", "old1");
		Epic411_login login = loginScreen();
		View question = forgot(login, "fp_ann", true);
		assertEquals("First pet?", ((EditText) question.findViewById(R.id.Question)).getText().toString());
		type(question, R.id.Answer, "Rex");
		question.findViewById(R.id.submit).performClick();
		Epic411_ChangePassword change = AppRun.open(AppRun.nextStarted());
		// After a correct answer, the change-password screen opens with the old password filled in
		// and locked.
		assertEquals("old1", text(change, R.id.oldPassword));
		assertFalse(change.findViewById(R.id.oldPassword).isEnabled());
		type(change, R.id.newPassword, "new1");
		type(change, R.id.conNewPassword, "new1");
		change.findViewById(R.id.SavePassword).performClick();
		toast("Password has changed successfully!");
		// Logging in with the new password reaching Home shows the change was stored on the
		// service.
		assertEquals(Epic411_Home.class, AppRun.logIn("fp_ann", "new1").getClass());
	}

	@Test
	public void forgottenPasswordAndChangePasswordErrors() throws Exception {
		saveQuestion("fp_bob", "old1").findViewById(R.id.changePass).performClick();
		Epic411_ChangePassword change = AppRun.open(AppRun.nextStarted());
		type(change, R.id.oldPassword, "wrong");
		type(change, R.id.newPassword, "new1");
		type(change, R.id.conNewPassword, "new2");
		change.findViewById(R.id.SavePassword).performClick();
		toast("New Password and Confirm Password did not match.");
		type(change, R.id.conNewPassword, "new1");
		// With matching new passwords, the remaining error is the wrong old password.
		change.findViewById(R.id.SavePassword).performClick();
		toast("Old password did not match! Please enter correct old password.");
		Epic411_login login = loginScreen();
		View question = forgot(login, "fp_bob", true);
		type(question, R.id.Answer, "Max");
		question.findViewById(R.id.submit).performClick();
		toast("Answer did not match! Please try correct answer.");
		// Submitting the question popup without typing an answer.
		forgot(login, "fp_bob", true).findViewById(R.id.submit).performClick();
		toast("Answer field cannot be left empty!");
		// A user name of only a space is treated as empty, so no question popup follows.
		forgot(login, " ", false);
		toast("Username field cannot be left empty!");
		forgot(login, "nobody_here", false);
		toast("Username does not exist!");
		AppRun.signUp("nq_bob", "pw");
		forgot(login, "nq_bob", false);
		toast("No security question saved for this user!");
	}
}
