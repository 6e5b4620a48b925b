/*
 * Shows two multimeter channels side by side and keeps a static list of MultimeterClient
 * connections that other screens such as MultimeterFullscreenActivity look up by address. The user
 * picks a device per channel through DevicePickerActivity, and the returning result creates or
 * reuses a client through onCreateClient. A disconnect broadcast removes that client from the
 * list. Destroying this activity disconnects, closes and clears every client. Buttons, a leftward
 * swipe and taps on the panel cycle to the next client, open single-channel or chart screens, or
 * exit.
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
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.ble.BluetoothLeClient;
import com.bradario.Multimeter.bt2.DevicePickerActivity;
import com.bradario.Multimeter.control.SetControl;
import com.bradario.Multimeter.model.update.CheckManager;
import com.bradario.Multimeter.service.CPeriodService;
import com.bradario.Multimeter.tools.ProcessTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, touch and gesture listener, so touches on the panel reach
 * mGestureDetector and come back through the gesture callbacks below.
 */
public final class MultimeterActivity extends Activity implements View.OnClickListener, View.OnTouchListener, GestureDetector.OnGestureListener {

    private final String TAG = "MultimeterActivity";
    private final boolean Debug = false;
    
    /**
     * Minimum leftward travel in pixels for onFling to count a swipe; with FLING_MIN_VELOCITY at
     * 0, any nonzero horizontal speed passes.
     */
    private final int FLING_MIN_DISTANCE = 50;
    private final int FLING_MIN_VELOCITY = 0;
    
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Static, so the list outlives this activity instance and is shared through getClient,
	 * getClients and getNextClient; entries are matched by address.
	 */
	private static List<MultimeterClient> mClientList = new ArrayList<MultimeterClient>();
	
	private MultimeterChannelView mLeftChannel;
	private MultimeterChannelView mRightChannel;
	private GestureDetector mGestureDetector;
	
	void MSG_ERROR(String string) { 
		Log.e(TAG, "[ Multimeter ][ MultimeterActivity ] :: Error :: "+ string); 
	};
	void MSG_DEBUG(String string) { 
		// Debug is false, so these messages are never logged, while MSG_ERROR always logs.
		if(Debug) { Log.e(TAG, "[ Multimeter ][ MultimeterActivity ] :: Debug :: "+ string); }
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	MSG_DEBUG("onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The receiver is registered before the Bluetooth check, so the unconditional unregister
        // in onDestroy stays balanced even when onCreate returns early.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bradario.Multimeter.MultimeterClient.action_client_state_changed");
        filter.addAction("com.bradario.Multimeter.MultimeterClient.action_view_multi_channel");
        this.registerReceiver(mReceiver, filter);
        
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			MSG_ERROR("mBluetoothAdapter == null");
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			this.finish();
			return;
		}
		
		mGestureDetector = new GestureDetector(this, this);
		setContentView(R.layout.multimeter_activity);
		LinearLayout mPanel = (LinearLayout)findViewById(R.id.multimeter_activity);
		mPanel.setOnTouchListener(this);
		// Being long-clickable lets the panel claim the whole touch sequence, so move and up
		// events keep reaching onTouch and the detector although onDown returns false.
		mPanel.setLongClickable(true);
		
	    mLeftChannel = (MultimeterChannelView)findViewById(R.id.channel_left);
	    mLeftChannel.setMode(MultimeterChannelView.VIEW_MODE_COMPARE);
	    mRightChannel = (MultimeterChannelView)findViewById(R.id.channel_right);
	    mRightChannel.setMode(MultimeterChannelView.VIEW_MODE_COMPARE);
	    
		Toast.makeText(MultimeterActivity.this, getResources().getString(R.string.remind), Toast.LENGTH_LONG).show();
		checkUpdate();
		initPeriodRecordService();
    }

	private void checkUpdate(){
		CheckManager mCheckManager = CheckManager.getInstance();
		// Hands this activity to the shared CheckManager instance before starting its background
		// check.
		mCheckManager.setContext(this);
		mCheckManager.checkAtBackstage();
	}
	
