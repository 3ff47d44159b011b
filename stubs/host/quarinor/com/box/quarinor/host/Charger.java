// A small stand-in for the charger device: one BLE battery charger played over Robolectric's
// Bluetooth LE shadows. It advertises as "SC-100" at a fixed address, offers service 4448fa00 with
// the characteristics fa01..fa06 and fa10..fa17, answers each read from its own state at read time
// (in the byte layouts BleController.FAXX_Result parses), takes the app's writes, pushes fa01, fa02
// and fa03 notifications, and follows Robolectric's clock while it charges or tests.
package quarinor.com.box.quarinor.host;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velnetro.blecharger.ChargerCommands;
import com.velnetro.blecharger.ChargerCommands.Commands;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Charger {

    public static final String ADDRESS = "C4:7F:51:00:A0:01";
    public static final String NAME = "SC-100";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int TICK = 2000;
    private static final int RECORD = 10000;
    private static final int BULK = 300, ABSORB = 120;

    /** Model id 1..4, answered in fa16. */
    public int model = 1;
    public boolean powered = true;

    private Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice device;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Link link;
    private ScanResult advert;
    private ShadowBluetoothLeScanner scanner;

    // What the app wrote last.
    private int mode = 1, batteryCode = 0, voltCode = 0, batteryType = 0, block = 1;
    private boolean enforce = false;
    private byte[] fa12 = new byte[4], fa17 = new byte[0];
    private byte[] fa10 = Charger.words(144, 138, 50, 0, 0), fa11 = Charger.words(288, 276, 50, 0, 0);

    // Its own state.
    private boolean clip = true, charging = false;
    private long startAt, stopAt, testAt = -1;
    private int starts = 0, soc = 40, soc0 = 40;
    private int[] alarm = new int[6];
    private List<int[]> records = new ArrayList<>();

    public Charger() {
        // Each new charger sets the adapter on directly and sends no ACTION_STATE_CHANGED for it,
        // so a phone made after one that switched Bluetooth off starts with it on again.
        shadowAdapter().setState(BluetoothAdapter.STATE_ON);
        device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(NAME);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
        byte[] name = NAME.getBytes();
        byte[] record = new byte[5 + name.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // Every scan reports this one advertisement with a fixed RSSI of -55 and the timestamp
        // taken here, where a real scan reports a fresh signal strength and time for each
        // sighting.
        advert = new ScanResult(device, ScanRecord.parseFromBytes(record), -55, SystemClock.elapsedRealtimeNanos());
        scanner.addScanResult(advert);
    }

    /**
     * Whether the phone's scans see the advertisement: the phone decides (location on, location
     * permission given, Bluetooth on).
     */
    public void seen(boolean seen) {
        Set<ScanResult> results = ReflectionHelpers.getField(scanner, "scanResults");
        if (seen) {
            results.add(advert);
        } else {
            results.remove(advert);
        }
    }

    //////////////////////////////   events   //////////////////////////////

    /**
     * One event in the words of the steps file: "alarm N", "clipoff", "clipon", "test", "drop",
     * "off", "on", "model N".
     */
    public void event(String words) {
        String[] w = words.trim().split("\\s+");
        switch (w[0]) {
            case "alarm":
                alarm(Integer.parseInt(w[1]));
                break;
            case "clipoff":
                clip(false);
                break;
            case "clipon":
                clip(true);
                break;
            case "test":
                test();
                break;
            case "drop":
                drop();
                break;
            case "off":
                powered = false;
                drop();
                break;
            case "on":
                powered = true;
                break;
            case "model":
                model = Integer.parseInt(w[1]);
                break;
            default:
                throw new IllegalArgumentException("charger event? " + words);
        }
    }

    /**
     * Raises alarm N (1..10, the numbers of AlarmNum) on fa03 and pushes it.
     */
    public void alarm(int n) {
        alarm = new int[6];
        int[] field = {0, 0, 1, 2, 3, 3, 3, 4, 4, 5, 5};
        int[] value = {0, 2, 2, 2, 1, 2, 3, 2, 3, 2, 3};
        alarm[field[n]] = value[n];
        push(Commands.fa03);
    }

    public void clip(boolean on) {
        if (!on && charging) {
            stop();
        }
        clip = on;
        push(Commands.fa01);
        push(Commands.fa02);
    }

    /**
     * Its own system test: states 10, 11 and 12 for 20 s each, then idle again.
     */
    public void test() {
        testAt = now();
        push(Commands.fa01);
        schedule();
    }

    /** The link is lost (the charger stays on). */
    public void drop() {
        if (link != null) {
            ShadowBluetoothGatt gatt = Shadow.extract(link.gatt);
            gatt.notifyDisconnection(ADDRESS);
        }
    }

    /**
     * The phone's Bluetooth switch. Nothing else sends ACTION_STATE_CHANGED here, so it is sent
     * from this switch.
     */
    public void phoneBluetooth(boolean on) {
        if (on == adapter.isEnabled()) {
            return;
        }
        if (on) {
            broadcast(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_OFF);
            shadowAdapter().setState(BluetoothAdapter.STATE_ON);
            broadcast(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_ON);
        } else {
            broadcast(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_ON);
            drop();
            shadowAdapter().setState(BluetoothAdapter.STATE_OFF);
            broadcast(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF);
        }
    }

    public boolean isConnected() {
        return link != null;
    }

    /** Short state for the start's report: fa01 state, running flag, V, A, Ah, %, records. */
    public String describe() {
        int[] v = values();
        return NAME + " model " + model + (powered ? "" : " off") + (link != null ? " linked" : "") + ": state " + state()
                + ", flag " + flag() + ", " + v[0] / 10.0 + " V " + v[1] / 10.0 + " A " + v[2] / 10.0 + " Ah " + v[3] + "%, records " + records().size()
                + (alarmRaised() ? ", alarm " + Arrays.toString(alarm) : "");
    }

    //////////////////////////////   the link   //////////////////////////////

    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        final BluetoothGattCallback appCallback = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(ChargerCommands.GetUUID("fa00")), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (Commands cmd : Commands.values()) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(ChargerCommands.GetUUID(cmd.uuid)),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.setValue(new byte[]{0});
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new Link(gatt, appCallback, service));
        // The answer comes later, as from the air: connected, or refused while off.
        if (powered && adapter.isEnabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!shadow.isClosed()) {
                        shadow.notifyConnection(ADDRESS);
                    }
                }
            }, 100);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!shadow.isClosed()) {
                        appCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Stands in front of the app's callback on one connection: sees every read, write and
     * descriptor write, and hands each answer to the app a moment later, as the air would.
     */
    private class Link extends BluetoothGattCallback {
        private BluetoothGatt gatt;
        private ShadowBluetoothGatt shadow;
        private BluetoothGattCallback appCallback;
        private BluetoothGattService service;
        private Set<UUID> notifying = new HashSet<>();

        Link(BluetoothGatt gatt, BluetoothGattCallback appCallback, BluetoothGattService service) {
            this.gatt = gatt;
            this.shadow = Shadow.extract(gatt);
            this.appCallback = appCallback;
            this.service = service;
        }

        private void later(final Runnable r) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A closed client gets nothing more, as on a phone.
                    if (!shadow.isClosed()) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                link = this;
                schedule();
            } else if (link == this) {
                link = null;
            }
            later(new Runnable() {
                @Override
                public void run() {
                    appCallback.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            later(new Runnable() {
                @Override
                public void run() {
                    appCallback.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(d.getCharacteristic().getUuid());
            } else {
                notifying.remove(d.getCharacteristic().getUuid());
            }
            later(new Runnable() {
                @Override
                public void run() {
                    appCallback.onDescriptorWrite(g, d, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] value, final int status) {
            later(new Runnable() {
                @Override
                public void run() {
                    byte[] v = answer(Commands.GetCommandByUUID(c.getUuid().toString()));
                    c.setValue(v);
                    appCallback.onCharacteristicRead(g, c, v, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
            take(Commands.GetCommandByUUID(c.getUuid().toString()), c.getValue().clone());
            later(new Runnable() {
                @Override
                public void run() {
                    appCallback.onCharacteristicWrite(g, c, status);
                }
            });
        }

        void push(Commands cmd) {
            final BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString(ChargerCommands.GetUUID(cmd.uuid)));
            if (!notifying.contains(c.getUuid())) {
                return;
            }
            final Commands fcmd = cmd;
            later(new Runnable() {
                @Override
                public void run() {
                    byte[] v = answer(fcmd);
                    c.setValue(v);
                    appCallback.onCharacteristicChanged(gatt, c, v);
                }
            });
        }
    }

    private void push(Commands cmd) {
        if (link != null) {
            link.push(cmd);
        }
    }

    /**
     * While linked and charging or testing, fa01 and fa02 are pushed every 2 s.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private void tick() {
        boolean wasTesting = testAt >= 0;
        if (!testing()) {
            testAt = -1;
        }
        if (link == null) {
            return;
        }
        if (charging || wasTesting) {
            push(Commands.fa01);
            push(Commands.fa02);
        }
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(tickRunnable);
        if (link != null && (charging || testAt >= 0)) {
            handler.postDelayed(tickRunnable, TICK);
        }
    }

    private boolean testing() {
        return testAt >= 0 && now() - testAt < 60000;
    }

    //////////////////////////////   what it does   //////////////////////////////

    private void take(Commands cmd, byte[] v) {
        switch (cmd) {
            case fa01:
                int m = v[0] & 0xff;
                if (m == 0) {
                    enforce = (v[5] & 0xff) != 0;
                } else if (m == 1) {
                    stop();
                    mode = 1;
                    batteryCode = v[1] & 0xff;
                    enforce = false;
                } else {
                    if (charging) {
                        stop();
                    }
                    mode = m;
                    batteryCode = v[1] & 0xff;
                    enforce = v.length > 5 && (v[5] & 0xff) != 0;
                    alarm = new int[6];
                    records.clear();
                    startAt = now();
                    soc0 = soc;
                    starts++;
                    charging = clip;
                    schedule();
                }
                break;
            case fa02:
                voltCode = v[0] & 0xff;
                batteryType = v[1] & 0xff;
                break;
            case fa04:
                block = v[3] & 0xff;
                break;
            case fa10:
                fa10 = v;
                break;
            case fa11:
                fa11 = v;
                break;
            case fa12:
                fa12 = v;
                break;
            case fa17:
                fa17 = v;
                break;
            default:
                break;
        }
    }

    private void stop() {
        if (charging) {
            records();
            soc = values()[3];
            stopAt = now();
            charging = false;
        }
    }

    private byte[] answer(Commands cmd) {
        int[] v = values();
        switch (cmd) {
            case fa01:
                long minutes = ((charging ? now() : stopAt) - startAt) / 60000;
                return new byte[]{(byte) state(), (byte) batteryCode, (byte) flag(), (byte) minutes, (byte) (minutes >> 8), (byte) starts};
            case fa02:
                int count = records().size();
                return new byte[]{(byte) voltCode, (byte) batteryType, (byte) v[0], (byte) (v[0] >> 8), (byte) v[1], (byte) (v[1] >> 8),
                        (byte) (twentyFour() ? 12 : 6), (byte) v[3], (byte) v[2], (byte) (v[2] >> 8), 0, 0, (byte) count, (byte) (count >> 8)};
            case fa03:
                byte[] a = new byte[6];
                for (int i = 0; i < 6; i++) {
                    a[i] = (byte) alarm[i];
                }
                return a;
            case fa06:
                List<int[]> all = records();
                byte[] b = new byte[301];
                b[0] = (byte) block;
                for (int i = 0; i < 50 && (block - 1) * 50 + i < all.size(); i++) {
                    int[] r = all.get((block - 1) * 50 + i);
                    for (int j = 0; j < 3; j++) {
                        b[1 + 6 * i + 2 * j] = (byte) r[j];
                        b[2 + 6 * i + 2 * j] = (byte) (r[j] >> 8);
                    }
                }
                return b;
            case fa10:
                return fa10;
            case fa11:
                return fa11;
            case fa12:
                return fa12;
            case fa13:
                return words(148, 130, 144, 132, 100, 10, 147, 132, 100, 10);
            case fa14:
                return words(296, 260, 288, 264, 100, 10, 294, 264, 100, 10);
            case fa15:
                return words(100, 50, 146, 128);
            case fa16:
                byte[] name = NAME.getBytes();
                byte[] id = new byte[name.length + 1];
                id[0] = (byte) model;
                System.arraycopy(name, 0, id, 1, name.length);
                return id;
            case fa17:
                return fa17;
            default:
                return new byte[]{0};
        }
    }

    private int state() {
        if (testing()) {
            return 10 + (int) ((now() - testAt) / 20000);
        }
        return mode == 8 && enforce ? 9 : mode;
    }

    private int flag() {
        return !clip ? 0 : charging ? 2 : 1;
    }

    private boolean twentyFour() {
        return voltCode == 3 || mode == 32 || mode == 33;
    }

    /**
     * Voltage, current, Ah (all in tenths) and percent now.
     */
    private int[] values() {
        return values(charging ? (now() - startAt) / 1000.0 : -1);
    }

    /**
     * At t seconds into the charge: the voltage climbs from the battery's resting voltage to the
     * mode's full voltage in 300 s at the set current, then holds while the current falls away;
     * full (100 %) once the current is under a tenth. t < 0 means not charging.
     */
    private int[] values(double t) {
        int k = twentyFour() ? 2 : 1;
        if (!clip) {
            return new int[]{0, 0, 0, soc};
        }
        if (testing() && t < 0) {
            double s = (now() - testAt) / 1000.0;
            double volt = rest(soc);
            if (s >= 20 && s < 23) {
                volt = volt - 22;
            } else if (s >= 40) {
                volt = 141;
            }
            return new int[]{(int) volt * k, 0, 0, soc};
        }
        int amps = amps();
        if (t < 0) {
            return new int[]{rest(soc) * k, 0, records.isEmpty() ? 0 : records.get(records.size() - 1)[2], soc};
        }
        int full = full();
        double volt, current, ah;
        if (t < BULK) {
            volt = rest(soc0) + (full - rest(soc0)) * t / BULK;
            current = amps;
            ah = amps * t / 3600.0;
        } else {
            double e = Math.exp(-(t - BULK) / ABSORB);
            volt = full;
            current = amps * e;
            ah = amps * BULK / 3600.0 + amps * ABSORB * (1 - e) / 3600.0;
        }
        double tFull = BULK + ABSORB * Math.log(10);
        int percent = (int) Math.min(100, soc0 + (100 - soc0) * t / tFull);
        return new int[]{(int) volt * k, (int) current, (int) ah, percent};
    }

    private int rest(int percent) {
        return 118 + 9 * percent / 100;
    }

    /** The charge current in tenths of an ampere, from the battery code or the custom values. */
    private int amps() {
        if (mode >= 30 && mode <= 33) {
            byte[] c = mode >= 32 ? fa11 : fa10;
            int i = mode % 2 == 0 ? 2 : 4;
            return (c[2 * i] & 0xff) | (c[2 * i + 1] & 0xff) << 8;
        }
        switch (batteryCode) {
            case 1:
                return 10;
            case 2:
                return 30;
            case 3:
                return 70;
            case 4:
            case 22:
                return 100;
            default:
                return 50;
        }
    }

    /** The full voltage of the running mode, in tenths for 12 V. */
    private int full() {
        switch (mode) {
            case 3:
                return 147;
            case 5:
                return 136;
            case 8:
            case 9:
                return 146;
            case 30:
            case 31:
            case 32:
            case 33:
                byte[] c = mode >= 32 ? fa11 : fa10;
                int i = mode % 2 == 0 ? 1 : 3;
                return ((c[2 * i] & 0xff) | (c[2 * i + 1] & 0xff) << 8) / (mode >= 32 ? 2 : 1);
            default:
                return 144;
        }
    }

    /** The curve so far: one record every 10 s of charging. */
    private List<int[]> records() {
        long end = charging ? now() : stopAt;
        while (starts > 0 && (records.size() + 1) * (long) RECORD <= end - startAt) {
            records.add(values((records.size() + 1) * RECORD / 1000.0));
        }
        return records;
    }

    private boolean alarmRaised() {
        for (int a : alarm) {
            if (a != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Robolectric's clock moves only when the test advances it, as the phone's wait step does, so
     * charging, records and test phases progress only during such waits and not by themselves as
     * on a real device.
     */
    private long now() {
        return SystemClock.elapsedRealtime();
    }

    private ShadowBluetoothAdapter shadowAdapter() {
        return Shadow.extract(adapter);
    }

    private void broadcast(int state, int previous) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
        intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous);
        app.sendBroadcast(intent);
    }

    private static byte[] words(int... values) {
        byte[] b = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            b[2 * i] = (byte) values[i];
            b[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return b;
    }
}
