/*
 * Preference row that stores a file's display name and path, used as the title and as the value
 * returned to callers. It is never persisted, and above API level 10 its icon depends on where the
 * path points.
 */
package com.bradario.Multimeter;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;

import com.MCP.MultimeterBLE.R;

public class FilePreference extends Preference {
	private String mFileName;
	private String mFilePath;
	
	public FilePreference(Context context, String fileName, String filePath) {
		super(context);
		mFileName = fileName;
		mFilePath = filePath;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
		 int id;
		 // These path prefixes mark removable-card storage; every other path gets the
		 // phone-storage icon.
		 if ( filePath.startsWith("/mnt/sdcard/external_SD/") ||
	      filePath.startsWith("/mnt/sdcard/sdcard2") || 
	      filePath.startsWith("/storage/sdcard1") ) 
		  id = R.drawable.ic_storage_sdcard;
		 else
		  id = R.drawable.ic_storage_phone;
		  
			setIcon(context.getResources().getDrawable(id));
		}
		setTitle(mFileName);
		setSummary(null);
		setPersistent(false);
		notifyHierarchyChanged();
	}

	public String getFilePath() {
		return mFilePath;
	}

	public String getFileName() {
		return mFileName;
	}
}
