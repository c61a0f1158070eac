package com.ralvalor.geoprotractor;

import android.app.Application;

// Global state variable class.
public class GeoProtractorApp extends Application {


	/**
	 * Set in onCreate. The static fields below are shared by the whole process and return to their
	 * initial values only when the process is recreated.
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

	public static float scale=1.0f;



	public static boolean drawingEnabled=true;


	public static float lineWidth;

	public static float armLength;
	
	public static float armAngle;

	
	/**
	 * Initial camera distance and height before any user input changes them.
	 */
	public static float cameraDistance=30.0f;
	public static float cameraHeight = 30.0f;
	public static int selectedIndex=0;
	public static float[] tickAngles = new float[10];
	
	public static float[] tickLengths = new float[10];
	public static float[] tickWidths = new float[10];
	
	public static float[] pointBuffer = new float [26154];

	public static boolean isTouching = false;

	public static float accelX = 0.0f;
	public static float accelY = 0.0f;
	public static float accelZ = 0.0f;
	public static float gyroX = 0.0f;
	public static float gyroY = 0.0f;


	//model matricies
	public static float[] modelMatrix = {
		1, 0, 0, 0,
		0, 1, 0, 0,
		0, 0, 1, 0,
		0, 0, 0, 1
	};
	
	
	//view matricies
	public static float[] viewMatrix = {
		1, 0, 0, 0,
		0, 1, 0, 0,
		0, 0, 1, 0,
		0, 0, 0, 1
	};
	
	public static long startTime = 0;
	public static long endTime=0;
	public static float touchX2;
	public static float touchY2;
	
	public static boolean isAnimating=false;
	
	public static float fingerSpacing; 
	
	public static float pinchScale;
	public static float pinchStart;

	public static float dragStartX;
	public static float dragStartY;
	public static float dragDistance;
	
	/**
	 * 4×4 matrices stored as 16 floats each.
	 */
	public static float[] projectionMatrix = new float[16];
	public static float[] mvpMatrix = new float[16];
	public static float[] modelViewMatrix = new float[16];
	
	public static float viewportWidth = 0;
	public static float viewportHeight = 0;
	
	public static float screenDensity = 0;
	
	public static float screenOffset = 0;
	
	public static boolean isPaused=false;
	
	public static float[] rotationMatrix = new float[16];
	public static float[] inverseMatrix = new float[16];
	
	public static float minZoom= 0;
	public static float maxZoom=0;
	
	public static float zoomStep = 0;
	public static float zoomBase = 0;

	public static boolean isLocked = false;

	public static float frameRate;
	public static float frameTime;
	public static float lastFrameX;
	public static float lastFrameY;
	public static float lastFrameZ;
	public static float baseScale;
	
	public static float[] transformMatrix = new float[16];
	
	public static int frameCount=0;
	
	
	public static boolean hasMarker=false;
	
	public static boolean showGrid = false; 
	public static boolean showLabels = false;
	public static boolean showArms = false;
	public static boolean snapToGrid = false;
	public static boolean soundEnabled  = false;
	public static boolean vibrationEnabled = false;
	public static boolean darkMode = false;
	public static boolean firstLaunch = false;
	
	
	public static boolean settingsOpen = false;
	public static boolean helpOpen = false;
	
	public static boolean measuring = false;
    public static boolean resetPending = false;
	public static boolean exitPending = false;
	
	
	// Called when the application is first started; keeps a static
	// reference to the application instance.
	@Override
	public void onCreate(){
		// super.onCreate must be called first, as Application requires.
		super.onCreate();			 
		instance = this;    		
     }


}
