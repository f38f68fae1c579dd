/*
 * Preferences screen that mirrors StorageHelper flags. onCreate copies each stored value into its
 * checkbox, and onPause copies the checkboxes back and saves them. The key strings must match the
 * keys in R.xml.settings, since findPreference returns null for an unknown key.
 */
package cool.threesixfiveapps.discocamera;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
	private StorageHelper settings = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        settings = StorageHelper.getInstance(this);
        // Must run before any findPreference call, because it creates the preference objects.
        addPreferencesFromResource(R.xml.settings);
        
        CheckBoxPreference prefPreview = (CheckBoxPreference)findPreference("showcapturedingallery");
        // Stored values overwrite whatever the preference framework loaded, so StorageHelper stays
        // the single source shown to the user.
        prefPreview.setChecked(settings.showPreviewInGallery);
        
        CheckBoxPreference prefSetOrientation = (CheckBoxPreference)findPreference("setorientation");
        prefSetOrientation.setChecked(settings.saveOrientation);
        
        CheckBoxPreference prefGeoTag = (CheckBoxPreference)findPreference("geotag");
        prefGeoTag.setChecked(settings.geoTag);
        
        CheckBoxPreference prefHqFilter = (CheckBoxPreference)findPreference("hqfilter");
        prefHqFilter.setChecked(settings.hqFiltering);
        
        CheckBoxPreference prefMiniViewfinder = (CheckBoxPreference)findPreference("miniviewfinder");
        prefMiniViewfinder.setChecked(settings.showMiniViewfinder);
        
        CheckBoxPreference exactTextureMode = (CheckBoxPreference)findPreference("exactTextureMode");
        exactTextureMode.setChecked(settings.exactTextureMode);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		CheckBoxPreference prefShowCapturedInGallery = (CheckBoxPreference) 
				findPreference("showcapturedingallery");
        // Written back on pause, before the main activity resumes. That activity builds its new
        // renderer from hqFiltering in onResume, so a changed filter choice takes effect on
        // return.
        settings.showPreviewInGallery = prefShowCapturedInGallery.isChecked();
        
        CheckBoxPreference prefSetOrientation = (CheckBoxPreference)findPreference("setorientation");
        settings.saveOrientation = prefSetOrientation.isChecked();
        
        CheckBoxPreference prefGeoTag = (CheckBoxPreference)findPreference("geotag");
        settings.geoTag = prefGeoTag.isChecked();
        
        CheckBoxPreference prefHqFilter = (CheckBoxPreference)findPreference("hqfilter");
        settings.hqFiltering = prefHqFilter.isChecked();
        
        CheckBoxPreference prefMinViewfinder = (CheckBoxPreference)findPreference("miniviewfinder");
        settings.showMiniViewfinder = prefMinViewfinder.isChecked();
        
        CheckBoxPreference exactTextureMode = (CheckBoxPreference)findPreference("exactTextureMode");
        settings.exactTextureMode = exactTextureMode.isChecked();
		
        // Persists the flags so they survive the process ending.
        settings.saveSettings(this);
	}
}
