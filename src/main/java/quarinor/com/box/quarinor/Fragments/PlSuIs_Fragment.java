/*
 * Drives the charging screen for the three modes that MainActivity.GoFragment selects ("Pl", "Su",
 * "Is"). It lays out the screen for the mode and starts and stops charging by writing fa01
 * commands through the shared BleControlCallback.mController. Charger replies arrive as local
 * broadcasts on "new-tasks", which are handled only between onResume and onPause, and each Cmd
 * extra triggers the next step, such as reading fa01 back after a write. The charging state lives
 * in the static BleControlCallback.StartCharging, which the Finish button, the dialogs and the
 * receiver all read and change. Curve history is fetched in blocks: CreateRecord writes fa04, its
 * reply triggers an fa06 read, and each fa06 result is merged into the static MpChartTool lists
 * until RecordNow reaches RecordTotal.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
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
import quarinor.com.box.quarinor.Tools.AlarmNum;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.ChangeLanguage;
import quarinor.com.box.quarinor.Tools.LoadingShow;
import quarinor.com.box.quarinor.Tools.MpChartTool;
import quarinor.com.box.quarinor.Tools.ScreenShot;
import quarinor.com.box.quarinor.Tools.SetBattery;

import org.apache.commons.lang.StringUtils;

/**
 * Most of the state this screen uses is static in BleControlCallback, MainActivity and
 * MpChartTool, so a newly created instance takes up an ongoing charge: setBtn_Finish shows the
 * current StartCharging, and the fa02 handler carries on the record fetch.
 */
public class PlSuIs_Fragment extends Fragment {
    /**
     * Request code for the external storage permission.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 33;

    /**
     * Fragment key of the supply mode.
     **/
    public static final String SUPPLY_MODE = "Su";
    /**
     * Number of curve entries in one block. checkTotalAndNowNum divides by it to choose a block,
     * and the fa06 handler multiplies by it to place entries; with 50, block 3 covers positions
     * 100 to 149.
     */
    private static final int ONE_SEND_COUNTER = 50;
    /**
     * Relative layouts
     **/
    private RelativeLayout R_Back, R_setting_battery, R_setting_bluetooth, RL_lineChart;

    /**
     * Linear layouts
     **/
    private LinearLayout L_Screenshot, L_Li_Enforce, L_Li_Enforce_Checked, L_Is_Enforce;

    /**
     * TextView
     **/
    private TextView Num_V, Num_C, Num_A, Num_T, TextView_Bar_Title, TextView_setting_battery, TextView_setting_bluetooth,
            Txt_Voltage, Txt_Current, Txt_chartingTime, Txt_alias;

    /**
     * Used as the log tag and also copied into MainActivity.TAG2 when the view is created.
     */
    private String TAG = "PlSuIs_Fragment";

    /**
     * Button
     **/
    private Button Button_Finish;

    /**
     * ImageView
     **/
    private ImageView imageView;

    /**
     * Battery setting value sent with the fa01 write command.
     **/
    private int currentCode;

    /**
     * Space
     **/
    private Space Space_PlCuIs;

    /**
     * Dialog
     **/
    private Dialog Dialog_info,
            Dialog_Alarm_info,
            Dialog_100_info,
            Dialog_Clip_break_off;

    /**
     * LineChart
     **/
    private LineChart lineChart;

    /**
     * Supply mode Li is confirmed.
     **/
    private Boolean isLiEnforce_Su = false;

    /**
     * Whether the charger reports a running charge state.
     **/
    private boolean System_charge = true;

    /**
     * Progress overlay shown while an fa01 write waits to be confirmed. CmdCheck is given the same
     * command that was sent, and the receiver calls cancelPostDelay and close when the matching
     * replies arrive.
     */
    private LoadingShow loadingShow;

