package com.bradario.Multimeter.model;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ChartGestureDetector implements GestureDetector.OnGestureListener {
	/**
	 * This class is define to get process the user flicking and touching the screen
	 * When press the screen, the mGestureDetector will record the event and call the four method to process.
	 * When the user flick the screen, the method onFling will be invoke with detail information
	 */

	private final String TAG = "ChartGestureDetector";
	private final boolean Debug = false;
	
	private static final int FLING_MIN_DISTANCE = 50;
	
	private static final int FLING_MIN_VELOCITY = 0;
	
	private GestureDetector mGestureDetector;
	
	public View.OnTouchListener touchViewLsn;
	
	public ChartGestureDetector(Context ctxt){	
		// The detector calls back into this instance, so every gesture routed through touchViewLsn
		// lands in the overrides below.
		mGestureDetector = new GestureDetector(ctxt, this);
		
		touchViewLsn = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				// Its result is returned so the view treats the event as consumed only when the
				// detector reports it handled.
				return mGestureDetector.onTouchEvent(event);
			}
		};
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false from onDown makes the detector report the touch as unhandled, so the
		// view may not deliver the rest of that gesture here.
		return false;
	}

	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		MSG_DEBUG("onFling");
		// Both branches return false, so a rightward fling of more than 50 pixels is detected but
		// not consumed.
		if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY){
			return false;		
		}	
		return false;

	}
	
	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	private void MSG_DEBUG(String msg){
		if(Debug){
			Log.i(TAG, "[ Multimeter ]==" +"[ "+TAG+" ]=$ "+ msg);
		}
	}

	private void MSG_ERROR(String err){
		Log.e(TAG, "[ Multimeter ][ " + TAG + " ] :: Error :: " + err);
	}
}
