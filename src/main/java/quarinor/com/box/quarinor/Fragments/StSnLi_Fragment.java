/*
 * Drives the charging screen for the modes "St", "Sn" and "Li" selected by
 * MainActivity.GoFragment: it sends start and stop commands to the charger through
 * BleControlCallback.mController and shows the replies that arrive as local broadcasts on
 * "new-tasks". onCreateView binds the views and seeds the chart, onResume registers the receiver
 * and queues status reads on the shared BleControlCallback.handler, and onPause removes both.
 * Replies drive the rest: fa01 and fa02 reports update the readings, the charging state and the
 * dialogs, while a fa04/fa06 exchange pulls the stored curve from the charger in blocks of
 * ONE_SEND_COUNTER points into the static MpChartTool series. Charging state lives in the static
 * BleControlCallback.StartCharging, which the Finish button, alarms and the field 2 check in fa02
 * replies all change.
 */
package quarinor.com.box.quarinor.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.Tools.FA06Result;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Tools.AlarmNum;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.ChangeLanguage;
import quarinor.com.box.quarinor.Tools.LoadingShow;
import quarinor.com.box.quarinor.Tools.MpChartTool;
import quarinor.com.box.quarinor.Tools.ResetMPChart;
import quarinor.com.box.quarinor.Tools.ScreenShot;
import quarinor.com.box.quarinor.Tools.SetBattery;

import static com.velnetro.blecharger.BleController.W01;
import static com.velnetro.blecharger.BleController.W04;
import static com.velnetro.blecharger.ChargerCommands.Actions.READ;
import static com.velnetro.blecharger.ChargerCommands.Actions.WRITE;
import static com.velnetro.blecharger.ChargerCommands.Commands.fa01;
import static com.velnetro.blecharger.ChargerCommands.Commands.fa02;
import static com.velnetro.blecharger.ChargerCommands.Commands.fa04;
import static com.velnetro.blecharger.ChargerCommands.Commands.fa06;
import static com.velnetro.blecharger.ChargerCommands.Commands.fa15;
import static quarinor.com.box.quarinor.Tools.BleControlCallback.DeviceTypeId;

/**
 * Fragment whose views, flags and dialogs belong to one screen, while the chart series and record
 * counters it edits are static in MpChartTool and outlive it until ResetMPChart.ResetMP is called.
 */
