/*
 * Checks a remote JSON list for a newer build of this app and hands any match to UpdateManager. A
 * caller sets the context, then calls showCheckDialog for a visible check with a progress dialog
 * and result toasts, or checkAtBackstage for a silent one that only surfaces an available update.
 * Both start a worker thread that reads the installed versionName, downloads and parses the list,
 * and picks the first entry whose vender and series match and whose version range holds the
 * installed version. The worker stores that entry's link and description in apkurl and apkdes,
 * then posts one result code to handler, which reads those fields and onBackstageCheck on the
 * handler's own thread.
 */
package com.bradario.Multimeter.model.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckManager {
	/**
	 * While false, MSG_DEBUG logs nothing; MSG_ERROR logs regardless of this flag.
	 */
	private static final boolean Debug = false;
	private static final String TAG = "CheckManager";
	/**
	 * Built in the static initializer, so handler below binds to the Looper of whichever thread
	 * first loads this class; that thread must have a Looper, and every result is handled there.
	 */
	private static CheckManager instance = new CheckManager();

	/**
	 * Result codes passed from the worker to handler in Message.what.
	 */
	private static final int GET_UPDATAINFO_ERROR = 1;
	private static final int UPDATA_NOT_START = 2;
	private static final int UPDATA_START = 3;

	private final String apknm = "com.brinodex.androidblemultimeter";
	private final String product = "androidblemultimeter";

	private final String vender = "owon";
	private final String series = "B35";
	private final String jsonurl = "https://updates.example/software/android/updatejson_multimeter.txt";

	/**
	 * Placeholders until a matching entry overwrites them; handler reads them only on
	 * UPDATA_START, which is sent after the overwrite.
	 */
	private String apkurl = "ErrUrl";
	private String apkdes = "Nothing Update";

	private Context mContext;
	private Dialog checkDialog;
	private Thread checkThread;
	/**
	 * Set before each check starts; when true, handler shows no toast for an error or an
	 * up-to-date result.
	 */
	private boolean onBackstageCheck;
	
	public static CheckManager getInstance() {
		return instance;
	}
	
	private CheckManager() {

	}

	/**
	 * Must be called before either check, because both dereference mContext; a visible check and
	 * an offered update also need a context that can show dialogs.
	 */
	public void setContext(Context context) {
		mContext = context;
	}

	public void showCheckDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.update_title_checkDlg);
		builder.setView(LayoutInflater.from(mContext).inflate(R.layout.update_check,
				null));
		checkDialog = builder.create();
		checkDialog.show();
		onBackstageCheck = false;
		checkVersion();
	}
	
	/**
	 * Shows no dialog, so handler's dismiss acts only on a dialog left from an earlier visible
	 * check, if there is one.
	 */
	public void checkAtBackstage() {
		onBackstageCheck = true;
		checkVersion();
	}

	/**
	 * Runs off the main thread and reports only through handler messages. A first matching entry
	 * sends UPDATA_START, no match sends UPDATA_NOT_START, and caught network, package-name or
	 * version-number failures send GET_UPDATAINFO_ERROR.
	 */
	private Runnable mCheckThd = new Runnable() {
		@Override
		public void run() {

			HttpURLConnection conn = null;
			InputStream is = null;

			String apkVersion;
			Message msg = new Message();
			try {
				apkVersion = getPackageVersion();
				MSG_DEBUG("apkVersion:" + apkVersion);
				URL url = new URL(jsonurl);
				conn = (HttpURLConnection) url.openConnection();
				// Bounds only connection setup, to five seconds; reading the body uses the default
				// timeout.
				conn.setConnectTimeout(5 * 1000);
				is = conn.getInputStream();

				MSG_DEBUG("is.available:" + is.available());

				// Malformed JSON is swallowed inside getProduct and yields an empty or partial
				// list, which ends as UPDATA_NOT_START rather than as an error.
				List<ProductParam> list = getProduct(is);

				if (list.size() > 0) {
					Iterator<ProductParam> iter = list.iterator();
					while (iter.hasNext()) {
						ProductParam item = iter.next();
						if(item.vender.equalsIgnoreCase(vender) && item.series.equalsIgnoreCase(series)) {
							MSG_DEBUG(item.ver_s + " to " + item.ver_e);
							// Update is offered when ver_s <= installed version < ver_e
							boolean downloadCondition1 = compareVersion(
									apkVersion, item.ver_s) >= 0;
							// Example: installed 1.2.3 with ver_s 1.0 and ver_e 1.3 compares as 2
							// and -1, so the update is offered; installed 1.3 compares as 0
							// against ver_e and is skipped.
							boolean downloadCondition2 = compareVersion(
									apkVersion, item.ver_e) < 0;
							if (downloadCondition1 && downloadCondition2) {
								apkurl = item.path;
								apkdes = item.des;
								MSG_DEBUG(apkurl);
								MSG_DEBUG(apkdes);
								msg.what = UPDATA_START;
								handler.sendMessage(msg);
								// Returning skips the UPDATA_NOT_START send below, so a run posts
								// only one message; the finally block still closes the connection.
								return;
							}
						}
					}
				}
				msg.what = UPDATA_NOT_START;
				handler.sendMessage(msg);

			} catch (MalformedURLException e) {
				msg.what = GET_UPDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} catch (IOException e) {
				msg.what = GET_UPDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} catch (NameNotFoundException | NumberFormatException e) {
				msg.what = GET_UPDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return after a match.
				if (conn != null) {
					conn.disconnect();
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	private void checkVersion() {
		checkThread = new Thread(mCheckThd);
		checkThread.start();
	}

	/**
	 * Reads versionName of the running package; a NameNotFoundException is reported by the worker
	 * as a fetch error.
	 */
	private String getPackageVersion() throws NameNotFoundException {
		PackageManager manager = mContext.getPackageManager();
		PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
		return info.versionName;
	}

	private class ProductParam {
		public String vender;
		public String series; 
		public String path;
		public String ver_s;
		public String ver_e;
		public String des;
		public ProductParam(String vender, String series, 
				String ver_s, String ver_e, String path, String des) {
			this.path = path;
			this.ver_s = ver_s;
			this.series = series;
			this.vender = vender;
			this.ver_e = ver_e;
			this.des = des;			
		}
		public String toString() {
			return "vender:" + vender + ", series:" + series
					+ ", ver_s:" + ver_s + " , ver_e:" + ver_e
					+ " , path:" + path + "des:" + des;
		}
	}

	/**
	 * Keeps, in document order, only the categories under array entries whose apk equals apknm,
	 * ignoring case. A missing key or wrong type anywhere throws JSONException, which ends parsing
	 * but still returns the items added before it.
	 */
	private List<ProductParam> getProduct(InputStream inputStream) {

		List<ProductParam> list = new ArrayList<ProductParam>();
		try {
			JSONArray array = new JSONArray(getString(inputStream));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				String apk = item.getString("apk");
				String product = item.getString("product");

				if (apk.equalsIgnoreCase(apknm)) {
					JSONArray categorys = item.getJSONArray("category");
					MSG_DEBUG("apk:" + apk);
					MSG_DEBUG(product + " has " + categorys.length()
							+ " categorys");
					for (int j = 0; j < categorys.length(); j++) {
						JSONObject category = categorys.getJSONObject(j);
						String vender = category.getString("vender");
						String series = category.getString("series");						
						String ver_s = category.getString("ver_s");
						String ver_e = category.getString("ver_e");
						String path = category.getString("path");
						String des = category.getString("des");
						ProductParam ppr = new ProductParam(vender, series, 
								ver_s, ver_e, path, des);
						list.add(ppr);
					}
				}
			}
		} catch (JSONException e) {
			MSG_ERROR("JSONException");
			e.printStackTrace();
		} catch (IOException e) {
			MSG_ERROR("IOException");
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and closes it; the bytes are decoded with
	 * the platform default charset.
	 */
	private String getString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;

		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inputStream.close();
		return new String(outStream.toByteArray());
	}

	/**
	 * Compares numerically, part by part: "1.10" vs "1.9" gives 1, and "1.2" vs "1.2.0" gives -1.
	 * A non-numeric part such as "1.0b" throws NumberFormatException, which the check reports as
	 * an error.
	 */
	private int compareVersion(String ver1, String ver2) {
		StringTokenizer token1 = new StringTokenizer(ver1, ".");
		StringTokenizer token2 = new StringTokenizer(ver2, ".");
		while (token1.hasMoreTokens()) {
			if (!token2.hasMoreTokens()) {
				return 1;
			}
			// Returns the raw difference of the two parts, so 1.5 against 1.2 gives 3; callers use
			// only the sign.
			int ret = Integer.parseInt(token1.nextToken())
					- Integer.parseInt(token2.nextToken());
			if (ret != 0) {
				return ret;
			}
		}
		if (token2.hasMoreTokens()) {
			return -1;
		}
		return 0;
	}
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
	/**
	 * Each code first dismisses checkDialog, then acts; in a background check only UPDATA_START
	 * reaches the user.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (checkDialog != null) checkDialog.dismiss();
			switch (msg.what) {
			case GET_UPDATAINFO_ERROR:
				if (!onBackstageCheck)
					Toast.makeText(mContext,
						R.string.update_msg_getInfoFail,
						Toast.LENGTH_LONG).show();
				break;
			case UPDATA_NOT_START:
				if (!onBackstageCheck)
					Toast.makeText(mContext,
						R.string.update_msg_versionNewest,
						Toast.LENGTH_LONG).show();
				break;
			case UPDATA_START:
				// A new UpdateManager per offered update, which registers its own download
				// receiver when constructed.
				UpdateManager updateManager = new UpdateManager(mContext,
						apkurl);
				updateManager.showNoticeDialog(apkdes);
				break;
			default:
				break;
			}
		}
	};
};
