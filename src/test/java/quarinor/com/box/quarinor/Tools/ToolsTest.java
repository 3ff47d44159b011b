/*
 * Robolectric tests of helpers in Tools: the alarm number AlarmNum picks from six fields,
 * NumRangeInputFilter's limit of 1 to 200 on an EditText, ChangeLanguage's handling of battery
 * type codes, and the command SetBattery.BatterySendW02 sends for each MainActivity.GoFragment
 * mode. setUp resets the static BleControlCallback fields these helpers read.
 */
package quarinor.com.box.quarinor.Tools;

import android.content.Context;
import android.os.Looper;
import android.text.InputFilter;
import android.widget.EditText;

import com.velnetro.blecharger.BleController;
import com.velnetro.blecharger.ChargerCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BleControlCallback.SetBatteryInfo = "";
        BleControlCallback.SetBatteryInfoDetail = "";
        BleControlCallback.Volt = "";
        BleControlCallback.DeviceTypeId = 1;
    }

    @Test
    public void alarmNumTakesTheFirstFlagInFieldOrder() {
        String[] in = {"0,0,0,0,0,0", "1,1,1,0,1,1", "2,2,2,1,2,2", "0,2,2,0,0,0", "0,0,2,1,0,0",
                "0,0,0,1,3,3", "0,0,0,2,0,0", "0,0,0,3,0,0", "0,0,0,0,2,2", "0,0,0,0,3,0",
                "0,0,0,0,0,2", "0,0,0,0,0,3"};
        // Field 0 at 2 gives 1, field 1 at 2 gives 2, field 2 at 2 gives 3, field 3 at 1, 2, 3
        // gives 4, 5, 6, field 4 at 2, 3 gives 7, 8, field 5 at 2, 3 gives 9, 10; the first match
        // wins, e.g. "0,0,2,1,0,0" gives 3, and a 1 in the other fields counts as none.
        int[] want = {0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        for (int i = 0; i < in.length; i++) {
            assertEquals(in[i], want[i], AlarmNum.AlarmSelectNum(in[i]));
        }
    }

    @Test
    public void capacityFieldKeepsOneTo200() {
        EditText e = new EditText(context);
        e.setFilters(new InputFilter[]{new NumRangeInputFilter()});
        // A lone 0 is refused; later "1050" would pass 200, so the last 0 is refused too.
        e.append("0");
        assertEquals("", e.getText().toString());
        e.append("1");
        e.append("0");
        e.append("5");
        e.append("0");
        assertEquals("105", e.getText().toString());
        e.getText().delete(0, 1);               // would leave "05"
        assertEquals("105", e.getText().toString());
        e.getText().replace(0, 3, "");          // clearing is allowed
        assertEquals("", e.getText().toString());
        e.append("200");
        // Signs and points are refused, as are 201 and a leading space below.
        e.append("-");
        e.append(".");
        assertEquals("200", e.getText().toString());
        e.getText().replace(2, 3, "1");         // 201
        e.getText().insert(0, " ");
        assertEquals("200", e.getText().toString());
    }

    @Test
    public void changeLanguageMapsTheTypeCode() {
        ChangeLanguage c = new ChangeLanguage(context);
        String water = context.getString(R.string.battery_water);
        // Field 1 of the detail is the type code, which replaces the text between the two 、: 2
        // gives battery_water, 5 GEL and 8 an empty name.
        assertEquals("12V、" + water + "、60AH", c.batterylanguageTrans("12V、x、60AH", "a,2,60,b,3,21,5A,0"));
        assertEquals("24V、GEL、80AH", c.batterylanguageTrans("24V、x、80AH", "a,5,80,b,4,22,10A,3"));
        assertEquals("12V、、5AH", c.batterylanguageTrans("12V、x、5AH", "a,8,5,b,1,21,5A,7"));
        BleControlCallback.SetBatteryInfoDetail = "a,3,40,b,2,21,5A,1";
        // batterylanguageSetting reads the static detail, where code 3 gives battery_no_care;
        // batterylanguageTransLi replaces the text between 、 and ：.
        assertEquals(context.getString(R.string.battery_no_care), c.batterylanguageSetting());
        BleControlCallback.SetBatteryInfo_Li = "24V、x：10A";
        assertEquals("24V、" + context.getString(R.string.li) + "：10A", c.batterylanguageTransLi());
    }

    private final List<String> sent = new ArrayList<>();

    /**
     * Advances 1600 ms so sends posted with a delay run before the list is read.
     */
    private String sendFor(String mode) {
        sent.clear();
        MainActivity.GoFragment = mode;
        SetBattery.BatterySendW02();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return sent.toString();
    }

    @Test
    public void setBatteryChoosesTheCommandByMode() {
        // Records calls to the four-argument Send instead of sending; READ calls arrive here too,
        // with an empty array.
        BleControlCallback.mController = new BleController() {
            @Override
            public void Send(ChargerCommands.Commands cmd, ChargerCommands.Actions action, int target, byte[] data) {
                sent.add(cmd + " " + action + " " + target + " " + Arrays.toString(data));
            }
        };
        BleControlCallback.DeviceTypeId = 3;
        // Is sends a four-byte fa12 write, St, Sn and Pl a fourteen-byte fa02 write, and Li only
        // reads fa01 then fa02.
        assertEquals("[fa12 WRITE 3 [30, 0, 0, 0]]", sendFor("Is"));
        assertEquals("[fa02 WRITE 3 [1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]]", sendFor("St"));
        BleControlCallback.SetBatteryInfo = "24V、AGM、60AH";
        BleControlCallback.SetBatteryInfoDetail = "AGM,4,60,auto,3,21,5A,2";
        BleControlCallback.Volt = "24V";
        assertEquals("[fa12 WRITE 3 [56, 0, 0, 0]]", sendFor("Is"));
        assertEquals("[fa02 WRITE 3 [3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]]", sendFor("Sn"));
        assertEquals("[fa01 READ 3 [], fa02 READ 3 []]", sendFor("Li"));
        BleControlCallback.SetBatteryInfoDetail = "GEL,5,120,auto,4,21,5A,3";
        BleControlCallback.Volt = "12V";
        assertEquals("[fa12 WRITE 3 [80, 0, 0, 0]]", sendFor("Is"));
        assertEquals("[fa02 WRITE 3 [2, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]]", sendFor("Pl"));
        // Clears the recording controller so it does not reach later tests.
        BleControlCallback.mController = null;
    }
}
