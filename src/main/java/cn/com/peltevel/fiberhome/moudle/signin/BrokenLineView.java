/*
 * Draws a week of sign-in times as a line chart: seven day columns sit along a bottom axis, and
 * the hour of day is mapped downward on a 24-step scale. It adds a shaded area under the line, a
 * dot for each recorded time and the time text of the selected day. setData turns date strings and
 * sign records into Xweek and YSignTime lists. drawBrokenLine stores them with the first and last
 * filled indexes and asks for a redraw, after which onDraw lays out the axis, labels, line and
 * selected time. A touch picks the selected column, and the handler then raises that time label in
 * 4-pixel steps. Every position derives from the measured width and height.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.peltevel.fiberhome.http.response.SignWeekResponse;
import cn.com.peltevel.fiberhome.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BrokenLineView extends View {
    private Paint paint;
    private List<SignWeekResponse.SignDate> signDateList;
    /**
     * 控件宽度
     */
    private int width;
    /**
     * 控件高度
     */
    private int height;
    /**
     * 画布边距
     */
    private int PADDING = 20;
    /**
     * Vertical origin of the value scale: a time of 0 hours is drawn at this y, and larger hours
     * go further down.
     */
    private int TOP_PADDING = 40;
    /**
     * X轴上预设置的点，即周横轴数
     */
    private int countX = 7;
    /**
     * Y轴上预设置的点,纵坐标数
     */
    private int countY = 24;

    /**
     * 画布中实际宽度,去除PADDING
     */
    private int widthChat;
    /**
     * 画布中实际高度，去除PADDING
     */
    private int heightChat;

    /**
     * X轴中每两个坐标点的实际水平间距
     */
    private int Xspace;
    /**
     * Y轴中中每两个坐标点的实际垂直间距
     */
    private int Yspace;

    /**
     * 存储发送过来的X轴坐标
     */
    private List<Xweek> xweekList = new ArrayList<>();

    /**
     * One entry per day column; value holds the hour as a fraction and is -1 when that day has no
     * matching record.
     */
    private List<YSignTime> yTimeList = new ArrayList<YSignTime>();

    /**
     * 循环有效值，第一次出现的位置
     */
    private int YfirstValueInex;
    /**
     * 循环有效值，最后一次出现的位置
     */
    private int YlastValueInex;

    /**
     * 被点击的日期
     */
    private int index = 0;
    /**
     * 天数
     */
    private int count;

    /**
     * 是否画一条折线
     **/
    private boolean isOne;

    public BrokenLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BrokenLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrokenLineView(Context context) {
        super(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * Upward offset of the selected time label in pixels; a touch sets it back to 0 and each
     * handler message adds 4.
     */
    private int y;
    /**
     * Each message adds 4 to y and redraws. drawTimeValue keeps sending messages while y is under
     * 30, so the label moves through 0, 4, …, 28, 32 and then stops.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            y = y + 4;
            invalidate();
        }
    };

    /**
     * 传入日期集合及考勤记录集合，考勤记录集合可为空。
     */
    public void setData(List<String> signWeekList, List<SignWeekResponse.SignDate> signDateList) {
        // The local lists shadow the fields; drawBrokenLine copies them in later. The month comes
        // from type 2, so it is 1-based.
        List<Xweek> xweekList = new ArrayList<>();
        for (int i = 0; i < signWeekList.size(); i++) {
            String strWeek = signWeekList.get(i);
            Xweek xweek = new Xweek();
            xweek.day = substringDate(strWeek, "yyyy-MM-dd", 3);
            xweek.month = substringDate(strWeek, "yyyy-MM-dd", 2);
            xweekList.add(xweek);

        }
        List<YSignTime> yTimeList = new ArrayList<YSignTime>();
        // Records are matched to a column by day of month only, so the month and year of a record
        // are not compared.
        for (int i = 0; i < signWeekList.size(); i++) {
            YSignTime ysignTime = new YSignTime();

            // When the record list is empty this loop never runs, so value keeps its default 0 and
            // strTime stays null.
            for (int j = 0; j < signDateList.size(); j++) {
                SignWeekResponse.SignDate signDate = signDateList.get(j);
                if (substringDate(signDate.createdate, "yyyy-MM-dd HH:mm:ss", 3) == substringDate(signWeekList.get(i), "yyyy-MM-dd", 3)) {
                    // Hour plus minutes/60 plus seconds/3600; for example 08:30:36 gives 8 + 0.5 +
                    // 0.01 = 8.51.
                    ysignTime.value = substringDate(signDate.createdate, "yyyy-MM-dd HH:mm:ss", 4) +
                            (float) substringDate(signDate.createdate, "yyyy-MM-dd HH:mm:ss", 5) / 60 +
                            (float) substringDate(signDate.createdate, "yyyy-MM-dd HH:mm:ss", 6) / 3600;
                    ysignTime.day = substringDate(signDate.createdate, "yyyy-MM-dd HH:mm:ss", 3);
                    // Characters 11–16 of "yyyy-MM-dd HH:mm:ss" are "HH:mm", the text shown for
                    // the selected day.
                    ysignTime.strTime = signDate.createdate.substring(11, 16);
                    break;
                }
                // This runs for each record that does not match. A match sets value and breaks
                // first, so -1 remains only when no record matches.
                ysignTime.value = -1f;
            }

            yTimeList.add(ysignTime);
        }
        // drawLine checks this list and draws no line or dots when it is null or empty.
        this.signDateList = signDateList;

        drawBrokenLine(xweekList, yTimeList);
    }


    /**
     * xweekList , 要画的周，公用
     * yTimeList， 要画的每周的考勤时间
     */
    public void drawBrokenLine(List<Xweek> xweekList, List<YSignTime> yTimeList) {
        // Null or empty input returns at once and leaves the previous data in place.
        if (xweekList == null || xweekList.size() <= 0) return;
        this.xweekList = new ArrayList<>(xweekList);
        this.yTimeList = yTimeList;

        // Scanning downward leaves the lowest index whose value is not -1; if there is none, the
        // previous field value (initially 0) is kept.
        for (int i = yTimeList.size() - 1; i >= 0; i--) {
            if (yTimeList.get(i).value != -1f)
                YfirstValueInex = i;
        }
        // Scanning upward leaves the highest filled index, which drawLine uses to close the shaded
        // area.
        for (int i = 0; i < yTimeList.size(); i++) {
            if (yTimeList.get(i).value != -1f)
                YlastValueInex = i;
        }
        count = yTimeList.size();
        // Nothing in this class sets isOne back to false, so it stays true after any earlier
        // non-empty call.
        if (count > 0) isOne = true;
        // The chart opens with the last day that has a time selected.
        this.index = YlastValueInex;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画X轴线
        drawX(canvas);
        //标X轴
        drawXDate(canvas, -1);

        if (isOne) {
            //绘制折线，画点
            drawLine(canvas);
        }

        //弹出时间标识
        drawTimeValue(canvas);
    }

    /**
     * 画X轴线，和竖坐标，的布置情况
     */
    private void drawX(Canvas canvas) {
        // Chart width excludes the side margins, and the height excludes the top margin plus the
        // 51 px band holding the axis at height-50 and the labels. For example, 720×400 gives
        // widthChat 680 and heightChat 309, then Xspace 680/6 = 113 and Yspace 309/23 = 13
        // (integer division). A value of 8.51 is then drawn at y 40 + 8.51×13 ≈ 150.6.
        widthChat = width - PADDING * 2;
        heightChat = height - 51 - TOP_PADDING;

        Xspace = widthChat / (countX - 1);
        Yspace = heightChat / (countY - 1);

        //横线
        getPaint().reset();
        getPaint().setColor(Color.parseColor("#68d2f8"));

        getPaint().setStrokeWidth(2);
        float[] pts = {PADDING, height - 50, (widthChat + PADDING), height - 50};
        canvas.drawLines(pts, getPaint());
    }

    /**
     * 标X轴日期
     */
    private void drawXDate(Canvas canvas, int index) {
        // The loop reads xweekList.get(i) for all seven columns, so at least seven entries are
        // needed once the list is non-empty.
        if (xweekList.size() == 0) return;
        getPaint().setColor(Color.parseColor("#ffffff"));
        getPaint().setTextSize(40f);
        for (int i = 0; i < countX; i++) {
            float x = PADDING + (Xspace * i);
            float y = height - 5;
            // The last label is moved 25 px left from its column x.
            if (i == countX - 1) {
                x = x - 25;
            }
            // onDraw passes -1, which dims every label to alpha 122; drawTimeValue later draws the
            // selected label again at full alpha.
            if (index == i) getPaint().setAlpha(255);
            else getPaint().setAlpha(122);
            if (i == 0) {
                canvas.drawText(xweekList.get(i).month + "月" + xweekList.get(i).day, x, y, getPaint());
            } else
                canvas.drawText("" + xweekList.get(i).day, x, y, getPaint());
        }
    }

    /**
     * 绘制折线 ， 画点，
     */
    private void drawLine(Canvas canvas) {
        if (signDateList == null || signDateList.size() == 0) return;

        // The path moves to the first filled day and then lines to each later filled day, so days
        // with -1 are bridged, not broken.
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            if (yTimeList.get(i).value != -1) {
                if (YfirstValueInex == i) {
                    path.moveTo(PADDING + (i * Xspace), TOP_PADDING + ((yTimeList.get(i).value * Yspace)));
                } else
                    path.lineTo(PADDING + (i * Xspace), TOP_PADDING + ((yTimeList.get(i).value * Yspace)));
            }
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);


        // The stroked path is reused: it is extended down to the chart bottom under the last
        // point, across under the first, and back up, to form the area filled below.
        path.lineTo(YlastValueInex * Xspace + PADDING, TOP_PADDING + heightChat);//底部
        path.lineTo(YfirstValueInex * Xspace + PADDING - 1, TOP_PADDING + heightChat);//底部
        path.lineTo(YfirstValueInex * Xspace + PADDING - 1, TOP_PADDING + ((yTimeList.get(YfirstValueInex).value * Yspace)));

        // The style is set on the shared paint that getShadeColorPaint returns next, so the area
        // fills with white at alpha 51.
        getPaint().setStyle(Paint.Style.FILL);
        canvas.drawPath(path, getShadeColorPaint());

        // The shared paint is reset so the fill style and alpha do not carry over.
        getPaint().reset();
        //画点线
        for (int i = 0; i < count; i++) {
            getPaint().setColor(Color.parseColor("#ffffff"));
            getPaint().setStyle(Paint.Style.FILL);
            for (int j = 0; j < xweekList.size(); j++) {
                // A dot goes in the column whose day of month equals the entry's day. Entries
                // without a record keep day 0, which matches no column.
                if (yTimeList.get(i).day == xweekList.get(j).day) {

                    canvas.drawCircle(PADDING + (j * Xspace), TOP_PADDING + ((yTimeList.get(i).value * Yspace)), 10, getPaint());
                }
            }


        }
    }

    /**
     * 绘制选中日期的签到时间
     */
    private void drawTimeValue(Canvas canvas) {
        if (yTimeList.size() == 0)
            return;

        // index comes from drawBrokenLine or from a touch; a day without a record has null
        // strTime, so nothing is drawn for it.
        String strTime = yTimeList.get(index).strTime;
        if (strTime == null)
            return;

        getPaint().setColor(Color.WHITE);
        getPaint().setTextSize(40f);
        // The baseline uses PADDING (20) rather than TOP_PADDING (40), so it starts 10 px above
        // the dot centre and then rises by y.
        float Yvalue = PADDING + (yTimeList.get(index).value * Yspace) + 10 - y;
        // The first column starts the text at x 0, the seventh shifts it 50 px left of its point,
        // and the others shift it 40 px left.
        if (index == 0)
            canvas.drawText(strTime, (index * Xspace), Yvalue, getPaint());
        else if (index == 6)
            canvas.drawText(strTime, (index * Xspace) + PADDING - 50, Yvalue, getPaint());
        else
            canvas.drawText(strTime, (index * Xspace) + PADDING - 40, Yvalue, getPaint());

        // The left side works out to y, so this keeps the animation going until y reaches 30 or
        // more.
        if (PADDING + (yTimeList.get(index).value * Yspace) + 10 - Yvalue < 30) {
            handler.sendEmptyMessage(1);
        }
        drawXDate(canvas, index);
    }

    /**
     * 公用画笔
     * @return 返回画笔
     */
    private Paint getPaint() {
        // One lazily created Paint is shared by all drawing steps, so each step sets the colour,
        // alpha, size and style it relies on.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        return paint;
    }

    private Paint getShadeColorPaint() {
        int[] gradientColors = new int[]{Color.parseColor("#55FF7A00"), Color.TRANSPARENT};
        Shader mShader = new LinearGradient(300, 50, 300, 400, gradientColors, null, Shader.TileMode.CLAMP);

        getPaint().setColor(Color.parseColor("#ffffff"));
        getPaint().setAlpha(51);
        return getPaint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each column owns a band from half a spacing before its point to half after. With
            // Xspace 113 and PADDING 20 (113/2 = 56), x < 76 gives 0, x 76–188 gives 1, and x ≥
            // 641 gives 6.
            if (event.getX() < (Xspace / 2) + PADDING)
                index = 0;
            else if ((event.getX() >= (Xspace / 2) + PADDING) && (event.getX() < (Xspace) + (Xspace / 2) + PADDING))
                index = 1;
            else if ((event.getX() >= (Xspace) + (Xspace / 2) + PADDING) && (event.getX() < (Xspace * 2) + (Xspace / 2) + PADDING))
                index = 2;
            else if ((event.getX() >= (Xspace * 2) + (Xspace / 2) + PADDING) && (event.getX() < (Xspace * 3) + (Xspace / 2) + PADDING))
                index = 3;
            else if ((event.getX() >= (Xspace * 3) + (Xspace / 2) + PADDING) && (event.getX() < (Xspace * 4) + (Xspace / 2) + PADDING))
                index = 4;
            else if ((event.getX() >= (Xspace * 4) + (Xspace / 2) + PADDING) && (event.getX() < (Xspace * 5) + (Xspace / 2) + PADDING))
                index = 5;
            else if ((event.getX() >= (Xspace * 5) + (Xspace / 2) + PADDING))
                index = 6;
            // Restarts the label animation from the dot position.
            y = 0;
            // index changes even when no redraw follows, so a later redraw shows the newly chosen
            // day.
            if (index < yTimeList.size() && yTimeList.get(index).value != -1)
                invalidate();

        }
        return super.onTouchEvent(event);
    }

    /**
     * 从时间中获取年，月，日，时，分，秒
     */
    private int substringDate(String strDate, String dateType, int type) {
        // The string is parsed with the given pattern. Type 1 gives the year, 2 the 1-based month,
        // 3 the day, 4 the hour, 5 the minute, and any other value the second, all read in the
        // default time zone.
        Date date = DateUtil.stringToDate(strDate, dateType);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return 1 == type ? calendar.get(Calendar.YEAR) :
                2 == type ? calendar.get(Calendar.MONTH) + 1 :
                        3 == type ? calendar.get(Calendar.DAY_OF_MONTH) :
                                4 == type ? calendar.get(Calendar.HOUR_OF_DAY) :
                                        5 == type ? calendar.get(Calendar.MINUTE) :
                                                calendar.get(Calendar.SECOND);
    }


    /**
     * 月，日,
     */
    public static class Xweek {
        public int day;
        public int month;
    }

    /**
     * 一周中每天的考勤时间
     */
    public static class YSignTime {
        /**
         * Day of month of the matched record; it stays 0 when no record matched.
         */
        public int day;
        /**
         * Hours since midnight as a fraction, used as the vertical position times Yspace; -1 means
         * no record.
         */
        public float value;
        public String strTime;
    }
}
