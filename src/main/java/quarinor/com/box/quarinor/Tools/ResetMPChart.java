/*
 * Empties the three shared chart lists and zeroes both record counters. It then puts one (0,0)
 * entry into each list, so charts start from the origin.
 */
package quarinor.com.box.quarinor.Tools;

import com.github.mikephil.charting.data.Entry;

public class ResetMPChart {
    public static void ResetMP(){
        MpChartTool.values_C.clear();
        MpChartTool.values_A.clear();
        MpChartTool.values_V.clear();
        MpChartTool.RecordNow =0;
        MpChartTool.RecordTotal=0;

        MpChartTool.values_V.add(new Entry(0,0));
        MpChartTool.values_C.add(new Entry(0,0));
        MpChartTool.values_A.add(new Entry(0,0));
    }
}
