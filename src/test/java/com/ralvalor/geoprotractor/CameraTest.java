/*
 * Checks how the activity opens, fits and previews the back camera, retries a camera that is busy,
 * handles the permission answer and closes when no camera exists. Camera behaviour comes from
 * Robolectric's camera shadow, with BusyCamera replacing open in one test. Each test fires
 * surfaceCreated itself and then idles 100 ms so the posted camera work runs.
 */
package com.ralvalor.geoprotractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the camera behind the overlays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class CameraTest {

	private AppHost host;

	/** A camera that another app holds while busy is set: opening it throws. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		/**
		 * Read on each open call; while it is true, open throws as a busy camera service would.
		 */
		static boolean busy;

		@Implementation
		protected static Camera open(int cameraId) {
			if (busy) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open(cameraId);
		}
	}

	@After
	public void stop() {
		host.close();
	}

	/** The surface is created, as the camera view's surface would be, and the poller runs. */
	private Camera surfaceCreated() {
		host.activity.surfaceCreated(host.activity.surfaceHolder);
		host.idle(100);
		// Null when no camera could be opened.
		return host.activity.camera;
	}

	@Test
	public void grantedCameraIsOpenedFittedToTheScreenAndPreviewed() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		Camera camera = surfaceCreated();
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(host.activity.surfaceHolder, shadowOf(camera).getPreviewDisplay());
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
		// Mounted at 90 on a display turned 90.
		assertEquals(0, shadowOf(camera).getDisplayOrientation());
		// 48 / 60 is squarer than the 2:1 screen, so the other angle follows from 48 and the screen.
		assertEquals(48, GeoProtractorActivity.verticalViewAngle, 0.001);
		// The asserted 24 is 48 scaled by the 400 to 800 ratio of the screen.
		assertEquals(24, GeoProtractorActivity.horizontalViewAngle, 0.001);
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aBusyCameraIsRetriedWhileTheAppIsShownAndAgainAfterResume() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		BusyCamera.busy = true;
		assertEquals(null, surfaceCreated());
		host.pause();
		BusyCamera.busy = false;
		// Three seconds of main-thread work after the pause, with the camera free again, still
		// open nothing, so retrying stops while the app is paused.
		host.idle(3000);
		assertEquals(null, host.activity.camera);

		host.controller.resume();
		// Resume and a new surface open the camera at once.
		assertTrue(shadowOf(surfaceCreated()).isPreviewing());
	}

	@Test
	public void permissionIsAskedAndItsAnswerTaken() {
		// The camera is present but not granted, and the host is not resumed, so the permission
		// request made during creation can be read here.
		host = AppHost.phone(true, false, AppHost.ALL_SENSORS);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA },
				shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
		String[] camera = { Manifest.permission.CAMERA };
		host.activity.onRequestPermissionsResult(0, camera, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Camera Permission has been denied."));
		host.resume();
		// A denied answer leaves no camera, even once the app is resumed and the surface created.
		assertEquals(null, surfaceCreated());

		host.activity.onRequestPermissionsResult(0, camera, new int[] { PackageManager.PERMISSION_GRANTED });
		// A later grant opens and previews the camera at the next surfaceCreated.
		assertTrue(shadowOf(surfaceCreated()).isPreviewing());
	}

	@Test
	public void withoutACameraTheAppSaysSoAndCloses() {
		// Without the camera feature, the activity shows a toast and finishes during creation.
		host = AppHost.phone(false, AppHost.ALL_SENSORS);
		assertEquals("No Camera Detected!", ShadowToast.getTextOfLatestToast());
		assertTrue(host.activity.isFinishing());
		assertFalse(host.activity.hasCamera);
	}
}
