/*
 * Builds display strings for the battery settings held in BleControlCallback, swapping the battery
 * type part for a localized name. Each method splits the stored strings, reads the type number
 * from field 7 of the comma-separated detail string, and maps 0 and 1 to string resources, 2 to 4
 * to fixed labels, and any other number to an empty string.
 */
package quarinor.com.box.quarinor.Tools;

import android.content.Context;

import quarinor.com.box.quarinor.R;

public class ChangeLanguage {
    private Context context;

    public  ChangeLanguage (Context context){
        this.context = context;
    }

    public String batterylanguageTrans(){
        return batterylanguageTrans(BleControlCallback.SetBatteryInfo,BleControlCallback.SetBatteryInfoDetail);
    }
    /**
     * Needs at least three "、"-separated parts and eight detail fields; for info "A、X、B" with
     * detail field 7 equal to 3 the result is "A、GEL、B". A non-numeric field 7 makes
     * Integer.valueOf throw NumberFormatException.
     */
    public String batterylanguageTrans(String SetBatteryInfo, String SetBatteryInfoDetail) {
        String type = "";
        String _BatteryInfo[] = SetBatteryInfo.split("、");
        String _BatteryInfoDetail[] = SetBatteryInfoDetail.split(",");

        switch (Integer.valueOf(_BatteryInfoDetail[7])) {
            case 0:
                type = context.getResources().getString(R.string.battery_water);
                break;
            case 1:
                type = context.getResources().getString(R.string.battery_no_care);
                break;
            case 2:
                type = "AGM";
                break;
            case 3:
                type = "GEL";
                break;
            case 4:
                type = "EFB";
                break;
        }

        return _BatteryInfo[0] + "、" + type + "、" + _BatteryInfo[2];
    }


    /**
     * Keeps the first part and the text after the fullwidth colon in the second part, replacing
     * what comes before that colon with the localized li string; the second part must contain "：".
     */
    public String batterylanguageTransLi() {
        String type = "";
        String _BatteryInfo[] = BleControlCallback.SetBatteryInfo_Li.split("、");
        String _Li[] = _BatteryInfo[1].split("：");

        type = context.getResources().getString(R.string.li);

        return _BatteryInfo[0] + "、" + type + "：" + _Li[1];

    }

    public String batterylanguageSetting() {
        String type = "";
        String _BatteryInfoDetail[] = BleControlCallback.SetBatteryInfoDetail.split(",");

        switch (Integer.valueOf(_BatteryInfoDetail[7])) {
            case 0:
                type = context.getResources().getString(R.string.battery_water);
                break;
            case 1:
                type = context.getResources().getString(R.string.battery_no_care);
                break;
            case 2:
                type = "AGM";
                break;
            case 3:
                type = "GEL";
                break;
            case 4:
                type = "EFB";
                break;
        }
        return type;
    }
}
