/*
 * Lets the user pick a file and returns its path to the caller: clicking a FilePreference puts the
 * path in the result intent's EXTRA_TEXT, sets RESULT_OK and finishes. On API levels above
 * GINGERBREAD_MR1 the screen is a plain layout. On older levels it is built from the file_chooser
 * preference XML, the result defaults to RESULT_CANCELED, and the file_list group is cleared and
 * refilled by addFileToList on every resume.
 */
package com.bradario.Multimeter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.WindowManager;

import com.MCP.MultimeterBLE.R;

/**
 * File Chooser Activity
 * 
 */
public final class FileChooserActivity extends PreferenceActivity {
    private static final String TAG = "FileChooserActivity";
    private static final String KEY_FILE_LIST = "file_list";
    private static final boolean Debug = false;
    private PreferenceGroup mFileListGroup;
    
    private void MSG_DEBUG(String m)
	{
		if(Debug)
			Log.d(TAG, "[ " + TAG + " ] *** " + m);
	}
	
	private void MSG_ERROR(String m)
	{
		Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + m);
	}
	
	/**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		MSG_DEBUG("onCreate, Build Version: " + Build.VERSION.SDK_INT);

        super.onCreate(savedInstanceState);
        
        // 设置全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
		// The newer branch only sets the layout, so mFileListGroup stays null there.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			setContentView(R.layout.multimeter_file_chooser_activity);		
		}	   
		else {
			addPreferencesFromResource(R.xml.file_chooser);
	
			setTitle(getString(R.string.file_chooser_title));
	
			// Set the result to CANCELED. This will cause nothing to happen if
			// the window is closed without selecting a file.
			setResult(Activity.RESULT_CANCELED);
			
			mFileListGroup = (PreferenceGroup) findPreference(KEY_FILE_LIST);
		}
    }

    @Override
	public void onResume() {
		MSG_DEBUG("onResume");
		super.onResume();
		// Must use the same version test as onCreate, since mFileListGroup is only set on older
		// versions.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mFileListGroup.removeAll();
			addFileToList();
		}
	}

	@Override
	public void onPause() {
		MSG_DEBUG("onPause");
		super.onPause();
	}

    @Override
	public void onStart() {
		MSG_DEBUG("onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		MSG_DEBUG("onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		MSG_DEBUG("onDestroy");
		super.onDestroy();
	}
	
	@Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Clicks on other preference types fall through to the default handling.
		if(preference instanceof FilePreference) {
			FilePreference filePreference = (FilePreference)preference;
			String filePath = filePreference.getFilePath();
			MSG_DEBUG("onPreferenceTreeClick, Select File: " + filePreference.getFileName() + " ( " + filePath + " )");
			
			Intent intent = new Intent();
        	// The caller reads the chosen path from EXTRA_TEXT.
        	intent.putExtra(Intent.EXTRA_TEXT, filePath);
        	
			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, intent);
			finish();			
			
			return true;
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	private void addFileToList() {

	}
}
