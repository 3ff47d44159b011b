package quarinor.com.box.quarinor.jobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quarinor.com.box.quarinor.host.Phone;

/**
 * Step lists that several job tests share, run through the start's phone.
 */
public class Steps {

    /** From the start to the saved-profile list, location allowed. */
    public static final String[] START = {"wait 2500", "allow"};

    /** On the profile list: a new profile "Garage" for the charger, 12 V AGM 60 Ah. */
    public static final String[] CREATE_GARAGE = {"tap Button_Create", "tap R_setting_bluetooth", "wait 500", "tap SC-100",
            "wait 5000", "tap R_setting_battery", "wait 500", "tap Txt_type1", "pick wheelType 2", "tap Txt_confirm",
            "type Txt_type2 60", "tap Txt_type4", "pick wheelType 0", "tap Txt_confirm", "tap Txt_type5",
            "pick wheelType 0", "tap Txt_confirm", "tap Button_Save", "type Txt_alias Garage", "tap Button_Finish",
            "wait 1000"};

    /** On the profile list: open "Garage" and let the handshake finish. */
    public static final String[] OPEN_GARAGE = {"tap Garage", "wait 5000"};

    public static Phone run(Phone phone, String[]... lists) throws Exception {
        for (String[] list : lists) {
            for (String step : list) {
                phone.run(step);
            }
        }
        return phone;
    }

    public static Phone run(String[]... lists) throws Exception {
        return run(new Phone(), lists);
    }

    public static String[] of(String... steps) {
        return steps;
    }

    public static String[] join(String[]... lists) {
        List<String> all = new ArrayList<>();
        for (String[] list : lists) {
            all.addAll(Arrays.asList(list));
        }
        return all.toArray(new String[0]);
    }
}
