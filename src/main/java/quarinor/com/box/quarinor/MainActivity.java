/*
 * Hosts the app's single screen, a frame layout whose fragment is swapped to match the charger
 * state reported over local broadcasts from the BLE callback layer. Commands arrive on action
 * "new-tasks-0" with "Cmd" and "Info" extras. For fa01 replies, the first comma-separated field of
 * Info is the device state. That state is stored in BleControlCallback.OldState, saved through
 * ConfigDatabase when the device MAC has a record id, and mapped to a page by OldState(). A second
 * receiver watches the phone's Bluetooth adapter and, together with checkBT, drives reconnects,
 * retry counting and disconnect dialogs. Results go back out as local broadcasts on "new-tasks",
 * and static TAG2 decides which dialogs or retries apply.
 */
package quarinor.com.box.quarinor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetro.blecharger.BleController;

import quarinor.com.box.quarinor.Fragments.BleSelect_Fragment;
import quarinor.com.box.quarinor.Fragments.ConfigFragment;
import quarinor.com.box.quarinor.Fragments.Custom_Fragment;
import quarinor.com.box.quarinor.Fragments.IndexFragment;
import quarinor.com.box.quarinor.Fragments.PlSuIs_Fragment;
import quarinor.com.box.quarinor.Fragments.SettingBattery_Fragment;
import quarinor.com.box.quarinor.Fragments.SettingCharging_Fragment;
import quarinor.com.box.quarinor.Fragments.StSnLi_Fragment;
import quarinor.com.box.quarinor.Fragments.SystemTest_Fragment;
import quarinor.com.box.quarinor.Repository.ConfigDatabase;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.JobSchedulerService;
import quarinor.com.box.quarinor.Tools.Shared;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import static quarinor.com.box.quarinor.Fragments.BleSelect_Fragment.bleList;
import static quarinor.com.box.quarinor.Tools.BleControlCallback.ConfigAlias;
import static quarinor.com.box.quarinor.Tools.BleControlCallback.Connect_Ble_Address;
import static quarinor.com.box.quarinor.Tools.BleControlCallback.Connect_Ble_Name;
import static quarinor.com.box.quarinor.Tools.BleControlCallback.DeviceName;
import static quarinor.com.box.quarinor.Tools.BleControlCallback.SetBatteryInfo;
import static quarinor.com.box.quarinor.Tools.BleControlCallback.SetBatteryInfoDetail;
import static quarinor.com.box.quarinor.Tools.BleControlCallback.initBLE;
import static quarinor.com.box.quarinor.Tools.BleControlCallback.mController;

//          UI 窗口Activity

