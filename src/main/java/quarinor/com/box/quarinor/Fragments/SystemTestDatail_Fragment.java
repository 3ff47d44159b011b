/*
 * Shows live readings for one of three tests (battery "B", start "S" or charging "C"), chosen by
 * the static SystemTest_Fragment.TestWho set just before this fragment is pushed. onCreateView
 * binds the views, then shows the matching panel and title and picks the background from
 * BleControlCallback.Volt. While resumed, a local receiver on "new-tasks" handles two commands:
 * "fa02" payloads are split on commas into a voltage and a capacity that colour and label the
 * readings, feed a running minimum for the start test and move the gauge, and "fa03" payloads are
 * mapped through AlarmNum to an alarm dialog. onResume also sends an fa02 READ through the shared
 * controller, and onPause removes the receiver so updates stop while hidden.
 */
package quarinor.com.box.quarinor.Fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.ChargerCommands;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Tools.AlarmNum;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.GaugeView;

public class SystemTestDatail_Fragment extends Fragment {
    /**
     * Also copied into MainActivity.TAG2 each time the view is created.
     */
    private String TAG = "SystemTestDatail_Fragment";
    private RelativeLayout R_setting_bluetooth;
    private RelativeLayout R_setting_battery;
    private TextView TextView_setting_bluetooth;
    private TextView TextView_setting_battery;
    private RelativeLayout R_Back;
    private LinearLayout ShowB;
    private LinearLayout ShowS;
    private LinearLayout ShowC;
    private RelativeLayout R_Background;
    private TextView TextView_Bar_Title;
    private TextView Num_V;
    private TextView Num_Start_V;
    private TextView Num_B_Capacity;
    private TextView Battery_State_B;
    private TextView Num_State;
    private TextView Battery_State_S;
    private TextView Txt_alias;
    private double Type_S;
    private GaugeView mGauge;
    private ImageView imageView;
    /**
     * Lowest voltage seen by this instance, with 0 meaning no reading yet. A new instance is
     * created on every navigation here, so the minimum restarts with each test.
     */
    private double MinValue = 0 ;
    private Button Button_Finish;


