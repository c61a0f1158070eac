/*
 * Drives the overlay buttons by tapping the centres of their rectangles through the window's
 * views. It then reads the recorded frame text, the clipboard, the sound pool shadow and the app's
 * static and activity state. Directions arrive as rotation-vector events from both rotation
 * sensors, so θ, the azimuth difference and the elevation difference can be checked against worked
 * values.
 */
package com.ralvalor.geoprotractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.view.MotionEvent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 5 to 8 and 14: the buttons on the drawing overlay, and the measurement they make. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class ButtonsTest {

	private AppHost host;

	@After
	public void stop() {
		host.close();
	}

	private AppHost started(int... sensors) {
		host = AppHost.phone(true, sensors).resume();
		host.idle(200);
		host.loaded();
		return host;
	}

	/** Both setpoints taken, in the gyro mode, with the box shown. */
	private List<String> measured(float az1, float el1, float az2, float el2) {
		// Each setpoint comes from the direction delivered before its tap, so each pointBoth must
		// come before the matching tap.
		host.pointBoth(az1, el1);
		host.tapSetpoint1();
		host.pointBoth(az2, el2);
		host.tapSetpoint2();
		host.idle(40);
		return host.frame();
	}

	private boolean played(int sound) {
		// True if the sound was played at any time on this pool, so a false result means it never
		// played in this test.
		return shadowOf(host.activity.soundPool).wasResourcePlayed(sound);
	}

	@Test
	public void setpointsAreShownAndBothOpenTheMeasurementBox() {
		started(AppHost.ALL_SENSORS);
		host.pointBoth(30, 10);
		host.tapSetpoint1();
		host.idle(40);
		assertTrue(host.activity.setpoint1Flash);
		List<String> frame = host.frame();
		assertNotNull(AppHost.line(frame, "\u03B1 = 30.00\u00B0"));
		assertNotNull(AppHost.line(frame, "AoE = 10.00\u00B0"));
		assertNull(AppHost.line(frame, "\u03B8 = "));
		assertTrue(played(R.raw.clcik));

		host.pointBoth(120, -20);
		host.tapSetpoint2();
		host.idle(40);
		frame = host.frame();
		assertNotNull(AppHost.line(frame, "AoE = -20.00\u00B0"));
		// cos theta = cos 10 cos 20 cos 90 + sin 10 sin -20
		assertNotNull(AppHost.line(frame, "\u03B8 = 93.40\u00B0"));
		// Azimuths 30 and 120 give 90 and elevations 10 and -20 give 30; the θ above works out as
		// arccos(0.1736 × -0.3420) = arccos(-0.0594) = 93.40°.
		assertNotNull(AppHost.line(frame, "\u0394 \u03B1 = 90.00\u00B0"));
		assertNotNull(AppHost.line(frame, "\u0394 AoE = 30.00\u00B0"));
	}

	@Test
	public void thetaIsTheAngleOnTheSphereOnEitherSideOfTheHorizon() {
		started(AppHost.ALL_SENSORS);
		// Both above the horizon, the higher one second: cos theta = cos 20 cos 50 cos 60 + sin 20 sin 50.
		List<String> frame = measured(200, 20, 260, 50);
		// The sum is 0.9397 × 0.6428 × 0.5 + 0.3420 × 0.7660 = 0.5640, whose arccosine is 55.67°.
		assertNotNull(AppHost.line(frame, "\u03B8 = 55.67\u00B0"));
		// Across north the azimuth difference folds: 350 and 10 are 20 apart.
		host.tapClear();
		host.idle(40);
		frame = measured(350, 30, 10, -20);
		assertNotNull(AppHost.line(frame, "\u0394 \u03B1 = 20.00\u00B0"));
		// Here cos θ = cos 30 cos 20 cos 20 + sin 30 sin -20 = 0.7647 - 0.1710 = 0.5937, so θ =
		// 53.58°.
		assertNotNull(AppHost.line(frame, "\u03B8 = 53.58\u00B0"));
		// The same direction taken twice: equal azimuths.
		host.tapClear();
		host.idle(40);
		frame = measured(70, 15, 70, 15);
		assertNotNull(AppHost.line(frame, "\u03B8 = 0.00\u00B0"));
	}

	@Test
	public void dragOverASetpointRetakesItOnlyAfter300Milliseconds() throws Exception {
		started(AppHost.ALL_SENSORS);
		host.pointBoth(30, 10);
		host.tapSetpoint1();
		host.pointBoth(80, 10);
		float x = GeoProtractorApp.pinchScale + GeoProtractorApp.frameRate / 2;
		float y = GeoProtractorApp.pinchStart + GeoProtractorApp.frameTime / 2;
		// The press starts at the centre of the 800 by 400 screen, so only the move brings the
		// finger onto setpoint 1; right after arriving the setpoint still shows 30.
		host.touch(MotionEvent.ACTION_DOWN, 400, 200);
		host.touch(MotionEvent.ACTION_MOVE, x, y);
		assertNotNull(AppHost.line(host.frame(), "\u03B1 = 30.00\u00B0"));
		// A real wall-clock wait past 300 ms, not a looper idle, comes before the second move over
		// the same spot, which retakes the setpoint at 80.
		Thread.sleep(320);
		host.touch(MotionEvent.ACTION_MOVE, x, y);
		host.touch(MotionEvent.ACTION_UP, x, y);
		assertNotNull(AppHost.line(host.frame(), "\u03B1 = 80.00\u00B0"));
	}

	@Test
	public void clearRemovesBothSetpointsAndFadesTheBoxOut() throws Exception {
		started(AppHost.ALL_SENSORS);
		measured(30, 10, 120, -20);
		host.tapClear();
		host.idle(40);
		assertFalse(GeoProtractorApp.setpoint1Set || GeoProtractorApp.setpoint2Set);
		assertTrue(host.activity.clearFlash);
		// A real wait for the fade. The next frame is read before measureActive is checked, and a
		// later frame must show no box lines.
		Thread.sleep(300);
		host.frame();
		assertFalse(host.activity.measureActive);
		List<String> frame = host.frame();
		assertNull(AppHost.line(frame, "\u03B8 = "));
		assertNull(AppHost.line(frame, "AoE = "));
	}

	@Test
	public void copyPutsTheMeasurementOnTheClipboardAndSaysSo() {
		started(AppHost.ALL_SENSORS);
		host.tapCopy();
		host.idle(40);
		ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertFalse(clipboard.hasPrimaryClip());

		measured(30, 10, 120, -20);
		host.tapCopy();
		host.idle(40);
		String text = "\u03B8 = 93.40\u00B0, \u0394 \u03B1 = 90.00\u00B0, \u0394 AoE = 30.00\u00B0";
		assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertNotNull(AppHost.line(host.frame(), "\"" + text + "\" copied to clipboard"));
	}

	@Test
	public void sensorButtonSwitchesModeClearsTheSetpointsAndClosesTheBox() {
		started(AppHost.ALL_SENSORS).activity.magSmooth = false;
		measured(30, 10, 120, -20);
		// Only the geomagnetic sensor gets the new direction, so the 45.00 line after the tap
		// comes from it.
		host.point(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, 45, 0);
		host.tapMagnet();
		host.idle(40);
		assertEquals(2, GeoProtractorApp.sensorMode);
		assertFalse(GeoProtractorApp.setpoint1Set || GeoProtractorApp.setpoint2Set);
		assertTrue(host.activity.magTapPending);
		assertTrue(host.activity.measureMode);
		assertNotNull(AppHost.line(host.frame(), "Azimuth, \u03B1 = 45.00\u00B0"));

		// The gyro button takes the offset that aligns the gyro heading to the magnetic one.
		host.point(Sensor.TYPE_GAME_ROTATION_VECTOR, 15, 0);
		host.tapGyro();
		host.idle(40);
		assertEquals(1, GeoProtractorApp.sensorMode);
		// The offset is 45 from the magnetic event minus 15 from the game rotation event.
		assertEquals(30, GeoProtractorApp.azimuthOffset, 0.01);
		assertTrue(host.activity.gyroTapPending);
	}

	@Test
	public void missingSensorsButtonPlaysTheOtherSoundAndSoundOffIsSilent() {
		// With no gyroscope and no game rotation vector, tapping the gyro button leaves the mode
		// at 2.
		started(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
		host.tapGyro();
		host.idle(40);
		assertEquals(2, GeoProtractorApp.sensorMode);
		assertTrue(played(R.raw.nok2));
		assertFalse(played(R.raw.clcik));

		host.activity.soundOn = false;
		// Setpoint 1 is still taken with sound off; because clcik never played earlier in this
		// test, the false below shows the tap stayed silent.
		host.tapSetpoint1();
		host.idle(40);
		assertTrue(GeoProtractorApp.setpoint1Set);
		assertFalse(played(R.raw.clcik));
	}
}