public class MainActivity extends AppCompatActivity implements
        EasyPermissions.PermissionCallbacks {

    /**
     * Request codes for permission and activity-result calls; onPermissionsGranted,
     * onPermissionsDenied and onActivityResult switch on them to choose the broadcast or reset to
     * perform.
     */
    private static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 7001;
    private static final int REQUEST_ENABLE_BT = 333;
    private static final int REQUEST_EXTERNAL_STORAGE = 33;

    /**
     * Worked value: 1000*60*60*24*14 = 1,209,600,000 ms, which still fits in an int (maximum about
     * 2,147,483,647); alarm() passes it as the job's minimum latency.
     */
    private int alartTime = 1000 * 60 * 60 * 24 * 14;// 14 天（毫秒）
    private FrameLayout frameLayout;
    /**
     * Held statically and wired in onCreate; a click runs alarm(), which replaces any pending job.
     */
    public static Button Btn_jump;
    /**
     * Time of the last back press that only showed the toast; exit() measures a 2000 ms window
     * from it, and its initial zero makes the first press always show the toast.
     */
    private long exitTime = 0;

    // 重新啟動
    public static int completedTimeLong = 1000 * 60 * 5;
    public static long completedTime = 0;

    //---------------------------------------------------------
    private String TAG = this.getClass().getName();
    /**
     * Disconnect prompt with retry and cancel buttons; it is rebuilt on each call unless it is
     * still showing.
     */
    private Dialog Dialog_info;
    /**
     * Progress dialog shown while connecting. OnConnected, OnDisconnected, fa16 and fa01
     * broadcasts each dismiss it.
     */
    private Dialog dialog;
    private int reDo = 0;
    /**
     * Prompt asking the user to turn Bluetooth on.
     */
    private Dialog Dialog_BT;
    /**
     * Created with the activity on the UI thread, so the delayed runnables posted to it touch
     * views and dialogs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Counts quiet reconnects in onlyRetryInBleSelect. It is reset by OnConnected, after more than
     * 3 attempts, and when the disconnect dialog opens on the select page.
     */
    private int reTryNum = 0;
    //---------------------------------------------------------

    private static Context mContext;
    /**
     * Set in onCreate so the static getters return them; mContext holds the application context,
     * not the activity.
     */
    private static Activity mActivity;

    //          TAG 換頁相關
    public static String GoFragment = "";
    /**
     * TAG2 is compared with fragment names such as "BleSelect_Fragment" and "SystemTest_Fragment"
     * to choose dialogs and retries. GoFragment is set by OldState() to "St", "Sn", "Li", "Pl",
     * "Su" or "Is" before a page switch.
     */
    public static String TAG2 = "";


    //          BroadcastReceiver 接收訊息
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Each branch reads the "Cmd" extra; an intent without extras or without Cmd throws a
        // NullPointerException at the first check.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "BroadcastReceiver cmd=" + intent.getExtras().get("Cmd"));

            //         BLE連接事件 ---> OnConnected
            if (intent.getExtras().get("Cmd").equals("OnConnected")) {
                // A successful link ends the retry sequence, so the next disconnect starts
                // counting from zero in onlyRetryInBleSelect.
                reTryNum = 0;

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }


            //         BLE連接事件 ---> OnDisconnected
            if (intent.getExtras().get("Cmd").equals("OnDisconnected")) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                Log.e("checkBT", "intent.getExtras().get(\"Cmd\").equals(\"OnDisconnected\")");

                // checkBT chooses between the enable-Bluetooth prompt, the reconnect dialog and a
                // quiet retry, based on adapter state and TAG2.
                checkBT();
            }


            //          命令集錯誤（回傳：FA 16）
            if (intent.getExtras().get("Cmd").equals("fa16")) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // On the select page, a command error also closes ConfigFragment's dialog by
                // clicking its static dismiss button.
                if ("BleSelect_Fragment".equals(TAG2)) {
                    ConfigFragment.dialog_dismiss.performClick();
                }
            }

            //          命令集（回傳：FA01）
            if (intent.getExtras().get("Cmd").equals("fa01")) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                //          當接收到FA01時解析，且不等於 "Write"（寫入指令）
                if (!(intent.getExtras().get("Info").toString().equals("Write"))) {

                    //          10、11、12 [放電、解除放電、資料重置欲放電中斷] 處理

                    int split_Info_0 = Integer.parseInt(intent.getExtras().get("Info").toString().split(",")[0]);

                    // A first field that is not a number makes parseInt throw
                    // NumberFormatException. On the system-test pages, a page change happens only
                    // when the stored state is 10, 11 or 12 and the new one is not. Example:
                    // OldState 10 then Info "2,..." sets OldState to 2, and OldState() opens
                    // StSnLi_Fragment with GoFragment "St". Replies still in 10 to 12 change
                    // nothing, so the test page stays.
                    if (TAG2.equals("SystemTest_Fragment") || TAG2.equals("SystemTestDatail_Fragment")) {
                        //          原本的STATE 為 10,11,12，目前的STATE（OldState）只有當接收到10、11、12 時才塞入/ 需注意：進入本界面時，進入狀態需為 10、11、12（放電、解除放電、資料重置欲放電中斷）
                        if ((split_Info_0 != 10 && split_Info_0 != 11 && split_Info_0 != 12) && (BleControlCallback.OldState == 10 || BleControlCallback.OldState == 11 || BleControlCallback.OldState == 12)) {
                            //      目前STATE（OldState）塞入 原本接收到的STATE 值，不為 10、11、12時，狀態改變
                            BleControlCallback.OldState = Integer.parseInt(intent.getExtras().get("Info").toString().split(",")[0]);
                            OldState();
                        }
                    } else {//                           10 放電 | 11 解除放電 | 12 資料重置欲放電中斷
                        // On other pages, only states 10, 11 and 12 are stored from a fa01 reply.
                        // Example: Info "11,..." sets OldState to 11 and OldState() opens
                        // SystemTest_Fragment; any other state leaves OldState unchanged here.
                        if (intent.getExtras().get("Info").toString().split(",")[0].equals("10") || intent.getExtras().get("Info").toString().split(",")[0].equals("11") || intent.getExtras().get("Info").toString().split(",")[0].equals("12")) {
                            BleControlCallback.OldState = Integer.parseInt(intent.getExtras().get("Info").toString().split(",")[0]);
                            OldState();
                        }
                    }
                }

                // Runs for every fa01 reply, including "Write" acknowledgements. StartCharging and
                // OldState are saved for the current MAC only when the shared value under key MAC
                // + "_id" is above zero.
                if (Shared.getSharedKeyLong(getApplicationContext(), BleControlCallback.DeviceMac + "_id") > 0) {
                    ConfigDatabase.getInstance(getApplicationContext()).getConfigDao().update(BleControlCallback.StartCharging, BleControlCallback.OldState, BleControlCallback.DeviceMac);
                }

            }
        }
    };


    //          OnResume 註冊訊息接收器
    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so fa01/OnConnected events arriving
        // while paused are not handled here. onCreate has registered it too, so that one is
        // dropped first and each event is handled once.
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("new-tasks-0"));
    }


    //          OnPause 取消訊息註冊器
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mMessageReceiver);

        // Saves the same StartCharging and OldState pair as the fa01 handler, so the stored record
        // holds the latest state when the activity leaves the foreground.
        if (Shared.getSharedKeyLong(getApplicationContext(), BleControlCallback.DeviceMac + "_id") > 0) {
            ConfigDatabase.getInstance(getApplicationContext()).getConfigDao().update(BleControlCallback.StartCharging, BleControlCallback.OldState, BleControlCallback.DeviceMac);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver in onCreate for the adapter-state receiver; the local
        // receiver is removed in onPause instead.
        unregisterReceiver(mReceiver);
    }

    //          程式初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs before any view lookup; the prompt it may show keeps returning while both location
        // providers stay off.
        setLocation();

        frameLayout = (FrameLayout) findViewById(R.id.main_frameLayout);
        Btn_jump = (Button) findViewById(R.id.Btn_jump);
        // The static context and activity are set before IndexFragment is created, so the static
        // getters already return them by then.
        mContext = getApplicationContext();
        mActivity = this;
        // Uses add rather than replace because the container starts empty; every later
        // state-driven switch uses replace.
        go2IndexFragment();

        //          Btn
        Btn_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm();
            }
        });

        //          監聽手機藍牙狀態
        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // System broadcast for adapter on and off. mReceiver is a field so onDestroy can
        // unregister the same instance.
        registerReceiver(mReceiver, stateFilter);

        //          BroadcastReceiver Init
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("new-tasks-0"));

    }


    //          非按鍵事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only sees touches that no view consumed, so a tap on empty space
        // hides the soft keyboard. The event still reaches the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    //          按鍵事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //          返回鍵
        if (keyCode == KeyEvent.KEYCODE_BACK) {      // 按下退出鍵

            // Back is handled here without calling super, so the default back handling in
            // super.onKeyDown is skipped and exit() alone decides what happens.
            exit();                         //      雙擊返回鍵退出

            return false;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) { // 按下 ENTER

            Log.e("KEYCODE_ENTER", "KEYCODE_ENTER");

            View view = getCurrentFocus();                                                                                      //      取得目前聚焦的 View

            if (view != null) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0); //      關閉軟鍵盤
            }

            // ENTER only hides the keyboard; returning false without calling super skips the
            // default key handling for it.
            return false;

        } else {
            return super.onKeyDown(keyCode, event);                                                                               //			使用系統預設的動作
        }
    }

    //          雙擊返回鍵退出
    public void exit() {

        // Example: presses at t=0 and t=1500 ms exit, since 1500 is not over 2000. Presses 2500 ms
        // apart only show the toast again and restart the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {  // 如果两次按键时间间隔大于2秒，则不退出

            Toast.makeText(getApplicationContext(), getString(R.string.click_again_exit_app), Toast.LENGTH_SHORT).show();                                 //      提示
            exitTime = System.currentTimeMillis();                                                                                                      //      更新System時間

        } else {

            finish();               //      關閉Activity
            // System.exit ends the process after finish(), so static fields such as TAG2 and the
            // BleControlCallback values are discarded as well.
            System.exit(0);         //      退出整個程式

        }
    }

    //          進入 go2IndexFragment
    private void go2IndexFragment() {
        Log.v(this.getClass().getName(), "go2IndexFragment");

        // 利用FragmentManager和Transaction着手
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment demoFragment = new IndexFragment();
        ft.add(R.id.main_frameLayout, demoFragment);
        ft.commit();
    }

    /**
     * Return the values stored in onCreate; both are null until onCreate has run once.
     */
    public static Context getContext() {
        return mContext;
    }

    public static Activity getActivity() {
        return mActivity;
    }


    //          BroadcastReceiver 發送訊息
    private static void sendNotification(String Cmd, String Info) {
        // Sends on "new-tasks", which differs from the "new-tasks-0" action this activity listens
        // on, so mMessageReceiver never receives these. getContext() must already be set by
        // onCreate.
        Intent intent = new Intent("new-tasks");
        intent.putExtra("Cmd", Cmd);
        intent.putExtra("Info", Info);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    //          權限要求回傳事件
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.e("PermissionsResult", "onRequestPermissionsResult");

        // 將結果傳遞給 EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    //          權限被拒絕時
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // If any permission was denied with "don't ask again", only the app-settings dialog is
        // shown and no fail broadcast goes out. Otherwise the request code picks the broadcast.
        if (EasyPermissions.somePermissionPermanentlyDenied(MainActivity.this, perms)) {
            new AppSettingsDialog.Builder(MainActivity.this).setRationale(getString(R.string.Must_Permission)).setTitle(getString(R.string.Danger)).build().show();
        } else {
            switch (requestCode) {
                case PERMISSIONS_REQUEST_COARSE_LOCATION:
                    sendNotification("ble", "fail");
                    break;
                case REQUEST_EXTERNAL_STORAGE:
                    sendNotification("screen", "fail");
                default:
                    break;
            }
        }
    }

    //          權限被允許
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST_COARSE_LOCATION:
                Log.d(TAG, "onPermissionsGranted:PERMISSIONS_REQUEST_COARSE_LOCATION ");
                sendNotification("ble", "pass");
                break;
            case REQUEST_EXTERNAL_STORAGE:
                Log.d(TAG, "onPermissionsGranted:PERMISSIONS_REQUEST_COARSE_LOCATION ");
                sendNotification("screen", "pass");
                break;
            default:
                Log.d(TAG, "onPermissionsGranted:No match = " + requestCode);

                // Any other request code still reports "ble" "pass", but after a 300 ms delay on
                // the main handler.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        sendNotification("ble", "pass");
                    }
                }, 300);

                break;
        }
    }

    //          從指定頁面返回 例如 GPS、Bluetooth
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:onActivityResult");

        // 16061：權限設定頁面的回傳碼
        if (requestCode == 16061) {
            Log.d(TAG, "onActivityResult:DEFAULT_SETTINGS_REQ_CODE");
        }


        // The enable-Bluetooth and location codes are handled alike. OK on the select page
        // restarts scanning by broadcasting "search" "pass" after 300 ms. Cancel wipes the
        // connected-device fields and returns to ConfigFragment.
        if (requestCode == REQUEST_ENABLE_BT || requestCode == PERMISSIONS_REQUEST_COARSE_LOCATION) {
            if (resultCode == RESULT_OK) {

                Log.e(TAG, "開啟 Bluetooth Click OK");

                if (TAG2.equals("BleSelect_Fragment")) {

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            sendNotification("search", "pass");
                        }
                    }, 300);
                }

            } else if (resultCode == RESULT_CANCELED) {

                Log.e(TAG, "開啟 Bluetooth Click CANCELED");

                // These resets mark that no device is connected. Name "none" is what the
                // adapter-state receiver checks before reconnecting, and OldState 1 falls to
                // ConfigFragment in OldState().
                BleControlCallback.DeviceName = "none";        //      device_name, device_type_id, volt, config_alias, set_battery_info, set_battery_info_detail
                BleControlCallback.DeviceTypeId = 1;
                BleControlCallback.Volt = "";
                BleControlCallback.ConfigAlias = "";
                BleControlCallback.SetBatteryInfo = "";
                BleControlCallback.SetBatteryInfoDetail = "";
                BleControlCallback.Connect_Ble_Name = "none";
                BleControlCallback.Connect_Ble_Address = "";
                BleControlCallback.OldState = 1;
                // go2ConfigFragment2 also drops the BLE link before swapping the page.
                go2ConfigFragment2();
            }
        }

        if (requestCode == BleController.PERMISSIONS_REQUEST_ENABLE_BT) {
            Log.d(TAG, "onActivityResult:PERMISSIONS_REQUEST_ENABLE_BT");
        }
    }

    //          建立 job Service
    private void alarm() {
        Log.e("JobSchedulerService", "alarm start");
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        try {
            // Cancelling every job of the app first leaves at most one pending job, id 1, so
            // repeated clicks restart the delay instead of stacking jobs.
            jobScheduler.cancelAll();//先取消所有工作排程
            // The job runs JobSchedulerService once the latency has passed; any exception from
            // building or scheduling is only logged below.
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(this.getPackageName(), JobSchedulerService.class.getName()));

            builder.setMinimumLatency(alartTime);                       //      至少過14天後，排程生效
            // A persisted job survives a device reboot; the platform requires the app to hold
            // RECEIVE_BOOT_COMPLETED for this.
            builder.setPersisted(true);

            jobScheduler.schedule(builder.build());
        } catch (Exception e) {
            Log.e("alarm Exception", "" + e);
            e.printStackTrace();
        }
    }

    //          藍牙斷線後檢查狀態並提示
    private void checkBT() {
        // The shared scan list is emptied on every disconnect before a response is chosen.
        bleList.clear();

        // With the adapter off, the enable prompt is shown except on the select and system-test
        // pages. With it on, those two pages retry quietly and other pages get the reconnect
        // dialog.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Log.v("mBluetoothAdapter", "!isEnabled");

            if (!TAG2.equals("BleSelect_Fragment") && !StringUtils.equals(TAG2, "SystemTest_Fragment")) { // 註冊 && 系統測試不要彈窗
                dialog_BT_NoEnable();
            }

        } else {
            if (!TAG2.equals("BleSelect_Fragment") && !StringUtils.equals(TAG2, "SystemTest_Fragment")) { // 註冊 && 系統測試不要彈窗
                dialog_disconcent();
            } else {
                Log.e("checkBT", "will do onlyRetryInBleSelect");
                onlyRetryInBleSelect();
            }
        }
    }

    private void onlyRetryInBleSelect() {
        Log.e("onlyRetryInBleSelect", "SSSSSS  onlyRetryInBleSelect fun");

        // Example: reTryNum goes 1, 2, 3, 4 over four disconnects. The fifth finds 4, which is
        // above 3, resets it and shows the reconnect dialog instead. An OnConnected broadcast in
        // between puts it back to 0.
        if (reTryNum > 3) {
            reTryNum = 0;

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog_disconcent();
        } else {
            reTryNum++;


            if (mController != null) {
                Log.e("onlyRetryInBleSelect", "SSSSSS  onlyRetryInBleSelect will disconnect");

                mController.DisconnectToDevice();
            }


            // Reconnecting needs both a stored name and address. Without them, the device fields
            // are cleared and ConfigFragment replaces the page.
            if (Connect_Ble_Name != null && Connect_Ble_Address != null) {
                mController.connect(Connect_Ble_Name, Connect_Ble_Address);


                // A new progress dialog is created only if none is visible, so repeated retries
                // keep one dialog on screen until the next broadcast dismisses it.
                if (dialog != null) {
                    if (!dialog.isShowing()) {
                        dialog = ProgressDialog.show(MainActivity.this, getString(R.string.ble_connect), getString(R.string.plz_wait));
                    }
                } else {
                    dialog = ProgressDialog.show(MainActivity.this, getString(R.string.ble_connect), getString(R.string.plz_wait));
                }

            } else {
                DeviceName = "none";
                SetBatteryInfo = "";
                SetBatteryInfoDetail = "";
                BleControlCallback.Connect_Ble_Name = null;
                BleControlCallback.Connect_Ble_Address = null;

                go2ConfigFragment2();
            }
        }
    }

    //          提示開啟藍牙
    private void dialog_BT_NoEnable() {
        Log.v("dialog_BT_NoEnable", "dialog_BT_NoEnable");

        // Keeps a single prompt when several off events arrive while it is still showing.
        if (null != Dialog_BT && Dialog_BT.isShowing()) {
            return;
        }
        Dialog_BT = new Dialog(this);
        Dialog_BT.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        // ColorDrawable(0) is fully transparent, so only the custom layout's own background is
        // drawn.
        Dialog_BT.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Dialog_BT.setCanceledOnTouchOutside(false);
        Dialog_BT.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title = (TextView) Dialog_BT.findViewById(R.id.TextView_Title);
        TextView TextView_Content = (TextView) Dialog_BT.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_BT.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Alart);
        TextView_Content.setText(R.string.plz_enable_BT);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog_BT.dismiss();

                //          請求打開 Bluetooth
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The user's answer comes back to onActivityResult with REQUEST_ENABLE_BT.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        });
        Dialog_BT.show();
    }

    //          斷線提示（重新連線 / 取消）
    private void dialog_disconcent() {
        Log.v("MainActivity", "dialog_disconcent");

        //          假如 Info還存在則不再顯示
        if (null != Dialog_info && Dialog_info.isShowing()) {
            return;
        }

        Dialog_info = new Dialog(this);
        Dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        Dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        Dialog_info.setCanceledOnTouchOutside(false);
        Dialog_info.setContentView(R.layout.dialog_info_2);

        TextView TextView_Title = (TextView) Dialog_info.findViewById(R.id.TextView_Title);
        TextView TextView_Content = (TextView) Dialog_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_info.findViewById(R.id.Dialog_Enter);
        TextView Dialog_cancel = (TextView) Dialog_info.findViewById(R.id.Dialog_cancel);

        TextView_Title.setText(R.string.Alart);
        TextView_Content.setText(R.string.DisConnected);

        // On the select page, the text points the user at the device and retry counting restarts
        // for the next round.
        if (TAG2.equals("BleSelect_Fragment")) {
            reTryNum = 0;
            TextView_Content.setText(R.string.CanNot_Connect_plz_check_device);
        }

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog_info.dismiss();

                if (mController != null) {
                    mController.DisconnectToDevice();
                }

                // Retry reconnects to the stored target, shows the progress dialog and closes
                // ConfigFragment's dialog. Without a stored target, it clears the device and falls
                // back to ConfigFragment.
                if (Connect_Ble_Name != null && Connect_Ble_Address != null) {
                    mController.connect(Connect_Ble_Name, Connect_Ble_Address);

                    if (dialog != null) {
                        if (!dialog.isShowing()) {
                            dialog = ProgressDialog.show(MainActivity.this, getString(R.string.ble_connect), getString(R.string.plz_wait));
                        }
                    } else {
                        dialog = ProgressDialog.show(MainActivity.this, getString(R.string.ble_connect), getString(R.string.plz_wait));
                    }

                    ConfigFragment.dialog_dismiss.performClick();
                } else {
                    DeviceName = "none";
                    ConfigAlias = "";
                    SetBatteryInfo = "";
                    SetBatteryInfoDetail = "";
                    BleControlCallback.Connect_Ble_Name = null;
                    BleControlCallback.Connect_Ble_Address = null;

                    go2ConfigFragment2();
                }
            }
        });

        Dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Dialog_info.dismiss();

                // Cancel forgets the device entirely; OldState 1 maps to ConfigFragment in
                // OldState().
                DeviceName = "none";        //      device_name, device_type_id, volt, config_alias, set_battery_info, set_battery_info_detail
                ConfigAlias = "";
                SetBatteryInfo = "";
                SetBatteryInfoDetail = "";
                BleControlCallback.Connect_Ble_Name = null;
                BleControlCallback.Connect_Ble_Address = null;

                BleControlCallback.OldState = 1;

                bleList.clear();

                // On the select page, only the two fragment dialogs close and the page stays.
                // Elsewhere, the progress dialog closes too and ConfigFragment replaces the page.
                if (TAG2.equals("BleSelect_Fragment")) {
                    BleSelect_Fragment.dialog_dismiss.performClick();
                    ConfigFragment.dialog_dismiss.performClick();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    ConfigFragment.dialog_dismiss.performClick();
                    go2ConfigFragment2();
                }
            }
        });

        Dialog_info.show();
    }

    //          切換Fragment2 ----------------------------------------------------
    public void go2ConfigFragment2() {
        Log.v(this.getClass().getName(), "go2ConfigFragment2");

        // ConfigFragment's static dismiss button and mController must already exist, because both
        // are used before the swap. The new page is not added to the back stack.
        ConfigFragment.dialog_dismiss.performClick();
        mController.DisconnectToDevice();

//      跳轉fragment
        FragmentManager fm2 = getSupportFragmentManager();
        FragmentTransaction ft2 = fm2.beginTransaction();
        Fragment demoFragment2 = new ConfigFragment();
        ft2.replace(R.id.main_frameLayout, demoFragment2);
        ft2.commit();
    }

    //                      Location 判斷有無開啟
    private void setLocation() {
        // Each provider is checked in its own try block, so an exception from one still lets the
        // other be read; a failed check counts as disabled.
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }


        // The prompt appears only when both GPS and network location are off.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(getResources().getString(R.string.gps_network_not_enabled));
            builder.setPositiveButton(getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(myIntent);
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    // Cancel re-runs the check, so the dialog comes back while both providers
                    // remain off.
                    setLocation();
                }
            });
            builder.show();
        }
    }

    //          切換 OldState----------------------------------------------------
    private void OldState() {

        // States 2 and 3 open StSnLi with "St" or "Sn", and 8 and 9 open it with "Li". States 4, 5
        // and 15 open PlSuIs with "Pl", "Su" or "Is". States 30 to 33 open Custom, and 10 to 12
        // open SystemTest. States 6, 7, 13 and 99 keep the current page, and any other value, such
        // as 1, goes to ConfigFragment.
        if (BleControlCallback.OldState == 2) {

            GoFragment = "St";
            go2StSnLi_Fragment();

        } else if (BleControlCallback.OldState == 3) {

            GoFragment = "Sn";
            go2StSnLi_Fragment();

        } else if (BleControlCallback.OldState == 8) {

            GoFragment = "Li";
            go2StSnLi_Fragment();

        } else if (BleControlCallback.OldState == 9) {

            GoFragment = "Li";
            go2StSnLi_Fragment();

        } else if (BleControlCallback.OldState == 4) {

            GoFragment = "Pl";
            go2PlSuIs_Fragment();

        } else if (BleControlCallback.OldState == 5) {

            GoFragment = "Su";
            go2PlSuIs_Fragment();

        } else if (BleControlCallback.OldState == 15) {

            GoFragment = "Is";
            go2PlSuIs_Fragment();

        } else if (BleControlCallback.OldState == 30 || BleControlCallback.OldState == 31 || BleControlCallback.OldState == 32 || BleControlCallback.OldState == 33) {

            go2Custom_Fragment();

        } else if (BleControlCallback.OldState == 99) {

        } else if (BleControlCallback.OldState == 13) {

        } else if (BleControlCallback.OldState == 7) {

        } else if (BleControlCallback.OldState == 10 || BleControlCallback.OldState == 11 || BleControlCallback.OldState == 12) {

            go2SystemTest_Fragment();

        } else if (BleControlCallback.OldState == 6) {

        } else {
            go2ConfigFragment2();
        }
    }

    //          go2Custom_Fragment 切換頁面
    private void go2Custom_Fragment() {
        Log.v(this.getClass().getName(), "go2Custom_Fragment");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment demoFragment = new Custom_Fragment();
        ft.replace(R.id.main_frameLayout, demoFragment);
        ft.commit();
    }

    //          go2StSnLi_Fragment 切換頁面
    private void go2StSnLi_Fragment() {
        Log.v(this.getClass().getName(), "go2StSnLi_Fragment");

        //          Bundle數據配送到Fragment
        Bundle bundle = new Bundle();

        // Only state 9 passes "Y", so StSnLi_Fragment can tell 9 apart from 8, which share
        // GoFragment "Li".
        if (BleControlCallback.OldState == 9) {
            bundle.putString("Main2this_isLiEnforce", "Y");
        } else {
            bundle.putString("Main2this_isLiEnforce", "N");
        }

        Fragment demoFragment = new StSnLi_Fragment();
        // Arguments are attached before the transaction commits, so the fragment has them when it
        // is created.
        demoFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_frameLayout, demoFragment);
        ft.commit();
    }

    //          go2PlSuIs_Fragment 切換頁面
    private void go2PlSuIs_Fragment() {
        Log.v(this.getClass().getName(), "go2PlSuIs_Fragment");

        // 利用FragmentManager和Transaction着手
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment demoFragment = new PlSuIs_Fragment();
        ft.replace(R.id.main_frameLayout, demoFragment);
        ft.commit();
    }

    //          go2SettingBattery_Fragment 切換頁面
    private void go2SettingBattery_Fragment() {
        Log.v(this.getClass().getName(), "go2SettingBattery_Fragment");

        // 利用FragmentManager和Transaction着手
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment demoFragment = new SettingBattery_Fragment();
        ft.replace(R.id.main_frameLayout, demoFragment);
        // Kept on the back stack, unlike the state-driven Custom, StSnLi and PlSuIs switches.
        ft.addToBackStack(null);
        ft.commit();
    }

    //          go2SettingCharging_Fragment 切換頁面
    private void go2SettingCharging_Fragment() {
        Log.v(this.getClass().getName(), "go2SettingCharging_Fragment");

        // 利用FragmentManager和Transaction着手
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment demoFragment = new SettingCharging_Fragment();
        ft.replace(R.id.main_frameLayout, demoFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    //          go2BleSelect_Fragment 尋找藍牙模組
    private void go2BleSelect_Fragment() {
        Log.v(this.getClass().getName(), "go2BleSelect_Fragment");

        // 利用FragmentManager和Transaction着手
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment demoFragment = new BleSelect_Fragment();
        ft.replace(R.id.main_frameLayout, demoFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    //          go2SystemTest_Fragment Fragment App System Test
    private void go2SystemTest_Fragment() {
        Log.v(this.getClass().getName(), "go2SystemTest_Fragment");

        // 利用FragmentManager和Transaction着手
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment demoFragment = new SystemTest_Fragment();
        ft.replace(R.id.main_frameLayout, demoFragment);
        // SystemTest is the only state-driven page that is added to the back stack.
        ft.addToBackStack(null);
        ft.commit();
    }

    //    手機藍芽 STATE 監聽
    //  BluetoothAdapter.STATE_OFF     = 10
    //  BluetoothAdapter.STATE_ON      = 12

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // ERROR is the default when the state extra is missing; it matches no case, so nothing
        // happens.
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        logBluetoothState("Bluetooth off");

                        // Fragments are told that Bluetooth closed before any reconnect handling
                        // runs.
                        sendNotification("BTclose", "fail");

                        // A remembered device (name not "none", with both name and address stored)
                        // goes through checkBT, which shows the enable prompt except on the select
                        // and system-test pages. Otherwise only the scan list is cleared.
                        if (!BleControlCallback.DeviceName.equals("none") && Connect_Ble_Name != null && Connect_Ble_Address != null) {
                            Log.e("checkBT", "!DeviceName.equals(\"none\") && Connect_Ble_Name != null && Connect_Ble_Address != null");
                            checkBT();
                        } else {
                            bleList.clear();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        logBluetoothState("Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        logBluetoothState("Bluetooth on");

                        Log.e("MainAct 重新連線", TAG2);

                        if (!BleControlCallback.DeviceName.equals("none") && Connect_Ble_Name != null && Connect_Ble_Address != null) {

                            // connect runs 500 ms after STATE_ON on the main handler. The select
                            // page triggers its own progress dialog, while other pages reuse or
                            // create the activity's dialog.
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    mController.connect(Connect_Ble_Name, Connect_Ble_Address);

                                    if (TAG2.equals("BleSelect_Fragment")) {
                                        BleSelect_Fragment.dialog_show.performClick();
                                    } else {
                                        if (dialog != null) {
                                            if (!dialog.isShowing()) {
                                                dialog = ProgressDialog.show(MainActivity.this, getString(R.string.ble_connect), getString(R.string.plz_wait));
                                            }
                                        } else {
                                            dialog = ProgressDialog.show(MainActivity.this, getString(R.string.ble_connect), getString(R.string.plz_wait));
                                        }
                                    }
                                }
                            }, 500);

                        } else {
                            // With no remembered device, only the select page acts, calling
                            // initBLE once 1000 ms have passed.
                            if (TAG2.equals("BleSelect_Fragment")) {

                                Log.e("STATE_ON", "TAG2.equals(\"BleSelect_Fragment\")");
                                // 若初始畫面是 尋找模組則執行initBLE()
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Log.e("STATE_ON", "TAG2.equals(\"BleSelect_Fragment\") Wait sec");

                                        initBLE();
                                    }
                                }, 1000);
                            }
                        }

                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        logBluetoothState("Turning Bluetooth on...");
                        break;
                }
            }
        }
    };
    /**
     * Every adapter transition is logged under the same tag.
     */
    private void logBluetoothState(String stateText) {
        Log.e("ACTION_STATE_CHANGED", "" + stateText);
    }
}
