/*
 * Robolectric tests that drive the app's audio, video and photo message screens against the
 * in-process Epic411Server and check what each recipient ends up holding. They reuse
 * MessagesTest's static helpers (friends, soap, rows, waitForRow, dialog, popup) and add their
 * own: pickFriends ticks recipients, media makes a content URI that MediaStoreStub resolves to a
 * file, and AppRun.answer hands a result back to the screen that asked for it. Results are read
 * back by filtering Epic411Server.MESSAGES by recipient with to(), then downloading the stored
 * media with fetch. Each test uses its own user-name prefix.
 */
package com.ralrinia.epic411;

import static com.ralrinia.epic411.MessagesTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.notifications.Epic411_ReadText;
import com.ralrinia.epic411.notifications.Epic411_SendBanner;
import com.ralrinia.epic411.server.Epic411Server;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.CameraActScreen;
import com.ralrinia.epic411.utilities.Epic411_DisplayImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Audio, video and photo messages: recorded, filmed or picked, sent, played and viewed, and replied with. */
@RunWith(RobolectricTestRunner.class)
public class MediaMessagesTest {
	/**
	 * yes() and choose() match a dialog by its whole message text, so this must equal the app's
	 * Wi-Fi prompt word for word.
	 */
	static final String WIFI = "Wi-Fi not active or out of range - send message anyway?";

