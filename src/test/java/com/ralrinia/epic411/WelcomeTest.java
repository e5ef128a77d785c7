/*
 * Checks where the launcher's splash screen sends the user: to login with nothing stored, and to
 * Home once a device id and a remember-me entry are in the app's database.
 */
package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ralrinia.epic411.Server.Epic411_dataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	/**
	 * Runs the splash screen's full lifecycle from a launcher intent and gives the class of the
	 * next activity it started.
	 */
	private String splashLeadsTo() throws Exception {
		Robolectric.buildActivity(Epic411_welcome.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		return AppRun.nextStarted().getComponent().getClassName();
	}

	@Test
	public void launcherReachesLogin() throws Exception {
		assertEquals(Epic411_login.class.getName(), splashLeadsTo());
	}

	@Test
	public void rememberedDeviceIdOpensHome() throws Exception {
		Epic411_dataBase db = new Epic411_dataBase(RuntimeEnvironment.getApplication());
		db.open();
		db.insertDeviceValue("0123456789abcdef");
		db.AddRememberMe("ann", "secret", "true", "secret");
		db.close();
		assertEquals(Epic411_Home.class.getName(), splashLeadsTo());
	}
}
