/*
 * Runs the device setup screen, where the user picks a BLE charger, a battery profile and an
 * alias, then saves them together as a ConfigEntity row in ConfigDatabase. The setup state lives
 * in static fields of BleControlCallback: other screens fill those fields in, this fragment shows
 * them in onResume, and it clears them after a save. While the fragment is resumed it listens for
 * local "new-tasks" broadcasts. If a device is chosen, it also sends an fa01 READ, and the
 * receiver parses the reply into OldState and StartCharging. Moving to another screen always means
 * replacing the contents of main_frameLayout with a new fragment.
 */
package quarinor.com.box.quarinor.Fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetro.blecharger.BleController;
import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.ChargerCommands;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Repository.ConfigDatabase;
import quarinor.com.box.quarinor.Repository.ConfigEntity;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.ChangeLanguage;
import quarinor.com.box.quarinor.Tools.MpChartTool;

/**
 * Views are looked up once in onCreateView, and the listeners set up there read and write the
 * static setup fields in BleControlCallback.
 */
public class MainFragment  extends Fragment {

    private RelativeLayout R_Background;

    private RelativeLayout R_Back;
    private RelativeLayout R_setting_bluetooth;
    private RelativeLayout R_setting_battery;
    private RelativeLayout Change_V;
    private Button Button_Finish;
    private TextView R_TopTxt;

