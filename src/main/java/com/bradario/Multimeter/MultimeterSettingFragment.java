/*
 * Shows the multimeter settings as a preference fragment backed by the private
 * "preference_persist" store, and opens picker dialogs for sampling interval, record period,
 * decimal symbol and unit style. onCreate fills summaries and checkbox state from the store. A tap
 * goes through onPreferenceTreeClick, which builds the matching dialog, and the interval and
 * period dialogs report back by calling onPreferenceChange themselves. onPreferenceChange rewrites
 * the six measurement keys together, while the decimal and unit dialogs write their own single key
 * on OK. Turning recording on or off and changing the period also start, stop or restart
 * CPeriodService.
 */
package com.bradario.Multimeter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.TimePicker;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.control.SetControl;
import com.bradario.Multimeter.service.CPeriodService;
import com.bradario.Multimeter.tools.widgets.CMinSecPickDialog;
import com.bradario.Multimeter.tools.widgets.CTimePickDialog;

@SuppressLint("NewApi")
public class MultimeterSettingFragment extends PreferenceFragment  implements Preference.OnPreferenceChangeListener{

    private static final boolean Debug = false;
	private static final String TAG = "MultimeterSettingFragment";
	
	private static final String HI_LIMIT_KEY  = "hi_limit_key";
	private static final String LOW_LIMIT_KEY = "low_limit_key";
	private static final String SAMPLING_INTERVAL_KEY = "sampling_interval_key";
	private static final String FILL_MODE_KEY = "fillmode_key";
	private static final String RECORD_NUM_KEY = "record_number_key";
	private static final String RECORD_ON_KEY = "record_on_key";
	private static final String DECIMAL_SYMBOL_KEY = "decimal_symbol_key";
	private static final String UNIT_USE_KEY = "unit_use_key";
	
	private EditTextPreference mHiLimitPreference = null;
	private EditTextPreference mLowLimitPreference = null;
	private Preference mSamplingIntervalPreference = null;
	private Preference mRecordNumPreference = null;
	private Preference mDecimalSymbolPreference = null;
	private Preference mUnitUsePreference = null;
	private CheckBoxPreference mFillModePreference;
	private CheckBoxPreference mOnRecordPreference;
		
	//sharedPreference
	private Context mContext = null;
	/**
	 * Both are set in onCreate; every dialog reads and writes through them, so no dialog may be
	 * opened before onCreate has run.
	 */
	private SharedPreferences sharedPreferences;
	
	// for pop up dialog
	private CTimePickDialog periodTime;
	/**
	 * Rebuilt on each tap of its preference. onPreferenceChange reads the picked number from these
	 * objects, not from the string passed to it, so each must exist before its branch runs.
	 */
	private CMinSecPickDialog intervalTime;
	/**
	 * Holds the pending radio choice while its dialog is open; only the OK handler compares it
	 * with the store and persists it.
	 */
	private int decimalSymbol;
	private int unitUse;
	
	static void MSG_DEBUG(String string) {
		if (Debug) {
	    	Log.d(TAG, "[ Multimeter ][ MultimeterSettingFragment ] :: " + string);
	    }
	}
	
