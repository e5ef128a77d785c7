package com.ralrinia.epic411;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralrinia.epic411.ORBBytesHome.Epic411_TextMessages;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.server.Epic411Server;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.ksoap2.serialization.SoapObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Wall test support: threads posted through the app's service wrappers, list rows, popups, dialogs, toasts. */
class WallRun {
	/** The reply to one call, waited for. */
	static class Reply implements OnWebServiceProcessXML {
		private SoapObject result;
		private boolean done;

		public void getServerValues(SoapObject result, int id, boolean success) {
			this.result = result;
			done = true;
		}

		public void setServerError(int type, String code) {
		}

		String value(String resultName) throws Exception {
			AppRun.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return done;
				}
			});
			return Epic411_Constant.getResponse(result, resultName);
		}
	}

	/** A new thread on a wall, as the wall screens send it (text already encrypted, media as Base64). */
	static String post(Activity ctx, String from, String wall, String type, String message) throws Exception {
		Reply reply = new Reply();
		Epic411_Constant.SendORByteMesssges(0, "0", from, message, "", type, 0, Epic411_Constant.getCurrentDate(), wall, 0, true, ctx, reply);
		return reply.value("SendORByteMesssgesResult");
	}

	static String reply(Activity ctx, String from, String threadId, String type, String message) throws Exception {
		Reply reply = new Reply();
		Epic411_Constant.ThreadConversation(0, "0", from, message, "", type, 2, Epic411_Constant.getCurrentDate(), from,
				Epic411_Constant.stringToInt(threadId), true, "ThreadConversation", ctx, reply);
		return reply.value("ThreadConversationResult");
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.textMsgList);
	}

	/** Lets the app's calls and timers run out (no "please wait" left showing); gives the rows the screen's list shows. */
	static int rows(Activity screen) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (boolean busy = true; busy; ) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
			busy = false;
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				busy |= dialog instanceof ProgressDialog && dialog.isShowing();
		}
		return list(screen).getAdapter().getCount();
	}

	static String row(Activity screen, int position) {
		return AppRun.screenText(list(screen).getAdapter().getView(position, null, list(screen)));
	}

	/** The list laid out 300 pixels high and scrolled down (its row views reused) to the row: that row's view. */
	static View shown(Activity screen, int position) {
		ListView list = list(screen);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 300);
		while (list.getLastVisiblePosition() < position)
			list.scrollListBy(50);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tapRow(Activity screen, int position) {
		list(screen).performItemClick(null, position, position);
	}

	/** Taps a button of the popup on top. */
	static void popup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the toast and clears it. */
	static void toast(final String text) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		ShadowToast.reset();
	}

	/** Opens one's own wall from Home (text tab). */
	static Epic411_TextMessages ownWall(Epic411_Home home) throws Exception {
		home.findViewById(R.id.MyORBHOME).performClick();
		Epic411_TextMessages text = AppRun.open(AppRun.nextStarted());
		rows(text);
		return text;
	}

	/** A recording left in the app's files dir: its path. */
	static String file(String name, byte[] data) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file.getPath();
	}

	static byte[] fetch(String url) throws Exception {
		return Epic411Server.read(new URL(url).openStream());
	}

	/** The screen comes back to the front after the one it opened closed. */
	static void back(Activity screen) {
		new Instrumentation().callActivityOnPause(screen);
		new Instrumentation().callActivityOnResume(screen);
	}
}