    /**
     * Supplies the localized battery label that mListener shows in TextView_setting_battery.
     */
    private ChangeLanguage changeLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: findID must fill the view fields before mListener, Who, setBtn_Finish and
     * First use them, and First resets the shared chart lists before any fa06 data can arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layoutListener for this fragment
        View mView = inflater.inflate(R.layout.fragment_pl_su_is, container, false);
        changeLanguage = new ChangeLanguage(getContext());
        loadingShow = new LoadingShow(this.getContext());
        MainActivity.TAG2 = TAG;
        findID(mView);
        mListener(mView);
        Who(mView);
        setBtn_Finish();
        First();
        return mView;
    }

    /**
     * The receiver is registered before the fa02 read is sent, so it can catch the reply. The read
     * is skipped when DeviceName is "none".
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("new-tasks"));

        if (!BleControlCallback.DeviceName.equals("none")) {
            try {
                BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
            } catch (BleControllerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After unregistering here, charger replies that arrive while the fragment is paused are not
     * handled by this screen.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDestroy() {
        //Automatically cancel the lithium battery function of the power supply mode when leaving this charging page.
        isLiEnforce_Su = false;
        super.onDestroy();
    }

    /**
     * Use findViewById.
     * @param view
     */
    public void findID(View view) {
        R_Back = (RelativeLayout) view.findViewById(R.id.R_Back);
        R_setting_bluetooth = (RelativeLayout) view.findViewById(R.id.R_setting_bluetooth);
        R_setting_battery = (RelativeLayout) view.findViewById(R.id.R_setting_battery);
        RL_lineChart = (RelativeLayout) view.findViewById(R.id.RL_lineChart);

        L_Screenshot = (LinearLayout) view.findViewById(R.id.L_Screenshot);
        L_Li_Enforce = (LinearLayout) view.findViewById(R.id.L_Li_Enforce);
        L_Li_Enforce_Checked = (LinearLayout) view.findViewById(R.id.L_Li_Enforce_Checked);
        L_Is_Enforce = (LinearLayout) view.findViewById(R.id.L_Is_Enforce);

        TextView_Bar_Title = (TextView) view.findViewById(R.id.TextView_Bar_Title);

        Button_Finish = (Button) view.findViewById(R.id.Button_Finish);

        Num_V = (TextView) view.findViewById(R.id.Num_V);
        Num_C = (TextView) view.findViewById(R.id.Num_C);
        Num_A = (TextView) view.findViewById(R.id.Num_A);
        Num_T = (TextView) view.findViewById(R.id.Num_T);
        Txt_chartingTime = (TextView) view.findViewById(R.id.Txt_chartingTime);
        TextView_setting_bluetooth = (TextView) view.findViewById(R.id.TextView_setting_bluetooth);
        TextView_setting_battery = (TextView) view.findViewById(R.id.TextView_setting_battery);

        imageView = (ImageView) view.findViewById(R.id.imageView);
        Space_PlCuIs = (Space) view.findViewById(R.id.Space_PlCuIs);

        // The chart view has the id chatOption1. It is the view that First and the fa06 handler
        // pass to MpChartTool.CreateLineChart.
        lineChart = (LineChart) view.findViewById(R.id.chatOption1);
        Txt_alias = (TextView) view.findViewById(R.id.Txt_alias);

        Txt_Voltage = (TextView) view.findViewById(R.id.Txt_voltage);
        Txt_Current = (TextView) view.findViewById(R.id.Txt_current);


    }

    public void mListener(View view) {
        // Leaving is refused with a dialog while StartCharging is true. Otherwise this fragment is
        // replaced by SettingCharging_Fragment.
        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Jump to selection page unless charging.
                if (BleControlCallback.StartCharging) {
                    Dialog_Not_Change_info();
                } else {
                    go2SettingCharging_Fragment();
                }
            }
        });

        // Without WRITE_EXTERNAL_STORAGE the screenshot is put off: onRequestPermissionsResult
        // takes it once the permission is granted.
        L_Screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkPermissions()) {
                    requestStoragePermission();
                } else {
                    ScreenShot.takeScreenshot(getActivity());
                }
            }

        });

        // In each mode, a press stops with a W01 write when StartCharging is true. Starting goes
        // through a confirmation dialog in Pl and Is, but Su starts at once. StartCharging and the
        // button look are switched before the command is sent.
        Button_Finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //function of charging.
                Log.e("currentCode", "" + currentCode);
                // A GoFragment value other than Pl, Su or Is sends nothing, but the press still
                // reaches the Btn_jump click at the end.
                switch (MainActivity.GoFragment) {
                    case "Pl":
                        //plus charge.
                        if (BleControlCallback.StartCharging) {
                            //function of stop plus charge.
                            BleControlCallback.StartCharging = false;
                            setBtn_Finish();
                            try {
                                // Stopping sends W01 with first argument 1 and the battery value
                                // currentCode, as cancelCharge does. The ISS stop below uses 2
                                // instead.
                                BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(1, currentCode, 0));

                                // The overlay is shown and CmdCheck is armed with the same fa01
                                // write. The fa01 Write reply in mMessageReceiver cancels that
                                // check and, because StartCharging is now false, reads fa01 back
                                // to confirm the stop.
                                loadingShow.show();
                                loadingShow.CmdCheck(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(1, currentCode, 0));
                            } catch (BleControllerException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //function of start plus charge.
                            Dialog_Plus_info(view);
                        }
                        break;
                    case "Su":
                        //supply charge.
                        if (BleControlCallback.StartCharging) {
                            BleControlCallback.StartCharging = false;
                            setBtn_Finish();
                            try {
                                BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(1, currentCode, 0));
                                loadingShow.show();
                                loadingShow.CmdCheck(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(1, currentCode, 0));
                            } catch (BleControllerException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Unlike Pl and Is, supply mode has no confirmation dialog at start.
                            // Its warning is given earlier, in Dialog_Li_info, when the lithium
                            // option is turned on.
                            BleControlCallback.StartCharging = true;
                            setBtn_Finish();
                            // Both branches send the same W01(5, currentCode, 0) start command and
                            // differ only in the delayed flag write that follows.
                            if (!isLiEnforce_Su) {
                                try {
                                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(5, currentCode, 0));
                                    loadingShow.show();
                                    loadingShow.CmdCheck(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(5, currentCode, 0));
                                } catch (BleControllerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(5, currentCode, 0));
                                    loadingShow.show();
                                    loadingShow.CmdCheck(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(5, currentCode, 0));
                                } catch (BleControllerException e) {
                                    e.printStackTrace();
                                }
                                //send the lithium enforce flag shortly after the mode command.
                                BleControlCallback.handler.postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            // Only the third argument is set in this write; it
                                            // carries the flag chosen with the lithium option.
                                            BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(0, 0, 1));
                                        } catch (BleControllerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 300);
                            }
                        }
                        break;
                    case "Is":
                        // ISS
                        if (BleControlCallback.StartCharging) {
                            BleControlCallback.StartCharging = false;
                            setBtn_Finish();
                            try {
                                BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(2, currentCode, 0));
                                loadingShow.show();
                                loadingShow.CmdCheck(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, BleController.W01(2, currentCode, 0));
                            } catch (BleControllerException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // function of start ISS charge.
                            Dialog_ISS_info(view);
                        }
                        break;
                }
                // This runs after every branch, including the ones that only open a dialog, so
                // MainActivity's jump button is clicked on each press.
                MainActivity.Btn_jump.performClick();
            }
        });

        // set system information.
        if (!BleControlCallback.DeviceName.equals("none")) {
            // Shows the connected device name. When DeviceName is "none", the layout's default
            // text stays.
            TextView_setting_bluetooth.setText(BleControlCallback.DeviceName);
        }

        //set battery information.
        if (!BleControlCallback.SetBatteryInfo.equals("")) {
            // A non-empty SetBatteryInfo is taken to mean that a battery has been chosen; only
            // then are the label and currentCode filled.
            TextView_setting_battery.setText(changeLanguage.batterylanguageTrans());
            // currentCode is the fifth comma-separated field of SetBatteryInfoDetail and stays 0
            // when no battery is set. Integer.parseInt throws if that field is not numeric.
            currentCode = Integer.parseInt(BleControlCallback.SetBatteryInfoDetail.split(",")[4]);
        }

        Txt_alias.setText(BleControlCallback.ConfigAlias);


    }

    /**
     * Set button text and background by the charging state.
     */
    private void setBtn_Finish() {
        Log.e(TAG, "" + BleControlCallback.StartCharging);
        // The button text depends on whether GoFragment is the supply mode, and the background on
        // whether BleControlCallback.Volt is "24V". For example, charging in Pl at 24V gives
        // Exit_Charging on ic_butten_4_close. Call this after every change of StartCharging to
        // keep the button in step.
        if (BleControlCallback.StartCharging) {
            if (StringUtils.equals(MainActivity.GoFragment, SUPPLY_MODE)) {
                Button_Finish.setText(R.string.stop_supply);
            } else {
                Button_Finish.setText(R.string.Exit_Charging);
            }

            if (BleControlCallback.Volt.equals("24V")) {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4_close));
            } else {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_close));
            }
        } else {
            if (StringUtils.equals(MainActivity.GoFragment, SUPPLY_MODE)) {
                Button_Finish.setText(R.string.start_supply);
            } else {
                Button_Finish.setText(R.string.Start_Charging);
            }

            if (BleControlCallback.Volt.equals("24V")) {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
            } else {
                Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten));
            }
        }
    }

    /**
     * set display according to fragment.
     */
    private void Who(View view) {
        // Only the views of the current mode are changed here. An unknown GoFragment value leaves
        // the layout defaults as they are, apart from showing the screenshot button.
        L_Screenshot.setVisibility(View.VISIBLE);
        Log.e("GoFragment", "" + MainActivity.GoFragment);
        switch (MainActivity.GoFragment) {
            case "Pl":
                //plus charge.
                TextView_Bar_Title.setText(R.string.Plus_Charging);
                imageView.setImageResource(R.mipmap.ic_dolls_p7);
                Space_PlCuIs.setVisibility(View.VISIBLE);
                break;
            case "Su":
                //supply mode.
                TextView_Bar_Title.setText(R.string.Current_Mode);
                imageView.setImageResource(R.mipmap.ic_dolls_13);
                Space_PlCuIs.setVisibility(View.GONE);
                // isLiEnforce_Su is false in a new instance, so the unchecked option shows first
                // unless it was set earlier in this same instance.
                if (isLiEnforce_Su) {
                    L_Li_Enforce.setVisibility(View.GONE);
                    L_Li_Enforce_Checked.setVisibility(View.VISIBLE);
                } else {
                    L_Li_Enforce.setVisibility(View.VISIBLE);
                    L_Li_Enforce_Checked.setVisibility(View.GONE);
                }
                // Both toggles are refused while charging, because the lithium flag is only sent
                // as part of the supply start in the Finish handler, and a change during a charge
                // would never reach the charger.
                L_Li_Enforce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (BleControlCallback.StartCharging) {
                            Dialog_Not_Change_info();
                        } else {
                            Dialog_Li_info(view);
                        }
                    }
                });
                L_Li_Enforce_Checked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (BleControlCallback.StartCharging) {
                            Dialog_Not_Change_info();
                        } else {
                            // Turning the option off needs no confirmation; only turning it on
                            // goes through Dialog_Li_info.
                            L_Li_Enforce_Checked.setVisibility(View.GONE);
                            L_Li_Enforce.setVisibility(View.VISIBLE);
                            isLiEnforce_Su = false;
                        }
                    }
                });
                Button_Finish.setText(R.string.start_supply);
                Txt_Current.setText(R.string.supply_C);
                Txt_Voltage.setText(R.string.supply_V);
                break;
            case "Is":
                //ISS charge.
                TextView_Bar_Title.setText(R.string.ISS_Mode);
                // ISS mode hides the picture and shows the live line chart and its extra panel.
                // The other modes leave RL_lineChart as the layout defines it.
                imageView.setVisibility(View.GONE);
                Space_PlCuIs.setVisibility(View.VISIBLE);
                RL_lineChart.setVisibility(View.VISIBLE);
                L_Is_Enforce.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Cancel charging.
     */
    private void cancelCharge() {
        // Sends the stop write without the progress overlay and without changing state, so callers
        // must set StartCharging themselves. The fa01 read handler calls this again while the
        // charger still reports a state other than 0 or 1, so the stop is repeated until it is
        // confirmed.
        try {
            BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE,
                    BleControlCallback.DeviceTypeId, BleController.W01(1, currentCode, 0));
        } catch (BleControllerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Alert before enabling the lithium enforce option of supply mode.
     *
     * @param view
     */
    private void Dialog_Li_info(View view) {
        // Dialog_info is shared by the lithium, plus and ISS dialogs, and each Enter handler
        // dismisses whichever dialog the field holds at that moment.
        Dialog_info = new Dialog(getContext());
        Dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_info.setCanceledOnTouchOutside(false);
        // Every dialog on this screen reuses dialog_infomation and differs only in title, content
        // and what Enter does.
        Dialog_info.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title, TextView_Content, Dialog_Enter;

        TextView_Title = (TextView) Dialog_info.findViewById(R.id.TextView_Title);
        TextView_Content = (TextView) Dialog_info.findViewById(R.id.TextView_Content);
        Dialog_Enter = (TextView) Dialog_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Danger);
        TextView_Content.setText(R.string.Danger_Su_info);

        // Enter only records the choice and swaps the two option views; nothing is sent until
        // supply mode is started. If Enter is never pressed, the option stays off.
        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //set display.
                L_Li_Enforce.setVisibility(View.GONE);
                L_Li_Enforce_Checked.setVisibility(View.VISIBLE);
                isLiEnforce_Su = true;
                Dialog_info.dismiss();
            }
        });

        Dialog_info.show();
    }


    /**
     * Alert plus charge start charging.
     *
     * @param view
     */
    private void Dialog_Plus_info(View view) {
        Dialog_info = new Dialog(getContext());
        Dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_info.setCanceledOnTouchOutside(false);
        Dialog_info.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title, TextView_Content, Dialog_Enter;

        TextView_Title = (TextView) Dialog_info.findViewById(R.id.TextView_Title);
        TextView_Content = (TextView) Dialog_info.findViewById(R.id.TextView_Content);
        Dialog_Enter = (TextView) Dialog_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Danger);
        TextView_Content.setText(R.string.Danger_Plus_info);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //plus charge start charging.
                Dialog_info.dismiss();
                // Plus charging starts only after Enter: StartCharging is set, the button is
                // redrawn, and W01 is written with first argument 4. Unlike the supply start, no
                // CmdCheck is armed and no overlay is shown.
                BleControlCallback.StartCharging = true;
                setBtn_Finish();
                try {
                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE,
                            BleControlCallback.DeviceTypeId, BleController.W01(4, currentCode, 0));
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }
            }
        });

        Dialog_info.show();
    }

    /**
     * Alert ISS charging.
     *
     * @param view
     */
    private void Dialog_ISS_info(View view) {
        Dialog_info = new Dialog(getContext());
        Dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_info.setCanceledOnTouchOutside(false);
        Dialog_info.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title, TextView_Content, Dialog_Enter;

        TextView_Title = (TextView) Dialog_info.findViewById(R.id.TextView_Title);
        TextView_Content = (TextView) Dialog_info.findViewById(R.id.TextView_Content);
        Dialog_Enter = (TextView) Dialog_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Danger);
        TextView_Content.setText(R.string.Danger_ISS_info);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ISS start charging.
                Dialog_info.dismiss();
                // Same flow as Dialog_Plus_info, except that the start write uses 15 as the first
                // argument.
                BleControlCallback.StartCharging = true;
                setBtn_Finish();
                try {
                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE,
                            BleControlCallback.DeviceTypeId, BleController.W01(15, currentCode, 0));
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }
            }
        });

        Dialog_info.show();
    }

    /**
     * Turn to selecting page.
     */
    private void go2SettingCharging_Fragment() {
        Log.v(this.getClass().getName(), "go2SettingCharging_Fragment");
        Fragment newFragment = new SettingCharging_Fragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace takes this fragment out of main_frameLayout, so onPause runs and the broadcast
        // receiver is unregistered.
        transaction.replace(R.id.main_frameLayout, newFragment).commit();
    }

    /**
     * For requesting storage permission.
     */
    // 取得權限狀態
    private boolean checkPermissions() {
        // Checks only WRITE_EXTERNAL_STORAGE, which is the one permission granted before
        // ScreenShot.takeScreenshot is called.
        return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // 跳出視窗，要求權限
    private void requestStoragePermission() {
        // The Fragment's own requestPermissions is used, so the answer comes back to this
        // fragment's onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);   //回傳 onRequestPermissionsResult
    }

    // 權限要求回傳 --> 確認是哪個要求後，依據結果做相對應處理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // An empty grantResults, as Android delivers when the request is interrupted, is
                // treated like a denial and shows save_fail.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ScreenShot.takeScreenshot(getActivity());
                } else {
                    //Show failed message
                    Toast.makeText(getContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Getting broadcasts from device controller.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast must carry Cmd and Info extras. The handlers below are independent
            // if blocks on Cmd, and only the fa04 handler returns early. Info is "Write" for write
            // acknowledgements, a comma-separated reading for fa01 and fa02 reads, and a
            // serialized FA06Result for fa06.
            Log.e(TAG, "Cmd:" + intent.getExtras().get("Cmd") + ",Info:" + intent.getExtras().get("Info"));

            //alarm cmd callback
            if (intent.getExtras().get("Cmd").equals("fa03")) {
                // mDialog shows a dialog only when AlarmSelectNum returns 1 to 10.
                mDialog(AlarmNum.AlarmSelectNum(intent.getExtras().get("Info").toString()));
            }

            //charging cmd callback
            if (intent.getExtras().get("Cmd").equals("fa01")) {
                // A Write acknowledgement ends the pending CmdCheck. After a start, the battery
                // settings follow through SetBattery.BatterySendW02. After a stop, fa01 is read
                // back so the state check below can confirm it.
                if (intent.getExtras().get("Info").toString().equals("Write")) {
                    loadingShow.cancelPostDelay();
                    if (BleControlCallback.StartCharging) {
                        SetBattery.BatterySendW02();//battery setting
                        loadingShow.close();
                    } else {
                        try {
                            BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                        } catch (BleControllerException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // Field 2 of the fa01 reading decides System_charge: 0 or 1 clears it and any
                    // other value sets it. The fa02 bad-contact check needs System_charge to be
                    // false, so it can only fire after this reading has reported 0 or 1.
                    if (BleControlCallback.StartCharging) {
                        if (!intent.getExtras().get("Info").toString().split(",")[2].equals("0") && !intent.getExtras().get("Info").toString().split(",")[2].equals("1")) {
                            System_charge = true;
                        } else {
                            System_charge = false;
                        }
                    } else {
                        // While stopped, a state of 0 or 1 confirms the stop and closes the
                        // overlay. Any other value sends the stop again, and its Write reply leads
                        // to another fa01 read, so the loop repeats until the state is 0 or 1.
                        if (intent.getExtras().get("Info").toString().split(",")[2].equals("0") || intent.getExtras().get("Info").toString().split(",")[2].equals("1")) {
                            loadingShow.close();
                        } else {
                            cancelCharge();
                        }

                    }

                    //Convert the charging time to hours
                    int time = Integer.parseInt(intent.getExtras().get("Info").toString().split(",")[3]);
                    // The integer division truncates first, and /10.0 then gives one decimal. For
                    // example, 125 becomes 125/6 = 20 and then 2.0 Hr, and 60 units show as 1.0
                    // Hr.
                    double timeT = time / 6 / 10.0;
                    Num_T.setText(timeT + " Hr");
                    Txt_chartingTime.setText(timeT + " Hr");

                }
            }

            //Charger status data callback
            if (intent.getExtras().get("Cmd").equals("fa02")) {
                //Write CheckList shutdown
                loadingShow.close();

                // After a write acknowledgement the readings are refreshed in turn: fa01 after 500
                // ms, then fa02 after 2000 ms. That later fa02 reply takes the reading branch
                // below.
                if (intent.getExtras().get("Info").toString().equals("Write")) {
                    BleControlCallback.handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                            } catch (BleControllerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);

                    BleControlCallback.handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                            } catch (BleControllerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 2000);

                } else {
                    // Fields 2, 3 and 6 are in tenths, so "125", "43" and "210" show as 12.5 V,
                    // 4.3 A and 21.0 Ah. Field 7, used below, is the number of records the charger
                    // holds.
                    Num_V.setText(Double.valueOf(intent.getExtras().get("Info").toString().split(",")[2])/10 + " V");
                    Num_C.setText(Double.valueOf(intent.getExtras().get("Info").toString().split(",")[3])/10 + " A");
                    Num_A.setText(Double.valueOf(intent.getExtras().get("Info").toString().split(",")[6])/10 + " Ah");

                    Log.e("fa02", "StartCharging = " + BleControlCallback.StartCharging + ", RecordTotal = " + MpChartTool.RecordTotal + ", RecordNow = " + MpChartTool.RecordNow +
                            ", values_V = " + MpChartTool.values_V.size() + ", values_C = " + MpChartTool.values_C.size() + ", values_A = " + MpChartTool.values_A.size());

                    //Reset graph data
                    if (BleControlCallback.StartCharging) {
                        // if the total and now number of data are both 0, means that data is first received, then go get data
                        if (MpChartTool.RecordTotal == 0 && MpChartTool.RecordNow == 0) {
                            //Get the total number of graph array data recorded in the charger
                            MpChartTool.RecordTotal = Integer.valueOf(intent.getExtras().get("Info").toString().split(",")[7]);

                            // The first fetch waits 1000 ms and is skipped if RecordTotal is 0 by
                            // then, either because the charger reported no records or because a
                            // reading taken after a stop has reset it.
                            BleControlCallback.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (MpChartTool.RecordTotal != 0) {
                                        // Send command to get sub data.
                                        CreateRecord();
                                    }
                                }
                            }, 1000);
                        } else if (MpChartTool.RecordTotal > MpChartTool.RecordNow) {
                            // record total being larger than the now, means data is not complete, then go get the sub data
                            // Get the total number of graph array data recorded in the charger
                            MpChartTool.RecordTotal = Integer.valueOf(intent.getExtras().get("Info").toString().split(",")[7]);
                            // Only this branch and the fa06 handler request more blocks, so if the
                            // chain stops, the next fa02 reading with total above now starts it
                            // again. For example, a total of 120 with now at 100 requests block 3.
                            CreateRecord();
                        } else if (MpChartTool.RecordTotal == MpChartTool.RecordNow) {
                            // Record total being equal as the now, means data is already complete,then go update the total number.
                            MpChartTool.RecordTotal = Integer.valueOf(intent.getExtras().get("Info").toString().split(",")[7]);
                        } else {
                            // Record total being smaller than the now means the records were cleared in the charger,
                            // so clear the local data as well and update the number as being received.
                            MpChartTool.values_V.clear();
                            // With RecordNow at 0, the next reading whose total is above 0 takes
                            // the branch above and fetches again from block 1.
                            MpChartTool.values_C.clear();
                            MpChartTool.values_A.clear();
                            MpChartTool.RecordNow = 0;
                            MpChartTool.RecordTotal = Integer.valueOf(intent.getExtras().get("Info").toString().split(",")[7]);
                        }

                    } else {
                        //stop charging
                        MpChartTool.RecordTotal = 0;
                        // Zeroing both counters makes the next charge take the first-fetch branch.
                        // The chart entries stay until First or the cleared-records branch empties
                        // them.
                        MpChartTool.RecordNow = 0;
                    }

                    if (BleControlCallback.StartCharging) {
                        //	Charging percentage, (charging completed 100%)
                        if (intent.getExtras().get("Info").toString().split(",")[5].equals("100")) {
                            // A value of "100" in field 5 shows the completion dialog, except in
                            // supply mode. It appears at most once per
                            // MainActivity.completedTimeLong milliseconds and not while the
                            // previous one is still showing.
                            if (!StringUtils.equals(MainActivity.GoFragment, SUPPLY_MODE) && (System.currentTimeMillis() - MainActivity.completedTime) > MainActivity.completedTimeLong) {
                                MainActivity.completedTime = System.currentTimeMillis();
                                if (Dialog_100_info != null) {
                                    if (!Dialog_100_info.isShowing()) {
                                        Dialog_100_info();
                                    }
                                } else {
                                    Dialog_100_info();
                                }
                            }
                        }

                        // Bad contact
                        if (intent.getExtras().get("Info").toString().split(",")[2].equals("0")) {
                            // A zero in field 2 of fa02 counts as lost clip contact only when the
                            // last fa01 reading cleared System_charge and the mode is not supply.
                            // StartCharging is cleared first, so the setBtn_Finish inside
                            // Clip_break_off draws the start state.
                            if (!System_charge && !MainActivity.GoFragment.equals(SUPPLY_MODE)) {
                                BleControlCallback.StartCharging = false;
                                /**
                                 * Alert Bad contact.
                                 */
                                Clip_break_off();
                            }
                        }
                    }

                }
            }

            //set battery update command
            if (intent.getExtras().get("Cmd").equals("fa12")) {
                //Write CheckList shutdown
                loadingShow.close();
                // A battery update acknowledgement closes the overlay and refreshes the readings:
                // fa01 at once, then fa02 500 ms later.
                if (intent.getExtras().get("Info").toString().equals("Write")) {
                    try {
                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                    } catch (BleControllerException e) {
                        e.printStackTrace();
                    }

                    BleControlCallback.handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                            } catch (BleControllerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);

                }
            }

            // For getting the records.
            if (intent.getExtras().get("Cmd").equals("fa04")) {
                Log.e("send command 999999", "fa04 callback StartCharging = " + BleControlCallback.StartCharging);
                // Block data is requested only while charging. An fa04 reply that arrives after a
                // stop starts no fa06 read, which ends the fetch chain.
                if (!BleControlCallback.StartCharging) {
                    return;
                }

                try {
                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa06, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }
            }

            if (intent.getExtras().get("Cmd").equals("fa06")) {
                FA06Result fa06Result = (FA06Result) intent.getExtras().getSerializable("Info");
                // Entries go to absolute positions, so block 2 with 50 results fills positions 50
                // to 99. Positions that already exist are overwritten and others are appended, so
                // a block fetched again replaces its data. The seed point that First adds at 0 is
                // overwritten by block 1.
                int startIndex = (fa06Result.getCurveBlockNumber() - 1) * ONE_SEND_COUNTER;
                for (int i = 0; i < fa06Result.getResult().size(); i++) {
                    Log.e("fa06Result", "CurveBlockNumber = " + fa06Result.getCurveBlockNumber() + ", size = " + fa06Result.getResult().size() + ", i = " + i + ", Voltage = " + fa06Result.getResult().get(i).getVoltage() + ", Current = " + fa06Result.getResult().get(i).getCurrent() + ", AH = " + fa06Result.getResult().get(i).getAH());

                    int num = startIndex + i;
                    if (MpChartTool.values_V.size() > num) {
                        // Raw values are in tenths, so a voltage of 125 is plotted as 12.5.
                        MpChartTool.values_V.set(num, new Entry(num, Float.valueOf(fa06Result.getResult().get(i).getVoltage()) / 10));
                        MpChartTool.values_C.set(num, new Entry(num, Float.valueOf(fa06Result.getResult().get(i).getCurrent()) / 10));
                        MpChartTool.values_A.set(num, new Entry(num, Float.valueOf(fa06Result.getResult().get(i).getAH()) / 10));
                    } else {
                        MpChartTool.values_V.add(new Entry(num, Float.valueOf(fa06Result.getResult().get(i).getVoltage()) / 10));
                        MpChartTool.values_C.add(new Entry(num, Float.valueOf(fa06Result.getResult().get(i).getCurrent()) / 10));
                        MpChartTool.values_A.add(new Entry(num, Float.valueOf(fa06Result.getResult().get(i).getAH()) / 10));
                    }
                }

                // The chart is rebuilt after every block, so it fills in block by block.
                MpChartTool.CreateLineChart(lineChart);
                // RecordNow becomes the end position of this block, not a running sum, so a last
                // block of 20 entries in block 3 gives 120. While that is below RecordTotal, the
                // next block is requested.
                MpChartTool.RecordNow = startIndex + fa06Result.getResult().size();
                Log.e("fa06Result", "RecordNow = " + MpChartTool.RecordNow + ", RecordTotal = " + MpChartTool.RecordTotal);
                if (MpChartTool.RecordNow < MpChartTool.RecordTotal) {
                    CreateRecord();
                }
            }
        }
    };

    /**
     * Alarm command's information.
     * @param alarmNum
     */
    private void mDialog(int alarmNum) {
        // Alarm numbers 1 to 10 select the alarm strings. Any other number leaves message empty,
        // and no dialog is shown.
        String message = "";
        switch (alarmNum) {
            case 1:
                message = getString(R.string.alarm1);
                break;
            case 2:
                message = getString(R.string.alarm2);
                break;
            case 3:
                message = getString(R.string.alarm3);
                break;
            case 4:
                message = getString(R.string.alarm4);
                break;
            case 5:
                message = getString(R.string.alarm5);
                break;
            case 6:
                message = getString(R.string.alarm6);
                break;
            case 7:
                message = getString(R.string.alarm7);
                break;
            case 8:
                message = getString(R.string.alarm8);
                break;
            case 9:
                message = getString(R.string.alarm9);
                break;
            case 10:
                message = getString(R.string.alarm10);
                break;
            default:
                break;
        }

        if(!"".equals(message)) {
            Dialog_Alarm_info(message);
        }
    }

    /**
     * Pop up alarm message.
     */
    private void Dialog_Alarm_info(String message) {
        Dialog_Alarm_info = new Dialog(getContext());
        // Enter closes the dialog it belongs to, even after a newer alarm has replaced the field.
        final Dialog alarmDialog = Dialog_Alarm_info;
        Dialog_Alarm_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Alarm_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_Alarm_info.setCanceledOnTouchOutside(false);
        Dialog_Alarm_info.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title, TextView_Content, Dialog_Enter;

        TextView_Title = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Title);
        TextView_Content = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Content);
        Dialog_Enter = (TextView) Dialog_Alarm_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Danger);
        TextView_Content.setText(message);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarmDialog.dismiss();
            }
        });

        // Any alarm except the cant_click text stops an active charge by clicking Button_Finish.
        // That click takes the stop branch for the current mode and also clicks
        // MainActivity.Btn_jump.
        if (!getString(R.string.cant_click).equals(message)) {
            if (BleControlCallback.StartCharging) {
                Button_Finish.performClick();
            }
        }

        Dialog_Alarm_info.show();
    }

    /**
     * Pop up 100% charging message.
     *
     */
    private void Dialog_100_info() {
        // The dialog is kept in a field so that the fa02 handler can avoid opening a second
        // completion dialog while one is showing.
        Dialog_100_info = new Dialog(getContext());
        Dialog_100_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_100_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_100_info.setCanceledOnTouchOutside(false);
        Dialog_100_info.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title, TextView_Content, Dialog_Enter;

        TextView_Title = (TextView) Dialog_100_info.findViewById(R.id.TextView_Title);
        TextView_Content = (TextView) Dialog_100_info.findViewById(R.id.TextView_Content);
        Dialog_Enter = (TextView) Dialog_100_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.battery_finish);
        TextView_Content.setText(R.string.battery_finish2);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_100_info.dismiss();
            }
        });

        Dialog_100_info.show();
    }

    /**
     * Alert users that nothing can be changed while charging.
     *
     */
    private void Dialog_Not_Change_info() {
        // A local final variable rather than a field, so each Enter closes its own dialog even
        // when several are open.
        final Dialog Dialog_Not_Change_info = new Dialog(getContext());
        Dialog_Not_Change_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Not_Change_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_Not_Change_info.setCanceledOnTouchOutside(false);
        Dialog_Not_Change_info.setContentView(R.layout.dialog_infomation);

        TextView TextView_Title, TextView_Content, Dialog_Enter;

        TextView_Title = (TextView) Dialog_Not_Change_info.findViewById(R.id.TextView_Title);
        TextView_Content = (TextView) Dialog_Not_Change_info.findViewById(R.id.TextView_Content);
        Dialog_Enter = (TextView) Dialog_Not_Change_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Alart);
        TextView_Content.setText(R.string.In_Charge_NoBack);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog_Not_Change_info.dismiss();
            }
        });

        Dialog_Not_Change_info.show();
    }

    /**
     * What happens when the clip loses contact.
     */
    private void Clip_break_off() {
        // Called from the fa02 handler after StartCharging has already been set to false.
        Dialog_Clip_break_off = new Dialog(getContext());
        Dialog_Clip_break_off.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Clip_break_off.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_Clip_break_off.setCanceledOnTouchOutside(false);
        Dialog_Clip_break_off.setContentView(R.layout.dialog_infomation);

        //Write CheckList shutdown
        loadingShow.close();

        TextView TextView_Title, TextView_Content, Dialog_Enter;
        TextView_Title = (TextView) Dialog_Clip_break_off.findViewById(R.id.TextView_Title);
        TextView_Content = (TextView) Dialog_Clip_break_off.findViewById(R.id.TextView_Content);
        Dialog_Enter = (TextView) Dialog_Clip_break_off.findViewById(R.id.Dialog_Enter);
        TextView_Title.setText(R.string.Danger);
        TextView_Content.setText(R.string.clip_break_off);
        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_Clip_break_off.dismiss();
            }
        });

        // Redraws the button in its start state, which matches the StartCharging value the caller
        // has already cleared.
        setBtn_Finish();
        // Sends the same W01(1, currentCode, 0) stop used by the Finish button, but without a
        // loading check.
        cancelCharge();
        Dialog_Clip_break_off.show();
    }

    /**
     * Send command to create record lines.
     */
    private void CreateRecord() {
        // Does nothing when RecordTotal is not above RecordNow, because checkTotalAndNowNum then
        // returns -1. Otherwise it writes fa04 with the block number, and the reply to that write
        // triggers the fa06 read.
        if (checkTotalAndNowNum(MpChartTool.RecordTotal, MpChartTool.RecordNow) < 0) {
            return;
        }

        try {
            BleControlCallback.mController.Send(ChargerCommands.Commands.fa04, ChargerCommands.Actions.WRITE,
                    BleControlCallback.DeviceTypeId, BleController.W04(0, 85, checkTotalAndNowNum(MpChartTool.RecordTotal, MpChartTool.RecordNow)));
        } catch (BleControllerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Analyze the record.
     * @param total
     * @param now
     * @return
     */
    private int checkTotalAndNowNum(int total, int now) {
        // Block numbers start at 1: now 0 gives block 1, now 49 gives block 1 again, and now 50
        // gives block 2, so a partly received block is fetched whole. A total equal to or below
        // now gives -1.
        int result = -1;

        // Set the record number we need to get.
        if (total > now) {
            result = now / ONE_SEND_COUNTER +1;
        }

        return result;
    }

    /**
     * Empties the three static lists and puts one (0, 0) point in each, so the chart has data to
     * draw before any fa06 block arrives. Block 1 later overwrites that point, because position 0
     * already exists.
     */
    private void First() {
        MpChartTool.values_V.clear();
        MpChartTool.values_C.clear();
        MpChartTool.values_A.clear();
        MpChartTool.values_V.add(new Entry(0, 0));
        MpChartTool.values_C.add(new Entry(0, 0));
        MpChartTool.values_A.add(new Entry(0, 0));

        MpChartTool.CreateLineChart(lineChart);
    }
}
