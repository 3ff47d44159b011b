/*
 * Holds one shared charger controller and the connected device's details in static fields, and
 * turns controller callbacks into local broadcasts. initBLE must run before mController is used;
 * it builds the controller once and registers the callback object, whose methods update
 * DeviceName, DeviceMac, DeviceTypeId and the scan list in BleSelect_Fragment. Which broadcast
 * action a callback uses depends on MainActivity.TAG2: "new-tasks" through sendNotification and
 * sendNotificationFa06, or "new-tasks-0" through sendNotificationMainActivity. Each broadcast
 * carries the command name under "Cmd" and its value under "Info".
 */
package quarinor.com.box.quarinor.Tools;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.velnetro.blecharger.BleController;
import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.BleControllerInterface;
import com.velnetro.blecharger.ChargerCommands;
import com.velnetro.blecharger.Tools.FA06Result;

import quarinor.com.box.quarinor.Fragments.BleSelect_Fragment;
import quarinor.com.box.quarinor.MainActivity;

import org.apache.commons.lang.StringUtils;

public class BleControlCallback {
    private static String TAG = "BleControlCallback";
    public static String Connect_Ble_Address;
    public static String Connect_Ble_Name;
    public static BleController mController;

    public static int OldState = 1;

    /**
     * Created when the class is first loaded, so it binds to that thread's Looper; the no-argument
     * Handler constructor throws if that thread has none.
     */
    public static Handler handler = new Handler();


    public static String DeviceMac = "";
    public static String DeviceName = "none";
    public static String SetBatteryInfo = "";
    public static String SetBatteryInfo_Li = "";
    public static String SetBatteryInfoDetail = "";
    public static int DeviceTypeId = 1;

    public static String ConfigAlias;

    public static boolean StartCharging = false;
    public static String Volt ="";

    private static int reDo = 0;

    // Time of the last scan list refresh, used to throttle refreshes to every 5 seconds
    private static long lastListRefreshTime = 0L;

