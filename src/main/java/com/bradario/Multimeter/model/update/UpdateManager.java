/*
 * Downloads an update package offered by CheckManager and starts its installation once it is
 * verified. The constructor registers a receiver for download-completion broadcasts at once;
 * showNoticeDialog then shows the description with Download and Cancel buttons. Download enqueues
 * the file with DownloadManager and keeps its ID, and Cancel unregisters the receiver. The
 * completion broadcast carrying that ID triggers installApk, which installs only a package whose
 * name and signatures equal the running app's and deletes any other.
 */
package com.bradario.Multimeter.model.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Log;

import com.MCP.MultimeterBLE.R;

import java.io.File;
import java.util.Arrays;

public class UpdateManager {
	private static final boolean Debug = true;
	private static final String TAG = "UpdateManagerbyJson";
	private String apkurl;
	private Context mContext;
	private DownloadManager manager;
	/**
	 * ID returned by enqueue; completion broadcasts carrying any other ID are ignored.
	 */
	private long mDownloadReference;
	private DownloadCompleteReceiver mReceiver;

	private void MSG_DEBUG(String content) {
		if (Debug) {
			Log.d(TAG, "[ " + TAG + " ] :: " + content);
		}
	}
	private void MSG_ERROR(String content) {
		if (true) {
			Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + content);
		}
	}
	public UpdateManager(Context context, String apkurl) {
		this.mContext = context;
		this.apkurl = apkurl;
		manager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mReceiver = new DownloadCompleteReceiver();
		// Registered on the application context, so the receiver is not tied to the activity in
		// mContext. It is unregistered when the matching download completes, or on Cancel.
		mContext.getApplicationContext().registerReceiver(mReceiver, filter);
	}

	protected void showNoticeDialog(String description) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.update_title_updateDlg);
		builder.setMessage(description);
		builder.setPositiveButton(R.string.update_btn_download,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				});
		builder.setNegativeButton(R.string.update_btn_cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mContext.getApplicationContext().unregisterReceiver(mReceiver);
					}
				});

		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void downloadApk() {
		Uri uri = Uri.parse(apkurl);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		request.setTitle(mContext.getString(R.string.update_btn_download));
		// Saves as update.apk directly in the root of the app-specific external files directory.
		request.setDestinationInExternalFilesDir(mContext, "", "update.apk");
		mDownloadReference = manager.enqueue(request);
		((Activity) mContext).setTitle(mContext
				.getString(R.string.update_btn_download) + "...");
	}

	private void installApk(Context context) {
		Uri uri = manager.getUriForDownloadedFile(mDownloadReference);
		// No file when the download failed or was cancelled
		if (uri == null) {
			return;
		}
		String path = uri.getPath();
		MSG_DEBUG("Path:" + path);
		File apkfile = new File(path);
		if (!apkfile.exists()) {
			return;
		}
		// A mismatched file is deleted and no installer is launched.
		if (!isSignedLikeInstalledApp(context, apkfile.getPath())) {
			MSG_ERROR("Downloaded package does not match installed application");
			apkfile.delete();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity start the installer.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Points the installer at the local file through a file URI with the package archive MIME
		// type.
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * True only when the archive parses, names this app's package, and carries a signature array
	 * equal, element by element and in order, to the installed app's non-empty one.
	 */
	private boolean isSignedLikeInstalledApp(Context context, String archivePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] expected = installed.signatures;
			Signature[] actual = archive.signatures;
			return expected != null && expected.length > 0 && actual != null
					&& Arrays.equals(expected, actual);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// getLongExtra returns -1 when the broadcast carries no download ID.
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Only this instance's own download triggers the install and the unregistering;
				// other downloads leave the receiver registered.
				if (mDownloadReference == downloadId) {
					MSG_DEBUG("download finish");
					installApk(context);
					context.unregisterReceiver(mReceiver);
					MSG_DEBUG("unregisterReceiver(mReceiver) ");
				}
			}
		}
	}
}
