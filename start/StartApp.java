// The start: launches the app's launcher activity under Robolectric as Android would, with a
// stand-in meter paired and within reach and the stand-in update server answering the update
// check, and writes a screenshot of its screen to target/start/screen.png. It plays the host's
// part only and is not part of the test run: mvn -q test -Dtest=StartApp
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import meter.StandInMeter;
import update.UpdateServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The phone's Bluetooth is on, and a stand-in meter is paired and within reach.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        // Both the adapter state and the enabled flag are set, so either check the app makes sees
        // Bluetooth as on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new StandInMeter("00:11:22:33:44:55", "Bench meter", "B35T").bond();
        // The update check reaches the stand-in update server on this machine.
        new UpdateServer();

        // The update server is already running here, because it sets the HTTPS proxy and default
        // socket factory that the update check uses at launch.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // posted, such as the meter connection.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the w800dp-h480dp-land qualifiers; a view not yet laid out would
        // have width 0, and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/start/screen.png");
        // FileOutputStream fails if target/start does not exist yet.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + out.getAbsolutePath());
    }
}
