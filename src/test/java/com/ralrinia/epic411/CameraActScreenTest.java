package com.ralrinia.epic411;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import com.ralrinia.epic411.utilities.CameraActScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CameraActScreenTest {
	@Test
	public void recordsUntilStoppedAndHandsBackItsFile() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ActivityController<CameraActScreen> screen = Robolectric.buildActivity(CameraActScreen.class).setup();
		CameraActScreen camera = screen.get();
		camera.findViewById(R.id.buttonVideo).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.textviewTimeRecord).getVisibility());
		camera.findViewById(R.id.buttonVideo).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(2, shadowOf(camera).getResultCode());
		String file = shadowOf(camera).getResultIntent().getStringExtra("Name");
		assertTrue(file, file.startsWith(CameraActScreen.ROOT_DIR) && file.endsWith(".mp4"));
		screen.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aStartThatFailsLeavesNothingToStop() {
		CameraActScreen camera = Robolectric.buildActivity(CameraActScreen.class).setup().get();
		camera.findViewById(R.id.buttonVideo).performClick();
		camera.findViewById(R.id.buttonVideo).performClick();
		assertFalse(camera.isFinishing());
	}
}
