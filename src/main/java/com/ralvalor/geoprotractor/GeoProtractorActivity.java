/*
 * Runs a landscape camera protractor. A back-camera preview sits under a GL view and a transparent
 * SurfaceView, and that SurfaceView's own thread redraws the readouts, buttons and measurement box
 * on every frame. Rotation-vector sensor callbacks turn each sample into a rotation matrix,
 * optionally average it over a time window, and publish azimuth and elevation through static
 * fields of GeoProtractorApp, which the render thread reads. A 20 ms handler loop turns tap flags
 * set in GeoProtractorApp into sounds, dialogs and flash timers that the render thread animates.
 * onCreate loads settings and the OBJ model and starts a loader thread for layout, paints and
 * bitmaps; onResume registers sensors and starts drawing; onPause stops drawing, releases sounds,
 * sensors and camera, and saves settings.
 */
package com.ralvalor.geoprotractor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * Acts as the listener for both rotation-vector sensors and as the callback for the camera preview
 * surface. Its fields are read and written by three threads: the main thread, the sensor callbacks
 * and the ProtractorView render thread. Only modelLoaded is declared volatile.
 */
public class GeoProtractorActivity extends Activity implements SensorEventListener, SurfaceHolder.Callback, View.OnTouchListener {

	/**
	 * Transparent overlay that draws on its own thread. start spawns the loop in run and stop
	 * clears running and joins it. Each pass draws either a loading ring, until the loader thread
	 * sets modelLoaded, or the full overlay from the outer activity's fields.
	 */
	public class ProtractorView extends SurfaceView implements Runnable {

		/**
		 * A new Thread is made on each start, because a Thread that has finished cannot be started
		 * again.
		 */
		Thread holder_thread = null;
		/**
		 * Read by run at the top of each pass. stop clears it and then waits, so the current frame
		 * always finishes before the thread ends.
		 */
		boolean running = false;
		/**
		 * Taken once at construction. Every lockCanvas and unlockCanvasAndPost in run goes through
		 * this one holder.
		 */
		SurfaceHolder holder = getHolder();

		public ProtractorView(Context context) {
			super(context);
			// A transparent format lets the views beneath show through wherever a frame is
			// cleared.
			holder.setFormat(PixelFormat.TRANSPARENT);
		}

