package com.ralrinia.epic411;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beldanix.vbyantisip.AmsipService;
import com.ralrinia.epic411.Server.Epic411_Constant;
import com.ralrinia.epic411.Server.OnWebServiceProcessXML;
import com.ralrinia.epic411.Server.WebServiceAsyncXML;
import com.ralrinia.epic411.utilities.encryption;
import com.ralrinia.epic411.server.Epic411Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.ksoap2.serialization.SoapObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as a phone would: waits for its background work, follows the activities it starts. */
public class AppRun {
	/** Starts the server stand-in (on the port of property epic411.port, 8411 by default) and points the app at it. */
	public static void startServer() throws Exception {
		int port = Integer.parseInt(System.getProperty("epic411.port", "8411"));
		Epic411Server.start(port);
		Epic411_Constant.ServerHost = Epic411_Constant.HelpURL = "http://localhost:" + port + "/";
		Epic411_Constant.EpicORBURL = Epic411_Constant.ServerHost + "Epic411Service.asmx";
		Epic411_Constant.Epic411_URL = Epic411_Constant.ServerHost + "Epic411Store.svc/";
		Epic411_Constant.UploadURL = Epic411_Constant.ServerHost + "SendAndroidVideoMessage.aspx";
	}

	/** A call straight to the service, as another user's phone makes it. */
	public static SoapObject call(String method, String... nameValues) throws Exception {
		ArrayList<String> names = new ArrayList<String>(), values = new ArrayList<String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			names.add(nameValues[i]);
			values.add(nameValues[i + 1]);
		}
		final SoapObject[] reply = new SoapObject[1];
		new WebServiceAsyncXML(RuntimeEnvironment.getApplication(), method, names, values, new OnWebServiceProcessXML() {
			public void getServerValues(SoapObject result, int id, boolean success) {
				reply[0] = result;
			}

			public void setServerError(int type, String code) {
			}
		}, false).execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	/** Creates an account through the service's sign-up, as the sign-up screen does, with further wire name, value pairs; gives the user's device id. */
	public static String signUp(String userName, String password, String... more) throws Exception {
		ArrayList<String> nameValues = new ArrayList<String>(Arrays.asList("strUsername", userName, "strPassword", encryption.encryptString(password),
				"strDeviceName", userName + "-phone"));
		nameValues.addAll(Arrays.asList(more));
		call("Registration", nameValues.toArray(new String[0]));
		return Epic411_Constant.md5(userName + userName + "-phone");
	}

	/** Logs in on the login screen and opens the Home screen it leads to. */
	public static Epic411_Home logIn(String userName, String password) throws Exception {
		Epic411_login login = Robolectric.buildActivity(Epic411_login.class).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText(userName);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginSave).performClick();
		return open(nextStarted());
	}

	/** Idles the main looper until the condition holds (background tasks post back to it); fails after 60 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The next activity the app started (from any screen), waiting for it; one of the app's own screens must be declared, as a phone requires. */
	public static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		if (next[0].getComponent() != null && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next[0], 0) == null)
			throw new AssertionError("not declared in the manifest: " + next[0].getComponent().getClassName());
		return next[0];
	}

	/** Opens the screen the intent names, as the system would (with AmsipService there to bind, which Robolectric leaves out; one left from an earlier test is stopped). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		if (AmsipService.getService() != null && ((AmsipService) AmsipService.getService()).getApplication() != RuntimeEnvironment.getApplication())
			((AmsipService) AmsipService.getService()).onDestroy();
		if (AmsipService.getService() == null)
			Robolectric.buildService(AmsipService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AmsipService.class), ((AmsipService) AmsipService.getService()).onBind(null));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the button and opens the screen it starts. */
	public static <T extends Activity> T press(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		return open(nextStarted());
	}

	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Answers the screen's request for a result (the recorder's, the camera's, the gallery's) as that app would; gives what was asked. */
	public static Intent answer(Activity screen, int resultCode, Intent data) {
		ShadowActivity.IntentForResult asked;
		do
			asked = shadowOf(screen).getNextStartedActivityForResult();
		while (asked.requestCode < 0);
		shadowOf(screen).receiveResult(asked.intent, resultCode, data);
		return asked.intent;
	}

	/** What the screen shows: the text and hints of its visible text views, one per line. */
	public static String screenText(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "[" + text.getHint() + "]";
			if (shown.length() > 0)
				out.append(shown).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(screenText(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
