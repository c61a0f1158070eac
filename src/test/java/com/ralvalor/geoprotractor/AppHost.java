package com.ralvalor.geoprotractor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone that the tests hand the app: a back camera, the sensors, and a drawing surface for
 * ProtractorView that records the text of each frame. The app's own classes do the rest.
 */
final class AppHost {

	/** GeoProtractorApp and the activity keep static state; a new process starts from these. */
	private static final Map<Field, Object> INITIAL = new HashMap<>();

	static {
		// Taken once, when the class loads, before any test changes these statics.
		for (Class<?> c : new Class<?>[] { GeoProtractorApp.class, GeoProtractorActivity.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only primitive and array statics are saved. Other static references carry over
				// from one test to the next.
				if (Modifier.isStatic(f.getModifiers()) && (f.getType().isPrimitive() || f.getType().isArray())) {
					f.setAccessible(true);
					// The array is copied so later writes by the app don't change the saved first
					// value.
					INITIAL.put(f, copy(readField(f)));
				}
			}
		}
	}

	static final int[] ALL_SENSORS = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
			Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR };

	final ActivityController<GeoProtractorActivity> controller;
	final GeoProtractorActivity activity;
	private final Object frameLock = new Object();
	private List<String> drawing = new ArrayList<>();
	private List<String> lastFrame = new ArrayList<>();
	private int frames;
	private long eventTime = 1_000_000_000L;

	/** Starts the process afresh: static state back to its first values. */
	static void newProcess() {
		try {
			for (Map.Entry<Field, Object> e : INITIAL.entrySet()) {
				// Copied again, so each test starts from its own array, not the saved one.
				e.getKey().set(null, copy(e.getValue()));
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** A phone with a back camera (granted) and the given sensors; the activity created, not resumed. */
	static AppHost phone(boolean camera, int... sensorTypes) {
		// The camera permission is granted exactly when a camera exists.
		return phone(camera, camera, sensorTypes);
	}

	static AppHost phone(boolean camera, boolean granted, int... sensorTypes) {
		newProcess();
		Application app = RuntimeEnvironment.getApplication();
		if (granted) shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		if (camera) {
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
			// Mounted at 90; on the landscape display CameraTest expects display orientation 0.
			info.orientation = 90;
			org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
			Camera c = Camera.open(0);
			Camera.Parameters p = c.getParameters();
			// CameraTest expects the 48 degree vertical angle and the continuous focus mode set
			// here.
			p.set("vertical-view-angle", "48.0");
			p.set("horizontal-view-angle", "60.0");
			p.set("focus-mode-values", "auto,continuous-picture");
			c.setParameters(p);
			c.release();
		}
		SensorManager sm = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
		for (int type : sensorTypes) {
			shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
		}
		return new AppHost();
	}

	/** The launcher's intent, created as the launcher starts it. */
	private AppHost() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Only created; resume() starts and shows it, so tests can check what happens at creation.
		controller = Robolectric.buildActivity(GeoProtractorActivity.class, launch).create();
		activity = controller.get();
		// Set between create and resume, so frames drawn after resume are recorded.
		activity.protractorView.holder = new RecordingHolder();
	}

	AppHost resume() {
		controller.start().resume().visible();
		return this;
	}

	void pause() {
		controller.pause();
	}

	/** The end of a test: the app's threads stop and the test surface goes. */
	void close() {
		// Pause only if the view is still running, so a test that already paused isn't paused
		// twice.
		if (activity.protractorView.running) pause();
		activity.protractorView.holder.getSurface().release();
	}

	/** Runs the main thread's posted work (sensorUpdater, rotationUpdater, cameraStarter). */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The text of a whole frame drawn after this call. */
	List<String> frame() {
		synchronized (frameLock) {
			// The frame being drawn at the call may have started before it. Waiting for two posts
			// means the returned frame began after the call.
			int wanted = frames + 2;
			// Fails after 20 seconds of real time instead of hanging when nothing draws.
			long end = System.currentTimeMillis() + 20000;
			while (frames < wanted) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) throw new AssertionError("no frame drawn");
				try {
					// wait() releases frameLock, so unlockCanvasAndPost can post on the drawing
					// thread.
					frameLock.wait(left);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			// Drawing moved to a new list at the post, so nothing more is added to this one.
			return lastFrame;
		}
	}

	/** The first whole frame after loading, with the buttons laid out. */
	List<String> loaded() {
		List<String> f = frame();
		while (f.contains("Loading")) f = frame();
		return f;
	}

	/**
	 * The first line starting with the prefix, or null if no line does.
	 */
	static String line(List<String> frame, String start) {
		for (String s : frame) {
			if (s.startsWith(start)) return s;
		}
		return null;
	}

	/**
	 * Delivers a rotation vector event of the given sensor type for a phone held in landscape
	 * (display rotation 90), its camera facing the given compass azimuth and elevation.
	 */
	void point(int type, float azimuth, float elevation) {
		point(type, azimuth, elevation, 20, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
	}

	/** An event the given milliseconds after the last one. */
	void point(int type, float azimuth, float elevation, int afterMillis, int accuracy) {
		// Timestamps are in nanoseconds, starting at 1 s. The short form adds 20 ms, or 20,000,000
		// ns.
		eventTime += afterMillis * 1_000_000L;
		// Rotate about z by -azimuth, then about x by 90 + elevation, then about z by -90 for
		// landscape. Order matters because the product does not commute.
		float[] q = multiply(multiply(axis(2, -azimuth), axis(0, 90 + elevation)), axis(2, -90));
		SensorManager sm = (SensorManager) activity.getSystemService(Application.SENSOR_SERVICE);
		// Index 3 holds the scalar part, the x, y, z, w order of rotation vector values.
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(type))
				.setValues(new float[] { q[0], q[1], q[2], q[3] }).setTimestamp(eventTime)
				.setAccuracy(accuracy).build());
	}

	/** Both rotation sensors report the same direction. */
	void pointBoth(float azimuth, float elevation) {
		point(Sensor.TYPE_GAME_ROTATION_VECTOR, azimuth, elevation);
		point(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR, azimuth, elevation);
	}

	private static float[] axis(int axis, float degrees) {
		float[] q = new float[4];
		// Half angle, e.g. axis(0, 90) is (sin 45, 0, 0, cos 45), about (0.707, 0, 0, 0.707).
		double half = Math.toRadians(degrees) / 2;
		q[axis] = (float) Math.sin(half);
		q[3] = (float) Math.cos(half);
		return q;
	}

	private static float[] multiply(float[] a, float[] b) {
		// Hamilton product a × b, with the scalar last.
		return new float[] {
				a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
				a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
				a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
				a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2] };
	}

	/** A touch on the screen at the centre of a button, through the window's views. */
	void tap(float x, float y, float width, float height) {
		// Down and up at the same point, the rectangle's centre.
		touch(MotionEvent.ACTION_DOWN, x + width / 2, y + height / 2);
		touch(MotionEvent.ACTION_UP, x + width / 2, y + height / 2);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	void tapGyro() {
		// Each button's rectangle is read from four GeoProtractorApp statics, passed as x, y,
		// width and height in that order.
		tap(GeoProtractorApp.touchX, GeoProtractorApp.touchY, GeoProtractorApp.touchDeltaX, GeoProtractorApp.touchDeltaY);
	}

	void tapMagnet() {
		tap(GeoProtractorApp.rotationX, GeoProtractorApp.rotationY, GeoProtractorApp.rotationZ, GeoProtractorApp.zoomLevel);
	}

	void tapSetpoint1() {
		tap(GeoProtractorApp.pinchScale, GeoProtractorApp.pinchStart, GeoProtractorApp.frameRate, GeoProtractorApp.frameTime);
	}

	void tapSetpoint2() {
		tap(GeoProtractorApp.lastFrameX, GeoProtractorApp.lastFrameY, GeoProtractorApp.lastFrameZ, GeoProtractorApp.baseScale);
	}

	void tapClear() {
		tap(GeoProtractorApp.dragStartX, GeoProtractorApp.dragStartY, GeoProtractorApp.dragDistance, GeoProtractorApp.fingerSpacing);
	}

	void tapCopy() {
		tap(GeoProtractorApp.measuredAngle, GeoProtractorApp.lineWidth, GeoProtractorApp.armLength, GeoProtractorApp.armAngle);
	}

	void tapSettings() {
		tap(GeoProtractorApp.angleDelta, GeoProtractorApp.markerX, GeoProtractorApp.markerY, GeoProtractorApp.markerZ);
	}

	void tapInfo() {
		tap(GeoProtractorApp.panX, GeoProtractorApp.panY, GeoProtractorApp.angleStart, GeoProtractorApp.angleEnd);
	}

	/** Stands in for the screen's surface: always valid, drawing on a bitmap. */
	private final class RecordingHolder implements SurfaceHolder {
		private final Surface surface = new Surface(new SurfaceTexture(0));
		/**
		 * 800 by 400, like the test qualifiers and getSurfaceFrame.
		 */
		private final Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas() {
			return new Canvas(bitmap) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					// Only text is recorded; lines, shapes and bitmaps are not.
					drawing.add(text);
					super.drawText(text, x, y, paint);
				}
			};
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Swapped under the lock, so frame() never sees a half-drawn frame.
			synchronized (frameLock) {
				lastFrame = drawing;
				drawing = new ArrayList<>();
				frames++;
				frameLock.notifyAll();
			}
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, 800, 400);
		}
	}

	private static Object readField(Field f) {
		try {
			return f.get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Object copy(Object value) {
		// Only float arrays are cloned. Boxed primitives are immutable, and other values are
		// shared as they are.
		return value instanceof float[] ? ((float[]) value).clone() : value;
	}
}
