/*
 * Runs scripted sessions against a simulated phone and charger, injects charger alarm reports, and
 * checks the screen text that describe() returns. Each test passes step arrays to Steps.run in
 * order, so each later array starts from the page the earlier ones reached.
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
public class AlarmJobsTest {

    /**
     * Starts a standard charge from the charging-mode menu; the closing 5000 ms wait lets the
     * charge run before an alarm is injected.
     */
    private static final String[] CHARGING = {"tap Button_Standard", "wait 1000", "tap Button_Finish", "wait 5000"};

    @Test
    public void alarmStopsCharge() throws Exception {
        // Alarm 3 arrives during a charge, and the assertion expects three things: its dialog
        // text, Finish back to Start charging, and state 1, flag 1, so the alarm must end the
        // charge.
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE, CHARGING, Steps.of("charger alarm 3", "wait 1000"));
        String s = p.describe();
        assertTrue(s, s.contains("TextView_Content: Charger alarm 3.") && s.contains("Button_Finish: Start charging")
                && s.contains("state 1, flag 1"));
    }

    /** Two alarms in a row on the charging-mode menu: each dialog's Enter closes its own dialog. */
    @Test
    public void eachAlarmDialogClosesByItsOwnEnter() throws Exception {
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE,
                Steps.of("charger alarm 3", "charger alarm 4", "wait 1000", "tap Dialog_Enter", "tap Dialog_Enter"));
        // Both dialogs must be gone after two Enters; any remaining "dialog:" line means an Enter
        // closed the wrong dialog or none.
        assertFalse(p.describe(), p.describe().contains("dialog:"));
    }

    /** An fa03 report with no alarm flag set shows nothing and the charge goes on. */
    @Test
    public void noAlarmFlag() throws Exception {
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE, CHARGING, Steps.of("charger alarm 0", "wait 1000"));
        String s = p.describe();
        // Unlike alarm 3, the charge must still be running, with Stop charging shown and state 2,
        // flag 2.
        assertTrue(s, !s.contains("dialog:") && s.contains("Button_Finish: Stop charging") && s.contains("state 2, flag 2"));
    }
}
