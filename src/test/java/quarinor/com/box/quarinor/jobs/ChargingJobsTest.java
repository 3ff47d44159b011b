/*
 * Exercises the charging modes of a session: which mode buttons the menu offers for each charger
 * model and battery voltage, and how starting, running and stopping a charge changes what is
 * shown. Sessions are built from Steps arrays followed by single p.run steps. Results are read
 * from the describe() text, from the chart view and from whether the charger is still connected.
 */
package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargingJobsTest {

    /** The support library's broadcast manager outlives the test's app; a new process starts without it. */
    private Phone open(String mode) throws Exception {
        // Creates and opens the Garage profile, then taps the given mode button; the 1000 ms wait
        // lets the mode page come up before the caller's own steps.
        return Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE, Steps.of("tap " + mode, "wait 1000"));
    }

    /**
     * Checks each text on its own and puts the whole description in the message, so a failure
     * names the missing text and shows what was on screen.
     */
    private static void has(Phone p, String... texts) {
        String s = p.describe();
        for (String t : texts) {
            assertTrue(t + " in\n" + s, s.contains(t));
        }
    }

    @Test
    public void menuForCustomModelAndBackDisconnects() throws Exception {
        // The charger model step runs before START, so the menu is built for model 4: standard,
        // lithium and custom buttons, but no supply button.
        Phone p = Steps.run(Steps.of("charger model 4"), Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE);
        has(p, "Button_Standard:", "Button_Li:", "Button_Custom: Custom mode");
        assertFalse(p.describe().contains("Button_Supply:"));
        // Backing out of the menu must return to the profile list and also drop the link.
        p.run("tap R_Back");
        has(p, "page: ConfigFragment");
        assertFalse(p.charger.isConnected());
    }

    @Test
    public void menuFor24V() throws Exception {
        // Clones the shared CREATE_GARAGE script and replaces the step right after "tap Txt_type4"
        // with a wheelType pick, which this test expects to show as 24V; cloning leaves the shared
        // array unchanged for other tests.
        String[] create = Steps.CREATE_GARAGE.clone();
        create[Arrays.asList(create).indexOf("tap Txt_type4") + 1] = "pick wheelType 1";
        Phone p = Steps.run(Steps.of("charger model 3"), Steps.START, create, Steps.OPEN_GARAGE);
        has(p, "24V", "Button_Standard_12V:", "Button_Snow_12V:", "Button_Custom_12V:");
        assertFalse(p.describe().contains("Button_Plus:"));
    }

    @Test
    public void standardCharge() throws Exception {
        Phone p = open("Button_Standard");
        p.run("tap Button_Finish");
        has(p, "Button_Finish: Stop charging", "state 2, flag 2, 12.1 V 7.0 A");
        // After 605000 ms (just over ten minutes) the test expects completion and 60 records, one
        // for each x value from 0 to 59.
        p.run("wait 605000");
        has(p, "Charge complete", "Num_V: 14.4 V", "records 60");
        LineChart chart = (LineChart) p.activity().findViewById(R.id.chatOption1);
        // Data set 0 is read as the voltage series: its last entry, at index 59, must sit at x 59
        // and y 14.4 within 0.01.
        ILineDataSet volts = chart.getData().getDataSetByIndex(0);
        assertEquals(60, volts.getEntryCount());
        assertEquals(59f, volts.getEntryForIndex(59).getX(), 0f);
        assertEquals(14.4f, volts.getEntryForIndex(59).getY(), 0.01f);
        // Enter closes the completion dialog; Back then only warns on the same page, and only
        // after Finish and a wait is the charger back to state 1, flag 1.
        p.run("tap Dialog_Enter");
        p.run("tap R_Back");
        has(p, "page: StSnLi_Fragment", "Stop charging before leaving");
        p.run("tap Dialog_Enter");
        p.run("tap Button_Finish");
        p.run("wait 1000");
        has(p, "Button_Finish: Start charging", "state 1, flag 1");
    }

    @Test
    public void clipOffStopsCharge() throws Exception {
        Phone p = open("Button_Standard");
        p.run("tap Button_Finish");
        p.run("wait 3000");
        // Clips coming off mid-charge must stop it; unlike a normal stop, the flag ends at 0
        // instead of 1.
        p.run("charger clipoff");
        has(p, "clips are off", "Button_Finish: Start charging", "state 1, flag 0");
    }

    @Test
    public void lithiumEnforce() throws Exception {
        Phone p = open("Button_Li");
        // Forcing lithium needs a confirmation; after Enter and Finish the charger reports state
        // 9.
        p.run("tap L_Li_Enforce");
        has(p, "Forced lithium charging");
        p.run("tap Dialog_Enter");
        p.run("tap Button_Finish");
        p.run("wait 1000");
        has(p, "state 9, flag 2");
    }

    /** Plus and ISS: a confirmation first, then the charge runs until Finish stops it. */
    private void confirmedCharge(String mode, String prompt, int stopWait, String... running) throws Exception {
        Phone p = open(mode);
        p.run("tap Button_Finish");
        // Finish alone only raises the prompt, and the charger stays idle at state 1, flag 1 until
        // Enter confirms.
        has(p, prompt, "state 1, flag 1");
        p.run("tap Dialog_Enter");
        p.run("wait 3000");
        has(p, running);
        p.run("tap Button_Finish");
        // The stop wait differs by mode: ISS is given 3000 ms, Plus 1000 ms.
        p.run("wait " + stopWait);
        has(p, "Button_Finish: Start charging", "state 1, flag 1");
    }

    @Test
    public void plusCharge() throws Exception {
        confirmedCharge("Button_Plus", "Plus charging starts now", 1000, "Button_Finish: Stop charging", "state 4, flag 2", "Num_C: 7.0 A");
    }

    @Test
    public void issCharge() throws Exception {
        confirmedCharge("Button_ISS", "ISS charging starts now", 3000, "Button_Finish: Stop charging", "state 15, flag 2");
    }

    @Test
    public void supplyCharge() throws Exception {
        Phone p = open("Button_Supply");
        p.run("tap Button_Finish");
        // Supply mode relabels Finish as Stop supply and Start supply, and reports state 5 while
        // it runs.
        has(p, "Button_Finish: Stop supply", "state 5, flag 2");
        p.run("tap Button_Finish");
        p.run("wait 1000");
        has(p, "Button_Finish: Start supply", "state 1, flag 1");
    }
}