    private TextView Txt_bleName;
    private TextView Txt_batteryName;
    private TextView Txt_name;
    private ImageView Image_BigPic;
    /**
     * This tag is also copied into the static MainActivity.TAG2 when the view is created.
     */
    private String TAG = "MainFragment";
    private Boolean connect=false;
    /**
     * Holds the progress dialog shown after the exit-charging write is sent. The receiver
     * dismisses it when the matching fa01 "Write" reply arrives.
     */
    private Dialog dialog_exit_charge;
    private ChangeLanguage changeLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts OldState at 1, the same value the receiver treats as "not charging" and restores
        // after a write reply.
        BleControlCallback.OldState=1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main,container,false);

        changeLanguage = new ChangeLanguage(getContext());

        // Publishes this fragment's tag through a static field of MainActivity.
        MainActivity.TAG2 = TAG;

        R_TopTxt = (TextView) view.findViewById(R.id.TextView_Bar_Title);
        R_TopTxt.setText(R.string.add_setting);

        R_Background = (RelativeLayout)view.findViewById(R.id.R_Background);
        Change_V = (RelativeLayout)view.findViewById(R.id.Change_V);

        R_setting_bluetooth = (RelativeLayout)view.findViewById(R.id.R_setting_bluetooth);
        R_setting_battery = (RelativeLayout)view.findViewById(R.id.R_setting_battery);

        Button_Finish = (Button)view.findViewById(R.id.Button_Finish);
        Image_BigPic = (ImageView)view.findViewById(R.id.Image_BigPic);

        Txt_bleName = (TextView)view.findViewById(R.id.Txt_bleName);
        Txt_batteryName = (TextView)view.findViewById(R.id.Txt_batteryName);
        Txt_name = (TextView)view.findViewById(R.id.Txt_alias);

        R_Back = (RelativeLayout) view.findViewById(R.id.R_Back);

        // Setup continues on other screens, which replace this view. The alias typed so far is
        // kept in a static field so onResume can put it back.
        Txt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copies the alias on every edit. A cleared field therefore stores "", which
                // onResume then skips.
                BleControlCallback.ConfigAlias = editable.toString();

            }
        });

        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Drops the BLE connection before leaving, so the previous screen starts without
                // one.
                BleControlCallback.mController.DisconnectToDevice();
                getFragmentManager().popBackStack();
            }
        });

        Image_BigPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                go2SystemTest_Fragment();

                // Returning false marks the long press as not consumed.
                return false;
            }

        });

        R_setting_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                go2BleSelect_Fragment();
            }
        });

        R_setting_battery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The literal "none" in DeviceName means no charger has been chosen yet; battery
                // setup is refused until one is.
                if (BleControlCallback.DeviceName.equals("none")){

                    Toast.makeText(getContext(),getString(R.string.No_Setting_Bluetooth),Toast.LENGTH_SHORT).show();

                }else{

                    go2SettingBattery_Fragment();
                }

            }
        });

        Button_Finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order (device chosen, battery set, alias non-empty), and only
                // the first failing one shows its toast.
                if (BleControlCallback.DeviceName.equals("none")){

                    Toast.makeText(getContext(),getString(R.string.No_Setting_Bluetooth),Toast.LENGTH_SHORT).show();

                }else if (BleControlCallback.SetBatteryInfo.equals("")){

                    Toast.makeText(getContext(),getString(R.string.battery_no_set),Toast.LENGTH_SHORT).show();

                }else if(Txt_name.getText().toString().length()==0){

                    Toast.makeText(getContext(),getString(R.string.no_name_entered),Toast.LENGTH_SHORT).show();

                }else{

                    Log.e("DeviceId",""+BleControlCallback.DeviceTypeId);

                    // Reads the alias straight from the field rather than trusting the watcher's
                    // copy.
                    BleControlCallback.ConfigAlias = Txt_name.getText().toString();

                    ConfigEntity item = new ConfigEntity();
                    item.setName(BleControlCallback.ConfigAlias);
                    item.setDeviceMac(BleControlCallback.Connect_Ble_Address);
                    item.setDeviceName(BleControlCallback.Connect_Ble_Name);
                    item.setBatteryInfo(BleControlCallback.SetBatteryInfo);
                    item.setBatteryInfo_Li(BleControlCallback.SetBatteryInfo_Li);
                    item.setBatteryInfoDetail(BleControlCallback.SetBatteryInfoDetail);
                    item.setDeviceTypeId(BleControlCallback.DeviceTypeId);
                    // The timestamp is System.currentTimeMillis(), in milliseconds since the
                    // epoch.
                    item.setUpdated(System.currentTimeMillis());

                    // The row is written synchronously, straight from this click handler.
                    ConfigDatabase.getInstance(getContext()).getConfigDao().insert(item);

                    // Adds to the back stack, so Back from ConfigFragment returns to this screen.
                    getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,new ConfigFragment()).addToBackStack(null).commit();
                    // Resets the sentinels ("none", "") so the next setup starts empty. This reset
                    // and the disconnect happen only when a controller exists.
                    if (BleControlCallback.mController != null) {

                        BleControlCallback.DeviceName = "none";
                        BleControlCallback.SetBatteryInfo = "";
                        BleControlCallback.ConfigAlias ="";

                        BleControlCallback.mController.DisconnectToDevice();

                    }

                }

            }
        });

        // A Volt value of exactly "24V" gives the red background and button; any other value gives
        // the blue pair.
        if(BleControlCallback.Volt.equals("24V")) {

            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
            Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));

        }else{

            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
            Button_Finish.setBackground(getResources().getDrawable(R.mipmap.ic_butten));

        }

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registered here and unregistered in onPause, so fa01 replies are handled only while this
        // screen is in front.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver, new IntentFilter("new-tasks"));

        // Shows the chosen charger's name and asks it for its fa01 state. The answer arrives later
        // through mMessageReceiver. If sending fails, the exception is only printed.
        if(!BleControlCallback.DeviceName.equals("none")){
            Txt_bleName.setText(BleControlCallback.DeviceName);
            try {
                BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);

            } catch (BleControllerException e) {
                e.printStackTrace();
            }
        }

        if (!BleControlCallback.SetBatteryInfo.equals("")){
            // The battery label comes from ChangeLanguage instead of the raw SetBatteryInfo
            // string.
            Txt_batteryName.setText(changeLanguage.batterylanguageTrans());
        }

        // Calling equals on the literal "" means a null alias is also skipped without an
        // exception.
        if (!"".equals(BleControlCallback.ConfigAlias)){
            Txt_name.setText(BleControlCallback.ConfigAlias);
        }
    }



    @Override
    public void onPause() {
        Log.e(TAG,"onPause");
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Handles only Cmd "fa01". Any other Info is read as comma-separated fields: field 0 becomes
     * OldState, "1" there sets StartCharging false and anything else sets it true. Field 2 is
     * checked last, so it decides the final StartCharging; "1" there also zeroes the MpChartTool
     * counters. Example: Info "3,0,1" gives OldState 3, StartCharging true, then false, with
     * RecordTotal and RecordNow at 0. Fewer than three fields, or a non-numeric field 0, throws an
     * exception.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Log.e(TAG,"Cmd:"+intent.getExtras().get("Cmd")+", Info:"+intent.getExtras().get("Info"));
            if (intent.getExtras().get("Cmd").equals("fa01")) {
                if (!intent.getStringExtra("Info").equals("Write")) {
                    BleControlCallback.OldState = Integer.parseInt(intent.getStringExtra("Info").split(",")[0]);

                    if (intent.getStringExtra("Info").split(",")[0].equals("1")) {

                        //不在充電狀態
                        BleControlCallback.StartCharging = false;
                        Log.e("StartCharging2", "get CMD:" + BleControlCallback.StartCharging);
                    }else{
                        //開始充電
                        BleControlCallback.StartCharging = true;
                        Log.e("StartCharging2", "get CMD:" + BleControlCallback.StartCharging);
                    }

                    if  (intent.getStringExtra("Info").split(",")[2].equals("1")){

                        MpChartTool.RecordTotal=0;
                        MpChartTool.RecordNow=0;

                        BleControlCallback.StartCharging = false;

                    }else {

                        BleControlCallback.StartCharging = true;
                    }

                }else{

                    // "Write" is the reply to the WRITE sent from Dialog_Cant_setting_battery2. It
                    // closes that dialog's progress box, if one is showing, and puts OldState back
                    // to 1.
                    if (dialog_exit_charge != null) {
                        if (dialog_exit_charge.isShowing()) {
                            dialog_exit_charge.dismiss();
                        }
                    }

                    //回應write
                    BleControlCallback.OldState = 1;
                }

            }
        }
    };


    /**
     * Builds a title-less dialog on a transparent background that does not close on an outside
     * touch. It says the device is charging, and its one button just closes it.
     */
    private void Dialog_Cant_setting_battery(){

        final Dialog dialog_info = new Dialog(getContext());
        dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_info.setCanceledOnTouchOutside(false);

        dialog_info.setContentView(R.layout.dialog_infomation);
        TextView title = (TextView)dialog_info.findViewById(R.id.TextView_Title);
        TextView content = (TextView)dialog_info.findViewById(R.id.TextView_Content);
        TextView enter = (TextView)dialog_info.findViewById(R.id.Dialog_Enter);

        title.setText(R.string.Alart);
        content.setText(R.string.Device_chargeing_plz_complete_before_setting);

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_info.dismiss();
            }
        });

        dialog_info.show();


    }

    /**
     * Works like Dialog_Cant_setting_battery, but with a cancel button and an enter button
     * relabelled to exit charging.
     */
    private void Dialog_Cant_setting_battery2(){

        final Dialog dialog_info = new Dialog(getContext());
        dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_info.setCanceledOnTouchOutside(false);

        dialog_info.setContentView(R.layout.dialog_info_2);
        TextView title = (TextView)dialog_info.findViewById(R.id.TextView_Title);
        TextView content = (TextView)dialog_info.findViewById(R.id.TextView_Content);
        TextView enter = (TextView)dialog_info.findViewById(R.id.Dialog_Enter);
        TextView cancel = (TextView)dialog_info.findViewById(R.id.Dialog_cancel);

        title.setText(R.string.Alart);
        content.setText(R.string.Device_chargeing_plz_complete_before_setting2);

        enter.setText(R.string.Exit_Charging);

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the prompt first, so only the progress dialog stays on screen while
                // waiting for the reply.
                dialog_info.dismiss();

                try {

                    // Shows the progress dialog before sending, so the receiver can find it in
                    // dialog_exit_charge and dismiss it when "Write" comes back. If sending
                    // throws, the dialog stays open.
                    dialog_exit_charge = ProgressDialog.show(getActivity(), getString(R.string.plz_wait),getString(R.string.plz_wait));
                    // Sends the payload built by BleController.W01(1,1,0) as an fa01 WRITE for the
                    // current device type.
                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.WRITE, BleControlCallback.DeviceTypeId,BleController.W01(1,1,0));

                } catch (BleControllerException e) {

                    e.printStackTrace();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_info.dismiss();
            }
        });

        dialog_info.show();


    }


    //隨狀態跳轉頁面
    private void OldState(){

        // Maps the last reported state to a screen. For 2, 3, 4, 5, 8, 9 and 15, a letter code is
        // put in MainActivity.GoFragment first. For example, 2 sets "St" and opens
        // StSnLi_Fragment, while 9 sets "Li" and also marks the Li mode as enforced. States 6, 7,
        // 13 and 99 stay here. States 10 to 12 open the system test, 30 to 33 open the custom
        // screen, and any other value, including 1, opens charging settings.
        switch (BleControlCallback.OldState){

            case 2:

                MainActivity.GoFragment="St";
                go2StSnLi_Fragment();

                break;

            case 3:

                MainActivity.GoFragment="Sn";
                go2StSnLi_Fragment();

                break;

            case 4:

                MainActivity.GoFragment="Pl";
                go2PlSuIs_Fragment();

                break;

            case 5:

                MainActivity.GoFragment="Su";
                go2PlSuIs_Fragment();

                break;

            case 6:
            case 7:
            case 13:
            case 99:

                break;

            case 8:
            case 9:

                MainActivity.GoFragment="Li";
                go2StSnLi_Fragment();

                break;

            case 10:
            case 11:
            case 12:

                go2SystemTest_Fragment();

                break;

            case 15:

                MainActivity.GoFragment="Is";
                go2PlSuIs_Fragment();

                break;

            case 30:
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
     * Replaces the screen without adding to the back stack, so Back does not return to this
     * fragment.
     */
    private void go2Custom_Fragment(){

        Log.v(getClass().getName(), "go2Custom_Fragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,new Custom_Fragment()).commit();

    }

    /**
     * Passes Main2this_isLiEnforce as "Y" only when OldState is 9, and "N" for every other state,
     * including 2, 3 and 8.
     */
    private void go2StSnLi_Fragment(){

        Log.v(getClass().getName(), "go2StSnLi_Fragment");

        Bundle bundle1 =new Bundle();

        if (BleControlCallback.OldState == 9){

            bundle1.putString("Main2this_isLiEnforce", "Y");

        }else{

            bundle1.putString("Main2this_isLiEnforce", "N");

        }

        StSnLi_Fragment fragment = new StSnLi_Fragment();
        fragment.setArguments(bundle1);

        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,fragment).commit();

    }

    /**
     * Like the custom screen, this is not added to the back stack; which variant it shows is
     * carried in MainActivity.GoFragment.
     */
    private void go2PlSuIs_Fragment(){

        Log.v(getClass().getName(), "go2PlSuIs_Fragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,new PlSuIs_Fragment()).commit();

    }

    /**
     * Reached only after a device has been chosen. It adds to the back stack, so returning resumes
     * this screen and shows the battery that was picked.
     */
    private void go2SettingBattery_Fragment(){

        Log.v(getClass().getName(), "go2SettingBattery_Fragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,new SettingBattery_Fragment()).addToBackStack(null).commit();
    }

    /**
     * Used for every OldState the switch does not name, and added to the back stack.
     */
    private void go2SettingCharging_Fragment(){

        Log.v(getClass().getName(), "go2SettingCharging_Fragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,new SettingCharging_Fragment()).addToBackStack(null).commit();
    }

    /**
     * Reached by a long press on the large image, or from OldState 10, 11 or 12, and added to the
     * back stack.
     */
    private void go2SystemTest_Fragment(){
        Log.v(getClass().getName(), "go2SystemTest_Fragment");

        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,new SystemTest_Fragment()).addToBackStack(null).commit();

    }

    /**
     * After a device is chosen there, Back resumes this fragment, whose onResume shows the name
     * and sends the fa01 READ.
     */
    private void go2BleSelect_Fragment(){

        Log.v(getClass().getName(), "go2BleSelect_Fragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,new BleSelect_Fragment()).addToBackStack(null).commit();

    }
}
