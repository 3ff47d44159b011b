/*
 * Starts MainActivity under Robolectric and runs the main looper 2.5 seconds ahead, then checks
 * that the splash has given way to ConfigFragment, both in the foreground and when the activity
 * was stopped during the wait.
 */
package quarinor.com.box.quarinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import quarinor.com.box.quarinor.Fragments.ConfigFragment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartSmokeTest {
    @Test
    public void splashLeadsToProfileList() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // idleFor runs delayed tasks due within 2500 ms, so the switch away from the splash must
        // be due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Fragment page = c.get().getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
        assertTrue(page instanceof ConfigFragment);
        TextView count = c.get().findViewById(R.id.T_setting_bluetooth);
        assertEquals("Bluetooth settings: 0 of 10", count.getText().toString());
    }

    @Test
    public void splashGoesOnWhileTheAppIsInTheBackground() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The delay runs out while the activity is stopped with its state saved; after start and
        // resume the page must still be ConfigFragment.
        c.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        c.start().resume();
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.main_frameLayout) instanceof ConfigFragment);
    }
}
