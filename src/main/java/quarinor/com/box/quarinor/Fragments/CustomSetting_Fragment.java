/*
 * Lets the user pick custom charging values (average voltage, float voltage and charging current)
 * with three seek bars and writes them to the connected charger over BLE. When the view is created
 * it restores the average-voltage mode from Custom_Fragment, sends a bounds read (fa14 on 24V,
 * fa13 otherwise) and starts a 2-second resend loop that runs while the loading dialog is shown.
 * Replies arrive as local "new-tasks" broadcasts: a bounds reply sets labels and seek bar ranges
 * and then requests the current values (fa11 or fa10), whose reply closes the loading dialog and
 * moves the bars. Finish encodes the values in tenths, writes them with fa11 or fa10, records them
 * in Custom_Fragment's static fields and the config database, and the "Write" reply pops the
 * fragment. State is shared through static fields of BleControlCallback (Volt, mController,
 * handler, DeviceTypeId, DeviceName, DeviceMac) and Custom_Fragment.
 */
package quarinor.com.box.quarinor.Fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnetro.blecharger.BleController;
import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.ChargerCommands;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Repository.ConfigDao;
import quarinor.com.box.quarinor.Repository.ConfigDatabase;
import quarinor.com.box.quarinor.Repository.ConfigEntity;
import quarinor.com.box.quarinor.Tools.AlarmNum;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.LoadingShow;
import quarinor.com.box.quarinor.Tools.Shared;

/**
 * Seek bar positions are counted in 0.1 steps above a lower bound read from the charger, so a
 * position i means min + i * 0.1 in volts or amps.
 */
public class CustomSetting_Fragment extends Fragment {
    private RelativeLayout R_Background, R_Back;
    private LinearLayout L_Screenshot, L_Average_V, L_Select;
    private TextView TextView_Bar_Title;
    private Button Button_Finish;
    private ImageView Image_Select;

    /**
     * In each group the unsuffixed view shows the chosen value, _1 shows the lower bound and _2
     * the upper bound read from the charger.
     */
    private TextView   //float_v - 均 - [低 - 高]
            TextView_Average_V, TextView_Average_V_o, TextView_Average_V_1, TextView_Average_V_2,
            TextView_Float_V, TextView_Float_V_1, TextView_Float_V_2,
            TextView_Charging_C, TextView_Charging_C_1, TextView_Charging_C_2;

    private SeekBar seekBar_Average_V, seekBar_Float_V, seekBar_Charging_C;

    /**
     * True when average voltage is left out; it picks which reply fields are parsed, which W10W11
     * layout and W01 code Finish builds, and how the average row is drawn.
     */
    private boolean Average_V_NoSelect = false;

    /**
     * Chosen values in volts and amps; they are set by user drags or by the fa10/fa11 reply, and
     * Finish sends them multiplied by 10.
     */
    private double a_v, f_v, charging_c;
    private String TAG = "CustomSetting_Fragment";

    /**
     * Bounds stay 0 until a fa13/fa14 reply arrives, so before that a seek bar position i maps to
     * i * 0.1.
     */
    private double f_v_min = 0, f_v_max = 0, c_min = 0, c_max = 0, a_v_min = 0, a_v_max = 0;

