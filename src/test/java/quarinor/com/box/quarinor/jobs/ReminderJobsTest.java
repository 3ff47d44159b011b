/*
 * Checks notifications posted by scheduled jobs: the reminder that the battery has not been
 * charged for a long time, and the disconnect alert. Each test runs the "jobs" step and then looks
 * for a notification line in describe().
 */
package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import quarinor.com.box.quarinor.Tools.DisconnectNotification;
import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderJobsTest {

    /** Start, a minute of charging, stop: the reminder comes 14 days after the stop, not after the start. */
    @Test
    public void chargeSchedulesReminder() throws Exception {
        // 1209540000 ms is 14 days (1209600000 ms) less 60000 ms after the stop, so the reminder
        // must not be there yet. Another 60000 ms reaches exactly 14 days. A reminder timed from
        // the start would already show, since the charge ran 60 seconds.
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE, Steps.of("tap Button_Standard", "wait 1000",
                "tap Button_Finish", "wait 60000", "tap Button_Finish", "wait 1209540000", "jobs"));
        assertFalse(p.describe(), p.describe().contains("notification:"));
        Steps.run(p, Steps.of("wait 60000", "jobs"));
        assertTrue(p.describe(), p.describe().contains("notification: Time to charge / The battery has not been charged for a long time."));
    }

    /** Nothing in the app schedules it: scheduled here as the system would be asked to. */
    @Test
    public void disconnectJobPostsAlert() throws Exception {
        Phone p = new Phone();
        // Schedules job id 2 for DisconnectNotification through the platform JobScheduler, so the
        // jobs step has it to run.
        Application app = RuntimeEnvironment.getApplication();
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(
                new JobInfo.Builder(2, new ComponentName(app, DisconnectNotification.class)).build());
        p.run("jobs");
        assertTrue(p.describe(), p.describe().contains("notification: Alert / The charger is disconnected."));
    }
}