	private void initPeriodRecordService(){
		// Runs only when periodic recording is switched on; the period is read in minutes and
		// reaches CPeriodService as an int extra.
		if (SetControl.isOnPeriod(this)){
			int period = SetControl.loadPeriodAsMinute(this);
			MSG_ERROR("initPeriodRecordService: " + period);
			Intent iService = new Intent(this, CPeriodService.class);
			iService.putExtra("com.bradario.Multimeter.CPeriodService.extra.PERIOD", period);
			startService(iService);
		}
	}
    
    @Override
    public synchronized void onResume() {
    	MSG_DEBUG("onResume");
        super.onResume();
        // Resets the shared client interval to 0 on every resume, as MultimeterFullscreenActivity
        // also does.
        MultimeterClient.setIntervalTime(0);
        
        mLeftChannel.resume();
        mRightChannel.resume();
        
        // Button listeners are attached on each resume, and each lookup is null-checked, so a
        // layout without one of these buttons does not fail here.
        TextView mConnectDev = (TextView)findViewById(R.id.connect_device);
        if(mConnectDev != null)mConnectDev.setOnClickListener(this);
        TextView mNextDev = (TextView)findViewById(R.id.next_dev);
        if(mNextDev != null)mNextDev.setOnClickListener(this);
        TextView mSingle = (TextView)findViewById(R.id.single_page);
        if(mSingle != null)mSingle.setOnClickListener(this);
        TextView mChart = (TextView)findViewById(R.id.chart_page);
        if(mChart != null)mChart.setOnClickListener(this);
        TextView mExit = (TextView)findViewById(R.id.exit);
        if(mExit != null)mExit.setOnClickListener(this);
    }

    @Override
    public synchronized void onPause() {
    	MSG_DEBUG("onPause");
        super.onPause();
        
        mLeftChannel.pause();
        mRightChannel.pause();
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
        
        this.unregisterReceiver(mReceiver);
        
        // channels are not created when onCreate finished early without Bluetooth
        if(mLeftChannel != null){
        	// The channel drops its client before destory, because every client is disconnected
        	// and closed just below.
        	mLeftChannel.setClient(null);
        	mLeftChannel.destory();
        }
        
        if(mRightChannel != null){
        	mRightChannel.setClient(null);
        	mRightChannel.destory();
        }
        
        // Every client in the shared static list is disconnected and closed, then the list is
        // emptied, so other screens find no client afterwards.
        for(int i=0; i<mClientList.size(); i++){
        	MultimeterClient mClient = mClientList.get(i);
        	if(mClient != null){
        		mClient.disconnect();
        		mClient.close();
        	}
        }
        mClientList.clear();
        
    }
    
