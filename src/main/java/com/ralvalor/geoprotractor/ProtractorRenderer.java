package com.ralvalor.geoprotractor;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

// Setpoint marker: a ring of radius 1 in the XY plane, drawn as line segments.
public class ProtractorRenderer {

	
	/**
	 * Holds the 216 floats built in the constructor; set to read from index 0 before each draw.
	 */
	private FloatBuffer vertexBuffer;

	/**
	 * Counts floats, not vertices: 216 once the constructor ends, so draw passes 216 / 3 = 72
	 * vertices.
	 */
	int vertexCount = 0;
	
	
	private final String vertexShaderCode = 
			"uniform mat4 uMVPMatrix;" +
			"attribute vec3 vPosition;" +
        	"void main() {" +
			"\t  gl_Position = uMVPMatrix * vec4(vPosition,1);" +
        	"}";
	
	
	private final String fragmentShaderCode =
			"precision highp float;" +
			"uniform vec4 marker_colour;" +
			"void main() {" +
			"  \tgl_FragColor = marker_colour;" +
			"}";
	
   	/**
   	 * 36 segments of 10 degrees, each stored as its two endpoints: 36 × 6 = 216 floats.
   	 */
   	float vertices[] = new float[216];
		
	private final int program;
	 
	int vertexShader;
	int fragmentShader;
	
	
	private int positionHandle;
	private int mvpMatrixHandle;
	private int colourHandle;
	
	

	public ProtractorRenderer(){

		// circle around the Z axis, facing the eye once the renderer places it
		vertexCount = 0;
		// 36 steps of 10 degrees, 6 floats each, fill the 216-float array exactly. A smaller step
		// needs a larger array.
		for (int j=0; j<360; j+=10) {
			// Degrees to radians, e.g. j = 90 gives PI / 2. The last segment ends at 360, the same
			// point as 0, so the ring closes.
			double angle1 = (float)j/180*Math.PI;
			double angle2 = (float)(j+10)/180*Math.PI;
			vertices[vertexCount] = (float) Math.cos(angle1);
			vertexCount++;
			vertices[vertexCount] = (float) Math.sin(angle1);
			vertexCount++;
			vertices[vertexCount] = 0.0f;
			vertexCount++;
			vertices[vertexCount] = (float) Math.cos(angle2);
			vertexCount++;
			vertices[vertexCount] = (float) Math.sin(angle2);
			vertexCount++;
			vertices[vertexCount] = 0.0f;
			vertexCount++;
		}
		
        // 4 bytes per float: 216 × 4 = 864 bytes. The buffer is direct because GL reads it outside
        // the Java heap.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexCount * 4);
        // GL reads the floats in the device's byte order.
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        // put() leaves the position at the end; GL reads from the buffer's position, so it goes
        // back to the first vertex.
        vertexBuffer.position(0);
  
        // Every GL call here needs a current GL context, so the renderer must be built on the GL
        // thread.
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
		
		// Once linked, the program keeps its own code. Detaching and deleting the shaders frees
		// them without breaking the program.
		GLES20.glDetachShader(program, vertexShader);
		
		GLES20.glDetachShader(program, fragmentShader);
		
		GLES20.glDeleteShader(vertexShader);
		
		GLES20.glDeleteShader(fragmentShader);

	}
	
	
	
	public void draw(float[]mvpMatrix, float r, float g, float b, float a) {
				
				// Add the program to OpenGL environment
				GLES20.glUseProgram(program);
						
				// Prepare the line coordinate data and attach to vertex shader.
				positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
				GLES20.glEnableVertexAttribArray(positionHandle);	
				// Stride 0 means tightly packed triples, x, y, z, as written in the constructor.
				GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0 , vertexBuffer);
			    
			    //Get the handle to the shaders uMVPMatrix member
				mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
				
				GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
			
				float[] c = {r,g,b,a};
				
				colourHandle = GLES20.glGetUniformLocation(program, "marker_colour");
				
				GLES20.glUniform4fv(colourHandle, 1, c, 0);

				// Draw the lines
				GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount/3);
				
				// Disable Arrays for the coordinate data
				GLES20.glDisableVertexAttribArray(positionHandle);

	}
}
