/*
 * Draws a donut chart of three fixed-colour slices held in lPieData, a list that is also the
 * chart's data source. Each constructor seeds the slices as 0, 0 and 100, so only the "free" slice
 * shows at first. It then sets padding, centre text, colours and a 0.6 inner radius. onSizeChanged
 * keeps the chart range equal to the view size, render draws through the wrapped chart, and update
 * replaces the three values and redraws.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.DountChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.renderer.XChart;
import org.xclcharts.view.ChartView;

public class RingView extends ChartView {

	private String TAG = "DountChart01View";
	
	private DountChart chart = new DountChart();
	LinkedList<PieData> lPieData = new LinkedList<PieData>();
	
	public RingView(Context context)
	{
		super(context);
		initView(context);
	}
		
	public RingView(Context context, AttributeSet attrs){ 
        super(context, attrs);  
        initView(context);
    }
	
	public RingView(Context context, AttributeSet attrs,int defStyle){ 
        super(context, attrs,defStyle);  
        initView(context);
    }
	
	private void initView(Context c)
	{
		//设置数据源
		chartDataSet();
		//图所占范围大小
		chartRender(c);
	}
		
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The plot area follows the view size, but the padding was worked out from the screen
		// width. The ring is centred only when the view spans the full screen width.
		chart.setChartRange(w,h);
	} 
	
	
	/**
	 * 产生一个饼图
	 */ 
	private void chartRender(Context c)
	{
		 try {
	            //绘图区缩进px值: 左、上、右、下
	            int [] ltrb = new int[4];
	            int screenWidth = ScreenUtils.getScreenWidth(c);

	            // Left and right padding leave a 200 dp plot area centred across the screen. For
	            // example, with a 1080 px screen and dip2px(100) = 300, left = 540 - 300 = 240 and
	            // right = 1080 - 240 - 600 = 240.
	            ltrb[0] = screenWidth/2-DensityUtils.dip2px(c, 100);//size是dp
	            ltrb[1] = DensityUtils.dip2px(c, 53);//size是dp
	            ltrb[2] = screenWidth-ltrb[0]-DensityUtils.dip2px(c, 200);//size是dp
	            ltrb[3] = DensityUtils.dip2px(c, 27);//size是dp

	            chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);

	            //数据源
	            chart.setDataSource(lPieData);

	            chart.setCenterText("良好习惯\n请保持哦");

	            chart.getCenterTextPaint().setColor(Color.rgb(143,143,143));
	            //设置图例文字不显示
	            chart.getPlotLegend().hide();
	            //禁用图缩放功...
	            chart.disableScale();
	            //禁用图滑动功...
	            chart.disablePanMode();
	            //激活背景色(答案比较复杂,仅是解决不设背景色与canvas背景不融洽的问题...)
	            chart.setApplyBackgroundColor(true);
	            chart.setBackgroundColor(Color.rgb(255, 255, 255));

	            chart.getInnerPaint().setColor(Color.rgb(255, 255, 255));
	            
	            //内径大小占比外径
	            chart.setInnerRadius(0.6f);
	        } catch (Exception e) {
	            // Setup errors are only logged, so a failed step leaves the chart partly
	            // configured instead of crashing the view.
	            Log.e(TAG, e.toString());
	        }
	}
	
	private void chartDataSet()
	{
		PieData pieData ;
		pieData = new PieData("youqu","",0,Color.rgb(234,199,93)); 
    	lPieData.add(pieData);
    	
    	
    	pieData = new PieData("qili","",0,Color.rgb(255,122,123)); 
    	lPieData.add(pieData);
    	
    	pieData = new PieData("free","",100,Color.rgb(133,197,242)); 
    	lPieData.add(pieData);
	}

	@Override
	public void render(Canvas canvas) {
		try{
			//绘图
            chart.render(canvas);
		}
		catch(Exception e)
		{
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		List<XChart> lst = new ArrayList<XChart>();
        // The chart is returned as the only bound chart, so the ChartView base class works with
        // it.
        lst.add(chart);
        return lst;
	}
	
	/**
	 * Rebuilds the three slices in the same order and colours as chartDataSet. Note that the value
	 * passed as clear fills the slice labelled "qili". The list is cleared and refilled in place,
	 * then set as the data source again before invalidate() triggers a redraw.
	 */
	public void update(int youqu, int clear, int free){
		lPieData.clear();
		PieData pieData ;
		pieData = new PieData("youqu","",youqu,Color.rgb(234,199,93)); 
    	lPieData.add(pieData);
    	
    	
    	pieData = new PieData("qili","",clear,Color.rgb(255,122,123)); 
    	lPieData.add(pieData);
    	
    	pieData = new PieData("free","",free,Color.rgb(133,197,242)); 
    	lPieData.add(pieData);
    	
    	chart.setDataSource(lPieData);
    	invalidate();
	}
}
