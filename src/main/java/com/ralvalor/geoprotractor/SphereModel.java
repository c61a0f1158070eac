package com.ralvalor.geoprotractor;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class SphereModel {

	
	private FloatBuffer vertexBuffer;

	int vertexCount = 0;
	  
	float colour[] = {0.1f,0.6f,0.7f,1.0f};
	
	
	private final String vertexShaderCode = 
			"uniform mat4 uMVPMatrix;" +
			"attribute vec3 vPosition;" +
			"varying vec3 v_Position;" +
			"attribute vec3 iNormal;" +
        	"void main() {" +
            // the matrix must be included as a modifier of gl_Position
			"\t  gl_Position = uMVPMatrix * vec4(vPosition,1);" +
        	"}";
	                                				
	
      
	private final String fragmentShaderCode =
	
			"precision highp float;" +
			"uniform vec4 sphere_colour;" +
			"void main() {" +
			
			
			"  \tgl_FragColor = sphere_colour;" +
			"}";
	
   	/**
   	 * Sized exactly for the two loops below. Meridians give 18 circles × 181 steps × 6 floats =
   	 * 19548, and latitudes give 17 × 181 × 6 = 18462, for a total of 38010. Changing any loop step
   	 * or range requires resizing this array.
   	 */
   	float vertices[] = new float[38010];
		
	private final int program;
	 
	int vertexShader;
	int fragmentShader;
	
	
	private int positionHandle;
	private int mvpMatrixHandle;
	private int colourHandle;
	
	

	public SphereModel(){

		//360 degree globe
		vertexCount = 0;
		// circles through the poles, one every 10 degrees, as line segments
		for (int i=0; i < 180; i+=10) {
	
			float x = (float) Math.cos(0);  
		    float y = (float) Math.sin(0);

		    double angle = (float)i/180*Math.PI;
		    float cosAngle = (float) Math.cos(angle);
		    float sinAngle = (float) Math.sin(angle);

		    float x1 = x*cosAngle;
			float y1 = y;
		    float z1 = x*sinAngle;

				
			    // The j range 0..360 inclusive with step 2 gives 181 segments. The first segment
			    // starts and ends at the same point, so it has zero length; the segment at j=360
			    // closes the circle.
			    for (int j=0; j<361; j+=2) {

			    	double angle2 = (float)j/180*Math.PI;
			    	float cosAngle2 = (float) Math.cos(angle2);
			    	float x2 = cosAngle2*cosAngle;
			    	float z2 = cosAngle2*sinAngle;
			    	float y2 = (float) Math.sin(angle2);  
			    	// Each step writes both endpoints, because GL_LINES takes vertices in
			    	// independent pairs rather than as a strip.
			    	vertices[vertexCount] = x1;
			    	vertexCount++;
				    // Coordinates are stored as (x, z, y), so the computed height ends up as the
				    // third component of each vertex.
				    vertices[vertexCount] = z1;
				    vertexCount++;
				    vertices[vertexCount] = y1;
				    vertexCount++;
				    vertices[vertexCount] = x2;
				    vertexCount++;
				    vertices[vertexCount] = z2;
				    vertexCount++;
				    vertices[vertexCount] = y2;
				    vertexCount++;

			    	x1 = x2;

				    z1 = z2;

				    y1 = y2;

				}
		    
			}
		
		
		// circles of latitude from -80 to 80 degrees, as line segments
		for (int i=-80; i<81; i+=10) {
			
			// s is the circle radius at this latitude, and ht is its height along the axis.
			double s = (float) Math.cos((float)i/180*Math.PI);
			float ht = (float) Math.sin((float)i/180*Math.PI);
			
			float x = (float) (s*Math.cos(0));
	        float z = (float) (s*Math.sin(0));
		    	
		    float y = ht;

		    float x1 = x;
		    float z1 = z;
		    float y1 = y;
			
			float x2;
			float z2;
			float y2;

				for (int j=0; j<361; j+=2) {
				    x2 = (float) (s*(Math.cos((float)j/180*Math.PI)));
				    z2 = (float) (s*(Math.sin((float)j/180*Math.PI)));
				    y2 = ht;
					vertices[vertexCount] = x1;
					vertexCount++;
					vertices[vertexCount] = z1;
					vertexCount++;
					vertices[vertexCount] = y1;
					vertexCount++;
					vertices[vertexCount] = x2;
					vertexCount++;
					vertices[vertexCount] = z2;
					vertexCount++;
					vertices[vertexCount] = y2;
					vertexCount++;
	            
					x1 = x2;
					z1 =z2;
					y1 = y2;
					
				}

	    
		}
		
        // vertexCount counts floats here, not vertices, so the buffer size is vertexCount × 4
        // bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexCount * 4);
        bb.order(ByteOrder.nativeOrder());

        
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(Arrays.copyOfRange(vertices, 0, vertexCount));
        vertexBuffer.position(0);
  
        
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
        
		
		GLES20.glDetachShader(program, vertexShader);
		
		GLES20.glDetachShader(program, fragmentShader);
		
		GLES20.glDeleteShader(vertexShader);
		
		GLES20.glDeleteShader(fragmentShader);
		

	}
	
	
	
	public void draw(float[]mvpMatrix, float r, float g, float b, float a) {
				
				// Add the program to OpenGL environment
				GLES20.glUseProgram(program);
						
				// Prepare the line coordinate data and attach to vertex shader.
				// First we get the handle to the shader's vPosition member
				// then we enable generic vertex attribute array
				// then we put the line coordinate data into vPosition member
				positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
				GLES20.glEnableVertexAttribArray(positionHandle);	
				GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0 , vertexBuffer);
				
				// This upload of the field colour is replaced by the second sphere_colour upload
				// below before the draw, so the r, g, b, a arguments decide the colour.
				GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "sphere_colour"), 1, colour, 0);
			 
			   
			    
			    //Get the handle to the shaders uMVPMatrix member
				mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
				
				GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
			
				float[] c = {r,g,b,a};
				
				colourHandle = GLES20.glGetUniformLocation(program, "sphere_colour");
				
				GLES20.glUniform4fv(colourHandle, 1, c, 0);
				

				// Draw the lines
				
					GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount/3);

				
				// Disable Arrays for the coordinate data
				GLES20.glDisableVertexAttribArray(positionHandle);

	}
}
