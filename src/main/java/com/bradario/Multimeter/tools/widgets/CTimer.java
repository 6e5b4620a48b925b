package com.bradario.Multimeter.tools.widgets;

/**
 * Stopwatch of the readings' throttle: measure() is the time from start() to stop() in ms.
 */
public class CTimer {
    private long mStart;
    private long mStop;

    public void start() {
        mStart = System.currentTimeMillis();
    }

    public void stop() {
        mStop = System.currentTimeMillis();
    }

    /**
     * Only meaningful once start() and then stop() have run; otherwise the difference can be stale
     * or negative.
     */
    public long measure() {
        return mStop - mStart;
    }
}
