/*
 * Shows a charger's live readings and a charge curve in custom mode, and starts or stops custom
 * charging over BLE. Requests go out through BleControlCallback.mController, and replies come back
 * as "new-tasks" local broadcasts whose "Cmd" extra picks a branch in mMessageReceiver. Those
 * branches update the labels and chain further requests. Curve points are paged in blocks of 50:
 * CreateRecord sends fa04 WRITE, its fa04 reply sends fa06 READ, and the fa06 reply stores the
 * points and calls CreateRecord again until RecordNow reaches RecordTotal. State is shared through
 * static fields of BleControlCallback, MpChartTool and this class. The receiver is live only
 * between onResume and onPause, and onDestroyView clears every pending callback on the shared
 * handler.
 */
package quarinor.com.box.quarinor.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetro.blecharger.BleController;
import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.ChargerCommands;
import com.velnetro.blecharger.Tools.FA06Result;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Repository.ConfigDao;
import quarinor.com.box.quarinor.Repository.ConfigDatabase;
import quarinor.com.box.quarinor.Repository.ConfigEntity;
import quarinor.com.box.quarinor.Tools.AlarmNum;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.ChangeLanguage;
import quarinor.com.box.quarinor.Tools.LoadingShow;
import quarinor.com.box.quarinor.Tools.MpChartTool;
import quarinor.com.box.quarinor.Tools.ResetMPChart;
import quarinor.com.box.quarinor.Tools.ScreenShot;
import quarinor.com.box.quarinor.Tools.Shared;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class Custom_Fragment extends Fragment {
    /**
     * Also copied into MainActivity.TAG2 when the view is built.
     */
    private String TAG = "Custom_Fragment";
    private RelativeLayout R_Back, R_Background;
    private RelativeLayout R_setting_bluetooth, R_setting_battery, R_setting_custom;
    private LinearLayout L_Screenshot;
    private TextView TextView_Bar_Title, TextView_setting_bluetooth, TextView_setting_battery, TextView_setting_custom;
    private Button Button_Finish;
    private TextView Num_V, Num_C, Num_A, Num_T, Txt_chartingTime, Txt_alias;
    private LineChart lineChart;
    /**
     * Points per curve block; block n covers indices (n-1)*50 through n*50-1, so index 120 falls
     * in block 3.
     */
    private static final int ONE_SEND_COUNTER = 50;
    /**
     * Request code that onRequestPermissionsResult matches to decide whether to take the
     * screenshot.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 33;
    /**
     * Static, so the custom settings text outlives this fragment: mListener shows it again on a
     * new view, and Finish refuses to start charging while it is empty; both strings are rebuilt
     * from each fa10/fa11 reply.
     */
    public static String CustomInfo = "", CustomInfoDetail = "";
    /**
     * Payload written with fa01 WRITE when charging starts; set by the fa10/fa11 branch and copied
     * into the device's ConfigEntity in onPause.
     */
    public static byte[] saveByte2;
    /**
     * Consulted only when BleControlCallback.OldState is none of 30, 31, 32 or 33, to choose
     * between the two-value and three-value forms of the custom info.
     */
    public static boolean Setting_V_NoSelect;
    /**
     * The alarm, full and clip dialogs are kept in fields and replaced on each show; fa02 checks
     * Dialog_100_info.isShowing to avoid stacking a second one.
     */
    private Dialog Dialog_Alarm_info, Dialog_100_info, Dialog_Clip_break_off;
    private Dialog dialog_exit_charge;
    private ChangeLanguage changeLanguage;
    /**
     * Starts true; each fa01 reply received while charging sets it false when the flag field is
     * "0" or "1". fa02 treats a zero voltage as a clip break-off only while it is false.
     */
    private boolean System_charge = true;
    /**
     * Parsed in the Finish click from SetBatteryInfoDetail and reused by cancelCharge; it stays 0
     * in a new instance until Finish is clicked once.
     */
    private int chargeMode;
    /**
     * Progress overlay; show and CmdCheck are paired with close and cancelPostDelay in the fa01
     * and fa02 reply branches.
     */
    private LoadingShow loadingShow;

    public Custom_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_custom, container, false);
        changeLanguage = new ChangeLanguage(getContext());
        // Publishes this fragment's tag through MainActivity's static TAG2.
        MainActivity.TAG2 = TAG;
        loadingShow = new LoadingShow(getContext());

        // findID must run first, because mListener and setBtn_Finish dereference the view fields
        // it fills.
        findID(rootView);
        mListener(rootView);

        // StartCharging may already be true from an earlier screen, so the button label and
        // background are set from it before any click.
        setBtn_Finish();
        // First() empties the lists, so points held before this view was built are counted as
        // gone and the next fa02 reply fetches the curve again from block 1.
        if (MpChartTool.values_C.size() > 0) {
            MpChartTool.RecordNow = 0;
        }

        L_Screenshot.setVisibility(View.VISIBLE);
        TextView_Bar_Title.setText(R.string.Custom_Mode);

        // Runs after the flag reset above, so the chart restarts from a single origin point and
        // the custom settings are requested again.
        First();
        return rootView;
    }

    /**
     * Registers the reply receiver and, when a device name is known, asks for fa01 status after
     * 300 ms and fa02 readings after 600 ms. The fa02 reply is what starts curve paging. Send
     * failures are only printed.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        Txt_alias.setText(BleControlCallback.ConfigAlias);
        // 更新藍芽狀態
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver, new IntentFilter("new-tasks"));

        // DeviceName holds "none" when no charger is named, and then nothing is requested.
        if (!BleControlCallback.DeviceName.equals("none")) {
            TextView_setting_bluetooth.setText(BleControlCallback.DeviceName);
            BleControlCallback.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                    } catch (BleControllerException e) {
                        e.printStackTrace();
                    }
                }
            }, 300);

            BleControlCallback.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                    } catch (BleControllerException e) {
                        e.printStackTrace();
                    }
                }
            }, 600);

        }
    }

    /**
     * Unregisters the receiver so late replies no longer touch this view. It then saves saveByte2
     * into the stored config row whose id is kept under the key DeviceMac + "_id"; an id of 0 or
     * less skips the save.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        Long ListId = Shared.getSharedKeyLong(getContext(), BleControlCallback.DeviceMac + "_id");
        if (ListId > 0) {
            ConfigDao configDao = ConfigDatabase.getInstance(getContext()).getConfigDao();
            ConfigEntity configEntity = configDao.findById(ListId);
            configEntity.setSaveByte2(saveByte2);
            configDao.update(configEntity);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView");
        // Clears every pending runnable and message on the shared handler, including the delayed
        // fa01/fa02 reads and the 1000 ms CreateRecord retry, so none of them runs against a
        // destroyed view.
        BleControlCallback.handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Handles charger replies. The "Cmd" extra selects the command and "Info" carries either the
     * literal "Write" for a write acknowledgement or a comma-separated reply. fa06 is the
     * exception, since its "Info" holds a serialized FA06Result.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String Cmd = intent.getStringExtra("Cmd");
            // A switch on a null String throws NullPointerException, so a missing command becomes
            // "null" and matches no case.
            if (Cmd == null) Cmd = "null";
            String Info = "";
            // For fa06 the string read is skipped because "Info" holds an FA06Result, and Info
            // stays "".
            if (!StringUtils.equals(Cmd, "fa06")) {
                Info = intent.getStringExtra("Info");
            }
            Log.e(TAG, String.format("Cmd: %s , Info: %s", Cmd, Info));
            Log.e(TAG, String.format("SetInfo: %s", BleControlCallback.SetBatteryInfoDetail));
            String[] v2_Info;

            switch (Cmd) {
                case "fa01":
                    // A write acknowledgement stops LoadingShow's pending CmdCheck. After a start,
                    // fa01 is re-read at 200 ms and fa02 at 1000 ms, and that fa02 reply begins
                    // paging. After a stop, fa01 is read immediately, and its reply decides
                    // whether the stop took effect.
                    if ("Write".equals(Info)) {
                        loadingShow.cancelPostDelay();
                        if (BleControlCallback.StartCharging) {
                            loadingShow.close();
                            BleControlCallback.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                                    } catch (BleControllerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 200);
                            BleControlCallback.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                                    } catch (BleControllerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 1000);
                        } else {
                            try {
                                BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                            } catch (BleControllerException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // In the fa01 reply, field 2 is a flag and field 3 a charging-time count.
                        v2_Info = Info.split(",");
                        String Flag = v2_Info[2];
                        int chargingTime = NumberUtils.toInt(v2_Info[3]);
                        // While not charging, a flag other than "0" or "1" sends the stop again.
                        // Its acknowledgement re-reads fa01, so the stop repeats until the device
                        // reports "0" or "1" and the overlay closes.
                        if (BleControlCallback.StartCharging) {
                            if ("0".equals(Flag) || "1".equals(Flag)) {
                                System_charge = false;
                            } else {
                                System_charge = true;
                            }
                        } else {
                            if ("0".equals(Flag) || "1".equals(Flag)) {
                                loadingShow.close();
                            } else {
                                cancelCharge();
                            }
                        }
                        // Integer division truncates first: 125 / 6 = 20, then 20 / 10.0 = 2.0,
                        // shown as "2.0 Hr"; 90 gives 15 and "1.5 Hr".
                        double Time = chargingTime / 6 / 10.0;
                        Num_T.setText(Time + " Hr");
                        Txt_chartingTime.setText(Time + " Hr");
                    }
                    break;
                case "fa02":
                    // Any fa02 message closes the overlay, whether it is an acknowledgement or a
                    // reading.
                    loadingShow.close();
                    // After an fa02 write is acknowledged, both readings are refreshed: fa01 at
                    // 500 ms and fa02 at 2000 ms.
                    if ("Write".equals(Info)) {
                        BleControlCallback.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                                } catch (BleControllerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        BleControlCallback.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                                } catch (BleControllerException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    } else {
                        // Fields 2, 3 and 6 are in tenths, so "132" in field 2 shows as 13.2 V.
                        // Field 5 is compared with "100", and field 7 is the number of curve
                        // points the device holds.
                        v2_Info = Info.split(",");

                        Num_V.setText(NumberUtils.toDouble(v2_Info[2]) / 10.0 + " V");
                        Num_C.setText(NumberUtils.toDouble(v2_Info[3]) / 10.0 + " A");
                        Num_A.setText(NumberUtils.toDouble(v2_Info[6]) / 10.0 + " Ah");

                        Log.e("fa02", "StartCharging = " + BleControlCallback.StartCharging + ", RecordTotal = " + MpChartTool.RecordTotal + ", RecordNow = " + MpChartTool.RecordNow);

                        // While charging, RecordTotal is compared with RecordNow, the count
                        // already fetched. A larger total fetches the next block. A smaller total
                        // means the device's curve restarted, so the local curve is cleared and
                        // refetched from 0. Equal counts need nothing.
                        if (BleControlCallback.StartCharging) {
                            MpChartTool.RecordTotal = NumberUtils.toInt(v2_Info[7]);
                            // With nothing on either side, CreateRecord is retried once after 1000
                            // ms. The retry only proceeds if a later fa02 reply has set
                            // RecordTotal above 0 by then.
                            if ((MpChartTool.RecordTotal == 0) && (MpChartTool.RecordNow == 0)) {
                                BleControlCallback.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MpChartTool.RecordTotal == 0)
                                            return;
                                        CreateRecord();
                                    }
                                }, 1000);
                            } else {
                                // For example, total 120 and now 50 sends a request for block 2.
                                if (MpChartTool.RecordTotal > MpChartTool.RecordNow) {
                                    CreateRecord();
                                } else if (MpChartTool.RecordTotal != MpChartTool.RecordNow) {
                                    MpChartTool.values_V.clear();
                                    MpChartTool.values_C.clear();
                                    MpChartTool.values_A.clear();
                                    MpChartTool.RecordNow = 0;
                                }
                            }
                        } else {
                            // Outside charging both counters are zeroed, so the next start pages
                            // from block 1.
                            MpChartTool.RecordTotal = 0;
                            MpChartTool.RecordNow = 0;
                        }

                        if (BleControlCallback.StartCharging == true) {
                            // Field 5 equal to "100" raises the full dialog. It is shown at most
                            // once per MainActivity.completedTimeLong milliseconds, and never
                            // while one is still showing.
                            if ("100".equals(v2_Info[5])) {
                                if ((System.currentTimeMillis() - MainActivity.completedTime) > MainActivity.completedTimeLong) {
                                    MainActivity.completedTime = System.currentTimeMillis();

                                    if (Dialog_100_info != null) {
                                        if (Dialog_100_info.isShowing() == false) {
                                            Dialog_100_info();
                                        }
                                    } else {
                                        Dialog_100_info();
                                    }
                                }
                            }

                            // A voltage field of exactly "0" during charging, after fa01 has
                            // cleared System_charge, stops charging locally, resets the chart and
                            // opens the clip dialog. That dialog also sends the stop command.
                            if ("0".equals(v2_Info[2])) {
                                if (System_charge == false) {
                                    BleControlCallback.StartCharging = false;
                                    ResetMPChart.ResetMP();

                                    Clip_break_off();
                                }
                            }
                        }
                    }
                    break;
                case "fa03":
                    // AlarmNum.AlarmSelectNum turns the reply into an alarm number; only 1 to 10
                    // produce a dialog.
                    mDialog(AlarmNum.AlarmSelectNum(intent.getExtras().get("Info").toString()));
                    break;
                case "fa10":
                case "fa11":
                    // The fa10 (12 V path) and fa11 (24 V path) replies share one layout: five
                    // fields in tenths, read as average voltage, float voltage and current, then a
                    // second float voltage and current.
                    if (!"Write".equals(Info)) {
                        v2_Info = Info.split(",");

                        // For example, "145,138,100,140,50" gives 14.5, 13.8, 10.0, 14.0 and 5.0.
                        Double averageV = NumberUtils.toDouble(v2_Info[0]) / 10.0;
                        Double FloatV = NumberUtils.toDouble(v2_Info[1]) / 10.0;
                        Double current = NumberUtils.toDouble(v2_Info[2]) / 10.0;
                        Double FloatV2 = NumberUtils.toDouble(v2_Info[3]) / 10.0;
                        Double current2 = NumberUtils.toDouble(v2_Info[4]) / 10.0;

                        // OldState 31 or 33 selects the two-value form from fields 3 and 4.
                        // OldState 30 or 32 selects the three-value form from fields 0 to 2. Any
                        // other state lets Setting_V_NoSelect choose. In each form, the first W01
                        // argument is picked by whether Volt is "24V".
                        if ((BleControlCallback.OldState == 31) || (BleControlCallback.OldState == 33)) {
                            CustomInfo = getString(R.string.Battery_Float_V) + FloatV2 + "V、" + getString(R.string.Battery_Current) + current2 + "A";
                            // CustomInfoDetail holds only the numbers, comma-joined, such as
                            // "14.0,5.0"; CustomInfo holds the labelled text shown on screen.
                            CustomInfoDetail = FloatV2 + "," + current2;
                            if (BleControlCallback.Volt.equals("24V")) {
                                saveByte2 = BleController.W01(33, 99, 0);
                            } else {
                                saveByte2 = BleController.W01(31, 99, 0);
                            }
                        } else if ((BleControlCallback.OldState == 30) || (BleControlCallback.OldState == 32)) {
                            CustomInfo = getString(R.string.Battery_Average_V) + averageV + "V、" + getString(R.string.Battery_Float_V) + FloatV + "V、" + getString(R.string.Battery_Current) + current + "A";
                            CustomInfoDetail = averageV + "," + FloatV + "," + current;
                            if (BleControlCallback.Volt.equals("24V")) {
                                saveByte2 = BleController.W01(32, 99, 0);
                            } else {
                                saveByte2 = BleController.W01(30, 99, 0);
                            }
                        } else {
                            if (Setting_V_NoSelect) {
                                CustomInfo = getString(R.string.Battery_Float_V) + FloatV2 + "V、" + getString(R.string.Battery_Current) + current2 + "A";
                                CustomInfoDetail = FloatV2 + "," + current2;
                                if (BleControlCallback.Volt.equals("24V")) {
                                    saveByte2 = BleController.W01(33, 99, 0);
                                } else {
                                    saveByte2 = BleController.W01(31, 99, 0);
                                }
                            } else {
                                CustomInfo = getString(R.string.Battery_Average_V) + averageV + "V、" + getString(R.string.Battery_Float_V) + FloatV + "V、" + getString(R.string.Battery_Current) + current + "A";
                                CustomInfoDetail = averageV + "," + FloatV + "," + current;
                                if (BleControlCallback.Volt.equals("24V")) {
                                    saveByte2 = BleController.W01(32, 99, 0);
                                } else {
                                    saveByte2 = BleController.W01(30, 99, 0);
                                }
                            }
                        }
                        TextView_setting_custom.setText(CustomInfo);
                    }
                    break;
                case "fa04":
                    // An fa04 reply acknowledges a block request. Only while charging does it read
                    // fa06 to receive that block's points; the return leaves onReceive just as
                    // break would.
                    if (!BleControlCallback.StartCharging)
                        return;
                    try {
                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa06, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                    } catch (BleControllerException e) {
                        e.printStackTrace();
                    }
                    break;
                case "fa06":
                    int blockStart;
                    // The block number is 1-based, so block 1 starts at index 0 and block 3 at
                    // index 100.
                    FA06Result mFA06Result = (FA06Result) intent.getExtras().getSerializable("Info");
                    blockStart = (mFA06Result.getCurveBlockNumber() - 1) * ONE_SEND_COUNTER;
                    for (int i = 0; i < mFA06Result.getResult().size(); i++) {
                        Log.e("fa06Result", "CurveBlockNumber = " + mFA06Result.getCurveBlockNumber() + ", size = " + mFA06Result.getResult().size() + ", i = " + i + ", Voltage = " + mFA06Result.getResult().get(i).getVoltage()
                                + ", Current = " + mFA06Result.getResult().get(i).getCurrent() + ", AH = " + mFA06Result.getResult().get(i).getAH());
                        // Indices already present are overwritten and new ones appended, which
                        // keeps the x value equal to the list index. After First, the lists hold
                        // one origin point, so block 1 replaces index 0 and appends indices 1 to
                        // 49.
                        if ((blockStart + i) < MpChartTool.values_V.size()) {
                            MpChartTool.values_V.set((blockStart + i), new Entry(blockStart + i, Float.valueOf(mFA06Result.getResult().get(i).getVoltage()) / 10.f));
                            MpChartTool.values_C.set((blockStart + i), new Entry(blockStart + i, Float.valueOf(mFA06Result.getResult().get(i).getCurrent()) / 10.f));
                            MpChartTool.values_A.set((blockStart + i), new Entry(blockStart + i, Float.valueOf(mFA06Result.getResult().get(i).getAH()) / 10.f));
                        } else {
                            MpChartTool.values_V.add(new Entry(blockStart + i, Float.valueOf(mFA06Result.getResult().get(i).getVoltage()) / 10.f));
                            MpChartTool.values_C.add(new Entry(blockStart + i, Float.valueOf(mFA06Result.getResult().get(i).getCurrent()) / 10.f));
                            MpChartTool.values_A.add(new Entry(blockStart + i, Float.valueOf(mFA06Result.getResult().get(i).getAH()) / 10.f));
                        }
                    }
                    MpChartTool.CreateLineChart(lineChart);
                    // RecordNow becomes one past the last stored index. A partial block 3 with 20
                    // points gives 120, so a later total of 130 requests block 3 again,
                    // overwriting those 20 points and appending 10.
                    MpChartTool.RecordNow = blockStart + mFA06Result.getResult().size();
                    Log.e("fa06Result", "RecordNow = " + MpChartTool.RecordNow + ", RecordTotal = " + MpChartTool.RecordTotal);
                    // Each stored block requests the next one, until RecordNow reaches
                    // RecordTotal.
                    if (MpChartTool.RecordNow < MpChartTool.RecordTotal) {
                        CreateRecord();
                    }
                    break;
            }
        }
    };

    /**
     * Sends the same stop payload as the Finish button, built from chargeMode. Its acknowledgement
     * re-reads fa01, which re-sends this stop until the flag reads "0" or "1".
     */
    private void cancelCharge() {
        try {
            BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId,
                    BleController.W01(1, chargeMode, 0));
        } catch (BleControllerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the 1-based block that contains index now, or -1 when total does not exceed now. For
     * example, total 120 and now 100 give 100/50 + 1 = 3, and now 0 gives 1.
     */
    private int checkTotalAndNowNum(int total, int now) {
        if (total > now) {
            return ((now / ONE_SEND_COUNTER) + 1);
        }
        return -1;
    }

    /**
     * Requests the block at RecordNow with fa04 WRITE. The fa04 reply then triggers the fa06 read
     * that delivers the points.
     */
    private void CreateRecord() {
        int checkValue = checkTotalAndNowNum(MpChartTool.RecordTotal, MpChartTool.RecordNow);
        if (checkValue < 0)
            return;

        try {
            BleControlCallback.mController.Send(ChargerCommands.Commands.fa04, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId,
                    BleController.W04(0x0, 0x55, checkTotalAndNowNum(MpChartTool.RecordTotal, MpChartTool.RecordNow)));
        } catch (BleControllerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view field from the inflated layout. The chart's id is chatOption1.
     */
    public void findID(View rootView) {
        R_Back = (RelativeLayout) rootView.findViewById(R.id.R_Back);
        R_Background = (RelativeLayout) rootView.findViewById(R.id.R_Background);
        R_setting_bluetooth = (RelativeLayout) rootView.findViewById(R.id.R_setting_bluetooth);
        R_setting_battery = (RelativeLayout) rootView.findViewById(R.id.R_setting_battery);
        R_setting_custom = (RelativeLayout) rootView.findViewById(R.id.R_setting_custom);
        L_Screenshot = (LinearLayout) rootView.findViewById(R.id.L_Screenshot);
        TextView_Bar_Title = (TextView) rootView.findViewById(R.id.TextView_Bar_Title);

        Button_Finish = (Button) rootView.findViewById(R.id.Button_Finish);
        Num_V = (TextView) rootView.findViewById(R.id.Num_V);
        Num_C = (TextView) rootView.findViewById(R.id.Num_C);
        Num_A = (TextView) rootView.findViewById(R.id.Num_A);
        Num_T = (TextView) rootView.findViewById(R.id.Num_T);
        Txt_chartingTime = (TextView) rootView.findViewById(R.id.Txt_chartingTime);
        TextView_setting_bluetooth = (TextView) rootView.findViewById(R.id.TextView_setting_bluetooth);
        TextView_setting_battery = (TextView) rootView.findViewById(R.id.TextView_setting_battery);
        TextView_setting_custom = (TextView) rootView.findViewById(R.id.TextView_setting_custom);
        lineChart = (LineChart) rootView.findViewById(R.id.chatOption1);
        Txt_alias = (TextView) rootView.findViewById(R.id.Txt_alias);
    }

    public void mListener(View rootView) {
        // While charging, Back only shows the "cannot leave" dialog. Otherwise it replaces this
        // screen with the charging settings, without a back-stack entry.
        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BleControlCallback.StartCharging) {
                    Dialog_Not_Change_info();
                } else {
                    go2SettingCharging_Fragment();
                }
            }
        });

        // Restores the custom settings text kept in the static field from an earlier fa10/fa11
        // reply.
        if (!CustomInfo.equals(""))
            TextView_setting_custom.setText(CustomInfo);

        // The custom settings screen is added to the back stack, so Back returns here, and First
        // then requests fa10/fa11 again.
        R_setting_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BleControlCallback.StartCharging) {
                    Dialog_Not_Change_info();
                } else {
                    go2CustomSetting_Fragment();
                }
            }
        });

        // Without storage permission, the click only requests it, and onRequestPermissionsResult
        // takes the screenshot once it is granted.
        L_Screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkPermissions()) {
                    requestStoragePermission();
                    return;
                }
                // 截圖
                ScreenShot.takeScreenshot(getActivity());
            }
        });

        Button_Finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting requires CustomInfo from an fa10/fa11 reply. Stopping is always
                // allowed.
                if (!BleControlCallback.StartCharging) {
                    if (CustomInfo.equals("")) {
                        Toast.makeText(getContext(), getString(R.string.custom_no_set), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // StartCharging is flipped before sending, so setBtn_Finish and the reply branches
                // already see the new state. Starting also clears the old curve through
                // ResetMPChart.
                if (BleControlCallback.StartCharging) {
                    BleControlCallback.StartCharging = false;
                } else {
                    BleControlCallback.StartCharging = true;
                    ResetMPChart.ResetMP();
                }
                setBtn_Finish();

                // SetBatteryInfoDetail must hold at least five comma-separated fields, with an
                // integer in field 4, which becomes chargeMode.
                String[] SetInfo = BleControlCallback.SetBatteryInfoDetail.split(",");
                chargeMode = Integer.parseInt(SetInfo[4]);
                try {
                    if (BleControlCallback.StartCharging) {
                        // Start writes saveByte2, and stop writes W01(1, chargeMode, 0). CmdCheck
                        // is given the same command, and the fa01 "Write" acknowledgement calls
                        // cancelPostDelay on this LoadingShow.
                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, saveByte2);
                        loadingShow.show();

                        loadingShow.CmdCheck(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId,
                                saveByte2);
                    } else {
                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId,
                                BleController.W01(1, chargeMode, 0));
                        loadingShow.show();
                        loadingShow.CmdCheck(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId,
                                BleController.W01(1, chargeMode, 0));
                    }
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }

                // Runs after every toggle, including when the send threw.
                MainActivity.Btn_jump.performClick();
            }
        });

        // Volt "24V" selects the red background and button set; any other value selects the blue
        // set.
        if (BleControlCallback.Volt.equals("24V")) {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
            Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
        } else {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
            Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten));
        }

        // 取得充電設定的電池資訊
        if (!BleControlCallback.SetBatteryInfo.equals("")) {
            TextView_setting_battery.setText(changeLanguage.batterylanguageTrans());
        }
    }

    /**
     * Clears the shared curve lists and seeds each with one (0, 0) point, so the chart has data to
     * draw. It then requests fa11 when Volt is "24V" and fa10 otherwise; that reply fills
     * CustomInfo and saveByte2.
     */
    private void First() {
        MpChartTool.values_V.clear();
        MpChartTool.values_C.clear();
        MpChartTool.values_A.clear();
        MpChartTool.values_V.add(new Entry(0, 0));
        MpChartTool.values_C.add(new Entry(0, 0));
        MpChartTool.values_A.add(new Entry(0, 0));
        MpChartTool.CreateLineChart(lineChart);

        try {
            if (BleControlCallback.Volt.equals("24V")) {
                BleControlCallback.mController.Send(ChargerCommands.Commands.fa11, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
            } else {
                BleControlCallback.mController.Send(ChargerCommands.Commands.fa10, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
            }
        } catch (BleControllerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives the label and background purely from StartCharging and Volt, so it is re-run after
     * every state change.
     */
    private void setBtn_Finish() {
        if (BleControlCallback.StartCharging) {
            Button_Finish.setText(R.string.Exit_Charging);
            if (BleControlCallback.Volt.equals("24V")) {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4_close));
            } else {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_close));
            }
        } else {
            Button_Finish.setText(R.string.Start_Charging);
            if (BleControlCallback.Volt.equals("24V")) {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
            } else {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten));
            }
        }
    }

    //跳轉至 充電設定自定義設定
    private void go2CustomSetting_Fragment() {
        // Opens the custom settings screen in main_frameLayout.
        Log.v(getClass().getName(), "go2CustomSetting_Fragment");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.main_frameLayout, new CustomSetting_Fragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, the permission ScreenShot needs here.
     */
    private boolean checkPermissions() {
        if (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the fragment's requestPermissions, so the result comes back to this fragment's
     * onRequestPermissionsResult with code 33.
     */
    private void requestStoragePermission() {
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // An empty grantResults array, as when the request is interrupted, is treated as a
                // denial and shows the save-failed toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ScreenShot.takeScreenshot(getActivity());
                } else {
                    Toast.makeText(getContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    //跳轉至 充電設定
    private void go2SettingCharging_Fragment() {
        Log.v(getClass().getName(), "go2SettingCharging_Fragment");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // No back-stack entry is added, so Back from the settings screen does not return here.
        ft.replace(R.id.main_frameLayout, new SettingCharging_Fragment());
        ft.commit();
    }

    /**
     * Maps alarm numbers 1 to 10 to their strings. Any other number leaves NoteStr empty and shows
     * nothing.
     */
    private void mDialog(int alarmNum) {

        String NoteStr = "";
        switch (alarmNum) {
            case 1:
                NoteStr = getString(R.string.alarm1);
                break;
            case 2:
                NoteStr = getString(R.string.alarm2);
                break;
            case 3:
                NoteStr = getString(R.string.alarm3);
                break;
            case 4:
                NoteStr = getString(R.string.alarm4);
                break;
            case 5:
                NoteStr = getString(R.string.alarm5);
                break;
            case 6:
                NoteStr = getString(R.string.alarm6);
                break;
            case 7:
                NoteStr = getString(R.string.alarm7);
                break;
            case 8:
                NoteStr = getString(R.string.alarm8);
                break;
            case 9:
                NoteStr = getString(R.string.alarm9);
                break;
            case 10:
                NoteStr = getString(R.string.alarm10);
                break;
        }
        if (!"".equals(NoteStr)) {
            Dialog_Alarm_info(NoteStr);
        }
    }

    //提供 異常事件Dialog
    private void Dialog_Alarm_info(String Mes) {
        // Each alarm builds a fresh dialog and overwrites the field, so earlier alarm dialogs stay
        // open until their own Enter is pressed.
        Dialog_Alarm_info = new Dialog(getContext());
        // Enter closes the dialog it belongs to, even after a newer alarm has replaced the field.
        final Dialog alarmDialog = Dialog_Alarm_info;

        Dialog_Alarm_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Alarm_info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Dialog_Alarm_info.setCanceledOnTouchOutside(false);
        Dialog_Alarm_info.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Title);
        TextView TextView_Content = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_Alarm_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Danger);
        TextView_Content.setText(Mes);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });

        // An alarm during charging clicks Finish, which stops charging through the same path as
        // the user: it sends the stop write, shows the overlay and flips the button.
        if (BleControlCallback.StartCharging == true) {
            Button_Finish.performClick();
        }

        Dialog_Alarm_info.show();
    }

    //提供 電量充飽Dialog
    private void Dialog_100_info() {
        // A fresh dialog replaces the field, which fa02 then checks with isShowing.
        Dialog_100_info = new Dialog(getContext());

        Dialog_100_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_100_info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Dialog_100_info.setCanceledOnTouchOutside(false);
        Dialog_100_info.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title = (TextView) Dialog_100_info.findViewById(R.id.TextView_Title);
        TextView TextView_Content = (TextView) Dialog_100_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_100_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.battery_finish);
        TextView_Content.setText(R.string.battery_finish2);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_100_info.dismiss();
            }
        });

        Dialog_100_info.show();
    }

    //提供 充電中無法跳轉Dialog
    private void Dialog_Not_Change_info() {
        // Held only locally, because nothing else needs to inspect it.
        Dialog Dialog_Not_Change_info = new Dialog(getContext());

        Dialog_Not_Change_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Not_Change_info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Dialog_Not_Change_info.setCanceledOnTouchOutside(false);
        Dialog_Not_Change_info.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title = (TextView) Dialog_Not_Change_info.findViewById(R.id.TextView_Title);
        TextView TextView_Content = (TextView) Dialog_Not_Change_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_Not_Change_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Alart);
        TextView_Content.setText(R.string.In_Charge_NoBack);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Not_Change_info.dismiss();
            }
        });

        Dialog_Not_Change_info.show();
    }

    //提供 中斷充電Dialog
    private void Clip_break_off() {
        Dialog_Clip_break_off = new Dialog(getContext());

        Dialog_Clip_break_off.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Clip_break_off.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Dialog_Clip_break_off.setCanceledOnTouchOutside(false);
        Dialog_Clip_break_off.setContentView(R.layout.dialog_infomation);

        // Closes the overlay before the dialog appears, since a stop is about to be sent.
        loadingShow.close();

        TextView TextView_Title = (TextView) Dialog_Clip_break_off.findViewById(R.id.TextView_Title);
        TextView TextView_Content = (TextView) Dialog_Clip_break_off.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_Clip_break_off.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Danger);
        TextView_Content.setText(R.string.clip_break_off);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Clip_break_off.dismiss();
            }
        });

        // StartCharging was cleared by fa02 before this call, so the button now shows Start.
        // cancelCharge then sends the stop, which repeats through fa01 replies until the device
        // confirms it.
        setBtn_Finish();
        cancelCharge();

        Dialog_Clip_break_off.show();
    }
}