		/**
		 * Blocks the caller until the loop finishes its current frame and returns. onPause calls
		 * it, so onPause waits for that frame. start must have run first, because holder_thread is
		 * only set there.
		 */
		public void stop() {
			running = false;
			try {
				holder_thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		/**
		 * onResume calls this. Each call creates another thread, so calls must alternate with
		 * stop, or two loops would draw to the same holder.
		 */
		public void start() {

			running = true;
			holder_thread = new Thread(this);
			holder_thread.start();
		}

		@Override
		public void run() {

			while (running) {
				// The loop retries at once, without sleeping, until the surface exists, because
				// there is nothing to lock before then.
				if (!holder.getSurface().isValid()) {
					continue;
				}

				// prevFrameTime holds an earlier clock reading, so prevFrameTime minus
				// lastFrameTime is zero or negative. The branch therefore sleeps 5 ms on every
				// pass, which caps the loop at about 200 passes a second before drawing time is
				// counted.
				lastFrameTime = System.currentTimeMillis();
				if (prevFrameTime - lastFrameTime < 5) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
					}
					lastFrameTime = System.currentTimeMillis();
				}

				// Until the loader thread sets modelLoaded, the paints, bitmaps and matrices may
				// still be null. Only this self-contained loading screen may be drawn until then.
				if (!modelLoaded) {
					Paint loadPaint = new Paint();
					loadPaint.setColor(Color.argb(255, 191, 151, 50));
					// m is the shorter screen side. The text size and the ring radius scale from
					// it, so the ring fits the screen in either orientation.
					float m = (float) (screenWidth < screenHeight ? screenWidth : screenHeight);
					loadPaint.setTextSize(m * 0.11f);
					loadPaint.setStrokeWidth(1);
					Paint circlePaint = new Paint();
					circlePaint.setColor(Color.argb(255, 190, 151, 81));
					circlePaint.setStrokeWidth(5);

					// Each tick runs radially from radius r inward to 0.7 r around the screen
					// centre. x and y are offsets from that centre.
					float r = m * 0.45f;
					float x = 0;
					float y = 0;

					// canvas is the shared outer field. drawBorder also draws to it, so it must be
					// locked before any drawing and posted afterwards.
					canvas = holder.lockCanvas();
					canvas.drawRGB(80, 80, 0);

					// Progress in degrees is loadStep out of totalLoadSteps, capped at 360. For
					// example, loadStep 3 of 15 gives 72 degrees, so ticks for theta 0 to 71 are
					// drawn.
					float region = (float) loadStep * 360.0f / (float) totalLoadSteps;
					if (region > 360)
						region = 360;
					for (int theta = 0; theta < region; theta++) {

						// Alpha grows with the angle, from 50 at theta 0 to about 199 at 359. Once
						// region passes 120, ticks below 1.5 times the excess use shade plus 104
						// instead. For example, region 200 lifts ticks 0 to 119, so theta 0 gets
						// 104 instead of 50, and the brighter band follows the growing arc.
						float shade = (float) theta * 150.0f / 360.0f;
						int loShd_val = (int) (50.0f + shade);
						if ((region > 120) && (theta < ((region - 120) * 1.5f)))
							loShd_val = (int) (shade + 104.0f);

						circlePaint.setAlpha(loShd_val);

						// theta is in degrees and is turned into radians. Canvas y grows downward,
						// so increasing theta moves clockwise on screen, starting at the right of
						// centre.
						float angle = (float) (theta / 180f * Math.PI);
						x = (float) (r * Math.cos(angle));
						y = (float) (r * Math.sin(angle));
						canvas.drawLine((float) screenWidth * 0.5f + x, (float) screenHeight * 0.5f + y,
								(float) screenWidth * 0.5f + x * 0.7f, (float) screenHeight * 0.5f + y * 0.7f,
								circlePaint);
					}

					// Centred by subtracting half the measured width from the screen centre. The
					// 0.04 m drop puts the text roughly in the middle of the ring vertically.
					float finalTextWidth = loadPaint.measureText("Loading");
					canvas.drawText("Loading", ((float) screenWidth * 0.5f) - (finalTextWidth * 0.5f),
							(float) screenHeight * 0.5f + (m * 0.04f), loadPaint);

					// The loading frame posts its own canvas, because the continue below skips the
					// post at the end of the loop.
					holder.unlockCanvasAndPost(canvas);

					// Goes back to the top of the loop. None of the overlay code below may run
					// before the loader finishes.
					continue;
				}

				canvas = holder.lockCanvas();
				canvas.drawRGB(0, 0, 0);
				// The black fill followed by a CLEAR fill leaves every pixel fully transparent.
				// Only what is drawn below covers the views beneath.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				// Updated only on full frames. During loading it keeps the value set in onCreate.
				prevFrameTime = lastFrameTime;

				/* ------------------------------------------------------------------------------- */
				/* Draw No Sensors Message */

				if (!GeoProtractorApp.gyroSensorActive && !GeoProtractorApp.magSensorActive) {
					// titlePaint and titlePaint2 are centre-aligned, so the x given here is the
					// middle of each line of text.
					canvas.drawText("No Gyro or Magnetic Field Sensor Detected!", (screenWidth * 0.5f),
							(screenHeight * 0.75f), titlePaint);
					canvas.drawText("At least one of these sensors is required for the app to work", (screenWidth * 0.5f),
							(screenHeight * 0.82f), titlePaint2);
				}

				/* ------------------------------------------------------------------------------- */
				/* Draw Azimuth & Angle of elevation text at top */

				float azimuth;
				float elevation;
				// Mode 1 reads the gyro-based values, shifted by the azimuthOffset that
				// rotationUpdater computes to line them up with the magnetic heading. Any other
				// mode, including 0 with no usable sensor, reads the magnetic values. Adding 180
				// moves the raw azimuth out of -180..180. Subtracting 90 makes computeElevation's
				// 90 show as 0.
				if (GeoProtractorApp.sensorMode == 1) {
					azimuth = GeoProtractorApp.gyroAzimuth + 180.0f + GeoProtractorApp.azimuthOffset;
					elevation = GeoProtractorApp.gyroElevation - 90.0f;
				} else {
					azimuth = GeoProtractorApp.magAzimuth + 180.0f;
					elevation = GeoProtractorApp.magElevation - 90.0f;
				}
				// In radian mode the unit is drawn in a smaller paint directly after the number.
				// Its x is the measured width of the number text, so the two never overlap.
				if (useRadians) {
					String infoA = "Azimuth, \u03B1 = " + String.format(Locale.US, "%.3f", Math.toRadians(azimuth));
					float infoWidthA = infoTextPaint.measureText(infoA);
					canvas.drawText(infoA, infoAzimuthX, infoAzimuthY, infoTextPaint);
					canvas.drawText(" radians", infoAzimuthX + infoWidthA, infoAzimuthY, infoUnitPaint);
					String infoB = "Angle of Elevation (AoE) = " + String.format(Locale.US, "%.3f", Math.toRadians(elevation));
					float infoWidthB = infoTextPaint.measureText(infoB);
					canvas.drawText(infoB, infoAoeX, infoAoeY, infoTextPaint);
					canvas.drawText(" radians", infoAoeX + infoWidthB, infoAoeY, infoUnitPaint);
				} else {
					String infoA = "Azimuth, \u03B1 = " + String.format(Locale.US, "%.2f", azimuth) + "\u00B0";
					canvas.drawText(infoA, infoAzimuthX, infoAzimuthY, infoTextPaint);
					String infoB = "Angle of Elevation (AoE) = " + String.format(Locale.US, "%.2f", elevation) + "\u00B0";
					canvas.drawText(infoB, infoAoeX, infoAoeY, infoTextPaint);
				}

				/* ------------------------------------------------------------------------------- */
				/* Draw Azimuth & AoE of setpoint 1 */
				if (GeoProtractorApp.setpoint1Set) {

					// Setpoint 1 is converted like the live values and drawn at the gyroAzimuth
					// and gyroAoe positions beside the setpoint 1 button. It always uses the green
					// gyro paints, whichever sensor is active.
					float azimuthB;
					float aoeB;

					// The loops that follow wrap the azimuth into 0..360. For example, 370 becomes
					// 10 and -20 becomes 340.
					if (GeoProtractorApp.sensorMode == 1) {
						azimuthB = GeoProtractorApp.setpoint1GyroAzimuth + 180.0f + GeoProtractorApp.azimuthOffset;
						aoeB = GeoProtractorApp.setpoint1GyroElevation - 90.0f;
					} else {
						azimuthB = GeoProtractorApp.setpoint1MagAzimuth + 180.0f;
						aoeB = GeoProtractorApp.setpoint1MagElevation - 90.0f;
					}

					while (azimuthB > 360) azimuthB -= 360;
					while (azimuthB < 0) azimuthB += 360;
					while (aoeB > 90) azimuthB -= 180;
					while (aoeB < -90) azimuthB += 180;

					if (useRadians) {
						String aB = "\u03B1 = " + String.format(Locale.US, "%.3f", Math.toRadians(azimuthB));
						float mmA = gyroTextPaint.measureText(aB);
						canvas.drawText(aB, gyroAzimuthX, gyroAzimuthY, gyroTextPaint);
						canvas.drawText(" radians", gyroAzimuthX + mmA, (gyroAzimuthY), gyroUnitPaint);

						String aA = "AoE = " + String.format(Locale.US, "%.3f", Math.toRadians(aoeB));
						float mmA2 = gyroTextPaint.measureText(aA);
						canvas.drawText(aA, gyroAoeX, gyroAoeY, gyroTextPaint);
						canvas.drawText(" radians", gyroAoeX + mmA2, gyroAoeY, gyroUnitPaint);
					} else {
						String aB = "\u03B1 = " + String.format(Locale.US, "%.2f", azimuthB) + "\u00B0";
						canvas.drawText(aB, gyroAzimuthX, gyroAzimuthY, gyroTextPaint);

						String aA = "AoE = " + String.format(Locale.US, "%.2f", aoeB) + "\u00B0";
						canvas.drawText(aA, gyroAoeX, gyroAoeY, gyroTextPaint);
					}
				}

				/* ------------------------------------------------------------------------------- */
				/* Draw Azimuth & AoE of setpoint 2 */
				if (GeoProtractorApp.setpoint2Set) {

					// Setpoint 2 follows the same steps as setpoint 1. It is drawn at the mag
					// positions beside the setpoint 2 button, in the purple mag paints.
					float azimuthA;
					float aoeA;

					if (GeoProtractorApp.sensorMode == 1) {
						azimuthA = GeoProtractorApp.setpoint2GyroAzimuth + 180.0f + GeoProtractorApp.azimuthOffset;
						aoeA = GeoProtractorApp.setpoint2GyroElevation - 90.0f;
					} else {
						azimuthA = GeoProtractorApp.setpoint2MagAzimuth + 180.0f;
						aoeA = GeoProtractorApp.setpoint2MagElevation - 90.0f;
					}

					while (azimuthA > 360) azimuthA -= 360;
					while (azimuthA < 0) azimuthA += 360;
					while (aoeA > 90) azimuthA -= 180;
					while (aoeA < -90) azimuthA += 180;

					// The unit again follows the measured width of the number text, so number and
					// unit read as one phrase.
					if (useRadians) {
						String aA = "\u03B1 = " + String.format(Locale.US, "%.3f", Math.toRadians(azimuthA));
						float mm1 = magTextPaint.measureText(aA);
						canvas.drawText(aA, magAzimuthX, magAzimuthY, magTextPaint);
						canvas.drawText(" radians", magAzimuthX + mm1, magAzimuthY, magUnitPaint);
						String aA2 = "AoE = " + String.format(Locale.US, "%.3f", Math.toRadians(aoeA));
						float mm3 = magTextPaint.measureText(aA2);
						canvas.drawText(aA2, magAoeX, magAoeY, magTextPaint);
						canvas.drawText(" radians", magAoeX + mm3, magAoeY, magUnitPaint);
					} else {
						String aA = "\u03B1 = " + String.format(Locale.US, "%.2f", azimuthA) + "\u00B0";
						canvas.drawText(aA, magAzimuthX, magAzimuthY, magTextPaint);
						String aA2 = "AoE = " + String.format(Locale.US, "%.2f", aoeA) + "\u00B0";
						canvas.drawText(aA2, magAoeX, magAoeY, magTextPaint);
					}
				}

				/* ----------------------------------------------------------------------------------------- */
				/* Draw measurement box */

				if (measureActive) {

					// By default the box is fully shown: background alpha 180 and text alpha 250.
					// measureMode false means the box is shown or fading in. measureMode true
					// means a clear or close tap has started the fade-out.
					int alpha_box1 = 180;
					int alpha_text2 = 250;

					if (!measureMode) {

						float azimuth1, azimuth2, aoe1, aoe2;

						// Gyro azimuths get the 180 shift but no azimuthOffset. Magnetic azimuths
						// are used as they are. Both setpoints of a mode are treated alike, so
						// their difference is unaffected. Elevations stay in the raw 0..180 range
						// instead of being shifted by -90.
						if (GeoProtractorApp.sensorMode == 1) {
							azimuth1 = GeoProtractorApp.setpoint1GyroAzimuth + 180.0f;
							azimuth2 = GeoProtractorApp.setpoint2GyroAzimuth + 180.0f;
							aoe1 = GeoProtractorApp.setpoint1GyroElevation;
							aoe2 = GeoProtractorApp.setpoint2GyroElevation;
						} else {
							azimuth1 = GeoProtractorApp.setpoint1MagAzimuth;
							azimuth2 = GeoProtractorApp.setpoint2MagAzimuth;
							aoe1 = GeoProtractorApp.setpoint1MagElevation;
							aoe2 = GeoProtractorApp.setpoint2MagElevation;
						}

						while (azimuth1 > 360) azimuth1 -= 360;
						while (azimuth1 < 0) azimuth1 += 360;
						while (azimuth2 > 360) azimuth2 -= 360;
						while (azimuth2 < 0) azimuth2 += 360;

						while (aoe1 > 180) aoe1 -= 180;
						while (aoe1 < 0) aoe1 += 180;
						while (aoe2 > 180) aoe1 -= 180;
						while (aoe2 < 0) aoe1 += 180;

						// For 500 ms after the measure tap the box fades in linearly. For example,
						// at 250 ms the fraction is 0.5, giving box alpha 90 and text alpha 125.
						// The clamps keep both values in range if the clock reads outside that
						// window.
						if ((System.currentTimeMillis() - measureTapTime) < 500) {

							float fraction = (float) (System.currentTimeMillis() - measureTapTime) / 500.0f;
							alpha_box1 = (int) (fraction * 180.0f);
							alpha_text2 = (int) (fraction * 250.0f);

							if (alpha_box1 < 0) alpha_box1 = 0;
							if (alpha_box1 > 180) alpha_box1 = 180;
							if (alpha_text2 < 0) alpha_text2 = 0;
							if (alpha_text2 > 250) alpha_text2 = 250;
						}

						// primaryTextPaint alpha controls the big numbers. The secondary unit
						// paint keeps its own alpha.
						primaryTextPaint.setAlpha(alpha_text2);
						boxPaint.setAlpha(alpha_box1);
						// The inset keeps the filled rectangle inside the border bitmaps drawn
						// next, so the background does not show past the border's rounded corners.
						canvas.drawRect(boxX + boxInset, boxY + boxInset, boxX + boxWidth - boxInset, boxY + boxHeight - boxInset, boxPaint);

						// Passes the text alpha, so the border fades together with the numbers and
						// not with the darker background.
						drawBorder(boxY, boxHeight, boxX, boxWidth, alpha_text2);

						// Shortest angle between the two azimuths. For example, 350 and 10 differ
						// by 340, which folds to 20.
						float deltaAzi = Math.abs(azimuth1 - azimuth2);
						if (deltaAzi > 180) deltaAzi = 360 - deltaAzi;
						String a2text;
						// In radian mode the number and unit are centred as a pair by halving
						// their combined width. a2text collects the same strings for the
						// clipboard.
						if (useRadians) {

							String a = "\u0394 \u03B1 = " + String.format(Locale.US, "%.3f", Math.toRadians(deltaAzi));
							float textWidthA = primaryTextPaint.measureText(a);
							float halfWidth = (secondaryTextPaint.measureText(" radians") + textWidthA) * 0.5f;
							canvas.drawText(a, boxX + (boxWidth * 0.5f) - halfWidth, boxY + (boxHeight * 0.58f),
									primaryTextPaint);
							canvas.drawText(" radians", boxX + (boxWidth * 0.5f) - halfWidth + textWidthA, boxY + (boxHeight * 0.58f), secondaryTextPaint);
							// The clipboard text grows in pieces: here the Δα part with a trailing
							// separator, then ΔAoE, and later θ is put in front.
							a2text = a + " radians, ";
						} else {
							String a = "\u0394 \u03B1 = " + String.format(Locale.US, "%.2f", deltaAzi) + "\u00B0";
							float halfWidth = primaryTextPaint.measureText(a) * 0.5f;
							canvas.drawText(a, boxX + (boxWidth * 0.5f) - halfWidth, boxY + (boxHeight * 0.58f), primaryTextPaint);
							a2text = a + ", ";
						}

						// Both raw elevations are meant to lie in 0..180, so their plain
						// difference is the elevation gap. No fold like the azimuth one is needed.
						float deltaAoe = Math.abs(aoe1 - aoe2);
						if (useRadians) {
							String a = "\u0394 AoE = " + String.format(Locale.US, "%.3f", Math.toRadians(deltaAoe));
							float textWidthA = primaryTextPaint.measureText(a);
							float halfWidth = (secondaryTextPaint.measureText(" radians") + textWidthA) * 0.5f;
							canvas.drawText(a, boxX + (boxWidth * 0.5f) - halfWidth, boxY + (boxHeight * 0.87f),
									primaryTextPaint);
							canvas.drawText(" radians", boxX + (boxWidth * 0.5f) - halfWidth + textWidthA, boxY + (boxHeight * 0.87f), secondaryTextPaint);
							a2text = a2text + a + " radians";
						} else {
							String a = "\u0394 AoE = " + String.format(Locale.US, "%.2f", deltaAoe) + "\u00B0";
							float halfWidth = primaryTextPaint.measureText(a) * 0.5f;
							canvas.drawText(a, boxX + (boxWidth * 0.5f) - halfWidth, boxY + (boxHeight * 0.87f), primaryTextPaint);
							a2text = a2text + a;
						}

						/* Angle between the two setpoints on the unit sphere */
						double u = Math.toRadians(deltaAzi);
						// A1 is the higher setpoint and A2 the lower. Each is shifted to -90..90,
						// so 0 is the horizon, which matches the AoE values shown elsewhere.
						double A1;
						double A2;
						if (aoe1 > aoe2) {
							A1 = Math.toRadians(aoe1 + (-90.0f));
							A2 = Math.toRadians(aoe2 + (-90.0f));
						} else {
							A1 = Math.toRadians(aoe2 + (-90.0f));
							A2 = Math.toRadians(aoe1 + (-90.0f));
						}

						// v is the arc from the higher setpoint to the horizon point at the other
						// azimuth. It is the hypotenuse of a right spherical triangle whose legs
						// are u along the horizon and |A1| up to the point.
						double absA1 = Math.abs(A1);
						double v = Math.acos(Math.cos(u) * Math.cos(absA1));
						// Law of cosines for sides, solved for the angle at that horizon point
						// between the horizon and the arc v. It yields NaN when u is 0, which is
						// why w uses a separate formula in that case.
						double alpha = Math.acos((Math.cos(absA1) - (Math.cos(u) * Math.cos(v))) / (Math.sin(u) * Math.sin(v)));
						// Turns that angle into the angle between arc v and the vertical through
						// the horizon point. It is 90° minus alpha when both setpoints lie on the
						// same side of the horizon, and 90° plus alpha when the higher one is
						// above and the lower one below.
						alpha = (A1 > 0 && A2 < 0) ? (alpha + 0.5f * Math.PI) : (0.5f * Math.PI - alpha);
						// From here on, A2 is the lower setpoint's distance from the horizon along
						// that vertical. It is the second side that meets v at the angle alpha.
						A2 = Math.abs(A2);
						// Law of cosines for sides: w is the arc between the two setpoints, in
						// radians 0..π. For example, u = 90° with both elevations 0 gives v = 90°,
						// alpha = 0 and w = 90°. With equal azimuths (u = 0) alpha is 0 / 0, and
						// both setpoints lie on one vertical arc, so w is their elevation gap.
						double w = (u == 0) ? Math.toRadians(deltaAoe) : Math.acos((Math.cos(v) * Math.cos(A2)) + (Math.sin(v) * Math.sin(A2) * Math.cos(alpha)));

						// θ is drawn in the top row of the box, above Δα at 0.58 and ΔAoE at 0.87
						// of its height.
						if (useRadians) {
							String a = "\u03B8 = " + String.format(Locale.US, "%.3f", w);
							float textWidthA = primaryTextPaint.measureText(a);
							float halfWidth = (secondaryTextPaint.measureText(" radians") + textWidthA) * 0.5f;
							canvas.drawText(a, boxX + (boxWidth * 0.5f) - halfWidth, boxY + (boxHeight * 0.29f),
									primaryTextPaint);
							canvas.drawText(" radians", boxX + (boxWidth * 0.5f) - halfWidth + textWidthA, boxY + (boxHeight * 0.29f), secondaryTextPaint);
							a2text = a + " radians, " + a2text;
						} else {
							// w comes out of acos, so it is in radians, 0..π. Only the display
							// here is converted to degrees.
							double mmm = Math.toDegrees(w);
							String a = "\u03B8 = " + String.format(Locale.US, "%.2f", mmm) + "\u00B0";
							float halfWidth = primaryTextPaint.measureText(a) * 0.5f;
							canvas.drawText(a, boxX + (boxWidth * 0.5f) - halfWidth, boxY + (boxHeight * 0.29f), primaryTextPaint);
							a2text = a + ", " + a2text;
						}

						// sensorUpdater copies this text on a copy tap. Its order is θ, Δα, ΔAoE,
						// for example "θ = 20.00°, Δ α = 20.00°, Δ AoE = 0.00°".
						measurementText = a2text;

					} else {

						// For 250 ms after fadeResetTime the box fades out. For example, at 100 ms
						// the fraction is 0.6, giving 108 and 150. Only the background and the
						// border are drawn in this branch; the numbers are not.
						if ((System.currentTimeMillis() - fadeResetTime) < 250) {

							float fraction = 1.0f - ((float) (System.currentTimeMillis() - fadeResetTime) / 250.0f);
							alpha_box1 = (int) (180.0f * fraction);
							alpha_text2 = (int) (fraction * 250.0f);

							if (alpha_box1 < 0) alpha_box1 = 0;
							if (alpha_box1 > 180) alpha_box1 = 180;
							if (alpha_text2 < 0) alpha_text2 = 0;
							if (alpha_text2 > 250) alpha_text2 = 250;

						} else {
							// Once the fade ends, both flags are cleared, so the box and the copy
							// button stop drawing from the next frame until another measure tap.
							measureMode = false;
							measureActive = false;
							alpha_box1 = 0;
							alpha_text2 = 0;
						}
						boxPaint.setAlpha(alpha_box1);
						canvas.drawRect(boxX + boxInset, boxY + boxInset, boxX + boxWidth - boxInset, boxY + boxHeight - boxInset, boxPaint);
						drawBorder(boxY, boxHeight, boxX, boxWidth, alpha_text2);
					}
					// fadePaint carries the box's text alpha into the copy button drawn next. The
					// clear-button section later sets its own alpha on the same paint.
					fadePaint.setAlpha(alpha_text2);

					/* --------------------------------------------------------------------------------------------------------------------- */
					/* Draw Clipboard Symbol */

					if (copyFlash) {
						// For 250 ms after a copy the button is drawn 15% larger. The flag clears
						// on the first frame past that, and the enlarged image is still drawn on
						// that frame.
						if (System.currentTimeMillis() - copyFlashStart > 250) copyFlash = false;

						bitmapMatrix.reset();
						// The pivot is half the copy bitmap's size (armLength by armAngle), so the
						// scale happens about the button's centre. The translate then moves it to
						// the spot layoutGeometry gave it, at measuredAngle and lineWidth.
						bitmapMatrix.postScale(1.15f, 1.15f, GeoProtractorApp.armLength * 0.5f, GeoProtractorApp.armAngle * 0.5f);
						bitmapMatrix.postTranslate(GeoProtractorApp.measuredAngle, GeoProtractorApp.lineWidth);

						canvas.drawBitmap(copyBitmap, bitmapMatrix, scalePaint);
					} else {
						// Drawn with fadePaint, so while not flashing the button fades in and out
						// with the measurement box.
						canvas.drawBitmap(copyBitmap, GeoProtractorApp.measuredAngle, GeoProtractorApp.lineWidth, fadePaint);
					}
				}

				/* ----------------------------------------------------------------------------------------- */
				/* Draw Crosshair */
				canvas.drawBitmap(crosshairBitmap, crosshairX, crosshairY, null);

				/* ----------------------------------------------------------------------------------------- */
				/* Draw sensor buttons depending on the active sensor mode */
				if (GeoProtractorApp.sensorMode == 1) {
					/* --------Gyro Active----------- */
					if (gyroTapPending) {

						// Once the 250 ms pulse is over, the flag clears and the plain bitmap is
						// drawn on this same frame, so no frame is skipped.
						if ((System.currentTimeMillis() - gyroFlashStart) > 250) {
							gyroTapPending = false;
							canvas.drawBitmap(gyroBitmap, GeoProtractorApp.touchX, GeoProtractorApp.touchY, null);
						} else {
							bitmapMatrix.reset();
							// The pivot is half the button's size (touchDeltaX by touchDeltaY), so
							// the 4% pulse grows about its centre. The brighter scalePaint marks
							// the tap.
							bitmapMatrix.postScale(1.04f, 1.04f, GeoProtractorApp.touchDeltaX * 0.5f, GeoProtractorApp.touchDeltaY * 0.5f);
							bitmapMatrix.postTranslate(GeoProtractorApp.touchX, GeoProtractorApp.touchY);
							canvas.drawBitmap(gyroBitmap, bitmapMatrix, scalePaint);
						}
					} else {
						canvas.drawBitmap(gyroBitmap, GeoProtractorApp.touchX, GeoProtractorApp.touchY, null);
					}
					/* --------Magnetic field button----------- */
					if (GeoProtractorApp.magSensorActive) {
						// The button of the mode not in use is drawn grey through
						// activeSensorPaint if its sensor registered, or darker and half
						// transparent through inactiveSensorPaint if it did not.
						canvas.drawBitmap(magnetBitmap, GeoProtractorApp.rotationX, GeoProtractorApp.rotationY, activeSensorPaint);
					} else {
						canvas.drawBitmap(magnetBitmap, GeoProtractorApp.rotationX, GeoProtractorApp.rotationY, inactiveSensorPaint);
					}
				} else if (GeoProtractorApp.sensorMode == 2) {
					// Same pulse as the gyro button. The magnet button's position is rotationX and
					// rotationY, and its size is rotationZ by zoomLevel.
					if (magTapPending) {

						if ((System.currentTimeMillis() - magFlashStart) > 250) {
							magTapPending = false;
							canvas.drawBitmap(magnetBitmap, GeoProtractorApp.rotationX, GeoProtractorApp.rotationY, null);
						} else {
							bitmapMatrix.reset();
							bitmapMatrix.postScale(1.04f, 1.04f, GeoProtractorApp.rotationZ * 0.5f, GeoProtractorApp.zoomLevel * 0.5f);
							bitmapMatrix.postTranslate(GeoProtractorApp.rotationX, GeoProtractorApp.rotationY);
							canvas.drawBitmap(magnetBitmap, bitmapMatrix, scalePaint);
						}
					} else {
						canvas.drawBitmap(magnetBitmap, GeoProtractorApp.rotationX, GeoProtractorApp.rotationY, null);
					}
					if (GeoProtractorApp.gyroSensorActive) {
						canvas.drawBitmap(gyroBitmap, GeoProtractorApp.touchX, GeoProtractorApp.touchY, activeSensorPaint);
					} else {
						canvas.drawBitmap(gyroBitmap, GeoProtractorApp.touchX, GeoProtractorApp.touchY, inactiveSensorPaint);
					}
				} else {
					// In mode 0 neither button is highlighted. Each shows only whether its sensor
					// registered.
					if (GeoProtractorApp.magSensorActive) {
						canvas.drawBitmap(magnetBitmap, GeoProtractorApp.rotationX, GeoProtractorApp.rotationY, activeSensorPaint);
					} else {
						canvas.drawBitmap(magnetBitmap, GeoProtractorApp.rotationX, GeoProtractorApp.rotationY, inactiveSensorPaint);
					}
					if (GeoProtractorApp.gyroSensorActive) {
						canvas.drawBitmap(gyroBitmap, GeoProtractorApp.touchX, GeoProtractorApp.touchY, activeSensorPaint);
					} else {
						canvas.drawBitmap(gyroBitmap, GeoProtractorApp.touchX, GeoProtractorApp.touchY, inactiveSensorPaint);
					}
				}

				/* ----------------------------------------------------------------------------------------- */
				/* Draw Setpoint 1 Button */

				if (setpoint1Flash) {

					// After 250 ms the flag clears. Until then the button is drawn 4% larger about
					// its centre, using frameRate by frameTime as its size, through pulsePaint,
					// which brightens colours by 10%.
					if ((System.currentTimeMillis() - setpoint1FlashStart) > 250) {
						setpoint1Flash = false;
						canvas.drawBitmap(setpoint1Bitmap, GeoProtractorApp.pinchScale, GeoProtractorApp.pinchStart, null);
					} else {
						bitmapMatrix.reset();
						bitmapMatrix.postScale(1.04f, 1.04f, GeoProtractorApp.frameRate * 0.5f, GeoProtractorApp.frameTime * 0.5f);
						bitmapMatrix.postTranslate(GeoProtractorApp.pinchScale, GeoProtractorApp.pinchStart);

						canvas.drawBitmap(setpoint1Bitmap, bitmapMatrix, pulsePaint);
					}
				} else {
					// pinchScale and pinchStart hold the setpoint 1 button's position, as set by
					// layoutGeometry.
					canvas.drawBitmap(setpoint1Bitmap, GeoProtractorApp.pinchScale, GeoProtractorApp.pinchStart, null);
				}

				/* ----------------------------------------------------------------------------- */
				/* Draw Setpoint 2 Button */

				if (setpoint2Flash) {

					// Same pulse as setpoint 1, for the button at lastFrameX and lastFrameY, whose
					// size is lastFrameZ by baseScale.
					if ((System.currentTimeMillis() - setpoint2FlashStart) > 250) {
						setpoint2Flash = false;
						canvas.drawBitmap(setpoint2Bitmap, GeoProtractorApp.lastFrameX, GeoProtractorApp.lastFrameY, null);
					} else {
						bitmapMatrix.reset();
						bitmapMatrix.postScale(1.04f, 1.04f, GeoProtractorApp.lastFrameZ * 0.5f, GeoProtractorApp.baseScale * 0.5f);
						bitmapMatrix.postTranslate(GeoProtractorApp.lastFrameX, GeoProtractorApp.lastFrameY);
						canvas.drawBitmap(setpoint2Bitmap, bitmapMatrix, pulsePaint);
					}
				} else {
					canvas.drawBitmap(setpoint2Bitmap, GeoProtractorApp.lastFrameX, GeoProtractorApp.lastFrameY, null);
				}

				/* ------------------------------------------------------------------ */
				/* Draw Settings Button */

				if (settingsOpen) {
					// While the settings dialog is open, the button is drawn through dialogPaint,
					// which shifts its colours and draws it at alpha 100. settingsOpen is cleared
					// by either dialog button.
					canvas.drawBitmap(settingsBitmap, GeoProtractorApp.angleDelta, GeoProtractorApp.markerX, dialogPaint);
				} else {
					canvas.drawBitmap(settingsBitmap, GeoProtractorApp.angleDelta, GeoProtractorApp.markerX, null);
				}

				/* ----------------------------------------------------------------------- */
				/* Draw Help Button */

				if (infoFlash) {
					// The help button keeps its tint for 4.5 s after a tap, however long the info
					// dialog stays open.
					if ((System.currentTimeMillis() - infoFlashStart) > 4500) infoFlash = false;
					canvas.drawBitmap(infoBitmap, GeoProtractorApp.panX, GeoProtractorApp.panY, dialogPaint);
				} else {
					canvas.drawBitmap(infoBitmap, GeoProtractorApp.panX, GeoProtractorApp.panY, null);
				}

				/* --------------------------------------------------------------------------------------------------------------------- */
				/* Fade out of the Clear button */

				if (overlayVisible) {
					// The clear button becomes visible when a setpoint is tapped and is otherwise
					// drawn at alpha 250.
					int alpha = 250;
					if (fadingIn) {
						// While fadingIn is set, alpha falls from 250 to 0 over the 500 ms after
						// fadeStart. For example, at 200 ms it is 150.
						if ((System.currentTimeMillis() - fadeStart) <= 500) {
							alpha = (int) ((1.0f - ((float) (System.currentTimeMillis() - fadeStart) / 500.0f)) * 250.0f);

							if (alpha < 0) alpha = 0;
							if (alpha > 250) alpha = 250;
						} else {
							// When the fade is over, the button stays visible only if a setpoint
							// is still set. Otherwise it hides until the next setpoint tap.
							fadingIn = false;
							if (!GeoProtractorApp.setpoint1Set && !GeoProtractorApp.setpoint2Set) {
								overlayVisible = false;
							}
						}
					}
					// This alpha replaces the one set for the copy button earlier in the frame.
					// The copy button is already drawn, so each keeps its own value.
					fadePaint.setAlpha(alpha);

					/* --------------------------------------------------------------------------------------------------------------------- */
					/* Draw Clear Symbol */

					if (overlayVisible) {

						// overlayVisible is checked again because the fade end just above may have
						// hidden the button on this frame.
						if (clearFlash) {
							// For 250 ms after a clear tap the button is drawn 15% larger about
							// its centre, using dragDistance by fingerSpacing as its size.
							if (System.currentTimeMillis() - clearFlashStart > 250) clearFlash = false;

							bitmapMatrix.reset();
							bitmapMatrix.postScale(1.15f, 1.15f, GeoProtractorApp.dragDistance * 0.5f, GeoProtractorApp.fingerSpacing * 0.5f);
							bitmapMatrix.postTranslate(GeoProtractorApp.dragStartX, GeoProtractorApp.dragStartY);

							canvas.drawBitmap(clearBitmap, bitmapMatrix, scalePaint);
						} else {
							// Outside the flash the button is drawn at dragStartX and dragStartY
							// with fadePaint, so it follows the fade-out alpha set above.
							canvas.drawBitmap(clearBitmap, GeoProtractorApp.dragStartX, GeoProtractorApp.dragStartY, fadePaint);
						}
					}
				}

				/* --------------------------------------------------------------------------------------------------------------------- */
				/* Final overlays Toast type message for copied measurement */
				if (toastVisible) {
					// The message stays for 3 s, timed from copyFlashStart, which the copy tap
					// also sets.
					if (System.currentTimeMillis() - copyFlashStart > 3000) toastVisible = false;

					float text2HalfWidth = (toastTextPaint.measureText(toastMessage)) * 0.5f;
					// The band spans 29.8% to 37.5% of the screen height and is 1.1 times as wide
					// as the text. For example, text 400 px wide gets a 440 px band centred on the
					// screen.
					canvas.drawRect((screenWidth * 0.5f) - (text2HalfWidth * 1.1f),
							screenHeight * 0.298f,
							(screenWidth * 0.5f) + (text2HalfWidth * 1.1f),
							screenHeight * 0.375f,
							toastBackgroundPaint);
					canvas.drawText(toastMessage, (screenWidth * 0.5f) - text2HalfWidth, screenHeight * 0.35f,
							toastTextPaint);
				}

				// Every full frame ends here. The canvas is posted after all layers, so later
				// draws stay on top: the toast over the buttons, and the buttons over the box.
				holder.unlockCanvasAndPost(canvas);
			}

		}

