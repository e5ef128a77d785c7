/*
 * Drives the profile screens under Robolectric against the server AppRun starts before each test:
 * viewing one's own and a friend's profile, editing the profile and the about page, the
 * date-of-birth and age checks, and a failed about request. The static helpers click a view, take
 * the intent that click started from AppRun and open it as the next screen, so each test walks the
 * app the way a user would. settle and waitText poll through AppRun.waitFor until the replies have
 * arrived. Server state is set and read directly through Epic411Server, and some tests write
 * static fields of Epic411_Constant, which stay set across tests.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrinia.epic411.ORBBytesHome.Epic411_TextMessages;
import com.ralrinia.epic411.Profile.Epic411_AboutUser;
import com.ralrinia.epic411.Profile.Epic411_AlbumList;
import com.ralrinia.epic411.Profile.Epic411_EditAboutUser;
import com.ralrinia.epic411.Profile.Epic411_ProfileEdit;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.server.Epic411Server;
import com.ralrinia.epic411.utilities.encryption;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	/** Clicks the button and opens the screen it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T go(Activity from, int button) throws Exception {
		// The click must come first, because nextStarted is read only after the button has started
		// its screen. The cast to T is unchecked, so a caller that expects the wrong screen gets a
		// ClassCastException at its own assignment.
		from.findViewById(button).performClick();
		return (T) AppRun.open(AppRun.nextStarted());
	}

	/** Clicks the button and gives the screen it starts, without opening it. */
	static String started(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		// Only the class name of the started intent is returned, so a screen that needs a server
		// reply can be checked without running it.
		return AppRun.nextStarted().getComponent().getClassName();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The view's text is read fresh on each poll, because the screen fills it from a reply that
	 * arrives later.
	 */
	static void waitText(final Activity a, final int id, final String expected) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		});
	}

	/** Waits until every request the screens made has its reply. */
	static void settle() throws Exception {
		// A dialog that is still showing counts as a request in flight. If no dialog was ever
		// shown, the wait ends on the first poll.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs())
					if (d.isShowing())
						return false;
				return true;
			}
		});
	}

	static Bitmap picture(int color) {
		// A 40 by 30 ARGB image of one solid colour, handed back as the camera result.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Takes a picture with the camera from the screen's photo dialog. */
	static void takePicture(Activity screen, int browse, int color) throws Exception {
		screen.findViewById(browse).performClick();
		// The camera button sits in the dialog that the browse click opened, so getLatestDialog
		// must be read after that click. Its click starts the camera intent that nextStarted then
		// returns.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
		// Delivers the bitmap under the "data" extra as the result of that camera intent; without
		// this step the screen never receives a picture.
		shadowOf(screen).receiveResult(AppRun.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("data", picture(color)));
	}

	static String png(int color) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality argument, so the value 100 has no effect on the bytes, which are
		// then returned as standard Base64 text.
		picture(color).compress(Bitmap.CompressFormat.PNG, 100, out);
		return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** Makes them friends, logs the first in and opens the second one's profile from the Send list, as its row photo does. */
	static Epic411_ProfileView friendsProfile(String me, String friend) throws Exception {
		// The link is set both ways with the value 1, which the Send list shows as friends; in the
		// search tests a sent request shows as 2 instead.
		Epic411Server.setLink(me, friend, 1);
		Epic411Server.setLink(friend, me, 1);
		final Activity send = go(AppRun.logIn(Epic411Server.user(me).userName, "pw"), R.id.send);
		// Waits for exactly one row, the friend, so that row 0 is theirs before its icon is
		// tapped.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) send.findViewById(R.id.onlineUserList)).getAdapter().getCount() == 1;
			}
		});
		ListView list = (ListView) send.findViewById(R.id.onlineUserList);
		// getView builds the row for position 0 directly, so its icon can be clicked without the
		// list being laid out.
		list.getAdapter().getView(0, null, list).findViewById(R.id.Icon).performClick();
		return AppRun.open(AppRun.nextStarted());
	}

	static String user(String name) throws Exception {
		return AppRun.signUp(name, "pw");
	}

	private Epic411_ProfileView myProfile(String name) throws Exception {
		Epic411_ProfileView view = go(AppRun.logIn(name, "pw"), R.id.myProfile);
		// Lets the profile's load request finish, so the caller reads filled fields rather than
		// defaults.
		settle();
		return view;
	}

	/**
	 * Opens the picker from the dob field, sets the date and confirms it; the month is zero-based,
	 * so 2 is March. Idling the main looper runs the screen's date handling before the caller
	 * asserts.
	 */
	private void pickDate(Activity edit, int year, int month, int day) {
		edit.findViewById(R.id.dob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ownProfileLeadsToAboutAndAlbums() throws Exception {
		user("pv_ann");
		Epic411_ProfileView view = myProfile("pv_ann");
		// One's own profile keeps the save button, which opens the edit screen, visible; a
		// friend's profile hides it.
		assertEquals(View.VISIBLE, view.findViewById(R.id.save).getVisibility());
		assertTrue(go(view, R.id.about_Tag) instanceof Epic411_AboutUser);
		// Going to About finishes the profile, so a fresh profile is opened for the albums check.
		assertTrue(view.isFinishing());
		assertTrue(go(myProfile("pv_ann"), R.id.phot_tag) instanceof Epic411_AlbumList);
	}

	@Test
	public void anotherUsersProfileIsReadOnlyAndLeadsToTheirWall() throws Exception {
		String me = user("pv_bob"), friend = user("pv_cat");
		// A Gender of "false" is expected to show as Female. The text fields go to the server
		// encrypted, and Photo_ID is left empty.
		AppRun.call("AddEditPersonalInfo", "DeviceIds", friend, "UProfileName", encryption.encryptString("Cat"), "Gender", "false",
				"want_children", encryption.encryptString("No"), "Photo_ID", "");
		AppRun.call("AdEdit_About_MyProfile", "DeviceId", friend, "who_I_am", encryption.encryptString("a cat"));
		Epic411_Constant.gender = "true"; // as one's own profile, shown last, left it
		Epic411_ProfileView view = friendsProfile(me, friend);
		// The name comes from a reply, so the test waits for it before reading the other fields.
		waitText(view, R.id.profile_name, "Cat");
		assertEquals("Female", text(view, R.id.sex));
		assertEquals("No", text(view, R.id.wantChild));
		assertEquals(View.GONE, view.findViewById(R.id.save).getVisibility());
		// Home on a friend's profile starts the text-messages screen; started checks this without
		// opening that screen.
		assertEquals(Epic411_TextMessages.class.getName(), started(view, R.id.homeBack));

		// A second visit is needed because opening About from the first view finishes it.
		Activity about = go(friendsProfile(me, friend), R.id.about_Tag);
		waitText(about, R.id.whi_i_am, "a cat");
		assertEquals(View.GONE, about.findViewById(R.id.Abt_Save).getVisibility());
	}

	@Test
	public void editedProfileShowsOnTheProfile() throws Exception {
		String me = user("pv_dan");
		// The edit screen opens from the profile's save button. The spinner indexes set next map
		// to the texts asserted below: sex 1 is Female, wantChild 1 is Yes, bloodType 2 is No and
		// EyeColor 2 is Blue.
		Epic411_ProfileEdit edit = go(myProfile("pv_dan"), R.id.save);
		((EditText) edit.findViewById(R.id.profile_name)).setText("Dan D");
		((EditText) edit.findViewById(R.id.passion)).setText("chess");
		((Spinner) edit.findViewById(R.id.sex)).setSelection(1);
		((Spinner) edit.findViewById(R.id.wantChild)).setSelection(1);
		((Spinner) edit.findViewById(R.id.bloodType)).setSelection(2);
		((Spinner) edit.findViewById(R.id.EyeColor)).setSelection(2);
		// Month 2 is March in zero-based form, so the profile later shows 1990-03-07.
		pickDate(edit, 1990, 2, 7);
		takePicture(edit, R.id.choose_pic, Color.RED);
		edit.findViewById(R.id.save).performClick();
		// The create toast shows, not the update one, because this user has no saved profile yet.
		AppRun.waitForToast("Profile created successfully!");

		// After saving, the edit screen starts the profile view, which is opened here to read
		// every field back.
		Epic411_ProfileView view = AppRun.open(AppRun.nextStarted());
		waitText(view, R.id.profile_name, "Dan D");
		assertEquals("chess", text(view, R.id.passion));
		assertEquals("1990-03-07", text(view, R.id.dob));
		assertEquals("Female", text(view, R.id.sex));
		assertEquals("Yes", text(view, R.id.wantChild));
		assertEquals("No", text(view, R.id.bloodType));
		assertEquals("Blue", text(view, R.id.EyeColor));
		// The camera picture is uploaded, and the user's Photo becomes a media address on the
		// server host.
		assertTrue(Epic411Server.user(me).get("Photo").startsWith(Epic411_Constant.ServerHost + "media/"));
		final ImageView photo = (ImageView) view.findViewById(R.id.image);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The photo arrives later, so the test polls until the shown bitmap is 200 pixels
				// wide, which differs from the 40-pixel-wide picture that was taken.
				return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 200;
			}
		});
	}

	@Test
	public void savedFieldsAreEncryptedAndComeBackUnshifted() throws Exception {
		String me = user("pv_eve");
		Epic411_ProfileEdit edit = go(myProfile("pv_eve"), R.id.save);
		((EditText) edit.findViewById(R.id.profile_name)).setText("Eve");
		((Spinner) edit.findViewById(R.id.wantChild)).setSelection(2);
		((Spinner) edit.findViewById(R.id.bloodType)).setSelection(1);
		// Month 11 is December, so the server's DOB starts with 1985-12-31 and is followed by a
		// time part after T.
		pickDate(edit, 1985, 11, 31);
		edit.findViewById(R.id.save).performClick();
		AppRun.waitForToast("Profile created successfully!");
		Epic411Server.User u = Epic411Server.user(me);
		// Text fields are stored as encryption.encryptString of the chosen text, so comparing
		// against that value checks both the text and its encryption.
		assertEquals(encryption.encryptString("Eve"), u.get("UProfileName"));
		assertEquals(encryption.encryptString("No"), u.get("want_children"));
		assertTrue(u.get("DOB").startsWith("1985-12-31T"));

		// Discards the profile view that saving started, so the next nextStarted returns the
		// profile opened below.
		AppRun.nextStarted();
		edit = go(myProfile("pv_eve"), R.id.save);
		// Reopening maps the stored values back to the same spinner rows, No and Yes, rather than
		// to their neighbours.
		assertEquals("No", ((Spinner) edit.findViewById(R.id.wantChild)).getSelectedItem());
		assertEquals("Yes", ((Spinner) edit.findViewById(R.id.bloodType)).getSelectedItem());
		edit.findViewById(R.id.dob).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Packs the picker date as year*10000 + month*100 + day with a zero-based month: 1985, 11
		// and 31 give 19851131, which equals 1985*10000 + 1131.
		assertEquals(1985 * 10000 + 1131, picker.getDatePicker().getYear() * 10000 + picker.getDatePicker().getMonth() * 100 + picker.getDatePicker().getDayOfMonth());
		picker.dismiss();
		// Saving again without any change takes the update path and leaves the date and the blood
		// type unchanged on the server.
		edit.findViewById(R.id.save).performClick();
		AppRun.waitForToast("Profile updated successfully!");
		assertTrue(u.get("DOB").startsWith("1985-12-31T"));
		assertEquals(encryption.encryptString("Yes"), u.get("blood_type"));
	}

	@Test
	public void dateOfBirthAndAgeRules() throws Exception {
		String me = user("pv_fay");
		Epic411_ProfileEdit edit = go(myProfile("pv_fay"), R.id.save);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(edit, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		// A date of tomorrow is refused with a toast, and the dob field stays empty.
		assertEquals("Invalid date of birth.", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(edit, R.id.dob));

		Calendar tenYears = Calendar.getInstance();
		tenYears.add(Calendar.YEAR, -10);
		// A date exactly ten years before today gives age 10, and one day later gives 9, so the
		// age counts only full years.
		pickDate(edit, tenYears.get(Calendar.YEAR), tenYears.get(Calendar.MONTH), tenYears.get(Calendar.DAY_OF_MONTH));
		assertEquals("10", text(edit, R.id.age));
		tenYears.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(edit, tenYears.get(Calendar.YEAR), tenYears.get(Calendar.MONTH), tenYears.get(Calendar.DAY_OF_MONTH));
		assertEquals("9", text(edit, R.id.age));
		edit.findViewById(R.id.save).performClick();
		// The name check runs before the age check, so the under-age toast appears only once a
		// name is typed.
		assertEquals("Please enter Profile name!", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.profile_name)).setText("Fay");
		edit.findViewById(R.id.save).performClick();
		assertEquals("User must be above 18 !", ShadowToast.getTextOfLatestToast());
		// Nothing was stored: after both refused saves, the user's field map still has no profile
		// name.
		assertFalse(Epic411Server.user(me).f.containsKey("UProfileName"));
	}

	@Test
	public void aboutMeIsEditedAndShown() throws Exception {
		String me = user("pv_gus");
		Epic411_AboutUser about = go(myProfile("pv_gus"), R.id.about_Tag);
		// The save button on one's own about page opens the edit screen.
		Epic411_EditAboutUser edit = go(about, R.id.Abt_Save);
		((EditText) edit.findViewById(R.id.who_am)).setText("Gus");
		((EditText) edit.findViewById(R.id.whatIam)).setText("friends");
		((EditText) edit.findViewById(R.id.ownWords)).setText("hello");
		edit.findViewById(R.id.Abt_Save).performClick();
		AppRun.waitForToast("About Profile created successfully!.");
		// what_I_am_seeking holds the encrypted text of the whatIam field.
		assertEquals(encryption.encryptString("friends"), Epic411Server.user(me).get("what_I_am_seeking"));

		// The screen started after saving is built with a full lifecycle, so it can be paused and
		// resumed below.
		ActivityController<Epic411_AboutUser> shown = Robolectric.buildActivity(Epic411_AboutUser.class, AppRun.nextStarted()).setup();
		waitText(shown.get(), R.id.what_i_am, "friends");
		assertEquals(Epic411_ProfileView.class.getName(), started(shown.get(), R.id.info_Tag));
		// The fields must still be filled after a pause and resume.
		shown.pause().resume();
		assertEquals("Gus", text(shown.get(), R.id.whi_i_am));
		assertEquals("hello", text(shown.get(), R.id.in_my_words));
	}

	@Test
	public void failedAboutCallLeavesTheScreenUp() throws Exception {
		String service = Epic411_Constant.EpicORBURL;
		// Points the service address at another path on the host, so the about request fails. The
		// finally block restores it because the field is static and shared with later tests.
		Epic411_Constant.EpicORBURL = Epic411_Constant.ServerHost + "none";
		try {
			Epic411_AboutUser about = Robolectric.buildActivity(Epic411_AboutUser.class).setup().get();
			settle();
			// After the failed reply, the screen must stay open.
			assertFalse(about.isFinishing());
		} finally {
			Epic411_Constant.EpicORBURL = service;
		}
	}
}
