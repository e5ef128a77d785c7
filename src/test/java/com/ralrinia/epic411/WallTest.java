/*
 * Drives the wall screens end to end under Robolectric against the server AppRun starts. Each test
 * signs users up, posts threads or replies directly through WallRun's service wrappers, then opens
 * the wall (Epic411_TextMessages) or a thread's messages (Epic411_AudioMessagesList) and acts on
 * rows through their popup menus. Assertions read row text, the static lists on Epic411_Home
 * (Message, MessageID, MessageType, ThreadHomeID) and statics on Epic411_Constant. Those lists are
 * only current after rows() has let the app's calls finish, so the order of steps matters. Each
 * test uses its own distinct user names.
 */
package com.ralrinia.epic411;

import static com.ralrinia.epic411.WallRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrinia.epic411.ORBBytesHome.Epic411_AudioMessages;
import com.ralrinia.epic411.ORBBytesHome.Epic411_AudioMessagesList;
import com.ralrinia.epic411.ORBBytesHome.Epic411_SendPhotoMessage;
import com.ralrinia.epic411.ORBBytesHome.Epic411_TextMessages;
import com.ralrinia.epic411.ORBBytesHome.Epic411_TextReplyMessage;
import com.ralrinia.epic411.Profile.Epic411_ProfileView;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.notifications.Epic411_PhotoNotifications;
import com.ralrinia.epic411.utilities.Base64;
import com.ralrinia.epic411.utilities.Epic411_DisplayImage;
import com.ralrinia.epic411.utilities.encryption;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallTest {
	@Test
	public void ownWallByTabAndAnotherUsersWallReadAndReplyOnly() throws Exception {
		AppRun.startServer();
		String ann = AppRun.signUp("wall1ann", "pw");
		AppRun.signUp("wall1bob", "pw");
		Epic411_Home home = AppRun.logIn("wall1ann", "pw");
		// post gives the service's result string, and "1" is the accepted case here; text goes
		// encrypted and audio as Base64 bytes, as the wall screens send them.
		assertEquals("1", post(home, ann, ann, "Text", encryption.encryptString("hello wall")));
		assertEquals("1", post(home, ann, ann, "Audio", Base64.encodeBytes(new byte[] {1, 2})));
		Epic411_TextMessages text = ownWall(home);
		// Two threads were posted, but the text tab shows only the Text one; the Audio thread
		// appears under the voice tab instead.
		assertEquals(1, rows(text));
		assertTrue(row(text, 0), row(text, 0).contains("Sent By: wall1ann\nhello wall\n"));
		// Switching to the voice tab finishes the text screen and starts the audio screen.
		Epic411_AudioMessages audio = AppRun.press(text, R.id.voiceMsg);
		assertTrue(text.isFinishing());
		assertEquals(1, rows(audio));
		// The audio row's Message entry is a media URL on the server, not the inline bytes.
		assertTrue(row(audio, 0), Epic411_Home.Message.get(0).toString().startsWith(Epic411_Constant.ServerHost + "media/"));
		assertEquals(View.VISIBLE, audio.findViewById(R.id.AddMessage).getVisibility());

		home = AppRun.logIn("wall1bob", "pw");
		// These statics make the profile screen show ann as another user's profile, and homeBack
		// from it opens ann's wall for bob.
		Epic411_Constant.profileUserCheck = true;
		Epic411_Constant.ToDeviceId = ann;
		text = AppRun.press(AppRun.open(new Intent(home, Epic411_ProfileView.class)), R.id.homeBack);
		assertEquals(1, rows(text));
		// On someone else's wall there is no AddMessage button, and the row popup hides delete and
		// report.
		assertEquals(View.GONE, text.findViewById(R.id.AddMessage).getVisibility());
		tapRow(text, 0);
		Epic411_AudioMessagesList messages = AppRun.open(AppRun.nextStarted());
		rows(messages);
		tapRow(messages, 0);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, popup.findViewById(R.id.msg_delete).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.Report).getVisibility());
		popup(R.id.msgReply);
		popup(R.id.TextMessage);
		Epic411_TextReplyMessage compose = AppRun.open(AppRun.nextStarted());
		((EditText) compose.findViewById(R.id.msgBody)).setText("nice");
		compose.findViewById(R.id.sendText).performClick();
		toast("Message Sent Successfully!");
		// back() pauses and resumes the thread screen so it reloads, after which the new reply is
		// the second row.
		back(messages);
		assertEquals(2, rows(messages));
		assertTrue(row(messages, 1), row(messages, 1).startsWith("Sent By: wall1bob\nnice\n"));
	}

	@Test
	public void threadOpensUnderItsOwnHeadAndShowsEachMessage() throws Exception {
		AppRun.startServer();
		String ann = AppRun.signUp("wall2ann", "pw"), bob = AppRun.signUp("wall2bob", "pw");
		Epic411_Home home = AppRun.logIn("wall2ann", "pw");
		post(home, ann, ann, "Text", encryption.encryptString("first"));
		post(home, ann, ann, "Text", encryption.encryptString("second"));
		Epic411_TextMessages text = ownWall(home);
		// Index 1 is the thread headed by "first": the wall lists the newer thread first, as the
		// thread screen's head row below confirms.
		String thread = Epic411_Home.ThreadHomeID.get(1).toString();
		reply(home, bob, thread, "Text", encryption.encryptString("re first"));
		reply(home, bob, thread, "Audio", Base64.encodeBytes(new byte[] {3}));
		reply(home, bob, thread, "Video", Base64.encodeBytes(new byte[] {4}));
		// Four replies of four kinds, plus the head, give the five rows counted below.
		reply(home, ann, thread, "Banner", Base64.encodeBytes(new byte[] {5}));
		tapRow(text, 1);
		popup(R.id.userComments);
		Epic411_AudioMessagesList messages = AppRun.open(AppRun.nextStarted());
		assertEquals(5, rows(messages));
		assertTrue(row(messages, 0), row(messages, 0).startsWith("Sent By: wall2ann\nfirst\n"));
		assertTrue(row(messages, 1), row(messages, 1).startsWith("Sent By: wall2bob\nre first\n"));
		ListView list = list(messages);
		// Row 2's view is built by reusing row 3's view as convertView, so the audio icon must be
		// set again on reuse, not carried over.
		ImageView audioIcon = (ImageView) list.getAdapter().getView(2, list.getAdapter().getView(3, null, list), list).findViewById(R.id.Icon);
		assertEquals(R.drawable.audiomsgicon, shadowOf(audioIcon.getDrawable()).getCreatedFromResId());

		tapRow(messages, 1);
		popup(R.id.read_msg);
		Epic411_TextReplyMessage read = AppRun.open(AppRun.nextStarted());
		assertEquals("re first", ((EditText) read.findViewById(R.id.msgBody)).getText().toString());
		// Reading a text message opens the reply screen read-only, with its send button hidden.
		assertEquals(View.GONE, read.findViewById(R.id.sendText).getVisibility());
		tapRow(messages, 2);
		popup(R.id.read_msg);
		// Reading an audio reply starts a view intent whose data URL serves the exact bytes sent.
		assertArrayEquals(new byte[] {3}, fetch(AppRun.nextStarted().getDataString()));
		tapRow(messages, 4);
		popup(R.id.read_msg);
		// For the Banner row, rows() first runs the app's pending work; the display-image screen
		// is then started and the notification's msgURL is that row's message id.
		rows(messages);
		assertEquals(Epic411_DisplayImage.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertEquals(Epic411_Home.MessageID.get(4), Epic411_PhotoNotifications.msgURL);
	}

	@Test
	public void repliesOfEachKindShowInTheThread() throws Exception {
		AppRun.startServer();
		String ann = AppRun.signUp("wall3ann", "pw");
		Epic411_Home home = AppRun.logIn("wall3ann", "pw");
		post(home, ann, ann, "Text", encryption.encryptString("topic"));
		tapRow(ownWall(home), 0);
		popup(R.id.userComments);
		Epic411_AudioMessagesList messages = AppRun.open(AppRun.nextStarted());
		rows(messages);
		tapRow(messages, 0);
		popup(R.id.msgReply);
		popup(R.id.TextMessage);
		Epic411_TextReplyMessage compose = AppRun.open(AppRun.nextStarted());
		((EditText) compose.findViewById(R.id.msgBody)).setText("my reply");
		compose.findViewById(R.id.sendText).performClick();
		toast("Message Sent Successfully!");
		back(messages);
		assertEquals(2, rows(messages));
		assertTrue(row(messages, 1), row(messages, 1).contains("\nmy reply\n"));

		// Registers MediaStoreStub as the "media" provider, the authority of the audio reply's
		// content URI used below.
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		file("rec2.3gp", new byte[] {1});
		replyWith(messages, R.id.AudioMessage, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/audio/media/rec2.3gp")));
		replyWith(messages, R.id.VideoMessage, 2, new Intent().putExtra("Name", file("clip2.mp4", new byte[] {2})));
		// A null result makes replyWith stop after the Wi-Fi question, so the photo screen is then
		// driven by hand: camera, a 30x30 bitmap, upload.
		replyWith(messages, R.id.BannerMessage, 0, null);
		Epic411_SendPhotoMessage send = AppRun.open(AppRun.nextStarted());
		send.findViewById(R.id.browsePhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
		AppRun.answer(send, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		send.findViewById(R.id.uploadPic).performClick();
		toast("Message Sent Successfully!");
		back(messages);
		// Five messages in order: head, text reply, audio, video, banner.
		assertEquals(5, rows(messages));
		assertEquals(Arrays.asList("Text", "Text", "Audio", "Video", "Banner"), Epic411_Home.MessageType);
	}

	/** Replies to the thread's first message with a medium: through the Wi-Fi question, then the recorder or camera answers. */
	private void replyWith(Activity messages, int kind, int resultCode, Intent recorded) throws Exception {
		// Counted after rows() lets earlier work finish, so the last check sees exactly one added
		// row.
		int before = rows(messages);
		tapRow(messages, 0);
		popup(R.id.msgReply);
		popup(kind);
		// Accepts the Wi-Fi question before the recorder or camera result is handed back.
		yes();
		if (recorded == null)
			return;
		AppRun.answer(messages, resultCode, recorded);
		toast("Message Sent Successfully!");
		assertEquals(before + 1, rows(messages));
	}

	@Test
	public void ownerDeletesRepliesAndThreadsAndReportsAMessage() throws Exception {
		AppRun.startServer();
		String ann = AppRun.signUp("wall4ann", "pw"), bob = AppRun.signUp("wall4bob", "pw");
		Epic411_Home home = AppRun.logIn("wall4ann", "pw");
		post(home, ann, ann, "Text", encryption.encryptString("keep"));
		post(home, ann, ann, "Text", encryption.encryptString("drop"));
		Epic411_TextMessages text = ownWall(home);
		reply(home, bob, Epic411_Home.ThreadHomeID.get(1).toString(), "Text", encryption.encryptString("rude"));
		tapRow(text, 1);
		popup(R.id.userComments);
		Epic411_AudioMessagesList messages = AppRun.open(AppRun.nextStarted());
		// The head message plus bob's reply.
		assertEquals(2, rows(messages));
		tapRow(messages, 0);
		popup(R.id.msg_delete);
		// The thread's head cannot be deleted from the thread screen; only this toast follows.
		toast("You cannot delete main thread message.");
		tapRow(messages, 1);
		popup(R.id.Report);
		// A report takes two taps: Report, then a reason.
		popup(R.id.Threat);
		toast("Report submitted successfully!");
		tapRow(messages, 1);
		popup(R.id.msg_delete);
		yes();
		toast("Message Deleted Successfully!");
		assertEquals(1, rows(messages));

		// Wall row 0 is the newer "drop" thread; deleting it leaves only "keep".
		tapRow(text, 0);
		popup(R.id.msg_delete);
		yes();
		toast("Thread deleted successfully!");
		assertEquals(1, rows(text));
		assertTrue(row(text, 0), row(text, 0).contains("\nkeep\n"));
	}

	@Test
	public void rowPhotoOpensItsPostersProfile() throws Exception {
		AppRun.startServer();
		String ann = AppRun.signUp("wall6ann", "pw"), bob = AppRun.signUp("wall6bob", "pw"), cara = AppRun.signUp("wall6cara", "pw");
		Epic411_Home home = AppRun.logIn("wall6ann", "pw");
		post(home, ann, ann, "Text", encryption.encryptString("party"));
		Epic411_TextMessages text = ownWall(home);
		// Eleven replies from bob, then one from cara, give 13 rows with cara's last.
		for (int i = 1; i <= 12; i++)
			reply(home, i < 12 ? bob : cara, Epic411_Home.ThreadHomeID.get(0).toString(), "Text", encryption.encryptString("reply " + i));
		tapRow(text, 0);
		popup(R.id.userComments);
		Epic411_AudioMessagesList messages = AppRun.open(AppRun.nextStarted());
		assertEquals(13, rows(messages));
		// In a 300-pixel list scrolled down, row 12's view is a reused one, so tapping its photo
		// must still open cara's profile and not that of the poster whose view was reused.
		shown(messages, 12).findViewById(R.id.textIcon).performClick();
		assertEquals(Epic411_ProfileView.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertEquals(cara, Epic411_Constant.ToDeviceId);
		assertTrue(Epic411_Constant.profileUserCheck);
	}
}
