/*
 * Runs the camera screen. On resume it builds a GLSurfaceView with a ShaderRenderer and opens the
 * camera, then passes each preview frame through one reused callback buffer into the renderer,
 * which draws it with the selected shader. startCamera lays the controls over the GL view on
 * rootLayout: the zoom slider, the shutter and flash buttons, the hidden effect gallery and the ad
 * banner. A shot pushes an EXIF orientation onto a queue and asks the renderer to capture;
 * onImageSaved later pops that value and writes it, plus optional GPS data, into the saved file.
 * onPause releases the camera and drops the GL objects, so onResume must rebuild them every time.
 */
package cool.threesixfiveapps.discocamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainViewActivity extends Activity implements Camera.PreviewCallback {
	
    /**
     * Flag and mask passed to Window.setFlags in onCreate; since they are public and static, they
     * can be changed before the activity is created.
     */
    public static int fullscreenFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    public static int fullscreenMask = WindowManager.LayoutParams.FLAG_FULLSCREEN;
	
	
	// Ads and app layout
    AdView adView = null;
    /**
     * Built only by setupAds(true) and reused by later loadAd calls; it stays null until then.
     */
    AdRequest adRequest = null;
    /**
     * Cleared at the end of startCamera, once the control layout has been built.
     */
    private boolean firstLaunch = true;
    /**
     * True from onPause until onResume runs.
     */
    private boolean paused = true;
    /**
     * Created once in onCreate. onResume empties it and startCamera refills it and adds it above
     * the GL view.
     */
    private RelativeLayout rootLayout = null;
    
    /**
     * Translucent panel holding the effect gallery. It starts hidden, and a back press closes it
     * before doing anything else.
     */
    LinearLayout effectPanel = null;
    ItemListAdapter effectAdapter = null;
    Gallery effectGallery = null;
    VerticalSeekBar zoomSeekBar = null;
    private VerticalSeekBar miniSeekBar = null;
    
    /**
     * Gallery position whose shader startCamera highlights and applies to the renderer.
     */
    int selectedEffect = 0;
    /**
     * FIFO queue of EXIF orientation constants. takePicture appends one per shot and onImageSaved
     * removes the head, so captures and saves must finish in the same order.
     */
    private ArrayList<Integer> orientations = new ArrayList<Integer>();
    
	
	// openGl ES 2
    private GLSurfaceView glView = null;

	// Camera
	Camera camera = null;
	/**
	 * Recreated on each resume and handed to CameraPreview in startCamera.
	 */
	private SurfaceView surfaceView = null;
	private CameraPreview cameraPreview = null;
	/**
	 * Viewfinder limits: CameraPreview picks preview sizes below them and raises them to the size
	 * it chose, and ShaderRenderer allocates its textures at this size.
	 */
	static int maxWidth = 1024, maxHeight = 1024;
	
	
	// Effect rendering
	ShaderRenderer glRenderer = null;
    /**
     * The single callback buffer given back to the camera after each frame. A null value means the
     * camera is stopped, and onPreviewFrame then ignores frames.
     */
    private byte[] previewBuffer = null;
    
    /**
     * Set by getMaxZoom when standard zoom reports a maximum of 0 but the taking-picture-zoom-max
     * parameter parses. setZoom and getCurrentZoom then use the taking-picture-zoom key instead of
     * the standard zoom API.
     */
    boolean useTakingPictureZoom = false;

    
    // Save
    boolean startCameraDirectly = true;
    /**
     * Path of the last saved image, used to build the viewer intent.
     */
    private String savedPath = null;
    private Handler handler = new Handler();
    /**
     * Created in onCreate and handed to each new renderer. It is connected at the end of
     * startCamera and disconnected in onPause.
     */
    private MediaScannerConnection mediaScanner = null;
    
    
    
    // Orientation
    private StorageHelper settings = null;
    private OrientationEventListener orientationListener = null;
    /**
     * Rotation in degrees that takePicture sorts into 90-degree sectors centred on 0, 90, 180 and
     * 270.
     */
    int deviceOrientation = 0;
    

    
    // Geo tagging
    private LocationListener locationListener = null;
    private LocationManager locationManager = null;
    /**
     * Seeded from the GPS provider's last known fix in onCreate. It may stay null, in which case
     * no GPS tags are written.
     */
    Location lastLocation = null;
    private float locationBearing = 0;
    private float locationRange = 100;
    
    
    // Write EXIF data to the saved image and optionally show it
    protected final void onImageSaved(String path) {
    	// Stored before the EXIF work so the viewer step below still has the path if writing EXIF
    	// fails.
    	savedPath = path;
		
    	try {
			ExifInterface exif = new ExifInterface(path);
			// Takes the value queued by the matching takePicture call. It is removed even when
			// saveOrientation is off, which keeps the queue in step with captures.
			int orientation = orientations.remove(0);
    		
    		if(settings.saveOrientation)
    			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
    		
        	// GPS tags are written only when geo tagging is on and a fix is known.
        	if(settings.geoTag && lastLocation != null) {
        		// EXIF keeps each coordinate's magnitude; its hemisphere goes in the reference tag.
        		String gpsLatitude = formatGpsCoordinate(Math.abs(lastLocation.getLatitude()));
        		String gpsLongitude = formatGpsCoordinate(Math.abs(lastLocation.getLongitude()));
    			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsLatitude);
    			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lastLocation.getLatitude() < 0 ? "S" : "N");
    			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsLongitude);
    			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lastLocation.getLongitude() < 0 ? "W" : "E");
        	}
        	
        	// Any failure in opening the file, dequeuing or saving is logged, and the method still
        	// goes on to the gallery step.
        	exif.saveAttributes();
		} catch (Exception e) {
			Log.e("FisheyeCamera", "Error while writing EXIF");
			e.printStackTrace();
		}
    	
    	if(! settings.showPreviewInGallery || savedPath == null)
    		return;
    	
    	// Tells the next onResume that a child activity covered this one, so it rebuilds through
    	// RefreshRunnable instead of starting the camera directly.
    	startCameraDirectly = false;
    	Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + savedPath), "image/*");
		startActivity(intent);
	}
    

    
    
    
    /**
     * Turns decimal degrees into the EXIF rational triple
     * degrees/1,minutes/1,milliseconds-of-arc/1000, truncating each part with an int cast.
     * Example: 10.515625 gives a fraction of 0.515625 × 60 = 30.9375, so minutes are 30; then
     * 0.9375 × 60000 = 56250, so the result is "10/1,30/1,56250/1000" (56.25 seconds).
     */
    private static String formatGpsCoordinate(final double coordinate) {
    	
    	double minutes = (coordinate-(int)coordinate) * 60;
    	double milliseconds = (minutes-(int)minutes) * 60000;
    	
    	return (int)coordinate + "/1," + 
    		   (int)minutes + "/1," +
    		   (int)milliseconds + "/1000";	
    }
    
    
    
    /**
     * Opens the camera, starts the buffered preview and builds the controls on rootLayout. A true
     * addGlView also adds glView to the content; onResume passes false because it has already set
     * glView as content. If the camera cannot be opened, it shows a non-cancelable dialog and
     * returns at once, leaving camera null and none of the controls built.
     */
    @SuppressLint("NewApi")
	void startCamera(boolean addGlView){
		// Add the GL view if it is not part of the content yet
		if(addGlView)
			addContentView( glView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) );
    			
    	
		// Get instance of camera
		try {
			// Camera.open(int) exists only from API 9; index 0 selects the first camera.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
				camera = Camera.open();
			else 
				camera = Camera.open(0);
		} catch(Exception e) {
			String message = "Error while connecting to camera hardware" +
				" (" + e.getMessage() + "). Please make sure that no other " +
				"app uses the camera and eventually restart your phone.";
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setMessage(message).setCancelable(false);
	    	builder.setPositiveButton("Ok", new BackPressDialogListener(this) );
	    	
	    	AlertDialog alert = builder.create();
			alert.show();
			
			return;
		}
	    
		// CameraPreview binds the camera to surfaceView. Its preview size then sets both the
		// renderer's frame size and the callback buffer size.
		cameraPreview = new CameraPreview(this, surfaceView);
		cameraPreview.startCamera(camera);
		
		glRenderer.setFrameSize(cameraPreview.getPreviewSize().width, cameraPreview.getPreviewSize().height);
        
		// The buffer holds width × height × 3 bytes; for example, 640×480 gives 921600. Only this
		// one buffer is ever queued, and onPreviewFrame queues it again after each frame.
		previewBuffer = new byte[cameraPreview.getPreviewSize().width * cameraPreview.getPreviewSize().height * 3];
        camera.addCallbackBuffer(previewBuffer);
        camera.setPreviewCallbackWithBuffer(this);
        camera.startPreview();
        
        // Added after the GL view so the controls draw on top of it.
        addContentView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        // Passing true builds the keyword ad request and starts the banner hidden.
        setupAds(true);
        
    	
        // Set zoom
        if(isZoomSupported()) {
        	LinearLayout layoutZoom = new LinearLayout(this);
        	layoutZoom.setOrientation(LinearLayout.VERTICAL);
        	layoutZoom.setGravity(Gravity.CENTER);
        	RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        	rlParams.setMargins(5, 20, 5, 20);
        	rlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);			
        	rootLayout.addView(layoutZoom, rlParams);
        	
        	ImageView imageZoom = new ImageView(this);
        	imageZoom.setImageDrawable(getResources().getDrawable(R.drawable.zoomicon));        	
			
        	layoutZoom.addView(imageZoom, 0, new LinearLayout.LayoutParams(40, 40));
        	zoomSeekBar = new VerticalSeekBar(this);
        	
        	zoomSeekBar.setThumb( getResources().getDrawable(R.drawable.sliderthumb) );
        	zoomSeekBar.setProgressDrawable( getResources().getDrawable(R.drawable.sliderbg) );
        	zoomSeekBar.setPadding(20, 20, 20, 20);
        	
        	// The range 0..max matches the camera's zoom steps, so any slider position is a valid
        	// zoom index for setZoom.
        	zoomSeekBar.setMax(getMaxZoom());
        	layoutZoom.addView(zoomSeekBar, 1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        	
        	zoomSeekBar.setProgress(getCurrentZoom());
        	zoomSeekBar.setOnSeekBarChangeListener(new ProgressChangeListener(this));
        }
        
        
        // Add main buttons
        LinearLayout layoutCommands = new LinearLayout(this);
        layoutCommands.setOrientation(LinearLayout.HORIZONTAL);
        layoutCommands.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);        
        rlParams.setMargins(5, 5, 5, 5);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(layoutCommands, rlParams);
        
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParams.setMargins(2,2,2,2);
        
        
        // - Shutter button
        ImageButton buttonShot = new ImageButton(this);
        // Icons are decoded and scaled to 50×50 pixels so every button has the same size.
        Bitmap shotIcon = BitmapFactory.decodeResource(getResources(), R.drawable.btn_capture);
        buttonShot.setImageBitmap(Bitmap.createScaledBitmap(shotIcon, 50, 50, true));
        buttonShot.setBackgroundResource(R.drawable.btn_gray);
        buttonShot.setOnClickListener(new ActivityClickListener(this));
        layoutCommands.addView(buttonShot, 0, lParams);
              
        
        // - Flash button
        ImageButton buttonFlash = new ImageButton(this);
        
    	Camera.Parameters params = camera.getParameters();
    	// The icon shows whether the torch is already on. getFlashMode returns null on cameras
    	// without flash support, and those get the "off" icon.
    	if(params.getFlashMode() != null && params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
	        Bitmap flashOnIcon = BitmapFactory.decodeResource(getResources(), R.drawable.btn_flashon);
	        buttonFlash.setImageBitmap(Bitmap.createScaledBitmap(flashOnIcon, 50, 50, true));
    	} else {
	        Bitmap flashOffIcon = BitmapFactory.decodeResource(getResources(), R.drawable.btn_flashoff);
	        buttonFlash.setImageBitmap(Bitmap.createScaledBitmap(flashOffIcon, 50, 50, true));
    	}
    	
        buttonFlash.setBackgroundResource(R.drawable.btn_gray);
        buttonFlash.setOnClickListener(new FlashToggleListener(this, buttonFlash));
        layoutCommands.addView(buttonFlash, 1, lParams);
        
        
        
        // EffectView
        effectPanel = new LinearLayout(this);
        // An alpha of 100 out of 255 gives a translucent light gray backdrop over the preview.
        effectPanel.setBackgroundColor(Color.argb(100, 229, 229, 229));
        effectPanel.setOrientation(LinearLayout.VERTICAL);
        effectPanel.setGravity(Gravity.CENTER);
        // The panel starts hidden, and clicks on it go to HideViewClickListener.
        effectPanel.setVisibility(View.GONE);
        effectPanel.setOnClickListener(new HideViewClickListener(this));
        rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);        
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(effectPanel, rlParams);
        
        // - Effect gallery
        effectGallery = new Gallery(this);
        effectGallery.setSpacing(20);
        effectGallery.setOnItemClickListener(new ItemClickListener(this));	
        
        LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);        
        galleryParams.setMargins(2,2,2,2);
        galleryParams.gravity = Gravity.CENTER;
        effectPanel.addView(effectGallery, galleryParams);
        
        List<GalleryItem> galleryItems = new ArrayList<GalleryItem>();        
        
        // The adapter starts empty; the effects are added below.
        effectAdapter = new ItemListAdapter(this, this, galleryItems);
        effectGallery.setAdapter(effectAdapter);
        
        // - Add effects
        GalleryItem item = new GalleryItem();
        item.iconResId = R.drawable.effect_fisheye1;
        item.title = "-";
        // Fragment shader. It converts the Y plane (tex0) and the chroma pair (tex1, sampled at
        // half coordinates) from YUV to RGB. If shaderModeIn is above 0, it outputs that colour.
        // Otherwise it outputs one time-cycling rainbow colour, uniform across the frame because
        // plasma samples a constant coordinate. That colour is faded to black where a pixel is
        // close to the fixed green: greenness is 1 minus the distance divided by 2, so above 0.9
        // gives black and below 0.7 gives full colour.
        item.shaderSource = "#ifdef GL_ES\nprecision highp float;\n#endif\n\nvarying highp vec4 texc;\nuniform mediump vec2 resolutionIn;\nuniform mediump vec2 mouseIn;\nuniform mediump float timeIn;\nuniform mediump float variablePar1In;\nuniform mediump float shaderModeIn;\nuniform mediump vec2 maxTexCoordIn;\nuniform sampler2D tex0;\nuniform sampler2D tex1;\nuniform sampler2D tex2;\nuniform sampler2D tex3;\nuniform sampler2D tex4;\nvec3 getColorFromTex(vec2 vTexC) \n{\nfloat r,g,b,y,u,v;\ny=texture2D(tex0,vTexC).r;\n\nvec2 cols=texture2D(tex1,vTexC/2.0).ar;\nu=cols.x;\nv=cols.y;\ny=1.1643*(y-0.0625);\nu=u-0.5;\n\nv=v-0.5;\nr=y+1.5958*v;\ng=y-0.39173*u-0.81290*v;\nb=y+2.017*u;\n\nreturn vec3(r,g,b);\n}\n\n\nvec3 rainbow(float h) {\n\th = mod(mod(h, 1.0) + 1.0, 1.0);\n\tfloat h6 = h * 6.0;\n\tfloat r = clamp(h6 - 4.0, 0.0, 1.0) +\n\t\tclamp(2.0 - h6, 0.0, 1.0);\n\tfloat g = h6 < 2.0\n\t\t? clamp(h6, 0.0, 1.0)\n\t\t: clamp(4.0 - h6, 0.0, 1.0);\n\tfloat b = h6 < 4.0\n\t\t? clamp(h6 - 2.0, 0.0, 1.0)\n\t\t: clamp(6.0 - h6, 0.0, 1.0);\n\treturn vec3(r, g, b);\n}\n\nvec3 plasma()\n{\n\tconst float speed = 12.0;\n\t\n\tconst float scale =5.5;\n\t\n\tconst float startA = 563.0 / 512.0;\n\tconst float startB = 233.0 / 512.0;\n\tconst float startC = 4325.0 / 512.0;\n\tconst float startD = 312556.0 / 512.0;\n\t\n\tconst float advanceA = 6.34 / 512.0 * 18.2 * speed;\n\tconst float advanceB = 4.98 / 512.0 * 18.2 * speed;\n\tconst float advanceC = 4.46 / 512.0 * 18.2 * speed;\n\tconst float advanceD = 5.72 / 512.0 * 18.2 * speed;\n\t\n\tvec2 uv = vec2(0.0)*scale;\n\t\n\tfloat a = startA + timeIn * advanceA;\n\tfloat b = startB + timeIn * advanceB;\n\tfloat c = startC + timeIn * advanceC;\n\tfloat d = startD + timeIn * advanceD;\n\t\n\tfloat n = sin(a + 3.0 * uv.x) +\n\t\tsin(b - 4.0 * uv.x) +\n\t\tsin(c + 2.0 * uv.y) +\n\t\tsin(d + 5.0 * uv.y);\n\t\n\tn = mod(((4.0 + n) / 4.0), 1.0);\n\t\n\tvec2 tuv = texc.st;\n\tvec3 tmpColor = vec3(0.0); //getColorFromTex(tuv);\n\tn += tmpColor.r * 0.2 +\n\t\ttmpColor.g * 0.4 +\n\t\ttmpColor.b * 0.2;\n\t\n\treturn rainbow(n);\n}\n\nvoid main (void)\n{\n    if (shaderModeIn > 0.0) {\n    highp vec3 color = getColorFromTex(texc.st).rgb;\n    gl_FragColor = vec4(color, 1.0);\n    }\n    else {\n\tvec4 green = vec4(0.173, 0.5, 0.106, 1.0);\n\tvec2 uv = texc.st;\n\tvec4 sampleimage = vec4(getColorFromTex(uv), 1.0);\n\tfloat greenness = 1.0 - (length(sampleimage - green) / length(vec4(1.0, 1.0, 1.0, 1.0)));\n\tfloat sampleimageAlpha = 1.0 - clamp((greenness - 0.7) / 0.2, 0.0, 1.0);\n\tgl_FragColor = vec4(sampleimageAlpha * plasma(), 1.0);\n  }\n}\n";
        effectAdapter.add(item);
        
        // Highlights the effect at selectedEffect and applies its shader. Only one effect is
        // added, so position 0 is the only one that exists.
        effectAdapter.setSelectedPosition(selectedEffect);
        item = (GalleryItem)effectGallery.getItemAtPosition(selectedEffect);
        glRenderer.setShader(item);
        effectGallery.invalidate();

        
        // Delayed init
        handler.postDelayed(new HideViewRunnable(this), 40);
        // Reconnected on every start because onPause disconnects it.
        mediaScanner.connect();
        
        firstLaunch = false;
    }
	
	
	// Applies the zoom level, using the vendor parameter where the standard zoom is unavailable
	final void setZoom(int zoom) {
		// The parameters are fetched fresh each time, so other settings already on the camera are
		// kept when they are written back.
		Camera.Parameters params = camera.getParameters();
		
		// Values outside 0..max are ignored and nothing is applied. The getMaxZoom call
		// re-queries the camera and may set useTakingPictureZoom.
		if(zoom <= getMaxZoom() && zoom >= 0) {
			if(useTakingPictureZoom)
				params.set("taking-picture-zoom", zoom);
			else
				params.setZoom(zoom);
			
			camera.setParameters(params);
			// Keeps the slider in step when zoom is set from code; zoomSeekBar exists only if
			// startCamera found zoom supported.
			zoomSeekBar.setProgress(zoom);
		}
	}
	
	
	/**
	 * Adds the banner at the top center of rootLayout and loads an ad. A true newRequest hides
	 * the banner and builds a new keyword request; false reuses the earlier adRequest. adView must
	 * have no parent at this point, because ViewGroup.addView rejects a child that already has
	 * one; onResume's removeAllViews detaches it before startCamera calls this.
	 */
	final void setupAds(boolean newRequest) {
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlParams.setMargins(5, 5, 5, 5);			
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(adView, rlParams);

    	if(newRequest) {
    		adView.setVisibility(View.GONE);
    		
    		Set<String> keywords = new HashSet<String>();
    		keywords.add("photography");
    		keywords.add("fun");
    		keywords.add("photo");
    		keywords.add("effects");
    		keywords.add("entertainment");
    		keywords.add("funny");
    		
    		adRequest = new AdRequest();
    		adRequest.setKeywords(keywords);
    	}

		adView.loadAd(adRequest);
	}
	
	
	/**
	 * Short-circuits on a null camera before any parameter query, so it is the only zoom helper
	 * that can be called while the camera is closed.
	 */
	final boolean isZoomSupported() {
		return camera != null && 
			   camera.getParameters().isZoomSupported() && 
			   getMaxZoom() > 0;
	}
	
	/**
	 * Returns the standard maximum zoom. If that is 0 or the query throws, it falls back to the
	 * taking-picture-zoom-max parameter; a missing key makes parseInt throw, and the catch leaves
	 * 0. A value that parses also sets useTakingPictureZoom as a side effect.
	 */
	final int getMaxZoom() {
		int ret = 0;
		
		try { ret = camera.getParameters().getMaxZoom(); } catch(Exception e) { }
		if(ret == 0) {
			try {   
				ret = Integer.parseInt(camera.getParameters().get("taking-picture-zoom-max"));
				useTakingPictureZoom = true;
			} catch(Exception e) { }
		}
		
		return ret;
	}
	
	/**
	 * Reads zoom through whichever mechanism getMaxZoom chose, returning 0 if the vendor key
	 * cannot be read.
	 */
	private int getCurrentZoom() {
		int ret = 0;
		
		if(useTakingPictureZoom) {
			try { ret = camera.getParameters().getInt("taking-picture-zoom"); }	catch(Exception e) { }
		} else {
			ret = camera.getParameters().getZoom();
		}
		
		return ret;
	}
	
	
    
	/**
	 * Maps the display rotation and the device angle to an EXIF orientation, queues it, and asks
	 * the renderer to capture. Example: with the display in natural rotation (0) and
	 * deviceOrientation 300, the angle falls in 225..315, giving case 2, which queues ROTATE_270.
	 */
	final void takePicture() {
		if(glRenderer == null)
			return;
		
		Display display = getWindowManager().getDefaultDisplay(); 

		int orientation = 0;
		// Any non-zero display rotation uses the second table, which is shifted by one quarter
		// turn.
		if(display.getOrientation() == 0) {
			if(deviceOrientation >= 315 || deviceOrientation < 45) {
				orientation = 3;
			} else if(deviceOrientation >= 225 && deviceOrientation < 315) {
				orientation = 2;
			} else if(deviceOrientation >= 135 && deviceOrientation < 225) {
				orientation = 4;
			} else if(deviceOrientation >= 45 && deviceOrientation < 135) {
				orientation = 1;
			}
		} else {
			if(deviceOrientation >= 315 || deviceOrientation < 45) {
				orientation = 1;
			} else if(deviceOrientation >= 225 && deviceOrientation < 315) {
				orientation = 3;
			} else if(deviceOrientation >= 135 && deviceOrientation < 225) {
				orientation = 2;
			} else if(deviceOrientation >= 45 && deviceOrientation < 135) {
				orientation = 4;
			}
		}
	
		Camera.Parameters params = camera.getParameters();
		
		switch(orientation) {
			case 1: orientations.add(ExifInterface.ORIENTATION_ROTATE_90); break;
			case 2: orientations.add(ExifInterface.ORIENTATION_ROTATE_270); break;
			case 3: orientations.add(ExifInterface.ORIENTATION_NORMAL); break;
			case 4: orientations.add(ExifInterface.ORIENTATION_ROTATE_180); break;
		}
		
		// The renderer performs the capture; the value queued above waits until onImageSaved
		// consumes it.
		glRenderer.requestCapture();
	}
    // Keys
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		// The camera and D-pad center keys are consumed here; every other key goes through normal
		// dispatch.
		boolean handled = true;
		
		switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_CAMERA:
				if(action == KeyEvent.ACTION_DOWN)
					takePicture();
				break;
			case KeyEvent.KEYCODE_FOCUS:
				// Focus runs on key release with no callback, and the key is ignored while the
				// camera is closed.
				if(action == KeyEvent.ACTION_UP && camera != null)
					camera.autoFocus(null);
				break;
			default:
				handled = super.dispatchKeyEvent(event);
		}
		
		return handled;
	}
	
	
	
	// Activity stuff
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * The first back press closes the effect panel. Otherwise settings are saved and an exit
	 * dialog opens, with the ad banner moved into it.
	 */
	@Override
    public void onBackPressed() {
		if(effectPanel != null && effectPanel.getVisibility() == View.VISIBLE) {
			effectPanel.setVisibility(View.GONE);
			return;
		}		
		
		settings.saveSettings(this);		
		
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit, null);
		LinearLayout exitLayout = (LinearLayout)dialogView.findViewById(R.id.layoutExit);
		// The banner is detached from rootLayout first, because a view can have only one parent.
		rootLayout.removeView(adView); 		
		exitLayout.addView(adView);
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(null).setTitle("Exit App?");					
    	builder.setPositiveButton("Exit", new ClearLayoutClickListener(this, exitLayout));
    	builder.setNegativeButton("Stay", new ClearLayoutDialogListener(this, exitLayout));
    	builder.setOnCancelListener(new ClearLayoutCancelListener(this, exitLayout) );
    	builder.setView(dialogView);

    	AlertDialog alert = builder.create();
		alert.show();
		
		return;
    }
	
	
	 /**
	  * Sets up what lives across pauses: settings, window flags, the ad view, rootLayout, the
	  * orientation listener, the location manager and the media scanner. The camera and GL objects
	  * are created later, in onResume.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
		 	super.onCreate(savedInstanceState);
		 	
		 	settings = StorageHelper.getInstance(this);
		 	
		 	settings.sessionId = -1;
		 	
	    	getWindow().setFlags(fullscreenFlag, fullscreenMask);
	    	// requestWindowFeature must come before any content is set; setContentView is called
	    	// only in onResume.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	    	// Runs once per install, because firstStart is saved as false straight away.
	    	if(settings.firstStart)
	    	{
	    		try {
	    			final String model = Build.MODEL.toLowerCase();
	        		// Sets a default for one device model; the user can change it later on the
	        		// settings screen.
	        		if(model.contains("gt-n7000") && Build.MANUFACTURER.toLowerCase().contains("samsung"))
	        			settings.exactTextureMode = true;
	    		} catch(Exception e) {}	    		
	    		
	    		settings.firstStart = false;
	    		settings.saveSettings(this);
	    	}
	    	
	        // Check if phone is large enough
	        DisplayMetrics displayMetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    	final int height = displayMetrics.heightPixels;
	    	final int width = displayMetrics.widthPixels;
	      
	        // Setup ad
	    	if(height <= 1000 && width <= 1000)
	    		adView = new AdView(this, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
	    	else
	    		adView = new AdView(this, AdSize.IAB_BANNER, "ca-app-pub-0000000000000000/0000000000");
	    	
	    	adView.setAdListener(new MainAdListener(this));
	    	
	    	
	    	// Create root layout
	    	rootLayout = new FocusTouchLayout(this, this);
	    	
	    	// Create orientation listener
	    	orientationListener = new OrientationTracker(this, this);
	    	
	    	// Initialize location service
	    	locationManager = ((LocationManager)getSystemService(Context.LOCATION_SERVICE));
	    	
	    	
	    	// Last known location
	        try {
				// getLastKnownLocation can throw, for example without location permission. A
				// failure leaves lastLocation null.
				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			} catch (Exception e) { }
	        
	        locationListener = new LocationUpdater(this);	    
	       mediaScanner = new MediaScannerConnection(getBaseContext(), new MediaScanClient(this));
	    }
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.mainmenu, menu);
        
    	return super.onCreateOptionsMenu(menu);
    }
	
	
	@Override
	public void onDestroy() {
		if(adView != null)
			adView.destroy();
		
		super.onDestroy();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent = null;
    	
		switch (item.getItemId()) {
			case R.id.menu_settings:
				// Flags that a child activity is opening, so the following onResume takes the
				// RefreshRunnable path.
				startCameraDirectly = false;				
				intent = new Intent(this, SettingsActivity.class);
				startActivity(intent);					
			break;
        		
        	case R.id.menu_moreapps:
        		startCameraDirectly = false;
        		intent = new Intent(android.content.Intent.ACTION_VIEW, 
        				Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Developer"));
        		startActivity(intent);
        	break;
		}
		
		// Always reports the item as handled, including ids not listed above.
		return true;
	}
	
	
	/**
	 * Stops orientation and location updates, releases the camera, drops the buffer and GL
	 * objects, disconnects the scanner and saves settings.
	 */
	@Override
    protected void onPause() {
		super.onPause();
		
        paused = true;
        
		if(orientationListener != null)
			orientationListener.disable();
		
		if(settings.geoTag) {
			locationManager.removeUpdates(locationListener);
		}
		
		// Destroy the preview
		if(camera != null) {	
			// The preview is given null before the release. camera is then nulled so
			// onPreviewFrame and isZoomSupported treat the camera as closed.
			cameraPreview.setCamera(null);
			camera.release();
			camera = null;
		}

		// Clean up
		if(previewBuffer != null)
			previewBuffer = null;
		
		// Stop GLSv2
		if(glView != null)
			glView.onPause();
		
		// Discarded because onResume always builds a new renderer, GL view and preview.
		glRenderer = null;
		glView = null;
		cameraPreview = null;
		
		if(mediaScanner != null)
			mediaScanner.disconnect();
		
		// Settings are saved on every pause, so state changed here survives the activity being
		// killed.
		settings.saveSettings(this);
	}
	

	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
       	return super.onPrepareOptionsMenu(menu);
    }
    
    
	
	/**
	 * Copy of the latest frame given to the renderer. It is allocated at the first frame's length
	 * and reused for later frames.
	 */
	byte[] frameCopy = null;
    
    /**
     * Queues the buffer back to the camera. If the renderer is not holding its frame lock, it
     * copies the frame under that lock and requests a render. Frames that arrive while the lock is
     * held are dropped rather than waited for.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    	if(previewBuffer == null)
    		return;

    	if(this.camera == null)
            return;
    	
    	// Pass the frame to shader
    	this.camera.addCallbackBuffer(previewBuffer);
    	
        if(! glRenderer.getFrameLock().isLocked()) {
            glRenderer.getFrameLock().lock();
            
            if(frameCopy == null)
            	frameCopy = new byte[data.length];
            
            // The renderer reads the copy, not the camera buffer that was queued back above.
            System.arraycopy(data, 0, frameCopy, 0, data.length);
            glRenderer.setFrame(ByteBuffer.wrap(frameCopy));
            glRenderer.getFrameLock().unlock();

            if(glView != null)
            	glView.requestRender();
            
        }
    }
    
    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        paused = false;

        // Removes everything from the last session, including adView, so startCamera and setupAds
        // can add it all again.
        rootLayout.removeAllViews();
        
        // Create OpenGL
    	glRenderer = new ShaderRenderer(this, settings.hqFiltering);
    	glRenderer.setScanner(mediaScanner);
    	glRenderer.resetVariablePar1();
    	
    	
    	// enable OpenGL ES 2.0 
    	glView = new GLSurfaceView(this);
    	glView.setKeepScreenOn(true);
    	// GLSurfaceView requires the client version to be set before setRenderer.
    	glView.setEGLContextClientVersion(2);
    	glView.setRenderer(glRenderer);
    	// Draws only when requestRender is called, which onPreviewFrame does once per accepted
    	// frame.
    	glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    	
    	// Create surface
    	surfaceView = new SurfaceView(this);
    	
        // After a child activity, only the surface is shown now and RefreshRunnable is posted;
        // otherwise glView becomes the content and the camera starts at once.
        if(startCameraDirectly) {
        	setContentView(glView);
            addContentView(surfaceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            startCamera(false);
        } else {
        	setContentView(surfaceView);
            handler.postDelayed(new RefreshRunnable(this), 0);
        }
        
        // Reset so the next resume takes the direct path unless something marks another child
        // launch.
        startCameraDirectly = true;
        
        // Begin tracking orientation
        orientationListener.enable();

        if(settings.geoTag) {
        	// Asks for GPS updates as often as the provider gives them (0 ms, 0 m); onPause
        	// removes them.
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
    }
	
	
	@Override
    protected void onStart() {
        super.onStart();
    }
	

	@Override
    protected void onStop() {
        super.onStop();
    }
}
