package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    private Phone phone(String... steps) throws Exception {
        Phone phone = new Phone();
        for (String step : steps) {
            phone.run(step);
        }
        return phone;
    }

    @Test
    public void createProfile() throws Exception {
        Phone p = phone("wait 2500", "allow", "tap Button_Create", "tap R_setting_bluetooth", "wait 500", "tap SC-100", "wait 5000",
                "tap R_setting_battery", "wait 500", "tap Txt_type1", "pick wheelType 2", "tap Txt_confirm", "type Txt_type2 60",
                "tap Txt_type4", "pick wheelType 0", "tap Txt_confirm", "tap Txt_type5", "pick wheelType 0", "tap Txt_confirm",
                "tap Button_Save", "type Txt_alias Garage", "tap Button_Finish", "wait 1000");
        System.out.println(p.describe());
        assertTrue(p.describe().contains("Garage"));
    }

    @Test
    public void openProfile() throws Exception {
        Phone p = phone("wait 2500", "allow", "tap Button_Create", "tap R_setting_bluetooth", "wait 500", "tap SC-100", "wait 5000",
                "tap R_setting_battery", "wait 500", "tap Txt_type1", "pick wheelType 2", "tap Txt_confirm", "type Txt_type2 60",
                "tap Txt_type4", "pick wheelType 0", "tap Txt_confirm", "tap Txt_type5", "pick wheelType 0", "tap Txt_confirm",
                "tap Button_Save", "type Txt_alias Garage", "tap Button_Finish", "wait 1000", "tap Garage", "wait 5000");
        System.out.println(p.describe());
        assertTrue(p.describe().contains("SettingCharging_Fragment"));
    }
}
