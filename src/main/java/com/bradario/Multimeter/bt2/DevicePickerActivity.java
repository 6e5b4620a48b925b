/*
 * Shows a full-screen, landscape picker of Bluetooth devices built from preferences. It returns
 * the address of the device the user taps as RESULT_OK, or RESULT_CANCELED otherwise. On SDK
 * versions up to GINGERBREAD_MR1 it loads the preference screen, registers one receiver for
 * adapter, discovery, device-found and client-state broadcasts, and rebuilds its lists on each
 * resume; on later versions onCreate only sets a layout and the lifecycle methods skip this work.
 * Connected clients go in one category with a disconnect button, bonded and discovered devices in
 * the other, and one map shared by both keeps a device from appearing twice. The flags mStartScan
 * and mStartBluetooth mean discovery events and the switch-on event are acted on only when this
 * screen caused them.
 */
package com.bradario.Multimeter.bt2;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.MultimeterActivity;
import com.bradario.Multimeter.MultimeterClient;

import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class DevicePickerActivity extends PreferenceActivity {
	// Debugging
	private static final String TAG = "DevicePickerActivity";
	/**
	 * Constant false, so MSG_DEBUG prints nothing, while MSG_ERROR logs regardless of it.
	 */
	private static final boolean Debug = false;
	// ###### Debug Print #####
	private void MSG_DEBUG( String msg ) {
		if (Debug) Log.d(TAG, "[ Multimeter ][ " + TAG + " ] :: " + msg);
	}
	private void MSG_ERROR( String msg ) {
		Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + msg);
	}
	
    /**
     * These keys must match preferences in the device_picker XML: KEY_BT_SCAN is compared in
     * onPreferenceTreeClick, and the other two are looked up in onCreate.
     */
    private static final String KEY_BT_SCAN = "bt_scan";
    private static final String KEY_BT_DEVICE_LIST = "bt_device_list";
    private static final String KEY_BT_CONNECTED_DEVICE_LIST = "bt_connected_device_list";
    
    // Local Bluetooth adapter
    private BluetoothAdapter mAdapter;
    
    /**
     * Set only when the user agrees to enable Bluetooth and cleared by the STATE_ON broadcast that
     * follows, so Bluetooth switched on from elsewhere does not rebuild the lists here.
     */
    private boolean mStartBluetooth = false;
    /**
     * True from a successful startDiscovery here until that discovery finishes or is cancelled;
     * the found, started and finished handlers return early while it is false.
     */
    private boolean mStartScan = false;
    
    // Preference - Category
    private PreferenceGroup mDeviceListGroup;
    /**
     * addConnectedDevices adds this category to the screen or removes it, so it can be detached
     * while this field still refers to it.
     */
    private PreferenceGroup mConnectedDeviceListGroup;

    // Alert Dialog
    private AlertDialog mDialog;
    
    // group of bluetooth devices
    final WeakHashMap<BluetoothDevice, BluetoothDevicePreference>
            mDevicePreferenceMap = new WeakHashMap<BluetoothDevice, BluetoothDevicePreference>();

    // Client 
    private MultimeterClient mDisconnectClient;
    
    // On click listener for the disconnect bluetooth device
    private View.OnClickListener mOnDisconnectClickListener = new View.OnClickListener() {
    	// Disconnect buttons carry their MultimeterClient in the view tag, and any other tag is
    	// ignored. Discovery is cancelled first, and the client is held in mDisconnectClient until
    	// a dialog button, onPause, or the non-connected branch below clears it.
    	@Override
    	public void onClick(View v) {
	    	if ( !(v.getTag() instanceof MultimeterClient) )
	    		return;
	    	
	    	if ( mAdapter.isDiscovering() ) {
	    		mAdapter.cancelDiscovery();
	    		mStartScan = false;
	    	}
	    	
	    	mDisconnectClient = (MultimeterClient)v.getTag();
    		// The device object is looked up only to put its name in the confirmation message.
    		BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mDisconnectClient.getAddress());
    		
    		if ( mDisconnectClient.getState() == MultimeterClient.STATE_CONNECTED ) {
    			mDialog = new AlertDialog.Builder(DevicePickerActivity.this)
    				.setMessage( getString(R.string.dialog_message_confirm_disconnect, mDevice.getName()) )
    				.setPositiveButton( getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
    					// Disconnects and then rebuilds both lists at once, without waiting for a
    					// client-state broadcast.
    					public void onClick(DialogInterface dialog, int which) {
    						
    						// Disconnect the bluetooth
    						if ( mDisconnectClient != null ) 
    							mDisconnectClient.disconnect();
    						mDisconnectClient = null;
    						
    						// clear all bluetooth device preference
    						refreshDeviceLists();
    					}
    				})
    				.setNegativeButton( getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						mDisconnectClient = null;
    					}
    				})
    				.create(); 
    			mDialog.show();
    		} else {
    			// A client in any state other than connected gets no dialog, and the stored
    			// reference is dropped.
    			mDisconnectClient = null;
    		}
    	}
    };
    
    // receiver for broadcasts
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    // Runs on the main thread, as registered without a handler, so it shares the flags, dialog
	    // and groups with the click handlers without locking.
	    @Override
	    public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    
	    	if ( BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) ) {
		    	// Reads the state from the adapter itself rather than from the intent's extras.
		    	int state = mAdapter.getState();
			    MSG_DEBUG("Handle ACTION_STATE_CHANGED, state = " + state);
			    
			    if ( state == BluetoothAdapter.STATE_ON ) {
			    	// Bluetooth that this screen switched on fills the lists left empty while off.
			    	if ( mStartBluetooth ) {
			    		mStartBluetooth = false;
				    	if ( mDialog != null ) {
				    		mDialog.dismiss();
				    		mDialog = null;
				    	}
				    	refreshDeviceLists();
			    	}
			    } else if ( state == BluetoothAdapter.STATE_TURNING_OFF ) {
			    	// Turning off closes the picker outright, whoever started it; STATE_OFF and
			    	// STATE_TURNING_ON broadcasts fall through and change nothing.
			    	MSG_DEBUG("Bluetooth Turning off, Finish...");
				    if ( mDialog != null ) {
				    	mDialog.dismiss();
				    	mDialog = null;
				    }
				    finish();
			    }
	    	} else if ( BluetoothDevice.ACTION_FOUND.equals(action) ) {
		    	// Get the BluetoothDevice object from the Intent
		    	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			    MSG_DEBUG("Handle ACTION_FOUND, StartScan = " + mStartScan + ", Device: " + device.getName() + " ( " + device.getAddress() + " ) found");
			    
			    // Devices found by a discovery this screen did not start are not listed.
			    if ( !mStartScan )
			    	return;
			    
			    // Add preference if not already added
			    if (mDevicePreferenceMap.get(device) != null)
	                return;
			    
			    if (mAdapter.getState() != BluetoothAdapter.STATE_ON)
	                return;
			    
			    // add the preference to list (bt_device_list) !!
			    BluetoothDevicePreference preference = new BluetoothDevicePreference(DevicePickerActivity.this, device);
	            // Found devices share the category with bonded ones. The map entry stops a
	            // repeated ACTION_FOUND, or a device already listed as bonded or connected, from
	            // being added again.
	            mDeviceListGroup.addPreference(preference);
	            mDevicePreferenceMap.put(device, preference);
	    	} else if ( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) ) {
	    	    MSG_DEBUG("Handle ACTION_DISCOVERY_STARTED, StartScan = " + mStartScan);
	    	    
	    	    if ( !mStartScan )
	    	    	return;
	    	    
	    	    // Only a ProgressCategory has a progress indicator; a plain category is left as it
	    	    // is.
	    	    if (mDeviceListGroup instanceof ProgressCategory) {
		            ((ProgressCategory) mDeviceListGroup).setProgress(true);
		        }
	    	} else if ( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) ) {
	    	    MSG_DEBUG("Handle ACTION_DISCOVERY_FINISHED, StartScan = " + mStartScan);
	    	    
	    	    // A discovery still running is a new scan, and this is the late end of the one it
	    	    // replaced.
	    	    if ( !mStartScan || mAdapter.isDiscovering() )
	    	    	return;
	    	    
	    	    if (mDeviceListGroup instanceof ProgressCategory) {
		            ((ProgressCategory) mDeviceListGroup).setProgress(false);
		        }
		    	// Once cleared, a later ACTION_FOUND from a discovery started elsewhere no longer
		    	// adds devices.
		    	mStartScan = false;
	    	} else if ( "com.bradario.Multimeter.MultimeterClient.action_client_state_changed".equals(action) ) {
	    		
	    		// The extras carry the client's address and its new state; a missing state reads
	    		// as 0.
	    		String clientAddr = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
	    		int state = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.STATE", 0);
	    		
	    		// get the bluetooth client 
	    		MultimeterClient client = MultimeterActivity.getClient(clientAddr);
	    		// The client lookup only feeds the debug log. The rebuild below depends on the
	    		// state extra alone, so it also runs for an address the activity no longer knows.
	    		if ( client != null ) {
	    			if ( client instanceof BluetoothClient ) {
	    				BluetoothDevice blDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(client.getAddress());
	    				MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + blDevice.getName() + " ( " + blDevice.getAddress() + " ), State: " + state);
	    			} else {
	    				MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + client.getAddress() + ", State: " + state);
	    			}
	    		} 
	    		
	    		// Any other state value leaves the lists untouched.
	    		if ( state == MultimeterClient.STATE_DISCONNECTED || state == MultimeterClient.STATE_CONNECTED ) {
		    		// clear all bluetooth device preference
	    			refreshDeviceLists();
		    	}
	    	}
	    }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	MSG_DEBUG("onCreate, Build Version: " + Build.VERSION.SDK_INT);
        super.onCreate(savedInstanceState);

        // fullscreen and Landscape
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        // Above GINGERBREAD_MR1 only the layout is set: no adapter, groups or receiver are set up,
        // and onResume, onPause and onDestroy skip their work by the same version test.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
            setContentView(R.layout.bluetooth_device_picker);
        } else {
	        addPreferencesFromResource(R.xml.device_picker);
	        setTitle(getString(R.string.device_picker));
	        // This stays the result unless a device is picked in onPreferenceTreeClick, so leaving
	        // by back, by the No button or by Bluetooth turning off reports a cancel.
	        setResult(Activity.RESULT_CANCELED);
	        
	        // Get local Bluetooth adapter
	        mAdapter = BluetoothAdapter.getDefaultAdapter(); 
	        // If the adapter is null, then Bluetooth is not supported
	        if (mAdapter == null) { 
	        	MSG_ERROR("mAdapter == null");
	            // Returning before registerReceiver leaves the groups unset and no receiver
	            // registered, which matches onDestroy's null check on mAdapter.
	            finish(); 
	            return; 
	        }
	        
	        mStartBluetooth = false;
	        mStartScan = false;
	        
	        // Setup the preference
	        mDeviceListGroup = (PreferenceCategory) findPreference(KEY_BT_DEVICE_LIST);
	        // Both groups are cast to PreferenceCategory; the device list may be the
	        // ProgressCategory subclass, which later code tests with instanceof.
	        mConnectedDeviceListGroup = (PreferenceCategory) findPreference(KEY_BT_CONNECTED_DEVICE_LIST);
	        
	        // Register for adapter, discovery and client state broadcasts
	        IntentFilter filter = new IntentFilter();
	        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
	        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	        filter.addAction(BluetoothDevice.ACTION_FOUND);
	        
	        // Client-state broadcasts are matched by this literal action, which must equal the
	        // string the sending side uses.
	        filter.addAction("com.bradario.Multimeter.MultimeterClient.action_client_state_changed");
	        
	        // Register the BroadcastReceiver
	        this.registerReceiver(mReceiver, filter);
        }
    }
    
    @Override
	public void onResume() {
    	MSG_DEBUG("onResume");
		super.onResume();
		
		// Each resume starts from a freshly built list and no open dialog, so devices found before
		// a pause are dropped.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ) {
			// dismiss dialog
			if ( mDialog != null ) {
				mDialog.dismiss();
				mDialog = null;
			}
			
			// clear all bluetooth device preference
			refreshDeviceLists();
			
	        // If Bluetooth is already enable
	        if ( mAdapter.getState() == BluetoothAdapter.STATE_ON ) {
	        	// With Bluetooth already on, the progress indicator is set to whether the adapter
	        	// is discovering at this moment.
	        	if (mDeviceListGroup instanceof ProgressCategory) {
		            ((ProgressCategory) mDeviceListGroup).setProgress(mAdapter.isDiscovering());
		        }
	        // Else try to turn on Bluetooth
	        } else if ( (mAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) || (mAdapter.getState() == BluetoothAdapter.STATE_OFF) ) {
	        	// The enable prompt appears only for OFF or TURNING_OFF; during TURNING_ON no
	        	// dialog shows and the lists stay as refreshDeviceLists left them.
	        	mDialog = new AlertDialog.Builder(DevicePickerActivity.this)
					.setMessage( getString(R.string.dialog_message_confirm_enable) )
					.setPositiveButton( getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if ( mDialog != null ) {
								mDialog.dismiss();
								mDialog = null;
							}
							// If enable() returns false the picker closes. On success the list is
							// rebuilt once ACTION_STATE_CHANGED reports Bluetooth on.
							mStartBluetooth = true;
							if ( !mAdapter.enable() ) {
								Toast.makeText(DevicePickerActivity.this, "Fail to turn on Bluetooth", Toast.LENGTH_LONG).show();
								finish();
							}
						}
					})
					.setNegativeButton( getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining closes the picker with the RESULT_CANCELED set in
							// onCreate.
							finish();
						}
					})
					.create(); 
	        	mDialog.show();
			} 
		}
	} 
    
    @Override
	public void onPause() {
    	MSG_DEBUG("onPause");
		super.onPause();

		// Discovery is stopped on every pause and mStartScan cleared. Any open dialog is dismissed
		// together with the pending disconnect target, so a confirm button cannot act after the
		// screen returns.
		if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ) {
			if (mAdapter.isDiscovering()) {
	            mAdapter.cancelDiscovery();
	            mStartScan = false;
	        }
			if ( mDialog != null ) {
				mDialog.dismiss();
				mDialog = null;
				mDisconnectClient = null;
			}
		}
	}
    
    @Override
    public void onDestroy() {
    	MSG_DEBUG("onDestroy");
        super.onDestroy();
        
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1 ) {
	        // Unregister broadcast listeners (only registered when an adapter exists)
	        if ( mAdapter != null )
	        	this.unregisterReceiver(mReceiver);
	        
	        if ( mDialog != null ) {
	        	mDialog.dismiss();
	        	mDialog = null;
	        }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	    // Tapping scan restarts discovery: a running one is cancelled and the flag cleared first.
	    // The flag is set again only if startDiscovery succeeds, so after a failure the discovery
	    // broadcasts are ignored.
	    if ( KEY_BT_SCAN.equals(preference.getKey()) ) {	    
	    	MSG_DEBUG("onPreferenceTreeClick, Request Bluetooth SCAN...");
	    	
	    	if ( mAdapter.isDiscovering() ) {
	    		mAdapter.cancelDiscovery();
	    		mStartScan = false;
	    	}
	    	
        	if ( !mAdapter.startDiscovery() )
        		MSG_ERROR("startDiscovery fail");
        	else
        		mStartScan = true;
        	
        	return true;
        } else if ( preference instanceof BluetoothDevicePreference) {
           	
    		// Picking any listed device, connected, bonded or discovered, ends the picker with
    		// that device.
    		BluetoothDevice device = ((BluetoothDevicePreference) preference).getDevice();
    		MSG_DEBUG("onPreferenceTreeClick, Device: " + device.getName() + " ( " + device.getAddress() + " ) selected");
    		
    		if ( mAdapter.isDiscovering() ) {
    			if ( !mAdapter.cancelDiscovery() ) 
    				MSG_ERROR("cancelDiscovery fail");
    			mStartScan = false;
    		} 
    		
    		// Create the result Intent and include the MAC address
            Intent intent = new Intent();
            // The extra holds the address as a String, so the caller must read it with
            // getStringExtra rather than as a BluetoothDevice.
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device.getAddress());
            // Set result and finish this Activity
            setResult(Activity.RESULT_OK, intent);
            finish();
            
            return true;
        } else {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }

    /**
     * Lists the connected and bonded devices again from scratch.
     */
    private void refreshDeviceLists() {
        // Clearing the map first is required, because both add methods skip devices already in it.
        // Connected clients are added before bonded ones, so a paired device that is also
        // connected appears only in the connected category.
        mDevicePreferenceMap.clear();
        mDeviceListGroup.removeAll();
        mConnectedDeviceListGroup.removeAll();
        addConnectedDevices();
        addBondedDevices();
    }

    private void addConnectedDevices() {
    	List<MultimeterClient> clientList = MultimeterActivity.getClients();
    	
    	// An empty or null client list removes the whole connected category from the screen. A later
    	// rebuild with clients puts it back.
    	if ( (clientList != null) && (clientList.size() > 0) ) {
    		getPreferenceScreen().addPreference(mConnectedDeviceListGroup);
	    	for (int i=0; i< clientList.size(); i++) {
	    		MultimeterClient client = clientList.get(i);
	    		// BluetoothDevice equality goes by address, so this object matches the same
	    		// device's entry from the bonded set or a discovery as a map key.
	    		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(client.getAddress());
	    		
	    		// Add preference if not already added
		        if (mDevicePreferenceMap.get(device) != null)
		            continue;

		        // Stop if Bluetooth become off
		        if (mAdapter.getState() != BluetoothAdapter.STATE_ON)
		            return;
		    
		        BluetoothDevicePreference preference =
		            new BluetoothDevicePreference(this, device);
		        // Only connected entries get the disconnect listener; bonded and discovered
		        // entries have none.
		        preference.setOnDisconnectClickListener(mOnDisconnectClickListener);
		        mConnectedDeviceListGroup.addPreference(preference);
		        mDevicePreferenceMap.put(device, preference);
	    	}
    	} else {
    		getPreferenceScreen().removePreference(mConnectedDeviceListGroup);
    	}
    }
    
    private void addBondedDevices() {
        // Get paired devices 
        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();

        // Example: with bonded devices A and B and client A connected, A is skipped as already
        // mapped, and only B is added here.
        for (BluetoothDevice device : pairedDevices) {
            // Add preference if not already added
            if (mDevicePreferenceMap.get(device) != null) 
                continue;

            // Stop if Bluetooth become off
            if (mAdapter.getState() != BluetoothAdapter.STATE_ON) 
                return;
            
            // Create new BluetoothDevicePreference
            BluetoothDevicePreference preference =
                    new BluetoothDevicePreference(this, device);
            	
            // Add the BluetoothDevicePreference to the mDeviceListGroup
            mDeviceListGroup.addPreference(preference);
            mDevicePreferenceMap.put(device, preference);
            
        }
    }
}
