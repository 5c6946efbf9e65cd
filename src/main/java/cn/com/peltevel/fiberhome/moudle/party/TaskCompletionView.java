/*
 * Draws a donut chart of task shares and shows the selected share's heading, name and percentage
 * in its hole. update() rebuilds the slices and shows item 0 in the center. After one second it
 * spins item 0's middle to the 90-degree position. A tapped slice goes to onValueSelected, which
 * spins that slice's middle to 90 degrees and has the handler count the center percentage up.
 * Fields such as index, list, listValue, colors, valueList and totalValue are written by update()
 * and read by the handler, the angle helpers and the text builder, so update() must run first.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.opensource.mpandroidchart.animation.Easing;
import cn.com.peltevel.opensource.mpandroidchart.charts.PieChart;
import cn.com.peltevel.opensource.mpandroidchart.components.Legend;
import cn.com.peltevel.opensource.mpandroidchart.data.Entry;
import cn.com.peltevel.opensource.mpandroidchart.data.PieData;
import cn.com.peltevel.opensource.mpandroidchart.data.PieDataSet;
import cn.com.peltevel.opensource.mpandroidchart.data.PieEntry;
import cn.com.peltevel.opensource.mpandroidchart.formatter.PercentFormatter;
import cn.com.peltevel.opensource.mpandroidchart.highlight.Highlight;
import cn.com.peltevel.opensource.mpandroidchart.listener.OnChartValueSelectedListener;
import cn.com.peltevel.opensource.mpandroidchart.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionView extends LinearLayout implements
		OnChartValueSelectedListener {

	// 存储每个份额的值
	private List<Float> listValue = new ArrayList<Float>();
	/**
	 * Slice colors in list order; the selected index's color also tints the center text.
	 */
	ArrayList<Integer> colors = new ArrayList<Integer>();

	private PieChart mChart;
	/**
	 * First three characters of each des, shown as the center text's first line.
	 */
	private List<String> valueList = new ArrayList<String>();
	/**
	 * Sum of all percents; valueToAngle divides by it, so slices are sized against this total
	 * rather than against 100.
	 */
	private float totalValue;

	/**
	 * Counts the center percentage up: msg.what is the number shown, and each step adds 2 and
	 * reposts after 25 ms until it reaches the item's percent, which is then shown exactly.
	 * Example: percent 7 shows 1, 3, 5, then 7.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int value = msg.what;
			// An index of -1 means nothing has been selected since the last update(), so a pending
			// message changes nothing.
			if (index != -1) {
				if (value >= list.get(index).percent) {
					// Every des must contain "(", because the name shown is the part before it.
					mChart.setCenterText(generateCenterSpannableText(list
							.get(index).des.substring(0,
									list.get(index).des.indexOf("(")),
							list.get(index).percent + "%"));
					mChart.invalidate();
				} else {
					mChart.setCenterText(generateCenterSpannableText(list
							.get(index).des.substring(0,
									list.get(index).des.indexOf("(")), value
							+ "%"));
					mChart.invalidate();
					value = value + 2;
					handler.sendEmptyMessageDelayed(value, 25);
				}

			}
		}
	};

	public TaskCompletionView(Context context) {

		super(context);
		initView();
	}

	public TaskCompletionView(Context context, AttributeSet attrs) {

		super(context, attrs);

		initView();
	}

	public TaskCompletionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Attaches the inflated layout to this view, which must hold a PieChart with id chart1.
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.view_party_task_completion, this, true);

		mChart = (PieChart) v.findViewById(R.id.chart1);

		initChart();
	}

	private void initChart() {

		// Keeps raw percent values and hides labels and legend. Touch rotation is off, so only
		// spin() turns the chart, while taps still select slices and report to this view.
		mChart.setUsePercentValues(false);
		mChart.getDescription().setEnabled(false);
		mChart.setExtraOffsets(35, 0, 35, 0);

		mChart.setDragDecelerationFrictionCoef(0.95f);

		mChart.setCenterTextSize(16);

		mChart.setDrawHoleEnabled(true);
		mChart.setHoleColor(Color.WHITE);

		mChart.setTransparentCircleColor(Color.WHITE);
		mChart.setTransparentCircleAlpha(110);

		mChart.setHoleRadius(75f);
		mChart.setTransparentCircleRadius(75f);

		mChart.setDrawCenterText(true);
		mChart.setDrawEntryLabels(false);

		mChart.highlightValues(null);
		mChart.setRotationAngle(0);
		mChart.setRotationEnabled(false);
		mChart.setHighlightPerTapEnabled(true);
		mChart.setOnChartValueSelectedListener(this);
		mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);

		legend = mChart.getLegend();

		legend.setEnabled(false);

	}

	private List<DountChartData> list;
	private Legend legend;

	public void update(final List<DountChartData> list, List<String> des) {

		// Resets all per-data state, including index to -1, so the first tap on new data always
		// goes through. The list must not be empty.
		listValue.clear();
		valueList.clear();
		colors.clear();
		index = -1;
		totalValue = 0;
		this.list = list;

		ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

		for (int i = 0; i < list.size(); i++) {
			valueList.add(list.get(i).des.substring(0, 3));
			// The slice value is the item's percent and its label is the full des.
			PieEntry p = new PieEntry(list.get(i).percent, list.get(i).des);
			listValue.add(p.getValue());
			totalValue += p.getValue();
			entries.add(p);

			colors.add(list.get(i).color);

		}

		PieDataSet dataSet = new PieDataSet(entries, "");
		dataSet.setDrawIcons(false);
		dataSet.setDrawValues(false);

		dataSet.setSliceSpace(5f);

		dataSet.setIconsOffset(new MPPointF(0, 40));
		// With a zero selection shift a tapped slice doesn't move out; the spin and center text
		// show the selection instead.
		dataSet.setSelectionShift(0f);

		dataSet.setColors(colors);

		PieData data = new PieData(dataSet);

		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(11f);
		data.setValueTextColor(Color.WHITE);
		mChart.setData(data);
		// undo all highlights
		mChart.highlightValues(null);
		// index was just reset to -1, so this always shows item 0.
		mChart.setCenterText(generateCenterSpannableText(list.get(
				(index < 0 ? 0 : index)).des.substring(
				0,
				list.get((index < 0 ? 0 : index)).des.indexOf("(")), list.get(
				(index >= 0 ? index : 0)).percent + "%"));

		mChart.animateY(1000, Easing.EasingOption.EaseInOutQuad);

		mChart.invalidate();

		// Fires after the 1000 ms Y animation. It is skipped when item 0 is 100%, since that slice
		// fills the ring. Example: item 0 at 30 of a 100 total spans 108 degrees, its middle sits
		// at 54, and the spin ends at 36.
		mChart.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (list.get(0).percent != 100) {
					float angle = valueToAngle(list.get(0).percent);
					float toAngle = getToAngle(angle / 2, angle);
					mChart.spin(1000, 0, toAngle,
							Easing.EasingOption.EaseInCubic);
					// Highlights the first entry (x 0) of the first data set.
					mChart.highlightValue(0f, 5f, 0);

				}
			}
		}, 1000);

	}

	private int index = -1;

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		if (e == null){
			return;
		}
		// Tapping the slice that is already selected does nothing.
		if (index == (int) h.getX()) {
			return;
		}
		index = (int) h.getX();
		float value = e.getY();

		float drcAngle = valueToAngle(value);
		float endAngle = getEndAngle(mChart.getRotationAngle(), h.getX());
		// Example: shares 30 and 70 at rotation 0, tapping index 1. drcAngle is 252, endAngle is
		// 360 and midAngle is 234, so getToAngle gives 216, since 234 plus 216 is 450, which is
		// 90.
		float midAngle = endAngle - drcAngle / 2 > 0
				? endAngle - drcAngle / 2
				: 360 + endAngle - drcAngle / 2;

		float toAngle = getToAngle(midAngle, drcAngle);

		if (toAngle > 0 && list.get(index).percent != 100f) {
			mChart.setCenterText(generateCenterSpannableText(
					list.get(index).des.substring(0,
							list.get(index).des.indexOf("(")),
					list.get(index).percent + "%"));

			// Cancels any running count-up, so two of them never interleave on the center text.
			handler.removeCallbacksAndMessages(null);
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);

		}

		if (list.get(index).percent != 100f) 
		{
			mChart.spin(1500, mChart.getRotationAngle(), mChart.getRotationAngle()
					+ toAngle, Easing.EasingOption.EaseInCubic);

			// Clears the highlight once the 1500 ms spin has finished.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mChart.highlightValue(null, false, true);
				}
			}, 1500);
		}

	}


	@Override
	public void onNothingSelected() {
		mChart.getCircleBox();
		// Clears the highlight after 800 ms.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mChart.highlightValue(null, false, true);
			}
		}, 800);
	}

	private float valueToAngle(float value) {

		// Converts a value into degrees of the 360-degree ring, proportional to totalValue.
		return value * 360 / totalValue;
	}

	/*
	 * 获取每个选中的份额结束位置
	 */
	private float getEndAngle(float rotationAngle, float index) {

		// Adds the angles of slices 0 through index, which gives the slice's end edge. The
		// rotation is then added and wrapped once past 360.
		float angleAdd = 0;
		for (int i = 0; i <= index; i++) {

			angleAdd = angleAdd + valueToAngle(listValue.get(i));
		}

		return (angleAdd + rotationAngle > 360 ? angleAdd + rotationAngle - 360
				: angleAdd + rotationAngle);

	}

	/*
	 * 计算图表需要转过的角度
	 */
	private float getToAngle(float midAngle, float drcAngle) {

		float toAngle = 0;

		// Gives the rotation that carries midAngle to 90 degrees: 90 - mid up to 90, otherwise 450
		// - mid. Example: mid 45 gives 45, and mid 300 gives 150.
		if (midAngle >= 0 && midAngle <= 90) {
			toAngle = 90 - midAngle;

		} else if (midAngle > 90 && midAngle <= 180) {
			toAngle = 360 - midAngle + 90;

		} else if (midAngle > 180 && midAngle <= 270) {

			toAngle = 360 - midAngle + 90;

		} else if (midAngle > 270 && midAngle <= 360) {
			toAngle = 360 - midAngle + 90;
		}

		toAngle = toAngle > 360 ? toAngle - 360 : toAngle;

		return toAngle;

	}

	private SpannableString generateCenterSpannableText(String value1,
			String value3) {

		// Example: des "ABCDEF(x)" with percent 40 gives value1 "ABCDEF" and name "DEF", so the
		// text becomes "ABC\nDEF\n40.0%". The part before "(" needs at least three characters.
		String name = value1.substring(3, value1.length());
		String value2 = name+"\n";
		value1 = valueList.get(index < 0 ? 0 : index) + "\n";

		SpannableString s = new SpannableString(value1 + value2 + value3);
		// The first three characters are small and grey. Everything from the first newline up to
		// the percentage is enlarged to 1.8, and the percentage line is small.
		s.setSpan(new RelativeSizeSpan(0.9f), 0, 3, 0);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 3, 0);
		s.setSpan(new RelativeSizeSpan(1.8f), 3, s.length() - value3.length(), 0);
		
		s.setSpan(new RelativeSizeSpan(0.9f), s.length() - value3.length(),
				s.length(), 0);
		if(colors.size()>0)
			s.setSpan(new ForegroundColorSpan(colors.get(index<0?0:index)), 3, s.length(), 0);// 颜色
		
		return s;
	}

	/**
	 * Holds one slice. des supplies the heading and the name before "(", percent is both the slice
	 * value and the number shown, and color is the slice's color int.
	 */
	public static class DountChartData {

		public String des;
		public float percent;
		public int color;

		public DountChartData(String des, float percent,int color) {
			this.des = des;
			this.percent = percent;
			this.color = color;
		}
	}
}
