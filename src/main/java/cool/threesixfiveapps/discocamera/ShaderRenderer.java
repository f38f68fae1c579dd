/*
 * Draws live camera frames through a swappable fragment shader and can save one rendered frame as
 * a JPEG. Frames arrive through setFrame; on the GL thread onDrawFrame uploads the luminance plane
 * to texture 0 and the interleaved chroma plane to texture 1, the shader converts them to RGB, and
 * a full-screen quad is drawn, plus an optional mini viewfinder. Shader swaps and capture requests
 * are set from other threads under this object's monitor and picked up on the next frame. A
 * capture draws into an offscreen framebuffer, reads it back and leaves the file writing to
 * SaveBitmapThread. onSurfaceCreated must run before drawing, and setFrameSize before the first
 * upload.
 */
package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class ShaderRenderer
  implements GLSurfaceView.Renderer
{
  /**
   * Full-screen quad in clip space, listed top-left, bottom-left, bottom-right, top-right; the
   * identity matrix passes it through unchanged.
   */
  private static final float[] QUAD_VERTICES = { -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, -1.0F, 1.0F, 1.0F };
  /**
   * A smaller quad in the upper left of the screen, x from -0.8 to -0.3 and y from 0.1 to 0.6,
   * used for the mini viewfinder.
   */
  private static final float[] OVERLAY_VERTICES = { -0.8F, 0.6F, -0.8F, 0.1F, -0.3F, 0.1F, -0.3F, 0.6F };
  /**
   * Two triangles, 0-1-2 and 0-2-3, which cover either quad.
   */
  private static final short[] INDICES = { 0, 1, 2, 0, 2, 3 };
  private static String TAG = "OpenGLRenderer";
  /**
   * Texture units 0 to 4 back the samplers tex0 to tex4; only textures 0 and 1 are given storage
   * here.
   */
  private static int textureCount = 5;
  private float mouseX;
  private float mouseY;
  private float variablePar1;
  private ByteBuffer frameBuffer;
  private FloatBuffer vertexBuffer;
  private FloatBuffer overlayVertexBuffer;
  private FloatBuffer texCoordBuffer;
  private ShortBuffer indexBuffer;
  private int programId;
  private int vertexLocation;
  private int texCoordLocation;
  private int matrixLocation;
  private int timeLocation;
  private int mouseLocation;
  private int resolutionLocation;
  private int maxTexCoordLocation;
  private int variablePar1Location;
  private int shaderModeLocation;
  private int tex0Location;
  private int tex1Location;
  private int tex2Location;
  private int tex3Location;
  private int tex4Location;
  private int frameWidth;
  private int frameHeight;
  /**
   * Fraction of the maxWidth x maxHeight textures that a frame fills; it is used as the far
   * texture coordinate and passed to the shader as maxTexCoordIn.
   */
  private float scaleX;
  private float scaleY;
  /**
   * Set by setFrame and cleared once onDrawFrame has handled it, so each setFrame leads to at most
   * one upload.
   */
  private boolean frameAvailable;
  /**
   * Held by onDrawFrame while it reads frameBuffer; getFrameLock hands it out, so a producer that
   * takes it keeps the buffer from being read mid-change.
   */
  private ReentrantLock frameLock;
  private int[] pixels;
  private StorageHelper storage;
  private GalleryItem pendingShader;
  /**
   * Copy of the chroma plane, sized by setFrameSize and refilled from frameBuffer on each upload.
   */
  private byte[] chromaBytes;
  private float[] texCoords;
  private float[] mvpMatrix;
  private int[] textureIds;
  private int fragmentShader;
  /**
   * Surface size from onSurfaceChanged; also the size of a capture and of the saved image.
   */
  int viewWidth;
  int viewHeight;
  /**
   * Set by requestCapture and cleared by onDrawFrame after the readback; while it is set, a frame
   * is drawn offscreen.
   */
  private boolean capturing;
  private long startTime;
  private int filter;
  MediaScannerConnection scanner;
  private int[] framebufferId;
  private int[] framebufferTextureId;
  Context context;
  Handler handler;
  
  /**
   * The Handler binds to the constructing thread's Looper, so results posted through it by
   * SaveBitmapThread run on that thread. The filter choice is applied to both camera textures in
   * onSurfaceCreated.
   */
  public ShaderRenderer(Context context, boolean linearFiltering)
  {
    this.mouseX = 0.0F;
    this.mouseY = 0.0F;
    this.variablePar1 = 0.0F;
    this.frameBuffer = null;
    this.vertexBuffer = null;
    this.overlayVertexBuffer = null;
    this.texCoordBuffer = null;
    this.indexBuffer = null;
    this.tex0Location = -1;
    this.tex1Location = -1;
    this.tex2Location = -1;
    this.tex3Location = -1;
    this.tex4Location = -1;
    this.frameWidth = 0;
    this.frameHeight = 0;
    this.scaleX = 1.0F;
    this.scaleY = 1.0F;
    this.capturing = false;
    this.chromaBytes = null;
    this.pendingShader = null;
    this.fragmentShader = -1;
    this.startTime = 0L;
    this.scanner = null;
    this.framebufferId = new int[1];
    this.framebufferTextureId = new int[1];
    this.texCoords = new float[] { 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F };
    this.mvpMatrix = new float[16];
    this.textureIds = new int[textureCount];
    this.handler = new Handler();
    this.pixels = null;
    this.frameAvailable = false;
    this.programId = -1;
    this.viewWidth = 0;
    this.viewHeight = 0;
    this.context = context;
    this.frameLock = new ReentrantLock();
    this.storage = StorageHelper.getInstance(context);
    // GL_LINEAR when requested, otherwise GL_NEAREST
    if (linearFiltering) {
    	this.filter = GLES20.GL_LINEAR;
    } else {
    	this.filter = GLES20.GL_NEAREST;
    }
  }
  
  /**
   * Returns the shader id, or 0 if creation or compilation fails; a failed shader is deleted after
   * its log is written.
   */
  private static int compileShader(int type, String source)
  {
    int shader = GLES20.glCreateShader(type);
    if (shader != 0)
    {
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      int[] compiled = new int[1];
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
      if (compiled[0] == 0)
      {
        Log.e(TAG, "Could not compile shader " + type + ":");
        Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
        GLES20.glDeleteShader(shader);
        shader = 0;
      }
    }
    return shader;
  }
  
  /**
   * Returns a linked program id, or 0 if either shader fails to compile or linking fails. The
   * fragment shader id is kept in the fragmentShader field.
   */
  private int createProgram(String vertexSource, String fragmentSource)
  {
    int program = 0;
    int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
    if (vertexShader == 0) {
    	Log.e(TAG, "Error loading vertex shader");
    } else {
    	this.fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
    	if (this.fragmentShader == 0)
    	{
    		Log.e(TAG, "Error loading fragment shader");
    	} else {
    		program = GLES20.glCreateProgram();
    		if (program != 0)
    		{
    			GLES20.glAttachShader(program, vertexShader);
    			checkGlError("glAttachShader");
    			GLES20.glAttachShader(program, fragmentShader);
    			checkGlError("glAttachShader");
    			GLES20.glLinkProgram(program);
    			int[] linkStatus = new int[1];
    			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
    			if (linkStatus[0] != GLES20.GL_TRUE)
    			{
    				Log.e(TAG, "Could not link program: ");
    				Log.e(TAG, GLES20.glGetProgramInfoLog(program));
    				GLES20.glDeleteProgram(program);
    				program = 0;
    			}
    		}
    	}
    	// Both shaders are freed with the program they are attached to; 0 is ignored.
    	GLES20.glDeleteShader(vertexShader);
    	GLES20.glDeleteShader(this.fragmentShader);
    }
    return program;
  }
  
  /**
   * glGetError returns one flag per call, so only the first pending error is logged and any others
   * remain for later checks.
   */
  private static void checkGlError(String operation)
  {
    int error = GLES20.glGetError();
    if (error != GLES20.GL_NO_ERROR) {
      Log.e(TAG, operation + ": glError " + error);
    }
  }
  
  /**
   * Needs a linked programId. vertex, texCoord and matrix must exist or a RuntimeException is
   * thrown, so every shader source must declare them; the other uniforms may be absent and stay
   * -1, and GL ignores glUniform calls at location -1.
   */
  private void fetchLocations()
  {
    this.vertexLocation = GLES20.glGetAttribLocation(this.programId, "vertex");
    checkGlError("glGetAttribLocation aPosition");
    if (this.vertexLocation == -1) {
      throw new RuntimeException("Could not get attrib location for aPosition");
    }
    this.texCoordLocation = GLES20.glGetAttribLocation(this.programId, "texCoord");
    checkGlError("glGetAttribLocation aTextureCoord");
    if (this.texCoordLocation == -1) {
      throw new RuntimeException("Could not get attrib location for aTextureCoord");
    }
    this.matrixLocation = GLES20.glGetUniformLocation(this.programId, "matrix");
    checkGlError("glGetUniformLocation matrix");
    if (this.matrixLocation == -1) {
      throw new RuntimeException("Could not get attrib location for matrix");
    }
    this.timeLocation = GLES20.glGetUniformLocation(this.programId, "timeIn");
    this.mouseLocation = GLES20.glGetUniformLocation(this.programId, "mouseIn");
    this.resolutionLocation = GLES20.glGetUniformLocation(this.programId, "resolutionIn");
    this.maxTexCoordLocation = GLES20.glGetUniformLocation(this.programId, "maxTexCoordIn");
    this.shaderModeLocation = GLES20.glGetUniformLocation(this.programId, "shaderModeIn");
    this.variablePar1Location = GLES20.glGetUniformLocation(this.programId, "variablePar1In");
    this.tex0Location = GLES20.glGetUniformLocation(this.programId, "tex0");
    this.tex1Location = GLES20.glGetUniformLocation(this.programId, "tex1");
    this.tex2Location = GLES20.glGetUniformLocation(this.programId, "tex2");
    this.tex3Location = GLES20.glGetUniformLocation(this.programId, "tex3");
    this.tex4Location = GLES20.glGetUniformLocation(this.programId, "tex4");
  }
  
  public final synchronized void requestCapture()
  {
	this.capturing = true;
  }
  
  /**
   * Must be called with the size of the incoming frames before they are uploaded, since the upload
   * reads exactly width x height luma bytes and then chromaBytes.length chroma bytes. For 640x480,
   * chromaBytes holds 460800 - 307200 = 153600 bytes, which is 320x240 texels at two bytes each.
   */
  public final void setFrameSize(int width, int height)
  {
    this.frameWidth = width;
    this.frameHeight = height;
    this.chromaBytes = new byte[(int)(this.frameWidth * this.frameHeight * 1.5D) - width * height];
    // For a 640x480 frame in 1024x512 textures, scaleX = 0.625 and scaleY = 0.9375, so the quad
    // samples only the filled corner.
    this.scaleX = (float) width / MainViewActivity.maxWidth;
    this.scaleY = (float) height / MainViewActivity.maxHeight;
    // The coordinates follow QUAD_VERTICES: the top-left corner takes (0,0), so the first row of
    // the frame appears at the top of the screen.
    this.texCoords = new float[] { 0.0F, 0.0F, 0.0F, this.scaleY, this.scaleX, this.scaleY, this.scaleX, 0.0F };
    // Rebuilt because the coordinates changed; onSurfaceCreated also builds this buffer from
    // texCoords, so either order keeps the latest size.
    this.texCoordBuffer = ByteBuffer.allocateDirect(this.texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    this.texCoordBuffer.put(this.texCoords).position(0);
  }
  
  public final synchronized void setScanner(MediaScannerConnection scanner)
  {
    this.scanner = scanner;
  }
  
  /**
   * startTime restarts so that timeIn counts from zero for the new shader; the program itself is
   * built on the GL thread in onDrawFrame.
   */
  public final synchronized void setShader(GalleryItem shader)
  {
	  this.pendingShader = shader;
	  this.startTime = System.currentTimeMillis();
  }
  
  /**
   * No lock is taken here; onDrawFrame checks frameBuffer again under frameLock and this object's
   * monitor before uploading.
   */
  public final void setFrame(ByteBuffer frame)
  {
    this.frameBuffer = frame;
    this.frameAvailable = true;
  }
  
  /**
   * Converts this.pixels, as left by the last capture, to a Bitmap and writes it as a JPEG at
   * quality 80 to the path from storage.nextFileName. pixels must hold at least width x height
   * values.
   */
  public final String saveBitmap(int width, int height)
  {
	  int[] converted = new int[width * height];
	  // glReadPixels returns rows bottom-up with RGBA bytes, which on a little-endian device read
	  // as 0xAABBGGRR ints; for 0xFF332211 the conversion gives 0xFF112233, the ARGB layout that
	  // Bitmap expects.
	  for (int row = 0; row < height; row++)
	  {
		  for (int col = 0; col < width; col++)
		  {
			  int pixel = this.pixels[row * width + col];
			  // flip vertically and swap the red and blue channels
			  converted[(height - row - 1) * width + col] = pixel & ~0xFF00FF | pixel << 16 & 0xFF0000 | pixel >> 16 & 0xFF;
		  }
	  }
	  // RGB_565 drops alpha and keeps 5, 6 and 5 bits for red, green and blue.
	  Bitmap bitmap = Bitmap.createBitmap(converted, width, height, Bitmap.Config.RGB_565);

	  // Stays "FAILED" only until nextFileName supplies a path.
	  String retVal = "FAILED";
	  try
	  {
		  File storageDir = Environment.getExternalStorageDirectory();
		  new File(storageDir, "ShaderFX").mkdirs();
		  retVal = this.storage.nextFileName("jpg");
		  File outFile = new File(retVal);
		  FileOutputStream outputStream = new FileOutputStream(outFile);
		  bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
		  try
		  {
			  // Flush and close failures are printed and leave the returned path unchanged.
			  outputStream.flush();
		  }
		  catch (IOException flushException)
		  {
			  flushException.printStackTrace();
		  }
		  try
		  {
			  outputStream.close();
		  }
		  catch (IOException closeException)
		  {
			  closeException.printStackTrace();
		  }
	  }
	  catch (FileNotFoundException e)
	  {
		  e.printStackTrace();
	  }
	  return retVal;
  }
  
  public final synchronized void resetVariablePar1()
  {
    // The value reaches the shader as variablePar1In on the next drawn frame.
    this.variablePar1 = 1.0F;
  }
  
  public final ReentrantLock getFrameLock()
  {
    return this.frameLock;
  }
  
  @Override
  public final void onDrawFrame(GL10 gl)
  {
	  // Swapping programs needs the GL context, so it happens here rather than in setShader.
	  if (this.pendingShader != null)
	  {
		  // Taken and cleared under the lock, so a shader set meanwhile waits for the next frame.
		  GalleryItem shader;
		  synchronized (this) { shader = this.pendingShader; this.pendingShader = null; }
		  // The old program is deleted first; GL ignores a name of 0.
		  GLES20.glDeleteProgram(this.programId);
		  // Same vertex shader as in onSurfaceCreated; only the fragment source comes from the
		  // item.
		  String vertexShader = "#ifdef GL_ES\nprecision highp float;\n#endif\n\nattribute highp vec4 vertex;\nattribute highp vec4 texCoord;\nuniform mediump mat4 matrix;\nvarying highp vec4 texc;\nvoid main(void)\n{\n    gl_Position = matrix * vertex;\n    texc = texCoord;\n}\n";
		  String fragmentShader = shader.shaderSource;
		  programId = createProgram(vertexShader, fragmentShader);
		  Log.i(TAG, "Shader-Program: " + programId);
		  // Program 0 has no locations to fetch; it draws nothing.
		  if (programId != 0) {
			  fetchLocations();
		  }
	  }
	  // A capture frame renders into the offscreen texture at the surface size instead of to the
	  // screen.
	  if (this.capturing)
	  {
		  GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId[0]);
		  GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.framebufferTextureId[0], 0);
			  if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
				  Log.e(TAG, "++++++++++++++++++ GL_FRAMEBUFFER_COMPLETE FAILED");
			  }
			  GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
	  }
	  GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	  GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
	  GLES20.glUseProgram(this.programId);
	  checkGlError("glUseProgram");
	  // Each sampler is tied to its texture unit on every frame, so a newly built program gets the
	  // same binding.
	  GLES20.glUniform1i(this.tex0Location, 0);
	  GLES20.glUniform1i(this.tex1Location, 1);
	  GLES20.glUniform1i(this.tex2Location, 2);
	  GLES20.glUniform1i(this.tex3Location, 3);
	  GLES20.glUniform1i(this.tex4Location, 4);
	  if (this.frameAvailable)
	  {
		  this.frameLock.lock();
			  // frameBuffer is checked again inside the monitor, because setFrame writes it
			  // without taking one.
			  if (this.frameBuffer != null){
        synchronized (this)
        {
          if (this.frameBuffer != null)
          {
            // luminance plane into texture 0, interleaved chroma plane into texture 1
            int lumaSize = this.frameWidth * this.frameHeight;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
            // Luma fills the top-left frameWidth x frameHeight area of the full-size texture 0.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, this.frameWidth, this.frameHeight, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, this.frameBuffer.position(0));
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[1]);
            // The chroma plane starts right after the luma bytes; get throws
            // BufferUnderflowException if fewer than chromaBytes.length bytes remain.
            this.frameBuffer.position(lumaSize);
            this.frameBuffer.get(this.chromaBytes);
            // Two bytes per texel hold the interleaved chroma pair read by the shader's .ar swizzle.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, this.frameWidth / 2, this.frameHeight / 2, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(this.chromaBytes));
          }
        }
			  }
			  this.frameLock.unlock();
			  this.frameAvailable = false;}
	  // Two components per vertex.
	  GLES20.glVertexAttribPointer(this.vertexLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
	  GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
	  GLES20.glEnableVertexAttribArray(this.vertexLocation);
	  GLES20.glEnableVertexAttribArray(this.texCoordLocation);
	  // resolutionIn is the frame size, not the surface size.
	  GLES20.glUniform2f(this.resolutionLocation, this.frameWidth, this.frameHeight);
	  // Seconds since the last setShader or surface creation: 2500 ms gives timeIn = 2.5.
	  float elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000.0F;
	  GLES20.glUniform1f(this.timeLocation, elapsedSeconds);
	  GLES20.glUniform2f(this.maxTexCoordLocation, this.scaleX, this.scaleY);
	  GLES20.glUniform2f(this.mouseLocation, this.mouseX, this.mouseY);
	  GLES20.glUniformMatrix4fv(this.matrixLocation, 1, false, this.mvpMatrix, 0);
	  GLES20.glUniform1f(this.variablePar1Location, this.variablePar1);
	  // shaderModeIn is 0 for the main quad and 1 for the mini viewfinder; the default shader does
	  // not read it.
	  GLES20.glUniform1f(this.shaderModeLocation, 0.0F);
	  GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
	  checkGlError("glDrawArrays");
	  // The overlay is left out of capture frames, so saved images show only the full-screen quad.
	  if ((!this.capturing) && (this.storage.showMiniViewfinder))
	  {
		  GLES20.glUniform1f(this.shaderModeLocation, 1.0F);
		  // Only the vertex pointer changes; texture coordinates and indices are shared, so the
		  // overlay shows the same image shrunk into the smaller quad, and the next frame sets the
		  // full quad again.
		  GLES20.glVertexAttribPointer(this.vertexLocation, 2, GLES20.GL_FLOAT, false, 0, this.overlayVertexBuffer);
		  GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
	  }
	  if (this.capturing)
	  {
		  // read back the rendered frame and save it on a worker thread
		  int pixelCount = this.viewWidth * this.viewHeight;
		  // The readback array grows only when the surface needs more pixels than it holds and is
		  // reused otherwise.
		  if ((this.pixels == null) || (this.pixels.length < pixelCount))
		  {
			  this.pixels = new int[pixelCount];
		  }
		  IntBuffer pixelBuffer = IntBuffer.wrap(this.pixels);
		  pixelBuffer.position(0);
		  // This reads the offscreen framebuffer before it is unbound.
		  GLES20.glReadPixels(0, 0, this.viewWidth, this.viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
		  // Restores the normal viewport and the screen framebuffer before capturing is cleared,
		  // so the next frame draws on screen.
		  GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
		  GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		  this.capturing = false;
		  // File writing runs on a worker so the GL thread is not held up; the worker reads
		  // this.pixels afterwards.
		  new SaveBitmapThread(this).start();
	  }
  }
  
  @Override
  public final void onSurfaceChanged(GL10 gl, int width, int height)
  {
	  // Kept for the capture viewport, the readback size and the saved image size.
	  this.viewWidth = width;
	  this.viewHeight = height;
	  GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
  }
  
  @Override
  public final void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
	  String vertexShader = "#ifdef GL_ES\nprecision highp float;\n#endif\n\nattribute highp vec4 vertex;\nattribute highp vec4 texCoord;\nuniform mediump mat4 matrix;\nvarying highp vec4 texc;\nvoid main(void)\n{\n    gl_Position = matrix * vertex;\n    texc = texCoord;\n}\n";
	  // The default fragment shader converts video-range YUV to RGB: luma is shifted down by
	  // 0.0625 and scaled by 1.1643, chroma is centred on 0.5, and texc/2 reads chroma at half
	  // resolution. Sampling the LUMINANCE_ALPHA texture as .ar takes u from the second byte of
	  // each pair and v from the first.
	  String fragmentShader = "#ifdef GL_ES\nprecision highp float;\n#endif\n\nvarying highp vec4 texc;\nuniform mediump vec2 resolutionIn;\nuniform mediump vec2 mouseIn;\nuniform mediump float timeIn;\nuniform mediump float variablePar1In;\nuniform mediump float shaderModeIn;\nuniform mediump vec2 maxTexCoordIn;\nuniform sampler2D tex0;\nuniform sampler2D tex1;\nuniform sampler2D tex2;\nuniform sampler2D tex3;\nuniform sampler2D tex4;\nvec3 getColorFromTex(vec2 vTexC) \n{\nfloat r,g,b,y,u,v;\ny=texture2D(tex0,vTexC).r;\n\nvec2 cols=texture2D(tex1,vTexC/2.0).ar;\nu=cols.x;\nv=cols.y;\ny=1.1643*(y-0.0625);\nu=u-0.5;\n\nv=v-0.5;\nr=y+1.5958*v;\ng=y-0.39173*u-0.81290*v;\nb=y+2.017*u;\n\nreturn vec3(r,g,b);\n}\n\nvoid main(void)\n{\n    highp vec3 color = getColorFromTex(texc.st).rgb;\n    gl_FragColor = vec4(color, 1.0);\n}\n";
	  this.programId = createProgram(vertexShader, fragmentShader);
	  Log.i(TAG, "Shader-Program: " + programId);
	  this.startTime = System.currentTimeMillis();
	  float[] lhsMatrix = new float[16];
	  float[] rhsMatrix = new float[16];
	  Matrix.setIdentityM(lhsMatrix, 0);
	  Matrix.setIdentityM(rhsMatrix, 0);
	  // The product of two identity matrices is the identity, so mvpMatrix leaves vertices
	  // unchanged.
	  Matrix.multiplyMM(this.mvpMatrix, 0, lhsMatrix, 0, rhsMatrix, 0);
	  this.vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	  this.vertexBuffer.put(QUAD_VERTICES).position(0);
	  this.overlayVertexBuffer = ByteBuffer.allocateDirect(OVERLAY_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	  this.overlayVertexBuffer.put(OVERLAY_VERTICES).position(0);
	  // Built from texCoords, which setFrameSize may already have set for the real frame size.
	  this.texCoordBuffer = ByteBuffer.allocateDirect(this.texCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	  this.texCoordBuffer.put(this.texCoords).position(0);
	  ByteBuffer indexBytes = ByteBuffer.allocateDirect(INDICES.length * 2);
	  indexBytes.order(ByteOrder.nativeOrder());
	  this.indexBuffer = indexBytes.asShortBuffer();
	  this.indexBuffer.put(INDICES);
	  this.indexBuffer.position(0);
	  GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	  this.textureIds = new int[textureCount];
	  GLES20.glGenTextures(textureCount, this.textureIds, 0);

	  GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
	  // Zero-filled bytes sized for the two-byte LUMINANCE_ALPHA texture; the one-byte luminance
	  // texture uses half of it.
	  byte[] emptyPixels = new byte[MainViewActivity.maxWidth * MainViewActivity.maxHeight * 2];
	  for (int i = 0; i < emptyPixels.length; i++)
	  {
		  emptyPixels[i] = 0;
	  }
	  // Both camera textures are allocated once at the maximum size, and frames are later written
	  // into their corners with glTexSubImage2D, which is why scaleX and scaleY are needed.
	  GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, MainViewActivity.maxWidth, MainViewActivity.maxHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(emptyPixels));
	  // OpenGL ES 2.0 accepts non-power-of-two textures only with clamp-to-edge wrapping and
	  // non-mipmap filters, which these settings and GL_LINEAR or GL_NEAREST meet.
	  GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	  GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	  GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, this.filter);
	  GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, this.filter);
	  GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[1]);
	  GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, MainViewActivity.maxWidth, MainViewActivity.maxHeight, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(emptyPixels));
	  GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	  GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	  GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, this.filter);
	  GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, this.filter);
	  // The framebuffer and its color texture are created here and attached on each capture frame.
	  GLES20.glGenFramebuffers(1, this.framebufferId, 0);
	  GLES20.glGenTextures(1, this.framebufferTextureId, 0);
	  GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.framebufferTextureId[0]);
	  // The capture target texture.
	  GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, MainViewActivity.maxWidth, MainViewActivity.maxHeight, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, ByteBuffer.allocateDirect(MainViewActivity.maxWidth * MainViewActivity.maxHeight * 4).order(ByteOrder.nativeOrder()).asIntBuffer());
	  // Throws if the default program failed, since its locations are then -1.
	  fetchLocations();
  }
}
