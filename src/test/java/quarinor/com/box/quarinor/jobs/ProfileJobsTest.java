/*
 * Tests where opening a saved profile leads, depending on what the charger is doing: the mode menu
 * when it is idle, the running mode's page during a standard or custom charge, the system test
 * page, and a blocking prompt when another profile is opened mid-charge. It also covers a stored
 * profile that the app reports as damaged. The shared arrays are step scripts appended once the
 * session has reached the right page.
 */
package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import quarinor.com.box.quarinor.Repository.ConfigDatabase;
import quarinor.com.box.quarinor.Repository.ConfigEntity;
import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    /** Leaves the page while the charger keeps charging: the link drops, the user cancels to the list. */
    static final String[] DROP_TO_LIST = {"charger drop", "wait 1000", "tap Dialog_cancel", "wait 1000"};

    /** On the menu: a standard charge started. */
    static final String[] CHARGE = {"tap Button_Standard", "wait 1000", "tap Button_Finish", "wait 3000"};

    /** The support library's broadcast manager outlives the test's app; a new process starts without it. */
    @Test
    public void openProfile() throws Exception {
        // An idle charger opens on the mode menu.
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE);
        assertTrue(p.describe().contains("page: SettingCharging_Fragment"));
    }

    @Test
    public void openProfileWhileItCharges() throws Exception {
        // The charge started by CHARGE keeps running through the drop and the cancel, so reopening
        // must go straight to the standard page with Stop charging.
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE,
                CHARGE, DROP_TO_LIST, Steps.OPEN_GARAGE);
        String s = p.describe();
        assertTrue(s, s.contains("page: StSnLi_Fragment") && s.contains("Button_Finish: Stop charging") && s.contains("state 2, flag 2"));
    }

    @Test
    public void openProfileWhileCustomCharges() throws Exception {
        // The same case for custom mode, which reports state 30 and reopens on the custom page.
        Phone p = Steps.run(Steps.of("charger model 4"), Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE,
                Steps.of("tap Button_Custom", "wait 1000", "tap Button_Finish", "wait 3000"), DROP_TO_LIST, Steps.OPEN_GARAGE);
        String s = p.describe();
        assertTrue(s, s.contains("page: Custom_Fragment") && s.contains("state 30, flag 2"));
    }

    @Test
    public void openProfileDuringSystemTest() throws Exception {
        // The charger test step before opening makes the profile open on the system test page.
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.of("charger test"), Steps.OPEN_GARAGE);
        assertTrue(p.describe().contains("page: SystemTest_Fragment"));
    }

    @Test
    public void openOtherProfileWhileCharging() throws Exception {
        // A second profile, Shed, is made by cloning CREATE_GARAGE and changing only the alias
        // step; the clone leaves the shared script intact.
        String[] shed = Steps.CREATE_GARAGE.clone();
        shed[Arrays.asList(shed).indexOf("type Txt_alias Garage")] = "type Txt_alias Shed";
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, shed, Steps.OPEN_GARAGE,
                CHARGE, DROP_TO_LIST, Steps.of("tap Shed", "wait 5000"));
        String s = p.describe();
        // Opening Shed while Garage's charge runs stays on the list with a prompt, and the charger
        // still reports state 2.
        assertTrue(s, s.contains("page: ConfigFragment") && s.contains("Please finish the charge") && s.contains("state 2, flag 2"));
        // Confirming the prompt must end the charge, bringing state 1, flag 1 within 3000 ms.
        p.run("tap Dialog_Enter");
        p.run("wait 3000");
        assertTrue(p.describe(), p.describe().contains("state 1, flag 1"));
    }

    @Test
    public void corruptedProfileOfferedForDeletion() throws Exception {
        Phone p = new Phone();
        // Inserted straight into the database, skipping the create page; tapping it is expected to
        // bring up the damaged-setting dialog.
        ConfigEntity broken = new ConfigEntity();
        broken.setName("Broken");
        broken.setDeviceMac("C4:7F:51");
        broken.setDeviceName("SC-100");
        broken.setBatteryInfo("12V、AGM、60AH");
        broken.setBatteryInfoDetail("12V,2,0,60,3,1,5A,2");
        ConfigDatabase.getInstance(RuntimeEnvironment.getApplication()).getConfigDao().insert(broken);
        Steps.run(p, Steps.START, Steps.of("tap Broken"));
        assertTrue(p.describe(), p.describe().contains("This setting is damaged，Delete this setting?"));
        p.run("tap Dialog_Enter");
        String s = p.describe();
        // After deletion the count reads 0 of 10, the row is gone and the charger is not
        // connected.
        assertTrue(s, s.contains("0 of 10") && !s.contains("Broken"));
        assertFalse(p.charger.isConnected());
    }
}
