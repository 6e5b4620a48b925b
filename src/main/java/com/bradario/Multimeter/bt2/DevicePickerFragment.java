/*
 * A preference screen that lists Bluetooth devices and returns the address of the one the user
 * taps to the calling activity. onCreate registers one receiver for adapter state, discovery,
 * found-device and client-state broadcasts, and onResume rebuilds the lists or asks to switch
 * Bluetooth on. Clicks either start a scan or pick a device. The lists are rebuilt by
 * refreshDeviceLists, and mDevicePreferenceMap, shared by the list builders and the receiver,
 * keeps each device to one row. mStartScan marks a scan started here, so found-device and
 * discovery-started broadcasts from other scans are ignored; mStartBluetooth marks a switch-on
 * asked for from this screen.
 */
package com.bradario.Multimeter.bt2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.MultimeterActivity;
import com.bradario.Multimeter.MultimeterClient;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.WeakHashMap;

@TargetApi(11)
public final class DevicePickerFragment extends PreferenceFragment
{
  private static final String TAG = "DevicePickerFragment";

  /**
   * While false, MSG_DEBUG logs nothing; MSG_ERROR logs regardless of this flag.
   */
  private static final boolean Debug = false;

  private void	MSG_DEBUG( String msg )
  {
    if( Debug )
      Log.d( TAG, "[ Multimeter ][ DevicePickerFragment ] :: Debug :: " + msg );
  }

  private void	MSG_ERROR( String msg )
  {
    Log.e( TAG, "[ Multimeter ][ DevicePickerFragment ] :: Error :: " + msg );
  }

  /**
   * Keys of preferences declared in R.xml.device_picker: the scan key is matched in
   * onPreferenceTreeClick, and the two list keys are looked up in onCreate.
   */
  private static final String KEY_BT_SCAN = "bt_scan";
  private static final String KEY_BT_DEVICE_LIST = "bt_device_list";
  private static final String KEY_BT_CONNECTED_DEVICE_LIST = "bt_connected_device_list";

  private AlertDialog mDialog;

  private BluetoothAdapter mAdapter;

  private PreferenceGroup mDeviceListGroup;
  private PreferenceGroup mConnectedDeviceListGroup;

  /**
   * Set when the user confirms the enable dialog; an ACTION_STATE_CHANGED to STATE_ON refreshes
   * the lists only while it is set, then clears it.
   */
  private boolean mStartBluetooth = false;
  /**
   * True from a successful startDiscovery in startScan until the matching
   * ACTION_DISCOVERY_FINISHED or a cancel made here.
   */
  private boolean mStartScan = false;

  /**
   * One entry per shown row, across both groups, so a device already listed is skipped by every
   * builder; BluetoothDevice compares by address, so the same device found again hits the same
   * entry.
   */
  final WeakHashMap<BluetoothDevice, BluetoothDevicePreference> mDevicePreferenceMap = new WeakHashMap<BluetoothDevice, BluetoothDevicePreference>();

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    MSG_DEBUG( "onCreate" );

    super.onCreate(savedInstanceState);

    // Canceled is the default result, so every way out except picking a device reports
    // RESULT_CANCELED.
    getActivity().setResult(Activity.RESULT_CANCELED);

    mAdapter = BluetoothAdapter.getDefaultAdapter();
    // No Bluetooth hardware: the screen closes before any preference or receiver is set up.
    if( mAdapter == null )
    {
      MSG_ERROR( "mAdapter == null" );
      getActivity().finish();
      return;
    }

    addPreferencesFromResource(R.xml.device_picker);
    getActivity().setTitle( getString( R.string.device_picker ) );

    mStartBluetooth = false;
    mStartScan = false;
    // The casts require both keys to be PreferenceCategory entries in the XML; the device list may
    // also be a ProgressCategory, checked with instanceof wherever the spinner is touched.
    mDeviceListGroup = (PreferenceCategory)findPreference( KEY_BT_DEVICE_LIST );
    mConnectedDeviceListGroup = (PreferenceCategory)findPreference( KEY_BT_CONNECTED_DEVICE_LIST );

