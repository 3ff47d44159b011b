/*
 * Builds the text an edit would produce. It rejects that text by returning the replaced part of
 * dest, which leaves the field unchanged, if it contains a space, comma, period or minus, starts
 * with 0, or goes above 200. Otherwise it accepts the typed source, and a fully cleared field is
 * allowed.
 */
package quarinor.com.box.quarinor.Tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

public class NumRangeInputFilter implements InputFilter {

    // 最大值
    private static final int MAX_VALUE = 200;
    // 最小值
    private static final int Min_VALUE = 0;
    private static final String ZERO_ZERO = "00";
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String sourceText = source.toString();//传来的字符
        String destText = dest.toString();//原始字符
        //从原始字符组合新的字符
        String temp = destText.substring(0, dstart) + sourceText.substring(start, end) + destText.substring(dend, dest.length());
        Log.v("temp", "" + temp);
        if(temp.equals("")){
            return "";
        }
        if (temp.contains(" ")) {
            return dest.subSequence(dstart, dend);
        }
        if (temp.contains(",")) {
             return dest.subSequence(dstart, dend);
        }
        if (temp.contains(".")) {
            return dest.subSequence(dstart, dend);
        }
        if (temp.contains("-")) {
            return dest.subSequence(dstart, dend);
        }

        if (temp.startsWith(ZERO_ZERO)) {
            Log.d("TAG", "首位只能有一个0");
            return dest.subSequence(dstart, dend);
        }

        // Any leading zero is rejected, a single "0" included, so the values that can be entered
        // are 1 to 200.
        if (temp.startsWith("0")) {

            return dest.subSequence(dstart, dend);        }

        if (Double.parseDouble(temp) > MAX_VALUE) {
            Log.d("TAG", "超出最大值");
            return dest.subSequence(dstart, dend);        }

        return source;
    }

}
