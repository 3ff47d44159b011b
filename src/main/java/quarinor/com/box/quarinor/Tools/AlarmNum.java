/*
 * Maps a comma-separated status string to one alarm number by checking fields 0 to 5 in a fixed
 * order and returning the first match, or 0 when none matches.
 */
package quarinor.com.box.quarinor.Tools;

public class AlarmNum {


    public static int AlarmSelectNum(String fa03Info) {
        String ErrInfo[] = fa03Info.split(",");

        // The order sets priority: for "0,0,0,3,2,0" field 3 equals "3", so 6 is returned before
        // field 4 is read. Fewer than six fields throws ArrayIndexOutOfBoundsException once a
        // check reaches a missing index.
        if ("2".equals(ErrInfo[0])) {
            return 1;
        }
        if ("2".equals(ErrInfo[1])) {
            return 2;
        }

        if ("2".equals(ErrInfo[2])) {
            return 3;
        }

        if ("1".equals(ErrInfo[3])) {
            return 4;
        }

        if ("2".equals(ErrInfo[3])) {
            return 5;
        }
        if ("3".equals(ErrInfo[3])) {
            return 6;
        }
        if ("2".equals(ErrInfo[4])) {
            return 7;
        }
        if ("3".equals(ErrInfo[4])) {
            return 8;
        }


        if ("2".equals(ErrInfo[5])) {
            return 9;
        }
        if ("3".equals(ErrInfo[5])) {
            return 10;
        }

        return 0;
    }
}
