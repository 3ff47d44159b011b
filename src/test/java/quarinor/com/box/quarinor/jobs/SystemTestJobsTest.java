package quarinor.com.box.quarinor.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import quarinor.com.box.quarinor.host.Phone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemTestJobsTest {

    /** The charger's own test opens the system test; the start test keeps and grades the lowest voltage (12.1 V dipping to 9.9 V). */
    @Test
    public void startTest() throws Exception {
        Phone p = Steps.run(Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE,
                Steps.of("charger test", "wait 1000", "tap Button_Test_Start", "wait 25000"));
        String s = p.describe();
        // The 9.9 V comes from the charger's own test while it is not charging: at 40 % it rests
        // at 118 + 9 × 40 / 100 = 121 tenths (12.1 V) and reads 22 tenths lower, 99, from 20 s to
        // 23 s into the test.
        assertTrue(s, s.contains("page: SystemTestDatail_Fragment") && s.contains("Num_Start_V: 9.9 V") && s.contains("Num_State: Weak"));
    }

    @Test
    public void refusedForModel4() throws Exception {
        Phone p = new Phone();
        p.charger.model = 4;
        Steps.run(p, Steps.START, Steps.CREATE_GARAGE, Steps.OPEN_GARAGE, Steps.of("charger test", "wait 1000"));
        String s = p.describe();
        assertTrue(s, s.contains("page: MainFragment") && s.contains("This charger model cannot run the system test."));
    }
}
