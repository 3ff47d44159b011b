/*
 * Shows nearby Bluetooth devices for a charger, gets location permission, starts scanning through
 * the shared BleControlCallback controller and runs the connect handshake. Pressing dialog_show
 * opens a progress dialog and starts a loop that sends an fa16 read every two seconds. Replies
 * arrive as local "new-tasks" broadcasts: an fa16 reply triggers an fa01 read, and an fa01 reply
 * presses dialog_dismiss, which returns to MainFragment. If no reply comes within the retry limit,
 * a dialog offers to reconnect or cancel. The static device list and buttons are shared outside
 * the instance, and much of the connection state lives in BleControlCallback statics.
 */
package quarinor.com.box.quarinor.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.ChargerCommands;

import quarinor.com.box.quarinor.Adapter.BleAdapter;
import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.MpChartTool;

import java.util.ArrayList;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class BleSelect_Fragment extends Fragment {
    /**
     * Also copied into MainActivity.TAG2, which the cancel button of the failure dialog compares
     * against "BleSelect_Fragment".
     */
    private String TAG = "BleSelect_Fragment";

    /**
     * The adapter is built over this same list instance, so after the list changes the adapter
     * must be told through notifyDataSetChanged, as the search and BTclose branches do.
     */
    public static ArrayList<BluetoothDevice> bleList = new ArrayList<BluetoothDevice>();

    private View view;
    private RecyclerView mRecycleView;
    private BleAdapter reAdapter;

    private RelativeLayout R_Background,
            R_Back,
            R_TopBle;
    private TextView R_TopBleTxt,
            R_TopTxt;

    private Dialog dialog;
    /**
     * Public and static so they can be pressed with performClick: dialog_show starts a connection
     * attempt and dialog_dismiss ends it and leaves the screen.
     */
    public static Button dialog_dismiss, dialog_show;
    private Dialog Dialog_info;
    private BluetoothDevice mDevice;
    /**
     * Pressing this button refreshes the list from bleList.
     */
    public static Button Btn_notifyDataSetChanged;

    /* ------------------------< Connect Jobs >--------------------------- */
    private int reConnentNum = 0;//retry
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ble_select, container, false);
        // Records which fragment is active; the failure dialog's cancel handler reads this value.
        MainActivity.TAG2 = TAG;
        findID(view);
        Ble_requiresPermissions();
        // Clears the remembered address to an empty string, not null.
        BleControlCallback.Connect_Ble_Address = "";
        return view;
    }

    private void findID(View view) {
        mRecycleView = (RecyclerView) view.findViewById(R.id.mRecycleView);
        R_Background = (RelativeLayout) view.findViewById(R.id.R_Background);
        R_Back = (RelativeLayout) view.findViewById(R.id.R_Back);
        R_TopBle = (RelativeLayout) view.findViewById(R.id.R_TopBle);
        R_TopBleTxt = (TextView) view.findViewById(R.id.textView);
        R_TopTxt = (TextView) view.findViewById(R.id.TextView_Bar_Title);
        dialog_show = (Button) view.findViewById(R.id.Btn_dialog);
        dialog_dismiss = (Button) view.findViewById(R.id.Btn_dialog2);
        Btn_notifyDataSetChanged = (Button) view.findViewById(R.id.Btn_notifyDataSetChanged);


        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        R_TopTxt.setText(R.string.Setting_Bluetooth);

        // Emptied each time the view is built, so devices from an earlier visit are not shown.
        bleList.clear();
        mRecycleView.setHasFixedSize(false);
        mRecycleView.setNestedScrollingEnabled(false);
        // A one-column vertical grid behaves as a plain list.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(manager);
        reAdapter = new BleAdapter(getFragmentManager(),getContext(), bleList);
        mRecycleView.setAdapter(reAdapter);

        dialog_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears battery text and all chart series before a new connection, so data from
                // the previous device does not mix with the new one.
                R_TopBle.setBackgroundColor(Color.TRANSPARENT);
                BleControlCallback.SetBatteryInfo = "";
                BleControlCallback.SetBatteryInfoDetail = "";
                MpChartTool.values_C.clear();
                MpChartTool.values_A.clear();
                MpChartTool.values_V.clear();
                MpChartTool.RecordNow = 0;
                MpChartTool.RecordTotal = 0;
                // Opens a progress dialog only if none is showing, so repeated clicks do not stack
                // dialogs.
                if(dialog != null){
                    if(!dialog.isShowing()){
                        dialog = ProgressDialog.show(getContext(), getString(R.string.ble_connect), getString(R.string.plz_wait));
                    }
                } else {
                    dialog = ProgressDialog.show(getContext(), getString(R.string.ble_connect), getString(R.string.plz_wait));
                }

                // The retry loop keeps going only while this progress dialog is showing.
                setResent();
            }
        });
        dialog_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                // Also stops the scan and unregisters the receiver before replacing the fragment.
                go2MainFragment();
            }
        });

        Btn_notifyDataSetChanged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reAdapter.notifyDataSetChanged();
            }
        });

        //背景色 Background Color
        if(BleControlCallback.Volt.equals("24V")){
            // A Volt value of "24V" selects the red background, and any other value selects the
            // blue one.
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
        }else{
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
        }
    }

    @Override
    public void onResume() {
        Log.e(TAG,"onResume");
        super.onResume();

        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).
                registerReceiver(mMessageReceiver, new IntentFilter("new-tasks"));
        // The first visit creates the controller, and later resumes only restart the scan.
        if(BleControlCallback.mController == null){
            Log.e(TAG,"initBLE");
            BleControlCallback.initBLE();
        }else{
            Log.e(TAG,"ScanForDevicesBLE");
            BleControlCallback.mController.ScanForDevices();
        }
    }

    @Override
    public void onPause() {
        Log.e(TAG,"onPause");
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).
                unregisterReceiver(mMessageReceiver);

    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy");
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is expected to carry a "Cmd" extra, and the checks below compare it
            // against distinct strings, so at most one branch runs.
            Log.e(TAG,"BroadcastReceiver cmd="+intent.getExtras().get("Cmd"));

            // Bluetooth was closed: empty the list, then check permission again, which
            // re-initialises BLE if permission is granted.
            if(intent.getExtras().get("Cmd").equals("BTclose")){
                bleList.clear();
                reAdapter.notifyDataSetChanged();
                Ble_requiresPermissions();
            }

            if(intent.getExtras().get("Cmd").equals("ble")){
                // A "ble" command must also carry an "Info" extra: "pass" re-initialises BLE, and
                // any other value leaves for MainFragment.
                if(intent.getExtras().get("Info").equals("pass")){
                    BleControlCallback.initBLE();
                }else{
                    go2MainFragment();
                }
            }
            //Scan BLE Device
            if(intent.getExtras().get("Cmd").equals("search")){
                reAdapter.notifyDataSetChanged();
            }

            // An fa16 reply is used only while the progress dialog shows, that is, during a
            // handshake, and moves on to the fa01 read.
            if(intent.getExtras().get("Cmd").equals("fa16")){
                if(dialog != null){
                    if(dialog.isShowing()){
                        try {
                            Log.v(TAG,"fa16 sent fa01");
                            BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                        } catch (BleControllerException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            //Click dialog_dismiss
            if(intent.getExtras().get("Cmd").equals("fa01")){
                // The fa01 reply finishes the handshake, and the dismiss button's handler closes
                // the dialog and navigates away.
                dialog_dismiss.performClick();
            }
        }
    };

    /**
     * Each run is posted 2000 ms ahead on the shared handler and checks first that the dialog is
     * still showing, so dismissing the dialog stops the chain. Starting from 0, runs 1 to 6 send
     * fa16 while the counter goes 0 to 5. Run 7 sees 6 > 5, resets the counter and shows the
     * failure dialog, about 14 seconds after the click.
     */
    private void setResent(){
            BleControlCallback.handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(dialog != null){
                        if(dialog.isShowing()){

                            // The counter is reset only when the limit is passed.
                            if (reConnentNum > 5) {
                                reConnentNum = 0;
                                dialog_disconcent();
                            }else{
                                try {
                                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa16, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                                } catch (BleControllerException e) {
                                    e.printStackTrace();
                                }
                                reConnentNum++;
                                // Re-posts itself to schedule the next attempt, rather than
                                // looping in place.
                                setResent();
                            }
                        }
                    }
                }
            }, 2000);


    }

    /**
     * Stops scanning and unregisters the receiver, then replaces the fragment without adding it to
     * the back stack.
     */
    private void go2MainFragment() {

        if(BleControlCallback.mController != null){
            BleControlCallback.mController.StopScan();
        }

        LocalBroadcastManager.getInstance(getActivity()).
                unregisterReceiver(mMessageReceiver);

        Log.v(this.getClass().getName(),"go2MainFragment");
        getFragmentManager().beginTransaction().replace(R.id.main_frameLayout,new MainFragment())
                .commit();
    }

    /**
     * EasyPermissions calls this method again when request 7001 is granted, which needs the
     * forwarding in onRequestPermissionsResult.
     */
    @AfterPermissionGranted(PERMISSIONS_REQUEST_COARSE_LOCATION)
    private void Ble_requiresPermissions() {
        Log.e("Ble_requiresPermissions","1");

        // Android requires location permission for BLE scanning from API 23 on, so BLE is
        // initialised only once it is held.
        if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Have permission, do the thing!
            Log.e("Ble_requiresPermissions","2");

            BleControlCallback.initBLE();
        } else {
            // Request one permission
            Log.e("Ble_requiresPermissions","3");
            EasyPermissions.requestPermissions(this, getString(R.string.BlePermission),
                    PERMISSIONS_REQUEST_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        }
    }
    private static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 7001;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, the AfterPermissionGranted method would not run after the user
        // grants permission.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Closes the progress dialog and shows a reconnect-or-cancel dialog, returning early if that
     * dialog is already up so repeated failures do not stack it.
     */
    private void dialog_disconcent() {
        Log.v(TAG,"dialog_disconcent");

        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }

        if(Dialog_info != null&&Dialog_info.isShowing()){
            return;
        }

        Dialog_info = new Dialog(getContext());
        //SetContentView is after of setbackground
        Dialog_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //設dialog背景
        Dialog_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 設置點擊屏幕Dialog不消失
        Dialog_info.setCanceledOnTouchOutside(false);
        // The layout must supply the four TextView ids looked up below.
        Dialog_info.setContentView(R.layout.dialog_info_2);
        TextView textView = (TextView) Dialog_info.findViewById(R.id.TextView_Title);
        TextView textView_content = (TextView) Dialog_info.findViewById(R.id.TextView_Content);
        TextView Dialog_Enter = (TextView) Dialog_info.findViewById(R.id.Dialog_Enter);
        TextView Dialog_cancel = (TextView) Dialog_info.findViewById(R.id.Dialog_cancel);

        textView.setText(R.string.Alart);
        textView_content.setText(R.string.CanNot_Connect_plz_check_device);

        // Reconnect: disconnect first, then either reset the stored state and leave if the name or
        // address is null, or reconnect to the remembered device and restart the handshake through
        // dialog_show.
        Dialog_Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_info.dismiss();
                if(BleControlCallback.mController != null){
                    BleControlCallback.mController.DisconnectToDevice();
                }
                if(BleControlCallback.Connect_Ble_Name == null
                        ||BleControlCallback.Connect_Ble_Address == null){
                    BleControlCallback.DeviceName = "none";
                    BleControlCallback.SetBatteryInfo = "";
                    BleControlCallback.SetBatteryInfoDetail = "";
                    BleControlCallback.Connect_Ble_Name = null;
                    BleControlCallback.Connect_Ble_Address = null;
                    go2MainFragment();
                }else{
                    BleControlCallback.mController.connect(BleControlCallback.Connect_Ble_Name, BleControlCallback.Connect_Ble_Address);
                    dialog_show.performClick();
                }
            }
        });
        // Cancel clears all stored connection info and the device list, and both branches end in
        // go2MainFragment.
        Dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog_info.dismiss();
                BleControlCallback.DeviceName = "none";
                BleControlCallback.SetBatteryInfo = "";
                BleControlCallback.SetBatteryInfoDetail = "";
                BleControlCallback.Connect_Ble_Name = null;
                BleControlCallback.Connect_Ble_Address = null;

                bleList.clear();

                // When this fragment is active, the dismiss button's handler closes the progress
                // dialog; otherwise the same steps are done directly.
                if(MainActivity.TAG2.equals("BleSelect_Fragment")){
                    dialog_dismiss.performClick();
                }else{
                    if(dialog != null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                    go2MainFragment();
                }
            }
        });
        Dialog_info.show();
    }

    /**
     * 取得目前定位模式
     */
    public static boolean isLocationEnabled(Context context) {
        // From API 19 on, the LOCATION_MODE setting is read, and a missing setting counts as
        // disabled.
        if (Build.VERSION.SDK_INT >= 19) {
            int mode = 0;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            // Any mode other than OFF, whatever its accuracy, counts as enabled.
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        } else { // pre KITKAT (19)
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // On older releases, location counts as enabled only when the allowed-providers string
            // is neither null nor empty.
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
