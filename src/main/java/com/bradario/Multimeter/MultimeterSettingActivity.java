/*
 * Shows the multimeter settings as an old-style preference screen and copies each edit into the
 * private "preference_persist" store. On SDK versions above GINGERBREAD_MR1, onCreate only sets a
 * layout and binds no fields here. On older versions it inflates the preference XML, fills
 * summaries and checkbox state from the store, and registers this class as change listener.
 * onPreferenceChange and onPreferenceTreeClick each read all six stored values, replace the one
 * being edited and write all six back together, so both depend on the same key names and defaults
 * as onCreate.
 */
package com.bradario.Multimeter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.WindowManager;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.control.SetControl;

public class MultimeterSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

    private static final boolean Debug = false;
	private static final String TAG = "MultimeterSettingActivity";
	
	/**
	 * Keys of the entries in R.xml.multimeter_setting, looked up with findPreference; they differ
	 * from the key names used inside the "preference_persist" store.
	 */
	private static final String HI_LIMIT_KEY  = "hi_limit_key";
	private static final String LOW_LIMIT_KEY = "low_limit_key";
	private static final String SAMPLING_INTERVAL_KEY = "sampling_interval_key";
	private static final String FILL_MODE_KEY = "fillmode_key";
	private static final String RECORD_NUM_KEY = "record_number_key";
	
	private EditTextPreference mHiLimitPreference = null;
	private EditTextPreference mLowLimitPreference = null;
	private Preference mSamplingIntervalPreference = null;
	private Preference mRecordNumPreference = null;
	private CheckBoxPreference mFillModePreference;
	private CheckBoxPreference mOnRecordPreference;
	
	/**
	 * Writes to the debug log only while Debug is true; the caller still builds the string
	 * argument either way.
	 */
	static void MSG_DEBUG(String string) {
		if (Debug) {
	    	Log.d(TAG, "[ Multimeter ][ MultimeterSettingActivity ] :: " + string);
	    }
	}
	
	/**
	 * Logs errors whatever Debug is set to.
	 */
	static void MSG_ERROR(String string) {
		Log.e(TAG, "[ Multimeter ][ MultimeterSettingActivity ] :: Error :: " + string);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MSG_DEBUG("onCreate, Build Version: " + Build.VERSION.SDK_INT);
		super.onCreate(savedInstanceState);
		
		SharedPreferences sharedPreferences;
		String Id;
		int HiLimit;
		int LowLimit;
		int SamplingInterval;
		boolean Fill;
		int RecNum;
		// turn off status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);    
        // Full screen and sensor-driven landscape are applied before any content is attached, so
        // rotation follows the sensor but stays landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        // Above API 10 the screen comes entirely from the layout resource and none of the
        // preference fields below is bound, so the listener branches in this class find no match.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
        	setContentView(R.layout.multimeter_setting_activity);
        }
        else
        {
		        	
			addPreferencesFromResource(R.xml.multimeter_setting);
			
	        // These defaults (22000, -22000, 500, false, 60) must match those in both listener
	        // methods, otherwise a missing key would show one value and store another.
	        sharedPreferences = getSharedPreferences("preference_persist", Activity.MODE_PRIVATE);
	        
	        Id = sharedPreferences.getString("_id", "0");
	        HiLimit = sharedPreferences.getInt("hi_limit", 22000);
	        LowLimit = sharedPreferences.getInt("low_limit", -22000);
	        SamplingInterval = sharedPreferences.getInt("sampling_interval", 500);
	        Fill = sharedPreferences.getBoolean("fill_mode", false);	
	        RecNum = sharedPreferences.getInt("record_number", 60);
	        
	        MSG_DEBUG("Multimete Setting, Id: " + Id + ", HiLimit: " + HiLimit + ", LowLimit: " + LowLimit + ", SamplingInterval: " + SamplingInterval + ", Fill: " + Fill + ", RecNum: "  + RecNum);
	        
	        // Each lookup is null-checked, so a key missing from the XML leaves its field null and
	        // the matching listener branch never fires.
	        mHiLimitPreference = (EditTextPreference)findPreference(HI_LIMIT_KEY);
	        if(mHiLimitPreference != null) {
	        	mHiLimitPreference.setSummary("" + HiLimit);
	        	mHiLimitPreference.setOnPreferenceChangeListener(this);
	        }
	        
	        mLowLimitPreference = (EditTextPreference)findPreference(LOW_LIMIT_KEY);
	        if(mLowLimitPreference != null) {
	        	mLowLimitPreference.setSummary("" + LowLimit);
	        	mLowLimitPreference.setOnPreferenceChangeListener(this);
	        }
	        
	        mSamplingIntervalPreference = findPreference(SAMPLING_INTERVAL_KEY);
	        if(mSamplingIntervalPreference != null) {
	        	mSamplingIntervalPreference.setSummary("" + SamplingInterval);
	        	mSamplingIntervalPreference.setOnPreferenceChangeListener(this);
	        }
	        
	        mFillModePreference = (CheckBoxPreference)findPreference(FILL_MODE_KEY);
	        if(mFillModePreference != null) {
	        	mFillModePreference.setChecked(Fill);
	        	mFillModePreference.setOnPreferenceChangeListener(this);
	        }
	        
	        mRecordNumPreference = findPreference(RECORD_NUM_KEY);
	        if(mRecordNumPreference != null) {
		        // Only the summary is set here; unlike the entries above, no change listener is
		        // attached.
		        mRecordNumPreference.setSummary(SetControl.getPeriodSummary(RecNum));
	        }
        }
	}

	/**
	 * The lifecycle overrides only log and delegate to the superclass.
	 */
	@Override
	public void onResume() {
		MSG_DEBUG("onResume");
		super.onResume();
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
	
	/**
	 * When this runs the CheckBoxPreference has already toggled itself, so isChecked gives the new
	 * fill state. The other stored values are rewritten unchanged, and the click is then passed on
	 * to the superclass.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference == mFillModePreference) {			
			SharedPreferences preferences;
			int HiLimit;
			int LowLimit;
			int SamplingInterval;
			boolean Fill;
			int RecNum;
			boolean OnRecord;
			Editor editor;
			
			MSG_DEBUG("onPreferenceTreeClick, New Fill Mode: " + mFillModePreference.isChecked());
			preferences = getSharedPreferences("preference_persist", Activity.MODE_PRIVATE);
			HiLimit = preferences.getInt("hi_limit", 22000);
		    LowLimit = preferences.getInt("low_limit", -22000);
		    SamplingInterval = preferences.getInt("sampling_interval", 500);
		    Fill = mFillModePreference.isChecked();
		    // With no record checkbox bound, the stored "record_on" value is carried over
		    // unchanged.
		    OnRecord = (mOnRecordPreference != null) ? mOnRecordPreference.isChecked() : preferences.getBoolean("record_on", false);
		    RecNum = preferences.getInt("record_number", 60);
		    
			editor = preferences.edit();
			editor.putInt ("hi_limit", 			HiLimit);
			editor.putInt ("low_limit", 		LowLimit);
			editor.putInt ("sampling_interval", SamplingInterval);
			editor.putBoolean("fill_mode", 	Fill);
			editor.putBoolean("record_on", 	OnRecord);
			editor.putInt ("record_number", 	RecNum);
			// commit() writes synchronously, so the store is updated before the click handling
			// finishes.
			editor.commit();
		} 
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	} 

	/**
	 * Parses the edited text for the matching preference and stores it. The fill checkbox has no
	 * branch here, so its changes are stored only by onPreferenceTreeClick. Returning true in
	 * every case lets the framework accept the new value even when nothing was stored.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences preferences;
		boolean commit = false;
		int HiLimit;
		int LowLimit;
		int SamplingInterval;
		boolean Fill;
		int RecNum;
		boolean OnRecord;
		Editor editor;
		String value = newValue.toString();
		
		preferences = getSharedPreferences("preference_persist", Activity.MODE_PRIVATE);
		HiLimit = preferences.getInt("hi_limit", 22000);
	    LowLimit = preferences.getInt("low_limit", -22000);
	    SamplingInterval = preferences.getInt("sampling_interval", 500);
	    Fill = preferences.getBoolean("fill_mode", false);
	    OnRecord = preferences.getBoolean("record_on", false);
	    RecNum = preferences.getInt("record_number", 60);
	    
		try {
			if (preference == mHiLimitPreference) {
				if ((value != null) && (value.length() > 0)) {
					MSG_DEBUG("onPreferenceChange, New Hi Limit: " + value);
					// For example "1500" stores 1500. Text such as "1.5" makes Integer.valueOf
					// throw, so the summary is never updated and the empty catch leaves commit
					// false and the store untouched.
					HiLimit = Integer.valueOf(value);
					mHiLimitPreference.setSummary(value);
					commit = true;
				}
			}
			else if (preference == mLowLimitPreference) {
				if ((value != null) && (value.length() > 0)) {
					MSG_DEBUG("onPreferenceChange, New Low Limit: " + value);
					LowLimit = Integer.valueOf(value);
					mLowLimitPreference.setSummary(value);
					commit = true;
				}
			}
			else if (preference == mSamplingIntervalPreference) {
				if ((value != null) && (value.length() > 0)) {
					MSG_DEBUG("onPreferenceChange, New Sampling Interval: " + value);
					SamplingInterval = Integer.valueOf(value);
					mSamplingIntervalPreference.setSummary(value);
					commit = true;
				}
			}
			else if (preference == mRecordNumPreference) {
				if ((value != null) && (value.length() > 0)) {
					MSG_DEBUG("onPreferenceChange, New Rec Number: " + value);
					// Unlike the text branches, this casts newValue directly and so needs an
					// Integer; any other type ends in the catch without a store.
					RecNum = (Integer)newValue;
					mRecordNumPreference.setSummary(value);
					commit = true;
				}
			}
		}
		catch (Exception e) { 
		}
		
		// All six keys are written although only one changed, so any key that was missing gets its
		// default persisted at this point.
		if (commit == true) {
			editor = preferences.edit();
			editor.putInt ("hi_limit", 			HiLimit);
			editor.putInt ("low_limit", 		LowLimit);
			editor.putInt ("sampling_interval", SamplingInterval);				
			editor.putBoolean("fill_mode", 		Fill);
			editor.putBoolean("record_on", 		OnRecord);
			editor.putInt ("record_number", 	RecNum);			
			editor.commit();
		}
		
		return true;
	}
}
