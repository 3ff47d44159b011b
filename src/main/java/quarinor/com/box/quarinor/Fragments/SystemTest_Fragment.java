/*
 * Presents the system-test menu and hands the chosen test to SystemTestDatail_Fragment through the
 * static TestWho. onCreateView binds the views, then mListener does several things: it leaves for
 * MainFragment when DeviceTypeId is 4, fills the device and battery labels, wires each test button
 * to set TestWho and push the detail screen onto the back stack, and shows one of two button
 * groups according to BleControlCallback.Volt. Back disconnects the device, marks DeviceName as
 * "none" and replaces this screen with ConfigFragment without a back-stack entry. While resumed, a
 * local receiver on "new-tasks" turns "fa03" alarms into the same dialog the detail screen uses.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Tools.AlarmNum;
import quarinor.com.box.quarinor.Tools.BleControlCallback;

public class SystemTest_Fragment extends Fragment {
    private String TAG = "SystemTest_Fragment";
    private RelativeLayout R_setting_bluetooth;
    private RelativeLayout R_setting_battery;
    private TextView TextView_setting_bluetooth;
    private TextView TextView_setting_battery;
    private RelativeLayout R_Back;
    private LinearLayout L_Screenshot;
    private RelativeLayout R_Background;
    private TextView TextView_Bar_Title;
    private Button Button_Test_Batteries;
    private Button Button_Test_Batteries_12V;
    private Button Button_Test_Start;
    private Button Button_Test_Charging;
    private TextView Num_V;
    private TextView Num_C;
    private LinearLayout L_Button_Test_12V;
    private LinearLayout L_Button_Test_24V;
    /**
     * Shared with SystemTestDatail_Fragment, which reads it in its onCreateView. It is null until
     * a test button is pressed here, and each button writes it just before navigating.
     */
    public static String TestWho;
    private TextView Txt_alias;


    private Dialog Dialog_Alarm_info, Dialog_info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_test, container, false);
        // Publishes this fragment's tag in the shared static field on MainActivity.
        MainActivity.TAG2 = TAG;
        findID(view);
        mListener(view);
        return view;
    }

    public void findID(View view) {
        R_Background = (RelativeLayout) view.findViewById(R.id.R_Background);
        L_Button_Test_12V = (LinearLayout) view.findViewById(R.id.L_Button_Test_12V);
        L_Button_Test_24V = (LinearLayout) view.findViewById(R.id.L_Button_Test_24V);

        R_Back = (RelativeLayout) view.findViewById(R.id.R_Back);
        R_setting_bluetooth = (RelativeLayout) view.findViewById(R.id.R_setting_bluetooth);
        R_setting_battery = (RelativeLayout) view.findViewById(R.id.R_setting_battery);
        L_Screenshot = (LinearLayout) view.findViewById(R.id.L_Screenshot);
        TextView_Bar_Title = (TextView) view.findViewById(R.id.TextView_Bar_Title);

        Button_Test_Batteries = (Button) view.findViewById(R.id.Button_Test_Batteries);
        Button_Test_Start = (Button) view.findViewById(R.id.Button_Test_Start);
        Button_Test_Charging = (Button) view.findViewById(R.id.Button_Test_Charging);
        Button_Test_Batteries_12V = (Button) view.findViewById(R.id.Button_Test_Batteries_12V);

        TextView_setting_bluetooth = (TextView) view.findViewById(R.id.TextView_setting_bluetooth);
        TextView_setting_battery = (TextView) view.findViewById(R.id.TextView_setting_battery);

        Txt_alias = (TextView) view.findViewById(R.id.Txt_alias);

    }


    public void mListener(View view) {

        Txt_alias.setText(BleControlCallback.ConfigAlias);
        // For device type 4, a toast is shown and MainFragment is committed. There is no return,
        // so the rest of this method still wires this fragment's views.
        if (BleControlCallback.DeviceTypeId == 4) {
            Toast.makeText(getContext(), getString(R.string.sc800_cant), Toast.LENGTH_SHORT).show();
            go2MainFragment();
        }

        R_Back.setVisibility(View.VISIBLE);
        // Back here disconnects instead of popping, so leaving the test menu ends the Bluetooth
        // session.
        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2ConfigFragment();
            }
        });


        // Hides the screenshot control but keeps its space in the layout.
        L_Screenshot.setVisibility(View.INVISIBLE);
        TextView_Bar_Title.setText(R.string.System_Test);

        if (!BleControlCallback.DeviceName.equals("none")) {
            TextView_setting_bluetooth.setText(BleControlCallback.DeviceName);
        }

        if (!BleControlCallback.SetBatteryInfo.equals("")) {
            Log.e("SetBatteryInfo", BleControlCallback.SetBatteryInfo.length() + "");
            Log.e("SetBatteryInfo", BleControlCallback.SetBatteryInfo);
            TextView_setting_battery.setText(BleControlCallback.SetBatteryInfo);
        }


        Button_Test_Batteries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TestWho = "B";
                go2SystemTestDatail_Fragment();
            }
        });
        // Both battery buttons run the same test. Only one of them is visible, depending on which
        // button group the Volt check below shows.
        Button_Test_Batteries_12V.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TestWho = "B";
                go2SystemTestDatail_Fragment();
            }
        });

        Button_Test_Start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestWho = "S";
                go2SystemTestDatail_Fragment();
            }
        });

        Button_Test_Charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestWho = "C";
                go2SystemTestDatail_Fragment();
            }
        });


        // With "24V", the group with id L_Button_Test_12V is shown and L_Button_Test_24V is
        // hidden. Any other value reverses this and uses the blue background.
        if (BleControlCallback.Volt.equals("24V")) {//24
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
            L_Button_Test_12V.setVisibility(View.VISIBLE);
            L_Button_Test_24V.setVisibility(View.GONE);
        } else {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
            L_Button_Test_12V.setVisibility(View.GONE);
            L_Button_Test_24V.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        // Registered here and removed in onPause, so alarms are handled only while this menu is
        // resumed.
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("new-tasks"));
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
            Log.e(TAG, "Cmd:" + intent.getExtras().get("Cmd") + ",Info:" + intent.getExtras().get("Info"));

            // Only "fa03" is handled here; "fa02" readings are ignored on this screen.
            if (intent.getExtras().get("Cmd").equals("fa03")) {
                mDialog(AlarmNum.AlarmSelectNum(intent.getExtras().get("Info").toString()));
            }

        }
    };

    /**
     * Resetting DeviceName to "none" makes other screens treat the device as disconnected; for
     * example, the detail screen then skips its fa02 request for the battery and start tests.
     * replace without addToBackStack means Back cannot return here.
     */
    private void go2ConfigFragment() {

        Log.v(getClass().getName(), "go2ConfigFragment");
        BleControlCallback.mController.DisconnectToDevice();
        BleControlCallback.DeviceName = "none";
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new ConfigFragment()).commit();

    }

    /**
     * Committed without a back-stack entry, so this menu is discarded.
     */
    private void go2MainFragment() {
        Log.v(getClass().getName(), "go2MainFragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new MainFragment()).commit();
    }

    /**
     * addToBackStack(null) lets the detail screen's Back pop to this menu. replace also pauses
     * this fragment, which unregisters its receiver.
     */
    private void go2SystemTestDatail_Fragment() {
        Log.v(getClass().getName(), "go2SystemTestDatail_Fragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new SystemTestDatail_Fragment())
                .addToBackStack(null).commit();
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

        // A new dialog is created per alarm, and any earlier one stays open until its own Enter is
        // pressed.
        Dialog_Alarm_info = new Dialog(getContext());
        // Enter closes the dialog it belongs to, even after a newer alarm has replaced the field.
        final Dialog alarmDialog = Dialog_Alarm_info;
        // Must precede setContentView, because Android rejects window features requested after
        // content is set.
        Dialog_Alarm_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //點空白部分不會關閉 Dialog
        Dialog_Alarm_info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Dialog_Alarm_info.setCanceledOnTouchOutside(false);
        Dialog_Alarm_info.setContentView(R.layout.dialog_infomation);
        // These views exist only after setContentView has inflated dialog_infomation into the
        // dialog.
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
