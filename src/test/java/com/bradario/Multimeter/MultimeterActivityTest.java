/*
 * Launches the main screen and checks the start toast, that both channels show no device, and that
 * the first back press only warns while the second one finishes the activity.
 */
package com.bradario.Multimeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.MCP.MultimeterBLE.R;

import org.junit.Test;

public class MultimeterActivityTest extends AppTest {

    @Test
    public void launcherScreenShowsBothChannelsWithoutDeviceAndBackTwiceExits() {
        MultimeterActivity activity = launch();
        assertEquals(app.getString(R.string.remind), lastToast());
        String noDevice = app.getString(R.string.no_device);
        assertEquals(noDevice, text(activity.findViewById(R.id.channel_left), R.id.title));
        assertEquals(noDevice, text(activity.findViewById(R.id.channel_right), R.id.title));

        // The first back press only shows a warning toast and leaves the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.backremind), lastToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