    final IntentFilter filter = new IntentFilter();
    {
      filter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
      filter.addAction( BluetoothAdapter.ACTION_DISCOVERY_STARTED );
      filter.addAction( BluetoothAdapter.ACTION_DISCOVERY_FINISHED );
      filter.addAction( BluetoothDevice.ACTION_FOUND );
      filter.addAction( "com.bradario.Multimeter.MultimeterClient.action_client_state_changed" );
    }
    // Registered for the whole life of the fragment, so broadcasts are still handled while paused,
    // and unregistered in onDestroy.
    getActivity().registerReceiver( mReceiver, filter );
  }

  @Override
  public void onResume()
  {
    MSG_DEBUG( "onResume" );

    super.onResume();

    // Drops any dialog left over so at most one is shown after the lists are rebuilt.
    if( mDialog != null )
    {
      mDialog.dismiss();
      mDialog = null;
    }

    refreshDeviceLists();

    // When on, the spinner is synced with a discovery that may have kept running; when off or
    // turning off, the user is asked to enable it; while turning on, neither happens.
    if( mAdapter.getState() == BluetoothAdapter.STATE_ON )
    {
      if( mDeviceListGroup instanceof ProgressCategory )
      {
        ((ProgressCategory) mDeviceListGroup).setProgress( mAdapter.isDiscovering() );
      }
    }
    else if( mAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || mAdapter.getState() == BluetoothAdapter.STATE_OFF )
    {
      mDialog = new AlertDialog.Builder( getActivity() )
          .setMessage( getString( R.string.dialog_message_confirm_enable ) )
          .setPositiveButton( getString( R.string.dialog_yes ), new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              if( mDialog != null )
              {
                mDialog.dismiss();
                mDialog = null;
              }

              // enable() only starts the switch-on. Success shows up later as
              // ACTION_STATE_CHANGED, which then fills the lists.
              mStartBluetooth = true;
              // A false return means the switch-on could not even start, so the picker closes with
              // its canceled result.
              if( mAdapter.enable() == false )
              {
                Toast.makeText( getActivity(), "Fail to turn on Bluetooth", Toast.LENGTH_LONG ).show();
                getActivity().finish();
              }
            }
          })
          .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              // Declining closes the picker with the RESULT_CANCELED set in onCreate.
              getActivity().finish();
            }
          }).create();
      mDialog.show();
    }
  }

  @Override
  public void onPause()
  {
    MSG_DEBUG( "onPause" );

    super.onPause();

    // Leaving the screen stops discovery; with mStartScan cleared, the late DISCOVERY_FINISHED is
    // ignored and onResume resets the spinner from isDiscovering.
    if( mAdapter.isDiscovering() )
    {
      mAdapter.cancelDiscovery();
      mStartScan = false;
    }

    if( mDialog != null )
    {
      mDialog.dismiss();
      mDialog = null;
      // Dismissing a pending disconnect dialog also forgets the client it was asking about.
      mDisconnectClient = null;
    }
  }

  @Override
  public void onDestroy()
  {
    MSG_DEBUG( "onDestroy" );

    super.onDestroy();

    try
    {
      // unregisterReceiver throws IllegalArgumentException for a receiver never registered, which
      // happens when onCreate returned early for a missing adapter.
      getActivity().unregisterReceiver( mReceiver );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }

    if( mDialog != null )
    {
      mDialog.dismiss();
      mDialog = null;
    }
  }

  @SuppressLint("CheckResult")
  @Override
  public boolean onPreferenceTreeClick( PreferenceScreen preferenceScreen, final Preference preference )
  {
    if( KEY_BT_SCAN.equals(preference.getKey()) )
    {
      MSG_DEBUG( "onPreferenceTreeClick, Request Bluetooth SCAN..." );

      // From API 23, discovery finds no device without the location grant, so the scan starts
      // once the grant is there. Refused, no discovery starts.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
      {
        new RxPermissions( getActivity() )
            .requestEach( Manifest.permission.ACCESS_FINE_LOCATION )
            .subscribe( new Consumer<Permission>()
            {
              @Override
              public void accept( Permission permission )
              {
                if( permission.granted )
                  startScan();
                else
                  MSG_ERROR( "location permission refused" );
              }
            });
      }
      else
      {
        startScan();
      }

      // The click is consumed at once; on API 23 and later the scan itself starts later, in the
      // permission callback.
      return true;
    }

    if( preference instanceof BluetoothDevicePreference )
    {
      final BluetoothDevicePreference devicePreference = (BluetoothDevicePreference)preference;
      final BluetoothDevice device = devicePreference.getDevice();

      MSG_DEBUG( "onPreferenceTreeClick, Device: " + device.getName() + " ( " + device.getAddress() + " ) selected" );

      // Discovery is stopped before leaving, so no scan keeps running after the picker closes.
      if( mAdapter.isDiscovering() )
      {
        if( mAdapter.cancelDiscovery() == false )
        {
          MSG_ERROR( "cancelDiscovery fail" );
        }
        mStartScan = false;
      }

      Intent intent = new Intent();
      // The result carries the address as a String under EXTRA_DEVICE, not the BluetoothDevice
      // itself.
      intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device.getAddress() );

      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().finish();

      return true;
    }

    return super.onPreferenceTreeClick( preferenceScreen, preference );
  }

  /**
   * A running discovery is cancelled before a new one starts, so repeated taps restart the scan.
   * mStartScan becomes true only when startDiscovery accepts; on failure it stays false, and found
   * devices are then ignored.
   */
  private void startScan()
  {
    if( mAdapter.isDiscovering() )
    {
      mAdapter.cancelDiscovery();
      mStartScan = false;
    }

    if( mAdapter.startDiscovery() == false )
    {
      MSG_ERROR( "startDiscovery fail" );
    }
    else
    {
      mStartScan = true;
    }
  }

  /**
   * Client waiting on the disconnect confirmation; cleared by either button, by a non-connected
   * client and by onPause.
   */
  private MultimeterClient mDisconnectClient;

  private View.OnClickListener mOnDisconnectClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick( View view )
    {
      // Only views tagged with a MultimeterClient are handled; any other click does nothing.
      if( view.getTag() instanceof MultimeterClient == false )
          return;

      if( mAdapter.isDiscovering() )
      {
        mAdapter.cancelDiscovery();
        mStartScan = false;
      }

      mDisconnectClient = (MultimeterClient)view.getTag();

      final BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( mDisconnectClient.getAddress() );

      // Only a connected client gets the confirm dialog; for any other state nothing is
      // disconnected.
      if( mDisconnectClient.getState() == MultimeterClient.STATE_CONNECTED )
      {
        mDialog = new AlertDialog.Builder( getActivity() )
            .setMessage( getString( R.string.dialog_message_confirm_disconnect, remoteDevice.getName() ) )
            .setPositiveButton( getString( R.string.dialog_ok ), new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                if( mDisconnectClient != null )
                  mDisconnectClient.disconnect();

                mDisconnectClient = null;
              }
            })
            .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog, int which)
              {
                mDisconnectClient = null;
              }
            }).create();
        mDialog.show();
      }
      else
      {
        mDisconnectClient = null;
      }
    }
  };

  /**
   * Lists the connected and bonded devices again from scratch.
   */
  private void refreshDeviceLists()
  {
    // Clearing the map first lets every device be added again.
    mDevicePreferenceMap.clear();
    mDeviceListGroup.removeAll();
    mConnectedDeviceListGroup.removeAll();
    // Connected clients go first, so a bonded device that is also a connected client is skipped by
    // addBondedDevices and shown only in the connected group.
    addConnectedDevices();
    addBondedDevices();
  }

  private void addConnectedDevices()
  {
    // With no clients, the connected group is removed from the screen entirely. A later rebuild
    // with clients puts it back.
    final List<MultimeterClient> clients = MultimeterActivity.getClients();

    if( clients != null && clients.size() > 0 )
    {
      // The group is put back on the screen here, since an earlier rebuild with no clients may
      // have removed it.
      getPreferenceScreen().addPreference( mConnectedDeviceListGroup );
      for( int i = 0; i < clients.size(); i++ )
      {
        final MultimeterClient client = clients.get( i );
        final BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( client.getAddress() );

        final BluetoothDevicePreference preference = mDevicePreferenceMap.get( remoteDevice );
        if( preference != null )
            continue;
        // Bluetooth not on ends the whole loop, not just this client: for example, with three
        // clients and the adapter off, no connected rows are added.
        if( mAdapter.getState() != BluetoothAdapter.STATE_ON )
            return;

        BluetoothDevicePreference newPreference = new BluetoothDevicePreference( getActivity(), remoteDevice );
        // Only connected rows get the disconnect listener; bonded and discovered rows are plain
        // picks.
        newPreference.setOnDisconnectClickListener( mOnDisconnectClickListener );
        mConnectedDeviceListGroup.addPreference( newPreference );
        mDevicePreferenceMap.put( remoteDevice, newPreference );
      }
    }
    else
    {
      getPreferenceScreen().removePreference( mConnectedDeviceListGroup );
    }
  }

  private void addBondedDevices()
  {
    for( BluetoothDevice device : mAdapter.getBondedDevices() )
    {
      if( mDevicePreferenceMap.get( device ) != null )
          continue;
      // As in addConnectedDevices, Bluetooth not on stops adding bonded rows altogether.
      if( mAdapter.getState() != BluetoothAdapter.STATE_ON )
          return;

      BluetoothDevicePreference preference = new BluetoothDevicePreference( getActivity(), device );
      mDeviceListGroup.addPreference( preference );
      mDevicePreferenceMap.put(device, preference );
    }
  }

  private final BroadcastReceiver mReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive( Context context, Intent intent )
    {
      String action = intent.getAction();

      if( BluetoothAdapter.ACTION_STATE_CHANGED.equals( action ) )
      {
        // The state is read from the adapter rather than from the broadcast's extras.
        final int state = mAdapter.getState();

        MSG_DEBUG( "Handle ACTION_STATE_CHANGED, state = " + state );

        // Once Bluetooth that this screen switched on is on, the lists that were left empty while it
        // was off are filled.
        if( state == BluetoothAdapter.STATE_ON )
        {
          if( mStartBluetooth == true )
          {
            mStartBluetooth = false;

            if( mDialog != null )
            {
              mDialog.dismiss();
              mDialog = null;
            }

            // This fills the lists that onResume built while Bluetooth was off, when every add
            // loop returned early.
            refreshDeviceLists();
          }
        }
        else if( state == BluetoothAdapter.STATE_TURNING_OFF )
        {
          MSG_DEBUG( "Bluetooth Turning off, Finish..." );

          if( mDialog != null )
          {
            mDialog.dismiss();
            mDialog = null;
          }

          // Bluetooth going off closes the picker with the canceled result.
          getActivity().finish();
        }
      }
      else if( BluetoothDevice.ACTION_FOUND.equals( action ) )
      {
        final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
        MSG_DEBUG( "Handle ACTION_FOUND, StartScan = " + mStartScan + ", Device: " + device.getName() + " ( " + device.getAddress() + " ) found" );

        // Devices are listed only during a scan this screen started; broadcasts from other scans
        // are logged and dropped.
        if( mStartScan == false )
            return;

        if( mDevicePreferenceMap.get( device ) != null )
            return;
        if( mAdapter.getState() != BluetoothAdapter.STATE_ON )
            return;

        // Discovered rows join the bonded ones in the same group and are plain picks with no
        // disconnect listener.
        BluetoothDevicePreference preference = new BluetoothDevicePreference( getActivity(), device );
        mDeviceListGroup.addPreference( preference );
        mDevicePreferenceMap.put( device, preference );
      }
      else if( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) )
      {
        MSG_DEBUG( "Handle ACTION_DISCOVERY_STARTED, StartScan = " + mStartScan );

        // Other discovery runs leave the spinner untouched.
        if( mStartScan == false )
            return;

        if( mDeviceListGroup instanceof ProgressCategory )
        {
          ((ProgressCategory) mDeviceListGroup).setProgress(true);
        }
      }
      else if( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) )
      {
        MSG_DEBUG( "Handle ACTION_DISCOVERY_FINISHED, StartScan = " + mStartScan );

        // A discovery still running is a new scan, and this is the late end of the one it
        // replaced.
        if( mStartScan == false || mAdapter.isDiscovering() )
          return;

        if (mDeviceListGroup instanceof ProgressCategory)
        {
          ((ProgressCategory) mDeviceListGroup).setProgress(false);
        }

        // Cleared only after the spinner is switched off, so this path runs once per scan.
        mStartScan = false;
      }
      else if( "com.bradario.Multimeter.MultimeterClient.action_client_state_changed".equals( action ) )
      {
        final String clientKey = intent.getStringExtra( "com.bradario.Multimeter.MultimeterClient.extra.CLIENT" );
        // A missing state extra reads as 0.
        final int state = intent.getIntExtra( "com.bradario.Multimeter.MultimeterClient.extra.STATE", 0 );

        // The client is looked up only for logging; the rebuild below runs even when no client
        // matches the key.
        final MultimeterClient client = MultimeterActivity.getClient( clientKey );
        if( client != null )
        {
          if( client instanceof BluetoothClient )
          {
            final BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( client.getAddress() );
            MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + remoteDevice.getName() + " ( " + remoteDevice.getAddress() + " ), State: " + state );
          }
          else
          {
            MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + client.getAddress() + ", State: " + state );
          }
        }

        // rebuild the device lists when a client connects or disconnects
        if( state == MultimeterClient.STATE_DISCONNECTED || state == MultimeterClient.STATE_CONNECTED )
        {
          refreshDeviceLists();
        }
      }
    }
  };
}
