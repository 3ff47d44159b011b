/*
 * A settings screen that lets the user choose a battery category, capacity, charging current,
 * voltage and lithium charging current, then saves them for the connected device. Each tappable
 * field sets WheelIs and calls setData, which fills one shared wheel-picker panel; the panel's
 * confirm listener turns the picked position into a numeric code held in the fragment's fields.
 * Save checks that every required code is set, derives the current code from capacity where
 * needed, and builds summary and detail strings into static BleControlCallback fields. It then
 * persists them under keys based on the device MAC and replaces this screen with MainFragment.
 * While resumed, the screen asks the device for a read 300 ms after onResume and turns "fa03"
 * local broadcasts into alarm dialogs.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.ChargerCommands;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;
import quarinor.com.box.quarinor.Tools.AlarmNum;
import quarinor.com.box.quarinor.Tools.BleControlCallback;
import quarinor.com.box.quarinor.Tools.ChangeLanguage;
import quarinor.com.box.quarinor.Tools.NumRangeInputFilter;
import quarinor.com.box.quarinor.Tools.Shared;

import java.util.ArrayList;

public class SettingBattery_Fragment extends Fragment {

    /**
     * Also copied into MainActivity.TAG2 each time the view is created.
     */
    private String TAG = "SettingBattery_Fragment";

    private ChangeLanguage changeLanguage;
    private TextView title, confirm, cancel;
    private RelativeLayout R_Type1, R_Back, R_Background;
    private TextView Txt_type1, Txt_type3, Txt_type4, Txt_type5;
    private EditText Txt_type2;
    private Button Button_Save;
    private WheelPicker wheelType;

    /**
     * Which field the picker panel is serving: 1 category, 3 charging current, 4 voltage, 5
     * lithium current. Capacity is typed, so 2 never occurs. A click listener sets it before
     * setData, and the confirm listener reads it again when tapped.
     */
    private int WheelIs = 0;
    /**
     * One list reused for every picker load; setData clears it before refilling it for the current
     * WheelIs.
     */
    private ArrayList<String> BatteryType = new ArrayList<>();

    /**
     * Set from picker positions 0–4 to 2, 3, 4, 5 or 8; 0 means no category chosen and blocks
     * Save.
     */
    private int typeCode = 0; //電池類型編號
    /**
     * 1–4 stand for 1A, 3A, 7A and 10A (the mapping setOldData reads back); 0 means not chosen yet
     * or automatic.
     */
    private int currentCode = 0; //充電電流
    /**
     * Picker position of the chosen category, stored as the eighth field of the detail string.
     */
    private int B_TypeId;
    /**
     * 21 for 5A or 22 for 10A; 0 means not chosen and blocks Save.
     */
    private int liCode = 0; //鋰電充電電流

    /**
     * When true, Save derives currentCode from the capacity. The capacity text watcher sets it on
     * every keystroke.
     */
    private boolean currentIsAuto = true; //判定現在的電流是否為自動
    private boolean currentIsLi = false;

    private Dialog dialog;
    /**
     * Display name of the chosen category. Empty blocks Save, and it becomes the first field of
     * the detail string.
     */
    private String B_Type = "";

    /**
     * Most recently created alarm dialog.
     */
    private Dialog Dialog_Alarm_info;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_setting_battery, container, false);
        changeLanguage = new ChangeLanguage(getContext());
        MainActivity.TAG2 = TAG;
        // findID must run first, because setOldData and aboutWheelType use the views it binds.
        findID(root);
        setOldData();
        aboutWheelType();
        return root;
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // Registered here and unregistered in onPause, so alarm broadcasts reach this screen only
        // while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("new-tasks")); //定義 filter 以便只會收到"new-tasks"這個廣播
        // The read request goes out 300 ms after resume with the current device type; a
        // BleControllerException is only printed.
        BleControlCallback.handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ, BleControlCallback.DeviceTypeId);
                } catch (BleControllerException e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        super.onPause();
        // Clears every pending callback and message on the shared handler, including the delayed
        // read from onResume if it has not run yet.
        BleControlCallback.handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Expects "Cmd" and "Info" extras on every broadcast. Only "fa03" acts: its Info text is
     * turned into an alarm number by AlarmNum.AlarmSelectNum and passed to mDialog.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() { ///處理 BroadcastReceiver 收到的資料
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "Cmd:" + intent.getExtras().get("Cmd") + ", Info:" + intent.getExtras().get("Info"));
            if (intent.getExtras().get("Cmd").equals("fa03")) {
                mDialog(AlarmNum.AlarmSelectNum(intent.getExtras().get("Info").toString()));
            }
        }
    };

    /**
     * Binds the views, wires Save and Back, and applies the colour scheme for the current voltage.
     */
    private void findID(View view) {
        R_Background = (RelativeLayout) view.findViewById(R.id.R_Background);
        R_Type1 = (RelativeLayout) view.findViewById(R.id.R_Type1);
        Txt_type1 = (TextView) view.findViewById(R.id.Txt_type1);
        Txt_type2 = (EditText) view.findViewById(R.id.Txt_type2);
        Txt_type3 = (TextView) view.findViewById(R.id.Txt_type3);
        Txt_type4 = (TextView) view.findViewById(R.id.Txt_type4);
        Txt_type5 = (TextView) view.findViewById(R.id.Txt_type5);
        title = (TextView) view.findViewById(R.id.Txt_W_title);
        confirm = (TextView) view.findViewById(R.id.Txt_confirm);
        cancel = (TextView) view.findViewById(R.id.Txt_cancel);

        Button_Save = (Button) view.findViewById(R.id.Button_Save);
        Button_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save needs a category (name and code), capacity text, a non-empty shared voltage
                // and a lithium current; otherwise only a toast is shown.
                if (!"".equals(B_Type)
                        && typeCode != 0
                        && Txt_type1.getText().length() != 0
                        && Txt_type2.getText().length() != 0
                        && !BleControlCallback.Volt.equals("")
                        && liCode != 0) {
                    // The capacity text is parsed for each comparison; text that is not an integer
                    // throws NumberFormatException. Capacity ≤15 gives 1, 16–45 gives 2, 46–80
                    // gives 3, and 81–200 gives 4, so 60 gives 3. Above 200, currentCode keeps its
                    // previous value.
                    if (currentIsAuto) {
                        if (Integer.valueOf(Txt_type2.getText().toString()) <= 15) {
                            currentCode = 1;
                        }
                        if (Integer.valueOf(Txt_type2.getText().toString()) >= 16 && Integer.valueOf(Txt_type2.getText().toString()) <= 45) {
                            currentCode = 2;
                        }
                        if (Integer.valueOf(Txt_type2.getText().toString()) >= 46 && Integer.valueOf(Txt_type2.getText().toString()) <= 80) {
                            currentCode = 3;
                        }
                        if (Integer.valueOf(Txt_type2.getText().toString()) >= 81 && Integer.valueOf(Txt_type2.getText().toString()) <= 200) {
                            currentCode = 4;
                        }
                    } else {
                        // A current picked on the wheel after typing the capacity (codes 1–4) is
                        // kept. For example, capacity 100 with 3A picked saves code 2, not 4.
                        if (currentCode == 0) { //電池容量有變動,重新計算充電電流
                            if (Integer.valueOf(Txt_type2.getText().toString()) <= 15) {
                                currentCode = 1;
                            }
                            if (Integer.valueOf(Txt_type2.getText().toString()) >= 16 && Integer.valueOf(Txt_type2.getText().toString()) <= 45) {
                                currentCode = 2;
                            }
                            if (Integer.valueOf(Txt_type2.getText().toString()) >= 46 && Integer.valueOf(Txt_type2.getText().toString()) <= 80) {
                                currentCode = 3;
                            }
                            if (Integer.valueOf(Txt_type2.getText().toString()) >= 81 && Integer.valueOf(Txt_type2.getText().toString()) <= 200) {
                                currentCode = 4;
                            }
                        }
                    }
                    saveBatteryInfo();
                } else {
                    Toast.makeText(getContext(), getString(R.string.battery_have_no_set2), Toast.LENGTH_SHORT).show();
                }
            }
        });

        R_Back = (RelativeLayout) view.findViewById(R.id.R_Back);
        R_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the previous back-stack entry without saving.
                getFragmentManager().popBackStack();
            }
        });

        // 24V selects the red background and button; any other value selects blue. An empty
        // voltage leaves Txt_type4 at its layout text.
        if (BleControlCallback.Volt.equals("24V")) {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
            Button_Save.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
            Txt_type4.setText(BleControlCallback.Volt);
            Txt_type4.setTextColor(getResources().getColor(R.color.color_444444));
        } else {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
            Button_Save.setBackground(getResources().getDrawable(R.mipmap.ic_butten));
            if (!BleControlCallback.Volt.equals("")) {
                Txt_type4.setText(BleControlCallback.Volt);
                Txt_type4.setTextColor(getResources().getColor(R.color.color_444444));
            }
        }

        wheelType = (WheelPicker) view.findViewById(R.id.wheelType);
    }

    /**
     * Capacity is parsed before anything else, so the text must hold an integer. The detail string
     * has eight comma-separated fields in the order setOldData reads them: name, typeCode,
     * capacity, current text, currentCode, liCode, lithium text, B_TypeId. Its fields must
     * therefore contain no commas.
     */
    private void saveBatteryInfo() {
        int capacity = Integer.parseInt(Txt_type2.getText().toString());
        if (Txt_type2.getText().length() != 0) { //1.有設定電壓.2.有設定電容量
            // Builds a summary such as "12V、AGM、60AH", plus a lithium summary of the voltage, the
            // li label and the chosen current text.
            BleControlCallback.SetBatteryInfo = BleControlCallback.Volt + "、" + B_Type + "、" + capacity + "AH";
            BleControlCallback.SetBatteryInfo_Li = BleControlCallback.Volt + "、" + getString(R.string.li) + "：" + Txt_type5.getText().toString();
            BleControlCallback.SetBatteryInfoDetail = B_Type + "," + typeCode + "," + capacity + "," + Txt_type3.getText().toString() + "," + currentCode + "," + liCode + "," + Txt_type5.getText() + "," + B_TypeId;
            // Stores the MAC under its own key and the three strings under suffixed keys; a later
            // save for the same device overwrites them.
            Shared.saveSharedKey(getContext(), BleControlCallback.DeviceMac, BleControlCallback.DeviceMac);
            Shared.saveSharedKey(getContext(), BleControlCallback.DeviceMac + "_info", BleControlCallback.SetBatteryInfo);
            Shared.saveSharedKey(getContext(), BleControlCallback.DeviceMac + "_info_li", BleControlCallback.SetBatteryInfo_Li);
            Shared.saveSharedKey(getContext(), BleControlCallback.DeviceMac + "_info_detail", BleControlCallback.SetBatteryInfoDetail);
        } else { //1.有設定電壓.2.未設定電容量(自動計算)
            // This branch shows the auto label in place of the capacity in the summary; the detail
            // string is built the same way.
            BleControlCallback.SetBatteryInfo = BleControlCallback.Volt + "、" + B_Type + "、" + getString(R.string.battery_auto_set);
            BleControlCallback.SetBatteryInfo_Li = BleControlCallback.Volt + "、" + getString(R.string.li) + "：" + Txt_type5.getText().toString();
            BleControlCallback.SetBatteryInfoDetail = B_Type + "," + typeCode + "," + capacity + "," + Txt_type3.getText().toString() + "," + currentCode + "," + liCode + "," + Txt_type5.getText() + "," + B_TypeId;
            Shared.saveSharedKey(getContext(), BleControlCallback.DeviceMac, BleControlCallback.DeviceMac);
            Shared.saveSharedKey(getContext(), BleControlCallback.DeviceMac + "_info", BleControlCallback.SetBatteryInfo);
            Shared.saveSharedKey(getContext(), BleControlCallback.DeviceMac + "_info_li", BleControlCallback.SetBatteryInfo_Li);
            Shared.saveSharedKey(getContext(), BleControlCallback.DeviceMac + "_info_detail", BleControlCallback.SetBatteryInfoDetail);
        }
        Log.e("SetBatteryInfo", BleControlCallback.SetBatteryInfo);
        Toast.makeText(getContext(), getString(R.string.save_finish), Toast.LENGTH_SHORT).show();
        // Called only after all four keys are written.
        go2MainFragment();
    }

    private void setOldData() {
        // Restores only when a summary was saved before. The detail string is then expected to
        // hold at least eight comma-separated fields.
        if (!"".equals(BleControlCallback.SetBatteryInfo)) {
            Log.e("SetBatteryInfoDetail", BleControlCallback.SetBatteryInfoDetail);
            // Indexes 0, 1, 2, 3, 5, 6 and 7 are read back. currentCode is rebuilt from the
            // current text at index 3.
            String[] temp = BleControlCallback.SetBatteryInfoDetail.split(",");
            // The category label comes from ChangeLanguage, not from the stored name in temp[0],
            // which goes only into B_Type.
            Txt_type1.setText(changeLanguage.batterylanguageSetting());
            B_Type = temp[0];
            B_TypeId = Integer.parseInt(temp[7]);
            typeCode = Integer.parseInt(temp[1]);
            // Setting the capacity fires the text watcher, which sets currentIsAuto true and
            // currentCode 0. The switch below runs afterwards and so decides the final values.
            Txt_type2.setText(temp[2]);
            Txt_type3.setText(temp[3]);
            // Any text other than the four currents, including a stored auto label, shows the auto
            // label again and leaves the code at 0 with auto on.
            switch (temp[3]) {
                case "1A":
                    currentCode = 1;
                    currentIsAuto = false;
                    break;
                case "3A":
                    currentCode = 2;
                    currentIsAuto = false;
                    break;
                case "7A":
                    currentCode = 3;
                    currentIsAuto = false;
                    break;
                case "10A":
                    currentCode = 4;
                    currentIsAuto = false;
                    break;
                default:
                    Txt_type3.setText(getString(R.string.battery_auto_set));
                    currentCode = 0;
                    currentIsAuto = true;
                    break;
            }
            // Index 4, the saved currentCode, is skipped because the switch above rebuilds it.
            liCode = Integer.parseInt(temp[5]);
            Txt_type5.setText(temp[6]);
            Txt_type1.setTextColor(getResources().getColor(R.color.color_444444));
            Txt_type2.setTextColor(getResources().getColor(R.color.color_444444));
            Txt_type3.setTextColor(getResources().getColor(R.color.color_444444));
            Txt_type5.setTextColor(getResources().getColor(R.color.color_444444));
        }
    }

    /**
     * Wires the tappable fields to the picker and the capacity field to its input filter and
     * watcher.
     */
    private void aboutWheelType() {
        Txt_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WheelIs = 1;
                setData();
            }
        });

        Txt_type2.setFilters(new InputFilter[]{new NumRangeInputFilter()});
        Txt_type2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit resets currentCode to 0, so a current picked earlier is dropped once
                // the capacity changes. Emptying the field shows the selection prompt with auto
                // off; any other text shows the auto label with auto on.
                if (s.length() == 0) {
                    currentIsAuto = false;
                    currentCode = 0;
                    Txt_type3.setText(getString(R.string.Select_Setting));
                    Txt_type3.setTextColor(getResources().getColor(R.color.color_444444));
                } else {
                    currentIsAuto = true;
                    currentCode = 0;
                    Txt_type3.setText(getString(R.string.battery_auto_set));
                    Txt_type2.setTextColor(getResources().getColor(R.color.color_444444));
                    Txt_type3.setTextColor(getResources().getColor(R.color.color_444444));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Txt_type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WheelIs = 3;
                setData();
            }
        });

        // Repeats findID's voltage text but leaves the text colour unchanged.
        if (!BleControlCallback.Volt.equals("")) {
            Txt_type4.setText(BleControlCallback.Volt);
        }
        Txt_type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WheelIs = 4;
                setData();
            }
        });

        Txt_type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WheelIs = 5;
                setData();
            }
        });
    }

    /**
     * Called after a voltage is confirmed so the colours follow the new choice; 24V gives red and
     * anything else blue.
     */
    private void changeBackgroundColor() {
        if (BleControlCallback.Volt.equals("24V")) {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_red_bg2));
            Button_Save.setBackground(getResources().getDrawable(R.mipmap.ic_butten_4));
        } else {
            R_Background.setBackground(getResources().getDrawable(R.mipmap.ic_blue_bg2));
            Button_Save.setBackground(getResources().getDrawable(R.mipmap.ic_butten));
        }
    }

    /**
     * Hides the keyboard, loads the option list for WheelIs and shows panel R_Type1. The confirm
     * and cancel listeners are replaced on every call, and confirm reads WheelIs when tapped.
     */
    private void setData() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs a window token, so it is skipped when no view has focus.
        if (getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        String[] temp;
        BatteryType.clear();
        switch (WheelIs) {
            case 1: //電池種類
                title.setText(getString(R.string.Battery_Category));
                // This order matters: the confirm listener maps positions 0–4 to typeCode 2, 3, 4,
                // 5 and 8.
                temp = new String[]{getString(R.string.battery_water), getString(R.string.battery_no_care), "AGM", "GEL", "EFB"};
                if (BatteryType.size() != 0) {
                    BatteryType.clear();
                }
                for (int i = 0; i < temp.length; i++) {
                    BatteryType.add(temp[i]);
                }
                Log.e("BatteryType", "" + BatteryType);
                wheelType.setData(BatteryType);
                break;
            case 3: //客制化充電電流
                title.setText(getString(R.string.Custom_Current));
                // Positions 0–3 map to currentCode 1–4, and position 4 (auto) maps to 0.
                temp = new String[]{"1A", "3A", "7A", "10A", getString(R.string.battery_auto_set)};
                if (BatteryType.size() != 0) {
                    BatteryType.clear();
                }
                for (int i = 0; i < temp.length; i++) {
                    BatteryType.add(temp[i]);
                }
                Log.e("BatteryType", "" + BatteryType);
                wheelType.setData(BatteryType);
                break;
            case 4: //電池電壓
                title.setText("電池電壓");
                // Options depend on DeviceTypeId: 2 offers only 12V, 3 offers 12V, 24V and auto,
                // and any other type offers 12V and auto. The confirm listener decodes positions
                // with the same split.
                if (BleControlCallback.DeviceTypeId == 2) {
                    temp = new String[]{"12V"};
                } else if (BleControlCallback.DeviceTypeId == 3) {
                    temp = new String[]{"12V", "24V", getString(R.string.battery_auto_set)};
                } else {
                    temp = new String[]{"12V", getString(R.string.battery_auto_set)};
                }
                for (int i = 0; i < temp.length; i++) {
                    BatteryType.add(temp[i]);
                }
                Log.e("BatteryType", "" + BatteryType);
                wheelType.setData(BatteryType);
                break;
            case 5: //鋰電充電電流
                title.setText(getString(R.string.Charging_C_Li));
                // Position 0 becomes liCode 21 and position 1 becomes 22.
                temp = new String[]{"5A", "10A"};
                if (BatteryType.size() != 0) {
                    BatteryType.clear();
                }
                for (int i = 0; i < temp.length; i++) {
                    BatteryType.add(temp[i]);
                }
                Log.e("BatteryType", "" + BatteryType);
                wheelType.setData(BatteryType);
                break;
        }
        // The panel stays up until confirm or cancel hides it.
        R_Type1.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                R_Type1.setVisibility(View.GONE);
                // The position indexes the list that setData just loaded for the same WheelIs.
                int Select = wheelType.getCurrentItemPosition();
                switch (WheelIs) {
                    case 1: //電池種類
                        // For example, "GEL" at position 3 gives typeCode 5 and B_TypeId 3.
                        switch (Select) {
                            case 0:
                                typeCode = 2;
                                B_Type = (String) wheelType.getData().get(Select);
                                break;
                            case 1:
                                typeCode = 3;
                                B_Type = (String) wheelType.getData().get(Select);
                                break;
                            case 2:
                                typeCode = 4;
                                B_Type = (String) wheelType.getData().get(Select);
                                break;
                            case 3:
                                typeCode = 5;
                                B_Type = (String) wheelType.getData().get(Select);
                                break;
                            case 4:
                                typeCode = 8;
                                B_Type = (String) wheelType.getData().get(Select);
                                break;
                        }
                        B_TypeId = Select;
                        Txt_type1.setText((String) wheelType.getData().get(Select));
                        Txt_type1.setTextColor(getResources().getColor(R.color.color_444444));
                        break;
                    case 3: //客制化充電電流
                        // Picking auto sets code 0 with auto on, so Save then derives the current
                        // from the capacity.
                        switch (Select) {
                            case 0:
                                currentCode = 1;
                                currentIsAuto = false;
                                break;
                            case 1:
                                currentCode = 2;
                                currentIsAuto = false;
                                break;
                            case 2:
                                currentCode = 3;
                                currentIsAuto = false;
                                break;
                            case 3:
                                currentCode = 4;
                                currentIsAuto = false;
                                break;
                            case 4:
                                currentCode = 0;
                                currentIsAuto = true;
                                break;
                        }
                        Txt_type3.setText((String) wheelType.getData().get(Select));
                        Txt_type3.setTextColor(getResources().getColor(R.color.color_444444));
                        break;
                    case 4: //電池電壓
                        // Writes the shared static voltage, which Save checks and other screens
                        // can read. With DeviceTypeId 3, position 1 sets "24V", and
                        // changeBackgroundColor below switches to red. The auto label is
                        // non-empty, so it passes Save's check.
                        if (BleControlCallback.DeviceTypeId == 3) {
                            switch (Select) {
                                case 0:
                                    BleControlCallback.Volt = "12V";
                                    break;
                                case 1:
                                    BleControlCallback.Volt = "24V";
                                    break;
                                case 2:
                                    BleControlCallback.Volt = getString(R.string.battery_auto_set);
                                    break;
                            }
                        } else {
                            switch (Select) {
                                case 0:
                                    BleControlCallback.Volt = "12V";
                                    break;
                                case 1:
                                    BleControlCallback.Volt = getString(R.string.battery_auto_set);
                                    break;
                            }
                        }
                        // The shown text comes from the wheel data, while Volt holds the decoded
                        // value.
                        Txt_type4.setText((String) wheelType.getData().get(Select));
                        Txt_type4.setTextColor(getResources().getColor(R.color.color_444444));
                        changeBackgroundColor();
                        break;
                    case 5: //鋰電充電電流
                        // Only positions 0 and 1 exist in the list loaded for case 5.
                        switch (Select) {
                            case 0:
                                liCode = 21;
                                break;
                            case 1:
                                liCode = 22;
                                break;
                        }
                        Txt_type5.setText((String) wheelType.getData().get(Select));
                        Txt_type5.setTextColor(getResources().getColor(R.color.color_444444));
                        break;
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and keeps every field and code as it was.
                R_Type1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The main fragment replaces this one, so this screen pauses and stops taking alarms.
     */
    private void go2MainFragment() {
        Log.v(getClass().getName(), "go2MainFragment");
        // The replacement is not added to the back stack.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_frameLayout, new MainFragment())
                .commit();
    }

    ///////////////////////    警報顯示    ////////////////////////

    private void mDialog(int number) {
        String info = "";
        switch (number) {
            case 1:
                info = getString(R.string.alarm1);
                break;
            case 2:
                info = getString(R.string.alarm2);
                break;
            case 3:
                info = getString(R.string.alarm3);
                break;
            case 4:
                info = getString(R.string.alarm4);
                break;
            case 5:
                info = getString(R.string.alarm5);
                break;
            case 6:
                info = getString(R.string.alarm6);
                break;
            case 7:
                info = getString(R.string.alarm7);
                break;
            case 8:
                info = getString(R.string.alarm8);
                break;
            case 9:
                info = getString(R.string.alarm9);
                break;
            case 10:
                info = getString(R.string.alarm10);
                break;
            case 0:
                info = "";
                break;
        }
        if (!"".equals(info)) {
            Dialog_Alarm_info(info);
        }
    }

    /**
     * Each alarm gets a new dialog, and earlier ones stay open until their own Enter is tapped.
     * The window has no title and a transparent background, and touching outside does not close
     * it.
     */
    private void Dialog_Alarm_info(String info) {

        Dialog_Alarm_info = new Dialog(getContext());
        // Enter closes the dialog it belongs to, even after a newer alarm has replaced the field.
        final Dialog alarmDialog = Dialog_Alarm_info;
        Dialog_Alarm_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog_Alarm_info.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Dialog_Alarm_info.setCanceledOnTouchOutside(false);
        Dialog_Alarm_info.setContentView(R.layout.dialog_infomation);

        TextView Title = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Title);
        TextView content = (TextView) Dialog_Alarm_info.findViewById(R.id.TextView_Content);
        TextView enter = (TextView) Dialog_Alarm_info.findViewById(R.id.Dialog_Enter);
        Title.setText(R.string.Danger);
        content.setText(info);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmDialog.dismiss();
            }
        });
        Dialog_Alarm_info.show();
    }

}
