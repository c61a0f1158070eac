/*
 * Holds the app's shared mutable state as public static fields on the Application subclass, so any
 * class in the process can read and write them without passing references. The fields cover touch
 * and pinch input, view rotation and zoom, sensor readings and rotation matrices, two stored
 * setpoints, drawing sizes, and boolean flags for taps and sounds. Nothing here synchronizes
 * access, and the values live only as long as the process. The one method, onCreate, stores the
 * instance when Android creates the application.
 */
package com.ralvalor.geoprotractor;

import android.app.Application;

// Global state variable class.
public class GeoProtractorApp extends Application {


	/**
	 * Null until onCreate runs; as a static it then refers to the single Application object for
	 * the rest of the process.
	 */
	private static GeoProtractorApp instance;


	public static float touchX;
	public static float touchY;
	
	public static float touchDeltaX;
	public static float touchDeltaY;
	public static float rotationX;
	public static float rotationY;
	public static float rotationZ;
	public static float zoomLevel;

	public static float panX;
	public static float panY;
	public static float angleStart;
	public static float angleEnd;
	public static float  angleDelta;
	

	public static float markerX;
	public static float markerY;
	public static float markerZ;


	public static float measuredAngle;

	/**
	 * Starts at 1.0 rather than the default 0, so it holds a nonzero value before any rate is
	 * stored.
	 */
	public static float framesPerSecond=1.0f;



	/**
	 * True at startup; it is read alongside the manual and automatic field of view values below.
	 */
	public static boolean fieldOfViewAuto=true;


	public static float lineWidth;

	public static float armLength;
	
	public static float armAngle;

	
	/**
	 * Manual and automatic field of view in degrees, before the settings or the camera change them.
	 */
	public static float fieldOfViewY=30.0f;
	public static float autoFieldOfView = 30.0f;
	public static int modelVertexCount=0;
	/**
	 * Fixed at ten entries, as are the two arrays after it, so valid indexes are 0 to 9.
	 */
	public static float[] tickAngles = new float[10];
	
	public static float[] tickLengths = new float[10];
	public static float[] tickWidths = new float[10];
	
	/**
	 * Allocated once when the class loads; its length caps how many floats can be stored, whatever
	 * modelVertexCount holds.
	 */
	public static float[] modelVertices = new float [26154];

	public static boolean touchEnabled = false;

	public static float azimuthOffset = 0.0f;
	public static float magAzimuth = 0.0f;
	public static float gyroAzimuth = 0.0f;
	public static float magElevation = 0.0f;
	public static float gyroElevation = 0.0f;


	//gyro-based rotation matrix
	public static float[] gyroRotationMatrix = {
		1, 0, 0, 0,
		0, 1, 0, 0,
		0, 0, 1, 0,
		0, 0, 0, 1
	};
	
	
	//magnetic rotation matrix
	public static float[] magRotationMatrix = {
		1, 0, 0, 0,
		0, 1, 0, 0,
		0, 0, 1, 0,
		0, 0, 0, 1
	};
	
	/**
	 * These counters are longs starting at 0, kept apart for the magnetic and gyro streams.
	 */
	public static long magSampleCount = 0;
	public static long gyroSampleCount=0;
	public static float touchX2;
	public static float touchY2;
	
	/**
	 * Starts false; the setpoint1 matrices and angles below hold zeros until they are written.
	 */
	public static boolean setpoint1Set=false;
	
	public static float fingerSpacing; 
	
	public static float pinchScale;
	public static float pinchStart;

	public static float dragStartX;
	public static float dragStartY;
	public static float dragDistance;
	
	/**
	 * These 16-element arrays fit 4x4 matrices and start zero-filled, unlike the two rotation
	 * matrices above, which start as identity.
	 */
	public static float[] projectionMatrix = new float[16];
	public static float[] setpoint1MagRotationMatrix = new float[16];
	public static float[] setpoint1GyroRotationMatrix = new float[16];
	
	public static float setpoint1MagAzimuth = 0;
	public static float setpoint1MagElevation = 0;
	
	public static float setpoint1GyroAzimuth = 0;
	
	public static float setpoint1GyroElevation = 0;
	
	public static boolean setpoint2Set=false;
	
	public static float[] setpoint2MagRotationMatrix = new float[16];
	public static float[] setpoint2GyroRotationMatrix = new float[16];
	
	public static float setpoint2MagAzimuth= 0;
	public static float setpoint2MagElevation=0;
	
	public static float setpoint2GyroAzimuth = 0;
	public static float setpoint2GyroElevation = 0;

	public static boolean rotationMatrixUpdated = false;

	public static float frameRate;
	public static float frameTime;
	public static float lastFrameX;
	public static float lastFrameY;
	public static float lastFrameZ;
	public static float baseScale;
	
	public static float[] rotationMatrix = new float[16];
	
	public static int sensorMode=0;
	
	
	public static boolean gyroSensorActive=false;
	
	public static boolean magSensorActive = false; 
	/**
	 * The flags from here down all start false at process start.
	 */
	public static boolean playClickSound = false;
	public static boolean playOkSound = false;
	public static boolean gyroButtonTapped = false;
	public static boolean magButtonTapped  = false;
	public static boolean setpoint1Tapped = false;
	public static boolean setpoint2Tapped = false;
	public static boolean settingsTapped = false;
	
	
	public static boolean infoTapped = false;
	public static boolean measureTapped = false;
	
	public static boolean clearTapped = false;
    public static boolean copyTapped = false;
	public static boolean measureCloseTapped = false;
	
	
	// Called when the application is first started; keeps a static
	// reference to the application instance.
	@Override
	public void onCreate(){
		// Android requires the superclass onCreate to run; the instance is stored only after it
		// returns.
		super.onCreate();			 
		instance = this;    		
     }


}
