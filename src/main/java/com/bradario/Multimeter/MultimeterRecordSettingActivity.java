/*
 * Screen that starts recording on the meter: the user enters a sampling interval and a record
 * count, sees an estimated duration, and starts with one tap. While typing, both fields are
 * clamped (interval 1 to 4200000, count 1 to 10000). After each edit the estimate interval ×
 * (count − 1) is recomputed and shown as days, hours, minutes and seconds. Start sends the record
 * command, preceded by a date command on series that support offline date, and disconnects one
 * second later. The button then becomes a back button that closes the screen.
 */
package com.bradario.Multimeter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.ble.BluetoothLeClient;
import com.bradario.Multimeter.ble.command.HexCmds;

public class MultimeterRecordSettingActivity extends Activity implements
		View.OnClickListener
{
	private static final String TAG = "MultimeterRecordSettingActivity";
	private static final boolean Debug = false;
	private MultimeterClient mClient;
	/**
	 * These hold string resource ids, not numbers: the cost prefix, the non-zero warning and the
	 * connection-closed notice.
	 */
	private final int COST_SECONDS_ABOUT = R.string.record_setting_hint_cost_sec;
	private final int BIGGER_THAN_ZERO = R.string.record_setting_hint_canot_zero;
	private final int CONNECTION_HAD_CLOSED = R.string.record_setting_hint_connect_closed;

	/**
	 * Set once the start command is sent; after that the start button only finishes the activity.
	 */
	private boolean hasStartToRecord = false;

	private void MSG_DEBUG(String msg)
	{
		if (Debug) Log.d(TAG, "[ Multimeter ][ " + TAG + " ] :: Debug :: " + msg);
	}

	private void MSG_ERROR(String msg)
	{
		Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.record_setting);

		Intent intent = getIntent();
		if (intent.getAction().equals(
				"com.bradario.Multimeter.MultimeterClient.action_view_single_channel"))
		{
			String str = intent
					.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");

			// An empty address leaves mClient null; onClick then returns at its first check, so
			// nothing can be started.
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

		Button startBtn = (Button) findViewById(R.id.recordsettingStart);
		if (null != startBtn) startBtn.setOnClickListener(this);

		EditText intervalText = (EditText) findViewById(R.id.settingInterval);
		if (null != intervalText) intervalText.addTextChangedListener(intervalWatcher);

		EditText recLenText = (EditText) findViewById(R.id.settingRecLen);
		if (null != recLenText) recLenText.addTextChangedListener(recLenWatcher);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		if (null == mClient)
		{
			MSG_ERROR("onClick.mClient == null ");
			return;
		}

		if (v.getId() == R.id.recordsettingStart)
		{
			if (hasStartToRecord)
			{
				finish();
				return;
			}

			EditText intervalText = (EditText) findViewById(R.id.settingInterval);
			int interval = 0;
			if (null != intervalText)
			{
				String text = intervalText.getText().toString();
				try
				{
					// Empty or non-numeric text uses the field's hint as the value.
					interval = Integer.parseInt(text);
				}
				catch (Exception e)
				{
					interval = Integer.parseInt(intervalText.getHint().toString());
				}
			}

			int recLen = 0;
			EditText recLenText = (EditText) findViewById(R.id.settingRecLen);
			if (null != recLenText)
			{
				String text = recLenText.getText().toString();
				try
				{
					recLen = Integer.parseInt(text);
				}
				catch (Exception e)
				{
					recLen = Integer.parseInt(recLenText.getHint().toString());
				}
			}
			// A zero from a missing field or a zero hint stops here with a toast, and no command
			// is sent.
			if (interval == 0 || recLen == 0)
			{
				Toast.makeText(
						this,
						getResources().getString(BIGGER_THAN_ZERO),
						Toast.LENGTH_SHORT).show();
				return;
			}

			HexCmds hexCmds = new HexCmds();
			byte[] cmdData = hexCmds.getRecordCmd(interval, recLen);
			if (null != mClient)
			{
				//surport offline date and time
				if(((BluetoothLeClient)mClient).getBleSeries().isSurportOfflineDate())
				{
					mClient.sendCommand(MultimeterClient.WRITE_STARTRECORD, hexCmds.getDateCmd());
				}
				mClient.sendCommand(MultimeterClient.WRITE_STARTRECORD, cmdData);
				Toast.makeText(
						MultimeterRecordSettingActivity.this,
						getResources().getString(
								R.string.record_setting_toast_start),
								Toast.LENGTH_SHORT).show();

				// disconnect after a short delay
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mClient.disconnect();
					}
				}, 1000);

			}

			final TextView settingHintTv = (TextView) findViewById(R.id.recordSettingHint);
			// skipped for OW18
			if(null != settingHintTv && !((BluetoothLeClient)mClient).getBleSeries().isOW18())
			{
				// delay change hint tips color to red text
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						settingHintTv.setTextColor(0xffff0000);
						settingHintTv.setText(getResources().getString(CONNECTION_HAD_CLOSED));
					}
				}, 1000);
			}

			hasStartToRecord = true;
			Button startBtn = (Button) findViewById(R.id.recordsettingStart);
			if (null != startBtn) startBtn.setText(getResources().getString(R.string.dialog_btn_back));
		}
	}

	private TextWatcher intervalWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try
			{
				// An out-of-range number is replaced, and the setText re-enters this watcher with
				// the clamped text: 5000000 becomes 4200000, and 0 or a negative becomes 1.
				// Non-numeric text, such as an empty field, parses to an exception and is left as
				// typed.
				int number = Integer.parseInt(s.toString());
				EditText intervalText = (EditText) findViewById(R.id.settingInterval);
				if (number > 4200000)
				{
					if (null != intervalText) intervalText.setText("4200000");
				}
				else if(number < 1)
				{
					if (null != intervalText) intervalText.setText("1");
				}
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
			// Runs after every edit, including the clamping setText, so the forecast follows the
			// value last written into the field.
			listenIntervalAndNumbersChange();
		}
	};

	private TextWatcher recLenWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try
			{
				// Same clamping as the interval field, with a ceiling of 10000: 0 becomes 1 and
				// 12000 becomes 10000.
				int number = Integer.parseInt(s.toString());
				EditText recLenText = (EditText) findViewById(R.id.settingRecLen);
				if (number > 10000)
				{
					if (null != recLenText) recLenText.setText("10000");
				}
				else if (number < 1)
				{
					if (null != recLenText) recLenText.setText("1");
				}
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
			listenIntervalAndNumbersChange();
		}
	};

	private void listenIntervalAndNumbersChange()
	{
		// The values are kept as long so the product below cannot overflow: 4200000 × 9999 is
		// about 4.2e10, beyond int range.
		long interval = 0;
		EditText intervalText = (EditText) findViewById(R.id.settingInterval);
		if (null != intervalText)
		{
			try
			{
				String text = intervalText.getText().toString();
				interval = Integer.parseInt(text);
			}
			catch (Exception e)
			{
				interval = Integer.parseInt(intervalText.getHint().toString());
			}
		}

		long recLen = 0;
		EditText recLenText = (EditText) findViewById(R.id.settingRecLen);
		if (null != recLenText)
		{
			try
			{
				String text = recLenText.getText().toString();
				recLen = Integer.parseInt(text);
			}
			catch (Exception e)
			{
				recLen = Integer.parseInt(recLenText.getHint().toString());
			}
		}

		TextView forecastTimeTv = (TextView) findViewById(R.id.forecastTimeTv);
		if (null != forecastTimeTv)
		{
			// The duration is interval × (count − 1): 60 and 11 give 600 s, shown as 10Min 0Sec,
			// and a count of 1 gives 0, shown as 0Sec.
			forecastTimeTv.setText(
					getResources().getString(COST_SECONDS_ABOUT) + "  " +
							formatSecond(interval * (recLen - 1)));
		}
	}

	private static final int SECONDS_PER_HOUR = 60 * 60;
	private static final int SECONDS_PER_DAY = 60 * 60 * 24;
	private static final int SECONDS_PER_MINUTE = 60;

	/**
	 * Splits the seconds into days, hours, minutes and seconds by repeated division, then prints
	 * from the largest non-zero unit down; zero or negative input returns " 0Sec". For example,
	 * 90061 gives 1D 1H 1Min 1Sec and 3605 gives 1H 0Min 5Sec. The ',' flag adds locale grouping,
	 * which shows once a unit reaches 1,000, such as days for very long runs.
	 */
	private static String formatSecond(long second)
	{
		String resultStr = " 0Sec";
		if (second > 0)
		{
			//days
			long leftTime = second;
			long days = leftTime / SECONDS_PER_DAY;
			leftTime -= (days * SECONDS_PER_DAY);
			//hours
			long hours = leftTime / SECONDS_PER_HOUR;
			leftTime -= (hours * SECONDS_PER_HOUR);
			//minutes
			long minutes = leftTime / SECONDS_PER_MINUTE;
			leftTime -= (minutes * SECONDS_PER_MINUTE);
			//seconds
			long seconds = leftTime;

			if (days > 0)
			{
				resultStr = (String.format("%1$,dD %2$,dH %3$,dMin %4$,dSec"
						,days, hours, minutes, seconds));
			}
			else if (hours > 0)
			{
				resultStr = (String.format("%1$,dH %2$,dMin %3$,dSec"
						,hours, minutes, seconds));
			}
			else if (minutes > 0)
			{
				resultStr = (String.format("%1$,dMin %2$,dSec"
						,minutes, seconds));
			}
			else
			{
				resultStr = (String.format("%1$,dSec"
						,seconds));
			}
		}

		return resultStr;
	}
}
