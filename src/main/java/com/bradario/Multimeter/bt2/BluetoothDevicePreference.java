/*
 * Shows one Bluetooth device as a preference row. The title is the device name and the icon comes
 * from its major device class. When a client in MultimeterActivity's list has the same address and
 * is connected, it adds a disconnect button whose clicks go to a listener set from outside, with
 * the client attached as the view's tag. Equality, hashing and ordering all go by the device
 * address, so rows can be deduplicated and sorted.
 */
package com.bradario.Multimeter.bt2;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.MultimeterActivity;
import com.bradario.Multimeter.MultimeterClient;

import java.util.List;

public final class BluetoothDevicePreference extends Preference implements View.OnClickListener {

    private final BluetoothDevice mDevice;
    
    /**
     * Found once in the constructor; later state changes of the client are not seen by this row.
     */
    private MultimeterClient mClient;

    /**
     * Receives the disconnect button view itself, so the client can be read back through its tag.
     */
    private View.OnClickListener mOnDisconnectClickListener;
    
    private final static boolean Debug = false;
    
    private void MSG_DEBUG( String message ){
	if( Debug ){
	    Log.d( TAG, "[ Multimeter ][ " + TAG + " ] :: " + message );
	}
    }
    
    private void MSG_ERROR( String message ){
	Log.e( TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + message );
    }
    
    private final static String TAG = "BluetoothDevicePreference";

    public BluetoothDevicePreference(Context context, BluetoothDevice device) {
        super( context );
        
        this.mDevice = device;
        // Must run after mDevice is set, since the lookup compares addresses.
        this.mClient = this.getClient();

        // set title to device name
        setTitle( this.mDevice.getName() );
        setSummary( null );
        
        // show disconnect widget when connected
        if( (this.mClient != null) && (this.mClient.getState() == MultimeterClient.STATE_CONNECTED) ){
            // The disconnect widget is chosen only at construction, from the client's state at
            // that moment.
            setWidgetLayoutResource( R.layout.preference_bluetooth );
        }

        // set icon display
	    if( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ){
	        // Preference.setIcon is only available from API 11, the level after GINGERBREAD_MR1. A
	        // zero result leaves the default icon.
	        final int icon = getBtClassDrawable();
	        if (icon != 0) {
	            setIcon( icon );
	        }
	    }
	    
        notifyHierarchyChanged();
    }

    public BluetoothDevice getDevice() {
        return this.mDevice;
    }

    public void setOnDisconnectClickListener( View.OnClickListener listener ) {
        this.mOnDisconnectClickListener = listener;
    }

    @Override
    protected void onBindView(View view) {
        // Makes this row's enabled state follow the "bt_checkbox" preference, but only if that key
        // exists in the hierarchy.
        if (findPreferenceInHierarchy("bt_checkbox") != null) {
            setDependency("bt_checkbox");
        }
        
        if( (this.mClient != null) && (this.mClient.getState() == MultimeterClient.STATE_CONNECTED) ){
		    ImageView disconnectButton = (ImageView) view.findViewById(R.id.disconnect);
		    if (disconnectButton != null) {
	    		disconnectButton.setOnClickListener(this);
	    		// The tag lets the shared disconnect listener find which client to act on.
	    		disconnectButton.setTag(this.mClient);
		    }
        }
        
        super.onBindView(view);
    }

    @Override
    public boolean equals( Object o ) {
        if( (o == null) || !(o instanceof BluetoothDevicePreference) ) {
            return false;
        }

        // Two rows for the same device are equal; any other kind of object is not.
        return this.mDevice.equals( ((BluetoothDevicePreference) o).mDevice );
    }

    @Override
    public int hashCode() {
        // Hashes the address, which stays consistent with equals because device equality compares
        // addresses.
        return this.mDevice.getAddress().hashCode();
    }

    /**
     * Rows for other preference types use the base ordering, and device rows sort by address text,
     * so "00:1A:..." comes before "A0:...".
     */
    @Override
    public int compareTo( Preference another ) {
        if( !(another instanceof BluetoothDevicePreference) ) {
            return super.compareTo(another);
        }

        return this.mDevice.getAddress().compareTo( ((BluetoothDevicePreference) another).mDevice.getAddress() );
    }
    
    public void onClick(View v) {
        if (this.mOnDisconnectClickListener != null) {
        	this.mOnDisconnectClickListener.onClick(v);
        }
    }
    
    /**
     * A linear scan that returns the first non-null client whose address matches. A null list, an
     * empty list or no match gives null.
     */
    private MultimeterClient getClient(){
        List<MultimeterClient> mClients = MultimeterActivity.getClients();
        if( (mClients != null) && (mClients.size() > 0) ) {
            MultimeterClient client;
            for(int i = 0; i < mClients.size(); i++){
                client = mClients.get(i);
                if( (client != null) && client.getAddress().equals( this.mDevice.getAddress() ) ){
                    return client;
                }
            }
        }
        return null;
    }
    
    /**
     * Maps four major device classes to drawables. Anything else, or a missing class, returns 0 so
     * the caller skips setIcon.
     */
    private int getBtClassDrawable() {
        final BluetoothClass btClass = this.mDevice.getBluetoothClass();
        if (btClass != null) {
            switch( btClass.getMajorDeviceClass() ) {
                    case BluetoothClass.Device.Major.COMPUTER:
                        return R.drawable.ic_bt_laptop;
                    case BluetoothClass.Device.Major.PHONE:
                        return R.drawable.ic_bt_cellphone;
                    case BluetoothClass.Device.Major.PERIPHERAL:
                        return R.drawable.ic_bt_misc_hid;
                    case BluetoothClass.Device.Major.IMAGING:
                        return R.drawable.ic_bt_imaging;
                    default:
                        MSG_DEBUG( "Unrecognized device class: " + btClass.getMajorDeviceClass() + ", Device: " + this.mDevice.getName() + " ( " + mDevice.getAddress() + " )" );
                        break;
            }
        }
        return 0;
    }
}
