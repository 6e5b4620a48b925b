/*
 * Shows one multimeter channel as a layout: it follows broadcasts about one client's connection
 * state, readings, sent data, firmware version, battery and flash-record events, and writes them
 * into its child views and icons. The owner calls resume() to register the receiver and wire click
 * handlers, and pause() to unregister, so the two must be paired; destory() releases the speech
 * engine. mClient is shared by the receiver, the click handlers and two self-reposting runnables
 * on mHandler. One runnable speaks the newest reading every 5000 ms while speech is on; the other
 * asks a BLE client for device info every 6000 ms between postBattary() and pauseBattary().
 */
package com.bradario.Multimeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.ble.BluetoothLeClient;
import com.bradario.Multimeter.bt2.DevicePickerActivity;
import com.bradario.Multimeter.ble.command.HexCmds;
import com.bradario.Multimeter.control.PreferenceControl;
import com.bradario.Multimeter.control.SetControl;
import com.bradario.Multimeter.model.data.FuncUnit;
import com.bradario.Multimeter.model.data.RateUnit;

import java.util.List;
import java.util.Locale;

/**
 * A view showing channel infos and values.
 */
public final class MultimeterChannelView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, TextToSpeech.OnInitListener {
	
	/**
	 * mMode is compared with these: in VIEW_MODE_DETAIL a disconnect also resets speech, and in
	 * VIEW_MODE_FULLSCREEN the title and button no longer connect or disconnect.
	 */
	public static final int VIEW_MODE_COMPARE = 1;
	public static final int VIEW_MODE_DETAIL = 2;
	public static final int VIEW_MODE_FULLSCREEN = 3;
	/**
	 * Static, so every channel view shares it; the firmware broadcast overwrites it, and "?" is
	 * restored when that broadcast carries an empty string.
	 */
	public static  String HardWareVersion = "?";
	private static final String TAG = MultimeterChannelView.class.getName();
	/**
	 * Gates MSG_DEBUG; MSG_ERROR logs regardless of it.
	 */
	private static final boolean Debug = false;
	
	private Context mContext = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	
	/**
	 * The client this view displays; the receiver ignores broadcasts whose CLIENT extra differs
	 * from its address, and a disconnect or confirmed disconnect sets it back to null.
	 */
	private MultimeterClient mClient = null;

	private int mMode = VIEW_MODE_COMPARE;  
	/**
	 * mTTSEnabled decides whether the speech button is usable and which icon it shows, while
	 * mTTSOn is whether the periodic speaking loop is active.
	 */
	private boolean mTTSEnabled = false;
	private boolean mTTSOn = false;
	/**
	 * Set in onInit; the speech methods compare it to Locale.US by identity to choose built-in
	 * English words over localized string resources.
	 */
	private Locale mTTSLanguage = Locale.US; 
	private TextToSpeech mTTS;
	/**
	 * Holds the most recent rename dialog built by onLongClick.
	 */
	private AlertDialog titleDialog;

