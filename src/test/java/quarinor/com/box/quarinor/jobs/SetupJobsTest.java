/*
 * Covers first use: the location prompt and permission, finding the charger and connecting with
 * its opening commands, a charger that does not answer, saving battery settings per charger,
 * refusals on the battery page, and leaving with back twice. Slices of CREATE_GARAGE let a test
 * stop partway through creating a profile. Results come from describe(), toasts, shared
 * preferences and a receiver on the local broadcast manager.
 */
package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quarinor.com.box.quarinor.host.Charger;
import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupJobsTest {

    /** On the profile list: to the new profile page and on to the charger list. */
    private static final String[] TO_CHARGERS = Arrays.copyOfRange(Steps.CREATE_GARAGE, 0, 3);
    /** On the new profile page with the charger chosen: the battery page filled in, then Save. */
    private static final String[] BATTERY = Arrays.copyOfRange(Steps.CREATE_GARAGE, 5, 18);

    @Test
    public void startPromptsWhenLocationIsOff() throws Exception {
        // Location is turned off before anything starts, so the list itself must show the prompt.
        Phone p = Steps.run(Steps.of("phone location off", "wait 2500"));
        String s = p.describe();
        assertTrue(s, s.contains("page: ConfigFragment") && s.contains("Location is off. Turn it on to find chargers."));
    }

    @Test
    public void findChargerAndConnectWithHandshake() throws Exception {
        Phone p = Steps.run(Steps.of("wait 2500"));
        // Without START, the first wait ends at the coarse location permission request.
        assertTrue(p.describe().contains("asks permission: [android.permission.ACCESS_COARSE_LOCATION]"));
        Steps.run(p, Steps.of("allow"), TO_CHARGERS);
        assertTrue(p.describe().contains("page: BleSelect_Fragment") && p.describe().contains("textView: SC-100"));
        final List<String> cmds = new ArrayList<>();
        // Registered after the charger list is shown and before SC-100 is tapped, so it collects
        // every "Cmd" extra sent on "new-tasks" while connecting.
        LocalBroadcastManager.getInstance(p.activity()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cmds.add(intent.getStringExtra("Cmd"));
            }
        }, new IntentFilter("new-tasks"));
        Steps.run(p, Steps.of("tap SC-100", "wait 5000"));
        String s = p.describe();
        assertTrue(s, s.contains("page: MainFragment") && s.contains("Txt_bleName: SC-100") && p.charger.isConnected());
        // fa16 must be sent before fa01; if fa01 is missing its index is -1, which also fails the
        // order check.
        assertTrue(cmds.toString(), cmds.indexOf("fa16") >= 0 && cmds.indexOf("fa16") < cmds.indexOf("fa01"));
    }

    @Test
    public void chargerListExplainsLocationAfterDenialAndFillsOnceAllowed() throws Exception {
        // After a denial, the charger list explains why location is needed instead of asking
        // again.
        Phone p = Steps.run(Steps.of("wait 2500", "deny"), TO_CHARGERS);
        String s = p.describe();
        assertTrue(s, s.contains("message: Location permission is needed to scan for Bluetooth chargers.") && !s.contains("asks permission"));
        p.run("tap Cancel");
        s = p.describe();
        assertTrue(s, !s.contains("dialog:") && !s.contains("asks permission"));
        // Reopening the Bluetooth setting and tapping OK must ask again, and once allowed the list
        // fills with SC-100.
        Steps.run(p, Steps.of("tap R_Back", "tap R_setting_bluetooth", "wait 1000", "tap OK"));
        assertTrue(p.describe().contains("asks permission: [android.permission.ACCESS_COARSE_LOCATION]"));
        p.run("allow");
        assertTrue(p.describe().contains("textView: SC-100"));
    }

    @Test
    public void chargerNotAnsweringOffersRetryOrCancel() throws Exception {
        // The charger is off before it is tapped; the 6000 ms wait lets the attempt end in the
        // Retry dialog.
        Phone p = Steps.run(Steps.START, TO_CHARGERS, Steps.of("charger off", "tap SC-100", "wait 6000"));
        String s = p.describe();
        assertTrue(s, s.contains("TextView_Content: Cannot connect. Please check the charger.") && s.contains("Dialog_Enter: Retry"));
        Steps.run(p, Steps.of("tap Cancel", "wait 3000"));
        s = p.describe();
        // Cancel keeps the user on MainFragment with no charger name and no dialog.
        assertTrue(s, s.contains("page: MainFragment") && !s.contains("Txt_bleName") && !s.contains("dialog:"));
    }

    @Test
    public void batterySettingsSavedForCharger() throws Exception {
        Phone p = Steps.run(Steps.START, Arrays.copyOfRange(Steps.CREATE_GARAGE, 0, 5), BATTERY);
        String s = p.describe();
        assertTrue(s, s.contains("page: MainFragment") && s.contains("Txt_batteryName: 12V、AGM、60AH") && s.contains("toast (new): Saved"));
        // Battery details are stored in the "mcharge" preferences under the charger address plus
        // "_info_detail"; the third field is the capacity, 60 here.
        assertEquals("AGM,4,60,Auto,3,21,5A,2", RuntimeEnvironment.getApplication().getSharedPreferences("mcharge", 0)
                .getString(Charger.ADDRESS + "_info_detail", null));
        // reopened, only the capacity changed: the battery type stays
        Steps.run(p, Steps.of("tap R_setting_battery", "wait 500", "type Txt_type2 80", "tap Button_Save"));
        // Typing 80 into Txt_type2 changes only the third field, from 60 to 80.
        assertEquals("AGM,4,80,Auto,3,21,5A,2", RuntimeEnvironment.getApplication().getSharedPreferences("mcharge", 0)
                .getString(Charger.ADDRESS + "_info_detail", null));
    }

    @Test
    public void batteryRefusesCapacityOutOfRangeAndMissingChoices() throws Exception {
        // Steps 0 to 6 reach the battery page; of the typed 201, the field keeps only 20.
        Phone p = Steps.run(Steps.START, Arrays.copyOfRange(Steps.CREATE_GARAGE, 0, 7), Steps.of("type Txt_type2 201"));
        assertTrue(p.describe().contains("Txt_type2: [20]"));
        p.run("tap Button_Save");
        // Save stays on the battery page with a toast, since the other choices are not made yet.
        assertTrue(p.describe().contains("page: SettingBattery_Fragment"));
        assertEquals("Please complete all battery settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        // The first back only shows a toast; the second back exits the app.
        Phone p = Steps.run(Steps.START, Steps.of("back"));
        assertTrue(p.describe().contains("toast (new): Press back again to exit"));
        p.run("back");
        assertTrue(p.describe().startsWith("app exited"));
    }
}
