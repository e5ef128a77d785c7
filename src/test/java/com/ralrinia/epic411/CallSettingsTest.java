/*
 * Robolectric tests of the calls page's settings and account wizard, run with simulated SIP phones
 * and the teardown from VoiceCallTest. They check that the settings screen shows the account the
 * app configured at login and that leaving it re-registers with changed values. They also check
 * that the hardware codec scan reports progress and lists only usable codecs, and that the wizard
 * either sets up an existing account or creates a new one, showing the service's error when
 * creation fails.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.beldanix.amsip.AmsipMediaCodecFinder;
import com.beldanix.vbyantisip.PageActivity;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.amsip.wizardpager.WizardActivity;
import com.ralrinia.epic411.utilities.encryption;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallSettingsTest {
	/**
	 * The SIP password kept in preferences is the encrypted form of the login password "pw".
	 */
	private static final String PASSWORD = encryption.encryptString("pw");

	@After
	public void stopService() {
		new VoiceCallTest().stopService();
	}

	/** Home → voice_video → dialer: the calls screen. */
	private static PageActivity page(String user) throws Exception {
		// Home's voice_video button, then the dialer, leads to the calls page.
		AppRun.logIn(user, "pw").findViewById(R.id.voice_video).performClick();
		AppRun.open(AppRun.nextStarted()).findViewById(R.id.dialer).performClick();
		return AppRun.open(AppRun.nextStarted());
	}

	private static PreferenceActivity settings(PageActivity page) throws Exception {
		shadowOf(page).clickMenuItem(R.id.menu_settings);
		return AppRun.open(AppRun.nextStarted());
	}

	@SuppressWarnings("deprecation")
	private static String summary(PreferenceActivity settings, String key) {
		return settings.findPreference(key).getSummary().toString();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsShowTheAccountAndLeavingRestartsTheLayer() throws Exception {
		String[] ids = VoiceCallTest.friends("ann15s", "bob15s", "cat15s");
		PreferenceActivity settings = settings(page("ann15s"));
		assertEquals(VoiceCallTest.DOMAIN, summary(settings, "key_domain"));
		assertEquals(ids[0], summary(settings, "key_username"));
		// The password summary is masked with one star per character of the encrypted password.
		assertEquals(PASSWORD.replaceAll(".", "*"), summary(settings, "key_password"));
		assertEquals("TLS", summary(settings, "key_protocol"));
		assertEquals("900", summary(settings, "key_interval"));
		((EditTextPreference) settings.findPreference("key_username")).setText(ids[1]);
		assertEquals(ids[1], summary(settings, "key_username"));
		settings.onBackPressed();
		// The pause is driven explicitly so the settings screen's pause handling runs and restarts
		// the SIP layer with the new user name.
		new Instrumentation().callActivityOnPause(settings);
		VoiceCallTest.registered(true);
		// A call to the changed user name reaching this device proves it re-registered under
		// ids[1].
		VoiceCallTest.phone(ids[2]).amsessionstart(VoiceCallTest.uri(ids[1]));
		VoiceCallTest.waitShows(AppRun.open(AppRun.nextStarted()), VoiceCallTest.uri(ids[2]));
	}

	private static MediaCodecInfo codec(String name, boolean encoder, int color) {
		// Builds a simulated codec that handles H.264 at 352x288 with a single color format.
		return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
				.setMediaFormat(MediaFormat.createVideoFormat("video/avc", 352, 288)).setIsEncoder(encoder).setColorFormats(new int[] {color}).build()).build();
	}

	private static void toast(final String text) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	@Test
	@SuppressWarnings("deprecation")
	public void hardwareCodecScan() throws Exception {
		VoiceCallTest.friends("ann15c");
		// A software encoder (planar), a hardware encoder (semi-planar) and a hardware decoder
		// (planar) are installed for the scan.
		ShadowMediaCodecList.addCodec(codec("OMX.google.h264.encoder", true, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar));
		ShadowMediaCodecList.addCodec(codec("OMX.qcom.video.encoder.avc", true, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar));
		ShadowMediaCodecList.addCodec(codec("OMX.qcom.video.decoder.avc", false, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar));
		AppRun.logIn("ann15c", "pw");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AmsipMediaCodecFinder.codec_loaded;
			}
		});
		// Resetting the finder's static state makes the calls page report a scan in progress: a
		// totalSize of 1 out of a codecCount of 4 shows as 25%.
		AmsipMediaCodecFinder.codec_loaded = false;
		AmsipMediaCodecFinder.totalSize = 1;
		AmsipMediaCodecFinder.codecCount = 4;
		PageActivity page = page("ann15c");
		toast("hardware codec scan in progress (25%)");
		assertFalse(ShadowToast.showedToast("hardware scan completed!"));
		// Once totalSize reaches codecCount the scan reports completion.
		AmsipMediaCodecFinder.totalSize = 4;
		toast("hardware scan completed!");
		PreferenceActivity settings = settings(page);
		ListPreference encoders = (ListPreference) settings.findPreference("key_h264_hardware_encoder_name");
		// Only the hardware encoder is offered, labelled NV12 for its semi-planar format; the
		// software encoder is left out.
		assertArrayEquals(new CharSequence[] {"OMX.qcom.video.encoder.avc(NV12)"}, encoders.getEntries());
		assertEquals("OMX.qcom.video.encoder.avc(NV12)", encoders.getSummary());
		assertEquals("OMX.qcom.video.decoder.avc(YUV)", summary(settings, "key_h264_hardware_decoder_name"));
	}

	/** Fills the wizard's pages: the service choice, then the account page's fields in order; gives the review's text. */
	private static String fill(final WizardActivity wizard, boolean create, String... fields) throws Exception {
		final ListView choices = (ListView) wizard.findViewById(android.R.id.list);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The service-choice page lists two options, and the fill waits until both rows
				// exist.
				return choices.getChildCount() == 2;
			}
		});
		// Row 1 means create a new account and row 0 means use an existing one; each leads to a
		// different set of account fields.
		choices.performItemClick(choices.getChildAt(create ? 1 : 0), create ? 1 : 0, 0);
		wizard.findViewById(R.id.next_button).performClick();
		int[] ids = create ? new int[] {R.id.username, R.id.password, R.id.email, R.id.firstname, R.id.lastname} : new int[] {R.id.domain, R.id.username, R.id.password};
		for (int i = 0; i < ids.length; i++)
			((EditText) wizard.findViewById(ids[i])).setText(fields[i]);
		wizard.findViewById(R.id.next_button).performClick();
		// The review page's first label shows which branch was taken.
		VoiceCallTest.waitShows(wizard, "Review\n" + (create ? "User name" : "Domain"));
		String review = AppRun.screenText(wizard.findViewById(R.id.pager));
		wizard.findViewById(R.id.next_button).performClick();
		return review;
	}

	@Test
	public void wizardErasesTheSettingsAndRegistersTheAccount() throws Exception {
		String id = VoiceCallTest.friends("ann15w")[0];
		shadowOf(page("ann15w")).clickMenuItem(R.id.menu_wizard);
		// Starting the wizard asks for confirmation and then erases the stored SIP settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WizardActivity wizard = AppRun.open(AppRun.nextStarted());
		assertFalse(prefs().contains("key_domain"));
		assertEquals("Review\nDomain\n" + VoiceCallTest.DOMAIN + "\nUser name\n" + id + "\nPassword\n" + PASSWORD.replaceAll(".", "*") + "\n",
				fill(wizard, false, VoiceCallTest.DOMAIN, id, PASSWORD));
		VoiceCallTest.waitShows(wizard, "Internet: connected\nRegistration: success");
		assertEquals(id, prefs().getString("key_username", ""));
		VoiceCallTest.registered(true);
		wizard.findViewById(R.id.next_button).performClick();
		assertTrue(wizard.isFinishing());
	}

	@Test
	public void wizardCreatesAnAccountOrTellsWhatFailed() throws Exception {
		VoiceCallTest.friends("ann15n");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WizardActivity.class);
		WizardActivity wizard = AppRun.open(intent);
		fill(wizard, true, "dan15n", "pw", "dan@example.org", "Dan", "Nash");
		VoiceCallTest.waitShows(wizard, "Account\ncreated\nInternet: connected\nRegistration: success");
		// The new account's SIP user name is the md5 of its user name followed by the device
		// model.
		String dan = Epic411_Constant.md5("dan15n" + Build.MODEL);
		assertEquals(dan, prefs().getString("key_username", ""));
		wizard = AppRun.open(intent);
		fill(wizard, true, "ann15n", "pw", "", "", "");
		VoiceCallTest.waitShows(wizard, "Account\nUsername already exists!");
		// A failed creation leaves the previously stored SIP user name unchanged.
		assertEquals(dan, prefs().getString("key_username", ""));
		wizard = AppRun.open(intent);
		// An existing account with a wrong password gets through the wizard but fails
		// registration.
		fill(wizard, false, VoiceCallTest.DOMAIN, dan, "wrong");
		VoiceCallTest.waitShows(wizard, "Registration: failure");
	}
}
