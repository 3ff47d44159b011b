/*
 * Robolectric tests of page rules in MainActivity and its fragments: which page a fa01 state
 * broadcast leaves in main_frameLayout, the curve block chosen by checkTotalAndNowNum, the current
 * SettingBattery_Fragment saves for a capacity, and how SystemTestDatail_Fragment grades fa02
 * voltage and percentage. Pages react to local broadcasts, so broadcast() idles the main looper
 * after sending so receivers and fragment commits run before the asserts. Shared state lives in
 * static fields of MainActivity and BleControlCallback, which setUp resets before building the
 * activity.
 */
package quarinor.com.box.quarinor.Fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.TextView;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Tools.BleControlCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageRulesTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        MainActivity.TAG2 = "";
        MainActivity.GoFragment = "";
        BleControlCallback.OldState = 1;
        BleControlCallback.DeviceName = "none";
        BleControlCallback.DeviceMac = "";
        BleControlCallback.DeviceTypeId = 1;
        BleControlCallback.Volt = "";
        BleControlCallback.ConfigAlias = "";
        BleControlCallback.SetBatteryInfo = "";
        BleControlCallback.SetBatteryInfoDetail = "";
        BleControlCallback.mController = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BleControlCallback.initBLE();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frameLayout);
    }

    private Fragment show(Fragment f) {
        // commitNow runs the replace at once, so the fragment's view exists when show returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_frameLayout, f).commitNow();
        return f;
    }

    private void broadcast(String action, String cmd, String info) {
        Intent i = new Intent(action);
        i.putExtra("Cmd", cmd);
        i.putExtra("Info", info);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
        // LocalBroadcastManager delivers through a handler on the main looper; idle() runs it and
        // any transactions it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * TAG2 names the page the code takes as shown and OldState the last state; the first info
     * field is the new state.
     */
    private Fragment fa01(String tag2, int oldState, String info) {
        MainActivity.TAG2 = tag2;
        BleControlCallback.OldState = oldState;
        broadcast("new-tasks-0", "fa01", info);
        return page();
    }

    /**
     * State 2 leaves IndexFragment in place and OldState at 1; state 10 moves to
     * SystemTest_Fragment and stores 10.
     */
    @Test
    public void reportedStateChoosesThePage() {
        // off the system test pages only 10..12 move
        assertTrue(fa01("", 1, "2,6,0,0,0") instanceof IndexFragment);
        assertEquals(1, BleControlCallback.OldState);
        Fragment test = fa01("", 1, "10,6,0,0,0");
        assertTrue(test instanceof SystemTest_Fragment);
        assertEquals(10, BleControlCallback.OldState);
        // on them 10..12 stay, anything else leaves
        assertSame(test, fa01("SystemTest_Fragment", 10, "12,6,0,0,0"));
        // State 9 goes to StSnLi_Fragment with GoFragment "Li" and argument "Y"; state 3 sets "Sn"
        // and argument "N"; 15 goes to PlSuIs_Fragment as "Is" and 33 to Custom_Fragment.
        Fragment li = fa01("SystemTestDatail_Fragment", 11, "9,6,0,0,0");
        assertTrue(li instanceof StSnLi_Fragment);
        assertEquals("Li", MainActivity.GoFragment);
        assertEquals("Y", li.getArguments().getString("Main2this_isLiEnforce"));
        Fragment sn = fa01("SystemTest_Fragment", 12, "3,6,0,0,0");
        assertEquals("Sn", MainActivity.GoFragment);
        assertEquals("N", sn.getArguments().getString("Main2this_isLiEnforce"));
        assertTrue(fa01("SystemTest_Fragment", 10, "15,6,0,0,0") instanceof PlSuIs_Fragment);
        assertEquals("Is", MainActivity.GoFragment);
        Fragment custom = fa01("SystemTest_Fragment", 10, "33,6,0,0,0");
        assertTrue(custom instanceof Custom_Fragment);
        // With the custom page shown, state 13 keeps the same fragment but still stores 13 in
        // OldState.
        assertSame(custom, fa01("SystemTest_Fragment", 10, "13,6,0,0,0"));
        assertEquals(13, BleControlCallback.OldState);
        ConfigFragment.dialog_dismiss = new Button(activity);
        assertTrue(fa01("SystemTest_Fragment", 10, "1,6,0,0,0") instanceof ConfigFragment);
    }

    @Test
    public void curveBlockToFetch() throws Exception {
        // Each case is {total, now, expected block}: with total 120, now 0 and 49 give 1, 50 and
        // 80 give 2, 100 and 119 give 3, and now at or past total, or a total of 0, gives -1.
        int[][] cases = {{120, 0, 1}, {120, 49, 1}, {120, 50, 2}, {120, 80, 2}, {120, 100, 3},
                {120, 119, 3}, {120, 120, -1}, {120, 130, -1}, {0, 0, -1}};
        for (Fragment f : new Fragment[]{new StSnLi_Fragment(), new PlSuIs_Fragment(), new Custom_Fragment()}) {
            // invoke boxes the int result, so the expected value is boxed too.
            Method m = f.getClass().getDeclaredMethod("checkTotalAndNowNum", int.class, int.class);
            m.setAccessible(true);
            for (int[] c : cases) {
                assertEquals(f.getClass().getSimpleName() + Arrays.toString(c), Integer.valueOf(c[2]), m.invoke(f, c[0], c[1]));
            }
        }
    }

    private void pick(View v, int field, int position) {
        v.findViewById(field).performClick();
        ((WheelPicker) v.findViewById(R.id.wheelType)).setValue(position);
        v.findViewById(R.id.Txt_confirm).performClick();
    }

    /**
     * A manualPick below 0 leaves the current to be derived from capacity; the result is field 4
     * of the saved detail, counting from 0.
     */
    private String savedCurrent(View v, String capacity, int manualPick) {
        ((TextView) v.findViewById(R.id.Txt_type2)).setText(capacity);
        if (manualPick >= 0) pick(v, R.id.Txt_type3, manualPick);
        v.findViewById(R.id.Button_Save).performClick();
        return BleControlCallback.SetBatteryInfoDetail.split(",")[4];
    }

    @Test
    public void currentFromCapacity() {
        View v = show(new SettingBattery_Fragment()).getView();
        pick(v, R.id.Txt_type1, 2);     // AGM
        pick(v, R.id.Txt_type4, 0);     // 12V
        pick(v, R.id.Txt_type5, 0);     // 5A
        // Paired by index with want: 1 and 15 give 1, 16 and 45 give 2, 46 and 80 give 3, 81 and
        // 200 give 4, so the steps come after 15, 45 and 80.
        String[] capacity = {"1", "15", "16", "45", "46", "80", "81", "200"};
        String want = "11223344";
        for (int i = 0; i < capacity.length; i++) {
            assertEquals(capacity[i], want.substring(i, i + 1), savedCurrent(v, capacity[i], -1));
        }
        // a current picked on the wheel wins over the capacity
        assertEquals("4", savedCurrent(v, "10", 3));
        // 200 with wheel position 0 gives 1, below the 4 the capacity alone gives.
        assertEquals("1", savedCurrent(v, "200", 0));
        // After the last save: capacity 200 in field 2, the picked 1A and its index 1 in fields 3
        // and 4, and the 5A pick in field 6.
        assertEquals("AGM,4,200,1A,1,21,5A,2", BleControlCallback.SetBatteryInfoDetail);
    }

    @Test
    public void systemTestGrading() {
        SystemTest_Fragment.TestWho = "S";
        View v = show(new SystemTestDatail_Fragment()).getView();
        // fa02 field 2 is the voltage in tenths, field 5 the percentage
        Object[][] steps = {
                {"141", "93", false, R.string.Battery_92, "14.1 V", R.string.Battery_info1},
                {"140", "92", true, R.string.Battery_80, "14.0 V", R.string.Battery_info1},
                {"122", "21", true, R.string.Battery_20, "12.2 V", R.string.Battery_info1},
                {"121", "20", false, R.string.Battery_0, "12.1 V", R.string.Battery_info1},
                {"106", "60", false, R.string.Battery_40, "10.6 V", R.string.Battery_info1},
                {"105", "61", false, R.string.Battery_60, "10.5 V", R.string.Battery_info2},
                {"96", "80", false, R.string.Battery_60, "9.6 V", R.string.Battery_info2},
                {"95", "81", false, R.string.Battery_80, "9.5 V", R.string.Battery_info3},
                {"130", "0", true, R.string.Battery_0, "9.5 V", R.string.Battery_info3}};
        // Each step is {voltage in tenths, percent, green, state text, start voltage, info text}.
        // Green only from 12.2 to 14.0 V; the state text drops a level at exactly 92, 80, 60 and
        // 20 percent; info1 down to 10.6 V, info2 from 10.5 to 9.6 V, info3 at 9.5 V. When 13.0 V
        // follows, start voltage and info stay at 9.5 V and info3 while colour and state text
        // follow the new reading.
        for (Object[] s : steps) {
            broadcast("new-tasks", "fa02", "0,0," + s[0] + ",0,0," + s[1] + ",0,0");
            int green = activity.getResources().getColor((Boolean) s[2] ? R.color.color_92ff5c : R.color.colorRed);
            assertEquals(s[0] + " V colour", green, ((TextView) v.findViewById(R.id.Num_V)).getCurrentTextColor());
            assertEquals(activity.getString((Integer) s[3]), text(v, R.id.TextView_Battery_State_B));
            assertEquals(s[4], text(v, R.id.Num_Start_V));
            assertEquals(activity.getString((Integer) s[5]), text(v, R.id.Num_State));
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
