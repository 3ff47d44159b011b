/*
 * Tests the profile list: row layout, the count, the Connected mark, hiding the create button at
 * ten profiles, creating a profile with its checks for charger, battery and name, and deleting one
 * after confirming. phoneWith seeds the database before any step runs, so the list loads those
 * rows when the app starts. saved() reads back what the database holds after the steps.
 */
package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Repository.ConfigDao;
import quarinor.com.box.quarinor.Repository.ConfigDatabase;
import quarinor.com.box.quarinor.Repository.ConfigEntity;
import quarinor.com.box.quarinor.host.Charger;
import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileListJobsTest {

    /**
     * Expected describe() text of one list row, with the alias filled in by String.format; the
     * row's other views are indented four spaces under the alias line.
     */
    private static final String ROW = "Txt_alias: %s\n    TextView_BleName: SC-100\n    TextView_Battery_Setting: 12V、AGM、60AH";

    /** A phone whose database already holds these profiles for the charger, location allowed before. */
    private Phone phoneWith(String... names) throws Exception {
        Phone p = new Phone();
        // Granted through Robolectric's shadow before any step runs, so the list tests need no
        // allow step.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ConfigDao dao = ConfigDatabase.getInstance(RuntimeEnvironment.getApplication()).getConfigDao();
        for (String name : names) {
            ConfigEntity e = new ConfigEntity();
            e.setName(name);
            // Rows use the simulated charger's address and name, so they refer to the charger the
            // phone can connect to.
            e.setDeviceMac(Charger.ADDRESS);
            e.setDeviceName(Charger.NAME);
            e.setBatteryInfo("12V、AGM、60AH");
            e.setBatteryInfo_Li("12V、Lithium：5A");
            e.setBatteryInfoDetail("AGM,4,60,Auto,3,21,5A,2");
            e.setDeviceTypeId(1);
            dao.insert(e);
        }
        return p;
    }

    private List<ConfigEntity> saved() {
        return ConfigDatabase.getInstance(RuntimeEnvironment.getApplication()).getConfigDao().getAllConfig();
    }

    @Test
    public void listShowsProfilesCountConnectedMarkAndHidesCreateAtTen() throws Exception {
        // Ten profiles reach the limit: the count reads 10 of 10 and Button_Create is INVISIBLE.
        // The 2500 ms wait gives the list time to load.
        Phone p = Steps.run(phoneWith("P0", "P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9"), Steps.of("wait 2500"));
        String s = p.describe();
        assertTrue(s, s.contains("Bluetooth settings: 10 of 10") && s.contains(String.format(ROW, "P0")) && s.contains(String.format(ROW, "P1")));
        assertFalse(s, s.contains("Connected"));
        assertEquals(View.INVISIBLE, p.activity().findViewById(R.id.Button_Create).getVisibility());
        // Opening P1 and coming back must mark only P1; matching first and last index of
        // "Connected" proves it appears once.
        Steps.run(p, Steps.of("tap P1", "wait 5000", "tap R_Back"));
        s = p.describe();
        assertTrue(s, s.contains(String.format(ROW, "P1") + "\n    TextView_Status: Connected"));
        assertEquals(s.indexOf("Connected"), s.lastIndexOf("Connected"));
    }

    @Test
    public void createProfile() throws Exception {
        // The new profile stores the simulated charger's address as its MAC.
        String s = Steps.run(Steps.START, Steps.CREATE_GARAGE).describe();
        assertTrue(s, s.contains("page: ConfigFragment") && s.contains("Bluetooth settings: 1 of 10") && s.contains(String.format(ROW, "Garage")));
        assertEquals(Charger.ADDRESS, saved().get(0).getDeviceMac());
    }

    @Test
    public void createRefusesMissingChargerBatteryOrName() throws Exception {
        String[] create = Steps.CREATE_GARAGE;
        // Finish on an empty form gives the first refusal; then steps 1 to 4 and 5 to 17 of
        // CREATE_GARAGE are added, and the toast after each Finish shows which check now fails.
        Phone p = Steps.run(Steps.START, Steps.of("tap Button_Create", "tap Button_Finish"));
        assertEquals("No charger selected", ShadowToast.getTextOfLatestToast());
        Steps.run(p, Arrays.copyOfRange(create, 1, 5), Steps.of("tap Button_Finish"));
        assertEquals("Battery not set", ShadowToast.getTextOfLatestToast());
        Steps.run(p, Arrays.copyOfRange(create, 5, 18), Steps.of("tap Button_Finish"));
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        // Each refusal keeps the user on MainFragment, and nothing is saved.
        assertTrue(p.describe().contains("page: MainFragment"));
        assertTrue(saved().isEmpty());
    }

    @Test
    public void deleteProfileAfterConfirming() throws Exception {
        // Tapping ImageView_Close asks for confirmation; after Enter, Boat must be gone from both
        // the list and the database while Garage stays.
        Phone p = Steps.run(phoneWith("Garage", "Boat"), Steps.of("wait 2500", "tap ImageView_Close"));
        assertTrue(p.describe().contains("TextView_Content: Delete this setting?"));
        p.run("tap Dialog_Enter");
        String s = p.describe();
        assertTrue(s, s.contains("Bluetooth settings: 1 of 10") && s.contains("Txt_alias: Garage") && !s.contains("Boat"));
        assertEquals(1, saved().size());
        assertEquals("Garage", saved().get(0).getName());
    }
}