	/**
	 * Dispatches on the broadcast action string; each branch that touches the display first checks
	 * the CLIENT extra against mClient.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver(){
		
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Received ACTION_CLIENT_STATE_CHANGED.
			if (action.equals("com.bradario.Multimeter.MultimeterClient.action_client_state_changed")) {

				// Show an appropriate message (if any)
				String client = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
				// Missing extras read as 0, which falls to the default branch unless 0 is one of
				// the client's state constants.
				int state = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.STATE", 0);
				int reason = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.REASON", 0);
				BluetoothDevice device = null;
				String message = null;

				// The condition is true exactly when mClient is non-null and its address equals
				// the broadcast's CLIENT extra, so other channels' broadcasts are dropped here.
				if ((mClient != null) && ((mClient == null) || ((mClient != null) && mClient.getAddress().equals(client)))) {
					
					if (mClient instanceof BluetoothLeClient) {
						// Only BLE clients get a BluetoothDevice; for other clients device stays
						// null and is passed to PreferenceControl as null.
						device = mBluetoothAdapter.getRemoteDevice(mClient.getAddress());
						MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + device.getName() + " ( " + device.getAddress() + " ), State: " + state + ", Reason: " + reason);
					} else {
						MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + mClient.getAddress() + ", State: " + state + ", Reason: " + reason);
					}
					
					String deviceName = PreferenceControl.getDeviceName(mContext, device);

					switch (state) {

						// Connecting or connected states only change the title, icon and toast;
						// mClient is kept.
						case MultimeterClient.STATE_CONNECTED:
							// Connected
							message = mContext.getResources().getString(R.string.toast_connect_success, deviceName);
							
							// Update titel, set connection icon
							updateTitle(deviceName);
							// Switches the connection button to the connected icon.
							ImageButton button = (ImageButton) findViewById(R.id.button);
							button.setImageResource(R.drawable.ic_connected);
							
							break;
							
						case MultimeterClient.STATE_CONNECTING:
							// Connecting
							message = mContext.getResources().getString(R.string.toast_connecting, deviceName);
							break;
							
						case MultimeterClient.STATE_DISCONNECTED:

							// The reason picks the toast; an unlisted reason leaves message null
							// so no toast shows. The branch then saves the client's received data
							// before dropping mClient, since after that no reference remains to
							// save from.
							if (reason == MultimeterClient.REASON_CONNECT_FAIL) {
								// Connecting fail
								message = mContext.getResources().getString(R.string.toast_connect_fail, deviceName);
							} else if (reason == MultimeterClient.REASON_CONNECTION_LOST) {
								// Connecting lost
								message = mContext.getResources().getString(R.string.toast_connection_lost, deviceName);
							} else if (reason == MultimeterClient.REASON_DEVICE_UNAUTHORIZE) {
								// Unauthorize device
								message = mContext.getResources().getString(R.string.toast_unauthorize_device, deviceName);
							} else if (reason == MultimeterClient.REASON_SERIES_UNAUTHORIZE) {
								// Unauthorize series
								message = mContext.getResources().getString(R.string.toast_unauthorize_series, deviceName);
							}
							
							// Save received data
							mClient.saveReceivedData();
							
							// Clear connected device
							mClient = null;			

							// Update title, set connection icon
							updateTitle(mContext.getResources().getString(R.string.no_device));
							// After mClient is cleared the button, then the four reading fields,
							// are reset; each lookup is null-checked so layouts lacking a view are
							// skipped.
							button = (ImageButton) findViewById(R.id.button);
							if(button != null) button.setImageResource(R.drawable.ic_disconnected);
							
							TextView textView = (TextView) findViewById(R.id.mode);
							if(textView != null) textView.setText("");
							
							textView = (TextView) findViewById(R.id.func);
							if(textView != null) textView.setText("");
							
							textView = (TextView) findViewById(R.id.value);
							if(textView != null) textView.setText("");
							
							textView = (TextView) findViewById(R.id.unit);
							if(textView != null) textView.setText("");
							// In detail mode speech is switched off and any pending mTTSRunnable
							// is cancelled, so nothing is spoken about a device that is gone.
							if (mMode == VIEW_MODE_DETAIL) {
								ImageButton ttsButton = (ImageButton) findViewById(R.id.tts);
								if(ttsButton != null) ttsButton.setImageResource(R.drawable.ic_tts_disabled);
								vSetTTS_On(false);
								mHandler.removeCallbacks(mTTSRunnable);
							}
							break;
							
						// A state outside the three handled ones is logged and leaves the view
						// unchanged.
						default:
							MSG_ERROR("Handle MESSAGE_STATE_CHANGE, Unexpected state: " + state);
							break;
							
					}

					// Only the states and reasons above set a message, so other cases show no
					// toast.
					if (message != null) {
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					}
					
				}
				
			// Received ACTION_DATA_RECEIVED.
			} else if (action.equals("com.bradario.Multimeter.MultimeterClient.action_data_received")) {

				// Show received data
				String client = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
				// Each reading arrives as strings ready to display plus the raw frame and numeric
				// value.
				String mode = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_MODE");
				String func = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_FUNC");
				byte[] source = intent.getByteArrayExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_SOURCE");
				String value = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUESTRING");
				String unit = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_UNIT");
				double real = intent.getDoubleExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_VALUE", 0.00f);
				BluetoothDevice device = null;

				// Same address filter as the state branch.
				if ((mClient != null) && ((mClient == null) || ((mClient != null) && mClient.getAddress().equals(client)))) {
					if (mClient instanceof BluetoothLeClient) {
						device = mBluetoothAdapter.getRemoteDevice(mClient.getAddress());
						MSG_DEBUG("Handle ACTION_DATA_RECEIVED, Client: " + device.getName() + " ( " + device.getAddress() + " )");
					} else {
						MSG_DEBUG("Handle ACTION_DATA_RECEIVED, Client: " + mClient.getAddress());
					}
					
					// The reading goes into mode, func, value and unit, and also into mode_show
					// and select_show; any of them missing from the current layout is simply
					// skipped.
					TextView textView = (TextView) findViewById(R.id.mode);
					if(textView != null) textView.setText(mode);
					
					textView = (TextView) findViewById(R.id.func);
					if(textView != null) textView.setText(func);
					
					textView = (TextView) findViewById(R.id.value);
					if(textView != null) textView.setText(value);
					
					textView = (TextView) findViewById(R.id.unit);
					if(textView != null) textView.setText(unit);
					
					textView = (TextView) findViewById(R.id.mode_show);
					if(textView != null) textView.setText(mode);
					
					textView = (TextView) findViewById(R.id.select_show);
					if(textView != null) textView.setText(func);
					
					// Extra per-reading handling only for the detail layout.
					if (mMode == VIEW_MODE_DETAIL) {
						receiveData_VIEW_MODE_DETAIL();
					}
					
				}
				
			// Received ACTION_DATA_SEND.
			} else if (action.equals("com.bradario.Multimeter.MultimeterClient.action_data_send")) {

				// Show send out data info.
				String client = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
				// -1 marks a broadcast without a length extra.
				int datalength = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA_LENGTH", -1);
				byte[] data = intent.getByteArrayExtra("com.bradario.Multimeter.MultimeterClient.extra.DATA");				
				// Logs the first two bytes only when at least two are present, avoiding an index
				// error on shorter arrays.
				if (data != null && data.length > 1) {
					MSG_DEBUG("send data:"+data[0]+","+data[1]);
				}
				BluetoothDevice device = null;

				// Sent-data broadcasts only produce debug logs; the display is not changed.
				if ((mClient != null) && ((mClient == null) || ((mClient != null) && mClient.getAddress().equals(client)))) {
					
					if (mClient instanceof BluetoothLeClient) {
						device = mBluetoothAdapter.getRemoteDevice(mClient.getAddress());
						MSG_DEBUG("Handle ACTION_DATA_SEND, Client: " + device.getName() + " ( " + device.getAddress() + " ), DataLength: " + datalength);
					} else {
						MSG_DEBUG("Handle ACTION_DATA_SEND, Client: " + mClient.getAddress() + ", DataLength: " + datalength);
					}
					
				}
			}
			/* get received firmware version of device connected to */
			else if(action.equals("MultimeterClient.action_view_firmware_update"))
			{
				// In this broadcast the CLIENT extra carries the firmware version string rather
				// than an address, and no address filter is applied.
				String client = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
				if(client.length() <= 0)
				{
					HardWareVersion = "?"; 
				}else
				{
					HardWareVersion = client;
				}
			}
			else if (action.equals("com.bradario.Multimeter.MultimeterChannelView.action_battary_update")) {
				// Whatever battery value arrives (default -1), the battery text view is hidden.
				TextView textView = (TextView) MultimeterChannelView.this.findViewById(R.id.battary);
				if (textView != null) {
					int battaryValue = intent.getIntExtra("com.bradario.Multimeter.MultimeterChannelView.extra_battary_value", -1);
					textView.setVisibility(View.GONE);
				}
			}else if (action.equals("com.bradario.Multimeter.MultimeterChannelView.action_in_flash_record")) {
				// Hands the current client and the broadcast's address to SetControl to show its
				// dialog.
				String client = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
				SetControl.displayInterdictDialog(mContext, mClient, client);
			}else{
				// Actions registered in resume() but not matched above end here.
				MSG_DEBUG("onReceive, unexpected action: " + action);
			}
		}
		
	};
	/**
	 * Speak the latest received value periodically.
	 */
	private final Runnable mTTSRunnable = new Runnable(){

		@Override
		public void run() {
			// startTTS2 reposts this runnable itself, so running it once starts a loop that lasts
			// while speech stays on and a client exists.
			startTTS2();
		}
	};

	/**
	 * Created in the constructor on the constructing thread's Looper; both speech and battery
	 * runnables are posted here.
	 */
	private Handler mHandler;
	
	/**
	 * Guards postBattary so a second call does not start a second polling loop; pauseBattary
	 * clears it. startCount only numbers the starts in the log.
	 */
	private boolean onPostingBattary = false;
	int startCount = 0;
	private final Runnable mBattaryRunnable = new Runnable(){

		@Override
		public void run() {
			// readBattary reposts this runnable, giving one read every 6000 ms until pauseBattary
			// removes it.
			readBattary();
		}
		
	};
	
	@Override
	protected void onFinishInflate() {
	}
	
	/**
	 * Delegates to the two-argument constructor with no attributes.
	 */
	public MultimeterChannelView(Context context) {
		this(context, null);
	}

	/**
	 * Creates the TTS engine with this view as listener, so onInit arrives later and picks the
	 * language. Children may not exist yet, which is why vSetTTS_On tolerates a missing button.
	 */
	public MultimeterChannelView(Context context, AttributeSet attr) {
		super(context, attr);
		
		mContext = context;
		//Get the default BluetoothAdapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// TextToSpeech Engine
		mTTS = new TextToSpeech(mContext, this);
		mTTSEnabled = false;
		vSetTTS_On(false);
		mHandler = new Handler();
	}

	/**
	 * Must run before the view can react to anything: it registers the receiver, wires listeners
	 * and restores the display from the client's stored readings. On API 33 and above the receiver
	 * is registered as not exported, so other apps' broadcasts are not delivered.
	 */
	public void resume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bradario.Multimeter.MultimeterClient.action_client_state_changed");
		filter.addAction("com.bradario.Multimeter.MultimeterClient.action_data_received");
		filter.addAction("com.bradario.Multimeter.MultimeterClient.action_data_send");
		filter.addAction("MultimeterClient.action_view_firmware_update");
		filter.addAction("com.bradario.Multimeter.MultimeterChannelView.action_battary_update");
		filter.addAction("com.bradario.Multimeter.MultimeterChannelView.action_in_flash_record");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
		
		// Stays null for non-BLE clients, as in the receiver.
		BluetoothDevice device = null;

		// Listeners are attached on every resume; setting one again replaces the previous one.
		ImageButton button = (ImageButton) findViewById(R.id.button);
		if(button != null) button.setOnClickListener(this);
		
		ImageButton otherButton = (ImageButton) findViewById(R.id.tts);
		if(otherButton != null) otherButton.setOnClickListener(this);
		
		otherButton = (ImageButton) findViewById(R.id.recordSetting);
		if(otherButton != null) otherButton.setOnClickListener(this);
		
		otherButton = (ImageButton) findViewById(R.id.enlarge);
		if(otherButton != null) otherButton.setOnClickListener(this);
		
		otherButton = (ImageButton) findViewById(R.id.shrink);
		if(otherButton != null) otherButton.setOnClickListener(this);
		
		// The view keeps its client only if MultimeterActivity still knows that address; otherwise
		// the client is dropped and the no-device state is shown.
		if ((mClient != null) && (MultimeterActivity.getClient(mClient.getAddress()) != null)) {
			if (mClient instanceof BluetoothLeClient) {
				device = mBluetoothAdapter.getRemoteDevice(mClient.getAddress());
			}
			String deviceName = PreferenceControl.getDeviceName(mContext, device);
			updateTitle(deviceName);
			if(button != null) button.setImageResource(R.drawable.ic_connected);
			List<MultimeterReceivedData> receivedData = mClient.getReceivedData();
			
			// The last list entry is the newest reading; with none stored the fields are blanked.
			if (receivedData != null && receivedData.size() > 0) {
				setViewValues(receivedData.get(receivedData.size() - 1));
				
				if (mMode == VIEW_MODE_DETAIL) {
					resume_VIEW_MODE_DETAIL();
				}
			} else {
				clearView();
			}
		} else {// Device not found and return to no device view
			mClient = null;
			setNoDeviceView();
		}
		// The title text is forced to 25 dip and receives both click (connect or disconnect) and
		// long click (rename).
		TextView title = (TextView) findViewById(R.id.title);
		if(title != null)
		{
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
			title.setOnClickListener(this);
			title.setOnLongClickListener(this);
		}
	}

	/**
	 * Pairs with resume(); unregisterReceiver throws IllegalArgumentException if the receiver is
	 * not registered. Speech is stopped here, while battery polling is stopped only by
	 * pauseBattary.
	 */
	public void pause() {
		mContext.unregisterReceiver(mReceiver);
		vSetTTS_On(false);
		mHandler.removeCallbacks(mTTSRunnable);
	}
	

	
	/**
	 * Shuts the TTS engine down and cancels pending speech; battery polling is left to
	 * pauseBattary.
	 */
	public void destory() {
		if(mTTS != null) mTTS.shutdown();
		vSetTTS_On(false);
		mHandler.removeCallbacks(mTTSRunnable);
	}
	
	/**
	 * A null client is ignored and the current one is kept; the address string is built only for
	 * the debug log.
	 */
	public void setClient(MultimeterClient client) {
		String address = "";
		
		if (client != null) {
			address = client.getAddress();
			BluetoothDevice device = null;
			
			if (client instanceof BluetoothLeClient) {
				// For BLE clients the log line uses the device name with the address.
				device = mBluetoothAdapter.getRemoteDevice(client.getAddress());
				address = device.getName() + " ( Address: " + client.getAddress() + " )";
			}
			MSG_DEBUG(address);
			this.mClient = client;	
		}
	}

	public MultimeterClient getClient() {
		return mClient;
	}
	
	/**
	 * Returns an empty string when no client is set.
	 */
	public String getAddress() {
		String address = "";
		
		if (mClient != null) {
			address = mClient.getAddress();			
		}
		
		return address;
	}

	/**
	 * Only stores the mode; it takes effect at the next broadcast or resume.
	 */
	public void setMode(int mode) {
		mMode = mode;
	}
	
	public int getMode() {
		return mMode;
	}
	
	/**
	 * Sets usability and icon of the speech button but leaves mTTSOn and the speaking loop as they
	 * are; when enabled the icon reflects mTTSOn.
	 */
	public void setTTSEnabled(boolean enabled) {
		MSG_DEBUG("setTTSEnabled, enabled: " + enabled);
		
		mTTSEnabled = enabled;
		
		ImageButton button = (ImageButton) findViewById(R.id.tts);
		if(button != null){
			if (enabled) {
				button.setEnabled(true);
				
				if(mTTSOn)
					button.setImageResource(R.drawable.ic_tts_on);
				else
					button.setImageResource(R.drawable.ic_tts_off); 
			} else {
				button.setEnabled(false);
				button.setImageResource(R.drawable.ic_tts_disabled); 
			}
		}

	}
	
	/**
	 * Dispatches on the clicked view's id; ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		MSG_DEBUG("onClick, View: " + v.getId() +", Tag: " + v.getTag());
		
		// Title and button act as a toggle: a connected client leads to the disconnect
		// confirmation, anything else to the device picker.
		if (v.getId() == R.id.title || v.getId() == R.id.button) {
			if (mMode != VIEW_MODE_FULLSCREEN) {// only intent list device when it is not full screen view available
				if ((mClient != null) && (mClient.getState() == MultimeterClient.STATE_CONNECTED))
					
					// Disconnect
					onDoDisconnect();
				else {// Connect
					// Requires the view to live in an Activity context, as the cast shows.
					Activity activity = (Activity) mContext;
					
					// The request code is the id of the view two levels up, so the activity result
					// can tell which channel asked for a device.
					activity.startActivityForResult(new Intent(mContext, DevicePickerActivity.class), ((View) v.getParent().getParent()).getId());
					/* add titleedit click remind */
					if (v.getId() == R.id.title){
						Toast.makeText(mContext, getResources().getString(R.string.titleditremind), Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if (v.getId() == R.id.data) {
			// Opens the single-channel screen with the client address, or an empty string without
			// a client.
			Intent intent = new Intent(mContext, MultimeterSingleChannelActivity.class);
			intent.setAction("com.bradario.Multimeter.MultimeterClient.action_view_single_channel");
			
			if (mClient != null) {
				intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", mClient.getAddress());
			} else {
				intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", "");
			}
			
			mContext.startActivity(intent);
			
		} else if (v.getId() == R.id.tts) {
			// Toggles speech only when a client and engine exist; turning it on speaks at once and
			// starts the 5000 ms loop, turning it off cancels the pending runnable.
			if (mClient != null && mTTS != null) {
				vSetTTS_On(!mTTSOn);
				if (mTTSOn) {
					startTTS2();
				} else {
					mHandler.removeCallbacks(mTTSRunnable);
				}
			}
		} else if (v.getId() == R.id.recordSetting) {
			initFlashRecordMenu(v);
		} else if (v.getId() == R.id.enlarge) {
			// Opens fullscreen with the same address rule as the single-channel screen.
			Intent intent = new Intent(mContext, MultimeterFullscreenActivity.class);
			intent.setAction("com.bradario.Multimeter.MultimeterClient.action_view_fullscreen");
			
			if (mClient != null) {
				intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", mClient.getAddress());
			} else {
				intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", "");
			}
			
			mContext.startActivity(intent);
			
		} else if (v.getId() == R.id.shrink) {
			// In the shrink case the host activity is finished, returning to the previous screen.
			Activity activity = (Activity) mContext;
			activity.finish();
		}
	}
	
	/**
	 * Prefers the device's current locale, then US English, and disables the speech button when
	 * neither is available; the three accepted codes are the TextToSpeech results meaning the
	 * language can be used. Failure of the engine only shows a toast.
	 */
	@Override
	public void onInit(int status) {
		MSG_DEBUG("onInit, status: " + status);
		
		if (status == TextToSpeech.SUCCESS) {
			int TTSSupport = mTTS.isLanguageAvailable(mContext.getResources().getConfiguration().locale);
			int TTSSupportEnglish = mTTS.isLanguageAvailable(Locale.US);
			MSG_DEBUG("onInit, CurrLang: " + mContext.getResources().getConfiguration().locale + ", TTSSupport: " + TTSSupport + ", TTSSupportEnglish: " + TTSSupportEnglish);
			
			if (TTSSupport == TextToSpeech.LANG_AVAILABLE  || TTSSupport == TextToSpeech.LANG_COUNTRY_AVAILABLE  || TTSSupport == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE  ) {
				mTTS.setLanguage(mContext.getResources().getConfiguration().locale);
				mTTSLanguage = mContext.getResources().getConfiguration().locale;
			} else if (TTSSupportEnglish == TextToSpeech.LANG_AVAILABLE  || TTSSupportEnglish == TextToSpeech.LANG_COUNTRY_AVAILABLE  || TTSSupportEnglish == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
				mTTS.setLanguage(Locale.US);
				mTTSLanguage = Locale.US;
			} else {
				MSG_ERROR("onInit, No available language for TTS engine");
				setTTSEnabled(false);
			}
		} else {
			Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_init_TTS_fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the spoken text from raw frame bits: byte 7 for AC or DC, byte 8 for nano, byte 9 for
	 * the other prefixes and byte 10 for the base unit, so SourceData needs at least 11 bytes.
	 */
	@Deprecated
	private void startTTS() {
		if (mClient != null && mTTS != null) {
			if (mTTSOn) {
				List<MultimeterReceivedData> receivedData = mClient.getReceivedData();
				
				if (receivedData != null && receivedData.size() > 0) {
					MultimeterReceivedData data = receivedData.get(receivedData.size() - 1);
					
					StringBuilder outValue = new StringBuilder();
					String str = data.ValueString;
					int last0 = 0;
					
					if (data.ValueString.contains(".")) {
						for (int i = str.length() -1; i >= 0; i--) {
							if (str.charAt(i) == '0') {
								last0++;
							} else {
								if (str.charAt(i) == '.') {
									last0++;
								}
								
								break;
							}
						}
					}

					if (str.startsWith("-")) {
						if (mTTSLanguage == Locale.US)
							outValue.append("negative");
						else
							outValue.append(mContext.getString(R.string.tts_sign_negative));
						
						outValue.append(str.substring(1, str.length() - last0));
					} else {
						outValue.append(str.substring(0, str.length() - last0));
					}
					
					StringBuilder unit = new StringBuilder();
					
					// Each masked test below is non-zero exactly when that single bit is set, for
					// example byte10 0x80 matches BIT_VOLT.
					int byte8 = data.SourceData[8];
					int byte9 = data.SourceData[9];
					int byte10 = data.SourceData[10];
					
					if ((byte8 & BIT_NANO) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("nano");
						else
							unit.append(mContext.getString(R.string.tts_unit_nano));
					} else if ((byte9 & BIT_MICRO) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("micro");
						else
							unit.append(mContext.getString(R.string.tts_unit_micro));

					} else if ((byte9 & BIT_MILLI) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("milli");
						else
							unit.append(mContext.getString(R.string.tts_unit_milli));
						
					} else if ((byte9 & BIT_KILO) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("kilo");
						else
							unit.append(mContext.getString(R.string.tts_unit_kilo));
						
					} else if ((byte9 & BIT_MILLION) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("million");
						else
							unit.append(mContext.getString(R.string.tts_unit_million));
						
					}
					
					if ((byte10 & BIT_VOLT) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("voltage");
						else
							unit.append(mContext.getString(R.string.tts_unit_volt));
						
					} else if ((byte10 & BIT_AMP) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("ampere");
						else
							unit.append(mContext.getString(R.string.tts_unit_ampere));
						
					} else if ((byte10 & BIT_OHM) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("ohm");
						else
							unit.append(mContext.getString(R.string.tts_unit_ohm));
						
					} else if ((byte10 & BIT_HFE) != 0x0) {
						unit.append("hFE");
					} else if ((byte10 & BIT_HZ) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("hertz");
						else
							unit.append(mContext.getString(R.string.tts_unit_Hz));
						
					} else if ((byte10 & BIT_FARAD) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("farad");
						else
							unit.append(mContext.getString(R.string.tts_unit_farad));
						
					} else if ((byte10 & BIT_CENTIGRADE) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("degree centigrade");
						else
							unit.append(mContext.getString(R.string.tts_unit_centigrade));
						
					} else if ((byte10 & BIT_FAHRENHEIT) != 0x0) {
						if (mTTSLanguage == Locale.US)
							unit.append("degree fahrenheit");
						else
							unit.append(mContext.getString(R.string.tts_unit_fahrenheit));
						
					}
					
					StringBuilder outFunc = new StringBuilder();
					
					int byte7 = data.SourceData[7];
					
					if ((byte7 & BIT_DC) != 0x0) {
						if (mTTSLanguage == Locale.US)
							outFunc.append("DC");
						else
							outFunc.append(mContext.getString(R.string.tts_func_DC));
						
					} else if ((byte7 & BIT_AC) != 0x0) {
						if (mTTSLanguage == Locale.US)
							outFunc.append("AC");
						else
							outFunc.append(mContext.getString(R.string.tts_func_AC));
						
					}

					MSG_DEBUG("startTTS, TTSEngine: " + mTTS.getDefaultEngine() + ", Language: " + mTTS.getLanguage());
					MSG_DEBUG("startTTS, Text = " + outFunc.toString() + outValue.toString() + unit.toString());

					
					mTTS.speak(outFunc.toString() + outValue.toString() + unit.toString(), TextToSpeech.QUEUE_ADD, null); 
				}
				
				// Reposts itself after 5000 ms, removing any pending copy first so at most one is
				// queued.
				synchronized (MultimeterChannelView.this) {
					mHandler.removeCallbacks(mTTSRunnable);
					mHandler.postDelayed(mTTSRunnable, 5000);
				}
			}
		}
	}
	
	/**
	 * Speaks the newest reading as function word, trimmed value, prefix word and unit word,
	 * concatenated without spaces; it then reposts mTTSRunnable, forming the speaking loop.
	 */
	private void startTTS2() {
		if (mClient != null && mTTS != null) {
			if (mTTSOn) {
				List<MultimeterReceivedData> receivedData = mClient.getReceivedData();
				
				if (receivedData != null && receivedData.size() > 0) {
					MultimeterReceivedData data = receivedData.get(receivedData.size() - 1);
					
					StringBuilder outValue = new StringBuilder();
					String str = data.ValueString;
					int last0 = 0;
					
					// Trailing zeros after a decimal point are dropped, and the point too when
					// nothing follows it: "12.500" counts two zeros and stops at '5', giving
					// "12.5"; "3.000" counts three zeros and the point, giving "3". Values without
					// a point, such as "100", are kept whole.
					if (data.ValueString.contains(".")) {
						for (int i = str.length() -1; i >= 0; i--) {
							if (str.charAt(i) == '0') {
								last0++;
							} else {
								if (str.charAt(i) == '.') {
									last0++;
								}
								
								break;
							}
						}
					}

					// A leading minus sign is replaced by a spoken word; "-0.50" becomes the
					// negative word followed by "0.5".
					if (str.startsWith("-")) {
						if (mTTSLanguage == Locale.US)
							outValue.append("negative");
						else
							outValue.append(mContext.getString(R.string.tts_sign_negative));
						
						outValue.append(str.substring(1, str.length() - last0));
					} else {
						outValue.append(str.substring(0, str.length() - last0));
					}
					
					StringBuilder outFunc = new StringBuilder();
					
					String func = data.Func;
					
					
					// The function is matched against FuncUnit names; resistance, capacitance,
					// frequency, percent and temperature add nothing here, so only value and unit
					// are spoken for them. An unmatched function also adds nothing.
					if (func.equals(FuncUnit.DC.toString())) {
						if (mTTSLanguage == Locale.US)
							outFunc.append("DC");
						else
							outFunc.append(mContext.getString(R.string.tts_func_DC));
					} else if (func.equals(FuncUnit.AC.toString())) {
						if (mTTSLanguage == Locale.US)
							outFunc.append("AC");
						else
							outFunc.append(mContext.getString(R.string.tts_func_AC));
					} else if (func.equals(FuncUnit.OHM.toString())) {
						outFunc.append("");
					} else if (func.equals(FuncUnit.F.toString())) {
						outFunc.append("");
					} else if (func.equals(FuncUnit.Hz.toString())) {
						outFunc.append("");
					} else if (func.equals(FuncUnit.Percent.toString())) {
						outFunc.append("");
					} else if (func.equals(FuncUnit.Centigrade.toString())) {
						outFunc.append("");
					} else if (func.equals(FuncUnit.Fahrenheit.toString())) {
						outFunc.append("");
					}else if (func.equals(FuncUnit.Diode.toString())) {
						if (mTTSLanguage == Locale.US)
							outFunc.append("Diode");
						else
							outFunc.append(mContext.getString(R.string.tts_func_Diode));
					}else if (func.equals(FuncUnit.Continuity.toString())) {
						if (mTTSLanguage == Locale.US)
							outFunc.append("Continuity");
						else
							outFunc.append(mContext.getString(R.string.tts_func_Continuity));
					}else if (func.equals(FuncUnit.HFEC.toString())) {
						if (mTTSLanguage == Locale.US)
							outFunc.append("Triode magnification");
						else
							outFunc.append(mContext.getString(R.string.tts_func_hFE));
					}else if (func.equals(FuncUnit.ADP.toString())) {
						outFunc.append("ADP");
					}
					
					StringBuilder unit = new StringBuilder();		
				    
					
					// Finds the first RateUnit, in declaration order and skipping None, whose text
					// starts the unit, then keeps what follows one character after it. If
					// RateUnit.m prints as "m", "mV" gives prefix m and base "V"; a unit with no
					// matching prefix stays None and is kept whole.
					String unitStr = data.Unit;
					   RateUnit curRateUnit = RateUnit.None;
						for (RateUnit ele : RateUnit.values()) {
							if (ele == RateUnit.None)
								continue;
							
							if (unitStr.startsWith(ele.toString())) {
								curRateUnit = ele;
								unitStr = unitStr.substring(unitStr.indexOf(ele.toString()) + 1);
								break;
							}
						}
					
					// Maps the found prefix to its spoken word; None adds nothing.
					switch(curRateUnit){
					case G:
						if (mTTSLanguage == Locale.US)
							unit.append("billion");
						else {
							unit.append(mContext.getString(R.string.tts_unit_billion));
						}
						break;
					case M:
						if (mTTSLanguage == Locale.US)
							unit.append("million");
						else {
							unit.append(mContext.getString(R.string.tts_unit_million));
						}
						break;
					case K:
							if (mTTSLanguage == Locale.US)
								unit.append("kilo");
							else {
								unit.append(mContext.getString(R.string.tts_unit_kilo));
							}
							break;
					case m:
						if (mTTSLanguage == Locale.US)
							unit.append("milli");
						else {
							unit.append(mContext.getString(R.string.tts_unit_milli));
						}
						break;
					case u:
						if (mTTSLanguage == Locale.US)
							unit.append("micro");
						else {
							unit.append(mContext.getString(R.string.tts_unit_micro));
						}
						break;
					case n:
						if (mTTSLanguage == Locale.US)
							unit.append("nano");
						else {
							unit.append(mContext.getString(R.string.tts_unit_nano));
						}
						break;
					case p:
						if (mTTSLanguage == Locale.US)
							unit.append("pico");
						else {
							unit.append(mContext.getString(R.string.tts_unit_pico));
						}
						break;
					default:
						break;
					}
					
				   if(unitStr.equalsIgnoreCase("V")){
						if (mTTSLanguage == Locale.US)
							unit.append("voltage");
						else
							unit.append(mContext.getString(R.string.tts_unit_volt));
						
					} else if (unitStr.equalsIgnoreCase("A")) {
						if (mTTSLanguage == Locale.US)
							unit.append("ampere");
						else
							unit.append(mContext.getString(R.string.tts_unit_ampere));
						
					} else if (unitStr.equalsIgnoreCase("\u03a9")) {
						if (mTTSLanguage == Locale.US)
							unit.append("ohm");
						else
							unit.append(mContext.getString(R.string.tts_unit_ohm));
						
					} else if (unitStr.equalsIgnoreCase("F")) {
						if (mTTSLanguage == Locale.US)
							unit.append("farad");
						else
							unit.append(mContext.getString(R.string.tts_unit_farad));
						
					} else if (unitStr.equalsIgnoreCase("Hz")) {
						if (mTTSLanguage == Locale.US)
							unit.append("hertz");
						else
							unit.append(mContext.getString(R.string.tts_unit_Hz));
						
					} else if (unitStr.equalsIgnoreCase("%")) {
						if (mTTSLanguage == Locale.US)
							unit.append("percent");
						else
							unit.append(mContext.getString(R.string.tts_unit_percent));
						
					} else if (unitStr.equalsIgnoreCase("\u2103")) {
						if (mTTSLanguage == Locale.US)
							unit.append("degree centigrade");
						else
							unit.append(mContext.getString(R.string.tts_unit_centigrade));
						
					} else if (unitStr.equalsIgnoreCase("\u2109")) {
						if (mTTSLanguage == Locale.US)
							unit.append("degree fahrenheit");
						else
							unit.append(mContext.getString(R.string.tts_unit_fahrenheit));
						
					}  else if (unitStr.equalsIgnoreCase("Diod")) {
						if (mTTSLanguage == Locale.US)
							unit.append("voltage");
						else
							unit.append(mContext.getString(R.string.tts_unit_volt));
					} else if (unitStr.equalsIgnoreCase("Continuity")) {
						if (mTTSLanguage == Locale.US)
							unit.append("ohm");
						else
							unit.append(mContext.getString(R.string.tts_unit_ohm));
					}else if (unitStr.equalsIgnoreCase("hFEC")) {
						unit.append("");
					}else if (unitStr.equalsIgnoreCase("ADP")) {
						unit.append("");
					}

					MSG_DEBUG("startTTS, TTSEngine: " + mTTS.getDefaultEngine() + ", Language: " + mTTS.getLanguage());
					MSG_DEBUG("startTTS, Text = " + outFunc.toString() + "  " + outValue.toString() + "  " + unit.toString()+"    data.Func:"+data.Func+"    data.Unit:"+data.Unit);

	
					// QUEUE_ADD places the text after anything still being spoken instead of
					// cutting it off.
					mTTS.speak(outFunc.toString() +  outValue.toString() + unit.toString(), TextToSpeech.QUEUE_ADD, null);
				}
				
				// The repost happens even when no reading exists yet, so the loop waits for data;
				// it ends only when a later run finds no client, no engine or speech off.
				synchronized (MultimeterChannelView.this) {
					mHandler.removeCallbacks(mTTSRunnable);
					mHandler.postDelayed(mTTSRunnable, 5000);
				}
			}
		}
	}
	/**
	 * Starts battery polling only for BLE clients; the flag makes repeated calls harmless until
	 * pauseBattary.
	 */
	public void postBattary() {
		if (onPostingBattary)
			return;
		if (mClient instanceof BluetoothLeClient) {
			onPostingBattary = true;
			readBattary();
			System.err.println("#startBattary,startCount:" + startCount++);
		}
	}
	
	/**
	 * Sends a device-info request with no payload, then reposts itself after 6000 ms; the repost
	 * happens even without a client, so only pauseBattary ends the loop.
	 */
	private void readBattary() {
		if (mClient != null) {
			mClient.sendCommand(MultimeterClient.READ_DEVICEINFO, null);
			System.err.println("Battary is in reading");
		}
		
		synchronized (MultimeterChannelView.this) {
			// Removing before posting keeps at most one battery read pending.
			mHandler.removeCallbacks(mBattaryRunnable);
			mHandler.postDelayed(mBattaryRunnable, 6000);
		}
	}
	
	/**
	 * Cancels the pending read and clears the flag so postBattary can start a new loop.
	 */
	public void pauseBattary() {
		mHandler.removeCallbacks(mBattaryRunnable);
		onPostingBattary = false;
		System.err.println("#pauseBattary,startCount:" + startCount);
	}
	
	/**
	 * Only sets the flag and icon; callers cancel or start mTTSRunnable themselves. It shows the
	 * off or on icon, replacing a disabled icon if one was shown.
	 */
	private void vSetTTS_On(boolean on) {
		mTTSOn = on;
		
		int imageid = R.drawable.ic_tts_off;
		
		if (mTTSOn) {
			imageid = R.drawable.ic_tts_on;
		}
		
		ImageButton button = (ImageButton) findViewById(R.id.tts);
		if(button != null) button.setImageResource(imageid);

	}
	/**
	 * Without a client known to MultimeterActivity it only reminds the user. Otherwise the client
	 * is cast to BluetoothLeClient, and its series decides whether the name is written to the
	 * device or kept locally. Returning true consumes the long click, so no click follows.
	 */
	@Override
	public boolean onLongClick(View v) {
		MSG_DEBUG("onLongClick, View: " + v.getId() +", Tag: " + v.getTag());
		boolean registered = (mClient != null && MultimeterActivity.getClient(mClient.getAddress()) != null);
		if (!registered){
			Toast.makeText(mContext, getResources().getString(R.string.titleditremind), Toast.LENGTH_LONG).show();
			return true;
		}
		boolean dorename = ((BluetoothLeClient)mClient).getBleSeries().isSupportRenameDevice();
		if(v.getId() == R.id.title)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			if(dorename){
				builder.setTitle(R.string.devname_vender_edit);
			}else{
				builder.setTitle(R.string.devname_other_edit);
			}
			LayoutInflater factory = LayoutInflater.from(mContext);
			View view = factory.inflate(R.layout.title_edit, null);
			final EditText titleEdit = (EditText)view.findViewById(R.id.title_edit);
			if(!dorename){
				// A local-only name allows 20 characters; a name written to the device is limited
				// to 15.
				titleEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
				InputFilter[] filters = { new InputFilter.LengthFilter(20)};
				titleEdit.setFilters(filters); 
			}else{
				InputFilter[] filters = { new InputFilter.LengthFilter(15)};
				titleEdit.setFilters(filters);
			}
			builder.setView(view);
			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			// OK
			
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The title and stored name are updated first; for devices that support
					// renaming, the name is then encoded by HexCmds and sent with the rename
					// command.
					String DeviceName = titleEdit.getText().toString();
					updateTitle(DeviceName);
					PreferenceControl.persistDeviceName(mContext, mClient, DeviceName);
					if(dorename)// rename the device physically
					{	
						if(mClient != null){											
							HexCmds cmds = new HexCmds();
							byte[] data = cmds.getRenameStringBytes(DeviceName);
							mClient.sendCommand(MultimeterClient.WRITE_RENAME_CMD,data);
						}
					}
				}
			});
			titleDialog =builder.create();
			titleDialog.show();
		}
		return true;
	}
	/**
	 * Does nothing when the layout has no title view.
	 */
	private void updateTitle(String DeviceName) {
		TextView title = (TextView) findViewById(R.id.title);
		if(title != null) title.setText(DeviceName);
	}
	
	/**
	 * Fills only the four main fields; mode_show and select_show are updated by the receiver
	 * alone.
	 */
	public void setViewValues(MultimeterReceivedData data) {
		TextView textView = (TextView) findViewById(R.id.mode);
		if(textView != null) textView.setText(data.Mode);

		textView = (TextView) findViewById(R.id.func);
		if(textView != null) textView.setText(data.Func);
		
		textView = (TextView) findViewById(R.id.value);
		if(textView != null) textView.setText(data.ValueString);
		
		textView = (TextView) findViewById(R.id.unit);
		if(textView != null) textView.setText(data.Unit);
	}
	
	/**
	 * Blanks the four reading fields and also forces func back to a single line.
	 */
	public void clearView() {
		
		TextView textView = (TextView) findViewById(R.id.mode);
		if(textView != null) textView.setText("");
		
		textView = (TextView) findViewById(R.id.func);
		if(textView != null) {
			textView.setText("");
			textView.setSingleLine(true);
		}
		textView = (TextView) findViewById(R.id.value);
		if(textView != null) textView.setText("");
		
		textView = (TextView) findViewById(R.id.unit);
		if(textView != null) textView.setText("");
	}

	/**
	 * Shows the no-device title and icon, blanks readings, and stops speech including any pending
	 * run.
	 */
	public void setNoDeviceView() {
		updateTitle(mContext.getResources().getString(R.string.no_device));
		// Update button icon
		ImageButton button = (ImageButton) findViewById(R.id.button);
		if(button != null) button.setImageResource(R.drawable.ic_disconnected); 
		

		// Clear display view
		clearView();
		// Turn TTS off
		vSetTTS_On(false);
		mHandler.removeCallbacks(mTTSRunnable);
	}

	/**
	 * A non-null client is adopted and only the title is refreshed; the connection icon and
	 * readings follow from broadcasts or resume(). Null clears everything.
	 */
	public void updateClientView(MultimeterClient client) {
		BluetoothDevice device = null;
		if (client != null) {
			setClient(client);
			
			if (client instanceof BluetoothLeClient) {
				device = mBluetoothAdapter.getRemoteDevice(client.getAddress());
			}
			
			String deviceName = PreferenceControl.getDeviceName(mContext, device);
			updateTitle(deviceName);
	
		} else {
			mClient = null;
			setNoDeviceView();
		}
	}

	
	/**
	 * Requires mClient to be non-null, as checked by onClick. OK removes the client through
	 * MultimeterActivity, clears mClient and resets the view; Cancel leaves everything unchanged.
	 */
	private void onDoDisconnect() {
		BluetoothDevice device = null;
		String deviceName = "";
		
		device = mBluetoothAdapter.getRemoteDevice(mClient.getAddress());
		deviceName = PreferenceControl.getDeviceName(mContext, device);
		new AlertDialog.Builder(mContext)
			.setMessage(mContext.getString(R.string.dialog_message_confirm_disconnect, deviceName))
			.setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener () {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Delete the client
					MultimeterActivity.deleteClient(mClient);

					// Clear connected device
					mClient = null;

					// Update control
					setNoDeviceView();
				}
			})
			.setNegativeButton(mContext.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
	}


	
	/**
	 * Single-bit masks for startTTS: 0x01, 0x02, 0x04, 0x08, 0x20 and 0x80 from the shifts shown.
	 * Masks with equal values are tested against different bytes, such as BIT_OHM on byte 10 and
	 * BIT_KILO on byte 9.
	 */
	private static final int BIT_FAHRENHEIT = 0x80 >> 7;	
	private static final int BIT_CENTIGRADE = 0x80 >> 6;
	private static final int BIT_FARAD		= 0x80 >> 5;
	private static final int BIT_HZ 		= 0x80 >> 4;
	private static final int BIT_OHM 		= 0x80 >> 2;	
	private static final int BIT_KILO 		= 0x80 >> 2;
	private static final int BIT_VOLT 		= 0x80 << 0;
	
	/**
	 * 0x40: BIT_AMP is tested on byte 10, BIT_MILLI on byte 9.
	 */
	private static final int BIT_AMP 		= 0x80 >> 1;
	private static final int BIT_MILLI 		= 0x80 >> 1;
	
	/**
	 * 0x08 and 0x10, both tested on byte 7.
	 */
	private static final int BIT_AC 		= 0x80 >> 4;
	private static final int BIT_DC 		= 0x80 >> 3;
	
	/**
	 * BIT_MICRO 0x80 on byte 9, BIT_NANO 0x02 on byte 8, BIT_MILLION 0x10 on byte 9 and BIT_HFE
	 * 0x10 on byte 10.
	 */
	private static final int BIT_MICRO		= 0x80 << 0;
	private static final int BIT_NANO		= 0x80 >> 6;
	private static final int BIT_MILLION 	= 0x80 >> 3;
	private static final int BIT_HFE 		= 0x80 >> 3;
	
	/**
	 * Called by the receiver for each accepted reading while mMode is VIEW_MODE_DETAIL.
	 */
	private void receiveData_VIEW_MODE_DETAIL() {

	}
		
	/**
	 * Called from resume() in detail mode when stored readings exist.
	 */
	private void resume_VIEW_MODE_DETAIL() {

	}

	/**
	 * Both record items are disabled unless a registered BLE client's series supports flash
	 * recording; each enabled item opens its screen with the client address or an empty string.
	 */
	private void initFlashRecordMenu(View v){
		PopupMenu popMenu = new PopupMenu(mContext, v);
		popMenu.getMenuInflater().inflate(R.menu.flash_record_menu, popMenu.getMenu());
		boolean isSupport = true;
		if(mClient == null || (mClient != null && MultimeterActivity.getClient(mClient.getAddress()) == null)){
			isSupport = false;
		}else{
			// Reached only with a registered client, which is cast to BluetoothLeClient.
			isSupport = ((BluetoothLeClient)mClient).getBleSeries().isSupportFlashRecord();
		}
		
		if(!isSupport){
			popMenu.getMenu().findItem(R.id.open_record_setting).setEnabled(false);
			popMenu.getMenu().findItem(R.id.open_record_read).setEnabled(false);
		}
		popMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.open_record_setting:
					Intent intent = new Intent(mContext, MultimeterRecordSettingActivity.class);
					intent.setAction("com.bradario.Multimeter.MultimeterClient.action_view_single_channel");
					intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", mClient != null ? mClient.getAddress() : "");
					mContext.startActivity(intent);
					return true;
				case R.id.open_record_read:
					intent = new Intent(mContext, MultimeterRecordReadActivity.class);
					intent.setAction("com.bradario.Multimeter.MultimeterClient.action_view_single_channel");
					intent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", mClient != null ? mClient.getAddress() : "");
					mContext.startActivity(intent);
					return true;
				}
				// Items other than the two record entries are left unhandled.
				return false;
			}
		});
		popMenu.show();
	}
	/**
	 * Debug
	 */
	static void MSG_DEBUG(String msg) {
		// Nothing is logged while Debug is false.
		if (Debug) {
			Log.i(TAG, "[ Multimeter ][ " + TAG + " ] :: Debug :: " + msg);
		}       
	}
	
	/**
	 * Fail
	 * @param msg message content
	 */
	static void MSG_ERROR(String msg) {
		// Logged at error level whatever Debug is set to.
		Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + msg);
	}

}
