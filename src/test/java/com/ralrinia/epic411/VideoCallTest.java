/*
 * Robolectric tests of the app's video calls, with a second AmsipTask engine registered as the
 * friend and driven from the test. Each test signs up two friends, fakes the cameras and reaches
 * the call screen through the helpers shared with VoiceCallTest. It then opens the video screen by
 * hand and pushes preview frames until the engine reports the expected frame header. The static
 * call flags are cleared before each test, and the SIP service is destroyed after each one.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.beldanix.amsip.AmsipTask;
import com.beldanix.amsip.video.EpicORB411Call;
import com.beldanix.vbyantisip.InCallActivity;
import com.beldanix.vbyantisip.InVideoCallActivity;
import com.beldanix.vbyantisip.PageActivity;
import com.beldanix.vbyantisip.PopupActivity;
import com.ralrinia.epic411.Server.Epic411_Constant;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
	/** A freshly started app: no call of an earlier test flagged as video or incoming. */
	@Before
	public void freshApp() {
		// The chained assignment clears both static flags. The incoming test below waits for
		// VideoCallCheck to turn true, so it has to start false.
		EpicORB411Call.VideoCallCheck = InCallActivity.incomingCallCheck = false;
	}

	@After
	public void stopService() {
		// Reuses the voice tests' teardown so the AmsipService started here is destroyed the same
		// way.
		new VoiceCallTest().stopService();
	}

	/** The phone's cameras: 0 the back one, 1 the front one. */
	private static void cameras(int n) {
		// Without the camera feature set, the package manager reports no camera. Each index
		// becomes both the camera id and its facing value, so cameras(2) gives id 0 facing back
		// (0) and id 1 facing front (1), as in Camera.CameraInfo.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		for (int i = 0; i < n; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i;
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	/** The video screen the call screen started, opened over it (which pauses it) in the manifest's orientation; its preview surface made. */
	private static InVideoCallActivity videoScreen(PageActivity page) throws Exception {
		// The call screen must have started InVideoCallActivity as its next activity. Robolectric
		// only records that start, so the activity is built here from the recorded intent.
		Intent video = AppRun.nextStarted();
		assertEquals(InVideoCallActivity.class.getName(), video.getComponent().getClassName());
		// Pauses the call screen as the video screen would when it covers it.
		new Instrumentation().callActivityOnPause(page);
		ActivityController<InVideoCallActivity> opened = Robolectric.buildActivity(InVideoCallActivity.class, video);
		// Set before setup() so the create and resume calls already run with this requested
		// orientation.
		opened.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		InVideoCallActivity screen = opened.setup().get();
		// The fake surface holder never creates a surface by itself, so every registered callback
		// is told with a null holder. This is what lets the screen start its camera preview.
		for (SurfaceHolder.Callback c : shadowOf((SurfaceView) screen.findViewById(R.id.camera_preview2)).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(null);
		return screen;
	}

	private static Camera camera(InVideoCallActivity screen) {
		// Read afresh on each call, because switching cameras replaces the object stored in this
		// private field.
		return ReflectionHelpers.getField(screen, "mCamera");
	}

	/** Camera frames until the engine has taken one with the header. */
	private static void sends(final InVideoCallActivity screen, final String header) throws Exception {
		// Snapshot of the engine's frame counter. A frame only counts if it arrives after this
		// point and carries the wanted header.
		final int taken = AmsipTask.videoFrames;
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 640 * 480 * 3 / 2 = 460800 bytes is the size of one NV21 preview frame at
				// 640x480.
				shadowOf(camera(screen)).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
				return AmsipTask.videoFrames > taken && header.equals(AmsipTask.videoFrame);
			}
		});
	}

	@Test
	public void videoCall() throws Exception {
		String[] ids = VoiceCallTest.friends("ann15v", "bob15v");
		cameras(2);
		AmsipTask bob = VoiceCallTest.phone(ids[1]);
		// The only row's phone button opens a popup offering voice or video, and the video entry
		// is chosen.
		VoiceCallTest.row(VoiceCallTest.callList("ann15v", 1), 0).findViewById(R.id.phone).performClick();
		VoiceCallTest.popup(R.id.video_call).performClick();
		PageActivity page = AppRun.open(AppRun.nextStarted());
		AmsipTask.Event e = VoiceCallTest.event(bob, "invite");
		// Bob answers with 200, and the call screen then starts the video screen.
		bob.amsessionanswer(e.cid, e.cid, 200, 1);
		InVideoCallActivity screen = videoScreen(page);
		sends(screen, "8 0 640x480");
		// Each privacy toggle changes the header of the frames sent, and the second toggle brings
		// the first header back.
		shadowOf(screen).clickMenuItem(R.id.menu_toggleprivacy);
		sends(screen, "2 0 352x288");
		shadowOf(screen).clickMenuItem(R.id.menu_toggleprivacy);
		// Rotating the self-view image changes only the second field of the header.
		shadowOf(screen).clickMenuItem(R.id.menu_togglerotateselfviewimage);
		sends(screen, "8 1 640x480");
		// Rotating the self-view display turns the camera's display orientation to 90 but leaves
		// the sent header as it was.
		shadowOf(screen).clickMenuItem(R.id.menu_togglerotateselfviewdisplay);
		assertEquals(90, shadowOf(camera(screen)).getDisplayOrientation());
		sends(screen, "8 1 640x480");
		Button mute = (Button) screen.findViewById(R.id.mute);
		mute.performClick();
		assertEquals(R.drawable.icon_on, VoiceCallTest.resource(mute.getCompoundDrawables()[3]));
		// The video call starts with the speaker on, so the first tap turns it off.
		assertTrue(VoiceCallTest.audio().isSpeakerphoneOn());
		screen.findViewById(R.id.speaker).performClick();
		assertFalse(VoiceCallTest.audio().isSpeakerphoneOn());
		Camera front = camera(screen);
		// With two cameras, a switch releases the front camera, opens id 0 and shows the
		// back_camera picture on the button.
		screen.findViewById(R.id.toggalCamera).performClick();
		assertTrue(shadowOf(front).isReleased());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(R.drawable.back_camera, shadowOf(screen.findViewById(R.id.toggalCamera).getBackground()).getCreatedFromResId());
		// The button's label then names the other choice, while the screen turns to portrait and
		// saves that choice under key_video_orientation.
		screen.findViewById(R.id.land).performClick();
		assertEquals("LandScape", ((Button) screen.findViewById(R.id.land)).getText().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, PreferenceManager.getDefaultSharedPreferences(screen).getInt("key_video_orientation", -1));
		// Bob hangs up with 486, and the video screen must finish on its own.
		bob.amsessionstop(e.cid, e.cid, 486);
		AppRun.waitFor(VoiceCallTest.isFinishing(screen));
	}

	@Test
	public void incomingVideoCallOffersVoiceOrVideoAndOneCameraStays() throws Exception {
		String[] ids = VoiceCallTest.friends("ann15i", "bob15i");
		// A single camera, so the switch button has nothing to switch to.
		cameras(1);
		AppRun.logIn("ann15i", "pw");
		AmsipTask bob = VoiceCallTest.phone(ids[1]);
		VoiceCallTest.registered(true);
		// Reports Bob to Ann as online with the SIPVIDEO nature before he calls.
		VoiceCallTest.status(ids[1], ids[0], Epic411_Constant.OnLine, Epic411_Constant.SIPVIDEO);
		bob.amsessionstart(VoiceCallTest.uri(ids[0]));
		PopupActivity popup = AppRun.open(AppRun.nextStarted());
		// The app flags the incoming call as video once it sees Bob's status.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return EpicORB411Call.VideoCallCheck;
			}
		});
		VoiceCallTest.event(bob, "ringing");
		VoiceCallTest.slide(popup, true);
		PageActivity page = AppRun.open(AppRun.nextStarted());
		// Lets the call screen post the voice-or-video popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View choice = VoiceCallTest.popup(R.id.delete);
		// The choice popup must be attached to the call screen's window, not to another activity's
		// window.
		assertEquals(page.getWindow().getDecorView().getWindowToken(), ((WindowManager.LayoutParams) choice.getRootView().getLayoutParams()).token);
		choice.performClick();
		InVideoCallActivity screen = videoScreen(page);
		Camera only = camera(screen);
		screen.findViewById(R.id.toggalCamera).performClick();
		// The switch only shows this alert, and the one camera stays open and keeps sending
		// frames.
		assertEquals("Only ONE camera", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(shadowOf(only).isReleased());
		sends(screen, "8 0 640x480");
	}
}