    private Dialog Dialog_Alarm_info, Dialog_info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_test_datail, container, false);
        // Publishes this fragment's tag in the shared static field on MainActivity.
        MainActivity.TAG2 = TAG;
        // findID must run before mListener, because mListener writes to the views that findID
        // assigns; reversing them would throw a NullPointerException.
        findID(view);
        mListener(view);
        return view;
    }

    public void findID(View view) {


        R_Background = (RelativeLayout) view.findViewById(R.id.R_Background);
        R_Back = (RelativeLayout) view.findViewById(R.id.R_Back);
        R_setting_bluetooth = (RelativeLayout) view.findViewById(R.id.R_setting_bluetooth);
        R_setting_battery = (RelativeLayout) view.findViewById(R.id.R_setting_battery);
        ShowB = (LinearLayout) view.findViewById(R.id.L_System_Test_B);
        ShowS = (LinearLayout) view.findViewById(R.id.L_System_Test_S);
        ShowC = (LinearLayout) view.findViewById(R.id.L_System_Test_C);
        TextView_Bar_Title = (TextView) view.findViewById(R.id.TextView_Bar_Title);
        TextView_setting_bluetooth = (TextView) view.findViewById(R.id.TextView_setting_bluetooth);
        TextView_setting_battery = (TextView) view.findViewById(R.id.TextView_setting_battery);
        Num_V = (TextView) view.findViewById(R.id.Num_V);
        Num_B_Capacity = (TextView) view.findViewById(R.id.Num_B_Capacity);
        Battery_State_B = (TextView) view.findViewById(R.id.TextView_Battery_State_B);
        Num_State = (TextView) view.findViewById(R.id.Num_State);
        Num_Start_V = (TextView) view.findViewById(R.id.Num_Start_V);
        Battery_State_S = (TextView) view.findViewById(R.id.TextView_Battery_State_S);
        mGauge = (GaugeView) view.findViewById(R.id.my_gauge);

        Txt_alias = (TextView) view.findViewById(R.id.Txt_alias);

    }


    public void mListener(View view) {


        Txt_alias.setText(BleControlCallback.ConfigAlias);
        // TestWho must be set before this view is created, because switching on a null String
        // throws a NullPointerException. Any value other than B, S or C changes no panel and keeps
        // the layout's title.
        switch (SystemTest_Fragment.TestWho) {
            case "B":
                ShowB.setVisibility(View.VISIBLE);
                TextView_Bar_Title.setText(R.string.System_Test_Batteries);
                break;
            case "S":
                ShowS.setVisibility(View.VISIBLE);
                TextView_Bar_Title.setText(R.string.System_Test_Start);
                break;
            case "C":
                ShowC.setVisibility(View.VISIBLE);
                TextView_Bar_Title.setText(R.string.System_Test_Charging);
                break;
        }

        // "none" marks that no device is connected; in that case the label keeps its layout text.
        if (!BleControlCallback.DeviceName.equals("none")) {
            TextView_setting_bluetooth.setText(BleControlCallback.DeviceName);
        }

        // An empty SetBatteryInfo leaves the battery label as inflated; otherwise its length is
        // logged and its text shown.
        if (!BleControlCallback.SetBatteryInfo.equals("")) {
            Log.e("SetBatteryInfo", BleControlCallback.SetBatteryInfo.length() + "");
            TextView_setting_battery.setText(BleControlCallback.SetBatteryInfo);
        }

        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to SystemTest_Fragment, because that fragment added this transaction to
                // the back stack.
                getFragmentManager().popBackStack();
            }
        });


        // Only the exact string "24V" selects the red background; any other value, including
        // null-free strings like "12V", gets the blue one.
        if (BleControlCallback.Volt.equals("24V")) {//24
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
        } else {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
        }
    }

    /**
     * Keeps a running minimum, with 0 treated as empty. Readings 12.6, 10.2 and 11.0 leave
     * MinValue at 12.6, then 10.2, then 10.2.
     */
    private void updateMinVoltage(double voltage) {

        if( MinValue == 0 ){
            MinValue = voltage ;
        } else {
            MinValue = Math.min(MinValue, voltage);
        }

    }


    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // Registered here and removed in onPause, so broadcasts reach this receiver only while the
        // fragment is resumed and its views exist.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("new-tasks"));

        // Both branches send the same fa02 READ. The charging test sends it even when DeviceName
        // is "none"; the other tests send it only when a device name is set. A
        // BleControllerException is only printed, and the screen keeps its last values.
        if (SystemTest_Fragment.TestWho.equals("C")) {
            try {
                BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
            } catch (BleControllerException e) {
                e.printStackTrace();
            }
        } else if (!BleControlCallback.DeviceName.equals("none")) {
            try {
                BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
            } catch (BleControllerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both the "Cmd" and "Info" extras are expected. A missing "Cmd" makes the equals
            // calls below throw.
            Log.e(TAG, "Cmd:" + intent.getExtras().get("Cmd") + ",Info:" + intent.getExtras().get("Info"));

            if (intent.getExtras().get("Cmd").equals("fa03")) {
                mDialog(AlarmNum.AlarmSelectNum(intent.getExtras().get("Info").toString()));
            }

            if (intent.getExtras().get("Cmd").equals("fa02")) {
                // Info is split on commas. Field 2 divided by 10 gives volts and field 5 gives
                // percent, so "x,x,126,x,x,85" yields 12.6 V and 85%. Fewer than six fields throws
                // ArrayIndexOutOfBoundsException, and non-numeric text throws
                // NumberFormatException.
                double V = Double.valueOf(intent.getExtras().get("Info").toString().split(",")[2]) / 10.0;
                int Battery_Capacity = Integer.valueOf(intent.getExtras().get("Info").toString().split(",")[5]);
                Num_V.setText(V + " V");
                Num_B_Capacity.setText(Battery_Capacity + "%");

                setB_V(V);
                setBattery_State_B(Battery_Capacity);

                // The minimum is updated before it is shown, so the start voltage already includes
                // the current reading.
                updateMinVoltage(V);

                Num_Start_V.setText( MinValue + " V");
                setStart_V(MinValue);

                // invalidate forces the gauge to redraw with the new value.
                mGauge.setValue((float) V);
                mGauge.invalidate();
            }


        }
    };

    /**
     * Green only when 12.14 < V <= 14; everything else is red. For example, 12.1 is red, 12.6 is
     * green and 14.2 is red.
     */
    private void setB_V(double V) {
        if (V > 12.14 && V <= 14) {
            Num_V.setTextColor(getResources().getColor(R.color.color_92ff5c));
        } else {
            Num_V.setTextColor(getResources().getColor(R.color.colorRed));
        }
    }

    /**
     * Classifies the lowest voltage into three bands: below 9.6 is red with state 3, above 10.5 is
     * green with state 1, and 9.6 to 10.5 inclusive is white with state 2. A minimum of 10.2
     * therefore shows white and Battery_info2.
     */
    private void setStart_V(double V) {
        if (V < 9.6) {
            Num_Start_V.setTextColor(getResources().getColor(R.color.colorRed));
            Num_State.setTextColor(getResources().getColor(R.color.colorRed));
            Num_State.setText(getString(R.string.Battery_info3));
            Battery_State_S.setText(getString(R.string.Battery_state3));
        } else if (V > 10.5) {
            Num_Start_V.setTextColor(getResources().getColor(R.color.color_92ff5c));
            Num_State.setTextColor(getResources().getColor(R.color.color_92ff5c));
            Num_State.setText(getString(R.string.Battery_info1));
            Battery_State_S.setText(getString(R.string.Battery_state1));
        } else {
            Num_Start_V.setTextColor(getResources().getColor(R.color.color_ffffff));
            Num_State.setTextColor(getResources().getColor(R.color.color_ffffff));
            Num_State.setText(getString(R.string.Battery_info2));
            Battery_State_S.setText(getString(R.string.Battery_state2));
        }
    }


    /**
     * Buckets the percent into <=20, 21–40, 41–60, 61–80, 81–92 and >92. The non-short-circuit &
     * gives the same result as && here, because both sides are plain comparisons. For example, 85
     * selects Battery_80.
     */
    private void setBattery_State_B(int Battery_Capacity) {
        if (Battery_Capacity <= 20) {
            Battery_State_B.setText(getString(R.string.Battery_0));
        } else if (20 < Battery_Capacity & Battery_Capacity <= 40) {
            Battery_State_B.setText(getString(R.string.Battery_20));
        } else if (40 < Battery_Capacity & Battery_Capacity <= 60) {
            Battery_State_B.setText(getString(R.string.Battery_40));
        } else if (60 < Battery_Capacity & Battery_Capacity <= 80) {
            Battery_State_B.setText(getString(R.string.Battery_60));
        } else if (80 < Battery_Capacity & Battery_Capacity <= 92) {
            Battery_State_B.setText(getString(R.string.Battery_80));
        } else if (Battery_Capacity > 92) {
            Battery_State_B.setText(getString(R.string.Battery_92));
        } else {
            Battery_State_B.setText(getString(R.string.Battery_Err));
        }
    }

    /**
     * Maps alarm numbers 1 to 10 to their strings. 0 or any other number leaves message empty, so
     * no dialog appears.
     */
    private void mDialog(int i) {

        String message = "";
        switch (i) {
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
        if (!"".equals(message)) {
            Dialog_Alarm_info(message);
        }

    }

    private void Dialog_Alarm_info(String info) {

        // A new dialog is built on every alarm, and the previous one is not dismissed here, so
        // several alarms can be open at once.
        Dialog_Alarm_info = new Dialog(getContext());
        // Enter closes the dialog it belongs to, even after a newer alarm has replaced the field.
        final Dialog alarmDialog = Dialog_Alarm_info;
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        Dialog_Alarm_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //點空白部分不會關閉 Dialog
        Dialog_Alarm_info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Dialog_Alarm_info.setCanceledOnTouchOutside(false);
        Dialog_Alarm_info.setContentView(R.layout.dialog_infomation);
        // These views come from dialog_infomation and can only be found after setContentView has
        // inflated it.
        TextView TextView_Title = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Title);
        TextView TextView_Content = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_Alarm_info.findViewById(R.id.Dialog_Enter);

        TextView_Title.setText(R.string.Danger);
        TextView_Content.setText(info);

        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });
        Dialog_Alarm_info.show();

    }

}
