package com.ralvalor.geoprotractor;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the overlay. It draws the locked models, up to two selection arcs and the tick
 * marks between them, from state held in GeoProtractorApp.
 */
public class ShaderCompiler implements GLSurfaceView.Renderer
{
    private SphereModel pointerModel;
    private ProtractorRenderer arcModel;
    private ProtractorPointerModel tickModel;
    private FlatColourProgram flatProgram;

    private float[] mvpMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private float[] flipMatrix = new float[16];

    float rotX = 0;
    float rotY = 0;
    float angularDistance = 0;
    float aspectRatio = 1.0f;
    /**
     * Starts at 0, so on the first frame the rate term is about 1000 divided by epoch
     * milliseconds, which barely moves the average.
     */
    long lastFrameTime;

    Context context;

    public ShaderCompiler(Context context) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
        // A clear alpha of zero, together with the translucent surface set in GlOverlayView, keeps
        // the overlay see-through.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Back faces are culled with counter-clockwise front winding, so models must wind their
        // front faces counter-clockwise.
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);
        GLES20.glFrontFace(GLES20.GL_CCW);

        //Enable depth testing.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        pointerModel = new SphereModel();
        flatProgram = new FlatColourProgram();
        arcModel = new ProtractorRenderer();
        tickModel = new ProtractorPointerModel();
    }

    @Override
    public void onDrawFrame(GL10 unused)
    {
        long time  = System.currentTimeMillis();
        // Two frames in the same millisecond would divide by zero and make the average infinite.
        // Example: an average of 60 and a 20 ms frame give 60*0.98 + 50*0.02 = 59.8.
        if (time != lastFrameTime)
        {
            //Smoothed frames per second.
            GeoProtractorApp.framesPerSecond = GeoProtractorApp.framesPerSecond * 0.98f
                    + ((1000.0f / (time - lastFrameTime)) * 0.02f);
        }

        lastFrameTime = time;

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                | GLES20.GL_DEPTH_BUFFER_BIT);

        if (aspectRatio < 1.0f)
        {
            //Portrait mode.
            GeoProtractorApp.autoFieldOfView = GeoProtractorActivity.verticalViewAngle;
        }
        else  // Landscape mode.
        {
            GeoProtractorApp.autoFieldOfView = GeoProtractorActivity.horizontalViewAngle;
        }

        if (GeoProtractorApp.fieldOfViewAuto)
        {
            // The near plane at 3 and far plane at 10 bracket the origin, which is 5 units from
            // the eye set by setLookAtM below.
            Matrix.perspectiveM(projectionMatrix, 0, GeoProtractorApp.autoFieldOfView, aspectRatio, 3, 10);
        }
            else
            {
                Matrix.perspectiveM(projectionMatrix, 0, GeoProtractorApp.fieldOfViewY, aspectRatio, 3, 10);
            }

        //Set the modelview matrix.
        //Where the model will be viewed from.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, -5, 0, 0, 0, 0.0f, 1.0f, 0.0f);

        //Flip rotation of 180 degrees about the X axis.
        float[] identityMatrix = new float[]
                {1.0f,0.0f,0.0f,0.0f,
                 0.0f,1.0f,0.0f,0.0f,
                 0.0f,0.0f,1.0f,0.0f,
                 0.0f,0.0f,0.0f,1.0f};

        float[] flipYTemp = new float[16];
        float[] flipYZ = new float[16];

        Matrix.setRotateM(flipMatrix, 0, -180.0f, 1, 0, 0);
        Matrix.multiplyMM(flipYTemp, 0, flipMatrix, 0, identityMatrix, 0);
        Matrix.multiplyMM(flipYZ, 0, translationMatrix(0, 0, -5), 0, flipYTemp, 0);

        //Combine the transform, view and projection matrices
        //into a single matrix.
        float[] tmp = identityMatrix.clone();
        // The result is projection * rotationMatrix * view. Model matrices are later multiplied
        // on the right of mvpMatrix, so they act first.
        Matrix.multiplyMM(tmp, 0, GeoProtractorApp.rotationMatrix, 0, viewMatrix.clone(), 0);

        //Apply the projection matrix.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tmp, 0);

        //Temporary scratch matrix.
        float[] scratch = new float[16];

        if (GeoProtractorApp.rotationMatrixUpdated)
        {
            Matrix.setIdentityM(scratch, 0);
            // Multiplying by the identity in scratch just yields a 9.5 scale. In mode 1 a
            // -azimuthOffset turn about Z follows, then the -5 Z shift before the shared matrix.
            Matrix.multiplyMM(flipYZ, 0, scaleMatrix(9.5F), 0, scratch, 0);

            if (GeoProtractorApp.sensorMode == 1)
            {
                Matrix.setRotateM(rotationMatrix, 0, -GeoProtractorApp.azimuthOffset, 0.0f, 0.0f, 1.0f);
                float[] gravity = flipYZ.clone();
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, gravity, 0);
            }
            Matrix.multiplyMM(flipYTemp, 0, translationMatrix(0, 0, -5), 0, flipYZ, 0);
            Matrix.multiplyMM(flipYZ, 0, mvpMatrix, 0, flipYTemp, 0);
            pointerModel.draw(flipYZ, 0.2f, 0.4f, 0.1f, 1.0f);
        }

        if (GeoProtractorApp.rotationMatrixUpdated)
        {
            Matrix.setIdentityM(scratch, 0);
            // Same steps as the block above, at scale 3 and drawn with the flat colour program.
            Matrix.multiplyMM(flipYZ, 0, scaleMatrix(3), 0, scratch, 0);

            if (GeoProtractorApp.sensorMode == 1)
            {
                Matrix.setRotateM(rotationMatrix, 0, -GeoProtractorApp.azimuthOffset, 0.0f, 0.0f, 1.0f);
                float[] gravity = flipYZ.clone();
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, gravity, 0);
            }
            Matrix.multiplyMM(flipYTemp, 0, translationMatrix(0, 0, -5), 0, flipYZ, 0);
            Matrix.multiplyMM(flipYZ, 0, mvpMatrix, 0, flipYTemp, 0);

            flatProgram.draw(flipYZ, 0.35F, 0.35F, 0.35F, 1.0F);
        }


        float[] scratch1 = new float[]{1.0f,0.0f,0.0f,0.0f,
                      0.0f,1.0f,0.0f,0.0f,
                      0.0f,0.0f,1.0f,0.0f,
                      0.0f,0.0f,0.0f,1.0f};

        if (GeoProtractorApp.setpoint1Set) //First selection, drawn in green.
        {
            // Translate +5, rotate, then translate -5 pivots the model about (0,0,-5), the eye
            // position. The arc therefore stays 5 units from the camera in the stored direction.
            Matrix.multiplyMM(flipYZ, 0, scaleMatrix(0.22f), 0, scratch1, 0);
            Matrix.multiplyMM(flipYTemp, 0, translationMatrix(0, 0, 5), 0, flipYZ, 0);

            // These stored angle pairs are the ones GlOverlayView writes for the first selection.
            // X tilt is applied before Z heading.
            if (GeoProtractorApp.sensorMode == 1) {
                Matrix.setRotateM(rotationMatrix, 0, GeoProtractorApp.setpoint1GyroElevation, 1.0f, 0.0f, 0.0f);
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, flipYTemp, 0);
                Matrix.setRotateM(rotationMatrix, 0, GeoProtractorApp.setpoint1GyroAzimuth, 0.0f, 0.0f, 1.0f);
                Matrix.multiplyMM(flipYTemp, 0, rotationMatrix, 0, flipYZ, 0);
            } else {
                Matrix.setRotateM(rotationMatrix, 0, GeoProtractorApp.setpoint1MagElevation, 1.0f, 0.0f, 0.0f);
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, flipYTemp, 0);
                Matrix.setRotateM(rotationMatrix, 0, GeoProtractorApp.setpoint1MagAzimuth, 0.0f, 0.0f, 1.0f);
                Matrix.multiplyMM(flipYTemp, 0, rotationMatrix, 0, flipYZ, 0);
            }

            Matrix.multiplyMM(flipYZ, 0, translationMatrix(0, 0, -5), 0, flipYTemp, 0);
            Matrix.multiplyMM(flipYTemp, 0, mvpMatrix, 0, flipYZ, 0);

            arcModel.draw(flipYTemp, 0.478f, 0.910f, 0.486f, 1.0f);
        }

        if (GeoProtractorApp.setpoint2Set)  //Second selection, drawn in pink.
        {
            Matrix.setIdentityM(scratch1, 0);
            Matrix.multiplyMM(flipYZ, 0, scaleMatrix(0.22f), 0, scratch1, 0);
            Matrix.multiplyMM(flipYTemp, 0, translationMatrix(0, 0, 5), 0, flipYZ, 0);

            // Same as the first selection, using the pairs GlOverlayView stores for the second
            // selection.
            if (GeoProtractorApp.sensorMode == 1) {
                Matrix.setRotateM(rotationMatrix, 0, GeoProtractorApp.setpoint2GyroElevation, 1.0f, 0.0f, 0.0f);
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, flipYTemp, 0);
                Matrix.setRotateM(rotationMatrix, 0, GeoProtractorApp.setpoint2GyroAzimuth, 0.0f, 0.0f, 1.0f);
                Matrix.multiplyMM(flipYTemp, 0, rotationMatrix, 0, flipYZ, 0);
            } else {
                Matrix.setRotateM(rotationMatrix, 0, GeoProtractorApp.setpoint2MagElevation, 1.0f, 0.0f, 0.0f);
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, flipYTemp, 0);
                Matrix.setRotateM(rotationMatrix, 0, GeoProtractorApp.setpoint2MagAzimuth, 0.0f, 0.0f, 1.0f);
                Matrix.multiplyMM(flipYTemp, 0, rotationMatrix, 0, flipYZ, 0);
            }

            Matrix.multiplyMM(flipYZ, 0, translationMatrix(0, 0, -5), 0, flipYTemp, 0);
            Matrix.multiplyMM(flipYTemp, 0, mvpMatrix, 0, flipYZ, 0);
            arcModel.draw(flipYTemp, 0.910f, 0.569f, 0.941f, 1.0f);
        }

        //Draw the tick marks.
        if (GeoProtractorApp.setpoint1Set || GeoProtractorApp.setpoint2Set)
        {
            // Must run before the interval is computed, because it sets angularDistance, rotX and
            // rotY, which the loop reads.
            float alignment = computeArcAngle();
            // Example: a 90 degree arc gives a 3 degree interval. Arcs under 21 degrees hit the
            // 0.7 floor below.
            float s = angularDistance / 30f;   //Tick interval degrees
            float o = 0.4f;  //Start and end offset degrees

            //Keep the ticks at least 0.7 degrees apart.
            if (s < 0.7f)
            {
                s = 0.7f;
            }

            // Ticks run from 0.4 to angularDistance - 0.4. For 90 degrees at 3 apart that is 0.4,
            // 3.4, ... 87.4, so 30 ticks. Arcs of 0.8 degrees or less, or a NaN distance, draw
            // none.
            for (float t = o; t < angularDistance - o; t += s)
            {
                Matrix.setIdentityM(scratch1, 0);

                Matrix.multiplyMM(flipYZ, 0, scaleMatrix(0.13f), 0, scratch1, 0);

                // The tick is stood up by -90 about X and pushed out 5. It is swung t degrees
                // along the arc, turned by the heading plus 180, then carried to the arc start by
                // rotX and rotY.
                Matrix.setRotateM(rotationMatrix, 0, -90.0f, 1.0f, 0.0f, 0.0f);
                float[] modelMatrix = flipYZ.clone();
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, modelMatrix, 0);
                Matrix.multiplyMM(flipYTemp, 0, translationMatrix(0, 0, 5), 0, flipYZ, 0);

                Matrix.setRotateM(rotationMatrix, 0, -t, 1.0f, 0.0f, 0.0f);
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, flipYTemp, 0);

                Matrix.setRotateM(rotationMatrix, 0, alignment + 180, 0.0f, 0.0f, 1.0f);
                modelMatrix = flipYZ.clone();
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, modelMatrix, 0);

                Matrix.setRotateM(rotationMatrix, 0, rotX, 1.0f, 0.0f, 0.0f);
                Matrix.multiplyMM(flipYTemp, 0, rotationMatrix, 0, flipYZ, 0);
                Matrix.setRotateM(rotationMatrix, 0, rotY, 0.0f, 0.0f, 1.0f);
                Matrix.multiplyMM(flipYZ, 0, rotationMatrix, 0, flipYTemp, 0);

                Matrix.multiplyMM(flipYTemp, 0, translationMatrix(0, 0, -5), 0, flipYZ, 0);
                Matrix.multiplyMM(flipYZ, 0, mvpMatrix, 0, flipYTemp, 0);

                //Both selections present: draw the ticks in yellow, else in grey.
                if (GeoProtractorApp.setpoint1Set && GeoProtractorApp.setpoint2Set)
                    tickModel.draw(flipYZ, 0.78f, 0.729f, 0.301f, 1.0f);
                else
                    tickModel.draw(flipYZ, 0.5F, 0.5F, 0.5F, 1.0F);
            }
        }
    }

    //Compute the spherical angle between the two selected directions.
    //Stores the angular distance in angularDistance and the start
    //rotation in rotX/rotY, and returns the heading of the arc.
    private float computeArcAngle()
    {
        // The a values are headings and the b values are tilts. Which stored fields supply them
        // depends on which selections exist and on sensorMode, matching the arcs drawn above.
        float a1;
        float a2;
        float b1;
        float b2;

        if (GeoProtractorApp.setpoint1Set && GeoProtractorApp.setpoint2Set)
        {
            if (GeoProtractorApp.sensorMode == 1) {
                a1 = GeoProtractorApp.setpoint1GyroAzimuth;
                a2 = GeoProtractorApp.setpoint2GyroAzimuth;
                b1 = GeoProtractorApp.setpoint1GyroElevation;
                b2 = GeoProtractorApp.setpoint2GyroElevation;
            } else {
                a1 = GeoProtractorApp.setpoint1MagAzimuth;
                a2 = GeoProtractorApp.setpoint2MagAzimuth;
                b1 = GeoProtractorApp.setpoint1MagElevation;
                b2 = GeoProtractorApp.setpoint2MagElevation;
            }
        }
        else if (GeoProtractorApp.setpoint1Set)
        {
            if (GeoProtractorApp.sensorMode == 1) {
                a1 = GeoProtractorApp.setpoint1GyroAzimuth;
                a2 = GeoProtractorApp.gyroAzimuth;
                b1 = GeoProtractorApp.setpoint1GyroElevation;
                b2 = GeoProtractorApp.gyroElevation;
            } else {
                a1 = GeoProtractorApp.setpoint1MagAzimuth;
                a2 = GeoProtractorApp.magAzimuth;
                b1 = GeoProtractorApp.setpoint1MagElevation;
                b2 = GeoProtractorApp.magElevation;
            }
        }
        else
        {
            if (GeoProtractorApp.sensorMode == 1) {
                a1 = GeoProtractorApp.gyroAzimuth;
                a2 = GeoProtractorApp.setpoint2GyroAzimuth;
                b1 = GeoProtractorApp.gyroElevation;
                b2 = GeoProtractorApp.setpoint2GyroElevation;
            } else {
                a1 = GeoProtractorApp.magAzimuth;
                a2 = GeoProtractorApp.setpoint2MagAzimuth;
                b1 = GeoProtractorApp.magElevation;
                b2 = GeoProtractorApp.setpoint2MagElevation;
            }
        }

        double alpha;
        float delta;

        double alp1;
        double b;
        double c;
        double a;
        double beta1;

        //Normalise the angles to a range of 0 to 360 degrees.
        while (a1 > 360)
            a1 -= 360;

        // The loops leave 360 itself unchanged, so headings end in 0..360 inclusive. A NaN passes
        // both tests untouched.
        while (a1 < 0)
            a1 += 360;

        while (a2 > 360)
            a2 -= 360;

        while (a2 < 0)
            a2 += 360;

        //Normalise the tilt angles to a range of 0 to 180 degrees.
        while (b1 > 180)
            b1 -= 180;

        while (b1 < 0)
            b1 += 180;

        while (b2 > 180)
            b2 -= 180;

        while (b2 < 0)
            b2 += 180;

        //Order the two directions so the first is the start of the arc.
        alpha = a2 - a1;
        // After the swap, a2 lies 0..180 degrees ahead of a1, possibly across 0. Example: a1 = 10,
        // a2 = 350 gives alpha 340, so they swap to a1 = 350, a2 = 10.
        if ((alpha > 180)
                || ((alpha < 0) && (alpha >= -180))) {
            delta = a1;
            a1 = a2;
            a2 = delta;
            delta = b1;
            b1 = b2;
            b2 = delta;
        }
        // This is the smaller heading gap, 0..180. Example: 350 and 10 give 340, folded to 20.
        alpha = Math.abs(a1 - a2);
        if (alpha > 180) alpha = 360 - alpha;
        rotX = b1;
        rotY = a1;
        alpha = Math.toRadians(alpha);

        // Equal headings: the arc runs straight along the meridian, towards the larger tilt at
        // heading 0 and otherwise at 180.
        if (alpha == 0)
        {
            angularDistance = Math.abs(b2 - b1);
            return (b2 > b1) ? 0 : 180;
        }

        //Convert the tilt angles to radians.
        double tilt1 = Math.toRadians(b1 - 90f);
        double tilt2 = Math.toRadians(b2 - 90f);

        //Spherical triangle equations giving the angular distance
        //between the two directions and the heading from the first.
        c = Math.abs(tilt2);
        // Right spherical triangle: cos a = cos(alpha) cos(c).
        a = Math.acos(Math.cos(alpha) * Math.cos(c));
        beta1 = Math.acos((Math.cos(c) - Math.cos(alpha) * Math.cos(a))
                / (Math.sin(alpha) * Math.sin(a)));
        // The tilts on the same side of level subtract beta1 from the right angle; opposite sides
        // add it.
        if ((tilt2 > 0) && (tilt1 > 0)) {
            alp1 = Math.PI / 2 - beta1;
        } else if ((tilt2 < 0) && (tilt1 < 0)) {
            alp1 = Math.PI / 2 - beta1;
        } else {
            alp1 = Math.PI / 2 + beta1;
        }
        c = Math.abs(tilt1);
        // The spherical cosine rule gives b, the angular distance between the two directions. It
        // is then reused to get the heading at the first direction.
        b = Math.acos(Math.cos(a) * Math.cos(c) + Math.sin(a)
                * Math.sin(c) * Math.cos(alp1));
        alp1 = Math.acos((Math.cos(a) - Math.cos(c) * Math.cos(b))
                / (Math.sin(c) * Math.sin(b)));
        if (tilt1 > 0) alp1 = Math.PI - alp1;

        angularDistance = (float) Math.toDegrees(b);
        return (float) Math.toDegrees(alp1);
    }

    /**
     * Column-major layout as used by android.opengl.Matrix, so elements 12..14 hold the
     * translation.
     */
    public float[] translationMatrix(float x, float y, float z)
    {
        float[] translation = new float[]
                {1.0f,0.0f,0.0f,0.0f,
                 0.0f,1.0f,0.0f,0.0f,
                 0.0f,0.0f,1.0f,0.0f,
                 0.0f,0.0f,0.0f,1.0f};

        translation[12]=x;
        translation[13]=y;
        translation[14]=z;
        return translation;
    }

    /**
     * Uniform scale on elements 0, 5 and 10, with w left at 1.
     */
    public float[] scaleMatrix(float a)
    {
        float[] scale = new float[]
                {0.0f,0.0f,0.0f,0.0f,
                 0.0f,0.0f,0.0f,0.0f,
                 0.0f,0.0f,0.0f,0.0f,
                 0.0f,0.0f,0.0f,1.0f};

        scale[10]=a;
        scale[5]=a;
        scale[0]=a;
        return scale;
    }

    //Calculate the aspect ratio and update the perspective
    //when a layout change occurs.
    @Override
    public void onSurfaceChanged(GL10 unused, int w, int h)
    {
        GLES20.glViewport(0, 0, w, h);

        // Casting before the divide keeps the fraction, e.g. 1080 / 1920 = 0.5625, not 0. A height
        // of 0 gives Infinity or NaN.
        aspectRatio = (float) w / h;

        //Generate a camera projection matrix.
        float viewAngle = GeoProtractorActivity.verticalViewAngle;
        // onDrawFrame recomputes the projection every frame, so this only covers the gap before
        // the first draw.
        Matrix.perspectiveM(projectionMatrix, 0, viewAngle, aspectRatio, 3, 10);
    }

    //Compile GLES20 shaders from code strings.
    public static int compileShader(final int type, final String code)
    {
        //Generate shader object.
        final int handle = GLES20.glCreateShader(type);

        //Pass the shader object and the code string to the compiler.
        GLES20.glShaderSource(handle, code);

        //Compile the code.
        GLES20.glCompileShader(handle);

        return handle;
    }

}
