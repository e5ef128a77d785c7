/*
 * Robolectric tests of posting threads on one's own wall, one test per kind of message. Each test
 * starts the server, signs up and logs in a fresh user and opens the wall's tab for that kind. It
 * then adds a thread through the compose screen or the returned result of a recorder, camera or
 * picker. The new thread must appear as a row, and its media must open again from that row. The
 * WallRun helpers, imported statically, count rows, read toasts and answer dialogs.
 */
package com.ralrinia.epic411;

import static com.ralrinia.epic411.WallRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ralrinia.epic411.ORBBytesHome.Epic411_AudioMessages;
import com.ralrinia.epic411.ORBBytesHome.Epic411_PhotoMessages;
import com.ralrinia.epic411.ORBBytesHome.Epic411_SendPhotoMessage;
import com.ralrinia.epic411.ORBBytesHome.Epic411_TextMessages;
import com.ralrinia.epic411.ORBBytesHome.Epic411_TextReplyMessage;
import com.ralrinia.epic411.ORBBytesHome.Epic411_VideoMessages;
import com.ralrinia.epic411.notifications.Epic411_PhotoNotifications;
import com.ralrinia.epic411.utilities.CameraActScreen;
import com.ralrinia.epic411.utilities.Epic411_DisplayImage;
import com.ralrinia.epic411.utilities.encryption;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Posting threads on one's own wall: text, audio, video, photo. */
@RunWith(RobolectricTestRunner.class)
public class WallPostTest {
	/**
	 * The signed-up user's id, set by wall() and used as both author and owner of posts.
	 */
	private String me;

	private Epic411_TextMessages wall(String user) throws Exception {
		AppRun.startServer();
		me = AppRun.signUp(user, "pw");
		return ownWall(AppRun.logIn(user, "pw"));
	}

	/** Taps the row's media icon and gives what it opens. */
	private Intent play(Activity tab) throws Exception {
		// Builds row 0 straight from the adapter with no recycled view and taps its icon, then
		// returns the intent that the tap started.
		list(tab).getAdapter().getView(0, null, list(tab)).findViewById(R.id.Icon).performClick();
		rows(tab);
		return AppRun.nextStarted();
	}

	@Test
	public void textThreadGoesEncryptedToTheTop() throws Exception {
		Epic411_TextMessages text = wall("post1ann");
		// An older thread is posted first, so the new thread has to rise above it.
		post(text, me, me, "Text", encryption.encryptString("older"));
		Epic411_TextReplyMessage compose = AppRun.press(text, R.id.AddMessage);
		// An empty body only brings a toast, and the compose screen stays open.
		compose.findViewById(R.id.sendText).performClick();
		toast("Please enter messgae!");
		((EditText) compose.findViewById(R.id.msgBody)).setText("newer");
		compose.findViewById(R.id.sendText).performClick();
		toast("Message Sent Successfully!");
		assertTrue(compose.isFinishing());
		back(text);
		assertEquals(2, rows(text));
		assertTrue(row(text, 0), row(text, 0).contains("\nnewer\n"));
		// The wall keeps the new message as encrypted text at index 0.
		assertEquals(encryption.encryptString("newer"), Epic411_Home.Message.get(0));
	}

	@Test
	public void audioThreadFromTheRecorder() throws Exception {
		Epic411_AudioMessages audio = AppRun.press(wall("post2ann"), R.id.voiceMsg);
		rows(audio);
		audio.findViewById(R.id.AddMessage).performClick();
		yes();
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		String recording = file("rec1.3gp", new byte[] {7, 8, 9});
		Intent asked = AppRun.answer(audio, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/rec1.3gp")));
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, asked.getAction());
		toast("Message Sent Successfully!");
		assertEquals(1, rows(audio));
		// The uploaded recording is deleted, and its bytes come back unchanged when the row is
		// played.
		assertFalse(new File(recording).exists());
		assertArrayEquals(new byte[] {7, 8, 9}, fetch(play(audio).getDataString()));
	}

	@Test
	public void videoThreadFromTheCamera() throws Exception {
		Epic411_VideoMessages video = AppRun.press(wall("post3ann"), R.id.videoMsg);
		rows(video);
		video.findViewById(R.id.AddMessage).performClick();
		yes();
		// Result code 2 with a Name extra answers the camera screen, the same answer the call list
		// gets for a video message.
		Intent asked = AppRun.answer(video, 2, new Intent().putExtra("Name", file("clip.mp4", new byte[] {5, 6})));
		assertEquals(CameraActScreen.class.getName(), asked.getComponent().getClassName());
		toast("Message Sent Successfully!");
		assertEquals(1, rows(video));
		assertArrayEquals(new byte[] {5, 6}, fetch(play(video).getDataString()));
	}

	@Test
	public void photoThreadFromTheCameraShownFullSize() throws Exception {
		Epic411_PhotoMessages photo = AppRun.press(wall("post4ann"), R.id.PhotoMsg);
		rows(photo);
		photo.findViewById(R.id.AddMessage).performClick();
		yes();
		Epic411_SendPhotoMessage send = AppRun.open(AppRun.nextStarted());
		send.findViewById(R.id.browsePhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
		// The camera returns a 40x20 bitmap in the data extra.
		Intent asked = AppRun.answer(send, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		send.findViewById(R.id.uploadPic).performClick();
		toast("Message Sent Successfully!");
		assertTrue(send.isFinishing());
		back(photo);
		assertEquals(1, rows(photo));
		Intent shown = play(photo);
		assertEquals(Epic411_DisplayImage.class.getName(), shown.getComponent().getClassName());
		// The shown image's address must match the wall's first message.
		assertEquals(Epic411_Home.Message.get(0), Epic411_PhotoNotifications.msgURL);
	}
}