		/**
		 * Builds a frame from three bitmaps. One corner image is mirrored into all four corners
		 * with negative scales, and 1-pixel strips are stretched along the sides. A -1 scale flips
		 * about x = 0 or y = 0, so each translate adds width minus 1, or the height, to bring the
		 * image back onto the box edge. It draws to the outer canvas field, so it may only be
		 * called from run while that canvas is locked.
		 */
		private void drawBorder(float boxY, float boxHeight, float boxX, float boxWidth, int alpha_text2) {
			// The alpha is shared by the corners and the strips, so the whole frame fades as one.
			borderPaint.setAlpha(alpha_text2);
			// Border-Corners //

			canvas.drawBitmap(borderCornerBitmap, boxX, boxY, borderPaint);

			// borderMatrix is reset before each use. postScale and postTranslate add to whatever
			// it held, and leftover transforms would move the next piece.
			borderMatrix.reset();
			borderMatrix.postScale(-1, 1);
			borderMatrix.postTranslate(boxX + boxWidth - 1, boxY);
			canvas.drawBitmap(borderCornerBitmap, borderMatrix, borderPaint);

			borderMatrix.reset();
			borderMatrix.postScale(-1, -1);
			borderMatrix.postTranslate(boxX + boxWidth - 1, boxY + boxHeight);
			canvas.drawBitmap(borderCornerBitmap, borderMatrix, borderPaint);

			borderMatrix.reset();
			borderMatrix.postScale(1, -1);
			borderMatrix.postTranslate(boxX, boxY + boxHeight);
			canvas.drawBitmap(borderCornerBitmap, borderMatrix, borderPaint);

			// Top And Bottom Sides //

			borderMatrix.reset();
			// The top strip is stretched to the gap between the corners plus a 2 px overlap. It
			// starts 1 px inside the left corner. For example, a box 500 px wide with 30 px
			// corners gets a strip 442 px long.
			borderMatrix.postScale(boxWidth - borderSize - borderSize + 2, 1);
			borderMatrix.postTranslate(borderSize + boxX - 1, boxY);
			canvas.drawBitmap(borderTopBitmap, borderMatrix, borderPaint);

			borderMatrix.reset();
			// The same strip flipped vertically and moved down by the box height becomes the
			// bottom edge.
			borderMatrix.postScale(boxWidth - borderSize - borderSize + 2, -1);
			borderMatrix.postTranslate(borderSize + boxX - 1, boxY + boxHeight);
			canvas.drawBitmap(borderTopBitmap, borderMatrix, borderPaint);

			// Left And Right Sides //

			borderMatrix.reset();
			// The 1-pixel-tall side strip is stretched over the height between the corners, with
			// the same 2 px overlap as the top.
			borderMatrix.postScale(1, boxHeight - borderSize - borderSize + 2);
			borderMatrix.postTranslate(boxX, borderSize + boxY - 1);
			canvas.drawBitmap(borderSideBitmap, borderMatrix, borderPaint);

			borderMatrix.reset();
			// The right side is the left strip mirrored horizontally. As with the corners, width
			// minus 1 is added after the flip.
			borderMatrix.postScale(-1, boxHeight - borderSize - borderSize + 2);
			borderMatrix.postTranslate(boxX + boxWidth - 1, boxY + borderSize - 1);
			canvas.drawBitmap(borderSideBitmap, borderMatrix, borderPaint);
		}
	}

	// Project Variables

	private GLSurfaceView glView;

	/**
	 * Defaults to 30 until openCamera replaces both with the camera's reported view angles, fitted
	 * to the screen's aspect ratio. They are static, so they can be read without an instance.
	 */
	static float verticalViewAngle = 30, horizontalViewAngle = 30;

	/**
	 * Shared by run and drawBorder. It is only valid between lockCanvas and unlockCanvasAndPost on
	 * the render thread.
	 */
	Canvas canvas;

	/**
	 * Created by createPaints on the loader thread. They are null until modelLoaded is set, which
	 * is why run draws only the loading ring before that.
	 */
	Paint primaryTextPaint, secondaryTextPaint;
	Paint activeSensorPaint, inactiveSensorPaint, dimmedPaint, fadePaint, highlightPaint, scalePaint, pulsePaint, dialogPaint, gyroTextPaint, magTextPaint, infoTextPaint, gyroUnitPaint, magUnitPaint,
			infoUnitPaint, boxPaint, borderPaint, toastTextPaint, toastBackgroundPaint, titlePaint, titlePaint2;
	/**
	 * Decoded and scaled by loadBitmaps to the sizes worked out in layoutGeometry. The render
	 * thread only draws them after modelLoaded is set.
	 */
	Bitmap gyroBitmap, magnetBitmap, infoBitmap, settingsBitmap, copyBitmap, clearBitmap, borderCornerBitmap, borderTopBitmap, borderSideBitmap, crosshairBitmap, setpoint1Bitmap, setpoint2Bitmap;
	/**
	 * Reused on every frame by the render thread to scale and flip bitmaps, so each use must begin
	 * with reset.
	 */
	Matrix bitmapMatrix, borderMatrix;

	FrameLayout rootLayout;
	ProtractorView protractorView;
	SurfaceView cameraSurfaceView;

	Camera.Parameters cameraParameters;

	/**
	 * Filled in by findBackCamera. backCameraId keeps its earlier value, 0 at first, when no
	 * camera faces back.
	 */
	int cameraCount, backCameraId;
	/**
	 * The back camera's mounting angle. openCamera combines it with rotationDegrees to orient the
	 * preview.
	 */
	int cameraOrientation = 0;
	boolean hasCamera = false;

	Camera camera = null;
	PackageManager packageManager;

	SensorManager sensorManager;
	SurfaceHolder surfaceHolder;
	SharedPreferences prefs;
	Handler uiHandler;
	Handler sensorHandler;
	Toast toast;

	SoundPool soundPool;
	int clickSoundId, okSoundId;

	/**
	 * Checked when the store link in the info dialog is tapped. Only the link's colour changes
	 * when it is false.
	 */
	boolean moreAppsLinkEnabled = true;
	/**
	 * The display rotation in degrees, taken in onCreate. Sensor matrices are remapped by it and
	 * the camera orientation is worked out from it.
	 */
	int rotationDegrees = 0;
	/**
	 * Loaded from preferences, it chooses which sensor onResume prefers. onPause stores the mode
	 * in use back into it before saving.
	 */
	int rotationSensorMode = 1; // 1 = GAME_ROTATION_VECTOR, 2 =
								// GEOMAGNETIC_ROTATION_VECTOR
	boolean useRadians = false;
	boolean settingsOpen = false;
	/**
	 * Written last by the loader thread and read by the render thread. As a volatile, it also
	 * makes the paints and bitmaps written before it visible once the render thread reads true.
	 */
	volatile boolean modelLoaded = false;
	/**
	 * Counts the loading progress: three steps in the loader thread and twelve in loadBitmaps,
	 * fifteen in all, which matches totalLoadSteps and fills the ring exactly.
	 */
	int loadStep = 0, totalLoadSteps = 15;
	boolean soundOn = true;
	/**
	 * While set, cameraStarter waits 250 ms and tries again instead of opening the camera.
	 */
	boolean cameraBusy = false;
	/**
	 * cameraReady allows the camera poll in surfaceCreated and the search in onResume. It is true
	 * only when the camera permission is held.
	 */
	boolean cameraPermitted = false, cameraReady = false;
	/**
	 * camPreviewRunning means a camera is open with the preview surface attached.
	 * camPreviewStarted means startPreview has been called on it. onPause clears both.
	 */
	boolean camPreviewRunning = false, camPreviewStarted = false;
	/**
	 * surfaceCreated polls the camera only while this is above zero.
	 */
	int retryCount = 1;

	/**
	 * Text positions for the setpoint readouts, the live readouts and the measurement box, all set
	 * by layoutGeometry before modelLoaded.
	 */
	float gyroAzimuthX, gyroAzimuthY;
	float gyroAoeX, gyroAoeY;
	float magAzimuthX, magAzimuthY;
	float magAoeX, magAoeY;
	float infoAzimuthX, infoAzimuthY;
	float infoAoeX, infoAoeY;
	float titleTextSizeBase, titleTextSize, boxX, boxY, boxWidth, boxHeight, boxInset, crosshairX, crosshairY, crosshairWidth, crosshairHeight, borderSize, toastTextSize;
	/**
	 * Start times in milliseconds for each flash and fade. The render thread compares them against
	 * the current time.
	 */
	long gyroFlashStart, magFlashStart, setpoint1FlashStart, setpoint2FlashStart, infoFlashStart, copyFlashStart, clearFlashStart, fadeStart;
	boolean toastVisible = false;
	String toastMessage = "";

	/**
	 * Wall-clock milliseconds used by the render loop's frame pause.
	 */
	long lastFrameTime, prevFrameTime;
	/**
	 * Pixel size of the display from onCreate. All layout, text sizes and dialog sizes scale from
	 * it.
	 */
	float screenWidth, screenHeight, screenDensity;

	Thread loaderThread;

	/**
	 * True when at least one rotation sensor registered. onPause unregisters only when it is set.
	 */
	Boolean sensorRegistered = false;

	float magPitch = 0, magRoll = 0, gyroPitch = 0, gyroRoll = 0;

	boolean filterEnabled = false;
	float[] gyroRM = new float[16];
	float gyroSliderValue = 0;
	float magSliderValue = 0;
	float[] gyroRM_tmp = new float[16];
	float lastPitch = 0, lastRoll = 0;
	boolean displayRequired = false;
	float smoothedAngle = 0;
	boolean isKeeping = false;
	float[] magRM = new float[16];
	float gyroAngleSum = 0, magAngleSum = 0;
	float[] magRM_tmp = new float[16];
	float gyroOffset = 0, magOffset = 0;
	boolean cancelLift = false;

