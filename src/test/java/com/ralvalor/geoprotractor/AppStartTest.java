/*
 * Launches the app through AppHost on a simulated landscape phone with a back camera and all five
 * sensor types. It checks that the app loads, lays out its views and keeps drawing frames, and
 * that pause and resume stop and rebuild the camera, drawing thread, sensor listener and sound
 * pool. Each test builds its own host, and the @After method closes it so the drawing thread is
 * paused and the recording surface released before the next test runs.
 */
package com.ralvalor.geoprotractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.SoundPool;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 1: the launcher starts the app, which loads, lays out and draws. Job 16: pause and resume. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class AppStartTest {

	private AppHost host;

	@After
	public void stop() {
		host.close();
	}

	@Test
	public void launcherStartsTheAppAndItDrawsEveryFrame() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		host.idle(200);
		host.pointBoth(30, 10);
		// loaded() keeps waiting while a frame still contains Loading, so the frame it returns
		// already has the buttons laid out.
		List<String> frame = host.loaded();

		assertTrue(RuntimeEnvironment.getApplication() instanceof GeoProtractorApp);
		// dial1: 32 triangles of 9 floats each.
		assertEquals(288, GeoProtractorApp.modelVertexCount);
		assertTrue(host.activity.rootLayout.getChildAt(1) instanceof GlOverlayView);
		assertEquals(15, host.activity.loadStep);
		// lastFrameZ is the width that tapSetpoint2 uses for the second setpoint button, so the
		// button image must be exactly that wide.
		assertEquals((int) GeoProtractorApp.lastFrameZ, host.activity.setpoint2Bitmap.getWidth());
		assertNotNull(AppHost.line(frame, "Azimuth, \u03B1 = "));
		assertNotNull(AppHost.line(host.frame(), "Angle of Elevation (AoE) = 10.00\u00B0"));
	}

	@Test
	public void pauseStopsAndReleasesEverythingAndResumeStartsAgain() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		host.idle(200);
		host.loaded();
		host.activity.surfaceCreated(host.activity.surfaceHolder);
		host.idle(100);
		// Held before the pause so they can still be checked after the activity drops its own
		// references; camera, for one, becomes null.
		Camera camera = host.activity.camera;
		Thread drawing = host.activity.protractorView.holder_thread;
		SoundPool sounds = host.activity.soundPool;
		SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);

		host.pause();
		assertFalse(drawing.isAlive());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(host.activity.camera);
		assertFalse(shadowOf(sensors).hasListener(host.activity));

		host.controller.resume();
		host.activity.surfaceCreated(host.activity.surfaceHolder);
		host.idle(200);
		assertTrue(shadowOf(host.activity.camera).isPreviewing());
		assertTrue(shadowOf(sensors).hasListener(host.activity));
		// A different pool after resume shows that resume builds a new one rather than reusing the
		// old one.
		assertNotSame(sounds, host.activity.soundPool);
		host.pointBoth(75, 0);
		assertNotNull(AppHost.line(host.frame(), "Azimuth, \u03B1 = 75.00\u00B0"));
	}
}
