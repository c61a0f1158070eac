/*
 * Starts the activity through AppHost on a landscape phone with a chosen set of sensors and checks
 * the results. The checks cover which rotation vector sensors get listeners, the sensor mode left
 * in GeoProtractorApp, the toasts and screen text when sensors are missing or fail, readings in
 * degrees or radians, age-weighted smoothing, and the heading offset used for gyro setpoints. A
 * saved mode is written to preferences before resume so the activity can read it. Results are read
 * straight from GeoProtractorApp's static fields, and each test's host is closed afterwards.
 */
package com.ralvalor.geoprotractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 13: the sensors on resume, their live readings, and the heading alignment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class SensorsTest {

	/**
	 * Gyro-based and magnetic-based rotation sensors, which the modes 1 and 2 below refer to.
	 */
	private static final int GAME = Sensor.TYPE_GAME_ROTATION_VECTOR;
	private static final int GEO = Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR;
	private static final int HIGH = SensorManager.SENSOR_STATUS_ACCURACY_HIGH;

	/**
	 * Set by every test before the checks, so stop can close it without a null check.
	 */
	private AppHost host;

	@After
	public void stop() {
		host.close();
	}

	/**
	 * commit writes synchronously, so the mode is already stored when the next resume reads it.
	 */
	private static void savedMode(int mode) {
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
				.putInt("RotationSensorPref", mode).commit();
	}

	private SensorManager sensors() {
		return (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
	}

	@Test
	public void bothRotationSensorsAreRegisteredAndTheSavedModeIsUsed() {
		savedMode(2);
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		assertTrue(shadowOf(sensors()).hasListener(host.activity, sensors().getDefaultSensor(GAME)));
		assertTrue(shadowOf(sensors()).hasListener(host.activity, sensors().getDefaultSensor(GEO)));
		assertEquals(2, GeoProtractorApp.sensorMode);
	}

	@Test
	public void savedGyroModeFallsBackToTheMagneticSensor() {
		// No mode is saved and there is no game rotation vector sensor, so the mode lands on
		// magnetic (2).
		host = AppHost.phone(true, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, GEO).resume();
		assertFalse(GeoProtractorApp.gyroSensorActive);
		assertEquals(2, GeoProtractorApp.sensorMode);
	}

	@Test
	public void savedMagneticModeFallsBackToTheGyro() {
		// Magnetic mode is saved but there is no geomagnetic rotation vector sensor, so the mode
		// drops to gyro (1).
		savedMode(2);
		host = AppHost.phone(true, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, GAME).resume();
		assertEquals(1, GeoProtractorApp.sensorMode);
	}

	@Test
	public void withNeitherSensorTheModeIsNoneAndTheScreenSaysSo() {
		host = AppHost.phone(true, Sensor.TYPE_ACCELEROMETER).resume();
		assertEquals(0, GeoProtractorApp.sensorMode);
		assertEquals("No Gyro or Magnetic Field Sensor Detected!", ShadowToast.getTextOfLatestToast());
		host.idle(200);
		assertTrue(host.loaded().contains("No Gyro or Magnetic Field Sensor Detected!"));
	}

	@Test
	public void withoutAnAccelerometerNoSensorIsRegistered() {
		host = AppHost.phone(true, Sensor.TYPE_GYROSCOPE, GAME).resume();
		assertEquals("No Accelerometer Sensor Detected!", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(sensors()).hasListener(host.activity));
		assertEquals(0, GeoProtractorApp.sensorMode);
	}

	@Test
	public void sensorsThatFailToRegisterAreToldAndLeftOut() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS);
		// Failure must be forced before resume, which is why the host is built without resuming
		// here.
		shadowOf(sensors()).setForceListenersToFail(true);
		host.resume();
		assertTrue(ShadowToast.showedToast("Unable to initialise Gyro based Rotation Sensor!"));
		assertTrue(ShadowToast.showedToast("Unable to initialise Magnetic based Rotation Sensor!"));
		assertEquals(0, GeoProtractorApp.sensorMode);
	}

	@Test
	public void readingsAreShownInDegreesOrRadiansAndUnreliableOnesDropped() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		host.idle(200);
		host.pointBoth(30, 10);
		// This unreliable game sample is dropped, so the display still shows the earlier 30 and
		// 10.
		host.point(GAME, 200, -40, 20, SensorManager.SENSOR_STATUS_UNRELIABLE);
		List<String> frame = host.loaded();
		assertTrue(frame.contains("Azimuth, \u03B1 = 30.00\u00B0"));
		assertTrue(frame.contains("Angle of Elevation (AoE) = 10.00\u00B0"));

		host.activity.useRadians = true;
		frame = host.frame();
		// 30 degrees is 0.5236 radians and 10 degrees is 0.1745, shown to three places.
		assertTrue(frame.contains("Azimuth, \u03B1 = 0.524"));
		assertTrue(frame.contains("Angle of Elevation (AoE) = 0.175"));
		assertTrue(frame.contains(" radians"));
	}

	@Test
	public void smoothingWeighsRecentSamplesByAgeWithinEachSensorsWindow() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		host.activity.gyroSmooth = true;
		// More samples than the ring holds.
		for (int i = 0; i < 210; i++) host.pointBoth(10, 0);
		// Stored azimuths sit 180 below the pointed heading, so 180 is added back before
		// comparing.
		assertEquals(10, GeoProtractorApp.gyroAzimuth + 180, 0.01);
		assertEquals(10, GeoProtractorApp.magAzimuth + 180, 0.01);

		// The fourth argument is the time gap before the sample, which ages the earlier samples.
		host.point(GAME, 30, 0, 2000, HIGH);
		host.point(GEO, 30, 0, 0, HIGH);
		host.point(GAME, 60, 0, 700, HIGH);
		host.point(GEO, 60, 0, 0, HIGH);
		// 700 ms is outside the gyro's 0.5 s window, inside the magnetic 1 s one: weights 1000 and 300.
		assertEquals(60, GeoProtractorApp.gyroAzimuth + 180, 0.01);
		// Headings are averaged as weighted unit vectors: 1000(cos60, sin60) plus 300(cos30,
		// sin30) gives (759.8, 1016.0), and atan2 of that is 53.21.
		assertEquals(53.21, GeoProtractorApp.magAzimuth + 180, 0.01);
		// Weights 500 and 250.
		host.point(GAME, 90, 0, 250, HIGH);
		// 500(cos90, sin90) plus 250(cos60, sin60) gives (125, 716.5), whose angle is 80.10; the
		// sample at 30 has left the window.
		assertEquals(80.10, GeoProtractorApp.gyroAzimuth + 180, 0.01);

		// 500 events a second fill the ring within both windows: each of the 200 samples counts
		// once. The newest, at 40, weighs 1000 of 160200 (magnetic) and 500 of 60200 (gyro).
		for (int i = 0; i < 200; i++) {
			host.point(GAME, 10, 0, 1, HIGH);
			host.point(GEO, 10, 0, 1, HIGH);
		}
		host.point(GAME, 40, 0, 1, HIGH);
		host.point(GEO, 40, 0, 1, HIGH);
		assertEquals(10.18, GeoProtractorApp.magAzimuth + 180, 0.01);
		assertEquals(10.24, GeoProtractorApp.gyroAzimuth + 180, 0.01);
	}

	@Test
	public void headingAlignmentShiftsStoredGyroSetpointsSoTheyDoNotJump() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		host.idle(200);
		host.loaded();
		host.point(GAME, 30, 5);
		host.point(GEO, 50, 5);
		host.tapSetpoint1();
		host.idle(2000);
		// The offset is the magnetic heading minus the gyro one: 50 - 30.
		assertEquals(20, GeoProtractorApp.azimuthOffset, 0.01);
		List<String> frame = host.frame();
		// The live azimuth reads the magnetic 50, while another line still shows 30.
		assertNotNull(AppHost.line(frame, "Azimuth, \u03B1 = 50.00\u00B0"));
		assertNotNull(AppHost.line(frame, "\u03B1 = 30.00\u00B0"));
	}
}