	/** A file the recorder or the camera left in the media store: its content URI. */
	static Uri media(String name, byte[] data) throws Exception {
		// Registers MediaStoreStub under the authority "media", so a query on the URI built below
		// goes to the stub.
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), data);
		return Uri.parse("content://media/external/" + name);
	}

	/**
	 * Returns the path so a caller can pass it straight on as the "Name" extra of a camera result.
	 */
	static String write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file.getPath();
	}

	static byte[] fetch(String url) throws Exception {
		// Downloads whatever is at the URL the server put in a message's "Message" field, so tests
		// can compare it byte for byte with what was uploaded.
		return Epic411Server.read(new URL(url).openStream());
	}

	/** Lets the screens' timers due within a second run. */
	static void later() {
		// Moves the main looper's clock one second ahead and runs every task that falls due in
		// that time, such as delayed uploads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void yes(String question) {
		choose(question, AlertDialog.BUTTON_POSITIVE);
	}

	static void choose(String question, int button) {
		dialog(question).getButton(button).performClick();
		// Idling after the click lets its handlers run and show any follow-up dialog, such as the
		// Wi-Fi prompt after the type choice, before the next lookup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages the user received, oldest first. */
	static List<Epic411Server.Message> to(String id) {
		List<Epic411Server.Message> to = new ArrayList<Epic411Server.Message>();
		// Walks a copy of the server's list and keeps its order, so the result is oldest first and
		// holds only messages whose ToDeviceId is the given id.
		for (Epic411Server.Message m : new ArrayList<Epic411Server.Message>(Epic411Server.MESSAGES))
			if (m.get("ToDeviceId").equals(id))
				to.add(m);
		return to;
	}

	/** A media message sent as the app sends it: the bytes as Base64. */
	static void sendMedia(String from, String to, String type, byte[] data, boolean isPublic) throws Exception {
		// Mirrors the app's upload: the raw bytes go Base64-encoded as strMessage, the type goes
		// as both subject and type, and the ids and statuses are "0" as for a new message.
		// isPublic is sent as "true" or "false".
		soap("SendMesssges", "strStatus", "0", "strStoreId", "0", "strDeviceId", from, "strMessage", Base64.encodeBytes(data),
				"strSubject", type, "strType", type, "strPrevStatus", "0", "strToDeviceId", to, "strMessageId", "0", "strIsPublic", "" + isPublic);
	}

	/** A picture of the size as a PNG file's bytes. */
	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An all-black RGB picture; only its size matters, since tests check the size the server
		// stores or a screen shows.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	static int shownWidth(View image) {
		Drawable shown = ((ImageView) image).getDrawable();
		// Gives 0 while the view holds no bitmap drawable, so waitForWidth keeps polling until the
		// loaded picture has been set.
		return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
	}

	static void waitForWidth(final View image, final int width) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shownWidth(image) == width;
			}
		});
	}

	/** Logs in, opens the send screen from Home and ticks every friend. */
	static Activity pickFriends(String user, final int friends) throws Exception {
		// Home's send button opens the friend picker.
		Activity pick = AppRun.press(AppRun.logIn(user, PASSWORD), R.id.send);
		final ListView list = (ListView) pick.findViewById(R.id.onlineUserList);
		// Waits until the picker shows exactly the given number of rows, which means the friend
		// list has loaded. With a wrong count the wait never succeeds.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == friends;
			}
		});
		// Ticks each row, passing i as both the position and the id.
		for (int i = 0; i < friends; i++)
			list.performItemClick(list.getChildAt(i), i, i);
		return pick;
	}

	/** Logs in and opens the box of the type from Home, as a new message of that type would. */
	static Activity mediaBox(String user, String type, String row) throws Exception {
		Epic411_Home home = AppRun.logIn(user, PASSWORD);
		// Sets the new-message flag and a "type/count" MesType so that Read on Home opens the box
		// for that type instead of the text box. "Audio/2" opening the audio screen is shown in
		// MessagesTest.
		home.getSharedPreferences(Epic411_Home.PREF_Name, 0).edit().putBoolean(Epic411_Home.IsNewMessage, true)
				.putString(Epic411_Home.MesType, type + "/1").commit();
		Activity box = AppRun.press(home, R.id.Read);
		waitForRow(box, row);
		return box;
	}

	/** The screen comes back to the front after the one it opened closed. */
	static void back(Activity screen) {
		// Pausing and then resuming the screen stands in for returning from the player or viewer
		// it started. Tests rely on this resume to bring up the private reply prompt.
		new Instrumentation().callActivityOnPause(screen);
		new Instrumentation().callActivityOnResume(screen);
	}

	static void waitForMessage(final String to, final int count) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Passes only when the recipient holds exactly the given count of messages.
				return to(to).size() == count;
			}
		});
	}

	@Test
	public void sendAudioToFriendsPrivatelyAfterTheWifiWarning() throws Exception {
		// All three users are made friends of au1ann, and the picker ticks both of the others.
		String[] ids = friends("au1ann", "au1bob", "au1cal");
		Activity pick = pickFriends("au1ann", 2);
		pick.findViewById(R.id.voiceMsg).performClick();
		// The positive answer to the type question sends privately: "false" is asserted below,
		// while the negative answer in later tests gives "true".
		yes("Please choose message Type.");
		yes(WIFI);
		Uri recorded = media("au1.3gp", new byte[] {1, 2, 3});
		// answer returns the intent the screen started, which must be the sound-recorder action.
		// The returned data is the recorded clip's content URI.
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, AppRun.answer(pick, Activity.RESULT_OK, new Intent().setData(recorded)).getAction());
		AppRun.waitForToast("Message Sent Successfully!");
		// After a successful send, the recorded file is gone from the files dir.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "au1.3gp").exists());
		for (String id : new String[] {ids[1], ids[2]}) {
			Epic411Server.Message m = to(id).get(0);
			assertEquals("Audio", m.get("MessageType"));
			assertEquals("false", m.get("isPublic"));
			assertArrayEquals(new byte[] {1, 2, 3}, fetch(m.get("Message")));
		}
	}

	@Test
	public void videoFilmedOnTheCameraScreenIsUploadedAndTheFolderCleared() throws Exception {
		String[] ids = friends("vi1ann", "vi1bob", "vi1cal");
		Activity pick = pickFriends("vi1ann", 2);
		pick.findViewById(R.id.videoMsg).performClick();
		yes(WIFI);
		// Gives the shadow camera a camera 0 so the camera screen can start recording.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CameraActScreen camera = AppRun.open(AppRun.nextStarted());
		camera.findViewById(R.id.buttonVideo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The timer has started counting down from a two-minute limit.
		assertTrue(text(camera, R.id.textviewTimeRecord).startsWith("Time Left = 02:0"));
		// Pressing a second time stops recording. The screen finishes with result code 2 and puts
		// the film's path in the "Name" extra, inside ROOT_DIR.
		camera.findViewById(R.id.buttonVideo).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(2, shadowOf(camera).getResultCode());
		Intent filmed = shadowOf(camera).getResultIntent();
		File film = new File(filmed.getStringExtra("Name"));
		assertEquals(CameraActScreen.ROOT_DIR, film.getParent() + "/");
		// The test writes the filmed bytes to that path itself, so the upload has content to send.
		write(film, new byte[] {4, 5});
		AppRun.answer(pick, 2, filmed);
		// Lets the delayed upload run.
		later();
		AppRun.waitForToast("Video Message sent successfully.");
		// Sending removes the whole ROOT_DIR folder.
		assertFalse(new File(CameraActScreen.ROOT_DIR).exists());
		for (String id : new String[] {ids[1], ids[2]}) {
			Epic411Server.Message m = to(id).get(0);
			assertEquals("Video", m.get("MessageType"));
			assertArrayEquals(new byte[] {4, 5}, fetch(m.get("Message")));
		}
	}

	@Test
	public void photoPickedFromTheGalleryIsSentWithItsCaption() throws Exception {
		String[] ids = friends("ph1ann", "ph1bob");
		Activity pick = pickFriends("ph1ann", 1);
		pick.findViewById(R.id.PhotoMsg).performClick();
		yes(WIFI);
		Epic411_SendBanner banner = AppRun.open(AppRun.nextStarted());
		banner.findViewById(R.id.browsePhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
		Intent asked = AppRun.answer(banner, Activity.RESULT_OK, new Intent().setData(media("ph1.png", png(400, 100))));
		assertEquals("image/*", ((Intent) asked.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		((EditText) banner.findViewById(R.id.discription)).setText("sunset");
		banner.findViewById(R.id.uploadPic).performClick();
		AppRun.waitForToast("Message Sent Successfully!");
		assertTrue(banner.isFinishing());
		Epic411Server.Message m = to(ids[1]).get(0);
		assertEquals("Banner", m.get("MessageType"));
		assertEquals("sunset", m.get("MessageSubject"));
		// The 400-pixel-wide picture is stored 200 pixels wide.
		assertEquals(200, ImageIO.read(new URL(m.get("Message"))).getWidth());
	}

	@Test
	public void boxesPlayAudioAndVideoAndShowPhotosThenMarkThemRead() throws Exception {
		String[] ids = friends("bx1ann", "bx1bob");
		// Three public media messages from bx1bob to bx1ann, one of each type.
		sendMedia(ids[1], ids[0], "Audio", new byte[] {1}, true);
		sendMedia(ids[1], ids[0], "Video", new byte[] {2}, true);
		sendMedia(ids[1], ids[0], "Banner", png(30, 20), true);
		Epic411_Home home = AppRun.logIn("bx1ann", PASSWORD);
		home.getSharedPreferences(Epic411_Home.PREF_Name, 0).edit().putBoolean(Epic411_Home.IsNewMessage, true)
				.putString(Epic411_Home.MesType, "Audio/1").commit();
		final Activity audio = AppRun.press(home, R.id.Read);
		waitForRow(audio, "Sent By: bx1bob");
		// The row shows the SendingDate the server recorded for the message.
		assertTrue(AppRun.screenText(rows(audio)).contains(to(ids[0]).get(0).get("SendingDate")));
		// An unread row is black and turns grey once played or viewed, as the waits below check.
		assertEquals(Color.BLACK, colour(audio, "bx1bob"));
		// Tapping the row's icon plays the audio through an ACTION_VIEW intent whose data is the
		// stored file's URL.
		rows(audio).getChildAt(0).findViewById(R.id.Icon).performClick();
		Intent played = AppRun.nextStarted();
		assertEquals(Intent.ACTION_VIEW, played.getAction());
		assertArrayEquals(new byte[] {1}, fetch(played.getDataString()));
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return colour(audio, "bx1bob") == Color.GRAY;
			}
		});
		// The videoMsg tab on the audio box opens the video box; tapping the sender's row there
		// opens that sender's video list.
		Activity video = AppRun.press(audio, R.id.videoMsg);
		waitForRow(video, "Sent By: bx1bob");
		final Activity videos = tapRow(video, "bx1bob");
		waitForRow(videos, "Sent By: bx1bob");
		rows(videos).performItemClick(rows(videos).getChildAt(0), 0, 0);
		assertArrayEquals(new byte[] {2}, fetch(AppRun.nextStarted().getDataString()));
		AppRun.waitForToast("Message Viewed!");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return colour(videos, "bx1bob") == Color.GRAY;
			}
		});
		Activity photos = AppRun.press(video, R.id.PhotoMsg);
		waitForRow(photos, "Sent By: bx1bob");
		View picture = rows(photos).getChildAt(0).findViewById(R.id.Icon);
		// Waits until the thumbnail has been downloaded and set at its full 30-pixel width.
		waitForWidth(picture, 30);
		picture.performClick();
		// The viewer is started after a delay, so the clock must move ahead before nextStarted can
		// see it.
		later();
		Epic411_DisplayImage shown = AppRun.open(AppRun.nextStarted());
		waitForWidth(shown.findViewById(R.id.UserImage), 30);
	}

	@Test
	public void audioReplyAfterViewingAPrivatePhotoGoesPrivateToTheSender() throws Exception {
		String[] ids = friends("re1ann", "re1bob");
		// A private photo, so viewing it leads to the private reply prompt.
		sendMedia(ids[1], ids[0], "Banner", png(10, 10), false);
		Activity list = tapRow(mediaBox("re1ann", "Banner", "re1bob"), "re1bob");
		waitForRow(list, "Sent By: re1bob");
		rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
		assertEquals(Epic411_DisplayImage.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		AppRun.waitForToast("Message Viewed!");
		// Coming back from the image viewer asks whether to reply privately.
		back(list);
		yes("Do you want to reply private message?");
		popup(R.id.AudioMessage);
		yes("Please choose message Type.");
		yes(WIFI);
		AppRun.answer(list, Activity.RESULT_OK, new Intent().setData(media("re1.3gp", new byte[] {6})));
		AppRun.waitForToast("Message sent successfully!");
		Epic411Server.Message reply = to(ids[1]).get(0);
		assertEquals("Audio", reply.get("MessageType"));
		assertEquals("false", reply.get("isPublic"));
		// After the reply, the status of the original message on the server is "2".
		assertEquals("2", to(ids[0]).get(0).get("MessageStatus"));
	}

	@Test
	public void audioReplyFromTheOverviewsPrivatePromptReachesTheSender() throws Exception {
		String[] ids = friends("re2ann", "re2bob");
		sendMedia(ids[1], ids[0], "Audio", new byte[] {7}, false);
		Activity audio = mediaBox("re2ann", "Audio", "re2bob");
		rows(audio).getChildAt(0).findViewById(R.id.Icon).performClick();
		// Takes the player's intent so it does not stand in the way of later started activities.
		// settle then waits for the request that marks the message as read.
		AppRun.nextStarted();
		settle();
		back(audio);
		yes("Do you want to reply private message?");
		popup(R.id.AudioMessage);
		// The negative answer makes the reply public, as asserted below.
		choose("Please choose message Type.", AlertDialog.BUTTON_NEGATIVE);
		yes(WIFI);
		AppRun.answer(audio, Activity.RESULT_OK, new Intent().setData(media("re2.3gp", new byte[] {8})));
		waitForMessage(ids[1], 1);
		Epic411Server.Message reply = to(ids[1]).get(0);
		assertEquals("true", reply.get("isPublic"));
		assertArrayEquals(new byte[] {8}, fetch(reply.get("Message")));
	}

	@Test
	public void audioVideoAndPhotoRepliesFromATextListGoToTheSender() throws Exception {
		String[] ids = friends("re3ann", "re3bob");
		send(ids[1], ids[0], "", "film it", true);
		// Opens re3bob's list from re3ann's text overview; all three replies below start from that
		// message's menu.
		Activity list = tapRow(box("re3ann", R.id.Read, "film it"), "re3bob");
		waitForRow(list, "film it");
		arrow(list, "film it");
		popup(R.id.msgReply);
		popup(R.id.AudioMessage);
		choose("Please choose message Type.", AlertDialog.BUTTON_NEGATIVE);
		yes(WIFI);
		AppRun.answer(list, Activity.RESULT_OK, new Intent().setData(media("re3.3gp", new byte[] {2})));
		AppRun.waitForToast("Message sent successfully!");
		arrow(list, "film it");
		popup(R.id.msgReply);
		popup(R.id.VideoMessage);
		yes(WIFI);
		// A video result with code 2 whose "Name" is a file in the files dir rather than ROOT_DIR.
		AppRun.answer(list, 2, new Intent().putExtra("Name", write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "re3.mp4"), new byte[] {3})));
		later();
		AppRun.waitForToast("Video Message sent successfully.");
		arrow(list, "film it");
		popup(R.id.msgReply);
		popup(R.id.BannerMessage);
		yes(WIFI);
		Epic411_SendBanner banner = AppRun.open(AppRun.nextStarted());
		banner.findViewById(R.id.browsePhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
		// A camera result brings the bitmap in the "data" extra, here 50 by 40.
		AppRun.answer(banner, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888)));
		banner.findViewById(R.id.uploadPic).performClick();
		AppRun.waitForToast("Message Sent Successfully!");
		List<Epic411Server.Message> replies = to(ids[1]);
		assertEquals(Arrays.asList("Audio", "Video", "Banner"), Arrays.asList(replies.get(0).get("MessageType"), replies.get(1).get("MessageType"),
				replies.get(2).get("MessageType")));
		assertEquals("true", replies.get(0).get("isPublic"));
		assertArrayEquals(new byte[] {3}, fetch(replies.get(1).get("Message")));
		// The stored camera photo is 160 pixels high.
		assertEquals(160, ImageIO.read(new URL(replies.get(2).get("Message"))).getHeight());
	}

	@Test
	public void audioReplyFromAReadTextIsNotAnsweredWithAnError() throws Exception {
		String[] ids = friends("re4ann", "re4bob");
		send(ids[1], ids[0], "", "say it", true);
		arrow(box("re4ann", R.id.Read, "say it"), "say it");
		Epic411_ReadText read = AppRun.open(AppRun.nextStarted());
		settle();
		read.findViewById(R.id.option).performClick();
		popup(R.id.msgReply);
		popup(R.id.AudioMessage);
		yes("Please choose message Type.");
		yes(WIFI);
		// Clearing toasts first means the count of 0 below covers only what happens after the
		// recorded clip is handed back.
		ShadowToast.reset();
		AppRun.answer(read, Activity.RESULT_OK, new Intent().setData(media("re4.3gp", new byte[] {5})));
		waitForMessage(ids[1], 1);
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("false", to(ids[1]).get(0).get("isPublic"));
	}

	@Test
	public void withWifiTheCameraOpensAtOnceAndAnUploadAnsweredOtherThanOneIsShown() throws Exception {
		String[] ids = friends("up1ann", "up1bob");
		Activity pick = pickFriends("up1ann", 1);
		// Marks Wi-Fi as connected, so the Wi-Fi prompt never appears and no yes(WIFI) step is
		// needed.
		shadowOf((ConnectivityManager) pick.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		pick.findViewById(R.id.videoMsg).performClick();
		new File(CameraActScreen.ROOT_DIR).mkdirs();
		write(new File(CameraActScreen.ROOT_DIR, "left.mp4"), new byte[] {1});
		// The "Name" path points to a file that was never written, while ROOT_DIR holds a leftover
		// file.
		Intent asked = AppRun.answer(pick, 2, new Intent().putExtra("Name", CameraActScreen.ROOT_DIR + "unwritten.mp4"));
		assertEquals(CameraActScreen.class.getName(), asked.getComponent().getClassName());
		later();
		// The toast shown is "0". No message reaches re's friend (below), and ROOT_DIR with its
		// leftover file is deleted anyway.
		AppRun.waitForToast("0");
		assertFalse(new File(CameraActScreen.ROOT_DIR).exists());
		assertTrue(to(ids[1]).isEmpty());
	}

	@Test
	public void cameraStopsAtItsTimeLimitAndAFailedStartCanBeRetried() throws Exception {
		CameraActScreen camera = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), CameraActScreen.class));
		// Without camera info, both presses fail to start recording, and the screen does not
		// finish.
		camera.findViewById(R.id.buttonVideo).performClick();
		camera.findViewById(R.id.buttonVideo).performClick();
		assertFalse(camera.isFinishing());
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		camera.findViewById(R.id.buttonVideo).performClick();
		// Sixty seconds in, the countdown reads one minute and some seconds and recording goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(text(camera, R.id.textviewTimeRecord).startsWith("Time Left = 01:0"));
		assertFalse(camera.isFinishing());
		// A total of 121 seconds passes the two-minute limit. The screen stops by itself with
		// result code 2 and a path in ROOT_DIR starting with "FS_".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(camera.isFinishing());
		assertEquals(2, shadowOf(camera).getResultCode());
		assertTrue(shadowOf(camera).getResultIntent().getStringExtra("Name").startsWith(CameraActScreen.ROOT_DIR + "FS_"));
		new Instrumentation().callActivityOnDestroy(camera);
		// Destroying the screen releases the wake lock it held while recording.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void senderPhotoOnThePhotoScreensOpensTheirProfile() throws Exception {
		String[] ids = friends("pf1ann", "pf1bob");
		sendMedia(ids[1], ids[0], "Banner", png(10, 10), true);
		Activity box = mediaBox("pf1ann", "Banner", "pf1bob");
		Activity list = tapRow(box, "pf1bob");
		waitForRow(list, "pf1bob");
		for (Activity screen : new Activity[] {box, list}) {
			// Clearing ToDeviceId before each tap means the assertion proves that this tap set it.
			Epic411_Constant.ToDeviceId = "";
			rows(screen).getChildAt(0).findViewById(R.id.textIcon).performClick();
			assertEquals(Epic411_ProfileView.class.getName(), AppRun.nextStarted().getComponent().getClassName());
			assertEquals(ids[1], Epic411_Constant.ToDeviceId);
		}
	}

	@Test
	public void senderPhotoOfARecycledRowOpensThatRowsSender() throws Exception {
		String ann = friends("sc0ann")[0];
		// Eight different senders, each with a separate row in the overview.
		for (int i = 1; i <= 8; i++)
			sendMedia(AppRun.signUp("sc" + i + "bob", PASSWORD), ann, "Audio", new byte[] {1}, true);
		ListView list = rows(mediaBox("sc0ann", "Audio", "Sent By: sc"));
		// Scrolling to row 7 in a list only 100 pixels high keeps few child views alive, so the
		// views are reused for other positions.
		list.setSelection(7);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100);
		// Child index = adapter position − first visible position. For example, if position 6 is
		// first on screen, child 1 is position 7.
		list.getChildAt(7 - list.getFirstVisiblePosition()).findViewById(R.id.textIcon).performClick();
		AppRun.nextStarted();
		// The profile opened must be that of the sender at position 7, not of whichever row the
		// recycled view first showed.
		assertEquals(Epic411_Home.messageDeviceId.get(7), Epic411_Constant.ToDeviceId);
	}
}
