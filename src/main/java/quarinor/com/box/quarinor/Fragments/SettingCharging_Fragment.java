/*
 * Shows the charging-mode menu for the connected charger and sends the user to the matching
 * settings screen. It reads shared static state in BleControlCallback (DeviceName, SetBatteryInfo,
 * ConfigAlias, Volt, DeviceTypeId, OldState) to fill the labels, choose the background and button
 * group, and hide blocks per device type. Most mode buttons store a short code in
 * MainActivity.GoFragment and then replace the content of main_frameLayout with a settings
 * fragment. The back control disconnects the device and returns to ConfigFragment. While the
 * fragment is resumed, a local broadcast receiver on "new-tasks" turns "fa03" commands into an
 * alarm dialog.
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
import android.widget.TextView;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Tools.AlarmNum;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.ChangeLanguage;

public class SettingCharging_Fragment extends Fragment {
    /**
     * Also copied into MainActivity.TAG2 each time the view is created, and used as the log tag
     * throughout.
     */
    private String TAG = "SettingCharging_Fragment";

    /**
     * Only one of the two button groups is visible at a time; mListener chooses it from
     * BleControlCallback.Volt.
     */
    private Button Button_Standard , Button_Li , Button_Snow , Button_Custom , Button_Plus ,  Button_Supply , Button_ISS;
    private Button Button_Standard_12V , Button_Snow_12V ,  Button_Custom_12V;
    private TextView Txt_bleName , Txt_batteryName , Txt_alias;

    private RelativeLayout R_Back , R_Background , R_setting_battery , R_setting_bluetooth ;
    private TextView TextView_Bar_Title;

    private ChangeLanguage changeLanguage;
    private LinearLayout L_Button_12V , L_Button_24V;
    /**
     * Dialog_Alarm_info is overwritten by every alarm, so it only refers to the newest alarm
     * dialog.
     */
    private Dialog Dialog_info , Dialog_Alarm_info ;
    private ImageView ImageView_question;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting_charging, container, false);
        // Must be created before findID, which calls batterylanguageTrans on it.
        changeLanguage = new ChangeLanguage(getContext());
        // Publishes this fragment's tag through the shared static field on MainActivity.
        MainActivity.TAG2 = TAG;
        // Resetting OldState here means go2StSnLi_Fragment sends "N" unless OldState becomes 9
        // after this view is built.
        BleControlCallback.OldState = 0;
        // Order matters: findID fills every view field that mListener and setView then use, and
        // mListener sets Txt_alias on a view that findID looked up.
        findID(view);
        mListener(view);
        setView(view);
        // The title is set last, once findID has found TextView_Bar_Title.
        TextView_Bar_Title.setText(R.string.Charging_Batteries);
        return view;
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // Registered here and removed in onPause, so alarms only reach this fragment while it is
        // in the foreground and the receiver is never registered twice.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("new-tasks"));
    }
    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
        // Must mirror the registration in onResume; the same receiver instance is passed to both
        // calls.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * 取得元件
     */
    public void findID(View view) {
        Button_Standard =  view.findViewById(R.id.Button_Standard);
        Button_Li = view.findViewById(R.id.Button_Li);
        Button_Snow =  view.findViewById(R.id.Button_Snow);
        Button_Custom = view.findViewById(R.id.Button_Custom);
        Button_Plus = view.findViewById(R.id.Button_Plus);
        Button_Supply =  view.findViewById(R.id.Button_Supply);
        Button_ISS = view.findViewById(R.id.Button_ISS);
        Button_Standard_12V = view.findViewById(R.id.Button_Standard_12V);
        Button_Snow_12V = view.findViewById(R.id.Button_Snow_12V);
        Button_Custom_12V = view.findViewById(R.id.Button_Custom_12V);
        R_Back = view.findViewById(R.id.R_Back);
        R_Background = view.findViewById(R.id.R_Background);
        L_Button_12V = view.findViewById(R.id.L_Button_12V);
        L_Button_24V= view.findViewById(R.id.L_Button_24V);
        R_setting_bluetooth = view.findViewById(R.id.R_setting_bluetooth);
        R_setting_battery = view.findViewById(R.id.R_setting_battery);
        ImageView_question = view.findViewById(R.id.ImageView_question);
        TextView_Bar_Title = view.findViewById(R.id.TextView_Bar_Title);
        Txt_alias = view.findViewById(R.id.Txt_alias);
        Txt_bleName =  view.findViewById(R.id.Txt_bleName); //設定名字
        Txt_batteryName =  view.findViewById(R.id.Txt_batteryName);
        // "none" is the value go2ConfigFragment writes after disconnecting; in that case the label
        // keeps the text from the layout.
        if(!BleControlCallback.DeviceName.equals("none")) { //現在所選取之名字
            Txt_bleName.setText(BleControlCallback.DeviceName);
        }
        // With no battery info, the translation is skipped and the label keeps its layout text.
        if(!BleControlCallback.SetBatteryInfo.equals("")) {
            Log.e("SetBatteryInfo",""+BleControlCallback.SetBatteryInfo.length());
            Txt_batteryName.setText(changeLanguage.batterylanguageTrans());
        }

    }

    /**
     * 設定監聽器
     */
    public void mListener(View view) {
        // The alias is copied once when the view is built and is not refreshed while the screen is
        // shown.
        Txt_alias.setText(BleControlCallback.ConfigAlias);
        Button_Standard.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // GoFragment is set before the transaction, so the code is already in place when
                // the next fragment is created: St, Li and Sn lead to StSnLi_Fragment, and Pl, Su
                // and Is lead to PlSuIs_Fragment.
                MainActivity.GoFragment =  "St";
                go2StSnLi_Fragment();
            }
        });//Setting 標準充電的參數

        Button_Li.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MainActivity.GoFragment =  "Li";
                go2StSnLi_Fragment();
            }
        });//鋰電池的參數

        Button_Snow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MainActivity.GoFragment =  "Sn";
                go2StSnLi_Fragment();
            }
        });//Setting 雪地充電的參數

        Button_Custom.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Custom does not write GoFragment, so that field keeps whatever code was stored
                // last.
                go2Custom_Fragment();
            }
        });//Setting Custom的參數

        Button_Plus.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MainActivity.GoFragment =  "Pl";
                go2PlSuIs_Fragment();
            }
        });//Setting Plus的參數

        Button_Supply.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MainActivity.GoFragment =  "Su";
                go2PlSuIs_Fragment();
            }
        });//Setting Supply的參數

        Button_ISS.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                MainActivity.GoFragment =  "Is";
                go2PlSuIs_Fragment();
            }
        });//Setting ISS的參數




        // Back does more than navigate: go2ConfigFragment also closes the device connection.
        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                go2ConfigFragment();
            }
        });

        // The 12V-group buttons reuse the codes of their counterparts; this group has no Li, Plus,
        // Supply or ISS entry.
        Button_Standard_12V.setOnClickListener(new View.OnClickListener(){ //Setting 標準充電的參數
            @Override
            public void onClick(View view) {
                MainActivity.GoFragment =  "St";
                go2StSnLi_Fragment();
            }
        });

        Button_Snow_12V.setOnClickListener(new View.OnClickListener(){ //Setting 雪地充電的參數
            @Override
            public void onClick(View view) {
                MainActivity.GoFragment =  "Sn";
                go2StSnLi_Fragment();
            }
        });

        Button_Custom_12V.setOnClickListener(new View.OnClickListener(){ //Setting Custom的參數
            @Override
            public void onClick(View view) {
                go2Custom_Fragment();
            }
        });


        //判斷使用12V還是24V
        if(BleControlCallback.Volt.equals("24V")) {
            // The comparison is exact and case-sensitive, so only "24V" gives the red background
            // and shows L_Button_12V; any other value, including "24v", gives blue with
            // L_Button_24V.
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
            L_Button_12V.setVisibility(View.VISIBLE);
            L_Button_24V.setVisibility(View.GONE);
        }
        else {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
            L_Button_12V.setVisibility(View.GONE);
            L_Button_24V.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 根據不同型號 換 layout 畫面
     * @param view
     */
    private void setView(View view) {
        View supplyBlock = view.findViewById(R.id.View_Block_Supply);
        View liBlock = view.findViewById(R.id.View_Block_Li);
        View customBlock = view.findViewById(R.id.View_Block_Custom);
        // Example: DeviceTypeId 4 shows Li and Custom and hides Supply; 1 shows Li and Supply and
        // hides Custom; 2 and 3 hide all three; any other value leaves the visibility set in the
        // layout.
        switch (BleControlCallback.DeviceTypeId){
            case 1:
                liBlock.setVisibility(View.VISIBLE);
                supplyBlock.setVisibility(View.VISIBLE);
                customBlock.setVisibility(View.GONE);
                break;
            case 2:
                liBlock.setVisibility(View.GONE);
                supplyBlock.setVisibility(View.GONE);
                customBlock.setVisibility(View.GONE);
                break;
            case 3:
                liBlock.setVisibility(View.GONE);
                supplyBlock.setVisibility(View.GONE);
                customBlock.setVisibility(View.GONE);
                break;
            case 4:
                liBlock.setVisibility(View.VISIBLE);
                supplyBlock.setVisibility(View.GONE);
                customBlock.setVisibility(View.VISIBLE);
                break;
        }

    }


    private void OldState(){
        // Groups OldState into 0; 2 to 8 and 11; 9 and 12; 10; and 13, but every branch only
        // breaks, so no state or view changes.
        switch (BleControlCallback.OldState){
            case 0:
                break;
            case 11:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                break;
            case 12:
            case 9:
                break;
            case 10:
                break;
            case 13:
                break;

        }
    }

    /**
     *  Dialog訊息
     * @param view
     */
    private void Dialog_info(View view){
        // A new dialog is built on every call; it has no title bar, a transparent window
        // background and ignores touches outside, so only Enter closes it.
        Dialog_info = new Dialog(getContext());
        Dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_info.setCanceledOnTouchOutside(false);
        Dialog_info.setContentView(R.layout.dialog_infomation);
        TextView Dialog_Enter = (TextView) Dialog_info.findViewById(R.id.Dialog_Enter);
        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_info.dismiss();
            }
        });
        Dialog_info.show();
    }

    /**
     * 點Custom Button 則 Change to "Custom_Fragment"
     */

    private void go2Custom_Fragment(){
        Log.v(getClass().getName(), "go2Custom_Fragment");
        // replace swaps this fragment out of main_frameLayout, and commit schedules the change
        // rather than running it at once.
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new Custom_Fragment()).commit();
    }

    /**
     * 點Setting Button 則 Change to "StSnLi_Fragment"
     */
    private void go2StSnLi_Fragment(){
        Log.v(getClass().getName(), "go2StSnLi_Fragment");
        Bundle args = new Bundle();
        // Example: when OldState is 9, StSnLi_Fragment receives "Y" under "Main2this_isLiEnforce";
        // 0, which onCreateView sets, or any other value gives "N".
        if(BleControlCallback.OldState==9) {
            args.putString("Main2this_isLiEnforce", "Y");
        }
        else{
            args.putString("Main2this_isLiEnforce", "N");
        }
        Fragment newFragment = new StSnLi_Fragment();
        newFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, newFragment).commit();
    }

    /**
     * 點Setting Button 則 Change to "PlSuIs_Fragment"
     */
    private void go2PlSuIs_Fragment(){
        Log.v(getClass().getName(), "go2PlSuIs_Fragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new PlSuIs_Fragment()).commit();
    }


    /**
     * 點back Button 則 Change to "ConfigFragment"
     */

    private void go2ConfigFragment(){
        Log.v(getClass().getName(), "go2ConfigFragment");
        // The disconnect happens before DeviceName is reset, and the "none" sentinel makes findID
        // keep the default device label the next time this screen opens.
        BleControlCallback.mController.DisconnectToDevice(); // 回選單中斷連線
        BleControlCallback.DeviceName="none"; // 回選單中斷連線
        // ConfigFragment replaces this fragment with no back-stack entry added in this
        // transaction.
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout, new ConfigFragment()).commit();
    }








    //BroadCastReceiver
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            // Both extras are read with getExtras(), so every "new-tasks" broadcast is expected to
            // carry a bundle with Cmd and Info.
            Log.e(TAG,"Cmd:"+intent.getExtras().get("Cmd"));
            Log.e(TAG,"Info:"+intent.getExtras().get("Info"));
            // Only "fa03" raises an alarm; any other command is logged and then ignored here.
            if(intent.getExtras().get("Cmd").equals("fa03")){
                // AlarmSelectNum turns the Info text into the alarm number that mDialog maps to a
                // message.
                mDialog(AlarmNum.AlarmSelectNum(intent.getExtras().get("Info").toString()));
            }

        }

    };

    private void mDialog(int i){
        String PassString = "";
        // Example: 3 gives the text of R.string.alarm3; 0, 11 or any value outside 1 to 10 gives
        // an empty string, so no dialog appears.
        switch (i){
            case 1:
                PassString = getString(R.string.alarm1);
                break;
            case 2:
                PassString = getString(R.string.alarm2);
                break;
            case 3:
                PassString = getString(R.string.alarm3);
                break;
            case 4:
                PassString = getString(R.string.alarm4);
                break;
            case 5:
                PassString = getString(R.string.alarm5);
                break;
            case 6:
                PassString = getString(R.string.alarm6);
                break;
            case 7:
                PassString = getString(R.string.alarm7);
                break;
            case 8:
                PassString = getString(R.string.alarm8);
                break;
            case 9:
                PassString = getString(R.string.alarm9);
                break;
            case 10:
                PassString = getString(R.string.alarm10);
                break;
            default:
                PassString = "";

        }
        // An empty message means the alarm number was not recognised, so nothing is shown.
        if(!"".equals(PassString)){
            Dialog_Alarm_info(PassString);
        }


    }

    //Dialog
    private void Dialog_Alarm_info(String info){
        // Each alarm opens its own dialog, so several alarms in a row stack up as separate
        // windows.
        Dialog_Alarm_info = new Dialog(getContext());
        // Enter closes the dialog it belongs to, even after a newer alarm has replaced the field.
        final Dialog alarmDialog = Dialog_Alarm_info;
        Dialog_Alarm_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Alarm_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Dialog_Alarm_info.setCanceledOnTouchOutside(false);
        Dialog_Alarm_info.setContentView(R.layout.dialog_infomation);

        TextView  TextView_Title= Dialog_Alarm_info.findViewById(R.id.TextView_Title);
        TextView  TextView_Content= (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_Alarm_info.findViewById(R.id.Dialog_Enter);
        // Reuses the dialog_infomation layout with a fixed Danger title and the mapped alarm text
        // as its body.
        TextView_Title.setText(R.string.Danger);
        TextView_Content.setText(info);
        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });
        // Shown right away; like Dialog_info, it ignores touches outside and closes only through
        // Enter.
        Dialog_Alarm_info.show();

    }

}
