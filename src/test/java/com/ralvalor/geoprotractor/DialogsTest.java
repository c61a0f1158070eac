/*
 * Opens the settings, info and sensor dialogs from their buttons or activity methods and drives
 * them through their views. The tests check the activity fields, the app's static field-of-view
 * state and the values written to the shared preferences file named prefs. The helpers walk a
 * dialog's view tree depth-first to find text views and web views by type or by leading text. The
 * last test writes a preference before the activity exists, so creation reads it back, and also
 * checks the defaults that creation writes.
 */
package com.ralvalor.geoprotractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 9 to 12: the settings, info and sensor dialogs, and the preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi")
public class DialogsTest {

	private AppHost host;

	@After
	public void stop() {
		host.close();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	private void started() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		host.idle(200);
		host.loaded();
	}

	/**
	 * Depth-first with the root itself checked first, so results come in layout order; found is
	 * filled in place and returned.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	private static List<String> texts(AlertDialog dialog) {
		List<String> texts = new ArrayList<>();
		for (TextView t : views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) texts.add(t.getText().toString());
		return texts;
	}

	private static TextView link(AlertDialog dialog, String start) {
		for (TextView t : views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
			// The text is trimmed first, so labels with leading spaces still match.
			if (t.getText().toString().trim().startsWith(start)) return t;
		}
		throw new AssertionError("no " + start);
	}

	private AlertDialog settings() {
		host.tapSettings();
		host.idle(40);
		// Once the tap's posted work has run, the settings dialog is the most recent AlertDialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void settingsOkAppliesAndSavesEveryChoice() {
		started();
		AlertDialog dialog = settings();
		assertTrue(host.activity.settingsOpen);
		assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.radioButtonOn)).isChecked());
		assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.radioButtonDegrees)).isChecked());
		click(dialog, R.id.radioButtonOff);
		click(dialog, R.id.radioButtonRadians);
		click(dialog, R.id.radioButtonGyroSmoothOn);
		click(dialog, R.id.radioButtonMagSmoothOff);
		// The positive button applies the radio choices to the activity and saves them.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle(40);

		assertFalse(host.activity.settingsOpen);
		assertFalse(host.activity.soundOn);
		assertTrue(host.activity.useRadians);
		assertTrue(host.activity.gyroSmooth);
		assertFalse(host.activity.magSmooth);
		// Each read uses the default opposite to the expected value, so a key that was never
		// written fails the check.
		assertFalse(prefs().getBoolean("soundOn", true));
		assertTrue(prefs().getBoolean("Radians", false));
		assertTrue(prefs().getBoolean("GyroSensor_Smooth", false));
		assertFalse(prefs().getBoolean("MagSensor_Smooth", true));
		assertTrue(host.frame().contains(" radians"));
	}

	@Test
	public void manualFieldOfViewAppliesAtOnceAndCancelRestoresIt() {
		started();
		AlertDialog dialog = settings();
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar1);
		// 30 degrees on the 0..220 scale over 10..120 degrees.
		assertEquals(40, seekBar.getProgress());
		// 40 = (30 - 10) × 2, since 220 steps span 110 degrees; the bar stays hidden while the
		// field of view is automatic.
		assertEquals(View.INVISIBLE, seekBar.getVisibility());

		click(dialog, R.id.checkBox4);
		assertFalse(GeoProtractorApp.fieldOfViewAuto);
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		// The top step gives 10 + 220 / 2 = 120 degrees, applied at once without pressing OK.
		seekBar.setProgress(220);
		assertEquals(120, GeoProtractorApp.fieldOfViewY, 0.001);
		assertEquals("Field of View = 120.0\u00B0", ((TextView) dialog.findViewById(R.id.textView8)).getText().toString());

		// Cancel turns the automatic field of view back on and restores the 30 from before the
		// dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle(40);
		assertTrue(GeoProtractorApp.fieldOfViewAuto);
		assertEquals(30, GeoProtractorApp.fieldOfViewY, 0.001);
		assertFalse(host.activity.settingsOpen);
	}

	@Test
	public void infoShowsTheLocalPageWhoseSpecsLinkOpensTheSensorDialog() throws Exception {
		started();
		host.tapInfo();
		host.idle(40);
		assertTrue(host.activity.infoFlash);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		WebView page = views(info.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
		// The page is a bundled asset, and the asset itself is read to confirm it carries the
		// specs link that the web view client handles.
		assertEquals("file:///android_asset/index_geopro.html", shadowOf(page).getLastLoadedUrl());
		try (InputStream in = host.activity.getAssets().open("index_geopro.html")) {
			assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("href=\"ralvalor23:specs\""));
		}

		link(info, "Tap here for more apps").performClick();
		// The more-apps link starts an activity whose data uses the market scheme.
		assertEquals("market", shadowOf(host.activity).getNextStartedActivity().getData().getScheme());
		link(info, "Tap here for Privacy Policy").performClick();
		Intent policy = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("https", policy.getData().getScheme());

		// An ordinary web URL is reported as handled and opens no new dialog.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/"));
		assertEquals(info, ShadowAlertDialog.getLatestAlertDialog());
		page.getWebViewClient().shouldOverrideUrlLoading(page, "ralvalor23:specs");
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog()).contains("Sensor Details"));
	}

	@Test
	public void sensorDialogTellsEachTypeAndDetailsTheDetectedOnes() {
		started();
		host.activity.showInfoDialog();
		link(ShadowAlertDialog.getLatestAlertDialog(), "Tap here for your device sensor specifications").performClick();
		List<String> texts = texts(ShadowAlertDialog.getLatestAlertDialog());
		// Each sensor label is its own text view, followed directly by its status text.
		assertEquals("Detected", texts.get(texts.indexOf(" Gyroscope:  ") + 1));
		assertEquals("Not Detected", texts.get(texts.indexOf(" Temperature Sensor:  ") + 1));
		assertEquals("Detected", texts.get(texts.indexOf(" TYPE_GEOMAGNETIC_ROTATION_VECTOR:  ") + 1));
		int details = 0;
		for (String t : texts) {
			if (t.startsWith("  Max Range = ")) details++;
		}
		// There is one Max Range line for each detected sensor, five for AppHost.ALL_SENSORS.
		assertEquals(AppHost.ALL_SENSORS.length, details);
	}

	@Test
	public void preferencesAreWrittenWithDefaultsReadBackAndSavedOnPause() {
		// Written before the phone is built, so the activity reads Radians as true when it is
		// created.
		prefs().edit().putBoolean("Radians", true).commit();
		host = AppHost.phone(true, AppHost.ALL_SENSORS);
		assertTrue(host.activity.useRadians);
		// The other keys were absent before, so they are checked against defaults that would fail
		// if creation had not written them.
		assertEquals(1, prefs().getInt("RotationSensorPref", 0));
		assertTrue(prefs().getBoolean("soundOn", false));
		assertFalse(prefs().getBoolean("GyroSensor_Smooth", true));
		assertTrue(prefs().getBoolean("MagSensor_Smooth", false));
		assertTrue(prefs().getBoolean("FieldOfViewAuto", false));
		assertEquals(30, prefs().getFloat("FieldOfViewY", 0), 0.001);

		host.resume();
		host.idle(200);
		host.loaded();
		host.tapMagnet();
		host.pause();
		// The magnet tap sets sensor mode 2, and pause writes it to RotationSensorPref.
		assertEquals(2, prefs().getInt("RotationSensorPref", 0));
	}
}
