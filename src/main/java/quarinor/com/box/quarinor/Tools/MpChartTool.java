/*
 * Holds static voltage, current and amp-hour entry lists and record counters that other code
 * fills, and sets up a LineChart from them. On a chart with no data it builds three styled
 * datasets in the order V, A, Ah, sets up the axes and legend, and turns off all touch. On later
 * calls it only sets the lists into datasets 0–2 and redraws. ResetMPChart empties these same
 * lists.
 */
package quarinor.com.box.quarinor.Tools;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import quarinor.com.box.quarinor.MainActivity;
import quarinor.com.box.quarinor.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MpChartTool {

    /**
     * Current entries, shown by the dataset labelled "A" at index 1.
     */
    public static ArrayList<Entry> values_C = new ArrayList<>();
    public static ArrayList<Entry> values_A = new ArrayList<>();
    /**
     * Voltage entries, shown by the dataset labelled "V" at index 0.
     */
    public static ArrayList<Entry> values_V = new ArrayList<>();
    public static int RecordNow=0;
    public static int RecordTotal=0;


    /**
     * Needs MainActivity.getActivity() to return a live activity, since every string and colour
     * below is read through it.
     */
    public static void CreateLineChart(LineChart Linechart){
        Description desc = new Description();
        desc.setText("");
        desc.setTextColor(Color.RED);
        desc.setTextSize(20f);
        Linechart.setDescription(desc);

        //设置没有数据时显示的文字
        Linechart.setNoDataText(MainActivity.getActivity().getString(R.string.ble_record_no_connect));
        //设置没有数据时显示文字的颜色
        Linechart.setNoDataTextColor(Color.WHITE);

        Linechart.setDrawGridBackground(false);
        Linechart.setDrawBorders(true);
        Linechart.setBorderWidth(1); // 设置外边的宽度
        Linechart.setBorderColor(Color.WHITE);// 设置外边的颜色


        //如果是有数据
        if (Linechart.getData() != null && Linechart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) Linechart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) Linechart.getData().getDataSetByIndex(1);
            LineDataSet set3 = (LineDataSet) Linechart.getData().getDataSetByIndex(2);

            set1.setValues(values_V);
            set2.setValues(values_C);
            set3.setValues(values_A);

            //更新数据并及时渲染即时更新
            Linechart.getData().notifyDataChanged();
            Linechart.notifyDataSetChanged();
            Linechart.invalidate();
        } else {
            LineDataSet set_Voltage = new LineDataSet(values_V, "V"); //单线
            set_Voltage.setColor(MainActivity.getActivity().getResources().getColor(R.color.colorV));
            set_Voltage.setLineWidth(1f);// 线宽
            set_Voltage.setDrawFilled(false);// 曲线填充颜色区域
            set_Voltage.setCubicIntensity(1f);// 曲线弧度渲染
            set_Voltage.setDrawCircles(false);// 是否绘制数据点圆圈
            set_Voltage.setCircleColor(Color.BLACK);
            set_Voltage.setCircleRadius(1f);
            set_Voltage.setDrawValues(false); //显示详细数字圈下面的

            // Rounds to whole numbers with grouping, for example 1234.6 → "1,235"; it matters only
            // if drawn values are turned on, since they are off here.
            final DecimalFormat mFormat = new DecimalFormat ("###,###,##0" );//设置格式
            set_Voltage.setValueFormatter(new IValueFormatter(){
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return mFormat.format(value);
                }
            });

            LineDataSet set_Current = new LineDataSet(values_C, "A"); //单线
            set_Current.setColor(MainActivity.getActivity().getResources().getColor(R.color.colorC));
            set_Current.setLineWidth(1f);// 线宽
            set_Current.setDrawFilled(false);// 曲线填充颜色区域
            set_Current.setCubicIntensity(1f);// 曲线弧度渲染
            set_Current.setDrawCircles(false);// 是否绘制数据点圆圈
            set_Current.setCircleColor(Color.GRAY);
            set_Current.setCircleRadius(1f);
            set_Current.setDrawValues(false); //显示详细数字圈下面的

            LineDataSet set_Amphour = new LineDataSet(values_A, "Ah"); //单线
            set_Amphour.setColor(MainActivity.getActivity().getResources().getColor(R.color.colorAh));
            set_Amphour.setLineWidth(1f);// 线宽
            set_Amphour.setDrawFilled(false);// 曲线填充颜色区域
            set_Amphour.setCubicIntensity(1f);// 曲线弧度渲染
            set_Amphour.setDrawCircles(false);// 是否绘制数据点圆圈
            set_Amphour.setCircleColor(Color.GRAY);
            set_Amphour.setCircleRadius(1f);
            set_Amphour.setDrawValues(false); //显示详细数字圈下面的
            //可以添加多条曲线画在一起
            ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
            lineDataSets.add(set_Voltage);
            lineDataSets.add(set_Current);
            lineDataSets.add(set_Amphour);

            //根据多条曲线绘制Linedata
            LineData data = new LineData(lineDataSets);
            Linechart.setData(data);
            // The 800 ms animation on both axes runs only when the chart is first built, not on
            // updates.
            Linechart.animateXY(800, 800);    //数据显示动画效果
            //设置样式
            XAxis xAxis = Linechart.getXAxis();
            xAxis.setEnabled(true);

            xAxis.setDrawAxisLine(true);// 是否绘制轴线
            xAxis.setDrawGridLines(true);// 设置x轴上每个点对应的线
            xAxis.setDrawLabels(false);    //设置x轴上每个点的label不显示
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);  //设置x轴的位置为下方
            xAxis.setAvoidFirstLastClipping(true);
            xAxis.setLabelRotationAngle(10f); // 设置x轴坐标斜向显示  x轴label旋转角度
            xAxis.setTextColor(MainActivity.getActivity().getResources().getColor(R.color.color_ffffff));  //x轴的字体颜色设置为白色

            //为x轴设置自定义的格式化器
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Treats one x unit as ten seconds. The cast comes before the multiply, so 3.7
                    // → 3 × 10 → "30sec".
                    if (value < 6) {
                        return (int) value * 10 + "sec";
                    } else {
                        // From 6 up to 359, six units make a minute: 90 → "15min".
                        if (value < 360) {
                            return (int) (value / 6) + "min";
                        } else {
                            // The second term divides a remainder below 360 by 360 in integers,
                            // which gives 0, so 540 → 1 + 0 → "1.0Hr".
                            return (double)((int) (value / 360) + (int) (value % 360) / 360) + "Hr";
                        }
                    }
                }
            });

            //隐藏右侧y坐标轴
            YAxis RightyAxis = Linechart.getAxisRight();
            RightyAxis.setEnabled(false);

            //设置左侧y坐标轴
            YAxis LeftyAxis = Linechart.getAxisLeft();
            LeftyAxis.setDrawZeroLine(false);
            LeftyAxis.setTextColor(MainActivity.getActivity().getResources().getColor(R.color.color_ffffff));

            // With touch off, the chart is display-only; the drag and zoom settings below are
            // turned off as well.
            Linechart.setTouchEnabled(false);  //不可触摸
            Linechart.setDragEnabled(false);  //不可拖拽
            //设置不可缩放
            Linechart.setScaleEnabled(false);
            //横向不可缩放
            Linechart.setScaleXEnabled(false);
            //竖向不可缩放
            Linechart.setScaleYEnabled(false);
            //禁用双指缩放
            Linechart.setPinchZoom(false);

            //禁用双击缩放
            Linechart.setDoubleTapToZoomEnabled(false);

            //与可拖动有关
            Linechart.setHighlightPerDragEnabled(false);

            Linechart.setDragDecelerationEnabled(false);   //是否启用拖拽时产生的减速摩擦向
            //减速摩擦系数在[0 ;1]
            Linechart.setDragDecelerationFrictionCoef(0.99f);

            Legend legend = Linechart.getLegend();

            // The next call overrides this one, so the legend ends below the chart on the left.
            legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            //自定义legend标签位置下面靠左
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

            legend.setTextSize(10f);
            legend.setForm(Legend.LegendForm.CIRCLE);  //设置标签的形状  ,方形 ，线条
            legend.setFormSize(10f);  //设置标签的大小
            legend.setFormLineWidth(10f);  //设置标签的线条宽度
            legend.setTextColor(MainActivity.getActivity().getResources().getColor(R.color.color_ffffff));

            Linechart.invalidate();
        }
    }

}
