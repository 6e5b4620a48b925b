/*
 * Lists .csv files found at the root of external storage and in its multimeter/OfflineFiles folder
 * as preference rows, and rebuilds that list on every resume. Tapping a row opens a menu whose
 * choices either return the file path to the calling activity or rename or delete the file in
 * place. The activity result is set to canceled in onCreate and replaced only when Open is chosen.
 * mFileListGroup is the shared state: it is looked up in onCreate and then emptied and refilled by
 * the listing methods.
 */
package com.bradario.Multimeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.tools.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

public class FileChooserFragment extends PreferenceFragment{
	private static final String KEY_FILE_LIST = "file_list";// this key is defined in
                                                          // xml file

	private static final String TAG = "FileChooserFragment";// for debugging
	private static final boolean Debug = false;
	private void MSG_ERROR(String strErrorMsg) {
		Log.e(TAG, "[ "
				+ ("Multimeter" + " ][ " + TAG + " ] :: Error :: ")
						+ strErrorMsg);
	}
	/**
	 * Logs only while Debug is true, but the message string is still built by every caller.
	 */
	private void MSG_DEBUG(String strDebugMsg) {
		if (Debug) {
			Log.i(TAG, "[ "
					+ ("Multimeter" + " ][ " + TAG + " ] :: Debug :: ")
							+ strDebugMsg);
		}
	}
	/**
	 * Filled by the listing methods and emptied before each full refill, so rows never pile up
	 * across refreshes.
	 */
	private PreferenceGroup mFileListGroup; // This used to display the content of the
	   	// directory
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MSG_DEBUG("onCreate");
		super.onCreate(savedInstanceState);
		// Backing out or leaving by any path other than Open reports no selection to the caller.
		getActivity().setResult(Activity.RESULT_CANCELED);

