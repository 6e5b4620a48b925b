/*
 * Screen that reads recorded data out of a meter's flash, through a client found by the address in
 * the launching intent, then opens the saved file in a chart. onResume sends a length query and
 * registers mReceive. Its broadcasts set barMax, add increments to the dialog's progress bar, and
 * on the end action switch mState to END_READ. END_READ turns the start button into a back button
 * and reveals the display button. Tapping start asks for the storage permission on Android M and
 * later, then opens the progress dialog, sends the read command and hands the typed file name to
 * the client. The file-name field throws away an edit that leaves a special character in the text.
 */
package com.bradario.Multimeter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.ble.BluetoothLeClient;
import com.bradario.Multimeter.ble.command.HexCmds;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultimeterRecordReadActivity extends Activity implements View.OnClickListener
{
	private final static String TAG = "MultimeterRecordReadActivity";
	private final static boolean Debug = false;

	//DATA
	private MultimeterClient mClient = null;
	private ProgressBar mReadBar;
	private AlertDialog progressDialog;
	/**
	 * Total byte count from the last size broadcast. It sets the bar maximum only when
	 * showProgressDialog runs, is shown in the size label and dialog text, and is reset to 0 by
	 * abort.
	 */
	private int barMax = 0;

	private final int END_READ = 2;
	private final int IN_READING = 3;
	private final int STOP_READ = 4;
	/**
	 * Starts at STOP_READ and only the end broadcast changes it, to END_READ; onClick and
	 * initActivityView branch on it.
	 */
	private int mState = STOP_READ;

	//MSG tools
	private void MSG_DEBUG(String msg)
	{
		if (Debug) Log.d(TAG, "[ Multimeter ][ " + TAG + " ] :: Debug :: " + msg);
	}

	private void MSG_ERROR(String msg)
	{
		Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + msg);
	}

	//activity
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.record_read);

		Intent intent = getIntent();
		// Without an action the launch cannot be matched to the single-channel view, so the
		// activity closes at once.
		if (null == intent || null == intent.getAction())
		{
			MSG_ERROR("Unexpected start actoin NullPointerException, finish...");
			finish();
			return;
		}

		if (intent.getAction().equals(
				"com.bradario.Multimeter.MultimeterClient.action_view_single_channel"))
		{
			String str = intent
					.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
			// An empty address leaves mClient null: the screen stays open, but command sending,
			// file-name handling, the hint and the file lookup are all skipped by their null
			// checks.
			if (str.equals(""))
			{
				mClient = null;
			}
			else
			{
				mClient = MultimeterActivity.getClient(str);

				if (null == mClient)
				{
					MSG_ERROR("Client not found, address: " + str
							+ ", finish...");
					finish();
					return;
				}
				else
				{
					MSG_ERROR("###$$$$mClient != null,address:" + str);
				}
			}
		}
		else
		{
			MSG_ERROR("Unexpected start actoin: " + intent.getAction()
					+ ", finish...");
			finish();
			return;
		}

		Button btn = (Button) findViewById(R.id.recordreadstart);
		if (null != btn) btn.setOnClickListener(this);

		Button btnDisData = (Button) findViewById(R.id.recordDisplayData);
		if (null != btnDisData) btnDisData.setOnClickListener(this);

		EditText editText = (EditText) findViewById(R.id.filename);
		if (null != editText) editText.addTextChangedListener(fileNameTextWatcher);

		ProgressBar bar = (ProgressBar) findViewById(R.id.progressBarInnerReadPage);
		// The inline bar is hidden; progress is shown in the dialog built by showProgressDialog
		// instead.
		if (null != bar) bar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.recordreadstart)
		{
			// After a finished read the start button reads back, so a tap just closes the screen.
			if (mState == END_READ)
			{
				finish();
			}
			else
			{
				//apply for permission: write external memory
				//install first time: ask user to permit
				//after that: if user permission before: permit OK. If not: forbid OK.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// The read only starts inside the consumer when the permission is granted.
					// Otherwise one of two toasts tells the user either that saving failed or that
					// it must be granted manually.
					permissionsApply(new Consumer<Permission>()
					{
						@Override
						public void accept(Permission permission) {
							// three possible cases
							//1st: permission.granted = true
							//2nd: permission.granted = false; perm.shouldShowRequestPermissionRationale = true;
							//3rd: permission.granted = false; perm.shouldShowRequestPermissionRationale = false;
							if (permission.granted)
							{
								// Showing the dialog first creates mReadBar, which updateBarView
								// needs; progress broadcasts that arrive while it is null are
								// dropped.
								showProgressDialog();
								sendCommandToReadFlash();
								preSetFileName();
							}
							else if (permission.shouldShowRequestPermissionRationale)
							{
								Toast.makeText(MultimeterRecordReadActivity.this,
										MultimeterRecordReadActivity.this.getResources()
												.getString(R.string.permission_failed_save_date),
										Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(MultimeterRecordReadActivity.this,
										MultimeterRecordReadActivity.this.getResources()
												.getString(R.string.permission_failed_save_date_manually),
										Toast.LENGTH_LONG).show();
							}
						}
					});
				}
				else
				{
					showProgressDialog();
					sendCommandToReadFlash();
					preSetFileName();
				}
			}
		}
		else if (v.getId() == R.id.recordDisplayData)
		{
			displayReceivedDatas();
		}
	}

	@SuppressLint("CheckResult")
	private void permissionsApply(@NonNull Consumer<Permission> consumer)
	{
		// write external memory
		RxPermissions rxPermissions = new RxPermissions(this);
		// requestEach emits one Permission object per requested permission, here one, to the
		// consumer; the returned subscription is not kept.
		rxPermissions
				.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(consumer);
	}

	//activity
	@Override
	protected void onResume()
	{
		// Each resume re-sends the length query. The receiver is registered here and unregistered
		// in onPause, so progress broadcasts are handled only while the screen is in front.
		sendCommandToGetOfflineDataSize();
		initActivityView();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_read_progress_max");
		intentFilter.addAction("action_read_progress_value");
		intentFilter.addAction("action_read_progress_end");
		registerReceiver(mReceive, intentFilter);

		super.onResume();
	}

	@Override
	protected void onPause()
	{
		unregisterReceiver(mReceive);
		super.onPause();
	}

	private void initActivityView()
	{
		Button btn = (Button) findViewById(R.id.recordDisplayData);
		if (null != btn)
		{
			// The display button stays hidden until a read has ended; makeDisplayBtnVisible shows
			// it.
			if(mState != END_READ)
			{
				btn.setVisibility(View.GONE);
			}
		}
		EditText editText = (EditText) findViewById(R.id.filename);
		if (null != editText && null != mClient)
		{
			editText.setHint(mClient.getClientDeviceName());
		}
	}

	private void updateOfflineDataSizeView()
	{
		TextView tv = (TextView) findViewById(R.id.readDeviceInfo);
		if (null != tv) tv.setText(" " + barMax + " bytes");
	}

	/*********************************************************
	 *	broadcastReceiver for read progress
	 *********************************************************/
	private final BroadcastReceiver mReceive = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if (action.equals("action_read_progress_max"))
			{
				// A missing extra falls back to the value of STOP_READ, 4. A size arriving after
				// the dialog opened changes the label and dialog text, but not the bar maximum.
				barMax = intent.getIntExtra("extra_read_progress_max", STOP_READ);
				updateOfflineDataSizeView();
			}
			else if (action.equals("action_read_progress_value"))
			{
				// Values are increments, not positions; a missing extra counts as the value of
				// END_READ, 2.
				int inc = intent.getIntExtra("extra_read_progress_value", END_READ);
				updateBarView(inc);
			}
			else if (action.equals("action_read_progress_end"))
			{
				// From here the start button finishes the activity and the saved file can be
				// opened; the dialog is closed if still showing.
				mState = END_READ;
				updateStartBtnText();
				makeDisplayBtnVisible();

				if (null != progressDialog) progressDialog.dismiss();
			}
		}
	};

	private void updateBarView(int inc)
	{
		if (null != mReadBar)
		{
			// Progress accumulates: at 100 with inc 20 the bar is set to 120 and the dialog shows
			// the message followed by 120/barMax. ProgressBar caps its own value at max, but the
			// text uses the uncapped sum.
			int pro = mReadBar.getProgress();
			mReadBar.setProgress(pro + inc);
			if (progressDialog != null)
			{
				progressDialog.setMessage(getString(R.string.record_read_progressdialog_msg) + (pro + inc) + "/" + barMax);
			}
		}
	}

	private void updateStartBtnText()
	{
		Button btn = (Button) findViewById(R.id.recordreadstart);
		if (null != btn) btn.setText(getString(R.string.dialog_btn_back));
	}

	private void displayReceivedDatas()
	{
		File file = null;
		// Asks the client for the file it saved from the flash read; with no client or no file a
		// file-lost toast is shown instead of the chart.
		if (null != mClient) file = mClient.getFlashDataFileAsSaved();

		if (null != file)
		{
			Intent intent = new Intent(this, MultimeterChartActivity.class);
			intent.putExtra("extra_open_file_path",file.getAbsolutePath());
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, getString(R.string.record_read_file_lost), Toast.LENGTH_SHORT).show();
		}
	}

	/*********************************************************
	 * * communication
	 *********************************************************/
	private void sendCommandToReadFlash()
	{
		if (null != mClient)
		{
			HexCmds hexCmds = new HexCmds();
			byte[] cmdData = null;
			// The cast requires the client to be a BluetoothLeClient. Series that support offline
			// date get the Read1 command, others the plain read command, both on the
			// WRITE_READFLASH channel.
			if (((BluetoothLeClient)mClient).getBleSeries().isSurportOfflineDate())
			{
				cmdData = hexCmds.getRead1Cmd();
			}
			else
			{
				cmdData = hexCmds.getReadCmd();
			}
			mClient.sendCommand(MultimeterClient.WRITE_READFLASH, cmdData);
		}
	}

	private void preSetFileName()
	{
		EditText editText = (EditText) findViewById(R.id.filename);
		if (null != mClient && null != editText)
		{
			// An empty field passes an empty string; the device-name hint is not substituted here.
			mClient.preSetFileName(editText.getText().toString());
		}
	}

	private void sendCommandToGetOfflineDataSize()
	{
		if (null != mClient)
		{
			HexCmds hexCmds = new HexCmds();
			byte[] cmdData = hexCmds.getReadLen();
			mClient.sendCommand(MultimeterClient.WRITE_READLEN, cmdData);
		}
	}

	private void makeDisplayBtnVisible()
	{
		Button btn = (Button) findViewById(R.id.recordDisplayData);
		if (null != btn) btn.setVisibility(View.VISIBLE);
	}

	/****************************************************************
	 ********* read progress dialog view
	 *****************************************************************/
	public void showProgressDialog()
	{
		AlertDialog.Builder progressDialogBuilder = new AlertDialog.Builder(this);
		// This text is only shown until the first progress broadcast replaces it with a count.
		progressDialogBuilder.setMessage(getString(R.string.record_read_progressdialog_msg) + "\t\t");
		progressDialogBuilder.setPositiveButton(
				getString(R.string.record_read_progressdialog_abort),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Abort drops the dialog and bar references and zeroes barMax, so later
						// progress broadcasts update nothing, then tells the client to stop
						// reading.
						progressDialog = null;
						mReadBar = null;
						barMax = 0;
						if (null != mClient) mClient.abortReadingFlashData();
					}
				});

		LayoutInflater progressDialogInflater = LayoutInflater.from(this);
		View progressDialogView = progressDialogInflater.inflate(R.layout.update_progress, null);

		mReadBar = (ProgressBar) progressDialogView.findViewById(R.id.readProgress);
		// Not cancelable: before the end broadcast dismisses it, the abort button is the only way
		// to close it.
		progressDialogBuilder.setCancelable(false);
		progressDialogBuilder.setView(progressDialogView);
		progressDialog = progressDialogBuilder.create();
		progressDialog.show();
		// If no size broadcast has arrived yet, the maximum is 0.
		if (null != mReadBar) mReadBar.setMax(barMax);
	}

	private TextWatcher fileNameTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			compileExChar(s.toString(), start, count);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Tests the whole current text against a class of ASCII and full-width punctuation, which
	 * includes '.' and '/'. On a match it keeps only the text before the edit start, so the new
	 * characters and anything after them are discarded. It then moves the cursor to the end and
	 * shows a toast. The setText call re-enters this check with the shortened text.
	 */
	private void compileExChar(String str, int start, int length)
	{
		//正则表达式来判断字符串中是否含有特殊字符
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if (m.find())
		{
			EditText editText = (EditText) findViewById(R.id.filename);
			if (null != editText)
			{
				// Example: typing '/' at the end of "log" gives "log/", start is 3, so the field
				// is reset to "log".
				String newStr = str.substring(0, start);
				editText.setText(newStr);
				editText.setSelection(newStr.length());
			}
			Toast.makeText(this, getString(R.string.record_read_illegal_char), Toast.LENGTH_SHORT).show();
		}
	}
}
