package com.bradario.Multimeter.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.bradario.Multimeter.control.SetControl;

/**
 * Period record: every period (minutes, in the start intent) the received data of every client is
 * saved, as the chart's Save data does, until the service is stopped.
 */
public class CPeriodService extends Service {
    private final Handler mHandler = new Handler();
    private long mPeriodMs;

    private final Runnable mSaveRunnable = new Runnable() {
        @Override
        public void run() {
            SetControl.saveData(CPeriodService.this);
            // Reschedules itself after each save, so saves repeat until onDestroy removes it.
            mHandler.postDelayed(this, mPeriodMs);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start restarts the period instead of adding a second chain of saves.
        mHandler.removeCallbacks(mSaveRunnable);
        // Minutes to milliseconds, e.g. 5 gives 300000. Without the extra, the stored period is
        // used.
        mPeriodMs = intent.getIntExtra("com.bradario.Multimeter.CPeriodService.extra.PERIOD",
                SetControl.loadPeriodAsMinute(this)) * 60000L;
        // The first save comes after one full period, not at start.
        mHandler.postDelayed(mSaveRunnable, mPeriodMs);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mSaveRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
