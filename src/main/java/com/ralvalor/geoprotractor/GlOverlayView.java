package com.ralvalor.geoprotractor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

// Transparent GLSurfaceView overlay that handles
// touches on the on-screen buttons.
public class GlOverlayView extends GLSurfaceView
{
    /**
     * Times of the last tap on each selection button. Moves over a button within 300 ms of its tap
     * are ignored.
     */
    long lastTapTimeA = 0;
    long lastTapTimeB = 0;

    private final ShaderCompiler renderer;

    public GlOverlayView(Context context)
    {
        super(context);

        //Use OpenGL ES 2.0.
        setEGLContextClientVersion(2);

        //Use a buffer format to allow transparency of rendered graphics.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        //Enables the transparent overlay.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        //Now that everything is in place, draw the view. 
        renderer = new ShaderCompiler(context);
        // Starts the render thread, which calls the renderer continuously by default.
        setRenderer(renderer);

    }

    /**
     * Runs on the UI thread, while the renderer reads the same GeoProtractorApp fields on the GL
     * thread.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        float x = e.getX();
        float y = e.getY();
        long time;
        // The action is not masked, so only the plain ACTION_DOWN and ACTION_MOVE values match
        // here.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //Switch to mode 1.
                if ((x >= GeoProtractorApp.touchX)
                        && (x <= GeoProtractorApp.touchX + GeoProtractorApp.touchDeltaX)
                        && (y >= GeoProtractorApp.touchY)
                        && (y <= GeoProtractorApp.touchY + GeoProtractorApp.touchDeltaY)) {
                    // Entering mode 1 clears both selections and sets frameCount, which chooses
                    // the stored angles the renderer uses. exitPending is raised only if a
                    // selection existed.
                    if (GeoProtractorApp.hasMarker) {
                        if (GeoProtractorApp.frameCount != 1) {
                            GeoProtractorApp.showLabels = true;
                            GeoProtractorApp.snapToGrid = true;
                            if (GeoProtractorApp.isAnimating || GeoProtractorApp.isPaused) {
                                GeoProtractorApp.exitPending = true;
                            }
                            GeoProtractorApp.isAnimating = false;
                            GeoProtractorApp.isPaused = false;
                            GeoProtractorApp.frameCount = 1;
                            // The renderer turns the locked models by -accelX about Z in mode 1.
                            GeoProtractorApp.accelX = GeoProtractorApp.accelY - GeoProtractorApp.accelZ;
                        } else {
                            GeoProtractorApp.snapToGrid = true;
                        }
                    } else {
                        GeoProtractorApp.showArms = true;
                    }
                }

                //Switch to mode 2.
                if ((x >= GeoProtractorApp.rotationX)
                        && (x <= GeoProtractorApp.rotationX + GeoProtractorApp.rotationZ)
                        && (y >= GeoProtractorApp.rotationY)
                        && (y <= GeoProtractorApp.rotationY + GeoProtractorApp.zoomLevel)) {
                    // Mirrors the mode 1 branch for frameCount 2.
                    if (GeoProtractorApp.showGrid) {
                        if (GeoProtractorApp.frameCount != 2) {
                            GeoProtractorApp.showLabels = true;
                            GeoProtractorApp.soundEnabled = true;
                            if (GeoProtractorApp.isAnimating || GeoProtractorApp.isPaused) {
                                GeoProtractorApp.exitPending = true;
                            }
                            GeoProtractorApp.isAnimating = false;
                            GeoProtractorApp.isPaused = false;
                            GeoProtractorApp.frameCount = 2;
                            GeoProtractorApp.accelX = GeoProtractorApp.accelY - GeoProtractorApp.accelZ;
                        } else {
                            GeoProtractorApp.soundEnabled = true;
                        }
                    } else {
                        GeoProtractorApp.showArms = true;
                    }
                }

                if ((x >= GeoProtractorApp.angleDelta)
                        && (x <= GeoProtractorApp.angleDelta + GeoProtractorApp.markerY)
                        && (y >= GeoProtractorApp.markerX)
                        && (y <= GeoProtractorApp.markerX + GeoProtractorApp.markerZ)) {
                    GeoProtractorApp.showLabels = true;
                    GeoProtractorApp.firstLaunch = true;
                }

                if ((x >= GeoProtractorApp.measuredAngle)
                        && (x <= GeoProtractorApp.measuredAngle + GeoProtractorApp.armLength)
                        && (y >= GeoProtractorApp.lineWidth)
                        && (y <= GeoProtractorApp.lineWidth + GeoProtractorApp.armAngle)) {
                    GeoProtractorApp.resetPending = true;
                    GeoProtractorApp.showLabels = true;
                }

                //Clear both selections.
                if ((x >= GeoProtractorApp.dragStartX)
                        && (x <= GeoProtractorApp.dragStartX + GeoProtractorApp.dragDistance)
                        && (y >= GeoProtractorApp.dragStartY)
                        && (y <= GeoProtractorApp.dragStartY + GeoProtractorApp.fingerSpacing)
                        && (GeoProtractorApp.isAnimating || GeoProtractorApp.isPaused)) {
                    GeoProtractorApp.isAnimating = false;
                    GeoProtractorApp.isPaused = false;
                    GeoProtractorApp.measuring = true;
                    GeoProtractorApp.showLabels = true;
                }

                if ((x >= GeoProtractorApp.panX)
                        && (x <= GeoProtractorApp.panX + GeoProtractorApp.angleStart)
                        && (y >= GeoProtractorApp.panY)
                        && (y <= GeoProtractorApp.panY + GeoProtractorApp.angleEnd)) {
                    GeoProtractorApp.showLabels = true;
                    GeoProtractorApp.settingsOpen = true;
                }

                //Take the first selection.
                if ((x >= GeoProtractorApp.pinchScale)
                        && (x <= GeoProtractorApp.pinchScale + GeoProtractorApp.frameRate)
                        && (y >= GeoProtractorApp.pinchStart)
                        && (y <= GeoProtractorApp.pinchStart + GeoProtractorApp.frameTime)) {
                    // startTime and endTime each gate one stored pair. The renderer reads
                    // viewportWidth/Height when frameCount is not 1, and screenDensity/Offset when
                    // it is 1.
                    if (GeoProtractorApp.startTime > 0) {
                        GeoProtractorApp.mvpMatrix = GeoProtractorApp.viewMatrix;
                        GeoProtractorApp.viewportWidth = GeoProtractorApp.accelY;
                        GeoProtractorApp.viewportHeight = GeoProtractorApp.gyroX;
                    }

                    if (GeoProtractorApp.endTime > 0) {
                        GeoProtractorApp.modelViewMatrix = GeoProtractorApp.modelMatrix;
                        GeoProtractorApp.screenDensity = GeoProtractorApp.accelZ;
                        GeoProtractorApp.screenOffset = GeoProtractorApp.gyroY;
                    }

                    // True only when this tap completes a pair: the second selection exists and
                    // the first did not.
                    if (GeoProtractorApp.isPaused && !GeoProtractorApp.isAnimating) {
                        GeoProtractorApp.helpOpen = true;
                    }

                    GeoProtractorApp.isAnimating = true;
                    GeoProtractorApp.showLabels = true;
                    GeoProtractorApp.vibrationEnabled = true;
                    // This time gates the drag re-selection below.
                    lastTapTimeA = System.currentTimeMillis();
                }

                //Take the second selection.
                if ((x >= GeoProtractorApp.lastFrameX)
                        && (x <= GeoProtractorApp.lastFrameX + GeoProtractorApp.lastFrameZ)
                        && (y >= GeoProtractorApp.lastFrameY)
                        && (y <= GeoProtractorApp.lastFrameY + GeoProtractorApp.baseScale)) {
                    if (GeoProtractorApp.startTime > 0) {
                        GeoProtractorApp.rotationMatrix = GeoProtractorApp.viewMatrix;
                        GeoProtractorApp.minZoom = GeoProtractorApp.accelY;
                        GeoProtractorApp.maxZoom = GeoProtractorApp.gyroX;
                    }

                    if (GeoProtractorApp.endTime > 0) {
                        GeoProtractorApp.inverseMatrix = GeoProtractorApp.modelMatrix;
                        GeoProtractorApp.zoomStep = GeoProtractorApp.accelZ;
                        GeoProtractorApp.zoomBase = GeoProtractorApp.gyroY;
                    }


                    if (GeoProtractorApp.isAnimating && !GeoProtractorApp.isPaused) {
                        GeoProtractorApp.helpOpen = true;
                    }

                    GeoProtractorApp.isPaused = true;
                    GeoProtractorApp.showLabels = true;
                    GeoProtractorApp.darkMode = true;
                    lastTapTimeB = System.currentTimeMillis();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //Ignore moves within 300 ms of the tap on the button.
                time  = System.currentTimeMillis();
                // After 300 ms, dragging over the button retakes the selection on every move,
                // because the tap time is not refreshed here.
                if (((time - lastTapTimeA > 300) && (x >= GeoProtractorApp.pinchScale)
                   && (x <= GeoProtractorApp.pinchScale + GeoProtractorApp.frameRate)
                   && (y >= GeoProtractorApp.pinchStart)
                   && (y <= GeoProtractorApp.pinchStart + GeoProtractorApp.frameTime))) {
                    if (GeoProtractorApp.startTime > 0) {
                        GeoProtractorApp.mvpMatrix = GeoProtractorApp.viewMatrix;
                        GeoProtractorApp.viewportWidth = GeoProtractorApp.accelY;
                        GeoProtractorApp.viewportHeight = GeoProtractorApp.gyroX;
                    }

                    if (GeoProtractorApp.endTime > 0) {
                        GeoProtractorApp.modelViewMatrix = GeoProtractorApp.modelMatrix;
                        GeoProtractorApp.screenDensity = GeoProtractorApp.accelZ;
                        GeoProtractorApp.screenOffset = GeoProtractorApp.gyroY;
                    }

                    if (GeoProtractorApp.isPaused && !GeoProtractorApp.isAnimating) {
                        GeoProtractorApp.helpOpen = true;
                    }

                    GeoProtractorApp.isAnimating = true;
                    GeoProtractorApp.vibrationEnabled = true;

                }

                //Ignore moves within 300 ms of the tap on the button.
                if (((time - lastTapTimeB > 300) && (x >= GeoProtractorApp.lastFrameX)
                   && (x <= GeoProtractorApp.lastFrameX + GeoProtractorApp.lastFrameZ)
                   && (y >= GeoProtractorApp.lastFrameY)
                   && (y <= GeoProtractorApp.lastFrameY + GeoProtractorApp.baseScale)))
                {
                    if (GeoProtractorApp.startTime > 0) {
                        GeoProtractorApp.rotationMatrix = GeoProtractorApp.viewMatrix;
                        GeoProtractorApp.minZoom = GeoProtractorApp.accelY;
                        GeoProtractorApp.maxZoom = GeoProtractorApp.gyroX;
                    }

                    if (GeoProtractorApp.endTime > 0) {
                        GeoProtractorApp.inverseMatrix = GeoProtractorApp.modelMatrix;
                        GeoProtractorApp.zoomStep = GeoProtractorApp.accelZ;
                        GeoProtractorApp.zoomBase = GeoProtractorApp.gyroY;
                    }

                    if (GeoProtractorApp.isAnimating && !GeoProtractorApp.isPaused) {
                        GeoProtractorApp.helpOpen = true;
                    }

                    GeoProtractorApp.isPaused = true;
                    GeoProtractorApp.darkMode = true;
                }
                break;
            }
        // Returning true keeps the following MOVE events coming to this view.
        return true;
    }
}
