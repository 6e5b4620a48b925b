/*
 * Full-screen landscape screen that shows one multimeter client in detail and turns taps, long
 * presses and horizontal flings into device commands or moves to another client. onCreate finds
 * the client by the address passed in the intent and starts a text-to-speech data check, whose
 * answer arrives in onActivityResult. onResume wires the buttons, looks up the hz, holdbtn and
 * real views, and registers a series callback that changes which buttons are shown. Both click
 * listeners send two-byte commands through cWriteCmd. Moving to the previous or next client
 * repeats the battery, max/min and series setup for the new client.
 */
package com.bradario.Multimeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech.Engine;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;
import com.bradario.Multimeter.ble.BluetoothLeClient;
import com.bradario.Multimeter.tools.ProcessTool;

/**
 * Also acts as the touch and gesture listener for the root layout. onTouch feeds events to the
 * GestureDetector, which calls back into onFling.
 */
public final class MultimeterSingleChannelActivity  extends Activity implements
		View.OnTouchListener, GestureDetector.OnGestureListener
{
	/**
	 * Compile-time switch: while it is false, MSG_DEBUG writes nothing and only MSG_ERROR reaches
	 * the log.
	 */
	private static final boolean Debug = false;
	private static final String TAG = "MultimeterSingleChannelActivity";

	private static final int REQUEST_CODE_DEVICE_PICKER = 0;
	private static final int REQUEST_CODE_TTS_CHECK_DATA = 1;

	private MultimeterChannelView mChannelView;
	private GestureDetector mGestureDetector;
	/**
	 * The hz, holdbtn and real views are found in onResume and read later in onSeriesChange, so
	 * onSeriesChange needs onResume to have run first.
	 */
	private TextView hz;
	private TextView holdbtn;
	private TextView real;
	
	/**
	 * longPress and pressOnce form the second byte of a command, and the other constants form the
	 * first. longPress and selectPress are 0 and 1 like this pair, but they sit in different
	 * positions in the array.
	 */
	private final byte longPress = 0;
	/**
	 * Button codes 1 to 6 go in the first byte of the array that cWriteCmd sends.
	 */
	private final byte selectPress = 1;
	private final byte rangePress = 2;
	private final byte holdPress = 3;
	private final byte relPress = 4;
	private final byte hzPress = 5;
	private final byte maxPress =6;
	private final byte pressOnce =1;

	private void MSG_ERROR( String text )
	{
		Log.e(TAG, "[ Multimeter ][ MultimeterSingleChannelActivity ] :: Error :: " + text);
	}

	private void MSG_DEBUG( String text )
	{
		if ( Debug ) Log.d(TAG, "[ Multimeter ][ MultimeterSingleChannelActivity ] :: Debug :: " + text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		MSG_DEBUG( "onCreate" );

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		setContentView(R.layout.multimeter_single_channel_activity);
	
		mChannelView = ( MultimeterChannelView )findViewById(R.id.multimeter_single_channel_activity);
		// Detail mode is set before a client is attached, so the view is configured before
		// setClient runs.
		mChannelView.setMode(MultimeterChannelView.VIEW_MODE_DETAIL);
		
		
		Intent intent = getIntent();
		
		// Only this action is accepted. Any other action ends the activity in the else branch.
		if ( intent.getAction().equals( "com.bradario.Multimeter.MultimeterClient.action_view_single_channel" ) )
		{
			String address = intent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");

			// An empty address leaves the view with no client, but setup continues: the TTS check
			// and the gesture wiring still happen.
			if ( !address.equals( "" ) )
			{
				// The client is looked up in MultimeterActivity's registry. If nothing is
				// registered for the address, the activity finishes at once and skips the
				// remaining setup.
				MultimeterClient client = MultimeterActivity.getClient(address);

				if (client == null)
				{
					MSG_ERROR("Client not found, address: " + address + ", finish...");
					finish();
					return;
				}

				mChannelView.setClient(client);
			}
			/*
			 * Check the TTS system, initial on main view set to full function TTS system.
			 */
			try {
				Intent VoiceData = new Intent();
				VoiceData.setAction(Engine.ACTION_CHECK_TTS_DATA);
				startActivityForResult(VoiceData, REQUEST_CODE_TTS_CHECK_DATA);
			}
			catch ( Exception e ) {
				Toast.makeText(
						MultimeterSingleChannelActivity.this,
						"ACTION_CHECK_TTS_DATA FAILED",
						Toast.LENGTH_SHORT ).show();
			}
			mGestureDetector = new GestureDetector( this, this );
	
			LinearLayout layout = ( LinearLayout )findViewById(R.id.multimeter_single_channel_activity);
	
			// Long-clickable is set on the layout so it keeps receiving the full touch stream that
			// the gesture detector needs to recognise flings.
			layout.setOnTouchListener(this);
			layout.setLongClickable(true);
		}
		else
		{
			MSG_ERROR("Unexpected start actoin: " + intent.getAction() + ", finish...");
			finish();
		}
	}

	@Override
	public synchronized void onResume()
	{
		MSG_DEBUG( "onResume" );

		super.onResume();
		
		// Passes 0 to MultimeterClient.setIntervalTime, which is shared by the class, before the
		// view resumes.
		MultimeterClient.setIntervalTime(0);
		mChannelView.resume();
		mChannelView.postBattary();
		
		// Each lookup is null-checked, so a layout that lacks a button simply leaves that button
		// unwired.
		TextView textView;
		textView = ( TextView )findViewById(R.id.predev);
		if ( textView != null )
			textView.setOnClickListener( this.onNavigationListener );

		textView = ( TextView )findViewById(R.id.nextdev);
		if ( textView != null )
			textView.setOnClickListener( this.onNavigationListener );

		textView = ( TextView )findViewById(R.id.single_multi_page);
		if ( textView != null )
			textView.setOnClickListener( this.onNavigationListener );

		textView = ( TextView )findViewById(R.id.single_chart_page);
		if ( textView != null )
			textView.setOnClickListener( this.onNavigationListener );

		textView = ( TextView )findViewById(R.id.single_exit);
		if ( textView != null )
			textView.setOnClickListener( this.onNavigationListener );

		// select, hz, holdbtn, Range and Real get both listeners: a tap sends a short-press
		// command and a long press sends a long-press command, or for Real asks whether to
		// disconnect.
		textView = ( TextView )findViewById(R.id.select);
		if ( textView != null )
		{
			textView.setOnClickListener( this.onNavigationListener );
			textView.setOnLongClickListener(this.onLongClick);
		}

		hz = ( TextView )findViewById(R.id.hz);
		if ( hz != null )
		{
			hz.setOnClickListener( this.onNavigationListener );
			hz.setOnLongClickListener(this.onLongClick);
		}
		
		holdbtn = ( TextView )findViewById(R.id.holdbtn);
		if ( holdbtn != null )
		{
			holdbtn.setOnClickListener( this.onNavigationListener );
			holdbtn.setOnLongClickListener(this.onLongClick);
		}

		textView = ( TextView )findViewById(R.id.Range);
		if ( textView != null )
		{
			textView.setOnClickListener( this.onNavigationListener );
			textView.setOnLongClickListener(this.onLongClick);
		}

		real = ( TextView )findViewById(R.id.Real);
		if ( real != null )
		{
			real.setOnClickListener( this.onNavigationListener );
			real.setOnLongClickListener(this.onLongClick);
		}

		// The cast assumes the view's client is a BluetoothLeClient. With no client, both the
		// series callback and the button relabelling are skipped.
		BluetoothLeClient bClient = (BluetoothLeClient) mChannelView.getClient();

		System.out.println("on resume " + bClient);
		if( bClient != null){
			System.out.println(bClient.getBleSeries().getSeriesID());
			onSeriesChange();
			// The client calls onSetSeries when its series changes, and the buttons are then
			// relabelled to match.
			bClient.setCallback(new BluetoothLeClient.Callback() {
				@Override
				public void onSetSeries() {
					onSeriesChange();
				}
			});
		}

		// The max/min button is set up after the client checks because its label and listeners
		// depend on the client's series.
		initMin_MaxBtnClickListener();

	}
	/**
	 * Goes through runOnUiThread so it can be called from the client callback as well as from UI
	 * code. For OW18 it hides Hold and Rel and labels the hz button "Δ/Hz/Duty"; otherwise it
	 * shows both and uses "Hz/Duty".
	 */
	private void onSeriesChange(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(isOw18()){
                    holdbtn.setVisibility(View.INVISIBLE);
                    real.setVisibility(View.INVISIBLE);
                    hz.setText("Δ/Hz/Duty");
                }else{
                    holdbtn.setVisibility(View.VISIBLE);
                    real.setVisibility(View.VISIBLE);
                    hz.setText("Hz/Duty");
                }
			}
		});
	}
	@Override
	public synchronized void onPause()
	{
		MSG_DEBUG( "onPause" );
		
		super.onPause();
		
		// Pauses the channel view and its battery updates, which onResume restarts with resume and
		// postBattary.
		mChannelView.pause();
		mChannelView.pauseBattary();
	}

	@Override
	public void onStart()
	{
		MSG_DEBUG( "onStart" );

		super.onStart();
	}

	@Override
	public void onStop()
	{
		MSG_DEBUG( "onStop" );

		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		MSG_DEBUG( "onDestroy" );

		super.onDestroy();

		// The view is destroyed after super.onDestroy returns.
		mChannelView.destory();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		MSG_DEBUG( "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode );

		if ( requestCode == R.id.multimeter_single_channel_activity )
		{
			if ( resultCode == Activity.RESULT_OK )
			{
				String name = data.getStringExtra(BluetoothDevice.EXTRA_NAME);
				String address = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);

				MSG_ERROR("onActivityResult, select device: " + name + " ( " + address + " )");

				// MultimeterActivity.onCreateClient builds a client from the picked device
				// address, and that client replaces the one in the view.
				MultimeterClient client = MultimeterActivity.onCreateClient(this, address);

				mChannelView.setClient(client);
				// The max/min setup runs after 2000 ms and the battery post after 6000 ms, both on
				// a Handler bound to this thread's looper.
				new Handler().postDelayed(new Runnable(){
				    public void run() {
				        initMin_MaxBtnClickListener();
				    }
				}, 2000); 
				
				new Handler().postDelayed(new Runnable(){
				    public void run() {
				    	mChannelView.postBattary();
				    }
				}, 6000); 
			}
		}
		else if ( requestCode == REQUEST_CODE_TTS_CHECK_DATA )
		{
			// Only CHECK_VOICE_DATA_PASS turns TTS on. Any other code turns it off and starts the
			// system's voice-data installer.
			if ( resultCode == Engine.CHECK_VOICE_DATA_PASS )
			{
				MSG_DEBUG( "onActivityResult, check TTS voice data success" );

				mChannelView.setTTSEnabled(true);
			}
			else
			{
				MSG_DEBUG( "onActivityResult, check TTS voice data fail, resultCode = " + resultCode );

				mChannelView.setTTSEnabled(false);

				try
				{
					Intent dataIntent = new Intent();
					dataIntent.setAction(Engine.ACTION_INSTALL_TTS_DATA);
					// If the installer cannot be launched, the error is printed and TTS stays off.
					startActivity(dataIntent);
				}
				catch ( Exception e )
				{
					System.err.println("TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA ERROR");
				}
			}
		}
	}

	// BEGIN: View.OnTouchListener
	@Override
	public boolean onTouch( View view, MotionEvent event )
	{
		MSG_DEBUG( "onTouch, View: " + view.getId() );
		// The detector's return value decides whether the layout uses the event.
		return mGestureDetector.onTouchEvent(event);
	}

	// END: View.OnTouchListener

	// BEGIN: GestureDetector.OnGestureListener
	@Override
	public boolean onDown( MotionEvent event )
	{
		// onDown, onScroll and onSingleTapUp return false, and onLongPress and onShowPress do
		// nothing. Only onFling acts, and it also returns false.
		return false;
	}

	@Override
	public boolean onFling( MotionEvent event1, MotionEvent event2, float velocityX, float velocityY )
	{
		MSG_DEBUG( "onFling" );

		// A swipe of more than 50 px to the left, with any nonzero horizontal speed
		// (FLING_MIN_VELOCITY is 0), goes to the previous client. A rightward swipe goes to the
		// next one. For example, a swipe from x=300 to x=200 moves 100 px left and triggers
		// goForwardDev.
		if ( (event1.getX() - event2.getX()) > FLING_MIN_DISTANCE
		    && Math.abs(velocityX) > FLING_MIN_VELOCITY) // left
		{
			goForwardDev(mChannelView.getClient());
		}
		else if ( (event2.getX() - event1.getX()) > FLING_MIN_DISTANCE
		     && Math.abs(velocityX) > FLING_MIN_VELOCITY) // right
		{
			goNextDev(mChannelView.getClient());
		}

		return false;
	}

	@Override
	public void onLongPress( MotionEvent event )
	{
	}

	@Override
	public boolean onScroll( MotionEvent event1, MotionEvent event2,
			float distanceX, float distanceY )
	{
		return false;
	}

	@Override
	public void onShowPress( MotionEvent event )
	{
	}

	@Override
	public boolean onSingleTapUp( MotionEvent event )
	{
		return false;
	}

	// END: GestureDetector.OnGestureListener

	private void goForwardDev(MultimeterClient client)
	{
		// MultimeterActivity.getNextClient picks the neighbouring client. When it returns null,
		// nothing changes and the current view stays.
		MultimeterClient previousClient = MultimeterActivity.getNextClient(client, MultimeterActivity.PREVIOUS_CLIENT);

		if ( previousClient != null )
		{
			// Order matters: the view switches client first, because postBattary,
			// initMin_MaxBtnClickListener and onSeriesChange all read mChannelView.getClient().
			mChannelView.updateClientView( previousClient );
			mChannelView.postBattary();
			initMin_MaxBtnClickListener();
			onSeriesChange();
		}
	}

	private void goNextDev(MultimeterClient client)
	{
		MultimeterClient nextClient = MultimeterActivity.getNextClient(client, MultimeterActivity.NEXT_CLIENT);

		if ( nextClient != null )
		{
			mChannelView.updateClientView(nextClient);
			mChannelView.postBattary();
			initMin_MaxBtnClickListener();
			onSeriesChange();
		}
	}

	private OnClickListener onNavigationListener = new OnClickListener()
	{
		@Override
		public void onClick(View view )
		{
			MSG_DEBUG( "onClick, View: " + view.getId() + ", Tag: " + view.getTag() );
	
			BluetoothLeClient client = (BluetoothLeClient) mChannelView.getClient();
	
			// A null client is only logged. Navigation still works, and cWriteCmd ignores command
			// buttons.
			if ( client == null )
			{
				MSG_ERROR( "onClick.mClient == null " );
			}
			
			if ( view.getId() == R.id.predev )
			{
				goForwardDev(client);
			}
			else if ( view.getId() == R.id.nextdev )
			{
				goNextDev(client);
			}
			else if ( view.getId() == R.id.single_multi_page )
			{
				// Starts MultimeterActivity, then broadcasts the multi-channel action with the
				// current address, or "" when there is no client, plus REASON_SWITCH_PAGE as the
				// reason.
				Intent multiChannelIntent = new Intent(
						MultimeterSingleChannelActivity.this,
						MultimeterActivity.class );
				startActivity(multiChannelIntent);

				Intent singleChannelIntent = new Intent("com.bradario.Multimeter.MultimeterClient.action_view_multi_channel");
				singleChannelIntent.putExtra(
						"com.bradario.Multimeter.MultimeterClient.extra.CLIENT",
						(client != null) ? client.getAddress() : "" );
				singleChannelIntent.putExtra(
						"com.bradario.Multimeter.MultimeterClient.extra.REASON",
						MultimeterClient.REASON_SWITCH_PAGE );
				sendBroadcast(singleChannelIntent);
			}
			else if (view.getId() == R.id.single_chart_page)
			{
				startActivity(new Intent(MultimeterSingleChannelActivity.this, MultimeterChartActivity.class));
			}
			else if ( view.getId() == R.id.single_exit )
			{
				openPopupMenuForExit( view );
			}
			else if ( view.getId() == R.id.select )
			{
				cWriteCmd(client, selectPress,false);
			}
			else if ( view.getId() == R.id.Range )
			{
				cWriteCmd( client, rangePress,false );
			}
			else if ( view.getId() == R.id.holdbtn )
			{
				cWriteCmd( client, holdPress,false );
			}
			else if ( view.getId() == R.id.Real )
			{
				cWriteCmd( client, relPress,false );
			}
			else if ( view.getId() == R.id.hz)
			{
				cWriteCmd( client, hzPress,false);
			}
			else if ( view.getId() == R.id.max_min)
			{
				// On OW18 the max_min button stands in for the hidden Hold button, so it sends
				// holdPress. On other series it sends maxPress. For example, a tap on OW18 sends
				// {3, 1}.
				if(isOw18()){
					cWriteCmd( client, holdPress,false);
				}else{
					cWriteCmd( client, maxPress,false);
				}
			}
		}
	};

	/**
	 * Long presses send the same codes as taps but with the long-press flag. Real is different: it
	 * opens a confirmation dialog instead of sending straight away. Returning true marks the long
	 * press as consumed.
	 */
	private OnLongClickListener onLongClick = new OnLongClickListener(){

		@Override
		public boolean onLongClick(View view) {
			MSG_ERROR( "onLongClick, View##: " + view.getId() );
			
			BluetoothLeClient client = (BluetoothLeClient) mChannelView.getClient();
			if(view.getId() == R.id.select)
			{
				cWriteCmd(client, selectPress,true);
			} 
			else if ( view.getId() == R.id.Range )
			{
				cWriteCmd( client, rangePress,true );
			}
			else if ( view.getId() == R.id.holdbtn )
			{
				cWriteCmd( client, holdPress,true );
			}
			else if ( view.getId() ==R.id.Real )
			{
				disconnectBlueTooth(client);
			}
			else if ( view.getId() == R.id.hz)
			{
				cWriteCmd( client, hzPress,true );
			}
			else if ( view.getId() == R.id.max_min)
			{
				if(isOw18()){
					cWriteCmd( client, holdPress,true);
				}else{
					cWriteCmd( client, maxPress,true );
				}
			}
			return true;
		}
	};
	
	/**
	 * Builds {button code, 0 for a long press or 1 for a single press}. For example, a long press
	 * on Range sends {2, 0} and a tap sends {2, 1}. The 200 ms sleep runs on the calling thread
	 * before cwrite. If that sleep is interrupted, the write is skipped and only logged.
	 */
	private void cWriteCmd( MultimeterClient client, byte cmd, boolean longPress)
	{
		if ( client != null )
		{
			byte[] data = { cmd, (longPress ? this.longPress : pressOnce)  };

			try
			{
				Thread.sleep(200);
				client.cwrite(data);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				MSG_ERROR( "cwrite sleep" + e );
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MSG_DEBUG( "onCreateOptionsMenu" );
		getMenuInflater().inflate( R.menu.option_menu, menu );

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The about item is shown in the action bar, with its text, when there is room.
		MenuItem aboutItem = menu.findItem(R.id.about);
		MenuItemCompat.setShowAsAction(aboutItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Returns true for about and menu_exit and false for anything else. The popup menu's click
		// listener also routes through this method.
		if ( id == R.id.about )
		{
			MSG_DEBUG( "onOptionsItemSelected, R.id.about:" );
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		}
		else if ( id == R.id.menu_exit )
		{
			MSG_DEBUG( "onOptionsItemSelected, R.id.menu_exit:" );
			exitDialog();

			return true;
		}

		return false;
	}

	@Override
	public void openOptionsMenu()
	{
		super.openOptionsMenu();
	}

	/**
	 * Shows the option menu as a popup anchored to the given view.
	 */
	private void openPopupMenuForExit(View view)
	{
		MSG_DEBUG( "onCreatePopupMenu" );
		// The popup inflates the same option_menu resource as the options menu and anchors to the
		// tapped exit button.
		PopupMenu popupMenu = new PopupMenu(this, view);
		popupMenu.getMenuInflater().inflate(R.menu.option_menu, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener( new OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return onOptionsItemSelected(item);
					}
					
				});
		popupMenu.show();
	}
	
	private void exitDialog(){
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.dialog_message_exit))
		.setPositiveButton(getString(R.string.dialog_ok), 
				new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Confirming the dialog hands this activity to ProcessTool.killProcess.
						// Cancel only closes the dialog.
						ProcessTool.killProcess(MultimeterSingleChannelActivity.this);
					}
					
				})
		.setNegativeButton(getString(R.string.dialog_cancel), 
				new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						
					}
					
				})
		.create()
		.show();
	}
	
	private void disconnectBlueTooth(final MultimeterClient mClient){
		new AlertDialog.Builder(this)
		.setMessage(getString(R.string.dialog_message_disconn_Bt))
		.setPositiveButton(getString(R.string.dialog_ok), 
				new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Confirming sends {4, 0}, the long-press Rel command. Cancelling sends
						// nothing.
						cWriteCmd(mClient, relPress,true);
					}
					
				})
		.setNegativeButton(getString(R.string.dialog_cancel), 
				new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						
					}
					
				})
		.create()
		.show();
	}
	/**
	 * These limits are read by onFling: the horizontal distance is in pixels, and the speed is
	 * compared by absolute value.
	 */
	private static final int FLING_MIN_DISTANCE = 50;

	private static final int FLING_MIN_VELOCITY = 0;
	
	private void initMin_MaxBtnClickListener(){
		TextView maxMinBtn = ( TextView )findViewById(R.id.max_min);
		if(maxMinBtn != null){
			BluetoothLeClient MeterClient = (BluetoothLeClient) mChannelView.getClient();
			if(MeterClient != null){
				// B33 clients get a blank button with the plain background and no listeners, so it
				// stops responding. Other series get the selector background and both listeners,
				// labelled "Hold" on OW18 or "Max/Min" otherwise.
				if(!MeterClient.getBleSeries().isB33()){
					if(isOw18()){
						maxMinBtn.setText("Hold");
					}else{
						maxMinBtn.setText("Max/Min");
					}
					maxMinBtn.setBackground(getResources().getDrawable(R.drawable.x_btn_selector));
					maxMinBtn.setOnClickListener(onNavigationListener);
					maxMinBtn.setOnLongClickListener(onLongClick);
				}else{
					maxMinBtn.setText("");
					maxMinBtn.setBackground(getResources().getDrawable(R.drawable.single_btn));
					maxMinBtn.setOnClickListener(null);
					maxMinBtn.setOnLongClickListener(null);
				}
			}
		}
	}

	private boolean isOw18() {
		// Reads the series of the view's current client, so the answer follows whichever client
		// was most recently attached.
		BluetoothLeClient MeterClient = (BluetoothLeClient) mChannelView.getClient();
		return MeterClient.getBleSeries().isOW18();
	}
}
