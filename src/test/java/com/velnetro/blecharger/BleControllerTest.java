/*
 * Robolectric tests of BleController: how charger replies are decoded into the listener's intent,
 * the fa06 curve records, the byte encoders, the model-id check in Send and reading the name from
 * advertising data. Replies are built as characteristics carrying a command's full UUID and fed to
 * FAXX_Result, and a listener registered through GetController records what comes out.
 * GetController replaces static fields, so setUp saves them by reflection and tearDown puts them
 * back and clears mGatt.
 */
package com.velnetro.blecharger;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.velnetro.blecharger.Tools.FA06Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {

    private Activity activity;
    private BleController controller;
    private ChargerCommands.Commands gotCmd;
    private Intent got;
    private final Object[] saved = new Object[3];

    private static Field field(String name) throws Exception {
        Field f = BleController.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        // GetController replaces the shared listener, context and activity: they are put back after
        for (int i = 0; i < 3; i++) saved[i] = field(STATICS[i]).get(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = BleController.GetController("SC", activity, activity, new BleControllerInterface() {
            public void OnReceive(ChargerCommands.Commands cmd, Intent intent) { gotCmd = cmd; got = intent; }
            public void OnConnected() { }
            public void OnDisconnected(String name, String address) { }
            public void OnDeviceFound(BluetoothDevice device) { }
            public void OnReady(String name, String address) { }
            public void onDevicrScan(BluetoothDevice device) { }
        });
        // IsConnected is static, so it is reset for each test; sendChecksTheModelId relies on it
        // being false.
        BleController.IsConnected = false;
    }

    /**
     * Static and final, so it is set when the class loads, before setUp uses it even though it
     * comes later in the text.
     */
    private static final String[] STATICS = {"mInterface", "mContext", "mActivity"};

    @After
    public void tearDown() throws Exception {
        for (int i = 0; i < 3; i++) field(STATICS[i]).set(null, saved[i]);
        // sendChecksTheModelId puts a GATT object here; clearing it keeps it from reaching the
        // next test.
        field("mGatt").set(controller, null);
    }

    /**
     * Ints are cast to bytes, so 0x80..0xFF become negative bytes as they would arrive from the
     * charger; the decoded command must equal code before the intent is returned.
     */
    private Intent reply(String code, int... bytes) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(ChargerCommands.GetUUID(code)),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        c.setValue(b);
        got = null;
        controller.FAXX_Result(c);
        assertEquals(code, gotCmd.toString());
        return got;
    }

    private String val(String code, int... bytes) {
        return reply(code, bytes).getStringExtra("ReturnVal");
    }

    /**
     * In fa01, 0xFF then 0x80 read little-endian give 0x80FF = 33023, and single bytes are
     * unsigned, so 0x80 is 128, not -128; in fa16, 0x83 gives 131.
     */
    @Test
    public void oneByteFieldLayouts() {
        // fa01: state, cells, dynamic, voltage (little-endian), cycle count
        assertEquals("10,6,128,33023,255", val("fa01", 0x0A, 0x06, 0x80, 0xFF, 0x80, 0xFF));
        // fa03: six single unsigned bytes
        assertEquals("2,255,128,1,3,127", val("fa03", 0x02, 0xFF, 0x80, 0x01, 0x03, 0x7F));
        // fa16: model id only, the text is dropped; fa17: all text
        assertEquals("131", val("fa16", 0x83, 'S', 'C', '1'));
        assertEquals("My SC", val("fa17", 'M', 'y', ' ', 'S', 'C'));
    }

    @Test
    public void batteryReplyFa02() {
        // 0x81 = 129, 0x64 = 100, FF 01 = 511, 00 80 = 32768, 6, 0xC8 = 200, 78 56 34 12 =
        // 0x12345678 = 305419896, 34 12 = 4660: two bytes, two 16-bit values, two bytes, one
        // 32-bit and one 16-bit value, all unsigned little-endian.
        assertEquals("129,100,511,32768,6,200,305419896,4660", val("fa02",
                0x81, 0x64, 0xFF, 0x01, 0x00, 0x80, 0x06, 0xC8, 0x78, 0x56, 0x34, 0x12, 0x34, 0x12));
    }

    @Test
    public void twoByteFieldLayouts() {
        // Read as 16-bit little-endian pairs: 4660, 255, 0xFF00 = 65280, 0x8001 = 32769, 65535,
        // 0x2710 = 10000, 0, 128, 0x17F = 383, 0x3E8 = 1000; each command is given the first bytes
        // it needs.
        int[] b = {0x34, 0x12, 0xFF, 0x00, 0x00, 0xFF, 0x01, 0x80, 0xFF, 0xFF,
                0x10, 0x27, 0x00, 0x00, 0x80, 0x00, 0x7F, 0x01, 0xE8, 0x03};
        assertEquals("4660,255,0", val("fa04", Arrays.copyOf(b, 4)));
        assertEquals("4660,255,65280,32769", val("fa05", Arrays.copyOf(b, 8)));
        assertEquals("4660,255,65280,32769,65535", val("fa10", Arrays.copyOf(b, 10)));
        assertEquals("4660,255,65280,32769,65535", val("fa11", Arrays.copyOf(b, 10)));
        assertEquals("4660,255", val("fa12", Arrays.copyOf(b, 4)));
        assertEquals("4660,255,65280,32769,65535,10000,0,128,383,1000", val("fa13", b));
        assertEquals("4660,255,65280,32769,65535,10000,0,128,383,1000", val("fa14", b));
        assertEquals("4660,255,65280,32769", val("fa15", Arrays.copyOf(b, 8)));
    }

    @Test
    public void curveBlockStopsAtTheAllZeroRecord() {
        // The first byte 0x83 is block 131, then six-byte records of voltage, current and Ah as
        // little-endian 16-bit values, e.g. 10 05 = 0x0510 = 1296. Only an all-zero record ends
        // the curve, so the Ah-only record is kept. ReturnVal is a serialized FA06Result here, not
        // a string.
        FA06Result r = (FA06Result) reply("fa06", 0x83,
                0x10, 0x05, 0xFF, 0x00, 0x00, 0x01,   // 1296 V, 255 A, 256 Ah
                0x00, 0x00, 0x00, 0x00, 0x00, 0x01,   // only Ah set: kept
                0xFF, 0xFF, 0x80, 0x00, 0x01, 0x00,   // 65535, 128, 1
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00,   // end of curve
                0x01, 0x00, 0x01, 0x00, 0x01, 0x00)   // after the end: dropped
                .getExtras().getSerializable("ReturnVal");
        assertEquals(131, r.getCurveBlockNumber());
        List<FA06Result.ResultBean> p = r.getResult();
        assertEquals(3, p.size());
        int[][] want = {{1296, 255, 256}, {0, 0, 256}, {65535, 128, 1}};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(want[i], new int[]{p.get(i).getVoltage(), p.get(i).getCurrent(), p.get(i).getAH()});
        }
    }

    /**
     * Passes when FAXX_Result returns without throwing once GetController has set a null listener;
     * there is no assertion.
     */
    @Test
    public void repliesWithoutListenerAreDropped() throws Exception {
        BleController.GetController("SC", activity, activity, null);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(ChargerCommands.GetUUID("fa16")),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(new byte[]{1});
        controller.FAXX_Result(c);
    }

    /**
     * W01 and W02 keep only low bytes: 0x1FF gives 0xFF and 300 (0x12C) gives 44. W10W11 writes
     * 16-bit little-endian pairs: 4200 = 0x1068 as 68 10, 65536 as 00 00, -1 as FF FF. W12 writes
     * 0x1FFFF as FF FF.
     */
    @Test
    public void encoders() {
        assertArrayEquals(new byte[]{(byte) 0xFF, 2, 0, 0, 0, 44}, BleController.W01(0x1FF, 2, 300));
        byte[] w02 = new byte[14];
        w02[0] = 2;
        w02[1] = 44;
        assertArrayEquals(w02, BleController.W02(2, 300));
        assertArrayEquals(new byte[]{0, 0, 85, (byte) 0x81}, BleController.W04(9, 9, 0x81));
        assertArrayEquals(new byte[]{0x68, 0x10, (byte) 0xFF, (byte) 0xFF, 0, 0, (byte) 0xFF, (byte) 0xFF, 0x34, 0x12},
                BleController.W10W11(4200, 65535, 65536, -1, 0x1234));
        assertArrayEquals(new byte[]{56, 0, (byte) 0xFF, (byte) 0xFF}, BleController.W12(56, 0x1FFFF));
    }

    @Test
    public void sendChecksTheModelId() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        field("mGatt").set(controller, device.connectGatt(activity, false, new BluetoothGattCallback() { }));
        // deviceType has four entries with index = model id - 1, so 0, 5 and -1 fall outside and
        // must throw.
        for (int target : new int[]{0, 5, -1}) {
            try {
                controller.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, target);
                fail("target " + target);
            } catch (BleControllerException e) {
                assertEquals("model id not found", e.getMessage());
            }
        }
        // ids 1..4 pass the check; not connected, so nothing is sent and nothing is thrown
        controller.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, 1);
        controller.Send(ChargerCommands.Commands.fa17, ChargerCommands.Actions.WRITE, 4, new byte[]{1});
    }

    /**
     * Advertising data is a run of fields, each a length byte counting type and value, then a type
     * byte: 1 flags, 8 shortened name, 9 complete name, 0xFF manufacturer data.
     */
    @Test
    public void parseNameReadsTheLocalNameField() {
        // flags field skipped, then the complete name
        assertEquals("SC12", BleController.parseName(new byte[]{2, 1, 6, 5, 9, 'S', 'C', '1', '2'}));
        // shortened name, first name field wins
        assertEquals("BC", BleController.parseName(new byte[]{3, 8, 'B', 'C', 3, 9, 'X', 'Y'}));
        // a zero length ends the data before any name
        assertNull(BleController.parseName(new byte[]{2, 1, 6, 0, 3, 9, 'A', 'B'}));
        assertNull(BleController.parseName(new byte[]{3, (byte) 0xFF, 1, 2}));
    }
}