	/**
	 * requestCode is the view id that onClick passed for connect_device. A channel id targets that
	 * channel. The panel id fills the left channel if it is empty, else the right. onCreateClient
	 * returns an existing client for the same address or creates and connects a new one.
	 */
	public void onActivityResult(int requestCode, int backCode, Intent intent) {
		MSG_DEBUG("onActivityResult, requestCode = " + requestCode + ", backCode = " + backCode);
		
		if ((requestCode == R.id.channel_left ||
			 requestCode == R.id.channel_right ||
			 requestCode == R.id.multimeter_activity) && 
			 backCode == Activity.RESULT_OK) {
			
			String name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
			// The device address comes back as a string under the EXTRA_DEVICE key.
			String address = intent.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
			MSG_ERROR("onActivityResult, select device: "+ name + " ( " + address + " )");
			
			MultimeterClient mClient = MultimeterActivity.onCreateClient(this, address);
			
			switch(requestCode){
			case R.id.channel_left:
				mLeftChannel.setClient(mClient);
				break;
			case R.id.channel_right:
				mRightChannel.setClient(mClient);
				break;
			// Example: with the left channel empty, the client goes there; with the left already
			// set, the right channel's client is replaced.
			case R.id.multimeter_activity:
				if(mLeftChannel.getClient() == null){
					mLeftChannel.setClient(mClient);
				}else{
					mRightChannel.setClient(mClient);
				}
				break;
			}
			
		}
	}
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	MSG_DEBUG("onCreateOptionsMenu");
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.about),
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        case R.id.about:        	
        	MSG_DEBUG("onOptionsItemSelected, R.id.about:");
        	Intent mIntent = new Intent(this, AboutActivity.class);
            startActivity(mIntent);
            return true;
            
        case R.id.menu_exit:
        	MSG_DEBUG("onOptionsItemSelected, R.id.menu_exit:");
        	exitDialog();
            return true;
        default:
            return false;
    	}
    }
    
	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

    
	/**
	 * Reuses option_menu in a popup anchored to the exit button and routes its items through
	 * onOptionsItemSelected, so About and exit act as they do in the options menu.
	 */
	private void openPopupMenuForExit(View mView) {  
		MSG_DEBUG("onCreatePopupMenu");
        PopupMenu popup = new PopupMenu(this, mView);  
        popup.getMenuInflater().inflate(R.menu.option_menu, popup.getMenu());  
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {  
            @Override  
            public boolean onMenuItemClick(MenuItem item) {  
                return onOptionsItemSelected(item);
            }  
        }); 
        popup.show();
    }
    
	public static final int NEXT_CLIENT = 1;
	public static final int PREVIOUS_CLIENT = -1;
    /**
     * If the right channel is empty, it shows the client after the left one, or the list's first
     * when the left is empty too. Otherwise the right client shifts left and the right shows its
     * successor. Example with list [A, B, C], left A, right B: next gives left B, right C, then
     * left C, right A.
     */
    private void gotoNextDevOnMultiPage(){
    	MultimeterClient client = null;
    	
    	if(mRightChannel.getClient() == null){
    		client = MultimeterActivity.getNextClient(mLeftChannel.getClient(), NEXT_CLIENT);
    		mRightChannel.updateClientView(client);
    	}else{
    		client = MultimeterActivity.getNextClient(mRightChannel.getClient(), NEXT_CLIENT);
    		mLeftChannel.updateClientView(mRightChannel.getClient());
    		mRightChannel.updateClientView(client);
    	}
    } 

    public void onClick(View mView) {
		MSG_DEBUG("onClick, Activity: " + mView.getId() + ", Tag: " + mView.getTag());

		if(mView.getId() == R.id.connect_device){ // pick a device for this channel
			// The connect button's grandparent is expected to be a channel view, and its id
			// becomes the request code read back in onActivityResult.
			startActivityForResult(new Intent(this, DevicePickerActivity.class), ((View)mView.getParent().getParent()).getId());
		}else if (mView.getId() == R.id.next_dev) { // next device
			gotoNextDevOnMultiPage();
		}else if(mView.getId() == R.id.single_page){// go to signle channel view
			Intent mIntent = new Intent(MultimeterActivity.this, MultimeterSingleChannelActivity.class);
			mIntent.setAction("com.bradario.Multimeter.MultimeterClient.action_view_single_channel");
			
			// The single view opens on the left client, falls back to the right one, and gets an
			// empty address when neither channel has a client.
			if(mLeftChannel.getClient() != null){
				mIntent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", mLeftChannel.getClient().getAddress());
			}else if(mRightChannel.getClient() != null){
				mIntent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", mRightChannel.getClient().getAddress());
			}else{
				mIntent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", "");
			}
			startActivity(mIntent);
		} else if(mView.getId() == R.id.chart_page){ // go to chart channel view
			startActivity(new Intent(this, MultimeterChartActivity.class));
		} else if(mView.getId() == R.id.exit){ // show exit menu
			openPopupMenuForExit(mView);
		}
    }
    
    public boolean onTouch(View main, MotionEvent event){
		MSG_DEBUG("onTouch, View: " + main.getId() + ", action: " + event.getAction());
    	// Returns the detector's result; when this is false, the panel's own touch handling runs.
    	return mGestureDetector.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent event) {
		return false;
	}

	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		
		MSG_DEBUG("onFling");
		// A right-to-left swipe of more than 50 pixels cycles devices. Example: down at x 400 and
		// up at x 320 gives 80 and triggers; up at x 360 gives 40 and does not. Returning false
		// leaves the event unconsumed.
		if(event1.getX() - event2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {				
			gotoNextDevOnMultiPage();
		}
		return false;
	}

	public void onLongPress(MotionEvent e) { 
		MSG_DEBUG("onLongPress");
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) { 
		return false;
	} 

	public void onShowPress(MotionEvent e) { }

	public boolean onSingleTapUp(MotionEvent event) {
		MSG_DEBUG("onSingleTapUp");
		
		LinearLayout mPanel = (LinearLayout)findViewById(R.id.multimeter_activity);
		MultimeterClient mClient = null;
		// The tap's x picks a half of the panel: on a 1000-pixel-wide panel, x 300 opens the left
		// client and x 700 the right; an empty channel sends an empty address.
		if(event.getX() < (mPanel.getWidth()/2)){
			mClient = mLeftChannel.getClient();
		}else{
			mClient = mRightChannel.getClient();
		}
		
		Intent mIntent = new Intent(this, MultimeterSingleChannelActivity.class);
		mIntent.setAction("com.bradario.Multimeter.MultimeterClient.action_view_single_channel");
		
		if(mClient != null){
			MSG_DEBUG("onSingleTapUp, client: " + mClient.getAddress());
			mIntent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", mClient.getAddress());
		}else{
			mIntent.putExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT", "");
		}
		startActivity(mIntent);
		return false;
	}
	
    /**
     * Handles two broadcasts: client state changes, which drop disconnected clients from the
     * shared list, and requests to show a client here, which put it in the first empty channel.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();

        	if (action.equals("com.bradario.Multimeter.MultimeterClient.action_client_state_changed")) {
        		// Handle Client state changed
        		String address = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
        		int state = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.STATE", 0);
        		int reason = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.REASON", 0);
        		
        		// Broadcasts for addresses not in the shared list are ignored.
        		MultimeterClient client = MultimeterActivity.getClient(address);
        		if(client == null){
        			return;
        		}else{
        			if(client instanceof BluetoothLeClient){
        				// The adapter is used here only to resolve the device name for the debug
        				// log.
        				BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(client.getAddress());
        				MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + 
        						mDevice.getName() + " ( " + mDevice.getAddress() + " ), State: " + state + ", Reason: " + reason);
        			} else {
        				// Unsupported client
        				MSG_DEBUG("Handle ACTION_CLIENT_STATE_CHANGED, Client: " + 
        						client.getAddress() + ", State: " + state + ", Reason: " + reason);
        			}
	        				
        			switch(state){
    				case MultimeterClient.STATE_DISCONNECTED:
    					// Removal is by object; the channel views are not changed here.
    					mClientList.remove(client);
    					break;    				
    				case MultimeterClient.STATE_CONNECTING:
    				case MultimeterClient.STATE_CONNECTED:
    					break;
    				default:
    					MSG_ERROR("Handle CLIENT_STATE_CHANGE, Unexpected state: " + state);
    					break;
    				}
    			}
        		
        	}else if(action.equals("com.bradario.Multimeter.MultimeterClient.action_view_multi_channel")){
        		String address = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
        		int reason = intent.getIntExtra("com.bradario.Multimeter.MultimeterClient.extra.REASON", 0);

        		// An empty address means there is no client to show, so nothing changes.
        		if(address.equals("")){
        			return;
        		}
        		
        		MultimeterClient client = MultimeterActivity.getClient(address);
        		if(client == null){
        			MSG_ERROR("Client not found, address: " + address + ", finish...");
        			return;
        		}
        		
        		MSG_ERROR("ACTION_VIEW_MULTI_CHANNEL, clientAddress: " + address + 
        				client.getAddress() + ", Reason: " + reason);
        		
        		String sLeft = mLeftChannel.getAddress();
        		String sRight = mRightChannel.getAddress();
        		
        		// A client already shown in either channel is not placed again; if both channels
        		// are occupied, the request is ignored.
        		if((!address.equals(sLeft)) && (!address.equals(sRight))){
        			if(mLeftChannel.getClient() == null){
        				mLeftChannel.setClient(client);
        			}else if(mRightChannel.getClient() == null){
        				mRightChannel.setClient(client);
        			}
        		}
        	}
        }
    };
    
    /**
     * Returns the list field itself, so a caller's changes affect every screen that reads it.
     */
    public static List<MultimeterClient> getClients(){
    	return mClientList;
    }
    
    /**
     * Disconnects and closes the given client first, then removes the first entry with the same
     * address. Returns false for null input, and also when no entry matches, in which case the
     * client has still been closed.
     */
    public static boolean deleteClient(MultimeterClient client){
    	if(mClientList == null || client == null){
    		return false;
    	}
    	
    	client.disconnect();
    	client.close();
    	
    	MultimeterClient mClient = null;
    	String address = client.getAddress();
    	for(int i=0; i<mClientList.size(); i++){
    		mClient = mClientList.get(i);
    		if(mClient != null && mClient.getAddress().equals(address)){
    			mClientList.remove(i);
    			return true;
    		}
    	}
    	
    	return false;
    }
    
	/**
	 * Through this path each address gets one client: an existing one is returned as is, otherwise
	 * a new BluetoothLeClient is added to the list and then connect is called.
	 */
	public static MultimeterClient onCreateClient(Context mContext, String address){
		if(mClientList == null || address == null){
			return null;
		}
		
		MultimeterClient mClient = MultimeterActivity.getClient(address);
		if(mClient == null){
			mClient = new BluetoothLeClient(mContext, address);
			mClientList.add(mClient);
			mClient.connect();
		}
		return mClient;
	}
	
	/**
	 * Linear search by address that skips null entries; a null address, or no match, gives null.
	 */
	public static MultimeterClient getClient(String address){
		if(mClientList == null || address == null){
			return null;
		}
		
		MultimeterClient mClient = null;
		for(int i=0; i<mClientList.size(); i++){
			mClient = mClientList.get(i);
			if(mClient == null){
				continue;
			}else if(mClient.getAddress().equals(address)){
				return mClient;
			}
		}
		
		return null;
	}
	
	/**
	 * Steps iOffset places from mCur around the list, wrapping at both ends. A null mCur gives the
	 * first client, or null for an empty list. A one-client list with a non-null mCur gives null.
	 * Example with size 3: from index 0 with -1, iNext is -1, plus 3 gives 2; from index 2 with
	 * +1, 3 mod 3 gives 0.
	 */
	public static MultimeterClient getNextClient(MultimeterClient mCur, final int iOffset){
		if(mClientList == null){
			return null;
		}
		
		if((mClientList != null) && (mClientList.size() > 0) && (mCur == null)){
			return mClientList.get(0);
		}
		
		int iSize = mClientList.size();
		if(iSize == 1){
			return null;
		}
		
		MultimeterClient mClient = null;		
		for(int i=0; i<iSize; i++){
			mClient = mClientList.get(i);
			if(mClient == null){
				continue;
			}else if(mClient.getAddress().equals(mCur.getAddress())){
				int iNext = i + iOffset;
				if(iNext < 0){
					iNext = iNext + iSize;
				}
				iNext = iNext % iSize;
				if((iNext >= 0) && (iNext < iSize))
					return mClientList.get(iNext);
			}
		}
		
		return null;
	}
	
	/**
	 * Time of the last back press that showed the reminder; a second press within 2000 ms finishes
	 * the activity.
	 */
	private long mExitTime;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at 10000 ms shows the toast; a press at 11500 ms finishes, while
			// one at 12500 ms shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(MultimeterActivity.this,
						R.string.backremind, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private DialogInterface.OnClickListener mExitListener =  new DialogInterface.OnClickListener() {
	  	public void onClick(DialogInterface dialog, int whichbutton) {
	  		switch(whichbutton) {
	  			// Ok 
		  		case DialogInterface.BUTTON_POSITIVE:
	            	// OK ends the process through ProcessTool; Cancel only closes the dialog.
	            	ProcessTool.killProcess(MultimeterActivity.this);
	            	break;
	            // Cancel
		  		case DialogInterface.BUTTON_NEGATIVE:
		  			break;
		  		default: break;
		   }
		}
	};
	
	/**
	 * Both buttons share mExitListener, which tells them apart by the button constant.
	 */
	private void exitDialog() {
	     AlertDialog.Builder builder = new AlertDialog.Builder(MultimeterActivity.this);
	     builder.setMessage(MultimeterActivity.this.getString(R.string.dialog_message_exit));
	     builder.setPositiveButton(MultimeterActivity.this.getString(R.string.dialog_ok), mExitListener);
	     builder.setNegativeButton(MultimeterActivity.this.getString(R.string.dialog_cancel), mExitListener);
	     builder.create().show();
	  }
}