	static void MSG_ERROR(String string) {
		Log.e(TAG, "[ Multimeter ][ MultimeterSettingFragment ] :: Error :: " + string);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MSG_DEBUG("onCreate");
		super.onCreate(savedInstanceState);
		
		String Id;
		int HiLimit;
		int LowLimit;
		int SamplingInterval;
		boolean Fill;
		int RecNum;
		boolean OnRecord;
		int DecimalSymbol;
		int UnitUse;
		
		mContext = getActivity();
		// These defaults must match those in onPreferenceTreeClick and onPreferenceChange;
		// "decimal_symbol" and "unit_use" also default to 0 in their dialogs.
		sharedPreferences = getActivity().getSharedPreferences("preference_persist", Activity.MODE_PRIVATE);
        
		Id = sharedPreferences.getString("_id", "0");
        HiLimit = sharedPreferences.getInt("hi_limit", 22000);
        LowLimit = sharedPreferences.getInt("low_limit", -22000);
        SamplingInterval = sharedPreferences.getInt("sampling_interval", 500);
        Fill = sharedPreferences.getBoolean("fill_mode", false);	
        OnRecord = sharedPreferences.getBoolean("record_on", false);	
        RecNum = sharedPreferences.getInt("record_number", 60);
        DecimalSymbol = sharedPreferences.getInt("decimal_symbol", 0);
        UnitUse = sharedPreferences.getInt("unit_use", 0);
        MSG_DEBUG("Multimete Setting, Id: " + Id + ", HiLimit: " + HiLimit + ", LowLimit: " + LowLimit + ", SamplingInterval: " + SamplingInterval + ", Fill: " + Fill + ", RecNum: "  + RecNum + ", decimalSymbol" + DecimalSymbol + ", unitUse" + UnitUse);
        // The XML must be added before any lookup. The lookups below are not null-checked, so
        // every key used must exist in R.xml.multimeter_setting.
        addPreferencesFromResource(R.xml.multimeter_setting);
        
        mSamplingIntervalPreference = findPreference(SAMPLING_INTERVAL_KEY);
        // Each summary goes through a SetControl helper that turns the stored number into display
        // text.
        mSamplingIntervalPreference.setSummary(SetControl.getSampSummary(mContext,SamplingInterval));
        mSamplingIntervalPreference.setOnPreferenceChangeListener(this);
        
        mFillModePreference = (CheckBoxPreference)findPreference(FILL_MODE_KEY);
        mFillModePreference.setChecked(Fill);
        mFillModePreference.setOnPreferenceChangeListener(this);
        
        mOnRecordPreference = (CheckBoxPreference)findPreference(RECORD_ON_KEY);
        mOnRecordPreference.setChecked(OnRecord);
        mOnRecordPreference.setOnPreferenceChangeListener(this);
       
        mRecordNumPreference = findPreference(RECORD_NUM_KEY);
        mRecordNumPreference.setSummary(SetControl.getPeriodSummary(RecNum));
        // The period entry is usable only while recording is on. switchPeriodMode keeps the two in
        // step.
        mRecordNumPreference.setEnabled(OnRecord);
        
        mDecimalSymbolPreference = findPreference(DECIMAL_SYMBOL_KEY);
        mDecimalSymbolPreference.setSummary(SetControl.getDecimalSymbolSummary(mContext,DecimalSymbol));
        mDecimalSymbolPreference.setOnPreferenceChangeListener(this);
        
        mUnitUsePreference = findPreference(UNIT_USE_KEY);
        mUnitUsePreference.setSummary(SetControl.getUnitUseSummary(mContext, UnitUse));
        mUnitUsePreference.setOnPreferenceChangeListener(this);

	}
	/**
	 * When this runs the fill checkbox has already toggled, so its new state is stored at once
	 * with the other five keys carried over. record_on is taken from its checkbox, which onCreate
	 * filled from the store.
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
			preferences = getActivity().getSharedPreferences("preference_persist", Activity.MODE_PRIVATE);
			HiLimit = preferences.getInt("hi_limit", 22000);
		    LowLimit = preferences.getInt("low_limit", -22000);
		    SamplingInterval = preferences.getInt("sampling_interval", 500);
		    Fill = mFillModePreference.isChecked();
		    OnRecord = mOnRecordPreference.isChecked();
		    RecNum = preferences.getInt("record_number", 60);
		    
			editor = preferences.edit();
			editor.putInt ("hi_limit", 			HiLimit);
			editor.putInt ("low_limit", 		LowLimit);
			editor.putInt ("sampling_interval", SamplingInterval);
			editor.putBoolean("fill_mode", 	Fill);
			editor.putBoolean("record_on", 	OnRecord);
			editor.putInt ("record_number", 	RecNum);
			editor.commit();
		} 
		// Dialogs are chosen by comparing the tapped preference's order with each field's order,
		// not by identity. The picked value arrives later through the dialog callback, while the
		// superclass call below still runs immediately.
		if (preference.getOrder() == mRecordNumPreference.getOrder()) {
			initTimePickerDialog();
		}
		else if (preference.getOrder() == mSamplingIntervalPreference.getOrder()){
			initMinSecPickerDialog();
		}
		else if (preference.getOrder() == mDecimalSymbolPreference.getOrder()){
			initChooseDecimalSymbolDialog();
		}
		else if (preference.getOrder() == mUnitUsePreference.getOrder()){
			initUnitUseDialog();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	} 

	/**
	 * Stores one changed value among the six measurement keys, which are all rewritten together.
	 * For the interval and the period, the number comes from intervalTime or periodTime and the
	 * string argument serves only as the summary. Returning true in every case lets the framework
	 * accept the value even when nothing was stored.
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
		
		preferences = getActivity().getSharedPreferences("preference_persist", Activity.MODE_PRIVATE);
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
					// The interval in milliseconds is also passed to
					// MultimeterClient.setIntervalTime before the store is written.
					SamplingInterval = intervalTime.get_ms();
					MultimeterClient.setIntervalTime(SamplingInterval);
					mSamplingIntervalPreference.setSummary(value);
					commit = true;
				}
			}
			else if (preference == mOnRecordPreference) {
				if ((value != null) && (value.length() > 0)) {
					MSG_DEBUG("onPreferenceChange, New is OnPeriod: " + value);
					try {
						// Reached from the checkbox with a Boolean, or from the period dialog with
						// false. switchPeriodMode then enables or disables the period entry and
						// starts or stops the service.
						OnRecord = (Boolean)newValue;
						switchPeriodMode(OnRecord);
						commit = true;
					}
					catch (Exception e) {
						MSG_ERROR("open period record failed!");
					}
				}
			}
			else if (preference == mRecordNumPreference) {
				if ((value != null) && (value.length() > 0)) {
					MSG_DEBUG("onPreferenceChange, New Rec Period: " + value);
					try {
						// Minutes from the picker: for example 2 h 5 min stores 125, while the
						// summary shows the dialog's own text.
						RecNum = periodTime.get_minutes();
						mRecordNumPreference.setSummary(value);
						commit = true;
					}
					catch (Exception e) {
						MSG_ERROR("change record period  failed!");
					}
				}
			}
		}
		catch (Exception e) { 
		}
		
		// All six keys are written together, so any missing key gets its default persisted here.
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
	
	/**
	 * Splits the stored interval in milliseconds into minutes and seconds for the picker. For
	 * example 90500 ms gives 90 s, shown as 1 min 30 s, and the leftover 500 ms is dropped. On OK
	 * the listener uses the default sampling text when the picker is zero, otherwise the dialog's
	 * summary, and passes it to onPreferenceChange.
	 */
	private void initMinSecPickerDialog() {
		int interval = SetControl.getInterval(mContext);
		int min = (interval/1000)/60;
		int sec = (interval/1000)%60;
		intervalTime = new CMinSecPickDialog(getActivity(),
				new OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String summary;
						if(intervalTime.isZero())
						{
							summary = mContext.getResources().getString(R.string.setting_samplingdefault);
						}
						else
						{
							summary = intervalTime.getSummary();
						}
						onPreferenceChange(mSamplingIntervalPreference, summary);
					}

			},
				min,
				sec,
				1, "Interval Time(M : S)");
		intervalTime.show();
	}
	
	/**
	 * Splits the stored period in minutes into hours and minutes: for example 125 gives 2 h 5 min.
	 * A non-zero pick is committed through onPreferenceChange first, and only then does
	 * refreshPeriodMode restart the service.
	 */
	private void initTimePickerDialog() {
		int m_minutes = SetControl.loadPeriodAsMinute(mContext);
		int hours = m_minutes/60;
		int min = m_minutes%60;
		periodTime = new CTimePickDialog(getActivity(),
				new OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// A zero period turns recording off, stores "record_on" as off and stops
						// the service instead of storing 0.
						if(periodTime.isZero()){
							// Unchecking first keeps the checkbox in step with the false value
							// stored next.
							mOnRecordPreference.setChecked(false);
							onPreferenceChange(mOnRecordPreference, false);
						}
						else{
							String summary = periodTime.getSummary();
							onPreferenceChange(mRecordNumPreference, summary);
							refreshPeriodMode();
						}
					}

			},
				hours,
				min,
				1, "Period(H : M)");
		periodTime.show();
	}

    /**
     * The radio list opens on the stored index, where 0 is the first item and 1 the second. Taps
     * only change decimalSymbol. The OK handler updates the summary and stores the choice only
     * when it differs from the store, so cancelling leaves everything as it was.
     */
    private void initChooseDecimalSymbolDialog() {
		decimalSymbol=sharedPreferences.getInt("decimal_symbol", 0);
    	String[] singleItems = {
    			mContext.getResources().getString(R.string.setting_decimal_symbol_point_text),
    			mContext.getResources().getString(R.string.setting_decimal_symbol_comma_text)
    	};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mContext.getResources().getString(R.string.setting_decimal_symbol_dialog_title));
		builder.setSingleChoiceItems(singleItems, decimalSymbol,
				new DialogInterface.OnClickListener() {        
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	decimalSymbol = which;
		            }
		        });
		builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if(decimalSymbol!=sharedPreferences.getInt("decimal_symbol", 0)){
            		mDecimalSymbolPreference.setSummary(SetControl.getDecimalSymbolSummary(mContext, decimalSymbol));
            		Editor editor =sharedPreferences.edit();
            		editor.putInt("decimal_symbol", decimalSymbol);
            		// apply() writes asynchronously, unlike the commit() calls elsewhere in this
            		// class.
            		editor.apply();
            	}
            }
        });
        builder.show();
	}
    
    /**
     * Follows the same flow as the decimal dialog, for "unit_use": the choice is stored only on OK
     * and only when it changed.
     */
    private void initUnitUseDialog(){
    	unitUse=sharedPreferences.getInt("unit_use", 0);
    	String[] singleItems = {
    			mContext.getResources().getString(R.string.setting_unit_symbol_standard_text),
    			mContext.getResources().getString(R.string.setting_unit_symbol_abbr_text)
    	};
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(mContext.getResources().getString(R.string.setting_unit_symbol_dialog_title));
    	builder.setSingleChoiceItems(singleItems, unitUse,
    			new DialogInterface.OnClickListener() {        
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			unitUse = which;
    		}
    	});
    	builder.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if(unitUse!=sharedPreferences.getInt("unit_use", 0)){
            		mUnitUsePreference.setSummary(SetControl.getUnitUseSummary(mContext, unitUse));
            		Editor editor =sharedPreferences.edit();
            		editor.putInt("unit_use", unitUse);
            		editor.apply();
            	}
            }
        });
    	builder.show();
    }
    
    /**
     * Enables the period entry to match the recording state. It then either starts CPeriodService
     * with the current period in minutes as the PERIOD extra, or stops it. The period is read
     * through SetControl at the moment of the call.
     */
    private void switchPeriodMode(boolean bEnable) {
    	mRecordNumPreference.setEnabled(bEnable);
		Intent In = new Intent(mContext, CPeriodService.class);
		if (bEnable) {
			In.putExtra("com.bradario.Multimeter.CPeriodService.extra.PERIOD", SetControl.loadPeriodAsMinute(mContext));
			mContext.startService(In);
		} else {
			mContext.stopService(In);
		}
	}

    /**
     * Stopping before starting makes the service begin from a stopped state with the new PERIOD
     * extra.
     */
    private void refreshPeriodMode() {
		Intent In = new Intent(mContext, CPeriodService.class);
		mContext.stopService(In);
		In.putExtra("com.bradario.Multimeter.CPeriodService.extra.PERIOD", SetControl.loadPeriodAsMinute(mContext));
		mContext.startService(In);
	}
}