    /**
     * Does nothing when a controller already exists. If GetController throws, the error is only
     * logged and mController stays null, so a later call tries again.
     */
    public static void initBLE() {
        Log.v(TAG, "initBLE");
        if (mController == null) {
            Log.v(TAG, "mController == null");
            try {
                Log.v(TAG, "try");
                mController = BleController.GetController("SC", MainActivity.getContext(), MainActivity.getActivity(), new BleControllerInterface() {

                    @Override
                    public void OnReady(String deviceName, String deviceAddress) {
                        Log.v(TAG, "4448 OnReady");
                        // Sets the shared connection flag and records which device answered,
                        // replacing the defaults "none" and the empty address.
                        BleController.IsConnected = true;
                        DeviceName = deviceName;
                        DeviceMac = deviceAddress;
                    }

                    @Override
                    public void OnReceive(ChargerCommands.Commands CMD, Intent sIntent) {
                        Log.v(TAG, "OnReceive " + CMD.toString());

                        if (CMD == ChargerCommands.Commands.fa16) {

                            Log.v(TAG, sIntent.getStringExtra("ReturnVal"));
                            // Integer.parseInt throws NumberFormatException on a null or
                            // non-numeric ReturnVal, and nothing here catches it.
                            DeviceTypeId = Integer.parseInt(sIntent.getStringExtra("ReturnVal"));
                            if (MainActivity.TAG2.equals("BleSelect_Fragment")) {
                                sendNotification(CMD.toString(), sIntent.getStringExtra("ReturnVal"));
                            } else {
                                sendNotificationMainActivity(CMD.toString(), sIntent.getStringExtra("ReturnVal"));
                            }
                        } else if (CMD == ChargerCommands.Commands.fa01) {
                            // Together the two checks send fa01 to "new-tasks-0" whenever TAG2 is
                            // not "MainFragment"; with TAG2 "BleSelect_Fragment" the first check
                            // sends and the second is false. The value always also goes to
                            // "new-tasks" below.
                            if (MainActivity.TAG2.equals("BleSelect_Fragment")) {
                                sendNotificationMainActivity(CMD.toString(), sIntent.getStringExtra("ReturnVal"));
                            }

                            if (!MainActivity.TAG2.equals("MainFragment") && !MainActivity.TAG2.equals("BleSelect_Fragment")) {
                                sendNotificationMainActivity(CMD.toString(), sIntent.getStringExtra("ReturnVal"));
                            }

                            Log.e("TAG2", "" + MainActivity.TAG2);
                            sendNotification(CMD.toString(), sIntent.getStringExtra("ReturnVal"));


                        } else if (CMD == ChargerCommands.Commands.fa06) {
                            // fa06 carries an FA06Result object rather than a string, so it is
                            // read from the extras and forwarded as a serializable value.
                            sendNotificationFa06(CMD.toString(), (FA06Result) sIntent.getExtras().getSerializable("ReturnVal"));
                        } else {
                            sendNotification(CMD.toString(), sIntent.getStringExtra("ReturnVal"));
                        }
                    }

                    @Override
                    public void onDevicrScan(BluetoothDevice device) {
                        if (MainActivity.TAG2.equals("BleSelect_Fragment")) {
                            Log.v(TAG, "OnDeviceFound " + device.getName() + "/" + device.getAddress());
                        }
                        // Refreshes the list at most once every 5000 ms. The first scan result
                        // always triggers a refresh, because lastListRefreshTime starts at 0.
                        if (System.currentTimeMillis() - lastListRefreshTime > 5000) {
                            lastListRefreshTime = System.currentTimeMillis();
                            BleSelect_Fragment.Btn_notifyDataSetChanged.performClick();
                        }
                        // BluetoothDevice equality compares addresses, so a device reported again
                        // is neither added twice nor announced again with a "search" broadcast.
                        if (!BleSelect_Fragment.bleList.contains(device)) {
                            BleSelect_Fragment.bleList.add(device);
                            Log.e("bleList", "" + BleSelect_Fragment.bleList.size());
                            sendNotification("search", "");
                        }
                    }

                    @Override
                    public void OnDeviceFound(BluetoothDevice device) {
                        Log.v(TAG, "OnDeviceFound " + device.getName() + "/" + device.getAddress());
                        // Scanning stops before the connect request is made with the found
                        // device's name and address.
                        mController.StopScan();
                        mController.ConnectToDevice(device.getName(), device.getAddress());
                    }

                    @Override
                    public void OnConnected() {
                        Log.v(TAG, "OnConnected");
                        sendNotificationMainActivity("OnConnected", "OnConnected");
                    }

                    @Override
                    public void OnDisconnected(String deviceName, String deviceAddress) {

                        Log.v(TAG, "OnDisconnected");


                        Log.v(TAG, "OnDisconnected deviceName = " + deviceName + ", address = " + deviceAddress);
                        // On the selection screen only a disconnect of the device stored in
                        // Connect_Ble_Address is forwarded, and StringUtils.equals treats two
                        // nulls as equal. On any other screen every disconnect is forwarded.
                        if (MainActivity.TAG2.equals("BleSelect_Fragment")) {
                            if (StringUtils.equals(Connect_Ble_Address, deviceAddress)) {
                                sendNotificationMainActivity("OnDisconnected", "OnDisconnected");
                            }
                        } else {
                            sendNotificationMainActivity("OnDisconnected", "OnDisconnected");
                        }
                    }
                });
            } catch (BleControllerException e) {
                Log.v("catch", "be:" + e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.v("catch", "e:" + e);
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "mController != null");
        }
    }

    /**
     * Broadcasts on the "new-tasks" action, so only receivers registered for that action with
     * LocalBroadcastManager in this app receive it.
     */
    private static void sendNotification(String cmd, String value) {
        Log.e("sendNotification", "new-tasks");
        Intent mIntent = new Intent("new-tasks");
        mIntent.putExtra("Cmd", cmd);
        mIntent.putExtra("Info", value);
        LocalBroadcastManager.getInstance(MainActivity.getContext()).sendBroadcast(mIntent);
    }

    // FA06 result is passed as a serializable extra in a bundle
    private static void sendNotificationFa06(String cmd, FA06Result fa06Result) {
        Log.e("sendNotificationFa06", "new-tasks");
        Intent mIntent = new Intent("new-tasks");
        mIntent.putExtra("Cmd", cmd);

        Bundle b = new Bundle();
        b.putSerializable("Info", fa06Result);
        mIntent.putExtras(b);

        LocalBroadcastManager.getInstance(MainActivity.getContext()).sendBroadcast(mIntent);
    }

    /**
     * Same payload as sendNotification but on the "new-tasks-0" action, so receivers listening for
     * one action never see the other's messages.
     */
    private static void sendNotificationMainActivity(String cmd, String value) {
        Log.e("sendNotifiMainActivity", "new-tasks-0");
        Intent mIntent = new Intent("new-tasks-0");
        mIntent.putExtra("Cmd", cmd);
        mIntent.putExtra("Info", value);
        LocalBroadcastManager.getInstance(MainActivity.getContext()).sendBroadcast(mIntent);
    }
}
