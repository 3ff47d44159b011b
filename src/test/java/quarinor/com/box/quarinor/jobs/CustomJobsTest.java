/*
 * Tests the custom mode on the custom-only charger (model 4). It covers the summary of stored
 * custom values, a custom charge with its chart, editing the values on the settings page, and what
 * is saved to the Garage profile. Saved fields are compared with byte arrays built by
 * BleController from the expected numbers.
 */
package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.LineChart;
import com.velnetro.blecharger.BleController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Repository.ConfigDatabase;
import quarinor.com.box.quarinor.Repository.ConfigEntity;
import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomJobsTest {

    /** The custom-only charger, profile "Garage" opened, on the custom page. */
    static final String[] CUSTOM = Steps.join(Steps.of("charger model 4"), Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE,
            Steps.of("tap Button_Custom", "wait 1000"));

    /** The support library's broadcast manager outlives the test's app; a new process starts without it. */
    private static void has(Phone p, String... texts) {
        // Each text is checked on its own, so a failure names it and shows the full description.
        String s = p.describe();
        for (String t : texts) {
            assertTrue(t + " in\n" + s, s.contains(t));
        }
    }

    private static ConfigEntity garage() {
        // Reads the first stored profile; these tests create only Garage, so that is the profile
        // they change.
        return ConfigDatabase.getInstance(RuntimeEnvironment.getApplication()).getConfigDao().getAllConfig().get(0);
    }

    @Test
    public void customCharge() throws Exception {
        Phone p = Steps.run(CUSTOM);
        // Before any edit the summary shows the stored values: 14.4 V average, 13.8 V float and
        // 5.0 A.
        has(p, "TextView_setting_custom: Average voltage: 14.4V、Float voltage: 13.8V、Current: 5.0A");
        p.run("tap Button_Finish");
        has(p, "Button_Finish: Stop charging", "state 30, flag 2, 12.1 V 5.0 A");
        // After 65 seconds the test expects 6 records, with the current series (data set 1) ending
        // at 5 A.
        p.run("wait 65000");
        has(p, "Num_C: 5.0 A", "records 6");
        LineChart chart = (LineChart) p.activity().findViewById(R.id.chatOption1);
        assertEquals(6, chart.getData().getDataSetByIndex(1).getEntryCount());
        assertEquals(5f, chart.getData().getDataSetByIndex(1).getEntryForIndex(5).getY(), 0.01f);
        p.run("tap Button_Finish");
        p.run("wait 1000");
        has(p, "Button_Finish: Start charging", "state 1, flag 1");
        p.run("tap R_Back");
        // After the charge, leaving must store the W01 bytes built from 30, 99 and 0 as the
        // profile's second saved field; 30 matches the state reported while the custom charge ran.
        assertArrayEquals(BleController.W01(30, 99, 0), garage().getSaveByte2());
    }

    @Test
    public void customChargeWithoutValues() throws Exception {
        // Here the link is dropped and the user goes back before opening the custom page; in that
        // session the custom values are not set, so Finish only shows a toast and the charger
        // stays at state 1, flag 1.
        Phone p = Steps.run(Steps.of("charger model 4"), Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE,
                Steps.of("charger drop", "wait 1000", "back", "tap Button_Custom", "wait 1000", "tap Button_Finish"));
        has(p, "page: Custom_Fragment", "toast (new): Custom values are not set", "Button_Finish: Start charging", "state 1, flag 1");
    }

    @Test
    public void customSettings() throws Exception {
        Phone p = Steps.run(CUSTOM, Steps.of("tap R_setting_custom", "wait 1000"));
        // The float slider runs from 13.2V to 14.4V in 12 steps of 0.1 V, so position 6 shows 13.2
        // + 0.6 = 13.8 V and position 2 gives 13.4 V.
        has(p, "TextView_Average_V: 14.4V", "TextView_Float_V_1: 13.2V", "TextView_Float_V: 13.8V", "seekBar_Float_V: slider 6 of 12",
                "TextView_Float_V_2: 14.4V", "TextView_Charging_C: 5.0A");
        p.run("pick seekBar_Float_V 2");
        p.run("tap Button_Finish");
        p.run("wait 1000");
        has(p, "page: Custom_Fragment", "Average voltage: 14.4V、Float voltage: 13.4V、Current: 5.0A");
        // Saved values are in tenths: 144 for 14.4 V, 134 for 13.4 V and 50 for 5.0 A, with the
        // last two fields zero.
        assertArrayEquals(BleController.W10W11(144, 134, 50, 0, 0), garage().getSaveByte());
    }

    @Test
    public void customSettingsWithoutAverage() throws Exception {
        // L_Select switches to the form without an average voltage, and the float slider's top
        // becomes 14.7V.
        Phone p = Steps.run(CUSTOM, Steps.of("tap R_setting_custom", "wait 1000", "tap L_Select", "wait 1000"));
        assertFalse(p.describe().contains("TextView_Average_V:"));
        has(p, "TextView_Float_V_2: 14.7V");
        // Float position 5 gives 13.7 V and current position 20 gives 3.0 A, as the summary
        // checked next shows.
        Steps.run(p, Steps.of("pick seekBar_Float_V 5", "pick seekBar_Charging_C 20", "tap Button_Finish", "wait 1000"));
        has(p, "TextView_setting_custom: Float voltage: 13.7V、Current: 3.0A");
        p.run("tap Button_Finish");
        has(p, "state 31, flag 2, 12.1 V 3.0 A");
        // Without an average, the first three fields are zero and the values go in the last two:
        // 137 for 13.7 V and 30 for 3.0 A. This charge runs as state 31 rather than 30.
        assertArrayEquals(BleController.W10W11(0, 0, 0, 137, 30), garage().getSaveByte());
    }
}
