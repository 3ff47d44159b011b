/*
 * Sends battery settings to the charger one second after it is called, choosing the command by
 * MainActivity.GoFragment. "Is" writes fa12 with a current taken from the saved current code. "Li"
 * reads fa01 and then fa02. Anything else writes fa02 with a voltage code and the saved type code.
 * Both codes come from BleControlCallback.SetBatteryInfoDetail and stay 0 when SetBatteryInfo is
 * empty.
 */
package quarinor.com.box.quarinor.Tools;

import android.util.Log;

import com.velnetro.blecharger.BleController;
import com.velnetro.blecharger.BleControllerException;
import com.velnetro.blecharger.ChargerCommands;

import quarinor.com.box.quarinor.MainActivity;

public class SetBattery {

    public static void BatterySendW02(){
        Log.e("BatterySendW02","BatterySendW02");

        int typeCode=0;

        int currentCode=0;
        // The test is on SetBatteryInfo, but SetBatteryInfoDetail is split; it needs at least five
        // comma-separated fields with integers at indexes 1 and 4, for example "0,2,0,0,3" →
        // typeCode 2, currentCode 3.
        if (!"".equals(BleControlCallback.SetBatteryInfo)) {
            String[] strings = BleControlCallback.SetBatteryInfoDetail.split(",");
            typeCode = Integer.parseInt(strings[1]);
            currentCode = Integer.parseInt(strings[4]);
        }


            // Copied into finals so the delayed anonymous Runnable can capture them.
            final int finalTypeCode = typeCode;
            final int finalCurrentCode = currentCode;
            BleControlCallback.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        // GoFragment must not be null here, since equals is called on it.
                        if ((MainActivity.GoFragment.equals("Is"))) {
                            int amp=30;
                            // Codes 1 and 2 map to 30, 3 to 56 and 4 to 80; any other code, the
                            // default 0 among them, keeps 30. Example: code 3 sends W12(56, 0).
                            switch (finalCurrentCode){
                                case 1:
                                    amp =30;
                                    break;
                                case 2:
                                    amp =30;
                                    break;
                                case 3:
                                    amp =56;
                                    break;
                                case 4:
                                    amp =80;
                                    break;
                            }
                            Log.e("fa12","amp = "+amp);
                            BleControlCallback.mController.Send(ChargerCommands.Commands.fa12, ChargerCommands.Actions.WRITE,BleControlCallback.DeviceTypeId, BleController.W12(amp,0));
                        } else if(MainActivity.GoFragment.equals("Li")){
                            // These delays count from this runnable, so the fa01 read goes out
                            // about 1010 ms and the fa02 read about 1500 ms after the call, in
                            // that order.
                            BleControlCallback.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa01, ChargerCommands.Actions.READ,BleControlCallback.DeviceTypeId);
                                    } catch (BleControllerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 10);

                            BleControlCallback.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.READ,BleControlCallback.DeviceTypeId);
                                    } catch (BleControllerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);

                        }else {
                            // This voltage code is separate from finalTypeCode: 12V gives 2, 24V
                            // gives 3 and anything else gives 1. The default branch means the
                            // initial 3 is always replaced.
                            int voltageCode =3;
                            switch (BleControlCallback.Volt) {
                                case "12V":
                                    voltageCode =2;
                                    break;
                                case "24V":
                                    voltageCode =3;
                                    break;
                                default:
                                    voltageCode =1;
                                    break;
                            }
                            Log.e("fa02","voltageCode = "+voltageCode+", finalN = "+ finalTypeCode);
                            // W02 takes the voltage code first and the type code parsed from field
                            // 1 second.
                            BleControlCallback.mController.Send(ChargerCommands.Commands.fa02, ChargerCommands.Actions.WRITE,BleControlCallback.DeviceTypeId, BleController.W02(voltageCode,finalTypeCode));
                        }
                    } catch (BleControllerException e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
    }
}
