/*
 * Finds nearby chargers over Bluetooth LE, connects to one, turns on notifications for three of
 * its characteristics, and turns each read, notification and write into a callback on a
 * BleControllerInterface listener. GetController creates or reuses one shared instance, stores the
 * context, activity and listener in static fields, and asks for location permission and for
 * Bluetooth to be enabled. ScanForDevices must run before connect, because it sets up the adapter
 * that ConnectToDevice uses. The GATT callback finds services, picks out the FA01–FA03
 * characteristics after 400 ms, and enables their notifications one at a time in a 600 ms polling
 * loop before it sends a first fa16 read. Send checks the command against ChargerCommands and
 * issues it only while the static IsConnected flag is true. The static helpers pack ints into
 * little-endian byte arrays for writes, in the same layout that FAXX_Result uses to decode
 * replies.
 */
package com.velnetro.blecharger;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.velnetro.blecharger.Tools.FA06Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class BleController implements Serializable{

    //variable
    public static boolean IsConnected = false;
    /**
     * Fetched lazily in ScanForDevices and used by ConnectToDevice. ScanForDevices must therefore
     * run at least once before a connection is attempted.
     */
    private BluetoothAdapter mBtAdapter;
    /**
     * The FA01–FA03 references are filled by the delayed parse in onServicesDiscovered. They are
     * set back to null once all three notifications are registered, so each new connection has to
     * find them again.
     */
    private BluetoothGattCharacteristic mCharacteristic,mCharacteristicFA01,mCharacteristicFA02,mCharacteristicFA03;
    /**
     * These statics are overwritten on every GetController call, so all callbacks report to the
     * most recent listener and activity.
     */
    private static BleControllerInterface mInterface;
    private static Context mContext;
    private static Activity mActivity;
    /**
     * Request code passed to requestPermissions when coarse location is missing. It is needed for
     * LE discovery on API 23 and above.
     */
    private static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 7001;
    /**
     * Request code used with the Bluetooth enable intent. It is public so the calling activity can
     * recognise the result in onActivityResult.
     */
    public static final int PERMISSIONS_REQUEST_ENABLE_BT = 7002;
    /**
     * The single shared instance, created on the first GetController call. Later calls return it
     * with new context and listener values.
     */
    private static BleController mController;
    /**
     * Set only in the STATE_CONNECTED branch of the GATT callback. Send does nothing while it is
     * null.
     */
    private BluetoothGatt mGatt;
    /**
     * Each descriptor is the first descriptor of FA01, FA02 or FA03. onDescriptorWrite compares
     * incoming descriptors with these by reference to decide which flag to set.
     */
    private BluetoothGattDescriptor descriptor1;
    private BluetoothGattDescriptor descriptor2;
    private BluetoothGattDescriptor descriptor3;
    /**
     * Each flag turns true when its descriptor write is acknowledged. writeDescriptor moves to the
     * next characteristic only after the current flag is set.
     */
    private boolean registered1;
    private boolean registered2;
    private boolean registered3;
    private String deviceName = "";
    private String TAG = getClass().getName();
    private BluetoothLeScanner mScanner;
    private ScanCallback mScanCallback;
    /**
     * new Handler() binds to the Looper of the constructing thread, and it throws if that thread
     * has none. The first GetController call must therefore come from a Looper thread such as the
     * main thread. Delayed parses and retries all run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Time of the last startScan in milliseconds. It starts at 0, so the first ScanForDevices call
     * always scans.
     */
    private long ScanTime=0;

    /**
     * Null name, context or activity throws. A null listener is accepted, because every listener
     * call below is guarded. The enable-Bluetooth activity is launched on every call, whether
     * Bluetooth is already on or not.
     */
    public static BleController GetController(String deviceName, Context context, Activity activity, BleControllerInterface bleControllerInterface) throws BleControllerException {
        if (deviceName == null || context == null || activity == null) {
            throw new BleControllerException("device name, context, or activity cannot be null");
        }
        if (mController == null) {
            mController = new BleController();
        }
        mContext = context;
        mActivity = activity;
        mInterface = bleControllerInterface;
        mController.deviceName = deviceName;

        // The permission request runs before the enable intent, and it reads the mContext and
        // mActivity fields assigned just above.
        CheckBlueToothPermission();
        //opens bluetooth settings if bluetooth is off
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's choice comes back to the activity's onActivityResult under request code 7002.
        mActivity.startActivityForResult(enableBtIntent, PERMISSIONS_REQUEST_ENABLE_BT);
        return mController;
    }

    /**
     * Creates the adapter, scanner and callback once and reuses them. StopScan stops the scan by
     * passing the same callback object, so the callback must stay the same.
     */
    public void ScanForDevices(){
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mScanner == null){
            // This is null while Bluetooth is off. The null check above then retries on the next
            // call, and the failing startScan below is caught and logged.
            mScanner = mBtAdapter.getBluetoothLeScanner();
        }
        if(mScanCallback == null) {
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    String devicename = result.getDevice().getName();
                    // matches() tests the whole name, so "SC(.*)" accepts any name that starts
                    // with SC, such as "SC12", but not "XSC". Devices with no advertised name are
                    // skipped. The same device can be reported once per advertisement, because
                    // nothing here removes repeats.
                    if (devicename != null && (devicename.matches("SC(.*)")|| devicename.equals("0001"))){
                        if (mInterface != null) mInterface.onDevicrScan(result.getDevice());
                    }

                    // Names starting with "BC" go to the same listener call as SC devices.
                    if (devicename != null && (devicename.matches("BC(.*)"))){
                        if (mInterface != null) mInterface.onDevicrScan(result.getDevice());
                    }
                }
            };

        }
        // Throttle. If the last scan started at 10000 ms, a call at 10300 ms (difference 300) is
        // ignored and a call at 10600 ms (difference 600) starts a new scan.
        if(System.currentTimeMillis()-ScanTime > 500) {
            ScanTime = System.currentTimeMillis();
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
            ScanSettings scanSettings = builder.build();
            try {
                // A null filter list asks for every advertiser. Name filtering happens in
                // onScanResult above.
                mScanner.startScan(null, scanSettings, mScanCallback);
            } catch (Exception e) {
                Log.e("mScanner.startScan Err:", "" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if a scan was never set up. Failures, for example when Bluetooth is off, are
     * only logged.
     */
    public void StopScan(){
        if (mScanner!= null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (Exception e) {
                Log.d("Exception", "" + e);
            }
        }
    }

    /**
     * mBtAdapter must already exist, which means ScanForDevices ran first. Each call creates a new
     * callback with its own linkLost flag, but all callbacks share the controller's
     * characteristic, descriptor and flag fields. autoConnect false asks for a direct connection
     * attempt.
     */
    public  void  ConnectToDevice(final String dName,final String dAddress)
    {
        BluetoothDevice device = mBtAdapter.getRemoteDevice(dAddress);

        device.connectGatt(mActivity, false, new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                 super.onServicesDiscovered(gatt, status);

                 // Clears results from any earlier connection, so the registration loop cannot use
                 // stale objects while the delayed parse is pending.
                 mCharacteristicFA01 = null;
                 mCharacteristicFA02 = null;
                 mCharacteristicFA03 = null;

                 descriptor1 = null;
                 descriptor2 = null;
                 descriptor3 = null;

                 registered1 = false;
                 registered2 = false;
                 registered3 = false;

                 // The parse runs 400 ms later on the handler's thread. Until then the
                 // characteristic fields stay null, and writeDescriptor keeps polling.
                 handler.postDelayed(new Runnable() {
                     @Override
                     public void run(){
                         for (int i = 0; i < gatt.getServices().size(); i++) {
                             Log.v(TAG + " s", gatt.getServices().get(i).getUuid().toString());
                             for (int j = 0; j < gatt.getServices().get(i).getCharacteristics().size(); j++) {
                                 Log.v(TAG + " c", gatt.getServices().get(i).getCharacteristics().get(j).getUuid().toString());
                                 // A characteristic is matched by the first eight characters of
                                 // its UUID string. The characteristic and its first descriptor
                                 // are stored. If a later service holds a matching UUID, it
                                 // overwrites the earlier match.
                                 if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().toString().substring(0,8).equals("4448fa01")) {
                                     mCharacteristicFA01 = gatt.getServices().get(i).getCharacteristics().get(j);
                                     descriptor1 = mCharacteristicFA01.getDescriptors().get(0);
                                 }
                                 if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().toString().substring(0,8).equals("4448fa02")) {
                                     mCharacteristicFA02 = gatt.getServices().get(i).getCharacteristics().get(j);
                                     descriptor2 = mCharacteristicFA02.getDescriptors().get(0);
                                 }
                                 if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().toString().substring(0,8).equals("4448fa03")) {
                                     mCharacteristicFA03 = gatt.getServices().get(i).getCharacteristics().get(j);
                                     descriptor3 = mCharacteristicFA03.getDescriptors().get(0);}
                             }
                         }
                     }
                 },400);

                // OnReady fires right away, before the delayed parse has run and before any
                // notification is enabled.
                if (mInterface != null) mInterface.OnReady(dName,dAddress);


            }

            // Registers notifications on FA01, FA02 and FA03 one at a time. Each step writes a
            // single descriptor and re-posts itself 600 ms later; the next step starts only after
            // onDescriptorWrite sets that descriptor's flag. Until then the same descriptor is
            // written again on every pass. A characteristic that is still null, for instance
            // because the parse in onServicesDiscovered runs 400 ms late, makes it poll every 600
            // ms without writing anything. Once this link has dropped, the loop ends.
            private boolean linkLost = false;

            private void writeDescriptor(){
                if (linkLost) return;

                if(registered1==false) {
                    if(mCharacteristicFA01!=null) {
                        // setCharacteristicNotification only turns on local delivery of
                        // notifications. The descriptor write after it is what asks the peripheral
                        // to send them.
                        mGatt.setCharacteristicNotification(mCharacteristicFA01, true);
                        Log.d("4448fa01",mCharacteristicFA01.getDescriptors().get(0)+"");
                        descriptor1.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // The boolean result of writeDescriptor is not checked. A write that does
                        // not go through is repeated on the next 600 ms pass until
                        // onDescriptorWrite sets registered1.
                        mGatt.writeDescriptor(descriptor1);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeDescriptor();
                            }
                        }, 600);
                    }else{
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeDescriptor();
                            }
                        }, 600);
                    }
                }
                else if(registered2==false) {
                    if(mCharacteristicFA02!=null) {
                        mGatt.setCharacteristicNotification(mCharacteristicFA02, true);
                        Log.d("4448fa02",mCharacteristicFA02.getDescriptors().get(0)+"");
                        descriptor2.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mGatt.writeDescriptor(descriptor2);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeDescriptor();
                            }
                        }, 600);
                    }else{
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeDescriptor();
                            }
                        }, 600);
                    }
                }
                else if(registered3==false) {
                    if(mCharacteristicFA03!=null) {
                        mGatt.setCharacteristicNotification(mCharacteristicFA03, true);
                        Log.d("4448fa03",mCharacteristicFA03.getDescriptors().get(0)+"");
                        descriptor3.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mGatt.writeDescriptor(descriptor3);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeDescriptor();
                            }
                        }, 600);

                    }else{
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeDescriptor();
                            }
                        }, 600);
                    }
                }
                else{
                    // Reached only after all three flags are true. This branch posts no retry, so
                    // the loop stops here.
                    Log.d("4448","註冊完成");
                    //初始化
                    mCharacteristicFA01 = null;
                    mCharacteristicFA02 = null;
                    mCharacteristicFA03 = null;

                    descriptor1 = null;
                    descriptor2 = null;
                    descriptor3 = null;

                    registered1 = false;
                    registered2 = false;
                    registered3 = false;
                    try {
                        //first send command
                        mController.Send(ChargerCommands.Commands.fa16,ChargerCommands.Actions.READ,1);
                    } catch (BleControllerException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Log.d("4448","gatt = "+gatt+", descriptor = "+descriptor+", status = "+status);

                if(descriptor1==descriptor)
                {
                    registered1=true;
                }

                if(descriptor2==descriptor)
                {
                    registered2=true;
                }

                if(descriptor3==descriptor)
                {
                    registered3=true;
                }

            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // mGatt must be assigned before writeDescriptor runs, because the loop writes
                // through it. Service discovery starts here, and the loop polls until the parse
                // fills the characteristics.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.v(TAG,"SSSSSS  onConnectionStateChange STATE_CONNECTED");
                    mGatt = gatt;
                    mGatt.discoverServices();
                    if (mInterface != null) mInterface.OnConnected();
                    writeDescriptor();

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.v(TAG,"SSSSSS  onConnectionStateChange STATE_DISCONNECTED");
                    // The link is gone, so this link's registration loop stops re-posting.
                    linkLost = true;

                    try
                    {

                        // The client is disconnected and closed. Any exception from these calls is
                        // logged and ignored, so the listener is still told about the disconnect.
                        gatt.disconnect();
                        gatt.close();
                    }catch (Exception e){
                        Log.d(TAG,"SSSSSS  onConnectionStateChange close ignoring: "+e);
                    }

                    // The listener is notified before IsConnected is cleared.
                    if (mInterface != null) mInterface.OnDisconnected(dName,dAddress);
                    IsConnected = false;

                }else{
                    // Other states, such as connecting or disconnecting, are only logged.
                    Log.d(TAG,"SSSSSS  onConnectionStateChange Etc");

                }





            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // The status is not checked before decoding. Read results follow the same decode
                // path as notifications.
                Log.v(TAG,"onCharacteristicRead "+characteristic.getValue().length);
                Log.v(TAG,characteristic.getUuid().toString());
                FAXX_Result(characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.v(TAG,"onCharacteristicWrite "+characteristic.getUuid().toString());
                // For write acknowledgements, the listener gets the command matched by UUID with
                // ReturnVal set to "Write" instead of decoded data.
                ChargerCommands.Commands cmd = ChargerCommands.Commands.GetCommandByUUID(characteristic.getUuid().toString());
                Intent intent = new Intent();
                intent.putExtra("ReturnVal","Write");

                if (mInterface != null) mInterface.OnReceive(cmd,intent);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // Notifications from FA01–FA03, once enabled, are decoded here.
                FAXX_Result(characteristic);


            }
        });
    }

    /**
     * Disconnects and closes mGatt when it exists, and logs any exception.
     */
    public void DisconnectToDevice()
    {
        if(mGatt!= null) {

            try {
                Log.v(TAG,"SSSSSS DisconnectToDevice:Go");
                mGatt.disconnect();
                mGatt.close();
                Log.v(TAG,"SSSSSS DisconnectToDevice:Pass");

            } catch (Exception e) {
                Log.v(TAG,"DisconnectToDevice:"+e);
            }
        }
    }

    /**
     * Sends with an empty payload. Reads use this form; for a write it would send zero bytes.
     */
    public void Send(ChargerCommands.Commands cmd, ChargerCommands.Actions action,int  target) throws BleControllerException {
        Send(cmd,action,target,new byte[]{});
    }

    /**
     * target is a 1-based model index into cmd.deviceType, so target 1 checks index 0. A target of
     * 0, one beyond the array, or a null deviceType becomes "model id not found". A false entry
     * means "command not supported". Both exceptions propagate to the caller.
     */
    public void Send(ChargerCommands.Commands cmd, ChargerCommands.Actions action,int target, byte[] data) throws BleControllerException{
        BluetoothGattCharacteristic characteristic;

        if(mGatt != null) {
            Log.v(TAG,"send command 999999" + cmd.toString() + "/" + action + "/" + target + "/" + data  );
            try {
                if (!cmd.deviceType[target - 1]) {
                    throw new BleControllerException("command not supported");
                }
            }catch(NullPointerException | ArrayIndexOutOfBoundsException e){
                throw new BleControllerException("model id not found");
            }

            // The service UUID comes from the command's uuid with every digit replaced by 0. For
            // example, a uuid value of "fa16" would become "fa00", while the characteristic UUID
            // uses the value unchanged.
            String parentUuid = ChargerCommands.GetUUID(cmd.uuid.replaceAll("[0-9]","0"));
            String myUuid = ChargerCommands.GetUUID(cmd.uuid);
            try {
                // Requests go out only while the static IsConnected flag is true. Otherwise the
                // command is only logged and dropped without an exception.
                if (IsConnected) {
                    // If the service is missing, getService returns null. The resulting exception
                    // is caught below and logged, not thrown to the caller.
                    characteristic = mGatt.getService(UUID.fromString(parentUuid)).getCharacteristic(UUID.fromString(myUuid));
                    if (action == ChargerCommands.Actions.READ) {
                        // The result arrives later in onCharacteristicRead. Actions other than
                        // READ and WRITE send nothing.
                        mGatt.readCharacteristic(characteristic);
                    }
                    else if (action == ChargerCommands.Actions.WRITE) {
                        characteristic.setValue(data);
                        // Completion arrives in onCharacteristicWrite, which reports "Write" to
                        // the listener.
                        mGatt.writeCharacteristic(characteristic);
                    }
                }else{
                    Log.e("No Send, IsConnected??",""+IsConnected);}
            } catch (Exception e) {
                Log.e("Send Write Error",""+e);
                e.printStackTrace();
            }

        }

    }


    /**
     * Runs only on API 23 and above, and it uses the static context and activity, so they must be
     * set first. If the rationale should be shown, no request is made here.
     */
    private static void CheckBlueToothPermission(){

        //requests access  needed for BLE discovery
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_COARSE_LOCATION);
            }

        }
    }

    /**
     * Walks BLE advertising records laid out as length, type, then data. The length counts the
     * type byte. Types 0x08 and 0x09 are the shortened and complete local name. For {2,0x01,6,
     * 3,0x09,'X','Y'}, the first record is skipped to index 3, and the second yields "XY". It
     * returns null if it finds a zero length or no name record.
     */
    static String parseName(byte[] data) {
        String name = null;
        int pointer = 0;
        // The loop stops when fewer than three bytes remain, which is too few for a length, a type
        // and one data byte.
        while (pointer < data.length - 2) {
            int fieldLength = data[pointer++] & 0xFF;
            if (fieldLength == 0) {
                break;
            }
            int fieldName = data[pointer++] & 0xFF;
            if (fieldName == 0x08 || fieldName == 0x09 ) {
                byte[] nameBytes = new byte[fieldLength - 1];
                int i = 0;
                while (fieldLength - 1 > 0) {
                    nameBytes[i++] = data[pointer++]; fieldLength--;
                }
                // Decodes with the platform default charset.
                name = new String(nameBytes);
                break;
            }else{
                //skip this value (the length includes the type byte)
                pointer =pointer + fieldLength - 1;
            }
        }
        return name;
    }

    public static byte[] strToByteArray(String str) {
        if (str == null) {
            return null;
        }
        // Encodes with the platform default charset, so the bytes W17 sends depend on the device's
        // default encoding.
        byte[] byteArray = str.getBytes();
        Log.e("byteArray", "" + byteArray);
        return byteArray;
    }

    //byte数组转化成String
    public static String byteArrayToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        // Decodes with the platform default charset. FAXX_Result uses this for the fa16 and fa17
        // text.
        String str = new String(byteArray);
        return str;
    }

    //將藍芽位址轉換成名稱
    public static String getDeviceNameOrAddress(String deviceAddress, Context context) {
        // Returns the device name when the system knows it. If the name is null or empty, it
        // returns the address itself, for example when the device has never been seen.
        String deviceName = "";
        //獲取當前藍芽管理對象
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            //根據mac地址獲取元素對應的藍芽對象
            BluetoothDevice remoteDevice = mBluetoothManager.getAdapter().getRemoteDevice(deviceAddress);
            if (remoteDevice != null && remoteDevice.getName() != null) {
                deviceName  = remoteDevice.getName();
            }
        }
        if (deviceName.length() == 0) {
            deviceName = deviceAddress;
        }
        return deviceName;
    }
    /**
     * byte數組轉int
     */
    public static int byteArrayToInt(byte[] b) {
        // Big-endian: b[0] is the highest byte and b[3] the lowest. The array needs at least four
        // bytes. {0,0,1,2} gives 258, and intToByteArray(258) gives those bytes back.
        return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16
                | (b[0] & 0xFF) << 24;
    }

    /**
     * 將兩個ByteArray合成一個byte[]
     */
    public static byte[] unitByteArray(byte[] byte_1, byte[] byte_2) {
        // Concatenates the arrays: a 2-byte and a 3-byte array give 5 bytes, with the second array
        // starting at index 2.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    //Model FA XX return in this method
    public void FAXX_Result(BluetoothGattCharacteristic characteristic) {
        // The command is chosen by the characteristic's UUID string, so reads and notifications
        // share one decoder. Every case reads fixed offsets, so the value must be at least as long
        // as its layout.
        ChargerCommands.Commands cmd = ChargerCommands.Commands.GetCommandByUUID(characteristic.getUuid().toString());
        Log.v(TAG,"FAXX_Result,"+cmd.toString());
        Intent intent = new Intent();
        switch (cmd){
        //目前狀態
        case fa01:

            int battery_Type0     = BleController.OneByteToInt(characteristic.getValue()[0]); //電池種類
            int battery_cells1    = BleController.OneByteToInt(characteristic.getValue()[1]); //電池串數
            int Charger_Dynamic2  = BleController.OneByteToInt(characteristic.getValue()[2]); //充電動態
            // Bytes 3 and 4 form a 16-bit little-endian value: low byte first. 0x10 followed by
            // 0x27 gives 0x2710, which is 10000.
            int Charge_Voltage3_4 = 0x00ff & characteristic.getValue()[3] | ((0x00ff & characteristic.getValue()[4]) << 8); //充電電壓
            int CYCLECOUNT5       = BleController.OneByteToInt(characteristic.getValue()[5]); //循環計數

            Log.d("fa01",battery_Type0+","+battery_cells1+","+Charger_Dynamic2+","+Charge_Voltage3_4+","+CYCLECOUNT5);
            intent.putExtra("ReturnVal",battery_Type0+","+battery_cells1+","+Charger_Dynamic2+","+Charge_Voltage3_4+","+CYCLECOUNT5);
            break;
        //FA02電池資料(長度14字節(BYTE))
        case fa02:
            int batteryType = BleController.OneByteToInt(characteristic.getValue()[0]);
            // The fa02 layout needs 14 bytes. Single-byte fields are read unsigned, so 0xFF gives
            // 255.
            int batteryPercentage = BleController.OneByteToInt(characteristic.getValue()[1]);
            int CHARGEDCAPACITIY = (0x00ff & characteristic.getValue()[2] | ((0x00ff & characteristic.getValue()[3]) << 8));
            int USABLECAPACITY = (0x00ff & characteristic.getValue()[4] | ((0x00ff & characteristic.getValue()[5]) << 8));
            int CELLCOUNT = BleController.OneByteToInt(characteristic.getValue()[6]);
            int INTERNALRESISATANCE = BleController.OneByteToInt(characteristic.getValue()[7]);
            // A 32-bit little-endian value from bytes 8–11. If byte 11 is 0x80 or more, the int
            // comes out negative.
            int MAXPOWER = (0x00ff & characteristic.getValue()[8] | ((0x00ff & characteristic.getValue()[9]) << 8) | ((0x00ff & characteristic.getValue()[10]) << 16) | ((0x00ff & characteristic.getValue()[11]) << 24));
            int WARNINGCLIP = (0x00ff & characteristic.getValue()[12] | ((0x00ff & characteristic.getValue()[13]) << 8));

            Log.d("fa02",batteryType+","+batteryPercentage+","+CHARGEDCAPACITIY+","+USABLECAPACITY+","+CELLCOUNT+","+INTERNALRESISATANCE+","+MAXPOWER+","+WARNINGCLIP);
            intent.putExtra("ReturnVal",batteryType+","+batteryPercentage+","+CHARGEDCAPACITIY+","+USABLECAPACITY+","+CELLCOUNT+","+INTERNALRESISATANCE+","+MAXPOWER+","+WARNINGCLIP);
            break;

        //閾值電壓(長度6字節) FA0(3))
        case fa03:
            int ThresholdType0 = BleController.OneByteToInt(characteristic.getValue()[0]); //閾值類別
            int ThresholdStatus1 = BleController.OneByteToInt(characteristic.getValue()[1]); //閾值狀態
            int CurrentType2 = BleController.OneByteToInt(characteristic.getValue()[2]); //電流種類
            int TimeSupervision3 = BleController.OneByteToInt(characteristic.getValue()[3]); //時間監測
            int cyclicTime4 = BleController.OneByteToInt(characteristic.getValue()[4]); //循環時間
            int TimeoutAutomaticAwaken5 = BleController.OneByteToInt(characteristic.getValue()[5]); //超時自動忽略

            Log.d("fa03",ThresholdType0+","+ThresholdStatus1+","+CurrentType2+","+TimeSupervision3+","+cyclicTime4+","+TimeoutAutomaticAwaken5);
            intent.putExtra("ReturnVal",ThresholdType0+","+ThresholdStatus1+","+CurrentType2+","+TimeSupervision3+","+cyclicTime4+","+TimeoutAutomaticAwaken5);
            break;

        //充電器裝置狀態和錯誤收集
        case fa04:
            // The state takes two little-endian bytes, then two single unsigned bytes follow, so
            // fa04 needs at least 4 bytes.
            int stateOfChargerDeviceA0_A1 = (0x00ff & characteristic.getValue()[0] | ((0x00ff & characteristic.getValue()[1]) << 8)); //狀態
            int sactualWorkloadA2 = BleController.OneByteToInt(characteristic.getValue()[2]); //實際工作負載
            int internalTempA3 = BleController.OneByteToInt(characteristic.getValue()[3]); //內部物體溫度


            Log.d("fa04",stateOfChargerDeviceA0_A1+","+sactualWorkloadA2+","+internalTempA3);
            intent.putExtra("ReturnVal",stateOfChargerDeviceA0_A1+","+sactualWorkloadA2+","+internalTempA3);
            break;

        //主動設備使用大於0
        case fa05:
            // Four 16-bit little-endian values at bytes 0–7.
            int circuit_1_activeTimeB0_B1 = 0x00ff & characteristic.getValue()[0] | ((0x00ff & characteristic.getValue()[1]) << 8); //1號充電器使用時間
            int circuit_2_activeTimeB2_B3 = 0x00ff & characteristic.getValue()[2] | ((0x00ff & characteristic.getValue()[3]) << 8); //2號充電器使用時間
            int circuit_3_activeTimeB4_B5 = 0x00ff & characteristic.getValue()[4] | ((0x00ff & characteristic.getValue()[5]) << 8); //3號充電器使用時間
            int circuit_4_activeTimeB6_B7 = 0x00ff & characteristic.getValue()[6] | ((0x00ff & characteristic.getValue()[7]) << 8); //4號充電器使用時間

            Log.e("fa05",circuit_1_activeTimeB0_B1+","+circuit_2_activeTimeB2_B3+","+circuit_3_activeTimeB4_B5+","+circuit_4_activeTimeB6_B7);
            intent.putExtra("ReturnVal",circuit_1_activeTimeB0_B1+","+circuit_2_activeTimeB2_B3+","+circuit_3_activeTimeB4_B5+","+circuit_4_activeTimeB6_B7);
            break;

        //充電曲線資料
        case fa06:
            // Byte 0 holds the curve block number. The curve entries start at byte 1 and are
            // parsed by fa06ResultCreate.
            Log.d("fa06","CurveBlockNumber"+BleController.OneByteToInt(characteristic.getValue()[0]));
            FA06Result fa06Result = new FA06Result();
            fa06Result.setCurveBlockNumber(BleController.OneByteToInt(characteristic.getValue()[0]));
            fa06Result.setResult(fa06ResultCreate(characteristic));

            Log.d("fa06Result size", fa06Result.getResult().size()+"");
            Bundle bundle = new Bundle();
            // fa06 is the only case that returns a Serializable object instead of a
            // comma-separated string. The listener has to read ReturnVal as a Serializable extra.
            bundle.putSerializable("ReturnVal",fa06Result);
            intent.putExtras(bundle);
            break;

        //電壓設置(長度10字節(BYTE))FA1(0))
        case fa10:
            // Five 16-bit little-endian values in the same order W10W11 packs them, so a value
            // written with W10W11 reads back the same.
            int battery_charger_Max_Voltage0_1 = (0x00ff & characteristic.getValue()[0] | ((0x00ff & characteristic.getValue()[1]) << 8));
            int battery_charger_Min_Voltage2_3 = (0x00ff & characteristic.getValue()[2] | ((0x00ff & characteristic.getValue()[3]) << 8));
            int battery_discharger_Max_Voltage4_5 = (0x00ff & characteristic.getValue()[4] | ((0x00ff & characteristic.getValue()[5]) << 8));
            int battery_discharger_Min_Voltage6_7 = (0x00ff & characteristic.getValue()[6] | ((0x00ff & characteristic.getValue()[7]) << 8));
            int CyclicAutomaticAwaken8_9 = (0x00ff & characteristic.getValue()[8] | ((0x00ff & characteristic.getValue()[9]) << 8));

            Log.d("fa10",battery_charger_Max_Voltage0_1+","+battery_charger_Min_Voltage2_3+","+battery_discharger_Max_Voltage4_5+","+battery_discharger_Min_Voltage6_7+","+CyclicAutomaticAwaken8_9);
            intent.putExtra("ReturnVal",battery_charger_Max_Voltage0_1+","+battery_charger_Min_Voltage2_3+","+battery_discharger_Max_Voltage4_5+","+battery_discharger_Min_Voltage6_7+","+CyclicAutomaticAwaken8_9);
            break;

        //電壓設置(長度10字節(BYTE)) FA1(1))
        case fa11:

            // fa11 uses the same 10-byte layout as fa10.
            int battery_charger_Max_Voltage0_1_FA1_1 = (0x00ff & characteristic.getValue()[0] | ((0x00ff & characteristic.getValue()[1]) << 8));
            int battery_charger_Min_Voltage2_3_FA1_1 = (0x00ff & characteristic.getValue()[2] | ((0x00ff & characteristic.getValue()[3]) << 8));
            int battery_discharger_Max_Voltage4_5_FA1_1 = (0x00ff & characteristic.getValue()[4] | ((0x00ff & characteristic.getValue()[5]) << 8));
            int battery_discharger_Min_Voltage6_7_FA1_1 = (0x00ff & characteristic.getValue()[6] | ((0x00ff & characteristic.getValue()[7]) << 8));
            int CyclicAutomaticAwaken8_9_FA1_1 = (0x00ff & characteristic.getValue()[8] | ((0x00ff & characteristic.getValue()[9]) << 8));

            Log.d("fa11",battery_charger_Max_Voltage0_1_FA1_1+","+battery_charger_Min_Voltage2_3_FA1_1+","+battery_discharger_Max_Voltage4_5_FA1_1+","+battery_discharger_Min_Voltage6_7_FA1_1+","+CyclicAutomaticAwaken8_9_FA1_1);
            intent.putExtra("ReturnVal",battery_charger_Max_Voltage0_1_FA1_1+","+battery_charger_Min_Voltage2_3_FA1_1+","+battery_discharger_Max_Voltage4_5_FA1_1+","+battery_discharger_Min_Voltage6_7_FA1_1+","+CyclicAutomaticAwaken8_9_FA1_1);
            break;

        //設置頻率(長度4字節(BYTE)) FA12
        case fa12:
            // Two 16-bit values in the same layout W12 writes.
            int frequencySetup0_1 = (0x00ff & characteristic.getValue()[0] | ((0x00ff & characteristic.getValue()[1]) << 8));
            int blockingFrequency2_3 =(0x00ff & characteristic.getValue()[2] | ((0x00ff & characteristic.getValue()[3]) << 8));

            Log.d("fa12",frequencySetup0_1+","+blockingFrequency2_3);
            intent.putExtra("ReturnVal",frequencySetup0_1+","+blockingFrequency2_3);
            break;

        //充電器設定(長度20字節(BYTE)) FA13
        case fa13:
            // Ten 16-bit little-endian values need a 20-byte value.
            int currentCharger_Max_Preset0_1 = (0x00ff & characteristic.getValue()[0] | ((0x00ff & characteristic.getValue()[1]) << 8));
            int currentCharger_Min_Preset2_3 = (0x00ff & characteristic.getValue()[2] | ((0x00ff & characteristic.getValue()[3]) << 8));
            int CV_voltage_Max_preset4_5 = (0x00ff & characteristic.getValue()[4] | ((0x00ff & characteristic.getValue()[5]) << 8));
            int CV_voltage_Min_preset6_7 = (0x00ff & characteristic.getValue()[6] | ((0x00ff & characteristic.getValue()[7]) << 8));
            int CV_current_Max_Preset8_9 = (0x00ff & characteristic.getValue()[8] | ((0x00ff & characteristic.getValue()[9]) << 8));
            int CV_current_Min_Preset10_11 = (0x00ff & characteristic.getValue()[10] | ((0x00ff & characteristic.getValue()[11]) << 8));
            int CV_time_Max_Preset12_13 = (0x00ff & characteristic.getValue()[12] | ((0x00ff & characteristic.getValue()[13]) << 8));
            int CV_time_Min_Preset14_15 = (0x00ff & characteristic.getValue()[14] | ((0x00ff & characteristic.getValue()[15]) << 8));
            int recuperationTemp_Max_Preset16_17 = (0x00ff & characteristic.getValue()[16] | ((0x00ff & characteristic.getValue()[17]) << 8));
            int recuperationTemp_Min_Preset18_19 = (0x00ff & characteristic.getValue()[18] | ((0x00ff & characteristic.getValue()[19]) << 8));

            Log.d("fa13",currentCharger_Max_Preset0_1+","+currentCharger_Min_Preset2_3+","+CV_voltage_Max_preset4_5+","+CV_voltage_Min_preset6_7+","+
                    CV_current_Max_Preset8_9+","+CV_current_Min_Preset10_11+","+CV_time_Max_Preset12_13+","+CV_time_Min_Preset14_15+","+
                    recuperationTemp_Max_Preset16_17+","+recuperationTemp_Min_Preset18_19);
            intent.putExtra("ReturnVal",currentCharger_Max_Preset0_1+","+currentCharger_Min_Preset2_3+","+CV_voltage_Max_preset4_5+","+CV_voltage_Min_preset6_7+","+
                    CV_current_Max_Preset8_9+","+CV_current_Min_Preset10_11+","+CV_time_Max_Preset12_13+","+CV_time_Min_Preset14_15+","+
                    recuperationTemp_Max_Preset16_17+","+recuperationTemp_Min_Preset18_19);
            break;

        //充電器行為和保護(長度20字節(BYTE))
        case fa14:
            // Another 20-byte layout of ten 16-bit little-endian values.
            int currentTempCompensation0_1 = (0x00ff & characteristic.getValue()[0] | ((0x00ff & characteristic.getValue()[1]) << 8));
            int batteryMonitoringReset2_3 = (0x00ff & characteristic.getValue()[2] | ((0x00ff & characteristic.getValue()[3]) << 8));
            int PID_implementation4_5 = (0x00ff & characteristic.getValue()[4] | ((0x00ff & characteristic.getValue()[5]) << 8));
            int operatingMonitoring6_7 = (0x00ff & characteristic.getValue()[6] | ((0x00ff & characteristic.getValue()[7]) << 8));
            int thresholdExceeds8_9 = (0x00ff & characteristic.getValue()[8] | ((0x00ff & characteristic.getValue()[9]) << 8));
            int requiredCapacity10_11 = (0x00ff & characteristic.getValue()[10] | ((0x00ff & characteristic.getValue()[11]) << 8));
            int CCCharging12_13 = (0x00ff & characteristic.getValue()[12] | ((0x00ff & characteristic.getValue()[13]) << 8));
            int edgeBasedCharging14_15 = (0x00ff & characteristic.getValue()[14] | ((0x00ff & characteristic.getValue()[15]) << 8));
            int temperatureAdaptiveCharging16_17 = (0x00ff & characteristic.getValue()[16] | ((0x00ff & characteristic.getValue()[17]) << 8));
            int extraChargeWithCyclicFunction18_19 = (0x00ff & characteristic.getValue()[18] | ((0x00ff & characteristic.getValue()[19]) << 8));

            Log.d("fa14",currentTempCompensation0_1+","+batteryMonitoringReset2_3+","+PID_implementation4_5+","+operatingMonitoring6_7+","+
                    thresholdExceeds8_9+","+requiredCapacity10_11+","+CCCharging12_13+","+edgeBasedCharging14_15+","+
                    temperatureAdaptiveCharging16_17+","+extraChargeWithCyclicFunction18_19);
            intent.putExtra("ReturnVal",currentTempCompensation0_1+","+batteryMonitoringReset2_3+","+PID_implementation4_5+","+operatingMonitoring6_7+","+
                    thresholdExceeds8_9+","+requiredCapacity10_11+","+CCCharging12_13+","+edgeBasedCharging14_15+","+
                    temperatureAdaptiveCharging16_17+","+extraChargeWithCyclicFunction18_19);
            break;

        //再充電設置(長度8字節(BYTE)) FA15
        case fa15:
            // Four 16-bit little-endian values, 8 bytes.
            int Setup5ChargerMaxCurrent0_1 = (0x00ff & characteristic.getValue()[0] | ((0x00ff & characteristic.getValue()[1]) << 8));
            int Setup5ChargerMinCurrent2_3 = (0x00ff & characteristic.getValue()[2] | ((0x00ff & characteristic.getValue()[3]) << 8));
            int ReChargeSetupMaxVoltage4_5 = (0x00ff & characteristic.getValue()[4] | ((0x00ff & characteristic.getValue()[5]) << 8));
            int ReChargeSetupMinVoltage6_7 = (0x00ff & characteristic.getValue()[6] | ((0x00ff & characteristic.getValue()[7]) << 8));

            Log.d("fa15","Setup 5 Charger Max Current:"+Setup5ChargerMaxCurrent0_1+","+"Setup 5 Charger Min Current:"+Setup5ChargerMinCurrent2_3+","+
                    "ReCharge Setup Max Voltage:"+ReChargeSetupMaxVoltage4_5+","+"ReCharge Setup Min Voltage:"+ReChargeSetupMinVoltage6_7);

            intent.putExtra("ReturnVal",""+Setup5ChargerMaxCurrent0_1+","+Setup5ChargerMinCurrent2_3+","+
                    ReChargeSetupMaxVoltage4_5+","+ReChargeSetupMinVoltage6_7);
            break;

        //回传信息
        case fa16:
            // Byte 0 is read as an unsigned model id, and the rest is decoded as text that is only
            // logged. ReturnVal carries only the id. For bytes {2,'A','B'}, ReturnVal is "2" and
            // the logged name is "AB".
            int modelname = BleController.OneByteToInt(characteristic.getValue()[0]);
            String deviceinfo = BleController.byteArrayToStr(characteristic.getValue()).substring(1);

            Log.d("fa16","Cmd:"+cmd+","+"ModelNameID:"+modelname+","+"ModelName:"+deviceinfo);
            intent.putExtra("ReturnVal",""+modelname);
            break;

        //回传信息
        case fa17:

            // The whole value is passed on as text. substring(0) returns the same string.
            String userInformation = BleController.byteArrayToStr(characteristic.getValue()).substring(0);

            Log.d("fa17","UserInformation:"+userInformation);

            intent.putExtra("ReturnVal",""+userInformation);
            break;
        // A command without a case still reaches OnReceive, with an Intent that holds no
        // ReturnVal.
        default:
            break;

    }
        // Each decoded value, and each unknown command, is passed to the listener with its
        // command.
        if (mInterface != null) mInterface.OnReceive(cmd,intent);
    }

    //充電曲線資料

    public ArrayList<FA06Result.ResultBean> fa06ResultCreate(BluetoothGattCharacteristic characteristic)
    {
        // Parses up to 50 entries of 6 bytes that start after byte 0. Entry i holds voltage,
        // current and AH as 16-bit little-endian values at bytes 1+6i to 6+6i; entry 2, for
        // example, uses bytes 13–18. The value must end with an all-zero entry or hold all 301
        // bytes.
        int Voltage,Current,AH;

        ArrayList<FA06Result.ResultBean> resultBeanList = new ArrayList<>();
        resultBeanList.clear();
        for(int i=0;i<50; i++)
        {
            FA06Result.ResultBean resultBean = new FA06Result.ResultBean();

            Voltage = (0x00ff & characteristic.getValue()[1+(6*i)] | ((0x00ff & characteristic.getValue()[2+(6*i)]) << 8));
            Current = (0x00ff & characteristic.getValue()[3+(6*i)] | ((0x00ff & characteristic.getValue()[4+(6*i)]) << 8));
            AH = (0x00ff & characteristic.getValue()[5+(6*i)] | ((0x00ff & characteristic.getValue()[6+(6*i)]) << 8));
            // An all-zero entry ends the list, and it is not added.
            if(Voltage==0 && Current==0 && AH==0) break;
            resultBean.setVoltage(Voltage);
            resultBean.setCurrent(Current);
            resultBean.setAH(AH);

            resultBeanList.add(resultBean);
        }

        return resultBeanList;
    }

    //fa10, fa11 write
    public static byte[] W10W11(int data1,int data2,int data3,int data4,int data5)
    {
        // Each argument becomes two little-endian bytes, so only its low 16 bits are kept. data1 =
        // 10000 gives 0x10 then 0x27. This matches the layout the fa10 and fa11 cases decode.
        byte[] my_byte = {int2TwoByte(data1)[0], int2TwoByte(data1)[1],
                int2TwoByte(data2)[0], int2TwoByte(data2)[1],
                int2TwoByte(data3)[0], int2TwoByte(data3)[1],
                int2TwoByte(data4)[0], int2TwoByte(data4)[1],
                int2TwoByte(data5)[0], int2TwoByte(data5)[1]};

        return my_byte;
    }

    //fa12 write
    public static byte[] W12(int data1,int data2)
    {
        // Two 16-bit little-endian values, matching the fa12 decode layout.
        byte[] my_byte = {0, 0,
                0, 0};

        my_byte[0]=int2TwoByte(data1)[0];
        my_byte[1]=int2TwoByte(data1)[1];
        my_byte[2]=int2TwoByte(data2)[0];
        my_byte[3]=int2TwoByte(data2)[1];

        return  my_byte;

    }

    /**
     * Six bytes: data1, data2, three zero bytes, then data3. Each value keeps only its low 8 bits,
     * so 300 becomes 44.
     */
    public static byte[] W01(int data1,int data2,int data3)
    {
        byte[] my_byte = new byte[6];
        my_byte[0]=int2OneByte(data1);
        my_byte[1]=int2OneByte(data2);
        my_byte[2]=int2OneByte(0x00);
        my_byte[3]=int2OneByte(0x00);
        my_byte[4]=int2OneByte(0x00);
        my_byte[5]=int2OneByte(data3);

        return  my_byte;
    }

    //fa02 write: only the first two bytes are set, the rest stay zero
    public static byte[] W02(int data1,int data2)
    {
        // The 14-byte length matches the fa02 layout that FAXX_Result decodes.
        byte[] my_byte = new byte[14];
        my_byte[0]=int2OneByte(data1);
        my_byte[1]=int2OneByte(data2);

        return  my_byte;
    }

    //fa04 write: data1 and data2 are not used, byte 2 is fixed to 85
    public static byte[] W04(int data1,int data2,int data3)
    {
        // A 4-byte payload. Only the low 8 bits of data3 are kept, in byte 3.
        byte[] my_byte = new byte[4];
        my_byte[0]=0;
        my_byte[1]=0;
        my_byte[2]=85;
        my_byte[3]=int2OneByte(data3);

        return  my_byte;
    }

    //fa17 write
    public static byte[] W17(String userInformation)
    {
        // Uses the default charset. A null string gives a null payload.
        return  strToByteArray(userInformation);
    }

    /**
     * Stops scanning before connecting. Both calls go through the shared mController, which is the
     * same object GetController returns.
     */
    public void connect(String deviceName, String address) {
        //call from activity to initiaite ble connection
        mController.StopScan();
        mController.ConnectToDevice(deviceName, address);
    }

    /**
     * Reads a byte as unsigned, so (byte) -1 gives 255 instead of -1.
     */
    public static int OneByteToInt(byte oneByte) {
        return (0x00ff & oneByte);
    }

    /**
     * Description：int转byte[]
     * 1Byte=8bit  1int=32bit
     */
    public static byte[] int2FourByte(int res) {
        // Little-endian: 0x12345678 gives {0x78,0x56,0x34,0x12}.
        byte[] targets = new byte[4];
        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res & 0xff00) >> 8);// 次低位
        targets[2] = (byte) ((res & 0xff0000) >> 16);// 次高位
        // The >> shift sign-extends negative values, but the byte cast keeps only the low 8 bits,
        // so the top byte still comes out right.
        targets[3] = (byte) ((res & 0xff000000) >> 24);// 最高位
        return targets;
    }

    /**
     * int转byte
     */
    public static byte int2OneByte(int res) {
        // Keeps the low 8 bits: 256 gives 0, and 255 gives (byte) -1.
        byte targets = (byte) (res & 0xff);// 最低位
        return targets;
    }


    /**
     * The low three bytes in little-endian order. The top byte is dropped, so 0x01000000 gives
     * three zeros.
     */
    public static byte[] int2ThreeByte(int res) {
        byte[] targets = new byte[3];
        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res & 0xff00) >> 8);// 次低位
        targets[2] = (byte) ((res & 0xff0000) >> 16);// 次高位

        return targets;
    }

    /**
     * int转byte[]
     */
    public static byte[] int2TwoByte(int res) {
        // 10000 gives {0x10,0x27}. 70000 (0x11170) gives {0x70,0x11}, because bits above 16 are
        // lost.
        byte[] targets = new byte[2];
        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res & 0xff00) >> 8);// 次低位

        return targets;
    }

    /**
     * Big-endian, the reverse of int2FourByte's order. It is the inverse of byteArrayToInt: 258
     * gives {0,0,1,2}.
     */
    public static byte[] intToByteArray(int a)
    {
        return new byte[] {
                (byte) ((a >> 24) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)
        };
    }

}
