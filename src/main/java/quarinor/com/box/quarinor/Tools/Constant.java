/*
 * Defines the charger command codes as string constants and an enum that pairs each code with a
 * short description. The codes run from fa01 to fa06 and from fa10 to fa17, and FA06 has an empty
 * description.
 */
package quarinor.com.box.quarinor.Tools;

public class Constant {
    public static final String FA01 = "fa01";
    public static final String FA02 = "fa02";
    public static final String FA03 = "fa03";
    public static final String FA04 = "fa04";
    public static final String FA05 = "fa05";
    public static final String FA06 = "fa06";
    public static final String FA10 = "fa10";
    public static final String FA11 = "fa11";
    public static final String FA12 = "fa12";
    public static final String FA13 = "fa13";
    public static final String FA14 = "fa14";
    public static final String FA15 = "fa15";
    public static final String FA16 = "fa16";
    public static final String FA17 = "fa17";


    /**
     * Inside the enum the simple names FA01 and so on refer to the enum constants, so the string
     * codes are written as Constant.FA01; this also lets them serve as compile-time constant case
     * labels in getCommand.
     */
    public enum Commands {
        FA01(Constant.FA01, "ChargerData"),
        FA02(Constant.FA02, "BatteryData"),
        FA03(Constant.FA03, "AlarmData"),
        FA04(Constant.FA04, "ReadCurveItem"),
        FA05(Constant.FA05, "CurveData"),
        FA06(Constant.FA06, ""),
        FA10(Constant.FA10, "ExpertGroup1Data"),
        FA11(Constant.FA11, "ExpertGroup2Data"),
        FA12(Constant.FA12, "ExpertGroup3Data"),
        FA13(Constant.FA13, "ExpertGroup1Information"),
        FA14(Constant.FA14, "ExpertGroup2Information"),
        FA15(Constant.FA15, "ExpertGroup3Information"),
        FA16(Constant.FA16, "ModelName"),
        FA17(Constant.FA17, "UserInformation");

        private final String command;
        private final String desc;

        Commands(String c, String d) {
            command = c;
            desc = d;
        }


        /**
         * An instance method, so it must be called on some constant, but the result depends only
         * on the argument: "fa03" gives FA03, an unknown code gives null, and a null argument
         * throws NullPointerException from the String switch.
         */
        public Commands getCommand(String command) {
            switch (command) {
                case Constant.FA01:
                    return FA01;
                case Constant.FA02:
                    return FA02;
                case Constant.FA03:
                    return FA03;
                case Constant.FA04:
                    return FA04;
                case Constant.FA05:
                    return FA05;
                case Constant.FA06:
                    return FA06;
                case Constant.FA10:
                    return FA10;
                case Constant.FA11:
                    return FA11;
                case Constant.FA12:
                    return FA12;
                case Constant.FA13:
                    return FA13;
                case Constant.FA14:
                    return FA14;
                case Constant.FA15:
                    return FA15;
                case Constant.FA16:
                    return FA16;
                case Constant.FA17:
                    return FA17;
                default:
                    return null;
            }
        }

        /**
         * Returns the lowercase code string, such as "fa01", which matches the case labels above.
         */
        public String getCommand() {
            return command;
        }

        public String getDesc() {
            return desc;
        }
    }
}
