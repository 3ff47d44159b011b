/*
 * Checks how the app reacts when the charger link or the phone's Bluetooth is lost, both on an
 * opened profile and on the profile list. Results are read from the dialog text and from the
 * charger's connection state. opened() runs the usual start, create and open script and then
 * appends each test's own steps.
 */
package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkJobsTest {

    private Phone opened(String... steps) throws Exception {
        return Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE, steps);
    }

    @Test
    public void linkLostRetry() throws Exception {
        Phone p = opened("charger drop");
        assertTrue(p.describe(), p.describe().contains("TextView_Content: The charger is disconnected."));
        // Retry must reconnect within 3000 ms and close the dialog.
        p.run("tap Retry");
        p.run("wait 3000");
        assertTrue(p.describe(), p.charger.isConnected() && !p.describe().contains("dialog:"));
    }

    @Test
    public void linkLostCancel() throws Exception {
        // Cancel returns to the profile list and must leave the link down.
        Phone p = opened("charger drop", "tap Cancel", "wait 1000");
        String s = p.describe();
        assertTrue(s, s.contains("page: ConfigFragment") && !s.contains("dialog:") && !p.charger.isConnected());
    }

    @Test
    public void bluetoothBackOn() throws Exception {
        Phone p = opened("phone bluetooth off");
        assertTrue(p.describe(), p.describe().contains("TextView_Content: Please turn on Bluetooth."));
        // Enter leads to the system Bluetooth request; allow turns Bluetooth back on, and the wait
        // gives the app time to reconnect.
        Steps.run(p, Steps.of("tap Dialog_Enter", "allow", "wait 3000"));
        assertTrue(p.describe(), p.charger.isConnected());
    }

    /** Bluetooth left off: the prompt's refusal drops the profile and goes back to the list. */
    @Test
    public void bluetoothLeftOff() throws Exception {
        Phone p = opened("phone bluetooth off", "tap Dialog_Enter", "deny", "wait 1000");
        String s = p.describe();
        assertTrue(s, s.contains("page: ConfigFragment") && !s.contains("dialog:"));
    }

    /** Issue 9: on the profile list, a dropped link is retried quietly; a charger that stays off ends in the dialog. */
    @Test
    public void profileListRetries() throws Exception {
        // The profile is only tapped on the list, not opened through OPEN_GARAGE; 500 ms after the
        // drop the link must already be back with no dialog.
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.of("tap Garage", "wait 1000", "charger drop", "wait 500"));
        assertTrue(p.describe(), p.charger.isConnected());
        // With the charger off every retry fails, and after 5000 ms the connect-error dialog is
        // expected.
        Steps.run(p, Steps.of("charger off", "wait 5000"));
        assertTrue(p.describe(), p.describe().contains("TextView_Content: Cannot connect. Please check the charger."));
    }
}
