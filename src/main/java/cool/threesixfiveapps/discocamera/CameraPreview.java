/*
 * Wraps a SurfaceView, picks a camera preview size and centres the surface at that size's aspect
 * ratio. setCamera or startCamera reads the supported sizes, and onMeasure and surfaceChanged pick
 * again. The first surfaceChanged with a camera pushes the size and starts the preview; later ones
 * just restart it. The pick reads, and can raise, MainViewActivity's static viewfinder limits.
 */
package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

final class CameraPreview extends ViewGroup implements Callback {
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private Camera camera = null;
	private List supportedSizes = null;
	private Size previewSize = null;
	/**
	 * Never cleared, so after the first start surfaceChanged only calls startPreview.
	 */
	private boolean previewStarted = false;

	private StorageHelper settings = null;
	
	CameraPreview(Context context, SurfaceView surfaceView) {
		super(context);
		
		settings = StorageHelper.getInstance(context);
		
		camera = null;
		previewStarted = false;
		
		this.surfaceView = surfaceView;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	// Picks the largest size; in exact texture mode the chosen size also raises the viewfinder limits.
	private Size chooseSize(List sizes) {
		// The last entry is the starting pick and stays when nothing beats it in both dimensions;
		// the list must not be empty.
		Size size = (Size) sizes.get(sizes.size()-1);
		for(Iterator i=sizes.iterator(); i.hasNext(); ) {
			Size s = (Size) i.next();
			if(settings.exactTextureMode) {
				if(s.width > size.width && s.height > size.height) {
					size = s;
					MainViewActivity.maxWidth = s.width;
					MainViewActivity.maxHeight = s.height;
				}
			}
			else {
				// E.g. last entry 320x240, limits 1000x1000, list also holding 640x480 and
				// 1280x720: 640x480 wins and 1280x720 exceeds the limits.
				if(s.width > size.width && s.height > size.height && 
					s.height < MainViewActivity.maxHeight && s.width < MainViewActivity.maxWidth) size = s;
			}
		}
		return size;
	}

	public Size getPreviewSize() {
		// Reads the camera's live parameters, which can differ from previewSize until a size is
		// pushed.
		if(camera != null) {
			Parameters params = camera.getParameters();
			return params.getPreviewSize();
		}
		return previewSize;
	}
	
	public void setCamera(Camera c) {
		camera = c;
		if(camera != null) {
			Parameters params = camera.getParameters();
			supportedSizes = params.getSupportedPreviewSizes();
			previewSize = chooseSize(supportedSizes);
		}
	}
	
	public void startCamera(Camera c) {
		setCamera(c);
		try {
			// c must be non-null; a failed attach is only logged.
			c.setPreviewDisplay(surfaceHolder);
		} catch(IOException e) {
			Log.e("Camera", "IOException caused by setPreviewDisplay()", e);
		}
		
		// Only the width is compared; both limits then take this size.
		if(previewSize.width > MainViewActivity.maxWidth) {
			MainViewActivity.maxWidth = previewSize.width;
			MainViewActivity.maxHeight = previewSize.height;
		}
		
		Parameters params = c.getParameters();
		params.setPreviewSize(previewSize.width, previewSize.height);
		
		requestLayout();
		c.setParameters(params);
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(changed) {
			final View child = surfaceView;
			final int width = r-l, height = b-t;
			int cw = width, ch = height;
			// Without a size the box's own ratio is used, so the child fills it.
			if(previewSize != null) {
				cw = previewSize.width;
				ch = previewSize.height;
			}
			
			// Cross-multiplied aspect test: a 1080x1920 box and a 640x480 preview give 518400 <
			// 1228800, so the child is 810 high, placed from 555 to 1365.
			if(width*ch > height*cw) {
				final int scaledChildWidth = cw*height/ch;
				child.layout((width-scaledChildWidth)/2, 0, (width+scaledChildWidth)/2, height);
			}
			else {
				final int scaledChildHeight = ch*width/cw;
				child.layout(0, (height-scaledChildHeight)/2, width, (height+scaledChildHeight)/2);
			}
		}
	}

	protected void onMeasure(int widthSpec, int heightSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(), widthSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(), heightSpec);
		setMeasuredDimension(width, height);
		
		if(camera != null) previewSize = chooseSize(supportedSizes);
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(previewStarted) {
			if(camera != null) camera.startPreview();
		}
		else if(supportedSizes != null) {
			previewSize = chooseSize(supportedSizes);
			// The layout params take the size even when no camera is set yet.
			surfaceView.getLayoutParams().width = previewSize.width;
			surfaceView.getLayoutParams().height = previewSize.height;
			
			if(camera != null) {
				Camera.Parameters params = camera.getParameters();
				params.setPreviewSize(previewSize.width, previewSize.height);
				requestLayout();
				camera.setParameters(params);
				camera.startPreview();
				previewStarted = true;
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// An IOException here is silently ignored.
			if(camera != null) camera.setPreviewDisplay(holder);
		} catch(IOException e) {
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if(camera != null) camera.stopPreview();
	}
}
