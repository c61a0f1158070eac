package com.ralvalor.geoprotractor;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 15: the 3D overlay that ShaderCompiler draws from the shared state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land-mdpi", shadows = RendererTest.RecordingGLES20.class)
public class RendererTest {

	/** GL does nothing here; this records each draw call with the colour last given. */
	@Implements(GLES20.class)
	public static class RecordingGLES20 {
		/**
		 * Static so the shadow's static methods can reach it, which means it outlives a frame;
		 * frame() clears it.
		 */
		static final List<String> draws = new ArrayList<>();
		static float[] colour;

		@Implementation
		protected static void glUniform4fv(int location, int count, float[] v, int offset) {
			// Cloned so the recorded colour cannot change if the caller reuses its array.
			colour = v.clone();
		}

		@Implementation
		protected static void glUniform3fv(int location, int count, float[] v, int offset) {
			colour = v.clone();
		}

		/**
		 * The tick colour comes through glUniform3fv, so tick entries show three components and
		 * lines show four.
		 */
		@Implementation
		protected static void glDrawArrays(int mode, int first, int count) {
			// Any mode other than GL_LINES is recorded as triangles.
			draws.add((mode == GLES20.GL_LINES ? "lines " : "triangles ") + count + " " + Arrays.toString(colour));
		}
	}

	private static final String GREEN = "lines 72 [0.478, 0.91, 0.486, 1.0]";
	private static final String PINK = "lines 72 [0.91, 0.569, 0.941, 1.0]";
	private static final String YELLOW_TICK = "triangles 96 [0.78, 0.729, 0.301]";
	private static final String GREY_TICK = "triangles 96 [0.5, 0.5, 0.5]";

	private AppHost host;
	private ShaderCompiler renderer;

	@Before
	public void surface() {
		AppHost.newProcess();
		RecordingGLES20.draws.clear();
		renderer = new ShaderCompiler(RuntimeEnvironment.getApplication());
		// The size matches the landscape qualifier's 800 by 400, which the field-of-view check
		// depends on.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 400);
	}

	@After
	public void stop() {
		// The magnetic-mode test sets the shared state directly and never builds a host.
		if (host != null) host.close();
	}

	/**
	 * Returns the live shared list, so a list from an earlier call is emptied by the next one.
	 */
	private List<String> frame() {
		RecordingGLES20.draws.clear();
		renderer.onDrawFrame(null);
		return RecordingGLES20.draws;
	}

	@Test
	public void overlayDrawsGridDialBothMarkersAndTheTicksBetweenThem() {
		host = AppHost.phone(true, AppHost.ALL_SENSORS).resume();
		host.idle(200);
		host.loaded();
		host.pointBoth(30, 10);
		host.tapSetpoint1();
		host.pointBoth(120, -20);
		host.tapSetpoint2();

		List<String> draws = frame();
		// The draw order is grid, dial, first marker, second marker, then one entry per tick.
		assertEquals("lines 12670 [0.2, 0.4, 0.1, 1.0]", draws.get(0));
		assertEquals("triangles 96 [0.35, 0.35, 0.35, 1.0]", draws.get(1));
		assertEquals(GREEN, draws.get(2));
		assertEquals(PINK, draws.get(3));
		// The same 93.40 degrees as the measurement box, a tick every 3.11 degrees.
		assertEquals(93.40, renderer.angularDistance, 0.01);
		assertEquals(30, Collections.frequency(draws, YELLOW_TICK));
		// 4 fixed draws plus 30 ticks.
		assertEquals(34, draws.size());
		// Landscape: the automatic field of view is the horizontal view angle.
		assertEquals(GeoProtractorActivity.horizontalViewAngle, GeoProtractorApp.autoFieldOfView, 0);
	}

	/** Magnetic mode: headings are raw azimuths, tilts are elevations plus 90. */
	private void setpoints(float az1, float tilt1, float az2, float tilt2) {
		// Mode 2 is magnetic, so the magnetic setpoint fields are the ones the renderer reads.
		GeoProtractorApp.sensorMode = 2;
		GeoProtractorApp.setpoint1Set = true;
		GeoProtractorApp.setpoint1MagAzimuth = az1;
		GeoProtractorApp.setpoint1MagElevation = tilt1;
		GeoProtractorApp.setpoint2Set = true;
		GeoProtractorApp.setpoint2MagAzimuth = az2;
		GeoProtractorApp.setpoint2MagElevation = tilt2;
	}

	@Test
	public void arcRunsFromTheWesternDirectionAcrossTheSphere() {
		// One setpoint: the arc reaches to where the camera points now, in grey.
		setpoints(0, 120, 0, 0);
		GeoProtractorApp.setpoint2Set = false;
		GeoProtractorApp.magAzimuth = 60;
		GeoProtractorApp.magElevation = 70;
		List<String> draws = frame();
		assertEquals(76.35, renderer.angularDistance, 0.01);
		assertEquals(Arrays.asList(GREEN), draws.subList(0, 1));
		assertEquals(30, Collections.frequency(draws, GREY_TICK));

		// Across north, 350 comes first.
		setpoints(-10, 90, 10, 90);
		frame();
		// A heading of -10 is taken as 350 and starts the arc.
		assertEquals(350, renderer.rotY, 0.001);
		assertEquals(90, renderer.rotX, 0.001);

		// Out of order: the second setpoint starts the arc. Short arcs keep ticks 0.7 degrees apart.
		setpoints(15, 95, 5, 85);
		draws = frame();
		assertEquals(5, renderer.rotY, 0.001);
		assertEquals(85, renderer.rotX, 0.001);
		// 14.1 degrees over 20 ticks is about 0.7 degrees each.
		assertEquals(14.1, renderer.angularDistance, 0.05);
		assertEquals(20, Collections.frequency(draws, YELLOW_TICK));

		// Equal headings: the arc runs along the meridian.
		setpoints(40, 120, 40, 150);
		draws = frame();
		// Only the tilts differ, 150 - 120 = 30, so the distance is that difference.
		assertEquals(30, renderer.angularDistance, 0.001);
		assertEquals(30, Collections.frequency(draws, YELLOW_TICK));
	}
}
