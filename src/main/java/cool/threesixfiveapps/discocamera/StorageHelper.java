/*
 * Holds the app's settings as one shared instance, loaded from the private "FisheyeCamera"
 * preferences with defaults for missing keys, and builds unique output file paths. getInstance
 * creates it on the first call with a non-null context. Fields are public and changed in place,
 * and saveSettings writes them back.
 */
package cool.threesixfiveapps.discocamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Random;

public final class StorageHelper {

	private static StorageHelper instance = null;

	public boolean firstStart = true;
	public boolean showPreviewInGallery;
	public boolean geoTag;
	public boolean exactTextureMode;
	public boolean hqFiltering;
	public boolean saveOrientation;
	public List recentFiles = null;
	public int jpegQuality;
	public String imgStoragePath, imgStorageFn;
	public int sessionId = 0;
	public String userId = null;
	public boolean showMiniViewfinder = false;
	
	private StorageHelper(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("FisheyeCamera", Context.MODE_PRIVATE);
		firstStart = prefs.getBoolean("firstStart", true);
		showPreviewInGallery = prefs.getBoolean("showPreviewInGallery", false);
		geoTag = prefs.getBoolean("geoTag", true);
		saveOrientation = prefs.getBoolean("saveOrientation", true);
		hqFiltering = prefs.getBoolean("hqFiltering", true);
		exactTextureMode = prefs.getBoolean("exactTextureMode", false);
		showMiniViewfinder = prefs.getBoolean("showMiniViewfinder", false);
		jpegQuality = prefs.getInt("jpegQuality", 80);
		sessionId = prefs.getInt("sessionId", 0);
		imgStoragePath = prefs.getString("imgStoragePath", null);
		imgStorageFn = prefs.getString("imgStorageFn", "@y-@m-@d_@H@M@S");
		// generateUserId runs on every construction because the default argument is evaluated
		// first; its value is kept only when no userId is stored.
		userId = prefs.getString("userId", generateUserId());
		
		// A missing or empty path falls back to an EffectCameras folder in DCIM, created now;
		// before Froyo the DCIM path is built from the external storage root.
		if(imgStoragePath == null || imgStoragePath.length() == 0) {
			String path = null;
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				path = Environment.getExternalStorageDirectory().toString() + "/DCIM/EffectCameras/"; 
			}
			else {
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/EffectCameras/";
			}
			File file = new File(path);
			file.mkdirs();
			imgStoragePath = path;
		}
	}
	
	public static StorageHelper getInstance(Context context) {
		// Later contexts are ignored; a null context before the first creation returns null.
		if(instance == null && context != null) instance = new StorageHelper(context);
		return instance;
	}
	
	private static String generateUserId() {
		Md5Digest md5 = new Md5Digest();
		md5.reset();
		StringBuffer buf = new StringBuffer();
		Random rnd = new Random();
		// Thirty random ints are concatenated and hashed, giving a hex string.
		for(int i=0; i<30; i++) buf.append(rnd.nextInt());
		md5.update(buf.toString());
		return md5.hexDigest();
	}
	
	public String nextFileName(String extension) {
		String path = imgStoragePath, fn = imgStorageFn;
		if(path.endsWith("/") == false) path += "/";
		File folder = new File(path);
		folder.mkdirs();
		
		Date date = new Date();
		// Each token becomes a zero-padded local-time field, e.g. @H@M at 9:05 gives 0905;
		// String.replace is case-sensitive, so @m (month) and @M (minute) stay distinct.
		fn = fn.replace("@y", String.format("%02d", date.getYear()+1900));
		fn = fn.replace("@m", String.format("%02d", date.getMonth()+1));
		fn = fn.replace("@d", String.format("%02d", date.getDate()));
		fn = fn.replace("@H", String.format("%02d", date.getHours()));
		fn = fn.replace("@M", String.format("%02d", date.getMinutes()));
		fn = fn.replace("@S", String.format("%02d", date.getSeconds()));
		
		File outputFile;
		// The first try puts 000000 in place of @COUNTER, or uses the bare name when there is no
		// @COUNTER.
		boolean containsCounter = fn.contains("@COUNTER");
		String counterFn = fn.replace("@COUNTER", String.format("%06d", 0));
		outputFile = new File(path + counterFn + "." + extension);
		int counter = 0;
		// Each attempt is built from the pattern, not from the previous attempt.
		while(outputFile.exists()) {
			counter++;
			// Without @COUNTER the number is appended: if IMG is taken, then IMG000001, IMG000002
			// and so on until a free name is found.
			counterFn = (containsCounter) ? fn.replace("@COUNTER", String.format("%06d", counter)) : fn + String.format("%06d", counter);
			outputFile = new File(path + counterFn + "." + extension);
		}
		
		return outputFile.getAbsolutePath();
	}
	
	public void saveSettings(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("FisheyeCamera", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		
		edit.putBoolean("firstStart", firstStart);
		edit.putBoolean("showPreviewInGallery", showPreviewInGallery);
		edit.putBoolean("geoTag", geoTag);
		edit.putBoolean("saveOrientation", saveOrientation);
		edit.putBoolean("hqFiltering", hqFiltering);
		edit.putBoolean("exactTextureMode", exactTextureMode);
		edit.putBoolean("showMiniViewfinder", showMiniViewfinder);
		edit.putInt("jpegQuality", jpegQuality);
		edit.putInt("sessionId", sessionId);
		edit.putString("imgStoragePath", imgStoragePath);
		edit.putString("imgStorageFn", imgStorageFn);
		edit.putString("userId", userId);
		
		// clear is applied before the puts at commit, so keys not written here are removed while
		// these values persist.
		edit.clear().commit();
	}
}