	/**
	 * Ring buffer of the last 200 magnetic rotation matrices, indexed as
	 * magHistory[element][slot]. magTimestamps holds their event times in nanoseconds, and
	 * magIndex is the next slot to write.
	 */
	float[][] magHistory = new float[16][200];
	long[] magTimestamps = new long[200];
	int magIndex = 0;
	boolean magSmooth = true;
	/**
	 * The averaging window is 1 s in nanoseconds. A sample's weight falls linearly to zero at this
	 * age.
	 */
	int magWindowNs = 1000000000;
	float magFilterX = 0, magFilterY = 0, magFilterZ = 0, magFilterTotal = 0;

	/**
	 * The gyro ring buffer has the same layout as the magnetic one. Its window is 0.5 s, and
	 * averaging is off by default.
	 */
	float[][] gyroHistory = new float[16][200];
	long[] gyroTimestamps = new long[200];
	int gyroIndex = 0;
	boolean gyroSmooth = false;
	int gyroWindowNs = 500000000;
	float gyroFilterX = 0, gyroFilterY = 0, gyroFilterZ = 0;

	boolean sensorProcessing = false;
	/**
	 * While set, onSensorChanged waits in 1 ms sleeps before handling the event.
	 */
	boolean sensorPaused = false;
	boolean smoothingBusy = false;

	/**
	 * Flash and overlay flags are raised by sensorUpdater on the main thread and cleared by the
	 * render thread when their timers run out.
	 */
	boolean gyroTapPending = false;
	boolean magTapPending = false;
	boolean setpoint1Flash = false;
	boolean setpoint2Flash = false;
	boolean infoFlash = false;
	boolean copyFlash = false;
	boolean clearFlash = false;
	Boolean overlayVisible = false;
	boolean fadingIn = true;
	/**
	 * measureTapTime starts the box fade-in, and fadeResetTime starts its fade-out.
	 */
	long measureTapTime, fadeResetTime;

	/**
	 * false while the box is shown or fading in, true while it fades out after a clear or close
	 * tap.
	 */
	boolean measureMode = false;
	boolean measureActive = false;
	/**
	 * The last measurement drawn by the render thread. It is empty until a measurement box has
	 * been drawn, and a copy tap does nothing while it is empty.
	 */
	String measurementText = "";

