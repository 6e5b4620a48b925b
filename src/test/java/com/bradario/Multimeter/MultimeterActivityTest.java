package com.bradario.Multimeter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.MCP.MultimeterBLE.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultimeterActivityTest {

    @Test
    public void launcherScreenShowsBothChannelsWithoutDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MultimeterActivity activity = Robolectric.buildActivity(MultimeterActivity.class, launch).setup().get();

        String noDevice = app.getString(R.string.no_device);
        assertEquals(noDevice, ((TextView) activity.findViewById(R.id.channel_left).findViewById(R.id.title)).getText().toString());
        assertEquals(noDevice, ((TextView) activity.findViewById(R.id.channel_right).findViewById(R.id.title)).getText().toString());
    }
}
