/*
 * Draws a half-circle voltage gauge for values 10 to 20. setValue clamps the value and turns it
 * into a pointer angle. onDraw works out every size again from the view width on each pass, then
 * paints a see-through arc, the end labels, the value text, eleven tick marks, a turned triangular
 * pointer and a centre dot. The canvas rotations add up, so the tick loop must end at a full turn
 * before the pointer rotation is applied.
 */
package quarinor.com.box.quarinor.Tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GaugeView extends View {
    private float value;
    private int colorFirstItem = Color.parseColor("#33D3D3D3");
    private int colorText = Color.WHITE;
    private int colorPointer = Color.YELLOW;
    /**
     * Canvas angles turn clockwise from 3 o'clock, so 180 points left (value 10), 270 points up
     * and 360 points right (value 20).
     */
    private float rotateDegree = 180;    //箭头转动角度，初始值为 180,即从左侧箭头开始转
    private float sweepAngleFirstChart = 190; // 饼状图展示的角度
    private float strokePointerLineWidth = 4.5f;    //箭头宽度
    private float constantMeasure;                     //仪表盘大小
    /**
     * onDraw sets x to the width and y to 1.2 × height, which puts the centre below the middle of
     * the view.
     */
    private float x, y;                         //仪表盘的中心坐标为 (x/2, y/2)
    private float paddingInnerCircle;           //仪表盘左侧边界曲线与图形边界之间的距离
    private float internalArcStrokeWidth; //圆弧宽度

    private double internalArcStrokeWidthScale = 0.05;    //圆弧宽度占 constantMeasure 比例
    private double paddingInnerCircleScale = 0.27;          //仪表盘左侧边界曲线与图形边界之间的距离占 constantMeasure 的比例
    private double pointerLineStrokeWidthScale = 0.006944;          //箭头宽度占 constantMeasure 的比例
    /**
     * Divided by 200 in onDraw, so the centre dot radius is width / 100; a width of 720 gives 7.
     */
    private float mainCircleScale = 2f;                             //箭头中心圆占 constantMeasure 的比例

    /**
     * 设置仪表盘的值，会自动更新箭头的角度
     *
     * @param value：10 ~ 20
     */
    public void setValue(float value) {
        // Does not call invalidate, so the new angle shows only on the next redraw. Example: 15 →
        // degree 5 → 180 + 90 = 270, pointer straight up; 25 is clamped to 20 → 360.
        this.value = value;
        if (value < 10) {
            this.value = 10;
        } else if (value > 20) {
            this.value = 20;
        }

        float degree = this.value - 10;
        rotateDegree = 180 + 18 * degree;    //10 ~ 20 ---> 180 ~ 360 即箭头初始角度为 180 度
    }

    public GaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GaugeView(Context context) {
        super(context);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        x = getWidth();
        // With y = 1.2 × height, the centre (x/2, y/2) sits at 60% of the height, leaving room
        // below for the value text.
        y = getHeight()*1.2f;

        constantMeasure = x;
        internalArcStrokeWidth = (float) (constantMeasure * internalArcStrokeWidthScale);
        // Example: a width of 720 gives 720 × 0.27 + 13 = 207.4, so the arc square is 720 − 2 ×
        // 207.4 = 305.2 wide.
        paddingInnerCircle = (float) (constantMeasure * paddingInnerCircleScale+13);
        strokePointerLineWidth = (float) (constantMeasure * pointerLineStrokeWidthScale);
        //箭头中心圆 半径
        int radius = (int) (constantMeasure * mainCircleScale / 200);


        //画饼状图第一层
        Paint paintFirstChart = new Paint();                //初始化画笔
        paintFirstChart.setStyle(Paint.Style.STROKE);       //画笔风格
        paintFirstChart.setStrokeWidth(internalArcStrokeWidth+30);   //画笔宽度
        paintFirstChart.setColor(colorFirstItem);              //画笔颜色
        paintFirstChart.setAntiAlias(true);                 //抗锯齿
        // The square is centred on (x/2, y/2): its vertical edges are the centre ± (width/2 −
        // padding).
        RectF rectFirstChart = new RectF(//绘制矩形，左，上，右，下
                paddingInnerCircle,
                (y - constantMeasure) / 2 + paddingInnerCircle,
                constantMeasure - paddingInnerCircle,
                constantMeasure+((y-constantMeasure)/2)-paddingInnerCircle);

        // Starting at 175 and sweeping 190 covers the top half plus 5 degrees past each end.
        canvas.drawArc(rectFirstChart, 175, sweepAngleFirstChart, false, paintFirstChart);

        //画文字
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(30);
        paint.setColor(colorText);
        paint.setAntiAlias(true);
        canvas.drawText("10", x / 2 - paddingInnerCircle-30, y / 2, paint);
        canvas.drawText("20", x / 2 + paddingInnerCircle, y / 2, paint);

        paint.setTextSize(60);
        paint.setTextAlign(Paint.Align.CENTER);
        // Float concatenation shows one decimal at least, for example "15.0V", 90 px below the
        // centre.
        canvas.drawText(value + "V", x / 2, y / 2+90, paint);

        //画刻度线
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5);
        mPaint.setColor(colorText);
        mPaint.setAntiAlias(true);
        //线路
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // One 30 px tick on the right horizontal radius, from padding − 30 to padding − 60 out
        // from the centre.
        path.moveTo(x / 2 + paddingInnerCircle-30, y / 2);        //(x,y):新建"画笔"的起点坐标
        path.lineTo(x / 2 + paddingInnerCircle-60, y / 2);    //绘制第一条线段的终点，也是第二条线段的起点。
        path.close();
        // The first tick is turned to the left (value 10); each step of 18 degrees matches the 18
        // degrees per volt used in setValue.
        canvas.rotate(180, x / 2, y / 2);
        for (int i = 0; i <= 10; i++) {
            canvas.drawPath(path, mPaint);
            // Skipping the last turn leaves the canvas at 180 + 10 × 18 = 360 degrees, the same as
            // no turn, so the pointer rotation below counts from zero.
            if (i<10){
                canvas.rotate(18, x / 2, y / 2);
            }

        }

        //画箭头
        Paint paintPointerLine = new Paint();
        paintPointerLine.setAntiAlias(true);
        paintPointerLine.setColor(colorPointer);
        paintPointerLine.setStrokeWidth(strokePointerLineWidth);
        canvas.rotate(rotateDegree, x / 2, y / 2);
        float stopy = y / 2;
        // The tip is radius beyond x − padding on the right radius; the rotation then swings it to
        // the value's angle.
        float startx = (x -paddingInnerCircle);

        Path pathPointer = new Path();
        pathPointer.setFillType(Path.FillType.EVEN_ODD);
        // radius / 8 is integer division, so for radius 7 the base lies on the centre line.
        pathPointer.moveTo(x / 2 + radius/8, y / 2 -radius);        //(x,y):新建“画笔”的起点坐标
        pathPointer.lineTo(x / 2 + radius/8, y / 2 +radius);    //绘制第一条线段的终点，也是第二条线段的起点。
        pathPointer.lineTo(startx+radius, stopy);    //绘制第二条线段的终点，也是第三条线段的起点。
        pathPointer.close();                       //连接起点与终点,完成一个三角形绘制。结束线路
        canvas.drawPath(pathPointer,paintPointerLine);

        //画箭头中心原点
        Paint paintMainCircle = new Paint();
        paintMainCircle.setStyle(Paint.Style.FILL);
        paintMainCircle.setColor(colorPointer);
        paintMainCircle.setAntiAlias(true);
        canvas.drawCircle(x / 2, y / 2, radius, paintMainCircle);
    }
}
