/*
 * Runs a visible update check against an XML document and launches XmlUpdateManager when the
 * served version differs. showCheckDialog shows a progress dialog and starts a thread that fetches
 * the document, pulls the version, url and description texts into an UpdataInfo, and posts one
 * result code to handler. The handler dismisses the dialog, shows a toast for the result and, on
 * UPDATA_START, begins the update. Any exception in the worker, including a parse failure or a
 * missing version, becomes GET_UPDATAINFO_ERROR.
 */
package com.bradario.Multimeter.model.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class XmlCheckManager {
	private static final boolean Debug = true;
	private static final String TAG = "CheckManager";
	
	private static final int GET_UPDATAINFO_ERROR = 1;
	private static final int UPDATA_NOT_START     = 2;
	private static final int UPDATA_START         = 3;
	
	private static final String serverurl = "http://192.168.1.220/update.xml";
	
	private Context mContext;
	private Dialog checkDialog;
	private Thread checkThread;
 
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
	 * The thread running this constructor also owns handler, so it must have a Looper; results are
	 * handled there.
	 */
	public XmlCheckManager(Context context) {
		mContext = context;

	}
 
	
	public void showCheckDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("检查更新");
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_check, null);
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.checkPogress);
		
		builder.setView(v);

		checkDialog = builder.create();
		checkDialog.show();
		
		checkVersion();
	}
	
	private Runnable checkVersionRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			
			try {
				URL url = new URL(serverurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				InputStream is = conn.getInputStream();
				
				MSG_DEBUG("is.available:" + is.available());
				
				UpdataInfo info = getUpdataInfo(is);
				is.close();
				conn.disconnect();
				MSG_DEBUG("getVersion():" + info.getVersion());
				
				MSG_DEBUG("当前版本:1.0.1,服务器版本:" + info.getVersion());
				
				// A plain string equality: any other value, older or newer such as 1.0.0 or 1.0.2,
				// starts the update. A document without a version tag leaves it null and throws
				// here, which the catch turns into an error.
				if (info.getVersion().equals("1.0.1")) {
					
					MSG_DEBUG("版本已是最新，无需升级");
					
					Message msg = new Message();
					msg.what = UPDATA_NOT_START;
					handler.sendMessage(msg);
				}
				else {
					MSG_DEBUG(info.getDescription());
					Message msg = new Message();
					msg.what = UPDATA_START;
					handler.sendMessage(msg);
				}
				
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_UPDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Non-null here because showCheckDialog creates it before starting the worker.
			checkDialog.dismiss();
			switch (msg.what) {
			case GET_UPDATAINFO_ERROR:
				Toast.makeText(mContext, "获取服务器更新信息失败", Toast.LENGTH_LONG).show();
				break;
			case UPDATA_NOT_START:
				Toast.makeText(mContext, "没有新版本用于更新", Toast.LENGTH_LONG).show();
				break;
			case UPDATA_START:
				Toast.makeText(mContext, "版本比较，有新版本可以开始下载了", Toast.LENGTH_LONG).show();				
				XmlUpdateManager updateManager = new XmlUpdateManager(mContext);
				updateManager.updateBegin();
				break;
				
			default:
				break;
			}
		}
	};
	
	private void checkVersion() {
		checkThread = new Thread(checkVersionRunnable);
		checkThread.start();
	}
	
	/**
	 * Walks the whole document; version, url and description tags match at any depth, and a
	 * repeated tag overwrites the earlier text. Missing tags leave their fields null.
	 */
	private UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		// Decodes the stream as UTF-8.
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		UpdataInfo info = new UpdataInfo();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("version".equals(parser.getName())) {
					// nextText consumes up to the matching end tag, so the following next moves
					// past it.
					info.setVersion(parser.nextText());
				}
				else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				}
				else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText());
				}
				break;
			}
			type = parser.next();
		}		
		return info;
	}
	
	
	private class UpdataInfo {
		private String version;
		private String url;
		private String description;
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
	}
};
