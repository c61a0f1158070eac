/*
 * Turns touches on a translucent OpenGL ES 2.0 overlay into changes of static GeoProtractorApp
 * fields, which the ShaderCompiler renderer reads each frame to draw the setpoint markers and the
 * arc between them. onTouchEvent hit-tests the touch point against rectangles held in
 * GeoProtractorApp fields, each given as a left/top origin plus a width and height, with both
 * edges inclusive. On a press it can switch sensorMode, clear or capture the two setpoints, and
 * raise one-shot "tapped" and sound flags. While a finger drags across a setpoint button, that
 * setpoint keeps being recaptured once 300 ms have passed since it was tapped.
 */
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
     * Time in milliseconds of the last press on the first-selection button. ACTION_MOVE only
     * recaptures setpoint 1 once more than 300 ms have passed since then. It starts at 0, so a
     * drag that begins before any press is never held back.
     */
    long lastTapTimeA = 0;
    /**
     * Same as lastTapTimeA, but for the second-selection button and setpoint 2.
     */
    long lastTapTimeB = 0;

    /**
     * Receives GL callbacks on the GLSurfaceView render thread and reads the flags and angles this
     * view writes.
     */
    private final ShaderCompiler renderer;

    public GlOverlayView(Context context)
    {
        // GLSurfaceView requires setEGLContextClientVersion and setEGLConfigChooser to be called
        // before setRenderer, so the order below must be kept.
        super(context);

        //Use OpenGL ES 2.0.
        setEGLContextClientVersion(2);

        //Use a buffer format to allow transparency of rendered graphics.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        //Enables the transparent overlay.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        //Now that everything is in place, draw the view. 
        renderer = new ShaderCompiler(context);
        // setRenderer starts the render thread, so it must come after all EGL configuration.
        setRenderer(renderer);

    }

    /**
     * Each rectangle test below is independent of the others, so one press inside overlapping
     * rectangles fires every matching action.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        float x = e.getX();
        float y = e.getY();
        long time;
        // Only ACTION_DOWN and ACTION_MOVE are handled. Up, cancel and the unmasked pointer
        // actions of a second finger match neither case and change nothing.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //Switch to mode 1.
                if ((x >= GeoProtractorApp.touchX)
                        && (x <= GeoProtractorApp.touchX + GeoProtractorApp.touchDeltaX)
                        && (y >= GeoProtractorApp.touchY)
                        && (y <= GeoProtractorApp.touchY + GeoProtractorApp.touchDeltaY)) {
                    // Entering mode 1 clears both selections and sets sensorMode, which chooses
                    // the stored angles the renderer uses. measureCloseTapped is raised only if a
                    // selection existed.
                    if (GeoProtractorApp.gyroSensorActive) {
                        // When sensorMode is already 1, the press only raises gyroButtonTapped and
                        // keeps both selections.
                        if (GeoProtractorApp.sensorMode != 1) {
                            GeoProtractorApp.playClickSound = true;
                            GeoProtractorApp.gyroButtonTapped = true;
                            // This test must run before the two setpoint flags are cleared,
                            // because it reads their old values.
                            if (GeoProtractorApp.setpoint1Set || GeoProtractorApp.setpoint2Set) {
                                GeoProtractorApp.measureCloseTapped = true;
                            }
                            GeoProtractorApp.setpoint1Set = false;
                            GeoProtractorApp.setpoint2Set = false;
                            GeoProtractorApp.sensorMode = 1;
                            // In mode 1 the renderer turns the locked models by -azimuthOffset.
                            GeoProtractorApp.azimuthOffset = GeoProtractorApp.magAzimuth - GeoProtractorApp.gyroAzimuth;
                        } else {
                            GeoProtractorApp.gyroButtonTapped = true;
                        }
                    } else {
                        // With the sensor inactive, the mode stays as it is and only playOkSound
                        // is raised.
                        GeoProtractorApp.playOkSound = true;
                    }
                }

                //Switch to mode 2.
                if ((x >= GeoProtractorApp.rotationX)
                        && (x <= GeoProtractorApp.rotationX + GeoProtractorApp.rotationZ)
                        && (y >= GeoProtractorApp.rotationY)
                        && (y <= GeoProtractorApp.rotationY + GeoProtractorApp.zoomLevel)) {
                    // Mirrors the mode 1 branch for sensorMode 2.
                    if (GeoProtractorApp.magSensorActive) {
                        if (GeoProtractorApp.sensorMode != 2) {
                            GeoProtractorApp.playClickSound = true;
                            GeoProtractorApp.magButtonTapped = true;
                            if (GeoProtractorApp.setpoint1Set || GeoProtractorApp.setpoint2Set) {
                                GeoProtractorApp.measureCloseTapped = true;
                            }
                            GeoProtractorApp.setpoint1Set = false;
                            GeoProtractorApp.setpoint2Set = false;
                            GeoProtractorApp.sensorMode = 2;
                            // For example, magAzimuth 30 and gyroAzimuth 10 give an offset of 20.
                            GeoProtractorApp.azimuthOffset = GeoProtractorApp.magAzimuth - GeoProtractorApp.gyroAzimuth;
                        } else {
                            // Pressing the button for the current mode again keeps both
                            // selections.
                            GeoProtractorApp.magButtonTapped = true;
                        }
                    } else {
                        GeoProtractorApp.playOkSound = true;
                    }
                }

                // The settings rectangle only raises a sound flag and settingsTapped.
                if ((x >= GeoProtractorApp.angleDelta)
                        && (x <= GeoProtractorApp.angleDelta + GeoProtractorApp.markerY)
                        && (y >= GeoProtractorApp.markerX)
                        && (y <= GeoProtractorApp.markerX + GeoProtractorApp.markerZ)) {
                    GeoProtractorApp.playClickSound = true;
                    GeoProtractorApp.settingsTapped = true;
                }

                // The copy rectangle only raises copyTapped and a sound flag.
                if ((x >= GeoProtractorApp.measuredAngle)
                        && (x <= GeoProtractorApp.measuredAngle + GeoProtractorApp.armLength)
                        && (y >= GeoProtractorApp.lineWidth)
                        && (y <= GeoProtractorApp.lineWidth + GeoProtractorApp.armAngle)) {
                    GeoProtractorApp.copyTapped = true;
                    GeoProtractorApp.playClickSound = true;
                }

                //Clear both selections.
                if ((x >= GeoProtractorApp.dragStartX)
                        && (x <= GeoProtractorApp.dragStartX + GeoProtractorApp.dragDistance)
                        && (y >= GeoProtractorApp.dragStartY)
                        && (y <= GeoProtractorApp.dragStartY + GeoProtractorApp.fingerSpacing)
                        && (GeoProtractorApp.setpoint1Set || GeoProtractorApp.setpoint2Set)) {
                    // This branch needs at least one selection, so a press on it with none set
                    // does nothing at all, not even a sound.
                    GeoProtractorApp.setpoint1Set = false;
                    GeoProtractorApp.setpoint2Set = false;
                    GeoProtractorApp.clearTapped = true;
                    GeoProtractorApp.playClickSound = true;
                }

                if ((x >= GeoProtractorApp.panX)
                        && (x <= GeoProtractorApp.panX + GeoProtractorApp.angleStart)
                        && (y >= GeoProtractorApp.panY)
                        && (y <= GeoProtractorApp.panY + GeoProtractorApp.angleEnd)) {
                    GeoProtractorApp.playClickSound = true;
                    GeoProtractorApp.infoTapped = true;
                }

                //Take the first selection.
                if ((x >= GeoProtractorApp.pinchScale)
                        && (x <= GeoProtractorApp.pinchScale + GeoProtractorApp.frameRate)
                        && (y >= GeoProtractorApp.pinchStart)
                        && (y <= GeoProtractorApp.pinchStart + GeoProtractorApp.frameTime)) {
                    // The sample counts each gate one stored pair. The renderer reads the
                    // setpoint1Mag pair when sensorMode is not 1, and the setpoint1Gyro pair when
                    // it is 1.
                    if (GeoProtractorApp.magSampleCount > 0) {
                        // Each sensor's reading is stored only after that sensor has produced at
                        // least one sample. Otherwise the earlier stored values stay.
                        GeoProtractorApp.setpoint1MagRotationMatrix = GeoProtractorApp.magRotationMatrix;
                        GeoProtractorApp.setpoint1MagAzimuth = GeoProtractorApp.magAzimuth;
                        GeoProtractorApp.setpoint1MagElevation = GeoProtractorApp.magElevation;
                    }

                    if (GeoProtractorApp.gyroSampleCount > 0) {
                        GeoProtractorApp.setpoint1GyroRotationMatrix = GeoProtractorApp.gyroRotationMatrix;
                        GeoProtractorApp.setpoint1GyroAzimuth = GeoProtractorApp.gyroAzimuth;
                        GeoProtractorApp.setpoint1GyroElevation = GeoProtractorApp.gyroElevation;
                    }

                    // measureTapped marks the press that completes the pair. It is tested before
                    // setpoint1Set becomes true below, so pressing again when both are already set
                    // does not raise it.
                    if (GeoProtractorApp.setpoint2Set && !GeoProtractorApp.setpoint1Set) {
                        GeoProtractorApp.measureTapped = true;
                    }

                    GeoProtractorApp.setpoint1Set = true;
                    GeoProtractorApp.playClickSound = true;
                    GeoProtractorApp.setpoint1Tapped = true;
                    // This timestamp starts the 300 ms window in which moves over this button are
                    // ignored.
                    lastTapTimeA = System.currentTimeMillis();
                }

                //Take the second selection.
                if ((x >= GeoProtractorApp.lastFrameX)
                        && (x <= GeoProtractorApp.lastFrameX + GeoProtractorApp.lastFrameZ)
                        && (y >= GeoProtractorApp.lastFrameY)
                        && (y <= GeoProtractorApp.lastFrameY + GeoProtractorApp.baseScale)) {
                    if (GeoProtractorApp.magSampleCount > 0) {
                        GeoProtractorApp.setpoint2MagRotationMatrix = GeoProtractorApp.magRotationMatrix;
                        GeoProtractorApp.setpoint2MagAzimuth = GeoProtractorApp.magAzimuth;
                        GeoProtractorApp.setpoint2MagElevation = GeoProtractorApp.magElevation;
                    }

                    if (GeoProtractorApp.gyroSampleCount > 0) {
                        GeoProtractorApp.setpoint2GyroRotationMatrix = GeoProtractorApp.gyroRotationMatrix;
                        GeoProtractorApp.setpoint2GyroAzimuth = GeoProtractorApp.gyroAzimuth;
                        GeoProtractorApp.setpoint2GyroElevation = GeoProtractorApp.gyroElevation;
                    }


                    // Mirrors the first selection: this is true only when setpoint 1 exists and
                    // this press adds setpoint 2.
                    if (GeoProtractorApp.setpoint1Set && !GeoProtractorApp.setpoint2Set) {
                        GeoProtractorApp.measureTapped = true;
                    }

                    GeoProtractorApp.setpoint2Set = true;
                    GeoProtractorApp.playClickSound = true;
                    GeoProtractorApp.setpoint2Tapped = true;
                    // This timestamp starts the 300 ms hold-off for moves over the second button.
                    lastTapTimeB = System.currentTimeMillis();
                }
                break;
            // A drag across a selection button recaptures that selection from the live readings,
            // without a click sound.
            case MotionEvent.ACTION_MOVE:
                //Ignore moves within 300 ms of the tap on the button.
                time  = System.currentTimeMillis();
                // Example: a press at 1000 ms followed by a move at 1250 ms gives 250, which is
                // not above 300, so the move is skipped. A move at 1350 ms gives 350 and
                // recaptures setpoint 1.
                if (((time - lastTapTimeA > 300) && (x >= GeoProtractorApp.pinchScale)
                   && (x <= GeoProtractorApp.pinchScale + GeoProtractorApp.frameRate)
                   && (y >= GeoProtractorApp.pinchStart)
                   && (y <= GeoProtractorApp.pinchStart + GeoProtractorApp.frameTime))) {
                    if (GeoProtractorApp.magSampleCount > 0) {
                        GeoProtractorApp.setpoint1MagRotationMatrix = GeoProtractorApp.magRotationMatrix;
                        GeoProtractorApp.setpoint1MagAzimuth = GeoProtractorApp.magAzimuth;
                        GeoProtractorApp.setpoint1MagElevation = GeoProtractorApp.magElevation;
                    }

                    if (GeoProtractorApp.gyroSampleCount > 0) {
                        GeoProtractorApp.setpoint1GyroRotationMatrix = GeoProtractorApp.gyroRotationMatrix;
                        GeoProtractorApp.setpoint1GyroAzimuth = GeoProtractorApp.gyroAzimuth;
                        GeoProtractorApp.setpoint1GyroElevation = GeoProtractorApp.gyroElevation;
                    }

                    // Raised only on the first move that completes the pair, because setpoint1Set
                    // becomes true right after.
                    if (GeoProtractorApp.setpoint2Set && !GeoProtractorApp.setpoint1Set) {
                        GeoProtractorApp.measureTapped = true;
                    }

                    GeoProtractorApp.setpoint1Set = true;
                    // The Tapped flag is raised on every qualifying move event, not just once per
                    // drag.
                    GeoProtractorApp.setpoint1Tapped = true;

                }

                //Ignore moves within 300 ms of the tap on the button.
                if (((time - lastTapTimeB > 300) && (x >= GeoProtractorApp.lastFrameX)
                   && (x <= GeoProtractorApp.lastFrameX + GeoProtractorApp.lastFrameZ)
                   && (y >= GeoProtractorApp.lastFrameY)
                   && (y <= GeoProtractorApp.lastFrameY + GeoProtractorApp.baseScale)))
                {
                    if (GeoProtractorApp.magSampleCount > 0) {
                        GeoProtractorApp.setpoint2MagRotationMatrix = GeoProtractorApp.magRotationMatrix;
                        GeoProtractorApp.setpoint2MagAzimuth = GeoProtractorApp.magAzimuth;
                        GeoProtractorApp.setpoint2MagElevation = GeoProtractorApp.magElevation;
                    }

                    if (GeoProtractorApp.gyroSampleCount > 0) {
                        GeoProtractorApp.setpoint2GyroRotationMatrix = GeoProtractorApp.gyroRotationMatrix;
                        GeoProtractorApp.setpoint2GyroAzimuth = GeoProtractorApp.gyroAzimuth;
                        GeoProtractorApp.setpoint2GyroElevation = GeoProtractorApp.gyroElevation;
                    }

                    if (GeoProtractorApp.setpoint1Set && !GeoProtractorApp.setpoint2Set) {
                        GeoProtractorApp.measureTapped = true;
                    }

                    GeoProtractorApp.setpoint2Set = true;
                    GeoProtractorApp.setpoint2Tapped = true;
                }
                break;
            }
        // Returning true for ACTION_DOWN is what makes Android deliver the following ACTION_MOVE
        // events to this view.
        return true;
    }
}
