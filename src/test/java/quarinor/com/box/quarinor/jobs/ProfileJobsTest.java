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

    @Test
    public void openProfile() throws Exception {
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE);
        assertTrue(p.describe().contains("page: SettingCharging_Fragment"));
    }
}
