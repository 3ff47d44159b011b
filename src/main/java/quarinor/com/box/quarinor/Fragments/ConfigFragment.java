/*
 * Shows the charger configurations saved in the local database, allows at most 10 of them, and
 * runs a connection handshake with the BLE charger before opening the page that fits the charger's
 * reported state. Tapping the show button opens a progress dialog and starts setResent. It sends
 * an fa16 read every 2 s. The reply comes back as an fa16 broadcast and triggers an fa01 read. The
 * fa01 reply carries the charger state. From it the fragment either warns that a charge must be
 * ended first, or stores newId under the device MAC, routes through OldState() and resends the
 * saved config bytes. State is shared through static fields of BleControlCallback and MainActivity
 * and through Shared keys built from DeviceMac. The receiver only listens between onResume and
 * onPause.
 */
package quarinor.com.box.quarinor.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnetro.blecharger.BleController;
import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.ChargerCommands.Actions;
import com.velnetro.blecharger.ChargerCommands.Commands;

import quarinor.com.box.quarinor.Adapter.ConfigAdapter;
import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Repository.ConfigDatabase;
import quarinor.com.box.quarinor.Repository.ConfigEntity;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.MpChartTool;
import quarinor.com.box.quarinor.Tools.Shared;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class ConfigFragment extends Fragment {
    protected Activity mActivity;
    private Button Button_Create;
    private TextView T_setting_bluetooth;
    /**
     * Compared with the stored charging id in the fa01 handler. A busy state reported while the
     * ids match counts as this fragment's own charge, so the handler proceeds instead of warning.
     * It is also written as the device's _id and _chargingId when connected.
     */
    public static Long newId = -1L;
    private RecyclerView mRecycleView;
    /**
     * Counts fa16 sends made by setResent. It is reset to 0 on each show click and again after the
     * third failed try.
     */
    private int reConnentNum = 0;
    private TextView R_TopTxt;
    private String TAG = "ConfigFragment";
    private ConfigAdapter reAdapter;
    /**
     * Refreshed with the application context in each onResume, just before the receiver is
     * registered, so the receiver's Shared and database calls have a context.
     */
    private static Context context;
    /**
     * dialog is the progress dialog of the handshake; while it is showing, the retry loop and the
     * fa16 handler keep working. Dialog_info is the connection-failure dialog; while one is
     * showing, no second one is built and go2SystemTest_Fragment does not navigate.
     */
    private Dialog dialog, Dialog_info;
    private static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 7001;
    /**
     * Static so the failure dialog can restart or end the handshake with performClick.
     */
    public static Button dialog_show, dialog_dismiss;

    /**
     * 收到Notification通知
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null Cmd is mapped to the empty string, so the switch falls to default instead of
            // throwing.
            String cmd = intent.getStringExtra("Cmd");
            String info = intent.getStringExtra("Info");
            switch (cmd != null ? cmd : "") {
                case "fa01":
                    // A "Write" info acknowledges an fa01 write. The DAO update gets false, 1 and
                    // the device MAC, and the stored charging id goes back to -1.
                    if ("Write".equals(info)) {
                        ConfigDatabase.getInstance(getContext()).getConfigDao().update(false, 1, BleControlCallback.DeviceMac);
                        Shared.saveSharedKeyLong(context, BleControlCallback.DeviceMac + "_chargingId", -1L);
                    } else {
                        // Otherwise info is a comma-separated report whose first field is the
                        // state. A first field that is not a number becomes state 0.
                        String[] inf = StringUtils.split(info, ',');
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }//fa01主動回報＝燈顯示切頁面
                        int newState = NumberUtils.toInt(inf[0], 0);
                        // OldState() and go2StSnLi_Fragment read this value later.
                        BleControlCallback.OldState = newState;//要記錄舊的狀態以便重返頁面
                        Long chargingId = Shared.getSharedKeyLong(context, BleControlCallback.DeviceMac + "_chargingId");
                        // Example: state 5 with stored charging id 3 and newId 7 opens the
                        // warning. State 5 with charging id 7 equal to newId proceeds. States 0,
                        // 1, 10, 11, 12 and 99 always proceed.
                        if (newState > 1 && newState != 99 && newState != 10 && newState != 11 && newState != 12 && !chargingId.equals(newId)) {//正在充電狀態
                            // A charging id of -1 means no charging config is recorded, which
                            // selects the second message variant.
                            if (chargingId == -1) {
                                Dialog_Cant_setting_battery(R.string.Device_chargeing_plz_complete_before_setting2, newState);
                            } else {
                                Dialog_Cant_setting_battery(R.string.Device_chargeing_plz_complete_before_setting, newState);
                            }

                        } else {
                            // Ids are stored and the page changes only while connected. The resend
                            // below runs either way.
                            if (BleController.IsConnected) {        // 確認訊息有下去在寫old*
                                Shared.saveSharedKeyLong(context, BleControlCallback.DeviceMac + "_id", newId); //設定裝置id
                                Shared.saveSharedKeyLong(context, BleControlCallback.DeviceMac + "_chargingId", newId); //充電燈號id
                                OldState();
                            }
                            //重送已儲存的設定
                            Long id = Shared.getSharedKeyLong(context, BleControlCallback.DeviceMac + "_id");
                            // When not connected, the id is whatever was stored before. onResume
                            // resets it to -1 after 500 ms, so then nothing is usually found and
                            // nothing is sent.
                            ConfigEntity configEntity = ConfigDatabase.getInstance(context).getConfigDao().findById(id);
                            if (configEntity != null && configEntity.getSaveByte() != null) {
                                try {
                                    // Volt "24V" selects fa11; any other value selects fa10. Both
                                    // send the same saved bytes.
                                    if (BleControlCallback.Volt.equals("24V")) {
                                        BleControlCallback.mController.Send(Commands.fa11, Actions.WRITE, BleControlCallback.DeviceTypeId, configEntity.getSaveByte());
                                    } else {
                                        BleControlCallback.mController.Send(Commands.fa10, Actions.WRITE, BleControlCallback.DeviceTypeId, configEntity.getSaveByte());
                                    }
                                } catch (BleControllerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                    break;
                // Replies to the config writes are only logged.
                case "fa10":
                case "fa11":
                    Log.e("Config", info);
                    break;
                case "delete":
                    // After a row is deleted, the count text and the Create button are refreshed.
                    // At 10 or more rows the button is removed from layout.
                    T_setting_bluetooth.setText(getResources().getString(R.string.bluetooth_settings, 10, reAdapter.getItemCount()));

                    if (reAdapter.getItemCount() >= 10) {
                        Button_Create.setVisibility(View.GONE);
                    } else {
                        Button_Create.setVisibility(View.VISIBLE);
                    }
                    break;
                case "fa16":
                    // The reply is only acted on while the handshake dialog is up. The fa01 read
                    // sent here answers as the fa01 case above, which dismisses the dialog and so
                    // ends the retry loop.
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            Log.v(TAG, "fa16 sent fa01");
                            BleControlCallback.mController.Send(Commands.fa01, Actions.READ, BleControlCallback.DeviceTypeId);
                        } catch (BleControllerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            Log.e("ConfigFragment", "Cmd: " + cmd);
        }
    };

    public ConfigFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The failure dialog's Cancel button reads this value to choose how it closes.
        MainActivity.TAG2 = "BleSelect_Fragment";
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        Button_Create = (Button) view.findViewById(R.id.Button_Create);
        mRecycleView = (RecyclerView) view.findViewById(R.id.mRecycleView);
        R_TopTxt = view.findViewById(R.id.TextView_Bar_Title);
        R_TopTxt.setText(R.string.ble_setting);
        T_setting_bluetooth = view.findViewById(R.id.T_setting_bluetooth);
        Button_Create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the device details before a new configuration is created in MainFragment.
                // The replace is on the back stack, so back returns here.
                BleControlCallback.ConfigAlias = "";
                BleControlCallback.DeviceName = "none";
                BleControlCallback.SetBatteryInfo = "";
                getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new MainFragment()).addToBackStack(null).commit();
            }
        });
        // RecyclerView 設定
        mRecycleView.setHasFixedSize(false);//不強制固定大小
        //這邊讓自己滑動 ， 把nestedScroll 關閉
        mRecycleView.setNestedScrollingEnabled(false);
        //行數
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(gridLayoutManager);

        // Loads every config on the calling thread. The text gets the limit 10 and the current
        // count.
        List<ConfigEntity> configEntities = ConfigDatabase.getInstance(getContext()).getConfigDao().getAllConfig();
        T_setting_bluetooth.setText(getResources().getString(R.string.bluetooth_settings, 10, configEntities.size()));
        // The adapter gets the current device MAC along with the rows.
        reAdapter = new ConfigAdapter(getFragmentManager(), getContext(), configEntities, BleControlCallback.DeviceMac);
        mRecycleView.setAdapter(reAdapter);

        dialog_show = (Button) view.findViewById(R.id.Btn_dialog);
        dialog_dismiss = (Button) view.findViewById(R.id.Btn_dialog2);

        dialog_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除圖表資料
                MpChartTool.values_C.clear();
                MpChartTool.values_A.clear();
                MpChartTool.values_V.clear();
                MpChartTool.RecordNow = 0;
                MpChartTool.RecordTotal = 0;
                // A new progress dialog is created only when none is showing, so repeated taps do
                // not stack dialogs.
                if (dialog != null) {
                    if (!dialog.isShowing())
                        dialog = ProgressDialog.show(getContext(), getString(R.string.ble_connect), getString(R.string.plz_wait));
                } else {
                    dialog = ProgressDialog.show(getContext(), getString(R.string.ble_connect), getString(R.string.plz_wait));
                }

                //先確認有無正確資料再走此動作,導向充電燈號選擇
                reConnentNum = 0;
                // The first fa16 send happens 2 s after this call, not immediately.
                setResent();

            }
        });
        dialog_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is refreshed only if a progress dialog was ever created.
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    reAdapter.notifyDataSetChanged();
                }
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Config", "onResume");
        if (reAdapter != null) {
            // After 500 ms the device _id is reset to -1 and the list redrawn; ticks are ignored.
            new CountDownTimer(500, 100) { // 延後刷新 RecycleView

                public void onTick(long millisUntilFinished) {

                }

                //重置id
                public void onFinish() {//onFinish是倒數計時結束的時候呼叫的
                    Shared.saveSharedKeyLong(MainActivity.getContext(), BleControlCallback.DeviceMac + "_id", -1L);
                    reAdapter.notifyDataSetChanged();
                }
            }.start();//一定要調start()方法才會開始倒數計時
            // Only hides the button here; onResume never shows it again below 10 rows.
            if (reAdapter.getItemCount() >= 10) {
                Button_Create.setVisibility(View.INVISIBLE);
            }
        }
        if (BleControlCallback.mController != null) {
            // Any running BLE scan is stopped when this page becomes visible.
            BleControlCallback.mController.StopScan();
        }

        context = getActivity().getApplication().getApplicationContext();
        // Broadcasts sent while this fragment is paused are not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("new-tasks"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("Config", "onPause");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Unregisters the receiver itself before leaving and replaces without the back stack, unlike
     * go2SettingCharging_Fragment, which keeps the back stack.
     */
    private void go2SettingChargingFragment() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        Log.v(this.getClass().getName(), "go2SettingChargingFragment");
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            MainActivity.TAG2 = "SettingCharging_Fragment";
            fragmentManager.beginTransaction()
                    .replace(R.id.main_frameLayout, new SettingCharging_Fragment()).commit();
        }
    }

    /**
     * Reschedules itself every 2 s while the progress dialog shows. Example: a tap at 0 s gives
     * fa16 sends at 2, 4 and 6 s; at 8 s the count is 3, so the failure dialog opens. Dismissing
     * the progress dialog at any point stops the loop at its next run.
     */
    private void setResent() {
        Log.e(this.getClass().getName(), "setResent");
        BleControlCallback.handler.postDelayed(new Runnable() {
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    if (reConnentNum >= 3) {
                        reConnentNum = 0;
                        dialog_disconcent();
                        return;
                    } else {
                        try {
                            BleControlCallback.mController.Send(Commands.fa16, Actions.READ, BleControlCallback.DeviceTypeId);
                        } catch (BleControllerException e) {
                            e.printStackTrace();
                        }
                        reConnentNum++;
                        setResent();
                    }
                }
            }
        }, 2000);
    }

    private void dialog_disconcent() {
        Log.v(TAG, "dialog_disconcent");
        // The progress dialog is closed first so only the failure dialog is left on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (Dialog_info != null && Dialog_info.isShowing()) {
            return;
        }
        Dialog_info = new Dialog(getContext());
        //去除原有Dialog Title bar
        Dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //透明背景
        Dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //透過點選window 背景不是dialog時， false為強制選擇true會在onTouchevent去做使用者點擊反應
        Dialog_info.setCanceledOnTouchOutside(false);
        //設定view
        Dialog_info.setContentView(R.layout.dialog_info_2);
        //顯示內容
        TextView Dialog_Title = (TextView) Dialog_info.findViewById(R.id.TextView_Title);
        TextView Dialog_Content = (TextView) Dialog_info.findViewById(R.id.TextView_Content);
        //按鈕Enter
        TextView Dialog_Enter = (TextView) Dialog_info.findViewById(R.id.Dialog_Enter);
        //按鈕Cancel
        TextView Dialog_Cancel = (TextView) Dialog_info.findViewById(R.id.Dialog_cancel);
        //設定顯示內容
        Dialog_Title.setText(R.string.Alart);
        Dialog_Content.setText(R.string.CanNot_Connect_plz_check_device);

        // Enter drops the current link. If a name and address are remembered, it reconnects and
        // restarts the handshake through the show button, which resets the retry count. Otherwise
        // it forgets the device.
        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Dialog_info.dismiss();

                if (BleControlCallback.mController != null) {
                    BleControlCallback.mController.DisconnectToDevice();
                }
                //重新連線，同時掛掉舊的連線
                if (BleControlCallback.Connect_Ble_Name != null && BleControlCallback.Connect_Ble_Address != null) {
                    BleControlCallback.mController.connect(BleControlCallback.Connect_Ble_Name, BleControlCallback.Connect_Ble_Address);
                    dialog_show.performClick(); //讀取資料
                } else {
                    BleControlCallback.DeviceName = "none";
                    BleControlCallback.SetBatteryInfo = "";
                    BleControlCallback.SetBatteryInfoDetail = "";
                    BleControlCallback.Connect_Ble_Name = null;
                    BleControlCallback.Connect_Ble_Address = null;
                }
            }

        });
        // Cancel forgets the device. On this page TAG2 is set in onCreateView, so it closes
        // through the dismiss button, which also refreshes the list. On other pages it only closes
        // the progress dialog.
        Dialog_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_info.dismiss();
                BleControlCallback.DeviceName = "none";
                BleControlCallback.SetBatteryInfo = "";
                BleControlCallback.SetBatteryInfoDetail = "";
                BleControlCallback.Connect_Ble_Name = null;
                BleControlCallback.Connect_Ble_Address = null;
                if (MainActivity.TAG2.equals("BleSelect_Fragment")) {
                    dialog_dismiss.performClick();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        });
        Dialog_info.show();
    }

    private void go2SystemTest_Fragment() {
        Log.v(this.getClass().getName(), "go2SystemTest_Fragment");

        // Navigation is skipped while a failure dialog is showing. The progress dialog is still
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (Dialog_info != null && Dialog_info.isShowing()) {
            return;
        }
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new SystemTest_Fragment()).addToBackStack(null).commit();

    }

    /**
     * Enter sends an fa01 write built by W01(1, batteryVol, 0). batteryVol starts at 99. When a
     * charging id is stored, it is read from that config's battery detail instead. Example: detail
     * "a,b,c,d,48,36" gives 36 for state 8 and 48 for any other state. Non-numbers give 99.
     */
    private void Dialog_Cant_setting_battery(int message, final int oldState) {//強制退出充電
        final Dialog dialog_confirm = new Dialog(getContext());
        //去除原有Dialog Title bar
        dialog_confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //透明背景
        dialog_confirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_confirm.setCanceledOnTouchOutside(false);

        //設定view
        dialog_confirm.setContentView(R.layout.dialog_info_2);
        //顯示內容
        TextView Dialog_Title = (TextView) dialog_confirm.findViewById(R.id.TextView_Title);
        TextView Dialog_Content = (TextView) dialog_confirm.findViewById(R.id.TextView_Content);
        //按鈕Enter
        TextView Dialog_Enter = (TextView) dialog_confirm.findViewById(R.id.Dialog_Enter);
        //按鈕Cancel
        TextView Dialog_Cancel = (TextView) dialog_confirm.findViewById(R.id.Dialog_cancel);
        //設定顯示內容
        Dialog_Title.setText(R.string.Alart);
        Dialog_Content.setText(message);
        Dialog_Enter.setText(R.string.Exit_Charging);
        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int batteryVol = 99;
                // mActivity comes from onAttach and serves here as the Context.
                Long id = Shared.getSharedKeyLong(mActivity, BleControlCallback.DeviceMac + "_chargingId");
                if (id > -1) {
                    ConfigEntity configEntity = ConfigDatabase.getInstance(mActivity).getConfigDao().findById(id);
                    if (configEntity != null) {
                        String[] inf = StringUtils.split(configEntity.getBatteryInfoDetail(), ',');
                        batteryVol = oldState == 8 ? NumberUtils.toInt(inf[5], 99) : NumberUtils.toInt(inf[4], 99);
                    }
                    // These flags are reset only when a charging id was stored. The write below is
                    // sent either way.
                    BleControlCallback.StartCharging = false;
                    BleControlCallback.OldState = 1;
                }
                try {
                    BleControlCallback.mController.Send(Commands.fa01, Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(1, batteryVol, 0));
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }
                dialog_confirm.dismiss();
            }
        });
        Dialog_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_confirm.dismiss();
            }
        });
        dialog_confirm.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity.
        this.mActivity = (Activity) context;
    }

    private void OldState() {

        // Maps the reported state to a page. States 2, 3, 4, 5, 8, 9 and 15 first set a GoFragment
        // code. 6, 7, 13 and 99 stay on this page. 10 to 12 go to system test, 30 to 33 go to
        // Custom, and any other state goes to setting charging.
        switch (BleControlCallback.OldState) {
            case 2: //充電中
                MainActivity.GoFragment = "St";
                go2StSnLi_Fragment();
                break;
            case 4:
                MainActivity.GoFragment = "Pl";
                go2PlSuIs_Fragment();
                break;
            case 6:
            case 7:
            case 13:
                break;
            case 99:
                break;
            case 5:
                MainActivity.GoFragment = "Su";
                go2PlSuIs_Fragment();
                break;
            case 3:
                MainActivity.GoFragment = "Sn";
                go2StSnLi_Fragment();
                break;
            case 8:
                MainActivity.GoFragment = "Li";
                go2StSnLi_Fragment();
                break;
            case 9:
                MainActivity.GoFragment = "Li";
                go2StSnLi_Fragment();
                break;
            case 15:
                MainActivity.GoFragment = "Is";
                go2PlSuIs_Fragment();
                break;
            case 10: //燈號測試
                go2SystemTest_Fragment();
                break;
            case 11: //上照燈測試
                go2SystemTest_Fragment();
                break;
            case 12: //電池偵測
                go2SystemTest_Fragment();
                break;
            case 30: //自定義
            case 31:
            case 32:
            case 33:
                go2Custom_Fragment();
                break;
            default:
                go2SettingCharging_Fragment();
                break;
        }
    }

    /**
     * Replaces without the back stack, so back does not return here.
     */
    private void go2Custom_Fragment() {
        Log.v(this.getClass().getName(), "go2Custom_Fragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new Custom_Fragment()).commit();
    }

    private void go2StSnLi_Fragment() {
        Log.v(this.getClass().getName(), "go2StSnLi_Fragment");
        Bundle bundle = new Bundle();
        // States 8 and 9 both set the code "Li". This argument is "Y" only for 9 so the next page
        // can tell them apart.
        if (BleControlCallback.OldState == 9) {
            bundle.putString("Main2this_isLiEnforce", "Y");
        } else {
            bundle.putString("Main2this_isLiEnforce", "N");
        }
        StSnLi_Fragment stSnLi_fragment = new StSnLi_Fragment();
        stSnLi_fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, stSnLi_fragment).commit();
    }

    private void go2PlSuIs_Fragment() {
        Log.v(this.getClass().getName(), "go2PlSuIs_Fragment");
        // Which of Pl, Su or Is is shown is passed only through MainActivity.GoFragment, set just
        // before this call.
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new PlSuIs_Fragment()).commit();
    }


    private void go2SettingCharging_Fragment() {
        Log.v(this.getClass().getName(), "go2SettingCharging_Fragment");
        // The only state route that keeps this page on the back stack.
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new SettingCharging_Fragment()).addToBackStack(null).commit();

    }

}