	/**
	 * The order matters. Preferences load before anything reads them, the model is parsed here on
	 * the main thread, and the screen metrics must be known before startLoaderThread lays out the
	 * overlay. On API 23 and above, the camera permission may still be pending when this returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Must come first, because loadPreferences sets fieldOfViewAuto, fieldOfViewY and the
		// smoothing flags that later code reads.
		loadPreferences();
		// Parsed on the main thread before the loader thread starts.
		loadModel(R.raw.dial1);

		screenDensity = (float) (getResources().getDisplayMetrics().densityDpi);
		screenWidth = (float) getResources().getDisplayMetrics().widthPixels;
		screenHeight = (float) getResources().getDisplayMetrics().heightPixels;

		// Display rotation constants 0 to 3 map to 0, 90, 180 and 270 degrees.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int win_rotation = display.getRotation();
		if (win_rotation == 0) {
			rotationDegrees = 0;
		}
		if (win_rotation == 1) {
			rotationDegrees = 90;
		}
		if (win_rotation == 2) {
			rotationDegrees = 180;
		}
		if (win_rotation == 3) {
			rotationDegrees = 270;
		}

		lastFrameTime = prevFrameTime = System.currentTimeMillis();

		packageManager = getPackageManager();
		hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		if (hasCamera == false) {
			hasCamera = false;
			cameraReady = false;
		}
		cameraPermitted = false;
		cameraReady = false;
		// Before API 23 the install-time grant is enough. From API 23 the permission is requested,
		// and cameraReady stays false until onRequestPermissionsResult grants it.
		if (hasCamera) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				cameraReady = true;
				cameraPermitted = true;
			} else {
				int permissionCheck = checkSelfPermission(Manifest.permission.CAMERA);
				if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
					// Result arrives in onRequestPermissionsResult
					requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
				} else {
					cameraReady = true;
					cameraPermitted = true;
				}
			}
		}

		// The camera list is only read once the permission is held.
		if (hasCamera && cameraReady) {
			findBackCamera();
		}

		if (hasCamera) {
			// Only made when a camera exists. The activity receives its surface callbacks, and
			// onResume adds it to the layout.
			cameraSurfaceView = new SurfaceView(this);
			surfaceHolder = cameraSurfaceView.getHolder();
			surfaceHolder.addCallback(this);

			// Devices older than Honeycomb need push buffers set on a surface for the camera
			// preview.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}

		} else {
			Toast noCameraToast = Toast.makeText(this, "No Camera Detected!", Toast.LENGTH_LONG);
			noCameraToast.setGravity(Gravity.CENTER, 0, 0);
			noCameraToast.show();
			// finish does not end onCreate early, so the views below are still built.
			finish();
		}

		glView = new GlOverlayView(this);

		lastFrameTime = prevFrameTime = System.currentTimeMillis();

		// Starts after the screen size is known, because layoutGeometry scales everything from
		// screenHeight and screenWidth.
		startLoaderThread();

		// This first view order is replaced in onResume, which also adds the camera surface.
		rootLayout = new FrameLayout(this);
		protractorView = new ProtractorView(this);

		rootLayout.addView(glView);
		rootLayout.addView(protractorView);
		setContentView(rootLayout);

	}

	/**
	 * Request code 0 matches the request sent from onCreate. On a grant the back camera is found
	 * at once. surfaceCreated starts polling only once cameraReady is true.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == 0 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission was granted.
				findBackCamera();
				cameraReady = true;
				cameraPermitted = true;
			} else {
				// Permission denied.
				cameraReady = false;
				// A denial leaves cameraReady false, so neither onResume nor surfaceCreated
				// touches the camera. The toast points the user to the system settings.
				cameraPermitted = true;
				// Any earlier toast is cancelled, so only this message is on screen.
				if (toast != null) { // Cancel any Toast, if it's visible.
					toast.cancel();
				}
				toast = Toast.makeText(this, "Camera Permission has been denied.  You can change the granted permissions for this app in the Android settings.",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Checks every camera and keeps the last one facing back. If none faces back, backCameraId and
	 * cameraOrientation keep their earlier values. It also sets hasCamera again after openCamera
	 * has cleared it on a failed open.
	 */
	@SuppressWarnings("deprecation")
	private void findBackCamera() {
		cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = camIdx;
				cameraOrientation = cameraInfo.orientation;
				hasCamera = true;
			}
		}
	}

	/**
	 * Stops things in order of use: the GL view, then the render thread, joined so that no frame
	 * is half drawn, then sounds, handlers, sensors and the camera. Preferences are saved along
	 * the way.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onPause() {
		super.onPause();

		glView.onPause();

		// Joining here ensures the render thread is no longer posting frames when the camera and
		// sounds are released below.
		protractorView.stop();

		soundPool.release();

		// sensorUpdater reposts itself every 20 ms. It must be removed here, or it would keep
		// running against the soundPool released above. A rotationUpdater not yet run goes too;
		// onResume posts it again.
		uiHandler.removeCallbacks(sensorUpdater);
		sensorHandler.removeCallbacks(rotationUpdater);
		// Keeps the mode in use so the next onResume prefers it. If the mode is 0, onResume
		// matches neither branch and sensorMode stays 0.
		rotationSensorMode = GeoProtractorApp.sensorMode;
		savePreferences();

		// Both rotation sensors were registered to this listener, so one call removes them both.
		if (sensorRegistered) {
			sensorManager.unregisterListener(this);
			sensorRegistered = false;
		}

		// The preview is stopped before release. camera is nulled so openCamera opens it again
		// after resume. A pending retry goes too; surfaceCreated starts it again after resume.
		pollHandler.removeCallbacks(cameraStarter);
		if (camera != null) {
			if (camPreviewRunning) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
		}
		// Cleared even without a camera, so openCamera tries again after resume.
		camPreviewRunning = false;
		camPreviewStarted = false;

	}

	/**
	 * Rebuilds the view stack and resets every overlay flag so no animation carries over from
	 * before the pause. It then registers the rotation sensors, picks the sensor mode, recreates
	 * the sound pool and starts both handler tasks.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void onResume() {
		super.onResume();

		// The camera surface is only attached here. protractorView is marked as a media overlay so
		// it stays above the camera surface.
		rootLayout.removeAllViews();
		rootLayout.addView(protractorView);
		rootLayout.addView(glView);
		rootLayout.addView(cameraSurfaceView);
		cameraSurfaceView.setZOrderMediaOverlay(false);
		protractorView.setZOrderMediaOverlay(true);

		// Starts a new render thread, so each resume has a single loop after onPause joined the
		// old one.
		protractorView.start();

		glView.onResume();

		// A failed open clears hasCamera. It is found again here, so that surfaceCreated restarts
		// the camera poll that onPause removed.
		if (cameraReady) findBackCamera();

		// Touch handling is turned off while the state is reset and turned back on at the end.
		GeoProtractorApp.touchEnabled = false;
		// The mode stays 0 until a sensor is chosen below. In mode 0 the render thread shows the
		// magnetic values.
		GeoProtractorApp.sensorMode = 0;
		// Emptying the ring buffers keeps the average from mixing in samples from before the
		// pause.
		gyroIndex = 0;
		GeoProtractorApp.gyroSampleCount = 0;
		magIndex = 0;
		GeoProtractorApp.magSampleCount = 0;
		GeoProtractorApp.rotationMatrixUpdated = false;
		magTapPending = false;
		gyroTapPending = false;
		setpoint1Flash = false;
		setpoint2Flash = false;
		infoFlash = false;
		copyFlash = false;
		clearFlash = false;
		overlayVisible = false;
		toastVisible = false;
		settingsOpen = false;

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorRegistered = false;
		// Without an accelerometer no rotation sensor is registered, and the gyro and mag flags
		// are left as they were.
		if (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() == 0) {
			toast = Toast.makeText(this, "No Accelerometer Sensor Detected!", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// A raw magnetometer and gyroscope being present only decides whether registration of
			// the matching rotation-vector sensor is tried.
			if (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() == 0) {
				GeoProtractorApp.magSensorActive = false;
			} else {
				GeoProtractorApp.magSensorActive = true;
			}
			if (sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).size() == 0) {
				GeoProtractorApp.gyroSensorActive = false;
				if (!GeoProtractorApp.gyroSensorActive && !GeoProtractorApp.magSensorActive) {
					toast = Toast.makeText(this, "No Gyro or Magnetic Field Sensor Detected!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				GeoProtractorApp.gyroSensorActive = true;
			}
			if (GeoProtractorApp.gyroSensorActive) {
				Sensor sensor;

				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
				// The result of registerListener replaces the flag. A device with a gyroscope but
				// no game rotation vector sensor therefore ends up with gyro inactive.
				GeoProtractorApp.gyroSensorActive = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
				// OR-ed, so either sensor registering makes onPause unregister the listener.
				sensorRegistered = sensorRegistered | GeoProtractorApp.gyroSensorActive;
				if (!GeoProtractorApp.gyroSensorActive) {
					toast = Toast.makeText(this, "Unable to initialise Gyro based Rotation Sensor!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			if (GeoProtractorApp.magSensorActive) {
				Sensor sensor;

				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
				GeoProtractorApp.magSensorActive = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
				sensorRegistered = sensorRegistered | GeoProtractorApp.magSensorActive;
				if (!GeoProtractorApp.magSensorActive) {
					toast = Toast.makeText(this, "Unable to initialise Magnetic based Rotation Sensor!", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}

		// The preferred sensor is used, with a fallback to the other one. For example, a saved
		// preference of 2 on a device whose magnetic sensor failed to register falls back to mode
		// 1 if the gyro one is active.
		if (rotationSensorMode == 1) {
			if (GeoProtractorApp.gyroSensorActive) {
				GeoProtractorApp.sensorMode = 1;
			} else if (GeoProtractorApp.magSensorActive) {
				GeoProtractorApp.sensorMode = 2;
			} else
				GeoProtractorApp.sensorMode = 0;
		} else if (rotationSensorMode == 2) {
			if (GeoProtractorApp.magSensorActive) {
				GeoProtractorApp.sensorMode = 2;
			} else if (GeoProtractorApp.gyroSensorActive) {
				GeoProtractorApp.sensorMode = 1;
			} else
				GeoProtractorApp.sensorMode = 0;
		}

		// A new pool is made on each resume because onPause releases it. sensorUpdater skips
		// playback while a sound id is 0.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		clickSoundId = soundPool.load(this, R.raw.clcik, 1);
		okSoundId = soundPool.load(this, R.raw.nok2, 1);

		// sensorUpdater first runs after 150 ms and then posts itself again every 20 ms.
		// rotationUpdater runs once, 2 s after resume, so that both sensors have had time to
		// report.
		uiHandler = new Handler();
		uiHandler.postDelayed(sensorUpdater, 150);
		sensorHandler = new Handler();
		sensorHandler.postDelayed(rotationUpdater, 2000);

		GeoProtractorApp.touchEnabled = true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Opens the back camera when no preview is attached. It reads and fits the view angles, picks
	 * a continuous focus mode when one is supported, orients the preview and attaches the surface.
	 * It returns true only when a camera is open with its preview attached; cameraStarter retries
	 * on false.
	 */
	@SuppressWarnings("deprecation")
	public boolean openCamera() {

		if (!camPreviewRunning) {
			try {
				camera = Camera.open(backCameraId);
			} catch (Exception e) {
				// A failed open clears hasCamera. onResume's findBackCamera sets it again.
				camera = null;
				hasCamera = false;
			}

			if (camera != null) {
				int displayOrientationDegrees = 0, degrees = 0;
				// For example, a camera mounted at 90 on a display rotated 90 gives 0. Mounted at
				// 90 with the display at 270, it gives -180, which the loop wraps to 180.
				degrees = cameraOrientation - rotationDegrees;
				displayOrientationDegrees = degrees;
				while (displayOrientationDegrees < 0)
					displayOrientationDegrees += 360;

				// p is read for the view angles. Only cameraParameters is passed to setParameters.
				Camera.Parameters p = camera.getParameters();
				cameraParameters = camera.getParameters();
				// Continuous video focus is tried first, then continuous picture. If neither is
				// supported the default focus mode is kept.
				if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				} else if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}
				camera.setParameters(cameraParameters);

				verticalViewAngle = p.getVerticalViewAngle();
				horizontalViewAngle = p.getHorizontalViewAngle();

				p.setPreviewSize((int) screenHeight, (int) screenWidth);

				// Both ratios are made at least 1, so they compare the same way in either
				// orientation. For example, vertical 45 and horizontal 60 give 1.333. On a 1920 by
				// 1080 screen the screen ratio 1.778 is larger, so the horizontal angle becomes 45
				// / 1.778, about 25.3.
				float cameraViewRatio = (verticalViewAngle / horizontalViewAngle);
				float screenRatio = (screenHeight / screenWidth);

				// Fit the camera view angles to the aspect ratio of the screen
				if (cameraViewRatio < 1) cameraViewRatio = 1 / cameraViewRatio;
				if (screenRatio < 1) screenRatio = 1 / screenRatio;

				if (cameraViewRatio > screenRatio) {
					verticalViewAngle = horizontalViewAngle * screenRatio;
				} else {
					horizontalViewAngle = verticalViewAngle / screenRatio;
				}

				camera.setDisplayOrientation(displayOrientationDegrees);

				// camPreviewRunning marks the preview surface as attached. If setPreviewDisplay
				// throws, it stays false, the camera is released and cameraStarter polls again.
				try {
					camera.setPreviewDisplay(surfaceHolder);
					camPreviewRunning = true;
				} catch (IOException e) {
					e.printStackTrace();
					camera.release();
					camera = null;
				}
			}
		}
		if (camera != null)
			return camPreviewRunning;
		else
			return false;
	}

	/**
	 * startPreview runs only once per attached preview. camPreviewStarted keeps cameraStarter from
	 * calling it again, and onPause clears it.
	 */
	public void startPreview() {
		if (camera != null) {
			if (camPreviewRunning) {
				if (camPreviewStarted == false) {
					camera.startPreview();
					camPreviewStarted = true;
				}
			}
		}
	}

	/**
	 * Bound to the thread that builds the activity, so cameraStarter runs on the main thread.
	 */
	final Handler pollHandler = new Handler();
	/**
	 * Polls until the camera opens. It waits 250 ms while cameraBusy is set, and 1 s after a
	 * failed open. onPause removes any pending run.
	 */
	Runnable cameraStarter = new Runnable() {
		@Override
		public void run() {

			if (cameraBusy) {
				pollHandler.postDelayed(cameraStarter, 250);
			} else {
				boolean open = openCamera();
				if (open) startPreview();
				// A camera held by another app keeps failing to open, so the poll repeats every
				// second until it succeeds or onPause removes it.
				if (!open) pollHandler.postDelayed(cameraStarter, 1000); // try to open camera again in 1000ms
			}
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Starts the camera poll only when a camera exists, the permission is held, retries are
	 * allowed and no preview is attached yet.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (hasCamera) {
			if (cameraReady) {
				if (retryCount > 0) {
					if (!camPreviewRunning) {
						pollHandler.post(cameraStarter); // poll the camera until it's ready
					}
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	/**
	 * Reads the pointer of each down, pointer-down and move event while touchEnabled is set. The
	 * values are not kept.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (GeoProtractorApp.touchEnabled) {

			final int action = event.getActionMasked();
			final int actionIndex = event.getActionIndex();

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				event.getX(actionIndex);
				event.getY(actionIndex);
				event.getEventTime();

				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				event.getX(actionIndex);
				event.getY(actionIndex);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				event.getX(actionIndex);
				event.getY(actionIndex);
				break;
			}
			}
		}
		// Returns true for every event, so the view consumes it whether or not touchEnabled is
		// set.
		return true;
	}

	/**
	 * For each reliable sample: remaps it to the display rotation, stores it in that sensor's ring
	 * buffer, and uses either the time-weighted average or the raw matrix. It then publishes
	 * elevation and azimuth to GeoProtractorApp, and shares the matrix when that sensor's mode is
	 * active.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Samples marked unreliable are dropped before they reach the ring buffers, so they never
		// affect the average.
		if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) return;

		// Waits in 1 ms sleeps for as long as sensorPaused is set.
		while (sensorPaused) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
			}
		}

		// Set for the length of the handling, and cleared after the switch for every sensor type.
		sensorProcessing = true;
		int sensorType = event.sensor.getType();
		switch (sensorType) {

		case Sensor.TYPE_GAME_ROTATION_VECTOR:
			/* Get Rotation Vector */
			float[] translationMatrix = new float[16];
			// A 16-element array makes getRotationMatrixFromVector fill a 4x4 matrix. The remaps
			// that follow turn device axes into screen axes for the display rotation in use.
			SensorManager.getRotationMatrixFromVector(translationMatrix, event.values);
			if (rotationDegrees == 90) {
				SensorManager.remapCoordinateSystem(translationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, translationMatrix);
			}
			if (rotationDegrees == 180) {
				SensorManager.remapCoordinateSystem(translationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, translationMatrix);
			}
			if (rotationDegrees == 270) {
				SensorManager.remapCoordinateSystem(translationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, translationMatrix);
			}
			// Stored column by column: element i of this sample goes into row i at the current
			// slot.
			for (int i = 0; i < 16; i++) {
				gyroHistory[i][gyroIndex] = translationMatrix[i];
			}
			gyroTimestamps[gyroIndex] = event.timestamp;
			gyroIndex++;
			// Wraps after slot 199, so the oldest of the 200 samples is overwritten.
			if (gyroIndex >= 200){gyroIndex = 0;}
			GeoProtractorApp.gyroSampleCount = GeoProtractorApp.gyroSampleCount + 1;

			// Walks back from the newest sample, weighting each by how much of the 0.5 s window
			// remains at its age. The newest weighs 500,000,000 and one 0.4 s old weighs
			// 100,000,000. The walk stops at the window edge or when the stored samples run out,
			// at most 200.
			if (gyroSmooth) {
				/* Time weighted average of the recent rotation matrices */
				long numSamples = Math.min(GeoProtractorApp.gyroSampleCount, 200);
				int gyroSampelIndex = gyroIndex - 1;
				if (gyroSampelIndex < 0){gyroSampelIndex += 200;}
				// Ages are measured from the newest sample's timestamp, not the clock, so a pause
				// in events does not empty the window.
				long referenceTimestamp = gyroTimestamps[gyroSampelIndex];
				long previousTimestamp = referenceTimestamp;
				float totalWeight = 0;
				float[] screenMatrixSum = new float[16];
				for (int m = 0; m < 16; m++) {
					screenMatrixSum[m] = 0.0f;
				}
				while (((referenceTimestamp - previousTimestamp) < gyroWindowNs) && (numSamples > 0)) {
					float weight = gyroWindowNs - (referenceTimestamp - previousTimestamp);
					for (int i = 0; i < 16; i++) {screenMatrixSum[i] += (gyroHistory[i][gyroSampelIndex] * weight);
					}
					totalWeight += weight;
					numSamples--;

					gyroSampelIndex--;
					if (gyroSampelIndex < 0){gyroSampelIndex += 200;}
					previousTimestamp = gyroTimestamps[gyroSampelIndex];
				}
				// The newest sample always has the full window as its weight, so totalWeight is
				// never zero here.
				for (int i = 0; i < 16; i++) {screenMatrixSum[i] /= totalWeight;
				}

				GeoProtractorApp.gyroRotationMatrix = screenMatrixSum;

			} else {
				GeoProtractorApp.gyroRotationMatrix = translationMatrix;
			}

			float[] remappedTransformMatrix = new float[16];
			// The azimuth comes from this copy, remapped with Y mapped to -Z. Pitch, roll and
			// elevation use the matrix before remapping.
			SensorManager.remapCoordinateSystem(GeoProtractorApp.gyroRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, remappedTransformMatrix);

			/* Compute Orientation */
			float[] orientationAngles = new float[3];

			// Pitch and roll are kept in degrees in fields of this activity.
			SensorManager.getOrientation(GeoProtractorApp.gyroRotationMatrix, orientationAngles);
			gyroPitch = orientationAngles[1];
			gyroRoll = orientationAngles[2];
			gyroPitch = (float) Math.toDegrees(gyroPitch);
			gyroRoll = (float) Math.toDegrees(gyroRoll);

			// The elevation is in 0..180. The render thread subtracts 90 to show it.
			GeoProtractorApp.gyroElevation = computeElevation(GeoProtractorApp.gyroRotationMatrix);
			SensorManager.getOrientation(remappedTransformMatrix, orientationAngles);
			// getOrientation gives the azimuth in radians, -π..π. It becomes -180..180 degrees,
			// and the display adds 180.
			GeoProtractorApp.gyroAzimuth = orientationAngles[0]; // Azimuth
			GeoProtractorApp.gyroAzimuth = (float) Math.toDegrees(GeoProtractorApp.gyroAzimuth);

			// Share the rotation matrix when this sensor is the active one
			if (GeoProtractorApp.sensorMode == 1) {
				GeoProtractorApp.rotationMatrix = GeoProtractorApp.gyroRotationMatrix;
				GeoProtractorApp.rotationMatrixUpdated = true;
			}
			break;

		// Same steps as the gyro case, with a 1 s window, averaging on by default, and mode 2
		// sharing the matrix.
		case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:

			/* Get Rotation Vector */
			float[] screenTransform = new float[16];
			SensorManager.getRotationMatrixFromVector(screenTransform, event.values);
			if (rotationDegrees == 90) {
				SensorManager.remapCoordinateSystem(screenTransform, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, screenTransform);
			}
			if (rotationDegrees == 180) {
				SensorManager.remapCoordinateSystem(screenTransform, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, screenTransform);
			}
			if (rotationDegrees == 270) {
				SensorManager.remapCoordinateSystem(screenTransform, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, screenTransform);
			}
			for (int i = 0; i < 16; i++) {
				magHistory[i][magIndex] = screenTransform[i];
			}
			magTimestamps[magIndex] = event.timestamp;
			magIndex++;
			if (magIndex >= 200){magIndex = 0;}
			GeoProtractorApp.magSampleCount = GeoProtractorApp.magSampleCount + 1;

			if (magSmooth) {
				/* Time weighted average of the recent rotation matrices */
				long numSamples = Math.min(GeoProtractorApp.magSampleCount, 200);
				int sampelIndex = magIndex - 1;
				if (sampelIndex < 0){sampelIndex += 200;}
				long referenceTimestamp = magTimestamps[sampelIndex];
				float[] screenMatrixSum = new float[16];
				for (int m = 0; m < 16; m++) {
					screenMatrixSum[m] = 0.0f;
				}
				long previousTimestamp = referenceTimestamp;
				float totalWeight = 0;
				// As for the gyro, the newest sample weighs the whole window, here 1,000,000,000.
				// One 0.25 s old weighs 750,000,000.
				while (((referenceTimestamp - previousTimestamp) < magWindowNs) && (numSamples > 0)) {
					float weight = magWindowNs - (referenceTimestamp - previousTimestamp);
					for (int i = 0; i < 16; i++) {screenMatrixSum[i] += (magHistory[i][sampelIndex] * weight);
					}
					totalWeight += weight;
					numSamples--;

					sampelIndex--;
					if (sampelIndex < 0){sampelIndex += 200;}
					previousTimestamp = magTimestamps[sampelIndex];
				}
				for (int i = 0; i < 16; i++) {screenMatrixSum[i] /= totalWeight;
				}

				GeoProtractorApp.magRotationMatrix = screenMatrixSum;
			} else {
				GeoProtractorApp.magRotationMatrix = screenTransform;
			}

			float[] remappedScreenMatrix = new float[16];
			SensorManager.remapCoordinateSystem(GeoProtractorApp.magRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, remappedScreenMatrix);

			/* Compute Orientation */
			float[] orientation = new float[3];

			SensorManager.getOrientation(GeoProtractorApp.magRotationMatrix, orientation);
			magPitch = orientation[1];
			magRoll = orientation[2];
			magPitch = (float) Math.toDegrees(magPitch);
			magRoll = (float) Math.toDegrees(magRoll);

			// Elevation comes from the matrix before the -Z remap, like the gyro case.
			GeoProtractorApp.magElevation = computeElevation(GeoProtractorApp.magRotationMatrix);

			SensorManager.getOrientation(remappedScreenMatrix, orientation);
			GeoProtractorApp.magAzimuth = orientation[0]; // Azimuth
			GeoProtractorApp.magAzimuth = (float) Math.toDegrees(GeoProtractorApp.magAzimuth);

			// Share the rotation matrix when this sensor is the active one
			if (GeoProtractorApp.sensorMode == 2) {
				GeoProtractorApp.rotationMatrix = GeoProtractorApp.magRotationMatrix;
				GeoProtractorApp.rotationMatrixUpdated = true;
			}

			break;

		default:
		}
		sensorProcessing = false;
	}

	/**
	 * Multiplies the unit Z vector by the matrix and returns the angle from the Z axis in degrees,
	 * 0..180. With the column-major multiply, outVec[2] is element 10. A device lying face up
	 * gives 0, shown as AoE -90 with the back camera facing down. Held upright, it gives 90, shown
	 * as 0.
	 */
	private float computeElevation(final float[] rotationMatrix) {

		final float[] outVec = new float[4];
		android.opengl.Matrix.multiplyMV(outVec, 0, rotationMatrix, 0, new float[] { 0, 0, 1, 0 }, 0);
		return (float) Math.toDegrees(Math.acos(outVec[2]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * settingsOpen tints the settings button while the dialog is up. Field-of-view changes from
	 * the checkbox and seekbar apply to GeoProtractorApp immediately, and Cancel restores the values
	 * captured here. All other choices take effect only on OK, which also saves them.
	 */
	public void showSettingsDialog() {
		// Cleared by either button. Because the dialog cannot be cancelled, there is no other way
		// for it to close.
		settingsOpen = true;
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.main_settings, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);

		final RadioButton radio_button1 = (RadioButton) view.findViewById(R.id.radioButtonOn);
		final RadioButton radio_button2 = (RadioButton) view.findViewById(R.id.radioButtonOff);
		final RadioButton rb1 = (RadioButton) view.findViewById(R.id.radioButtonDegrees);
		final RadioButton rb2 = (RadioButton) view.findViewById(R.id.radioButtonRadians);
		final RadioButton gyrSmooth_button1 = (RadioButton) view.findViewById(R.id.radioButtonGyroSmoothOn);
		final RadioButton gyrSmooth_button2 = (RadioButton) view.findViewById(R.id.radioButtonGyroSmoothOff);
		final RadioButton magSmooth_button1 = (RadioButton) view.findViewById(R.id.radioButtonMagSmoothOn);
		final RadioButton magSmooth_button2 = (RadioButton) view.findViewById(R.id.radioButtonMagSmoothOff);
		final CheckBox aCheckBox = (CheckBox) view.findViewById(R.id.checkBox4);
		final SeekBar seekBar1;
		final TextView textView7;
		final TextView textView8;
		seekBar1 = (SeekBar) view.findViewById(R.id.seekBar1);
		textView7 = (TextView) view.findViewById(R.id.textView7);
		textView8 = (TextView) view.findViewById(R.id.textView8);

		// Captured before any changes, so Cancel can undo the field-of-view edits that the
		// listeners apply at once.
		final boolean autoZoomValue = GeoProtractorApp.fieldOfViewAuto;
		final float manualZoomValue = GeoProtractorApp.fieldOfViewY;

		if (soundOn) radio_button1.setChecked(true);
		if (!soundOn) radio_button2.setChecked(true);
		if (useRadians) rb2.setChecked(true);
		if (!useRadians) rb1.setChecked(true);
		if (gyroSmooth) gyrSmooth_button1.setChecked(true);
		if (!gyroSmooth) gyrSmooth_button2.setChecked(true);
		if (magSmooth) magSmooth_button1.setChecked(true);
		if (!magSmooth) magSmooth_button2.setChecked(true);

		if (GeoProtractorApp.fieldOfViewAuto) {
			aCheckBox.setChecked(true);
			seekBar1.setVisibility(View.INVISIBLE);
			textView7.setVisibility(View.INVISIBLE);
			textView8.setVisibility(View.INVISIBLE);
		} else {
			aCheckBox.setChecked(false);
			seekBar1.setVisibility(View.VISIBLE);
			textView7.setVisibility(View.VISIBLE);
			textView8.setVisibility(View.VISIBLE);
		}

		// Progress 0..220 maps linearly onto 10..120 degrees, half a degree per step. For example,
		// fieldOfViewY 60 gives round(50 × 220 / 110) = 100.
		float minFieldOfView = 10.0f, maxFieldOfView = 120.0f;
		seekBar1.setMax(220);
		seekBar1.setProgress(Math.round(((GeoProtractorApp.fieldOfViewY - minFieldOfView) * seekBar1.getMax()) / (maxFieldOfView - minFieldOfView)));
		if (GeoProtractorApp.fieldOfViewAuto) {
			textView8.setText("Field of View = " + String.format(Locale.US, "%.1f", GeoProtractorApp.autoFieldOfView) + "\u00B0");
		} else {
			textView8.setText("Field of View = " + String.format(Locale.US, "%.1f", GeoProtractorApp.fieldOfViewY) + "\u00B0");
		}
		// Not cancellable, so back or an outside tap cannot close the dialog and leave
		// settingsOpen set.
		builder.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				settingsOpen = false;
				GeoProtractorApp.fieldOfViewAuto = autoZoomValue;
				GeoProtractorApp.fieldOfViewY = manualZoomValue;
				dialog.cancel();
			}
		});

		// Each radio pair sets its flag from whichever button is checked. fieldOfViewY was already
		// updated by the seekbar, so only the checkbox state is copied here before saving.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (radio_button1.isChecked()) {
					soundOn = true;
				}
				if (radio_button2.isChecked()) {
					soundOn = false;
				}
				if (rb1.isChecked()) {
					useRadians = false;
				}
				if (rb2.isChecked()) {
					useRadians = true;
				}
				if (gyrSmooth_button2.isChecked()) {
					gyroSmooth = false;
				}
				if (gyrSmooth_button1.isChecked()) {
					gyroSmooth = true;
				}
				if (magSmooth_button2.isChecked()) {
					magSmooth = false;
				}
				if (magSmooth_button1.isChecked()) {
					magSmooth = true;
				}
				GeoProtractorApp.fieldOfViewAuto = aCheckBox.isChecked();
				savePreferences();
				settingsOpen = false;
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// Window attributes are changed after show. The dialog is 70% of the screen wide, 95%
		// tall, and centred.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(alertDialog.getWindow().getAttributes());
		lp.width = (int) (screenWidth * 0.7f);
		lp.height = (int) (screenHeight * 0.95f);
		lp.x = 0;
		lp.y = 0;
		lp.gravity = Gravity.CENTER;
		alertDialog.getWindow().setAttributes(lp);

		// Listeners are attached after the starting states are set, so setting those states did
		// not fire them.
		aCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					seekBar1.setVisibility(View.INVISIBLE);
					textView7.setVisibility(View.INVISIBLE);
					textView8.setVisibility(View.INVISIBLE);
					GeoProtractorApp.fieldOfViewAuto = true;
				} else {
					seekBar1.setVisibility(View.VISIBLE);
					textView7.setVisibility(View.VISIBLE);
					textView8.setVisibility(View.VISIBLE);
					GeoProtractorApp.fieldOfViewAuto = false;
				}
				if (GeoProtractorApp.fieldOfViewAuto) {
					textView8.setText("Field of View = " + String.format(Locale.US, "%.1f", GeoProtractorApp.autoFieldOfView) + "\u00B0");
				} else {
					textView8.setText("Field of View = " + String.format(Locale.US, "%.1f", GeoProtractorApp.fieldOfViewY) + "\u00B0");
				}
			}
		});

		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The inverse of the mapping used for setProgress. For example, progress 100 gives
				// 100 / 220 × 110 + 10 = 60.
				GeoProtractorApp.fieldOfViewY = (float) progress / 220.0f * 110.0f + 10.0f;
				if (GeoProtractorApp.fieldOfViewAuto) {
					textView8.setText("Field of View = " + String.format(Locale.US, "%.1f", GeoProtractorApp.autoFieldOfView) + "\u00B0");
				} else {
					textView8.setText("Field of View = " + String.format(Locale.US, "%.1f", GeoProtractorApp.fieldOfViewY) + "\u00B0");
				}
			}
		});

	} /* End Of SettingsDialog */

	/**
	 * Builds a scrollable dialog: a header row with a store link, a privacy link, a sensor-details
	 * link and a WebView showing a page from the app's assets. The dialog is sized to 95% of the
	 * screen after show.
	 */
	public void showInfoDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ScrollView scrollView2 = new ScrollView(this);
		LinearLayout linearLayout2 = new LinearLayout(this);
		TextView textView3 = new TextView(this);
		linearLayout2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout h_linearLayout2 = new LinearLayout(this);
		h_linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

		textView3.setText(" Info");
		textView3.setTextSize(20);
		textView3.setPadding(4, 0, 4, 2);

		h_linearLayout2.addView(textView3);
		final TextView textView9 = new TextView(this);

		textView9.setText("    Tap here for more apps from Sampleworks     ");
		textView9.setTextColor(Color.rgb(30, 170, 250));
		textView9.setTextSize(12);
		textView9.setPadding(4, 0, 4, 8);

		h_linearLayout2.addView(textView9);
		textView9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView9.setTextColor(Color.rgb(120, 100, 220));
				// The link colour changes on every tap. The store is only opened while
				// moreAppsLinkEnabled is set.
				if (moreAppsLinkEnabled) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://search?q=pub:sampleworks")); /* Load Play store to view apps related to developer */
					startActivity(i);
				}
			}
		});

		linearLayout2.addView(h_linearLayout2);
		final TextView textView4 = new TextView(this);
		textView4.setText("    Tap here for Privacy Policy");
		textView4.setTextColor(Color.rgb(30, 170, 250));
		textView4.setTextSize(12);
		textView4.setPadding(4, 22, 4, 26);
		textView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView4.setTextColor(Color.rgb(120, 100, 220));
				Intent policy1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sampleworks.example/privacy_policy/pp5.html")); /* Load Privacy Policy */
				startActivity(policy1);
			}
		});

		linearLayout2.addView(textView4);
		TextView textViewIF = new TextView(this);
		LinearLayout iflinearLayout2 = new LinearLayout(this);
		iflinearLayout2.setOrientation(LinearLayout.HORIZONTAL);

		final TextView specsTextView = textViewIF;
		specsTextView.setText("    Tap here for your device sensor specifications");
		specsTextView.setTextColor(Color.rgb(30, 170, 250));
		specsTextView.setTextSize(12);
		specsTextView.setPadding(4, 0, 4, 8);
		specsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				specsTextView.setTextColor(Color.rgb(120, 100, 220));
				showSensorDialog();
			}
		});

		iflinearLayout2.addView(specsTextView);
		linearLayout2.addView(iflinearLayout2);

		WebView wv1 = new WebView(this);
		// The client intercepts every link the page tries to follow.
		wv1.setWebViewClient(new WebViewClient() {

			@Override /* Handle links of the local page in the app instead of loading them */
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Only links with the app's own prefix are acted on, after URL-decoding the rest.
				// The command specs opens the sensor dialog.
				if (url.startsWith("ralvalor23:")) {
					String command = "";
					try {
						// A decoding failure leaves command empty, so nothing runs.
						command = URLDecoder.decode(url.substring("ralvalor23:".length()), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (command.equals("specs")) {
						showSensorDialog();
					}
				}

				// Returning true for every URL keeps all links, web links included, from loading
				// inside the view.
				return true;
			}
		});

		/* View Webpage from assets */
		linearLayout2.addView(wv1);
		scrollView2.addView(linearLayout2);
		// Loaded after the view is placed in the layout. The page comes from the app's bundled
		// assets.
		wv1.loadUrl("file:///android_asset/index_geopro.html");
		builder.setView(scrollView2);

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.copyFrom(alertDialog.getWindow().getAttributes());
		lp.width = (int) (screenWidth * 0.95f);
		lp.height = (int) (screenHeight * 0.95f);
		lp.x = 0;
		lp.y = 0;
		lp.gravity = Gravity.CENTER;
		alertDialog.getWindow().setAttributes(lp);

	}

	/**
	 * Rebuilds the sensor list on each call through addSensorRows, which replaces
	 * sensorListLayout, because a view can belong to only one parent. The dialog is 62% of the
	 * screen wide and 95% tall.
	 */
	public void showSensorDialog() {

		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		ScrollView scrollView3 = new ScrollView(this);
		final LinearLayout linearLayout3 = new LinearLayout(this);
		TextView textView5 = new TextView(this);
		TextView sensorListTv = new TextView(this);

		linearLayout3.setOrientation(LinearLayout.VERTICAL);
		LinearLayout h_linearLayout3 = new LinearLayout(this);
		h_linearLayout3.setOrientation(LinearLayout.HORIZONTAL);

		textView5.setText("Sensor Details");
		textView5.setTextSize(18);
		textView5.setPadding(4, 0, 4, 2);
		h_linearLayout3.addView(textView5);
		linearLayout3.addView(h_linearLayout3);

		addSensorRows();

		/* SENSOR LIST ADDED TO END OF EXISTING Linear Layout */
		linearLayout3.addView(sensorListLayout);
		scrollView3.addView(linearLayout3);
		builder1.setView(scrollView3);

		AlertDialog alertDialog = builder1.create();
		alertDialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		lp.copyFrom(alertDialog.getWindow().getAttributes());
		lp.width = (int) (screenWidth * 0.62f);
		lp.height = (int) (screenHeight * 0.95f);
		lp.x = 0;
		lp.y = 0;
		lp.gravity = Gravity.CENTER;
		alertDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Rebuilt by each addSensorRows call and added to that call's dialog.
	 */
	LinearLayout sensorListLayout;

	/**
	 * Adds one block per sensor type in a fixed order: accelerometer, gyroscope, magnetic field,
	 * temperature, humidity, pressure, light, proximity, game rotation vector, geomagnetic
	 * rotation vector. Each block has a title and Detected or Not Detected. When a sensor is
	 * detected, six rows follow with the name, vendor, version, resolution, maximum range and
	 * power of the default sensor of that type. sensorManager must already be set by onResume.
	 */
	private void addSensorRows() {

		sensorListLayout = new LinearLayout(this);
		sensorListLayout.setOrientation(LinearLayout.VERTICAL);
		TextView space = new TextView(this);
		space.setText("   ");
		space.setTextSize(4);
		sensorListLayout.addView(space);

		/* ACCELEROMETER */

		LinearLayout h_linearLayout = new LinearLayout(this);
		h_linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		TextView sensorTitle = new TextView(this);
		sensorTitle.setText(" Accelerometer:  ");
		sensorTitle.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle.setTextSize(14);
		h_linearLayout.addView(sensorTitle);

		// Whether a sensor is present comes from the sensor list. The details below come from
		// getDefaultSensor for the same type.
		int accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size();
		if (accelerometers == 0) {
			sensorTitle = new TextView(this);
			sensorTitle.setText("Not Detected");
			sensorTitle.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle.setTextSize(14);
			h_linearLayout.addView(sensorTitle);
			sensorListLayout.addView(h_linearLayout);
		} else {
			sensorTitle = new TextView(this);
			sensorTitle.setText("Detected");
			sensorTitle.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle.setTextSize(14);
			h_linearLayout.addView(sensorTitle);
			sensorListLayout.addView(h_linearLayout);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		/* GYROSCOPE */

		TextView space2 = new TextView(this);
		// A blank row separates each block from the one before it.
		space2.setText("   ");
		space2.setTextSize(12);
		sensorListLayout.addView(space2);

		LinearLayout h_linearLayout2 = new LinearLayout(this);
		h_linearLayout2.setOrientation(LinearLayout.HORIZONTAL);

		TextView sensorTitle2 = new TextView(this);
		sensorTitle2.setText(" Gyroscope:  ");
		sensorTitle2.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle2.setTextSize(14);
		h_linearLayout2.addView(sensorTitle2);

		// Same pattern as the accelerometer block: grey Not Detected, or white Detected followed
		// by the default sensor's details.
		int gyroscopes = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).size();
		if (gyroscopes == 0) {
			sensorTitle2 = new TextView(this);
			sensorTitle2.setText("Not Detected");
			sensorTitle2.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle2.setTextSize(14);
			h_linearLayout2.addView(sensorTitle2);
			sensorListLayout.addView(h_linearLayout2);
		} else {
			sensorTitle2 = new TextView(this);
			sensorTitle2.setText("Detected");
			sensorTitle2.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle2.setTextSize(14);
			h_linearLayout2.addView(sensorTitle2);
			sensorListLayout.addView(h_linearLayout2);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		/* MAGNETOMETER */

		TextView space3 = new TextView(this);
		space3.setText("   ");
		space3.setTextSize(12);
		sensorListLayout.addView(space3);

		LinearLayout h_linearLayout3 = new LinearLayout(this);
		h_linearLayout3.setOrientation(LinearLayout.HORIZONTAL);

		TextView sensorTitle3 = new TextView(this);
		sensorTitle3.setText(" Magnetic Field Sensor:  ");
		sensorTitle3.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle3.setTextSize(14);
		h_linearLayout3.addView(sensorTitle3);

		int magnetometers = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size();
		if (magnetometers == 0) {
			sensorTitle3 = new TextView(this);
			sensorTitle3.setText("Not Detected");
			sensorTitle3.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle3.setTextSize(14);
			h_linearLayout3.addView(sensorTitle3);
			sensorListLayout.addView(h_linearLayout3);
		} else {
			sensorTitle3 = new TextView(this);
			sensorTitle3.setText("Detected");
			sensorTitle3.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle3.setTextSize(14);
			h_linearLayout3.addView(sensorTitle3);
			sensorListLayout.addView(h_linearLayout3);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		/* TEMPERATURE */

		TextView space4 = new TextView(this);
		space4.setText("   ");
		space4.setTextSize(12);
		sensorListLayout.addView(space4);

		LinearLayout h_linearLayout4 = new LinearLayout(this);
		h_linearLayout4.setOrientation(LinearLayout.HORIZONTAL);

		TextView sensorTitle4 = new TextView(this);
		sensorTitle4.setText(" Temperature Sensor:  ");
		sensorTitle4.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle4.setTextSize(14);
		h_linearLayout4.addView(sensorTitle4);

		int temperatures = sensorManager.getSensorList(Sensor.TYPE_AMBIENT_TEMPERATURE).size();
		if (temperatures == 0) {
			sensorTitle4 = new TextView(this);
			sensorTitle4.setText("Not Detected");
			sensorTitle4.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle4.setTextSize(14);
			h_linearLayout4.addView(sensorTitle4);
			sensorListLayout.addView(h_linearLayout4);
		} else {
			sensorTitle4 = new TextView(this);
			sensorTitle4.setText("Detected");
			sensorTitle4.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle4.setTextSize(14);
			h_linearLayout4.addView(sensorTitle4);
			sensorListLayout.addView(h_linearLayout4);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		/* HUMIDITY */

		TextView space5 = new TextView(this);
		space5.setText("   ");
		space5.setTextSize(12);
		sensorListLayout.addView(space5);

		LinearLayout h_linearLayout5 = new LinearLayout(this);
		h_linearLayout5.setOrientation(LinearLayout.HORIZONTAL);

		TextView sensorTitle5 = new TextView(this);
		sensorTitle5.setText(" Humidity Sensor:  ");
		sensorTitle5.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle5.setTextSize(14);
		h_linearLayout5.addView(sensorTitle5);

		int humidties = sensorManager.getSensorList(Sensor.TYPE_RELATIVE_HUMIDITY).size();
		if (humidties == 0) {
			sensorTitle5 = new TextView(this);
			sensorTitle5.setText("Not Detected");
			sensorTitle5.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle5.setTextSize(14);
			h_linearLayout5.addView(sensorTitle5);
			sensorListLayout.addView(h_linearLayout5);
		} else {
			sensorTitle5 = new TextView(this);
			sensorTitle5.setText("Detected");
			sensorTitle5.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle5.setTextSize(14);
			h_linearLayout5.addView(sensorTitle5);
			sensorListLayout.addView(h_linearLayout5);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		/* PRESSURE */

		TextView space6 = new TextView(this);
		space6.setText("   ");
		space6.setTextSize(12);
		sensorListLayout.addView(space6);

		LinearLayout h_linearLayout6 = new LinearLayout(this);
		h_linearLayout6.setOrientation(LinearLayout.HORIZONTAL);

		TextView sensorTitle6 = new TextView(this);
		sensorTitle6.setText(" Pressure Sensor:  ");
		sensorTitle6.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle6.setTextSize(14);
		h_linearLayout6.addView(sensorTitle6);

		int pressures = sensorManager.getSensorList(Sensor.TYPE_PRESSURE).size();
		if (pressures == 0) {
			sensorTitle6 = new TextView(this);
			sensorTitle6.setText("Not Detected");
			sensorTitle6.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle6.setTextSize(14);
			h_linearLayout6.addView(sensorTitle6);
			sensorListLayout.addView(h_linearLayout6);
		} else {
			sensorTitle6 = new TextView(this);
			sensorTitle6.setText("Detected");
			sensorTitle6.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle6.setTextSize(14);
			h_linearLayout6.addView(sensorTitle6);
			sensorListLayout.addView(h_linearLayout6);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		/* LIGHT */

		TextView space7 = new TextView(this);
		space7.setText("   ");
		space7.setTextSize(12);
		sensorListLayout.addView(space7);

		LinearLayout h_linearLayout7 = new LinearLayout(this);
		h_linearLayout7.setOrientation(LinearLayout.HORIZONTAL);

		TextView sensorTitle7 = new TextView(this);
		sensorTitle7.setText(" Light Sensor:  ");
		sensorTitle7.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle7.setTextSize(14);
		h_linearLayout7.addView(sensorTitle7);

		int lights = sensorManager.getSensorList(Sensor.TYPE_LIGHT).size();
		if (lights == 0) {
			sensorTitle7 = new TextView(this);
			sensorTitle7.setText("Not Detected");
			sensorTitle7.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle7.setTextSize(14);
			h_linearLayout7.addView(sensorTitle7);
			sensorListLayout.addView(h_linearLayout7);
		} else {
			sensorTitle7 = new TextView(this);
			sensorTitle7.setText("Detected");
			sensorTitle7.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle7.setTextSize(14);
			h_linearLayout7.addView(sensorTitle7);
			sensorListLayout.addView(h_linearLayout7);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		/* PROXIMITY */

		TextView space8 = new TextView(this);
		space8.setText("   ");
		space8.setTextSize(12);
		sensorListLayout.addView(space8);

		LinearLayout h_linearLayout8 = new LinearLayout(this);
		h_linearLayout8.setOrientation(LinearLayout.HORIZONTAL);

		TextView sensorTitle8 = new TextView(this);
		sensorTitle8.setText(" Proximity Sensor:  ");
		sensorTitle8.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle8.setTextSize(14);
		h_linearLayout8.addView(sensorTitle8);

		int proximities = sensorManager.getSensorList(Sensor.TYPE_PROXIMITY).size();
		if (proximities == 0) {
			sensorTitle8 = new TextView(this);
			sensorTitle8.setText("Not Detected");
			sensorTitle8.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle8.setTextSize(14);
			h_linearLayout8.addView(sensorTitle8);
			sensorListLayout.addView(h_linearLayout8);
		} else {
			sensorTitle8 = new TextView(this);
			sensorTitle8.setText("Detected");
			sensorTitle8.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle8.setTextSize(14);
			h_linearLayout8.addView(sensorTitle8);
			sensorListLayout.addView(h_linearLayout8);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		/* GAME_ROTATION_VECTOR */

		TextView space9 = new TextView(this);
		space9.setText("   ");
		space9.setTextSize(12);
		sensorListLayout.addView(space9);

		LinearLayout h_linearLayout9 = new LinearLayout(this);
		h_linearLayout9.setOrientation(LinearLayout.HORIZONTAL);

		TextView sensorTitle9 = new TextView(this);
		sensorTitle9.setText(" TYPE_GAME_ROTATION_VECTOR:  ");
		sensorTitle9.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle9.setTextSize(14);
		h_linearLayout9.addView(sensorTitle9);

		// The two rotation-vector blocks report the sensors that onResume registers.
		int gameRotations = sensorManager.getSensorList(Sensor.TYPE_GAME_ROTATION_VECTOR).size();
		if (gameRotations == 0) {
			sensorTitle9 = new TextView(this);
			sensorTitle9.setText("Not Detected");
			sensorTitle9.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle9.setTextSize(14);
			h_linearLayout9.addView(sensorTitle9);
			sensorListLayout.addView(h_linearLayout9);
		} else {
			sensorTitle9 = new TextView(this);
			sensorTitle9.setText("Detected");
			sensorTitle9.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle9.setTextSize(14);
			h_linearLayout9.addView(sensorTitle9);
			sensorListLayout.addView(h_linearLayout9);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		/* GEOMAGNETIC_ROTATION_VECTOR */

		TextView space10 = new TextView(this);
		space10.setText("   ");
		space10.setTextSize(12);
		sensorListLayout.addView(space10);

		LinearLayout h_linearLayout10 = new LinearLayout(this);
		h_linearLayout10.setOrientation(LinearLayout.HORIZONTAL);

		TextView sensorTitle10 = new TextView(this);
		sensorTitle10.setText(" TYPE_GEOMAGNETIC_ROTATION_VECTOR:  ");
		sensorTitle10.setTextColor(Color.rgb(255, 200, 50));
		sensorTitle10.setTextSize(14);
		h_linearLayout10.addView(sensorTitle10);

		int rotations = sensorManager.getSensorList(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR).size();
		if (rotations == 0) {
			sensorTitle10 = new TextView(this);
			sensorTitle10.setText("Not Detected");
			sensorTitle10.setTextColor(Color.rgb(150, 150, 150));
			sensorTitle10.setTextSize(14);
			h_linearLayout10.addView(sensorTitle10);
			sensorListLayout.addView(h_linearLayout10);
		} else {
			sensorTitle10 = new TextView(this);
			sensorTitle10.setText("Detected");
			sensorTitle10.setTextColor(Color.rgb(250, 250, 250));
			sensorTitle10.setTextSize(14);
			h_linearLayout10.addView(sensorTitle10);
			sensorListLayout.addView(h_linearLayout10);
			Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
			String sensorName = s.getName();
			TextView sensorObj = new TextView(this);
			sensorObj.setText("  Name = " + sensorName);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			String sensorVendor = s.getVendor();
			sensorObj = new TextView(this);
			sensorObj.setText("  Vendor = " + sensorVendor);
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			int sensorVersion = s.getVersion();
			sensorObj = new TextView(this);
			sensorObj.setText("  Version = " + String.valueOf(sensorVersion));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorResolution = s.getResolution();
			sensorObj = new TextView(this);
			sensorObj.setText("  Resolution = " + String.valueOf(sensorResolution));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorMaximumRange = s.getMaximumRange();
			sensorObj = new TextView(this);
			sensorObj.setText("  Max Range = " + String.valueOf(sensorMaximumRange));
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
			float sensorPower = s.getPower();
			sensorObj = new TextView(this);
			sensorObj.setText("  Power = " + String.valueOf(sensorPower) + " mW");
			sensorObj.setTextColor(Color.rgb(2, 150, 250));
			sensorObj.setTextSize(12);
			sensorListLayout.addView(sensorObj);
		}

		TextView space11 = new TextView(this);
		space11.setText("   ");
		space11.setTextSize(12);
		sensorListLayout.addView(space11);

	}

	/**
	 * Reads a subset of the OBJ text format. "v x y z" lines fill the vertex arrays, and "f a b c"
	 * triangles with 1-based indices (optionally "a/t/n") are expanded into 9 floats each in
	 * GeoProtractorApp.modelVertices. Vertices must appear before the faces that use them. Tokens are
	 * split on single spaces, so doubled spaces break parsing.
	 */
	public void loadModel(int obj) {

		// Room for 3121 vertices. The model must not have more, or the "v" branch writes past the
		// arrays.
		float[] xPoint = new float[3121];
		float[] yPoint = new float[3121];
		float[] zPoint = new float[3121];

		InputStream objectInputStream = getResources().openRawResource(obj);
		BufferedReader objectReader = new BufferedReader(new InputStreamReader(objectInputStream));

		String currentLine = null;

		int area = 0;
		// d counts vertices read so far. area counts floats written to modelVertices, 9 per face.
		int d = 0;

		try {

			while ((currentLine = objectReader.readLine()) != null) {
				// Split on single spaces. Blank lines give one empty token and match neither
				// branch.
				String[] currentLineItems = currentLine.split(" ");

				if (currentLineItems[0].equals("v")) {
					xPoint[d] = Float.parseFloat(currentLineItems[1]);
					yPoint[d] = Float.parseFloat(currentLineItems[2]);
					zPoint[d] = Float.parseFloat(currentLineItems[3]);
					d++;
				}

				// Only the part before the first slash is used as the vertex index; texture and
				// normal indices are ignored. For example, "f 1/4/2 5/6/2 9/8/2" writes vertices
				// 0, 4 and 8 as nine floats and moves area on by 9.
				if (currentLineItems[0].equals("f")) {

					String[] text_1 = currentLineItems[1].split("/");
					String[] text_2 = currentLineItems[2].split("/");
					String[] text_3 = currentLineItems[3].split("/");
					int tmpNum0 = Integer.parseInt(text_1[0]) - 1;
					int tmpNum1 = Integer.parseInt(text_2[0]) - 1;
					int tmpNum2 = Integer.parseInt(text_3[0]) - 1;
					// GeoProtractorApp.modelVertices must hold 9 floats for every face in the
					// model.
					GeoProtractorApp.modelVertices[area] = xPoint[tmpNum0];
					area++;
					GeoProtractorApp.modelVertices[area] = yPoint[tmpNum0];
					area++;
					GeoProtractorApp.modelVertices[area] = zPoint[tmpNum0];
					area++;
					GeoProtractorApp.modelVertices[area] = xPoint[tmpNum1];
					area++;
					GeoProtractorApp.modelVertices[area] = yPoint[tmpNum1];
					area++;
					GeoProtractorApp.modelVertices[area] = zPoint[tmpNum1];
					area++;
					GeoProtractorApp.modelVertices[area] = xPoint[tmpNum2];
					area++;
					GeoProtractorApp.modelVertices[area] = yPoint[tmpNum2];
					area++;
					GeoProtractorApp.modelVertices[area] = zPoint[tmpNum2];
					area++;
				}
			}
			objectReader.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// The count is of floats, not vertices. For example, 100 faces give 900.
		GeoProtractorApp.modelVertexCount = area;
	}

	/**
	 * Writes the current field defaults for any missing key and commits once. It then reads every
	 * key back, so a first run gets the defaults and later runs get the saved values.
	 */
	private void loadPreferences() {
		prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs_editor = prefs.edit();
		if (!prefs.contains("RotationSensorPref")) {
			prefs_editor.putInt("RotationSensorPref", rotationSensorMode);
		}
		if (!prefs.contains("Radians")) {
			prefs_editor.putBoolean("Radians", useRadians);
		}
		if (!prefs.contains("soundOn")) {
			prefs_editor.putBoolean("soundOn", soundOn);
		}
		if (!prefs.contains("GyroSensor_Smooth")) {
			prefs_editor.putBoolean("GyroSensor_Smooth", gyroSmooth);
		}
		if (!prefs.contains("MagSensor_Smooth")) {
			prefs_editor.putBoolean("MagSensor_Smooth", magSmooth);
		}
		if (!prefs.contains("FieldOfViewAuto")) {
			prefs_editor.putBoolean("FieldOfViewAuto", GeoProtractorApp.fieldOfViewAuto);
		}
		if (!prefs.contains("FieldOfViewY")) {
			prefs_editor.putFloat("FieldOfViewY", GeoProtractorApp.fieldOfViewY);
		}
		// commit writes synchronously, so the reads below see the seeded keys.
		prefs_editor.commit(); // save

		rotationSensorMode = prefs.getInt("RotationSensorPref", rotationSensorMode);
		useRadians = prefs.getBoolean("Radians", useRadians);
		soundOn = prefs.getBoolean("soundOn", soundOn);
		gyroSmooth = prefs.getBoolean("GyroSensor_Smooth", gyroSmooth);
		magSmooth = prefs.getBoolean("MagSensor_Smooth", magSmooth);
		GeoProtractorApp.fieldOfViewAuto = prefs.getBoolean("FieldOfViewAuto", GeoProtractorApp.fieldOfViewAuto);
		GeoProtractorApp.fieldOfViewY = prefs.getFloat("FieldOfViewY", GeoProtractorApp.fieldOfViewY);
	}

	/**
	 * Writes all seven settings. onPause calls it, and so does the settings OK button.
	 */
	private void savePreferences() {
		SharedPreferences.Editor prefs_editor = prefs.edit();
		prefs_editor.putInt("RotationSensorPref", rotationSensorMode);
		prefs_editor.putBoolean("Radians", useRadians);
		prefs_editor.putBoolean("soundOn", soundOn);
		prefs_editor.putBoolean("GyroSensor_Smooth", gyroSmooth);
		prefs_editor.putBoolean("MagSensor_Smooth", magSmooth);
		prefs_editor.putBoolean("FieldOfViewAuto", GeoProtractorApp.fieldOfViewAuto);
		prefs_editor.putFloat("FieldOfViewY", GeoProtractorApp.fieldOfViewY);
		prefs_editor.commit(); // save
	}

	/* Polls the event flags set elsewhere in the app every 20ms */
	private Runnable sensorUpdater = new Runnable() {
		// Runs on the main thread, so the dialogs, clipboard and sound calls are made there. Each
		// GeoProtractorApp flag is cleared as it is handled, so a tap acts only once.
		@Override
		public void run() {
			if (GeoProtractorApp.playClickSound) {
				GeoProtractorApp.playClickSound = false;
				if (clickSoundId != 0) {
					if (soundOn) soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1);
				}
			}
			if (GeoProtractorApp.playOkSound) {
				GeoProtractorApp.playOkSound = false;
				if (okSoundId != 0) {
					// The ok sound plays at 10% volume, the click sound at full volume. Both need
					// soundOn.
					if (soundOn) soundPool.play(okSoundId, 0.1f, 0.1f, 0, 0, 1);
				}
			}
			if (GeoProtractorApp.gyroButtonTapped) {
				gyroFlashStart = System.currentTimeMillis();
				gyroTapPending = true;
				GeoProtractorApp.gyroButtonTapped = false;
			}
			if (GeoProtractorApp.magButtonTapped) {
				magFlashStart = System.currentTimeMillis();
				magTapPending = true;
				GeoProtractorApp.magButtonTapped = false;
			}
			// A setpoint tap also makes the clear button visible.
			if (GeoProtractorApp.setpoint1Tapped) {
				setpoint1FlashStart = System.currentTimeMillis();
				setpoint1Flash = true;
				overlayVisible = true;
				GeoProtractorApp.setpoint1Tapped = false;
			}
			if (GeoProtractorApp.setpoint2Tapped) {
				setpoint2FlashStart = System.currentTimeMillis();
				setpoint2Flash = true;
				overlayVisible = true;
				GeoProtractorApp.setpoint2Tapped = false;
			}
			if (GeoProtractorApp.settingsTapped) {
				GeoProtractorApp.settingsTapped = false;
				showSettingsDialog();
			}
			if (GeoProtractorApp.infoTapped) {
				GeoProtractorApp.infoTapped = false;
				infoFlashStart = System.currentTimeMillis();
				infoFlash = true;
				showInfoDialog();
			}
			// The box shows again and fades in over the next 500 ms.
			if (GeoProtractorApp.measureTapped) {
				GeoProtractorApp.measureTapped = false;
				measureMode = false;
				measureActive = true;
				measureTapTime = System.currentTimeMillis();
			}
			// Starts three animations at once: the clear button's flash, the clear button's 500 ms
			// fade and the box's 250 ms fade.
			if (GeoProtractorApp.clearTapped) {
				GeoProtractorApp.clearTapped = false;
				clearFlash = true;
				clearFlashStart = System.currentTimeMillis();
				fadingIn = true;
				fadeStart = System.currentTimeMillis();
				measureMode = true;
				fadeResetTime = System.currentTimeMillis();
			}
			if (GeoProtractorApp.copyTapped) {
				GeoProtractorApp.copyTapped = false;
				// An empty text means no measurement has been drawn yet, so nothing is copied and
				// no toast appears.
				if (measurementText.length() > 0) {
					copyFlashStart = System.currentTimeMillis();
					copyFlash = true;
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("Geo Protractor Measurement", measurementText);
					clipboard.setPrimaryClip(clip);
					toastMessage = "\"" + measurementText + "\" copied to clipboard";
					toastVisible = true;
				}
			}
			// Fades the box and the clear button like a clear tap, without the clear flash.
			if (GeoProtractorApp.measureCloseTapped) {
				GeoProtractorApp.measureCloseTapped = false;
				fadingIn = true;
				fadeStart = System.currentTimeMillis();
				measureMode = true;
				fadeResetTime = System.currentTimeMillis();
			}
			// Posts itself again. onPause removes it before the sound pool is released.
			uiHandler.postDelayed(this, 20);
		}
	};

	/* Aligns the gyro based azimuths to the magnetic heading once both sensors have reported */
	private Runnable rotationUpdater = new Runnable() {

		@Override
		public void run() {
			// Needs both sensors to have reported since resume. It runs once per resume, from the
			// delayed post in onResume.
			if ((GeoProtractorApp.magSensorActive) && (GeoProtractorApp.gyroSampleCount > 0) && (GeoProtractorApp.magSampleCount > 0)) {
				float previousOffset = GeoProtractorApp.azimuthOffset;
				// The offset is the magnetic heading minus the gyro heading. For example, 30 and
				// -50 give 80.
				GeoProtractorApp.azimuthOffset = GeoProtractorApp.magAzimuth - GeoProtractorApp.gyroAzimuth;
				if (GeoProtractorApp.sensorMode == 1) {
					if (GeoProtractorApp.setpoint1Set) {
						// Setpoints saved in gyro mode are shifted by the change in offset, so
						// their shown azimuth, which adds azimuthOffset, stays the same. For
						// example, an offset going from 0 to 80 takes 80 off the stored value.
						GeoProtractorApp.setpoint1GyroAzimuth = GeoProtractorApp.setpoint1GyroAzimuth + previousOffset - GeoProtractorApp.azimuthOffset;
					}
					if (GeoProtractorApp.setpoint2Set) {
						GeoProtractorApp.setpoint2GyroAzimuth = GeoProtractorApp.setpoint2GyroAzimuth + previousOffset - GeoProtractorApp.azimuthOffset;
					}
				}
				GeoProtractorApp.azimuthOffset = GeoProtractorApp.magAzimuth - GeoProtractorApp.gyroAzimuth;
			}
		}
	};

	/**
	 * Runs layout, paints and bitmaps off the main thread and raises loadStep for the loading
	 * ring. modelLoaded is set last, after every bitmap exists, and that is what lets the render
	 * thread move past the loading screen.
	 */
	private void startLoaderThread() {
		loaderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadStep++;
				layoutGeometry();
				loadStep++;
				createPaints();
				loadStep++;
				loadBitmaps();
				modelLoaded = true;
			}
		});
		loaderThread.start();
	}

	/**
	 * Works out every button position and size from the screen height and writes them to
	 * GeoProtractorApp statics and to this activity's fields. loadBitmaps scales each bitmap to
	 * these sizes, so this must run first.
	 */
	private void layoutGeometry() { /* Variable Setup Method */

		// h, s and histWidth are a fifth, a sixth and a tenth of the height, cut to whole pixels.
		// t is a twenty-fourth. For example, a height of 1080 gives 216, 180, 108 and 45.
		float h = (float) ((int) (screenHeight / 5));
		float s = (float) ((int) (screenHeight / 6));
		float histWidth = (float) ((int) (screenHeight / 10));
		float t = (int) screenHeight / 24.0f;

		// The two sensor buttons, each s wide, sit at the top right, with the gyro one left of the
		// magnet and a 0.25 t gap. For example, at width 1920 the gyro button is at x = 1548.75.
		GeoProtractorApp.touchX = screenWidth - s - s - 0.25f * t;
		GeoProtractorApp.touchY = 0;
		GeoProtractorApp.touchDeltaY = s;
		GeoProtractorApp.touchDeltaX = s;

		GeoProtractorApp.rotationX = screenWidth - s;
		GeoProtractorApp.rotationY = 0;
		GeoProtractorApp.zoomLevel = s;
		GeoProtractorApp.rotationZ = s;

		// The help button sits at the right edge, just below the sensor buttons at y = s + t.
		GeoProtractorApp.panX = screenWidth - histWidth;
		GeoProtractorApp.panY = s + t;
		GeoProtractorApp.angleEnd = histWidth;
		GeoProtractorApp.angleStart = histWidth;

		// The settings button sits in the top-left corner, histWidth square.
		GeoProtractorApp.angleDelta = 0;
		GeoProtractorApp.markerX = 0;
		GeoProtractorApp.markerZ = histWidth;
		GeoProtractorApp.markerY = histWidth;

		// Setpoint 2 sits at the bottom left with a margin of t. For example, y = 1080 - 216 - 45
		// = 819.
		GeoProtractorApp.lastFrameX = t;
		GeoProtractorApp.lastFrameY = screenHeight - h - t;
		GeoProtractorApp.baseScale = h;
		GeoProtractorApp.lastFrameZ = h;

		// Setpoint 1 sits directly above it with a gap of t, for example at 819 - 216 - 45 = 558.
		GeoProtractorApp.pinchScale = t;
		GeoProtractorApp.pinchStart = GeoProtractorApp.lastFrameY - h - t;
		GeoProtractorApp.frameTime = h;
		GeoProtractorApp.frameRate = h;

		// The clear button is 1.2 histWidth square and sits s above setpoint 1, for example at y =
		// 378.
		GeoProtractorApp.dragStartX = histWidth * 0.2f;
		GeoProtractorApp.dragStartY = GeoProtractorApp.pinchStart - s;
		float clearSize = 1.2f * histWidth;
		GeoProtractorApp.fingerSpacing = clearSize;
		GeoProtractorApp.dragDistance = clearSize;

		// The copy button is histWidth square, 60% of the way down. Its x leaves the width of
		// clearSize from the right edge.
		GeoProtractorApp.measuredAngle = screenWidth - clearSize;
		GeoProtractorApp.lineWidth = screenHeight * 0.6f;
		GeoProtractorApp.armAngle = histWidth;
		GeoProtractorApp.armLength = histWidth;

		titleTextSizeBase = screenHeight * 0.055f;
		titleTextSize = 0.22f * h;

		// The setpoint readouts start 1.1 button widths right of their buttons, in two lines at
		// 0.6 h and 0.85 h below the button's top.
		gyroAzimuthX = GeoProtractorApp.pinchScale + GeoProtractorApp.frameRate * 1.1f;
		gyroAzimuthY = GeoProtractorApp.pinchStart + 0.6f * h;
		gyroAoeX = gyroAzimuthX;
		gyroAoeY = GeoProtractorApp.pinchStart + 0.85f * h;

		magAzimuthX = GeoProtractorApp.lastFrameX + GeoProtractorApp.lastFrameZ * 1.1f;
		magAzimuthY = GeoProtractorApp.lastFrameY + 0.6f * h;
		magAoeX = magAzimuthX;
		magAoeY = GeoProtractorApp.lastFrameY + 0.85f * h;

		// The live readouts are at the top, starting h from the left edge.
		infoAzimuthX = h;
		infoAzimuthY = 0.2f * h;
		infoAoeX = infoAzimuthX;
		infoAoeY = h * 0.45f;

		borderSize = screenHeight / 24.0f;

		// The measurement box is 26% of the height and 2.25 times as wide, kept 10% of its size
		// from the bottom-right edges. For example, at 1080 by 1920 it is 280.8 by 631.8 at y =
		// 771.12.
		boxHeight = screenHeight * 0.26f;
		boxWidth = boxHeight * 2.25f;
		boxY = screenHeight - boxHeight * 1.1f;
		boxX = screenWidth - boxWidth * 1.1f;
		// The inset is 22/64 of the border size. The render thread pulls the box background in by
		// this much.
		boxInset = borderSize * 22.0f / 64.0f;

		// The crosshair is twice a tenth of the height, truncated, and centred on the screen.
		crosshairHeight = (int) (screenHeight / 10.0f) * 2;
		crosshairWidth = crosshairHeight;
		crosshairX = (screenWidth - crosshairWidth) * 0.5f;
		crosshairY = (screenHeight - crosshairHeight) * 0.5f;

	}

	/**
	 * Builds every paint and both matrices. The number paints share a monospace face so digits
	 * keep their width as they change, and a dark shadow offset by 2 px.
	 */
	private void createPaints() { /* Paints Setup Method */

		primaryTextPaint = new Paint();
		primaryTextPaint.setColor(Color.argb(255, 200, 200, 20));
		primaryTextPaint.setTextSize(titleTextSizeBase);
		primaryTextPaint.setTextScaleX(0.85f);
		primaryTextPaint.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		primaryTextPaint.setTypeface(Typeface.MONOSPACE);
		primaryTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		secondaryTextPaint = new Paint();
		secondaryTextPaint.setColor(Color.argb(255, 200, 200, 20));
		secondaryTextPaint.setTextSize(titleTextSizeBase * 0.75f);
		secondaryTextPaint.setTextScaleX(0.85f);
		secondaryTextPaint.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		secondaryTextPaint.setTypeface(Typeface.MONOSPACE);
		secondaryTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		gyroTextPaint = new Paint();
		gyroTextPaint.setColor(Color.argb(200, 122, 232, 124));
		gyroTextPaint.setTextSize(titleTextSize);
		gyroTextPaint.setTextScaleX(0.85f);
		gyroTextPaint.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		gyroTextPaint.setTypeface(Typeface.MONOSPACE);
		gyroTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		gyroUnitPaint = new Paint();
		gyroUnitPaint.setColor(Color.argb(200, 122, 232, 124));
		gyroUnitPaint.setTextSize(titleTextSize * 0.75f);
		gyroUnitPaint.setTextScaleX(0.85f);
		gyroUnitPaint.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		gyroUnitPaint.setTypeface(Typeface.MONOSPACE);
		gyroUnitPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		magTextPaint = new Paint();
		magTextPaint.setColor(Color.argb(200, 232, 145, 240));
		magTextPaint.setTextSize(titleTextSize);
		magTextPaint.setTextScaleX(0.85f);
		magTextPaint.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		magTextPaint.setTypeface(Typeface.MONOSPACE);
		magTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		magUnitPaint = new Paint();
		magUnitPaint.setColor(Color.argb(200, 232, 145, 240));
		magUnitPaint.setTextSize(titleTextSize * 0.75f);
		magUnitPaint.setTextScaleX(0.85f);
		magUnitPaint.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		magUnitPaint.setTypeface(Typeface.MONOSPACE);
		magUnitPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		infoTextPaint = new Paint();
		infoTextPaint.setColor(Color.argb(255, 240, 240, 240));
		infoTextPaint.setTextSize(titleTextSize);
		infoTextPaint.setTextScaleX(0.85f);
		infoTextPaint.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		infoTextPaint.setTypeface(Typeface.MONOSPACE);
		infoTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		infoUnitPaint = new Paint();
		infoUnitPaint.setColor(Color.argb(255, 240, 240, 240));
		infoUnitPaint.setTextSize(titleTextSize * 0.75f);
		infoUnitPaint.setTextScaleX(0.85f);
		infoUnitPaint.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		infoUnitPaint.setTypeface(Typeface.MONOSPACE);
		infoUnitPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		titlePaint = new Paint();
		titlePaint.setColor(Color.argb(255, 240, 240, 240));
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		titlePaint.setTextAlign(Paint.Align.CENTER);

		titlePaint2 = new Paint();
		titlePaint2.setColor(Color.argb(255, 180, 180, 180));
		titlePaint2.setTextSize(titleTextSize * 0.85f);
		titlePaint2.setTextScaleX(0.9f);
		titlePaint2.setShadowLayer(2, 2, 2, Color.rgb(30, 30, 30));
		titlePaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		titlePaint2.setTextAlign(Paint.Align.CENTER);

		borderPaint = new Paint();
		borderPaint.setAlpha(255);
		borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		boxPaint = new Paint();
		boxPaint.setColor(Color.argb(170, 40, 40, 40));
		boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		toastTextSize = screenHeight * 0.04f;

		toastTextPaint = new Paint();
		toastTextPaint.setColor(Color.argb(255, 240, 240, 240));
		toastTextPaint.setTextSize((int) toastTextSize);
		toastTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		toastBackgroundPaint = new Paint();
		toastBackgroundPaint.setColor(Color.argb(180, 20, 70, 100));
		toastBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// fi turns colours grey and scales them to 70%. ffi adds a further scale of 0.4 to colour
		// and 0.5 to alpha, so inactive buttons are grey at 28% brightness and half transparent.
		ColorMatrix scalematrix = new ColorMatrix();

		scalematrix.reset();
		scalematrix.setSaturation(0);
		ColorMatrix bottom = new ColorMatrix();
		bottom.reset();
		bottom.setScale(0.7f, 0.7f, 0.7f, 1.0f);
		scalematrix.postConcat(bottom);
		ColorMatrixColorFilter fi = new ColorMatrixColorFilter(scalematrix);

		activeSensorPaint = new Paint();
		activeSensorPaint.setColorFilter(fi);

		dimmedPaint = new Paint();
		dimmedPaint.setColorFilter(fi);

		bottom.setScale(0.4f, 0.4f, 0.4f, 0.5f);
		scalematrix.postConcat(bottom);
		ColorMatrixColorFilter ffi = new ColorMatrixColorFilter(scalematrix);

		inactiveSensorPaint = new Paint();
		inactiveSensorPaint.setColorFilter(ffi);

		// bottom is reset before reuse, because setScale alone would leave any earlier
		// concatenation in place. The 1.3 brightening is shared by highlightPaint and scalePaint.
		bottom.reset();

		bottom.setScale(1.3f, 1.3f, 1.3f, 1.0f);
		ColorMatrixColorFilter fi3 = new ColorMatrixColorFilter(bottom);

		highlightPaint = new Paint();
		highlightPaint.setColorFilter(fi3);
		// scalePaint also filters and anti-aliases, since it draws the bitmaps that are scaled
		// during a flash.
		scalePaint = new Paint();
		scalePaint.setColorFilter(fi3);
		scalePaint.setAntiAlias(true);
		scalePaint.setFilterBitmap(true);
		scalePaint.setDither(true);

		bottom.reset();
		bottom.setScale(1.1f, 1.1f, 1.1f, 1.0f);
		ColorMatrixColorFilter scaleColourFilter5 = new ColorMatrixColorFilter(bottom);
		pulsePaint = new Paint();
		pulsePaint.setColorFilter(scaleColourFilter5);

		scalematrix.reset();
		// Rotates colours about the blue axis by -90 degrees, which mixes red and green while blue
		// is kept.
		scalematrix.setRotate(2, -90.0f);
		ColorMatrixColorFilter ma5 = new ColorMatrixColorFilter(scalematrix);
		dialogPaint = new Paint();
		dialogPaint.setColorFilter(ma5);
		dialogPaint.setAlpha(100);

		scalematrix.reset();
		// fadePaint keeps 30% saturation. Its alpha is set on every frame by the render thread.
		scalematrix.setSaturation(0.3f);
		ColorMatrixColorFilter fi5 = new ColorMatrixColorFilter(scalematrix);
		fadePaint = new Paint();
		fadePaint.setColorFilter(fi5);

		// Created here on the loader thread, so they exist before modelLoaded lets the render
		// thread use them.
		bitmapMatrix = new Matrix();
		borderMatrix = new Matrix();
	}

	/**
	 * Each bitmap is decoded and scaled to the size that layoutGeometry gave its button, width
	 * first. Each step raises loadStep, twelve in all.
	 */
	private void loadBitmaps() { /* Image Loader Method */

		gyroBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gyro), (int) GeoProtractorApp.touchDeltaX, (int) GeoProtractorApp.touchDeltaY, true);
		loadStep++;

		magnetBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.magnet), (int) GeoProtractorApp.rotationZ, (int) GeoProtractorApp.zoomLevel, true);
		loadStep++;

		setpoint1Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.setpoint1), (int) GeoProtractorApp.frameRate, (int) GeoProtractorApp.frameTime, true);
		loadStep++;

		setpoint2Bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.setpoint2), (int) GeoProtractorApp.lastFrameZ, (int) GeoProtractorApp.baseScale, true);
		loadStep++;

		settingsBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.settings), (int) GeoProtractorApp.markerY, (int) GeoProtractorApp.markerZ, true);
		loadStep++;

		infoBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.info1), (int) GeoProtractorApp.angleStart, (int) GeoProtractorApp.angleEnd, true);
		loadStep++;

		copyBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.copy), (int) GeoProtractorApp.armLength, (int) GeoProtractorApp.armAngle, true);
		loadStep++;

		clearBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.clear), (int) GeoProtractorApp.dragDistance, (int) GeoProtractorApp.fingerSpacing, true);
		loadStep++;

		borderCornerBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ls_border_corner), (int) borderSize, (int) borderSize, true);
		loadStep++;

		// The top strip is 1 px wide and the side strip 1 px tall, so drawBorder can stretch them
		// to any box size.
		borderTopBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ls_border_top), 1, (int) borderSize, true);
		loadStep++;

		borderSideBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ls_border_side), (int) borderSize, 1, true);
		loadStep++;

		// The crosshair is scaled to the size that layoutGeometry centred on the screen.
		crosshairBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.crosshair), (int) crosshairWidth, (int) crosshairHeight, true);
		loadStep++;

	}

}
