/*
 * Draws a fixed, small 3D mesh as flat-coloured triangles with OpenGL ES 2.0. The constructor
 * copies the hard-coded vertex positions into a direct buffer, then compiles, links and frees the
 * two shaders. It must run on a thread with a current GL context. Each draw call then binds that
 * buffer to the position attribute, uploads the caller's MVP matrix and colour, and draws every
 * vertex as triangles. The program handle and buffer are created once and reused on every call.
 */
package com.ralvalor.geoprotractor;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ProtractorPointerModel {

	
	
	/**
	 * Multiplies each position by uMVPMatrix with w fixed at 1, so the caller's matrix alone sets
	 * where the mesh lands on screen.
	 */
	private final String vertexShaderCode =
			"uniform mat4 uMVPMatrix;" + 
			"attribute vec3 vPosition;" +
			"void main() {" +
			// the matrix must be included as a modifier of gl_Position
			"  gl_Position = uMVPMatrix * vec4(vPosition,1);" +
			"}";
	
	
	
	/**
	 * Paints every fragment in the uniform colour at full opacity, so the mesh gets no lighting or
	 * shading.
	 */
	private final String fragmentShaderCode =
			"precision highp float;" +
			"uniform vec3 model_colour;" +
			"void main() {" +
			"  gl_FragColor = vec4(model_colour,1.0);" +
			"}";
	
		
	/**
	 * Filled once in the constructor and read by GL at each draw; it must stay at position 0 for
	 * the pointer set in draw.
	 */
	private FloatBuffer vertexBuffer;
	
	
	/**
	 * Packed xyz triples, each run of three vertices forming one triangle. There are 96 vertices
	 * (288 floats), so draw issues 96 vertices, which is 32 triangles. In the listed values x and
	 * z stay within 0.1 of the origin and y is either 0 or 0.02.
	 */
	float vertices[] = {
		-0.070711f	, 0.0f, -0.070711f	, -0.092388f	, 0.0f, -0.038268f	, -0.057085f	, 0.02f, -0.038143f	, 0.0f, 0.0f, -0.1f,
		-0.038268f	, 0.0f, -0.092388f	, -0.013394f	, 0.02f, -0.067336f	, 0.092388f	, 0.0f, -0.038268f	, 0.070711f	, 0.0f, -0.070711f,
		0.067336f	, 0.02f, -0.013394f	, 0.092388f	, 0.0f, 0.038268f	, 0.1f	, 0.0f, 0.0f		, 0.057084f	, 0.02f, 0.038143f,
		0.038268f	, 0.0f, 0.092388f	, 0.070711f	, 0.0f, 0.070711f	, 0.013394f	, 0.02f, 0.067336f	, -0.038268f	, 0.0f, 0.092388f,
		0.0f		, 0.0f, 0.1f		, -0.038143f	, 0.02f, 0.057084f	, -0.1f		, 0.0f, 0.0f		, -0.092388f	, 0.0f, 0.038268f,
		-0.067336f	, 0.02f, 0.013394f	, -0.092388f	, 0.0f, -0.038268f	, -0.1f		, 0.0f, 0.0f, 		-0.057085f	, 0.02f, -0.038143f,
		0.1f		, 0.0f, 0.0f		, 0.092388f	, 0.0f, -0.038268f	, 0.067336f	, 0.02f, -0.013394f,
		-0.038268f	, 0.0f, -0.092388f	, -0.070711f	, 0.0f, -0.070711f	, -0.013394f	, 0.02f, -0.067336f,
		0.070711f	, 0.0f, 0.070711f	, 0.092388f	, 0.0f, 0.038268f	, 0.057084f	, 0.02f, 0.038143f,
		0.0f		, 0.0f, 0.1f		, 0.038268f	, 0.0f, 0.092388f	, 0.013394f	, 0.02f, 0.067336f,
		-0.070711f	, 0.0f, 0.070711f	, -0.038268f	, 0.0f, 0.092388f	, -0.038143f	, 0.02f, 0.057084f,
		-0.092388f	, 0.0f, 0.038268f	, -0.070711f	, 0.0f, 0.070711f	, -0.067336f	, 0.02f, 0.013394f,
		0.070711f	, 0.0f, -0.070711f	, 0.038268f	, 0.0f, -0.092388f	, 0.038143f	, 0.02f, -0.057085f,
		0.038268f	, 0.0f, -0.092388f	, 0.0f		, 0.0f, -0.1f		, 0.038143f	, 0.02f, -0.057085f,
		-0.067336f	, 0.02f, 0.013394f	, -0.038143f	, 0.02f, 0.057084f	, 0.0f		, 0.0f, 0.0f,
		0.038143f	, 0.02f, -0.057085f	, -0.013394f	, 0.02f, -0.067336f	, 0.0f		, 0.0f, 0.0f,
		-0.038143f	, 0.02f, 0.057084f	, 0.013394f	, 0.02f, 0.067336f	, 0.0f		, 0.0f, 0.0f,
		0.013394f	, 0.02f, 0.067336f	, 0.057084f	, 0.02f, 0.038143f	, 0.0f	, 0.0f, 0.0f,
		0.057084f	, 0.02f, 0.038143f	, 0.067336f	, 0.02f, -0.013394f	, 0.0f	, 0.0f, 0.0f,
		0.067336f	, 0.02f, -0.013394f	, 0.038143f	, 0.02f, -0.057085f	, 0.0f	, 0.0f, 0.0f,
		-0.013394f	, 0.02f, -0.067336f	, -0.057085f	, 0.02f, -0.038143f	, 0.0f	, 0.0f, 0.0f,
		-0.057085f	, 0.02f, -0.038143f	, -0.067336f	, 0.02f, 0.013394f	, 0.0f	, 0.0f, 0.0f,
		0.070711f	, 0.0f, -0.070711f	, 0.038143f	, 0.02f, -0.057085f	, 0.067336f	, 0.02f, -0.013394f,
		0.1f		, 0.0f, 0.0f		, 0.067336f	, 0.02f, -0.013394f	, 0.057084f	, 0.02f, 0.038143f,
		0.070711f	, 0.0f, 0.070711f	, 0.057084f	, 0.02f, 0.038143f	, 0.013394f	, 0.02f, 0.067336f, 0.0f		, 0.0f, 0.1f,
		0.013394f	, 0.02f, 0.067336f	, -0.038143f	, 0.02f, 0.057084f	, -0.1f		, 0.0f, 0.0f,
		-0.067336f	, 0.02f, 0.013394f	, -0.057085f	, 0.02f, -0.038143f	, -0.070711f	, 0.0f, -0.070711f,
		-0.057085f	, 0.02f, -0.038143f	, -0.013394f	, 0.02f, -0.067336f	, -0.070711f	, 0.0f, 0.070711f,
		-0.038143f	, 0.02f, 0.057084f	, -0.067336f	, 0.02f, 0.013394f	, 0.0f			, 0.0f, -0.1f,
		-0.013394f	, 0.02f, -0.067336f	, 0.038143f	, 0.02f, -0.057085f
	};

	/**
	 * xyz triples of roughly unit length, for example 0.351978, 0.856085, -0.378457 squared sum to
	 * about 1.0.
	 */
	float normals[] = {
		-0.351978f	, 0.856085f, -0.378457f	, -0.484345f	, 0.856085f, -0.180356f	, -0.175542f	, 0.977447f, -0.117283f	, 0.018724f	, 0.856085f, -0.516495f,
		-0.214953f	, 0.856085f, -0.470014f	, -0.041169f	, 0.977447f, -0.207068f	, 0.470014f	, 0.856085f, -0.214953f	, 0.378457f	, 0.856085f, -0.351978f,
		0.207068f	, 0.977447f, -0.041169f	, 0.484345f	, 0.856085f, 0.180356f	, 0.516495f	, 0.856085f, 0.018724f	, 0.175542f	, 0.977447f, 0.117283f,
		0.214953f	, 0.856085f, 0.470014f	, 0.351978f	, 0.856085f, 0.378457f	, 0.041169f	, 0.977447f, 0.207068f	, -0.180356f	, 0.856085f, 0.484345f,
		-0.018724f	, 0.856085f, 0.516495f	, -0.117283f	, 0.977447f, 0.175542f	, -0.516496f	, 0.856085f, -0.018724f	, -0.470014f	, 0.856085f, 0.214953f,
		-0.207068f	, 0.977447f, 0.041169f	, -0.484345f	, 0.856085f, -0.180356f	, -0.516496f	, 0.856085f, -0.018724f	, -0.175542f	, 0.977447f, -0.117283f,
		0.516495f	, 0.856085f, 0.018724f	, 0.470014f	, 0.856085f, -0.214953f	, 0.207068f	, 0.977447f, -0.041169f,
		-0.214953f	, 0.856085f, -0.470014f	, -0.351978f	, 0.856085f, -0.378457f	, -0.041169f	, 0.977447f, -0.207068f,
		0.351978f	, 0.856085f, 0.378457f	, 0.484345f	, 0.856085f, 0.180356f	, 0.175542f	, 0.977447f, 0.117283f,
		-0.018724f	, 0.856085f, 0.516495f	, 0.214953f	, 0.856085f, 0.470014f	, 0.041169f	, 0.977447f, 0.207068f,
		-0.378457f	, 0.856085f, 0.351978f	, -0.180356f	, 0.856085f, 0.484345f	, -0.117283f	, 0.977447f, 0.175542f,
		-0.470014f	, 0.856085f, 0.214953f	, -0.378457f	, 0.856085f, 0.351978f	, -0.207068f	, 0.977447f, 0.041169f,
		0.378457f	, 0.856085f, -0.351978f	, 0.180356f	, 0.856085f, -0.484345f	, 0.117283f	, 0.977447f, -0.175542f,
		0.180356f	, 0.856085f, -0.484345f	, 0.018724f	, 0.856085f, -0.516495f	, 0.117283f	, 0.977447f, -0.175542f,
		-0.207068f	, 0.977447f, 0.041169f	, -0.117283f	, 0.977447f, 0.175542f	, 0.0f		, 1.0f, 0.0f,
		0.117283f	, 0.977447f, -0.175542f	, -0.041169f	, 0.977447f, -0.207068f	, 0.0f		, 1.0f, 0.0f,
		-0.117283f	, 0.977447f, 0.175542f	, 0.041169f	, 0.977447f, 0.207068f	, 0.0f		, 1.0f, 0.0f,
		0.041169f	, 0.977447f, 0.207068f	, 0.175542f	, 0.977447f, 0.117283f	, 0.0f		, 1.0f, 0.0f,
		0.175542f	, 0.977447f, 0.117283f	, 0.207068f	, 0.977447f, -0.041169f	, 0.0f	, 1.0f, 0.0f,
		0.207068f	, 0.977447f, -0.041169f	, 0.117283f	, 0.977447f, -0.175542f	, 0.0f	, 1.0f, 0.0f,
		-0.041169f	, 0.977447f, -0.207068f	, -0.175542f	, 0.977447f, -0.117283f	, 0.0f	, 1.0f, 0.0f,
		-0.175542f	, 0.977447f, -0.117283f	, -0.207068f	, 0.977447f, 0.041169f	, 0.0f	, 1.0f, 0.0f,
		0.378457f	, 0.856085f, -0.351978f	, 0.117283f	, 0.977447f, -0.175542f	, 0.207068f	, 0.977447f, -0.041169f,
		0.516495f	, 0.856085f, 0.018724f	, 0.207068f	, 0.977447f, -0.041169f	, 0.175542f	, 0.977447f, 0.117283f,
		0.351978f	, 0.856085f, 0.378457f	, 0.175542f	, 0.977447f, 0.117283f	, 0.041169f	, 0.977447f, 0.207068f,
		-0.018724f	, 0.856085f, 0.516495f	, 0.041169f	, 0.977447f, 0.207068f	, -0.117283f	, 0.977447f, 0.175542f,
		-0.516496f	, 0.856085f, -0.018724f	, -0.207068f	, 0.977447f, 0.041169f	, -0.175542f	, 0.977447f, -0.117283f,
		-0.351978f	, 0.856085f, -0.378457f	, -0.175542f	, 0.977447f, -0.117283f	, -0.041169f	, 0.977447f, -0.207068f,
		-0.378457f	, 0.856085f, 0.351978f	, -0.117283f	, 0.977447f, 0.175542f	, -0.207068f	, 0.977447f, 0.041169f,
		0.018724f	, 0.856085f, -0.516495f	, -0.041169f	, 0.977447f, -0.207068f	, 0.117283f	, 0.977447f, -0.175542f
	};
	
	
	
	/**
	 * Final and assigned once in the constructor, so every draw uses the same linked program.
	 */
	private final int program;
	 
	/**
	 * These handles refer to deleted shader objects once the constructor returns.
	 */
	int vertexShader;
	int fragmentShader;
	
	
	/**
	 * Both are looked up again on each draw call, so these fields only cache the latest lookup.
	 */
	private int positionHandle;
	private int mvpMatrixHandle;
	
	

	/**
	 * Every GLES20 call here acts on the GL context current on the calling thread, so this must be
	 * built on the render thread after the context exists.
	 */
	public ProtractorPointerModel(){
		
		
		
        // Four bytes per float: 288 floats give a 1152-byte direct buffer that GL can read outside
        // the Java heap.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        // GL reads the raw bytes in the device's own order, so native order is needed or the
        // floats would be garbled.
        bb.order(ByteOrder.nativeOrder());

        
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        // put leaves the position at 288; rewinding to 0 makes GL read from the first vertex
        // instead of past the data.
        vertexBuffer.position(0);
  
        
        // Both compiled shader handles must exist before attaching and linking below.
        vertexShader = ShaderCompiler.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        fragmentShader = ShaderCompiler.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
       
        
       
        
     	// create empty OpenGL ES Program
        program = GLES20.glCreateProgram();      
        
        
        // add the vertex shader to program
        GLES20.glAttachShader(program,vertexShader);
  
        // add the fragment shader to program
        GLES20.glAttachShader(program,fragmentShader);
  
        
        //link the shader program
        GLES20.glLinkProgram(program);
        
		
		// The linked program keeps its compiled code, so the shader objects can be detached and
		// deleted once linking is done.
		GLES20.glDetachShader(program, vertexShader);
		
		GLES20.glDetachShader(program, fragmentShader);
		
		GLES20.glDeleteShader(vertexShader);
		
		GLES20.glDeleteShader(fragmentShader);
		

	}
	
	
	
	/**
	 * Sets up state, issues one draw and disables the attribute again, so calls leave no attribute
	 * array enabled. Must be called on the GL thread after construction.
	 */
	public void draw(float[]mvpMatrix, float r, float g, float b, float a) {
				
				// Add the program to OpenGL environment
				GLES20.glUseProgram(program);
						
				// Prepare the triangle coordinate data and attach to vertex shader.
				// First we get the handle to the shader's vPosition member
				// then we enable generic vertex attribute array
				// then we put the triangle coordinate data into vPosition member
				positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
				// Without enabling, GL would use a constant attribute value rather than reading
				// the buffer.
				GLES20.glEnableVertexAttribArray(positionHandle);	
				// Three floats per vertex with stride 0 means tightly packed 12-byte vertices,
				// read straight from the client-side buffer when drawing.
				GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0 , vertexBuffer);
				
			    
			    //Get the handle to the shaders uMVPMatrix member
				mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
				
				// One matrix, no transpose (ES 2.0 accepts only false); the array is taken in
				// column-major order.
				GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
				
				
			
				// Only r, g and b are passed on, because the fragment shader sets alpha to 1.0
				// itself.
				float[] colour = {r,g,b};
				
				// Looked up by name on each call, like the other handles, rather than cached.
				int colourHandle = GLES20.glGetUniformLocation(program, "model_colour");
				
				// The uniform stays set in this program until changed, so each call overwrites the
				// previous colour.
				GLES20.glUniform3fv(colourHandle, 1, colour, 0);
				
				
				// Draw the triangles
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertices.length/3);

				
				// Disable Arrays for the coordinate data
				GLES20.glDisableVertexAttribArray(positionHandle);

	}
}
