package com.ralvalor.geoprotractor;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

// Shader program that renders a model in a flat colour without lighting.
public class FlatColourProgram
{
    /**
     * Vertex positions go through the MVP matrix unchanged, so the caller's matrix carries every
     * placement, scale and rotation.
     */
    private final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
            "attribute vec3 vPosition;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vec4(vPosition,1);" +
            "}";

    private final String fragmentShaderCode =
            "precision highp float;" +
            "uniform vec4 model_colour;" +
            "void main() {" +
            "  \tgl_FragColor = model_colour;" +
            "}";

    /**
     * Holds the first modelVertexCount floats of modelVertices, three per vertex. They are copied
     * once here, so later changes to modelVertices are not drawn.
     */
    private FloatBuffer vertexBuffer;

    private final int programHandle;

    private int positionLocation;
    private int matrixLocation;

    public FlatColourProgram()
    {
        //Prepare the vertex buffer.
        ByteBuffer bb_vertex = ByteBuffer.allocateDirect(GeoProtractorApp.modelVertexCount * 4);
        // A direct buffer in native byte order lets GL read the floats as they are. The size is 4
        // bytes per float.
        bb_vertex.order(ByteOrder.nativeOrder());
        vertexBuffer = bb_vertex.asFloatBuffer();
        // The buffer is rewound after this put so GL reads from the first vertex, not from the end
        // of the written data.
        vertexBuffer.put(Arrays.copyOfRange(GeoProtractorApp.modelVertices,0,GeoProtractorApp.modelVertexCount));
        ((Buffer) vertexBuffer).position(0);

        int vert = ShaderCompiler.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int frag = ShaderCompiler.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        //Link the vertex and fragment shaders into a GL program.
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vert);
        GLES20.glAttachShader(programHandle, frag);
        GLES20.glLinkProgram(programHandle);

        // Once the program is linked the shaders can be detached and deleted; the program keeps
        // the linked code.
        GLES20.glDetachShader(programHandle, vert);
        GLES20.glDetachShader(programHandle, frag);
        GLES20.glDeleteShader(vert);
        GLES20.glDeleteShader(frag);
    }

    /**
     * Must run on the GL thread with this program's context current. The vertex count passed to
     * glDrawArrays is modelVertexCount / 3, one vertex per three floats.
     */
    public void draw(float[] mvpMatrix, float r, float g, float b, float alpha)
    {
        //Switch to the given GL program.
        GLES20.glUseProgram(programHandle);

        //Pass the vertex buffer as an attribute to the shader.
        positionLocation = GLES20.glGetAttribLocation(programHandle, "vPosition");
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

        //Pass the colour value as a uniform parameter.
        float[] modelColour ={r, g, b, alpha};
        int colourLocation = GLES20.glGetUniformLocation(programHandle, "model_colour");
        GLES20.glUniform4fv(colourLocation, 1, modelColour, 0);

        //Pass the Model-View-Projection matrix as a uniform parameter.
        matrixLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);

        //Render the model.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, GeoProtractorApp.modelVertexCount / 3);
        GLES20.glDisableVertexAttribArray(positionLocation);
    }
}
