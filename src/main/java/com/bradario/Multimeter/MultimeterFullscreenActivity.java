/*
 * Shows one multimeter client full screen in a MultimeterChannelView, looked up by address in
 * MultimeterActivity's shared client list from the starting intent. After setting the client, it
 * asks the platform to check text-to-speech voice data. Speech in the view is enabled only when
 * that check passes; otherwise the user is offered the install-data screen. Resume, pause and
 * destroy are passed on to the view.
 */
package com.bradario.Multimeter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.MCP.MultimeterBLE.R;

public class MultimeterFullscreenActivity extends Activity {
	
	private static final String TAG = "MultimeterFullscreenActivity";
	private static final boolean Debug = false;
	
	private static final int REQUEST_CODE_TTS_CHECK_DATA = 1;
	
	private MultimeterChannelView mChannelView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
		setContentView(R.layout.multimeter_full_screen_activity);
		
		mChannelView = (MultimeterChannelView)findViewById(R.id.multimeter_full_screen_activity);
		mChannelView.setMode(MultimeterChannelView.VIEW_MODE_FULLSCREEN);
		
		// get client mac address from intent
		Intent mIntent = getIntent();
		// Only the fullscreen view action is accepted, and any other action finishes at once. An
		// empty address leaves the view without a client, while an unknown address finishes the
		// activity.
		if(mIntent.getAction().equals("com.bradario.Multimeter.MultimeterClient.action_view_fullscreen")){
			String address = mIntent.getStringExtra("com.bradario.Multimeter.MultimeterClient.extra.CLIENT");
			if(!address.equals("")){
				MultimeterClient mClient = MultimeterActivity.getClient(address);
				if(mClient == null){
					MSG_ERROR("Client not found, address: " + address + ", finish...");
			        finish();
			        return;
				}
				mChannelView.setClient(mClient);
			}
			
			// The check runs for a result; if starting it throws, a toast is shown instead.
			try {
			    Intent i = new Intent();
			    i.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			    startActivityForResult(i, REQUEST_CODE_TTS_CHECK_DATA);
			} catch (Exception e) {
				Toast.makeText(this, "ACTION_CHECK_TTS_DATA FAILED", Toast.LENGTH_SHORT).show();
			}
		}else{
			MSG_ERROR("Unexpected start actoin: " + mIntent.getAction() + ", finish...");
	        finish();
		}
	}
	
	@Override
	protected synchronized void onResume() {
		super.onResume();
		// Resets the shared client interval to 0, as MultimeterActivity does on resume.
		MultimeterClient.setIntervalTime(0);
		mChannelView.resume();
	}

	@Override
	public synchronized void onPause() {
		MSG_DEBUG("onPause");
		super.onPause();
		mChannelView.pause();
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
		// The view is destroyed without clearing its client, and the client stays in the shared
		// list.
		mChannelView.destory();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MSG_DEBUG("onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
		
		if (requestCode == REQUEST_CODE_TTS_CHECK_DATA) {
			// Only CHECK_VOICE_DATA_PASS enables speech; any other result disables it and starts
			// the install-data screen, and a failure there is printed to standard error.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				MSG_DEBUG("onActivityResult, check TTS voice data success");
				mChannelView.setTTSEnabled(true);
			} else {
				MSG_DEBUG("onActivityResult, check TTS voice data fail, resultCode = " + resultCode);
				mChannelView.setTTSEnabled(false);
				try {
					Intent i = new Intent();
					i.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(i);
				} catch (Exception e) {
					System.err.println("TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA ERROR");
				}
			}
		}
	}	

	private void MSG_DEBUG(String string) {
		if (Debug) {
			Log.e(TAG, "[ Multimeter ][ MultimeterFullscreenActivity ] :: Debug :: " + string);
		}
	};

	private void MSG_ERROR(String string) {
		Log.e(TAG, "[ Multimeter ][ MultimeterFullscreenActivity ] :: Error :: " + string);
	};
}
