/*
 * Declares callbacks for a received command and its Intent, for connecting, for disconnecting with
 * a device name and address, for found or scanned Bluetooth devices, and for readiness.
 */
package com.velnetro.blecharger;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

public interface BleControllerInterface {
    void OnReceive(ChargerCommands.Commands Receive, Intent intent);

    void OnConnected();

    void OnDisconnected(String deviceName, String deviceAddress);

    void OnDeviceFound(BluetoothDevice device);

    void OnReady(String ble_name,String receiveAddress);

    void onDevicrScan(BluetoothDevice device);
}