public class StSnLi_Fragment extends Fragment {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 33;
    /**
     * Number of curve points per fa06 block: block n (1-based) covers series indexes (n-1)*50 up
     * to n*50-1, so block 3 holds indexes 100 to 149.
     */
    private static final int ONE_SEND_COUNTER = 50;
    /**
     * Last dialog of each kind; each show method builds a new Dialog and overwrites its field.
     */
    private Dialog Dialog_info, Dialog_Alarm_info, Dialog_100_info, Dialog_Clip_break_off;
    private RelativeLayout R_Back, R_Background, R_setting_bluetooth, R_setting_battery;
    private LinearLayout  L_Screenshot, L_Li_Enforce, L_Li_Enforce_Checked;
    private TextView TextView_Bar_Title,
            TextView_setting_bluetooth,
            TextView_setting_battery,
            Num_V, Num_C, Num_A, Num_T,
            Txt_chartingTime, Txt_alias;
    private Button Button_Finish;
    private Space Space_StSnLi;
    /**
     * St and Sn put currentCode, and Li puts liCode, as the second W01 argument in both start and
     * stop commands.
     */
    private int currentCode, liCode;
    /**
     * Li enforce option, ticked through the Dialog_Li_info confirmation or a "Y" argument; while
     * set, a "0" or "1" in field 2 of a report does not end the session, and a Li start also sends
     * W01(0, 0, 2).
     */
    private Boolean isLiEnforce = false;
    private ChangeLanguage changeLanguage;
    private LineChart lineChart;
    private LoadingShow loadingShow;
    /**
     * Cleared when a fa01 report taken during a session has field 2 of "0" or "1" and enforce is
     * off, and set again by any other value; a later fa02 reading with field 2 "0" ends the
     * session only while this is false.
     */
    private boolean System_charge = true;
    private String TAG = "StSnLi_Fragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_st_sn_li, container, false);
        changeLanguage = new ChangeLanguage(getContext());
        loadingShow = new LoadingShow(getContext());
        // Publishes this fragment's tag through the static MainActivity.TAG2.
        MainActivity.TAG2 = TAG;
        // findID must run first, since every call below reads the view fields it assigns, and
        // First needs lineChart from it.
        findID(rootView);
        mListener(rootView);
        setBtn_Finish();
        Who(rootView);
        First();
        // Runs after Who, so a "Y" argument overrides the unticked enforce layout that Who has
        // just shown.
        checkMain2This();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // Refreshes the button, since the static StartCharging may have changed while the fragment
        // was paused.
        setBtn_Finish();
        // Registered here and unregistered in onPause, so replies are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("new-tasks"));
        // With no connected device name ("none") no reads are sent.
        if (!BleControlCallback.DeviceName.equals("none")){
            try {
                // Immediate fa01 read; the later reads are posted on the shared handler with
                // growing delays so each goes out on its own, and onPause cancels any still
                // pending. Send failures are only printed.
                BleControlCallback.mController.Send(fa01, READ, DeviceTypeId);
            } catch (BleControllerException e) {
                e.printStackTrace();
            }

            // Li mode also reads fa15 at 300 ms and pushes the fa02 read back to 600 ms; the other
            // modes read fa02 at 300 ms.
            if (MainActivity.GoFragment.equals("Li")){

                BleControlCallback.handler.postDelayed(new Runnable(){
                    public void run() {
                        try {
                            BleControlCallback.mController.Send(fa15, READ, DeviceTypeId);
                        } catch (BleControllerException e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);

                BleControlCallback.handler.postDelayed(new Runnable(){
                    public void run() {
                        try {
                            BleControlCallback.mController.Send(fa02, READ, DeviceTypeId);
                        } catch (BleControllerException e) {
                            e.printStackTrace();
                        }
                    }
                }, 600);

            }else {
                BleControlCallback.handler.postDelayed(new Runnable(){
                    public void run() {
                        try {
                            BleControlCallback.mController.Send(fa02, READ, DeviceTypeId);
                        } catch (BleControllerException e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onPause() {
        Log.e(TAG,"onPause");
        super.onPause();
        // Passing null removes every pending Runnable and message on the shared handler, including
        // those posted elsewhere, so queued reads and curve requests do not fire while paused.
        BleControlCallback.handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy");
        // Calls ResetMPChart.ResetMP, the same reset used when a session stops, as the fragment is
        // destroyed.
        ResetMPChart.ResetMP();
        super.onDestroy();
    }

    private void checkMain2This(){

        // Expects an arguments Bundle; without the "Main2this_isLiEnforce" key the enforce state
        // stays as Who set it, and any value other than "Y" is ignored.
        if (getArguments().getString("Main2this_isLiEnforce") == null )return;

        if (getArguments().getString("Main2this_isLiEnforce").equals("Y")){
            isLiEnforce = true;
            L_Li_Enforce.setVisibility(View.GONE);
            L_Li_Enforce_Checked.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles every reply on "new-tasks": each has a "Cmd" extra naming the command and an "Info"
     * extra, which for readings is a comma-separated field list and for fa06 a FA06Result. The Cmd
     * checks are independent ifs, and Info is split again wherever a field is read.
     */
    private BroadcastReceiver  mMessageReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG,"Cmd:" + intent.getExtras().get("Cmd") + ", Info:" + intent.getExtras().get("Info"));
            if (intent.getExtras().get("Cmd").equals("fa03")) {
                // AlarmNum turns Info into an alarm number and mDialog shows its message, which
                // also stops an active session.
                mDialog(AlarmNum.AlarmSelectNum(intent.getExtras().get("Info").toString()));
            }

            if (intent.getExtras().get("Cmd").equals("fa01")){
                // fa01 Info is either the literal "Write", acknowledging a W01 write, or a status
                // report.
                if (intent.getExtras().get("Info").toString().equals("Write")) {
                    // Stops the pending check that loadingShow.CmdCheck started when the Finish
                    // button sent this write.
                    loadingShow.cancelPostDelay();
                    // After a start write, SetBattery.BatterySendW02 follows and the spinner
                    // closes; after a stop write the status is read back, and that report either
                    // closes the spinner or sends the stop again through cancelCharge.
                    if (BleControlCallback.StartCharging){
                        SetBattery.BatterySendW02();
                        loadingShow.close();
                    }else
                        try {
                            BleControlCallback.mController.Send(fa01, READ, BleControlCallback.DeviceTypeId);
                        } catch (BleControllerException e) {
                            e.printStackTrace();
                        }
                }else {
                    // During a session, field 2 of "0" or "1" clears System_charge unless enforce
                    // is on, and any other value sets it.
                    if (BleControlCallback.StartCharging){
                        if (intent.getExtras().get("Info").toString().split(",")[2].equals("0")
                                || (intent.getExtras().get("Info").toString().split(",")[2].equals("1"))){
                            if (!isLiEnforce){
                                System_charge = false;
                            }
                        }else {
                            System_charge = true;
                        }
                    }else {
                        // Outside a session, "0" or "1" is taken as stopped and closes the
                        // spinner; any other value repeats the stop command.
                        if (intent.getExtras().get("Info").toString().split(",")[2].equals("0")
                                || (intent.getExtras().get("Info").toString().split(",")[2].equals("1"))){
                            loadingShow.close();
                        }else {
                            cancelCharge();
                        }
                    }
                    // Field 3 goes through integer division by 6 before the division by 10.0, so
                    // the hours move in tenths: 125 gives 125/6 = 20 and then 2.0 Hr, while 5
                    // gives 0.0 Hr.
                    double chargeHours = (Integer.parseInt(intent.getExtras().get("Info").toString().split(",")[3]))/6/10.0;
                    Num_T.setText( chargeHours+ " Hr");
                    Txt_chartingTime.setText(chargeHours + " Hr");
                }
            }

            // fa02 is either a "Write" acknowledgement or a reading with voltage, current, Ah,
            // status and the charger's stored point count.
            if (intent.getExtras().get("Cmd").equals("fa02")){
                // Closes the spinner for both kinds of reply.
                loadingShow.close();
                if (intent.getExtras().get("Info").toString().equals("Write")){
                    // After a fa02 write, re-reads fa01 at 500 ms and fa02 at 2000 ms to pick up
                    // the new state.
                    BleControlCallback.handler.postDelayed(new Runnable(){
                        public void run() {
                            try {
                                BleControlCallback.mController.Send(fa01, READ, DeviceTypeId);
                            } catch (BleControllerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);

                    BleControlCallback.handler.postDelayed(new Runnable(){
                        public void run() {
                            try {
                                BleControlCallback.mController.Send(fa02, READ, DeviceTypeId);

                            } catch (BleControllerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);
                }else {
                    // Fields 2, 3 and 6 are in tenths: "123" in field 2 shows 12.3 V.
                    Num_V.setText( Double.valueOf(intent.getExtras().get("Info").toString().split(",")[2]) /10 + " V");
                    Num_C.setText( Double.valueOf(intent.getExtras().get("Info").toString().split(",")[3]) /10 + " A");
                    Num_A.setText( Double.valueOf(intent.getExtras().get("Info").toString().split(",")[6]) /10 + " Ah");


                    Log.e("fa02", "StartCharging = " + BleControlCallback.StartCharging+ ", " +
                            "RecordTotal = " + MpChartTool.RecordTotal + ", RecordNow = " + MpChartTool.RecordNow + ", " +
                            "values_V = " + MpChartTool.values_V.size() + ", values_C = " + MpChartTool.values_C.size() + ", " +
                            "values_A = " + MpChartTool.values_A.size());

                    // During a session St and Sn recolor from status field 0, while Li keeps its
                    // layout.
                    if (BleControlCallback.StartCharging){
                        if (MainActivity.GoFragment.equals("St") || MainActivity.GoFragment.equals("Sn")){
                            listenerFa02ChangeBackground(
                                    Integer.valueOf(
                                            intent.getExtras().get("Info").toString().split(",")[0]));
                        }

                        // Curve sync: field 7 is the number of points the charger holds, compared
                        // with RecordNow, the number already pulled by fa06. With nothing tracked
                        // yet, the total is taken and block 1 is requested after 1 s unless the
                        // total is still 0.
                        if (MpChartTool.RecordTotal == 0 && MpChartTool.RecordNow == 0){
                            MpChartTool.RecordTotal = Integer.valueOf(intent.getExtras().get("Info").toString().split(",")[7]);
                            BleControlCallback.handler.postDelayed(new Runnable(){
                                public void run() {
                                    if (MpChartTool.RecordTotal != 0 ){
                                        CreateRecord();
                                    }
                                }
                            }, 1000);

                        }else if (MpChartTool.RecordTotal > MpChartTool.RecordNow){
                            // Behind the charger, for example total 130 and RecordNow 100: the
                            // total is refreshed and CreateRecord requests block 3, which starts
                            // at index 100.
                            MpChartTool.RecordTotal = Integer.valueOf(intent.getExtras().get("Info").toString().split(",")[7]);
                            CreateRecord();
                        }else if (MpChartTool.RecordTotal == MpChartTool.RecordNow){
                            // Caught up: only the total is refreshed.
                            MpChartTool.RecordTotal = Integer.valueOf(intent.getExtras().get("Info").toString().split(",")[7]);
                        }else {
                            // RecordNow is above the charger's total, so all three series and
                            // RecordNow are cleared; the next reading with a total above 0 then
                            // restarts the pull from block 1.
                            MpChartTool.values_V.clear();
                            MpChartTool.values_C.clear();
                            MpChartTool.values_A.clear();
                            MpChartTool.RecordNow = 0;
                            MpChartTool.RecordTotal = Integer.valueOf(intent.getExtras().get("Info").toString().split(",")[7]);
                        }
                    }else {
                        // Outside a session St and Sn take the default colors for status 1, and
                        // both counters return to 0 so the next session starts in the both-zero
                        // case.
                        if (MainActivity.GoFragment.equals("St") || MainActivity.GoFragment.equals("Sn")){
                            listenerFa02ChangeBackground(1);
                        }
                        MpChartTool.RecordTotal = 0;
                        MpChartTool.RecordNow = 0;
                    }

                    if (BleControlCallback.StartCharging){
                        // Field 5 of "100" opens the completion dialog at most once per
                        // MainActivity.completedTimeLong ms, and not while the last one created is
                        // still showing.
                        if (intent.getExtras().get("Info").toString().split(",")[5].equals("100")) {
                            if (System.currentTimeMillis() - MainActivity.completedTime > MainActivity.completedTimeLong){
                                MainActivity.completedTime = System.currentTimeMillis();
                                if (Dialog_100_info != null){
                                    if(!Dialog_100_info.isShowing())
                                        Dialog_100_info();
                                }else
                                    Dialog_100_info();
                            }
                        }
                        // Field 2 of "0" ends the session only if System_charge is false and
                        // enforce is off: StartCharging drops, the chart resets and Clip_break_off
                        // sends the stop command.
                        if (intent.getExtras().get("Info").toString().split(",")[2].equals("0")){
                            if (!System_charge){
                                if (!isLiEnforce) {
                                    BleControlCallback.StartCharging = false;
                                    ResetMPChart.ResetMP();
                                    Clip_break_off();
                                }
                            }
                        }
                    }
                }
            }

            // fa04 acknowledges the block request sent by CreateRecord; the block is then read
            // with fa06, but only while a session is active.
            if (intent.getExtras().get("Cmd").equals("fa04")){
                Log.e("send command 999999", "fa04 callback StartCharging = " + BleControlCallback.StartCharging);
                if (!BleControlCallback.StartCharging)return;
                try {
                    BleControlCallback.mController.Send(fa06,READ,DeviceTypeId);
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }
            }

            if (intent.getExtras().get("Cmd").equals("fa06")){
                FA06Result fa06Result = (FA06Result) intent.getExtras().getSerializable("Info");
                // CurveBlockNumber is 1-based, and result i lands at series index i +
                // blockIndex*ONE_SEND_COUNTER, so i = 4 in block 3 goes to index 104.
                int blockIndex = fa06Result.getCurveBlockNumber() - 1;

                for ( int i = 0; i < fa06Result.getResult().size() ; i ++){
                    Log.e("fa06Result","CurveBlockNumber = " + fa06Result.getCurveBlockNumber()
                            + ", size = " + fa06Result.getResult().size()
                            + ", i = " + i
                            + ", Voltage = " + fa06Result.getResult().get(i).getVoltage()
                            + ", Current = " + fa06Result.getResult().get(i).getCurrent()
                            + ", AH = " + fa06Result.getResult().get(i).getAH());

                    // Indexes already present are overwritten, which replaces the (0,0) seed from
                    // First at index 0 and the points of a block fetched again; new indexes are
                    // appended. Voltage, current and Ah are all divided by 10.
                    if (i + (blockIndex*ONE_SEND_COUNTER) < MpChartTool.values_V.size()){
                        MpChartTool.values_V.set(i + (blockIndex*ONE_SEND_COUNTER)
                                , new Entry(i + (blockIndex*ONE_SEND_COUNTER)
                                , Float.valueOf(fa06Result.getResult().get(i).getVoltage()) /10f));
                        MpChartTool.values_C.set(i + (blockIndex*ONE_SEND_COUNTER)
                                , new Entry(i + (blockIndex*ONE_SEND_COUNTER)
                                , Float.valueOf(fa06Result.getResult().get(i).getCurrent()) /10f));
                        MpChartTool.values_A.set(i + (blockIndex*ONE_SEND_COUNTER)
                                , new Entry(i + (blockIndex*ONE_SEND_COUNTER)
                                , Float.valueOf(fa06Result.getResult().get(i).getAH()) /10f));
                    }else {
                        MpChartTool.values_V.add(new Entry(i + (blockIndex*ONE_SEND_COUNTER), Float.valueOf(fa06Result.getResult().get(i).getVoltage()) /10f));
                        MpChartTool.values_C.add(new Entry(i + (blockIndex*ONE_SEND_COUNTER), Float.valueOf(fa06Result.getResult().get(i).getCurrent()) /10f));
                        MpChartTool.values_A.add(new Entry(i + (blockIndex*ONE_SEND_COUNTER), Float.valueOf(fa06Result.getResult().get(i).getAH()) /10f));
                    }
                }
                // Redraws with the merged series before deciding whether to continue.
                MpChartTool.CreateLineChart(lineChart);
                // RecordNow becomes the end of this block: 20 results in block 3 give 20 + 100 =
                // 120.
                MpChartTool.RecordNow = fa06Result.getResult().size() + blockIndex*ONE_SEND_COUNTER;
                Log.e("fa06Result","RecordNow = " + MpChartTool.RecordNow + ", RecordTotal = " + MpChartTool.RecordTotal);

                // Requests the next block while still behind, which keeps the loop CreateRecord,
                // fa04 write, fa04 reply, fa06 read, this branch going until RecordNow reaches
                // RecordTotal.
                if(MpChartTool.RecordNow < MpChartTool.RecordTotal){
                    CreateRecord();
                }
            }
        }};

    /**
     * Returns the 1-based block that contains index Now, or -1 when Total is not above Now. Now =
     * 120 gives 120/50 + 1 = 3, so block 3 is fetched again and its first 20 points overwrite the
     * stored ones; Now = 0 gives block 1.
     */
    private int checkTotalAndNowNum(int Total, int Now){
        int nextBlock = -1;
        if (Total > Now){
            nextBlock = (Now/ONE_SEND_COUNTER) + 1;
        }

        return nextBlock;
    }

    /**
     * Asks the charger for the next curve block with a fa04 write, and sends nothing once caught
     * up. The reply arrives as Cmd fa04 in the receiver, which then reads the block with fa06.
     */
    private void CreateRecord(){
        if (checkTotalAndNowNum(MpChartTool.RecordTotal, MpChartTool.RecordNow) < 0) return;

        try {
            // The third W04 argument is the block number, computed again from the same static
            // counters that passed the check above.
            BleControlCallback.mController.Send(fa04, WRITE, DeviceTypeId,
                    W04(0x00
                            , 0x55
                            , checkTotalAndNowNum(MpChartTool.RecordTotal, MpChartTool.RecordNow)));
        } catch (BleControllerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the three static series over with one (0,0) point each and draws them, so the chart
     * has data before any block arrives; block 1 later overwrites that point at index 0.
     */
    private void First(){
        MpChartTool.values_V.clear();
        MpChartTool.values_C.clear();
        MpChartTool.values_A.clear();

        MpChartTool.values_V.add(new Entry(0, 0));
        MpChartTool.values_C.add(new Entry(0, 0));
        MpChartTool.values_A.add(new Entry(0, 0));
        MpChartTool.CreateLineChart(lineChart);
    }

    /**
     * 搜尋 UI id
     * @param view
     */
    public void findID(View view){
        R_Back = (RelativeLayout)view.findViewById(R.id.R_Back);
        R_Background = (RelativeLayout)view.findViewById(R.id.R_Background);
        R_setting_bluetooth = (RelativeLayout)view.findViewById(R.id.R_setting_bluetooth);
        R_setting_battery = (RelativeLayout)view.findViewById(R.id.R_setting_battery);

        L_Screenshot = (LinearLayout)view.findViewById(R.id.L_Screenshot);
        L_Li_Enforce = (LinearLayout)view.findViewById(R.id.L_Li_Enforce);
        L_Li_Enforce_Checked = (LinearLayout)view.findViewById(R.id.L_Li_Enforce_Checked);

        TextView_Bar_Title = (TextView)view.findViewById(R.id.TextView_Bar_Title);
        Button_Finish = (Button) view.findViewById(R.id.Button_Finish);
        Num_V = (TextView)view.findViewById(R.id.Num_V);
        Num_C = (TextView)view.findViewById(R.id.Num_C);
        Num_A = (TextView)view.findViewById(R.id.Num_A);
        Num_T = (TextView)view.findViewById(R.id.Num_T);
        Txt_chartingTime = (TextView)view.findViewById(R.id.Txt_chartingTime);
        TextView_setting_bluetooth = (TextView)view.findViewById(R.id.TextView_setting_bluetooth);
        TextView_setting_battery = (TextView)view.findViewById(R.id.TextView_setting_battery);

        Space_StSnLi = (Space)view.findViewById(R.id.Space_StSnLi);
        lineChart = (LineChart) view.findViewById(R.id.chatOption1);
        Txt_alias = (TextView)view.findViewById(R.id.Txt_alias);
    }

    /**
     * UI 按鍵功能
     * @param view
     */
    public void mListener(View view){
        // Leaving is refused during a session; otherwise this screen is replaced by
        // SettingCharging_Fragment.
        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BleControlCallback.StartCharging){
                    Dialog_Not_Change_info();
                }
                else {
                    go2SettingCharging_Fragment();
                }
            }
        });

        L_Screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the click only asks for it, and
                // onRequestPermissionsResult takes the screenshot once it is granted.
                if (!checkPermissions()) {
                    requestStoragePermission();
                }else {
                    ScreenShot.takeScreenshot(getActivity());
                }
            }
        });

        // Shows the connected device name; with "none" the layout's own text stays.
        if (!BleControlCallback.DeviceName.equals("none")){
            TextView_setting_bluetooth.setText(BleControlCallback.DeviceName);
        }

        Button_Finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("StartCharging","click before:"+ BleControlCallback.StartCharging);
                // Flips the session state before any command is built, so the branches below read
                // the new value: true means a start was just requested.
                if (BleControlCallback.StartCharging){
                    BleControlCallback.StartCharging = false;
                    ResetMPChart.ResetMP();

                }else{
                    BleControlCallback.StartCharging = true;
                    // Zeroed counters send the next fa02 reading into the both-zero case, which
                    // starts the curve pull.
                    MpChartTool.RecordNow = 0;
                    MpChartTool.RecordTotal = 0;
                }
                Log.e("StartCharging","click after:"+ BleControlCallback.StartCharging);
                setBtn_Finish();
                // SetBatteryInfoDetail must hold at least six comma-separated integers. Fields 4
                // and 5 are kept in currentCode and liCode, which cancelCharge reuses. Until this
                // button has been clicked both are 0.
                String[] infoArr = BleControlCallback.SetBatteryInfoDetail.split(",");
                currentCode = Integer.parseInt(infoArr[4]);
                liCode = Integer.parseInt(infoArr[5]);
                // The first W01 argument selects the action: 2 starts St, 3 starts Sn, 8 starts
                // Li, and 1 stops in every mode. A GoFragment value outside these cases sends
                // nothing, though StartCharging has already flipped.
                switch (MainActivity.GoFragment){
                    case "St":
                        try {
                            if (BleControlCallback.StartCharging){
                                Log.e("fa01","fa01:2," + currentCode + ",0");
                                BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(2, currentCode, 0x00));
                                // The spinner stays up until the fa01 "Write" reply cancels the
                                // CmdCheck and closes it, or a fa02 reply closes it.
                                loadingShow.show();
                                loadingShow.CmdCheck(fa01, WRITE, DeviceTypeId, W01(2, currentCode, 0x00));
                            }else{
                                Log.e("fa01","fa01:1," + currentCode + ",0");
                                BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(1, currentCode, 0x00));
                                loadingShow.show();
                                loadingShow.CmdCheck(fa01, WRITE, DeviceTypeId, W01(1, currentCode, 0x00));
                            }
                        } catch (BleControllerException e) {

                            Log.e("BleControllerException ", "" + e);
                            e.printStackTrace();
                        }
                        break;
                    case "Sn":
                        try {
                            if (BleControlCallback.StartCharging){
                                BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(3, currentCode, 0x00));
                                loadingShow.show();
                                loadingShow.CmdCheck(fa01, WRITE, DeviceTypeId, W01(3, currentCode, 0x00));
                            }else{
                                BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(1, currentCode, 0x00));
                                loadingShow.show();
                                loadingShow.CmdCheck(fa01, WRITE, DeviceTypeId, W01(1, currentCode, 0x00));
                            }
                        } catch (BleControllerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "Li":
                        try {
                            if (BleControlCallback.StartCharging){
                                BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(8, liCode, 0x00));
                                loadingShow.show();
                                loadingShow.CmdCheck(fa01, WRITE, DeviceTypeId, W01(8, liCode, 0x00));
                                // With enforce on, a second W01(0, 0, 2) write follows 300 ms
                                // after the Li start.
                                if (isLiEnforce){
                                    BleControlCallback.handler.postDelayed(new Runnable(){
                                        public void run() {
                                            try {
                                                BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(0, 0, 2));
                                            } catch (BleControllerException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 300);
                                }
                            }else{
                                BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(1, liCode, 0x00));
                                loadingShow.show();
                                loadingShow.CmdCheck(fa01, WRITE, DeviceTypeId, W01(1, liCode, 0x00));
                            }
                        } catch (BleControllerException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Clicked after every toggle, whatever the mode.
                MainActivity.Btn_jump.performClick();
            }
        });


        // 24V selects the red background and button set; any other Volt value uses blue.
        if (BleControlCallback.Volt.equals("24V")){
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
            Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
        }else {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
            Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten));
        }
    }

    /**
     * Recolors for a fa02 status: 24V is always red, otherwise status 3 gives red and any other
     * status blue; the button shows Exit with the close image during a session and Start with the
     * start image otherwise. The receiver passes status field 0 during a session and 1 outside it.
     */
    private void listenerFa02ChangeBackground(int fa02Status){
        if (BleControlCallback.StartCharging){
            Button_Finish.setText(R.string.Exit_Charging);
            if (BleControlCallback.Volt.equals("24V")){
                R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4_close));
            }else {
                if (fa02Status == 3){
                    R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
                    Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4_close));
                }else {
                    R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
                    Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_close));
                }

            }
        }else {
            Button_Finish.setText(R.string.Start_Charging);
            if (BleControlCallback.Volt.equals("24V")){
                R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
            }else {
                if (fa02Status == 3){
                    R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
                    Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
                }else {
                    R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
                    Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten));
                }

            }
        }
    }

    /**
     * Fills the title, alias and battery label for the current mode; the battery label changes
     * only when SetBatteryInfo is non-empty, with a Li-specific translation in Li mode.
     */
    private void Who(View view){
        L_Screenshot.setVisibility(View.VISIBLE);
        Txt_alias.setText(BleControlCallback.ConfigAlias);
        switch (MainActivity.GoFragment){
            case "St":
                TextView_Bar_Title.setText(R.string.Standard_Charging);

                Space_StSnLi.setVisibility(View.VISIBLE);

                if (!BleControlCallback.SetBatteryInfo.equals("")) {
                    TextView_setting_battery.setText(changeLanguage.batterylanguageTrans());
                }
                break;
            case "Sn":
                TextView_Bar_Title.setText(R.string.Snow_Charging);
                Space_StSnLi.setVisibility(View.VISIBLE);
                if (!BleControlCallback.SetBatteryInfo.equals("")) {
                    TextView_setting_battery.setText(changeLanguage.batterylanguageTrans());
                }
                break;
            case "Li":
                TextView_Bar_Title.setText(R.string.Li_Charging);
                Space_StSnLi.setVisibility(View.GONE);
                if (!BleControlCallback.SetBatteryInfo.equals("")) {
                    TextView_setting_battery.setText(changeLanguage.batterylanguageTransLi());
                }
                // isLiEnforce is still false here during onCreateView; checkMain2This may tick it
                // afterwards.
                if (isLiEnforce){
                    L_Li_Enforce.setVisibility(View.GONE);
                    L_Li_Enforce_Checked.setVisibility(View.VISIBLE);
                }else {
                    L_Li_Enforce.setVisibility(View.VISIBLE);
                    L_Li_Enforce_Checked.setVisibility(View.GONE);
                }

                // Ticking needs the danger confirmation, and both directions are refused during a
                // session.
                L_Li_Enforce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BleControlCallback.StartCharging)
                            Dialog_Not_Change_info();
                        else
                            Dialog_Li_info(view);
                    }
                });

                L_Li_Enforce_Checked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BleControlCallback.StartCharging){
                            Dialog_Not_Change_info();
                        }else {
                            // Unticking takes effect at once, without a dialog.
                            L_Li_Enforce_Checked.setVisibility(View.GONE);
                            L_Li_Enforce.setVisibility(View.VISIBLE);
                            isLiEnforce = false;
                        }

                    }
                });
                break;
        }

    }

    /**
     * Syncs only the button's text and image with StartCharging and Volt; unlike
     * listenerFa02ChangeBackground it leaves R_Background alone.
     */
    private void setBtn_Finish(){
        if (BleControlCallback.StartCharging){
            Button_Finish.setText(R.string.Exit_Charging);
            if (BleControlCallback.Volt.equals("24V")){
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4_close));
            }else {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_close));
            }
        }else {
            Button_Finish.setText(R.string.Start_Charging);
            if (BleControlCallback.Volt.equals("24V")){
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
            }else {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten));
            }
        }
    }

    /**
     * Sends the stop command (W01 first argument 1) for the current mode, using the currentCode or liCode
     * stored at the last Finish click.
     */
    private void cancelCharge(){
        // Called when a fa01 report outside a session shows field 2 other than "0" or "1", and
        // from Clip_break_off; an unknown mode sends nothing and send errors are only printed.
        switch (MainActivity.GoFragment){
            case "St":
                try {
                    Log.e(TAG + ":cancelCharge","fa01:1," + currentCode + ",0");
                    BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(1, currentCode, 0x00));
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }
                break;
            case "Sn":
                try {
                    BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(1, currentCode, 0x00));
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }
                break;
            case "Li":
                try {
                    BleControlCallback.mController.Send(fa01, WRITE, DeviceTypeId, W01(1, liCode, 0x00));
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only Enter ticks enforce and swaps the layouts; closing the dialog any other way leaves
     * isLiEnforce false.
     */
    private void Dialog_Li_info(View view){
        Dialog_info = new Dialog(getContext());
        Dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_info.setCanceledOnTouchOutside(false);
        Dialog_info.setContentView(R.layout.dialog_infomation);

        TextView Dialog_Title = Dialog_info.findViewById(R.id.TextView_Title);
        TextView Dialog_Content = Dialog_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = Dialog_info.findViewById(R.id.Dialog_Enter);
        Dialog_Title.setText(R.string.Danger);
        Dialog_Content.setText(R.string.Danger_Li_info);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_info.dismiss();
                L_Li_Enforce.setVisibility(View.GONE);
                L_Li_Enforce_Checked.setVisibility(View.VISIBLE);
                isLiEnforce = true;
            }
        });

        Dialog_info.show();
    }

    private boolean checkPermissions() {
        // Checks WRITE_EXTERNAL_STORAGE, the permission the screenshot click waits for.
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // Fragment.requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // An empty result array, as on an interrupted request, counts as denied and shows
                // the save_fail toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ScreenShot.takeScreenshot(getActivity());
                } else {
                    Toast.makeText(getContext(),getString(R.string.save_fail) , Toast.LENGTH_SHORT).show();

                }
                break;
            }
        }
    }

    private void go2SettingCharging_Fragment(){
        Log.v(getClass().getName(),"go2SettingCharging_Fragment");
        // Replaces the main container without adding to the back stack.
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,new SettingCharging_Fragment()).commit();
    }

    /**
     * Maps alarm numbers 1 to 10 to their messages; any other number leaves the text empty and no
     * dialog is shown.
     */
    private void mDialog(int Alarmnum){
        String Alarmcontent = "";
        switch (Alarmnum){
            case 1:
                Alarmcontent = getString(R.string.alarm1);
                break;
            case 2:
                Alarmcontent = getString(R.string.alarm2);
                break;
            case 3:
                Alarmcontent = getString(R.string.alarm3);
                break;
            case 4:
                Alarmcontent = getString(R.string.alarm4);
                break;
            case 5:
                Alarmcontent = getString(R.string.alarm5);
                break;
            case 6:
                Alarmcontent = getString(R.string.alarm6);
                break;
            case 7:
                Alarmcontent = getString(R.string.alarm7);
                break;
            case 8:
                Alarmcontent = getString(R.string.alarm8);
                break;
            case 9:
                Alarmcontent = getString(R.string.alarm9);
                break;
            case 10:
                Alarmcontent = getString(R.string.alarm10);
                break;
        }

        if (!"".equals(Alarmcontent)){
            Dialog_Alarm_info(Alarmcontent);
        }
    }

    private void Dialog_Alarm_info(String Alarmcontent){

        Dialog_Alarm_info = new Dialog(getContext());
        // Enter closes the dialog it belongs to, even after a newer alarm has replaced the field.
        final Dialog alarmDialog = Dialog_Alarm_info;
        Dialog_Alarm_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Alarm_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_Alarm_info.setCanceledOnTouchOutside(false);
        Dialog_Alarm_info.setContentView(R.layout.dialog_infomation);

        TextView Dialog_Title = Dialog_Alarm_info.findViewById(R.id.TextView_Title);
        TextView Dialog_Content = Dialog_Alarm_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = Dialog_Alarm_info.findViewById(R.id.Dialog_Enter);
        Dialog_Title.setText(R.string.Danger);
        Dialog_Content.setText(Alarmcontent);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });
        // An alarm during a session clicks Finish, which flips StartCharging off and sends the
        // stop command for the mode before the dialog shows.
        if (BleControlCallback.StartCharging){
            Button_Finish.performClick();
        }
        Dialog_Alarm_info.show();
    }

    /**
     * Completion notice; the receiver checks isShowing on the last one created before opening
     * another.
     */
    private void Dialog_100_info(){

        Dialog_100_info = new Dialog(getContext());
        Dialog_100_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_100_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_100_info.setCanceledOnTouchOutside(false);
        Dialog_100_info.setContentView(R.layout.dialog_infomation);

        TextView Dialog_Title = Dialog_100_info.findViewById(R.id.TextView_Title);
        TextView Dialog_Content = Dialog_100_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = Dialog_100_info.findViewById(R.id.Dialog_Enter);
        Dialog_Title.setText(R.string.battery_finish);
        Dialog_Content.setText(R.string.battery_finish2);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_100_info.dismiss();
            }
        });

        Dialog_100_info.show();

    }

    /**
     * The receiver has already set StartCharging false, so setBtn_Finish switches the button back
     * to Start, and cancelCharge then sends the stop command before the warning shows.
     */
    private void Clip_break_off(){

        Dialog_Clip_break_off = new Dialog(getContext());
        Dialog_Clip_break_off.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Clip_break_off.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_Clip_break_off.setCanceledOnTouchOutside(false);
        Dialog_Clip_break_off.setContentView(R.layout.dialog_infomation);

        // Closes any spinner left from an earlier write.
        loadingShow.close();

        TextView Dialog_Title = Dialog_Clip_break_off.findViewById(R.id.TextView_Title);
        TextView Dialog_Content = Dialog_Clip_break_off.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = Dialog_Clip_break_off.findViewById(R.id.Dialog_Enter);
        Dialog_Title.setText(R.string.Danger);
        Dialog_Content.setText(R.string.clip_break_off);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Clip_break_off.dismiss();
            }
        });
        setBtn_Finish();
        cancelCharge();
        Dialog_Clip_break_off.show();
    }

    /**
     * Shown when leaving or changing enforce is tried during a session; held in a local variable,
     * since no other method refers to it.
     */
    private void Dialog_Not_Change_info(){

        final Dialog Dialog_Not_Change_info = new Dialog(getContext());
        Dialog_Not_Change_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Not_Change_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_Not_Change_info.setCanceledOnTouchOutside(false);
        Dialog_Not_Change_info.setContentView(R.layout.dialog_infomation);

        TextView Dialog_Title = Dialog_Not_Change_info.findViewById(R.id.TextView_Title);
        TextView Dialog_Content = Dialog_Not_Change_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = Dialog_Not_Change_info.findViewById(R.id.Dialog_Enter);
        Dialog_Title.setText(R.string.Alart);
        Dialog_Content.setText(R.string.In_Charge_NoBack);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Not_Change_info.dismiss();
            }
        });

        Dialog_Not_Change_info.show();

    }

}