		addPreferencesFromResource(R.xml.file_chooser);
		getActivity().setTitle(getString(R.string.file_chooser_title));
		// Must run after addPreferencesFromResource, since the group only exists once the xml is
		// inflated; onResume depends on it being non-null.
		mFileListGroup = (PreferenceGroup) findPreference(KEY_FILE_LIST);
	}
	@Override
	public void onResume() {
		MSG_DEBUG("onResume");
		super.onResume();
		// Clearing first keeps rows from doubling when the fragment resumes, and picks up files
		// changed while it was paused.
		mFileListGroup.removeAll();
		addFileToList3();
	}
	@Override
	public synchronized void onPause() {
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
	 * which follows the item order built in onPreferenceTreeClick: 0 open, 1 rename, 2 delete.
	 * Returns false only for an index it does not handle.
	 */
	private boolean onClickFuncMenu(final FilePreference filePreference,int which) {
		switch (which) {
		case 0: // Open File
			String mAddress = filePreference.getFilePath();
			MSG_DEBUG(" 3###, Select File: "
					+ filePreference.getFileName()
					+ " ( "+mAddress+" )");
			Intent intent = new Intent();
			// The caller reads the chosen absolute path back from EXTRA_TEXT of the result intent.
			intent.putExtra(Intent.EXTRA_TEXT, mAddress);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			return true;
		case 1: // Rename

			  final EditText et = new EditText(getActivity());
			  String mTitle = getResources().getString(
				R.string.option_menu_rename);
			  String mBtn1 = getResources().getString(R.string.dialog_ok);
			  String mBtn2 = getResources().getString(R.string.dialog_cancel);
			  new AlertDialog.Builder(getActivity()).setTitle(mTitle).setView(et)
			  .setPositiveButton(mBtn1,
			    new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog,
			       int whichButton) {
			      String FileName = et.getText().toString();
			      String mOldName = filePreference.getFilePath();
			      String parent;
			      parent = new File(mOldName).getParent();
			      // Keeps the old directory and always appends .csv, so /sdcard/a.csv with input b
			      // becomes /sdcard/b.csv, while input b.csv becomes b.csv.csv.
			      String mNewName = parent + "/"+FileName+".csv";

			      // An empty entry renames nothing.
			      if (FileName != null && FileName.length() > 0) {
			       FileUtils.renameFile(mOldName, mNewName);
					   // Rescanning after the rename makes the row titles and paths match the new
					   // name on disk.
					   mFileListGroup.removeAll();
					   addFileToList3();
			      }
			     }
			    }).setNegativeButton(mBtn2, null).show();
			return true;
			
		case 2: // Delete
			String mMessage = getResources().getString(R.string.toast_confirm_delete);
			mBtn1 = getResources().getString(R.string.dialog_ok);
			 new AlertDialog.Builder(getActivity())
			 .setMessage(mMessage)
			 .setPositiveButton(mBtn1,
					    new DialogInterface.OnClickListener() {
					     public void onClick(DialogInterface dialog,
					       int whichButton) {
					    	 FileUtils.deleteLocalFile(filePreference.getFilePath());
					    	 // Only the deleted row is dropped, with no rescan of the directories.
					    	 mFileListGroup.removePreference(filePreference);
					    	 
					     }
					    }).create().show();
			return true;
		case 3: // Cancel
			return true;
		default:
			return false;
		}

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference) {// when preference is clicked
		System.err.println("1###onPreferenceTreeClick:"+preference);
		if (preference instanceof FilePreference) {
			final FilePreference filePreference = (FilePreference) preference;
			// This order must match the case numbers in onClickFuncMenu, or the menu choices would
			// run the wrong action.
			final String[] OptionsFuncMenu = {
					getResources().getString(R.string.option_menu_open_file),
					getResources().getString(R.string.option_menu_rename),
					getResources().getString(R.string.option_menu_delete)
			};
			new AlertDialog.Builder(getActivity())
					.setItems(OptionsFuncMenu,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.err.println("2###which:"+which);
									onClickFuncMenu(filePreference, which);
								}
							}).create().show();

			return true;
		}
		// Rows that are not files get the default preference handling.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Each flag is true when its folder gave no files, whether listFiles returned null or an empty
	 * array. The toast appears only when both folders come up empty.
	 */
	private void addFileToList3() {
		File sdcard = Environment.getExternalStorageDirectory();
		File[] files = sdcard.listFiles(new FileNameSelector("csv"));
		boolean boolSdCardFile,boolOfflineFile;
		if (files == null || files.length == 0) {
			boolSdCardFile = true;
		} else
			boolSdCardFile = false;
		
		File dir;
		File[] offlineFiles = null;
		// The leading slash is still resolved under sdcard, giving sdcard/multimeter/OfflineFiles.
		dir = new File(sdcard, "/multimeter/OfflineFiles");
		if (dir.exists()) 
			offlineFiles = dir.listFiles(new FileNameSelector("csv"));
		if (offlineFiles == null || offlineFiles.length == 0) 
			boolOfflineFile = true;
		else
			boolOfflineFile = false;
			
		
		if (boolSdCardFile && boolOfflineFile) {
			String path = getActivity().getResources().getString(R.string.file_chooser_noFiles);
			 Toast.makeText(getActivity(), path,
			   Toast.LENGTH_LONG).show();
			 return;
		}
		
		
		// Offline files are added first, so with insertion ordering they appear above the root
		// files.
		if (boolOfflineFile==false) {
			for (File file : offlineFiles) {
				FilePreference filePreference = new FilePreference(getActivity(),
						file.getName(), file.getAbsolutePath());
				mFileListGroup.addPreference(filePreference);
			}
		} 
		
		if (boolSdCardFile==false) {
			for (File file : files) {
				FilePreference filePreference = new FilePreference(getActivity(),
						file.getName(), file.getAbsolutePath());
				mFileListGroup.addPreference(filePreference);
			}
		}
		
	}
	
	/**
	 * Shared counter: both addFile and the loop in addFileToList2 increment it. From 0, the calls
	 * create file0 and then file2, and the loop stops once idx reaches 4.
	 */
	int idx=0;
	private void addFileToList2() {
		while (idx<3	) {
			addFile();
			idx++;
		}
		
	}
	private void addFile() {
		// The file is never checked for existence; a row is added for the path regardless.
		File file = new File(Environment.getExternalStorageDirectory(),"file"+idx);
	  idx++;
	  FilePreference filePreference = new FilePreference(getActivity(),
	    file.getName(), file.getPath());
	  System.err.println("3$$$$$filePath:"+file.getAbsolutePath());
	  mFileListGroup.addPreference(filePreference);
	}
	/**
	 * Queries MediaStore rather than listing directories, so only files already indexed by the
	 * media scanner appear.
	 */
	private void addFileToList() {
		MSG_DEBUG("addFileToList");

		Uri uri = Files.getContentUri("external");

		String[] projection = { FileColumns._ID, FileColumns.DATA,
				FileColumns.TITLE };

		// MEDIA_TYPE_NONE skips image, audio and video rows. The LIKE pattern matches paths ending
		// in .csv, and SQLite LIKE ignores ASCII case.
		String selection = FileColumns.MEDIA_TYPE + " = "
				+ FileColumns.MEDIA_TYPE_NONE + " AND " + FileColumns.DATA
				+ " LIKE '%.csv'";
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, selection, null, null);
		if (null == cursor) {
			MSG_ERROR("Cursor of addFileToList is null");
			String path = getActivity().getResources().getString(R.string.file_chooser_noFiles);
			 Toast.makeText(getActivity(), path,
			   Toast.LENGTH_LONG).show();
			return;
		} else if (cursor.moveToFirst()) {// if the cursor's first cell exists
			int pathColumn = cursor.getColumnIndex(FileColumns.DATA);
			int titleColumn = cursor.getColumnIndex(FileColumns.TITLE);
		    
			while (!cursor.isAfterLast()) {
				String path = cursor.getString(pathColumn);
				String csvName = cursor.getString(titleColumn);
				MSG_DEBUG("Add file to list, CSV File: " + csvName
						+ ".csv, Path: " + path);
				FilePreference filePreference = new FilePreference(
				// construct a new preference with the file name as title
						getActivity(), csvName + ".csv", path);
				mFileListGroup.addPreference(filePreference); // add this new
				// preference to the directory content
				cursor.moveToNext();
			}
		}

		// Closed for both the empty and the populated result.
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Accepts names ending in a dot plus the given extension; the match is case-sensitive, so
	 * DATA.CSV fails for csv.
	 */
	class FileNameSelector implements FilenameFilter {
		String extension = ".";

		public FileNameSelector(String str) {
			extension += str;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(extension);

		}
	};
}