    private LoadingShow loadingShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_setting, container, false);

        // Records this fragment's tag in MainActivity's static TAG2 field.
        MainActivity.TAG2 = TAG;

        //方便使用的Loading物件
        loadingShow = new LoadingShow(getContext());
        // Order matters: loadingShow must exist and the views must be found before
        // checkAverage_V_NoSelect, because it restyles those views and shows the loading dialog.
        findID(view);
        checkAverage_V_NoSelect();
        mListener();


        return view;
    }

    private void findID(View view) {
        R_Background = (RelativeLayout) view.findViewById(R.id.R_Background);
        R_Back = (RelativeLayout) view.findViewById(R.id.R_Back);


        L_Screenshot = (LinearLayout) view.findViewById(R.id.L_Screenshot);
        L_Average_V = (LinearLayout) view.findViewById(R.id.L_Average_V);
        L_Select = (LinearLayout) view.findViewById(R.id.L_Select);

        TextView_Bar_Title = (TextView) view.findViewById(R.id.TextView_Bar_Title);
        Button_Finish = (Button) view.findViewById(R.id.Button_Finish);

        TextView_Average_V = (TextView) view.findViewById(R.id.TextView_Average_V);
        TextView_Average_V_o = (TextView) view.findViewById(R.id.TextView_Average_V_o);

        TextView_Average_V_1 = (TextView) view.findViewById(R.id.TextView_Average_V_1);
        TextView_Average_V_2 = (TextView) view.findViewById(R.id.TextView_Average_V_2);

        TextView_Float_V = (TextView) view.findViewById(R.id.TextView_Float_V);
        TextView_Float_V_1 = (TextView) view.findViewById(R.id.TextView_Float_V_1);
        TextView_Float_V_2 = (TextView) view.findViewById(R.id.TextView_Float_V_2);

        TextView_Charging_C = (TextView) view.findViewById(R.id.TextView_Charging_C);
        TextView_Charging_C_1 = (TextView) view.findViewById(R.id.TextView_Charging_C_1);
        TextView_Charging_C_2 = (TextView) view.findViewById(R.id.TextView_Charging_C_2);

        seekBar_Average_V = (SeekBar) view.findViewById(R.id.seekBar_Average_V);
        seekBar_Float_V = (SeekBar) view.findViewById(R.id.seekBar_Float_V);
        seekBar_Charging_C = (SeekBar) view.findViewById(R.id.seekBar_Charging_C);

        Image_Select = (ImageView) view.findViewById(R.id.Image_Select);

        // The screenshot row is hidden on this screen, and the title is set to the custom mode
        // setting text.
        L_Screenshot.setVisibility(View.GONE);
        TextView_Bar_Title.setText(R.string.Custom_Mode_setting);
    }


    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();

        // The receiver only listens between onResume and onPause, so replies broadcast while
        // paused are not handled; the resend loop in setResent repeats the bounds read every 2
        // seconds while loading is shown.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("new-tasks"));
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    public void mListener() {

        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // Finish builds the write payload from the current values; the fragment stays open until
        // the charger answers the write with Info "Write" on fa10 or fa11.
        Button_Finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte[] saveByte = null;
                byte b[] = null;

                if (Average_V_NoSelect) {
                    Custom_Fragment.Setting_V_NoSelect = true;

                    Custom_Fragment.CustomInfo = getString(R.string.Battery_Float_V) + f_v + "V、" +
                            getString(R.string.Battery_Current) + charging_c + "A";
                    Custom_Fragment.CustomInfoDetail = f_v + "," + charging_c;

                    // Without average voltage the values go in the last two slots; e.g. f_v 13.8
                    // and charging_c 5.0 give W10W11(0, 0, 0, 138, 50). The (int) cast truncates
                    // toward zero.
                    b = BleController.W10W11(0, 0, 0, (int) (f_v * 10), (int) (charging_c * 10));
                    // The W01 code is chosen by mode and voltage; it is only stored in
                    // Custom_Fragment.saveByte2 and is not sent from this fragment.
                    if (BleControlCallback.Volt.equals("24V")) {
                        saveByte = BleController.W01(33, 99, 0);
                    } else {
                        saveByte = BleController.W01(31, 99, 0);
                    }

                } else {
                    Custom_Fragment.Setting_V_NoSelect = false;

                    Custom_Fragment.CustomInfo = getString(R.string.Battery_Average_V) + a_v + "V、" +
                            getString(R.string.Battery_Float_V) + f_v + "V、" +
                            getString(R.string.Battery_Current) + charging_c + "A";
                    Custom_Fragment.CustomInfoDetail = a_v + "," + f_v + "," + charging_c;

                    // With average voltage the values fill the first three slots; e.g. 14.4, 13.8
                    // and 5.0 give W10W11(144, 138, 50, 0, 0).
                    b = BleController.W10W11((int) (a_v * 10), (int) (f_v * 10), (int) (charging_c * 10), 0, 0);
                    if (BleControlCallback.Volt.equals("24V")) {
                        saveByte = BleController.W01(32, 99, 0);
                    } else {
                        saveByte = BleController.W01(30, 99, 0);
                    }

                }

                Custom_Fragment.saveByte2 = saveByte;

                // The write goes through fa11 on 24V and fa10 otherwise; if Send throws, the
                // exception is only printed, saveByteData is skipped and no "Write" reply will pop
                // the fragment.
                try {
                    if (BleControlCallback.Volt.equals("24V")) {
                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa11, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, b);
                    } else {
                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa10, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId, b);
                    }
                    // 儲存
                    saveByteData(BleControlCallback.DeviceTypeId, b);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Toggles average-voltage mode, restyles the row the same way checkAverage_V_NoSelect
        // does, and reads the bounds again because the reply fields used depend on the new mode.
        L_Select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Average_V_NoSelect) {
                    Image_Select.setImageResource(R.mipmap.ic_check_box_2);

                    L_Average_V.setBackground(getResources().getDrawable(R.drawable.shape_slide_bar_while));
                    TextView_Average_V_1.setTextAppearance(getContext(), R.style.Custom_Num_B);
                    TextView_Average_V_2.setTextAppearance(getContext(), R.style.Custom_Num_B);

                    Average_V_NoSelect = false;

                    // The bar is reset to position 0 with a placeholder max of 20 until the bounds
                    // reply sets the real range.
                    seekBar_Average_V.setThumbOffset(0);
                    seekBar_Average_V.setProgress(0);
                    seekBar_Average_V.setMax(20);

                    TextView_Average_V.setVisibility(View.VISIBLE);
                    TextView_Average_V_o.setVisibility(View.VISIBLE);

                } else {
                    Image_Select.setImageResource(R.mipmap.ic_check_box_1);

                    L_Average_V.setBackground(getResources().getDrawable(R.drawable.shape_slide_bar));
                    TextView_Average_V_1.setTextAppearance(getContext(), R.style.Custom_Num_W);
                    TextView_Average_V_2.setTextAppearance(getContext(), R.style.Custom_Num_W);

                    Average_V_NoSelect = true;

                    // With max 0 the bar has only one position, so the average value cannot be
                    // dragged while it is excluded.
                    seekBar_Average_V.setThumbOffset(99999);
                    seekBar_Average_V.setProgress(0);
                    seekBar_Average_V.setMax(0);

                    TextView_Average_V.setVisibility(View.GONE);
                    TextView_Average_V_o.setVisibility(View.GONE);
                }

                // A DeviceName of "none" means no device is connected: no read is sent and the
                // loading dialog is not shown.
                if (!BleControlCallback.DeviceName.equals("none")) {
                    loadingShow.show();

                    try {
                        if (BleControlCallback.Volt.equals("24V")) {
                            BleControlCallback.mController.Send(ChargerCommands.Commands.fa14, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                        } else {
                            BleControlCallback.mController.Send(ChargerCommands.Commands.fa13, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                        }
                        setResent();
                    } catch (BleControllerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        // Only user drags (b is true) update the value, so setProgress calls from the receiver
        // never overwrite a_v; e.g. a_v_min 13.0 and position 14 give 14.4V, with the label
        // showing the double as Java formats it.
        seekBar_Average_V.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    a_v = (double) i * 0.1 + a_v_min;
                    TextView_Average_V.setText("" + a_v + "V");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same mapping as the average bar: f_v_min 12.0 and position 18 give 13.8V.
        seekBar_Float_V.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    f_v = (double) i * 0.1 + f_v_min;
                    TextView_Float_V.setText("" + f_v + "V");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar_Charging_C.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    // Dividing by 10 gives the same 0.1 A step as the voltage bars: c_min 1.0 and
                    // position 25 give 3.5A.
                    charging_c = (double) i / 10 + c_min;
                    TextView_Charging_C.setText("" + charging_c + "A");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The background and Finish button images depend on whether the charger reports 24V.
        if (BleControlCallback.Volt.equals("24V")) {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
            Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
        } else {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
            Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten));
        }

    }


    /**
     * Restores the mode from Custom_Fragment.Setting_V_NoSelect, which Finish updates, so
     * reopening the screen shows the last written mode, then requests the bounds.
     */
    private void checkAverage_V_NoSelect() {
        Average_V_NoSelect = Custom_Fragment.Setting_V_NoSelect;

        if (Custom_Fragment.Setting_V_NoSelect == false) {
            Image_Select.setImageResource(R.mipmap.ic_check_box_2);

            L_Average_V.setBackground(getResources().getDrawable(R.drawable.shape_slide_bar_while));
            TextView_Average_V_1.setTextAppearance(getContext(), R.style.Custom_Num_B);
            TextView_Average_V_2.setTextAppearance(getContext(), R.style.Custom_Num_B);

            // Placeholder range of 20 steps at position 0, replaced when the bounds reply arrives.
            seekBar_Average_V.setThumbOffset(0);
            seekBar_Average_V.setProgress(0);
            seekBar_Average_V.setMax(20);

            TextView_Average_V.setVisibility(View.VISIBLE);
            TextView_Average_V_o.setVisibility(View.VISIBLE);

        } else {
            Image_Select.setImageResource(R.mipmap.ic_check_box_1);

            L_Average_V.setBackground(getResources().getDrawable(R.drawable.shape_slide_bar));
            TextView_Average_V_1.setTextAppearance(getContext(), R.style.Custom_Num_W);
            TextView_Average_V_2.setTextAppearance(getContext(), R.style.Custom_Num_W);

            seekBar_Average_V.setThumbOffset(99999);
            seekBar_Average_V.setProgress(0);
            seekBar_Average_V.setMax(0);

            TextView_Average_V.setVisibility(View.GONE);
            TextView_Average_V_o.setVisibility(View.GONE);
        }

        // Starts the read chain: bounds reply, then current-values reply, which closes the loading
        // dialog.
        if (!BleControlCallback.DeviceName.equals("none")) {
            loadingShow.show();

            try {
                if (BleControlCallback.Volt.equals("24V")) {
                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa14, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                } else {
                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa13, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                }
                setResent();
            } catch (BleControllerException e) {
                e.printStackTrace();
            }
        }
    }

    // Send重送機制
    private void setResent() {
        // Every 2000 ms while the loading dialog is still shown, the bounds read is sent again and
        // the runnable reschedules itself; the loop ends only when a fa10/fa11 reply closes the
        // dialog. Each repeat yields another bounds reply, which sends another values read. The
        // runnable is posted on the shared BleControlCallback.handler, which onDestroyView clears.
        BleControlCallback.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingShow.isShowCheck()) {

                    try {
                        if (BleControlCallback.Volt.equals("24V")) {
                            BleControlCallback.mController.Send(ChargerCommands.Commands.fa14, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                        } else {
                            BleControlCallback.mController.Send(ChargerCommands.Commands.fa13, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                        }

                        setResent();
                    } catch (BleControllerException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, 2000);
    }

    /**
     * Handles every "new-tasks" broadcast; each reply carries a "Cmd" string naming the command
     * and an "Info" string with comma-separated fields, numeric fields being in tenths.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.v(TAG, "Cmd:" + intent.getExtras().get("Cmd"));
            Log.v(TAG, "Info:" + intent.getExtras().get("Info"));

            // Info is turned into an alarm number by AlarmNum.AlarmSelectNum, and mDialog shows a
            // dialog for numbers 1 to 10.
            if (intent.getExtras().get("Cmd").equals("fa03")) {
                mDialog(AlarmNum.AlarmSelectNum(intent.getExtras().get("Info").toString()));
            }

            //設置上.下限值===========================================================================

            if (intent.getExtras().get("Cmd").toString().equals("fa13")) {

                // Fields come in max,min pairs: 0/1 average voltage, then 2/3 float and 4/5
                // current with average voltage, or 6/7 float and 8/9 current without it. E.g.
                // "150,130,140,120,100,10" with average voltage gives a_v 13.0–15.0, f_v 12.0–14.0
                // and current 1.0–10.0.
                if (Average_V_NoSelect) {
                    f_v_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[7]) / 10;
                    f_v_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[6]) / 10;
                    c_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[9]) / 10;
                    c_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[8]) / 10;
                    a_v_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[1]) / 10;
                    a_v_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[0]) / 10;
                } else {
                    a_v_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[1]) / 10;
                    a_v_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[0]) / 10;
                    f_v_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[3]) / 10;
                    f_v_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[2]) / 10;
                    c_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[5]) / 10;
                    c_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[4]) / 10;
                }


                TextView_Average_V_1.setText(a_v_min + "V");
                TextView_Average_V_2.setText(a_v_max + "V");

                TextView_Float_V_1.setText(f_v_min + "V");
                TextView_Float_V_2.setText(f_v_max + "V");

                TextView_Charging_C_1.setText(c_min + "A");
                TextView_Charging_C_2.setText(c_max + "A");


                // Max is the range in tenths; with a_v 13.0–15.0 it is (15.0 - 13.0) * 10 = 20
                // positions. The (int) cast truncates toward zero.
                seekBar_Average_V.setMax((int) ((a_v_max - a_v_min) * 10));
                seekBar_Float_V.setMax((int) ((f_v_max - f_v_min) * 10));
                seekBar_Charging_C.setMax((int) ((c_max - c_min) * 10));

                // Bounds are set before the current values are read, so the fa10/fa11 reply can
                // turn values into positions relative to the new minimums.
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

            // The 24V counterpart of fa13, with the same field layout and follow-up read.
            if (intent.getExtras().get("Cmd").toString().equals("fa14")) {

                if (Average_V_NoSelect) {
                    f_v_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[7]) / 10;
                    f_v_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[6]) / 10;
                    c_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[9]) / 10;
                    c_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[8]) / 10;
                    a_v_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[1]) / 10;
                    a_v_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[0]) / 10;
                } else {
                    a_v_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[1]) / 10;
                    a_v_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[0]) / 10;
                    f_v_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[3]) / 10;
                    f_v_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[2]) / 10;
                    c_min = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[5]) / 10;
                    c_max = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[4]) / 10;
                }


                TextView_Average_V_1.setText(a_v_min + "V");
                TextView_Average_V_2.setText(a_v_max + "V");

                TextView_Float_V_1.setText(f_v_min + "V");
                TextView_Float_V_2.setText(f_v_max + "V");

                TextView_Charging_C_1.setText(c_min + "A");
                TextView_Charging_C_2.setText(c_max + "A");


                seekBar_Average_V.setMax((int) ((a_v_max - a_v_min) * 10));
                seekBar_Float_V.setMax((int) ((f_v_max - f_v_min) * 10));
                seekBar_Charging_C.setMax((int) ((c_max - c_min) * 10));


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


            //自訂義===============================================================================
            if (intent.getExtras().get("Cmd").toString().equals("fa10")) {
                // Closing the loading dialog makes isShowCheck false and ends the resend loop.
                loadingShow.close();

                // An Info of "Write" acknowledges the write sent by Finish and returns to the
                // previous screen; any other Info carries the current values.
                if (!intent.getExtras().get("Info").equals("Write")) {

                    // Without average voltage the values are at fields 3 and 4 and a_v is set to
                    // 0; with it they are at 0, 1 and 2. E.g. "144,138,50" gives 14.4V, 13.8V and
                    // 5.0A.
                    if (Average_V_NoSelect) {
                        a_v = 0;
                        f_v = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[3]) / 10;
                        charging_c = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[4]) / 10;
                    } else {
                        a_v = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[0]) / 10;
                        f_v = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[1]) / 10;
                        charging_c = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[2]) / 10;
                    }

                    Log.e("BroadcastReceiver", a_v + "," + f_v + "," + charging_c);

                    TextView_Average_V.setText(a_v + "V");
                    TextView_Float_V.setText(f_v + "V");
                    TextView_Charging_C.setText(charging_c + "A");

                    // Position is the value minus the lower bound in tenths: 14.4 with a_v_min
                    // 13.0 gives 144 - 130 = 14. These calls have fromUser false, so the listeners
                    // leave the values alone, and a position outside the bar's range is clamped by
                    // SeekBar.
                    seekBar_Average_V.setProgress((int) (a_v * 10 - a_v_min * 10));
                    seekBar_Float_V.setProgress((int) (f_v * 10 - f_v_min * 10));
                    seekBar_Charging_C.setProgress((int) (charging_c * 10 - c_min * 10));


                } else {
                    getFragmentManager().popBackStack();
                }
            }
            // The 24V counterpart of fa10, parsed and applied the same way.
            if (intent.getExtras().get("Cmd").toString().equals("fa11")) {
                loadingShow.close();

                if (!intent.getExtras().get("Info").equals("Write")) {

                    if (Average_V_NoSelect) {
                        a_v = 0;
                        f_v = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[3]) / 10;
                        charging_c = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[4]) / 10;
                    } else {
                        a_v = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[0]) / 10;
                        f_v = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[1]) / 10;
                        charging_c = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[2]) / 10;
                    }

                    Log.e("BroadcastReceiver", a_v + "," + f_v + "," + charging_c);

                    TextView_Average_V.setText(a_v + "V");
                    TextView_Float_V.setText(f_v + "V");
                    TextView_Charging_C.setText(charging_c + "A");

                    seekBar_Average_V.setProgress((int) (a_v * 10 - a_v_min * 10));
                    seekBar_Float_V.setProgress((int) (f_v * 10 - f_v_min * 10));
                    seekBar_Charging_C.setProgress((int) (charging_c * 10 - c_min * 10));


                } else {
                    getFragmentManager().popBackStack();
                }
            }

        }
    };

    @Override
    public void onDestroyView() {
        Log.e(TAG, "onDestroyView");
        // Removes every pending callback and message on the shared handler, not only this
        // fragment's, so the resend loop stops before the views go away.
        BleControlCallback.handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    //告警Dialog============================================================================

    private Dialog Dialog_Alarm_info;

    /**
     * Numbers 1 to 10 each map to their alarm string; 0 and any other number leave the message
     * empty, so no dialog is shown.
     */
    private void mDialog(int Alarm_num) {

        String message = "";

        switch (Alarm_num) {
            case 0:
                break;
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
        }

        if (!message.equals("")) {
            Dialog_Alarm_info(message);
        }

    }

    /**
     * A new dialog is built for each alarm and the field is pointed at the newest one, so several
     * alarms can be open at once.
     */
    private void Dialog_Alarm_info(String message) {
        Dialog_Alarm_info = new Dialog(getContext());
        // Enter closes the dialog it belongs to, even after a newer alarm has replaced the field.
        final Dialog alarmDialog = Dialog_Alarm_info;
        Dialog_Alarm_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Alarm_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside does not dismiss it, so Enter is the way to close it.
        Dialog_Alarm_info.setCanceledOnTouchOutside(false);
        Dialog_Alarm_info.setContentView(R.layout.dialog_infomation);

        TextView Dialog_Title = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Title);
        TextView Dialog_Content = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_Alarm_info.findViewById(R.id.Dialog_Enter);

        Dialog_Title.setText(R.string.Danger);
        Dialog_Content.setText(message);
        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alarmDialog.dismiss();
            }
        });
        Dialog_Alarm_info.show();
    }

    /**
     * Looks up the stored row id under the key DeviceMac + "_id", and only when it is above 0
     * loads that row, sets its device type id and payload, and updates it on the calling thread.
     */
    private void saveByteData(int deviceTypeId, byte[] saveByte) {
        Long id = Shared.getSharedKeyLong(getContext(), BleControlCallback.DeviceMac + "_id");
        if (id > 0) {
            ConfigDatabase db = ConfigDatabase.getInstance(getContext());
            ConfigDao dao = db.getConfigDao();
            ConfigEntity entity = dao.findById(id);
            entity.setDeviceTypeId(deviceTypeId);
            entity.setSaveByte(saveByte);
            dao.update(entity);
        }
    }
}
