/*
 * Shows task statistics for the current user in two sections, one for tasks sent and one for tasks
 * received, each with a completion donut chart and a per-topic distribution chart. On construction
 * it inflates the layout, builds a list of selectable periods (an "all" entry plus up to four
 * recent quarters, none before 2017) and a popup menu that lists them. Picking a period sends one
 * statistics request per side. Each response is parsed into chart data and passed to update, which
 * switches between charts and empty-state text and decides whether the send section appears. Both
 * distribution charts share one scale: the larger of the two stored per-side topic maxima.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestTaskStatistics;
import cn.com.peltevel.fiberhome.http.response.ResponseTaskStatistics;
import cn.com.peltevel.fiberhome.http.response.ResponseTaskStatistics.StatusData;
import cn.com.peltevel.fiberhome.http.response.ResponseTaskStatistics.TopicData;
import cn.com.peltevel.fiberhome.moudle.party.TaskCompletionView.DountChartData;
import cn.com.peltevel.fiberhome.moudle.party.TaskDistributionView.DistributionChartData;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.datedialog.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click listener only for the send-side period selector, which opens the period
 * popup.
 */
public class TaskDataStatisticViewGroup extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Caps how many quarters are offered in the period list, not counting the "all" entry; it also
	 * serves as the number of quarters in a year.
	 */
	public static final int MAX_STATISTIC_SEASON_NUM = 4;
	public static final int MIN_STATISTIC_YEAR = 2017;
	public static final int MIN_STATISTIC_SEASON = 1;
	
	/**
	 * Completion status codes from the server; generateTaskCompletionData loops from ONGOING to
	 * OVER, so these must stay consecutive.
	 */
	public static final int TYPE_COMPLETION_STATUS_ONGOING 	= 2;
	public static final int TYPE_COMPLETION_STATUS_COMPLETE = 3;
	public static final int TYPE_COMPLETION_STATUS_OVER 	= 4;
	
	/**
	 * Shared layout params: 44dp-high rows for popup items and 1px-high dividers between them.
	 */
	private ViewGroup.LayoutParams lpItem;
	private ViewGroup.LayoutParams lpDevider;
	
	private View sendView;
	private View recvView;
	private View recvLabel;
	private TextView sendEmptyView;
	private TextView recvEmptyView;
	private TextView sendStatSeason;//发送统计时间范围
	private TextView recvStatSeason;//接收统计时间范围
	private ImageView sendSeasonArrow;
	private View view_send_season;
	
	private TaskCompletionView sendTaskCompView;
	private TaskCompletionView recvTaskCompView;
	private TaskDistributionView sendTaskDistView;
	private TaskDistributionView recvTaskDistView;
	
	/**
	 * Built by initPopupWindow, and only when more than one quarter is selectable; otherwise it
	 * stays null.
	 */
	private PopupWindow selectPopMenu;
	/**
	 * Set to true when the send-side selector opens the popup; item clicks use it to decide which
	 * side's label to update.
	 */
	private boolean isSendPopMenu = false;
	/**
	 * The popup item currently highlighted in blue; the previous one is reset to gray when another
	 * is picked.
	 */
	private TextView selectTextview;
	
	/**
	 * Largest topic total seen per side; each is reset only when that side is refreshed, so a
	 * single-side refresh still sees the other side's value.
	 */
	private int maxSendTotalNum;
	private int maxRecvTotalNum;
	private TextView tx_receive_tasknum_label;
	private TextView tx_send_tasknum_label;
	
	/**
	 * Start as today's year and quarter, then take the year and quarter of the selected period;
	 * getData builds its keyword from them.
	 */
	private int currentYear;
	private int currentSeason;
	
	/**
	 * Number of quarter entries in seasonSelectList, excluding the leading "all" entry; the list
	 * itself holds one more.
	 */
	private int seasonSelectNums;
	private List<StatisticSeasonData> seasonSelectList = new ArrayList<>();
	private StatisticSeasonData currentSelect;
	
	public TaskDataStatisticViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public TaskDataStatisticViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TaskDataStatisticViewGroup(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * The order matters: views must be looked up before initSeasonSelectItems writes to the send
	 * label and arrow, and the period list must exist before initPopupWindow builds one row per
	 * entry.
	 */
	private void initView(){
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_party_task_statistic, this, true);
		
		lpItem = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, BaseUtils.dip(44));
		lpDevider = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		
		sendView = view.findViewById(R.id.view_send);
		recvView = view.findViewById(R.id.view_recv);
		recvLabel = recvView.findViewById(R.id.view_recv_label);
		sendEmptyView = (TextView) sendView.findViewById(R.id.tx_send_empty);
		tx_send_tasknum_label = (TextView) sendView.findViewById(R.id.tx_send_tasknum_label);
		tx_receive_tasknum_label = (TextView) recvView.findViewById(R.id.tx_receive_tasknum_label);
		recvEmptyView = (TextView) recvView.findViewById(R.id.tx_recv_empty);
		sendStatSeason = (TextView) sendView.findViewById(R.id.tx_send_season);
		view_send_season = sendView.findViewById(R.id.view_send_season);
		view_send_season.setOnClickListener(this);
		sendSeasonArrow = (ImageView) sendView.findViewById(R.id.img_send_arrow);
		
		sendTaskCompView = (TaskCompletionView) sendView.findViewById(R.id.view_send_task_completion);
		sendTaskDistView = (TaskDistributionView) sendView.findViewById(R.id.view_send_task_distribution);
		recvTaskCompView = (TaskCompletionView) recvView.findViewById(R.id.view_recv_task_completion);
		recvTaskDistView = (TaskDistributionView) recvView.findViewById(R.id.view_recv_task_distribution);
		
		initSeasonSelectItems();
		
		initPopupWindow();
	}
	
	/**
	 * One selectable period; when isQueryAll is set, year and season hold the current quarter and
	 * the label reads "all".
	 */
	private static class StatisticSeasonData{
		
		public int year;
		public int season;
		public boolean isQueryAll;
		
		public StatisticSeasonData(int year,int season, boolean isQueryAll){
			this.year = year;
			this.season = season;
			this.isQueryAll = isQueryAll;
		}
	}
	
	/**
	 * Builds the period list newest first, walking back quarter by quarter until four quarters are
	 * added or 2017 is passed. For example, if the current quarter is 2, the list becomes all,
	 * this year Q2, this year Q1, last year Q4, last year Q3.
	 */
	private void initSeasonSelectItems(){
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentSeason = CalendarUtil.getSeasonNumFromCalendar(calendar);
		
		int selectNums = 0;
		
		// The "all" entry always comes first, so it is the default selection below.
		seasonSelectList.add(new StatisticSeasonData(currentYear, currentSeason, true));
		
		for( int year = currentYear; year >= MIN_STATISTIC_YEAR ; year--){
			
			// Only the current year is limited to quarters that have already started; earlier
			// years offer all four.
			int maxSeason = currentSeason;
			if( year < currentYear ){
				maxSeason = MAX_STATISTIC_SEASON_NUM;
			}
			
			int minSeason = MIN_STATISTIC_SEASON;
			if( year == MIN_STATISTIC_YEAR ){
				minSeason = MIN_STATISTIC_SEASON;
			}
			
			for( int season = maxSeason; season >= minSeason; season--){
				selectNums ++;
				seasonSelectList.add(new StatisticSeasonData(year, season, false));
				// The inner break stops within a year; the check after the loop then stops the
				// year loop too.
				if( selectNums == MAX_STATISTIC_SEASON_NUM){
					break;
				}
			}
			
			if( selectNums == MAX_STATISTIC_SEASON_NUM){
				break;
			}
		}
		
		seasonSelectNums = selectNums;
		
		// The selector is enabled and its arrow shown only when there is more than one quarter to
		// choose from.
		if( selectNums > 1 ){
			sendStatSeason.setEnabled(true);
			sendSeasonArrow.setVisibility(View.VISIBLE);
		}
		
		currentSelect = seasonSelectList.get(0);
		String timStr = getSelectedSeasonTimeStr(currentSelect);
		sendStatSeason.setText(timStr);
	}
	
	/**
	 * Returns the request keyword for the selection, "year-season", with "-a" appended when the
	 * "all" entry is selected, matching the keyword built by a popup item click.
	 */
	public String getData() {
		if (currentSelect.isQueryAll)
			return currentYear + "-" + currentSeason + "-a";
		return currentYear + "-" + currentSeason;
	}
	
	/**
	 * Assigns selectPopMenu, which the click handlers depend on; the return value is not needed by
	 * initView.
	 */
	private PopupWindow initPopupWindow(){
		
		if( seasonSelectNums == 1 ){
			return null;
		}
		
		sendSeasonArrow.setBackgroundResource(R.drawable.ic_arroe_down);
		
		LinearLayout parentLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.window_task_statistic_seasons, null);
		parentLayout.setAlpha(0.9f);
		// Touches that no item consumes reach the layout itself and dismiss the menu; returning
		// false leaves the event unconsumed.
		parentLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				selectPopMenu.dismiss();
				return false;
			}
			
		});
		
		int index = 0;
		for( StatisticSeasonData seasonData : seasonSelectList){
			
			TextView item = new TextView(getContext());
			item.setLayoutParams(lpItem);
			item.setText(getSelectedSeasonTimeStr(seasonData));
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(BaseUtils.dip(12), 0, 0, 0);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			item.setTextColor(Color.parseColor("#666666"));
			// The tag carries the period so the shared click logic can read it back from the
			// clicked view.
			item.setTag(seasonData);
			
			item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(selectTextview != null){
						selectTextview.setTextColor(0xff666666);
					}
					selectTextview = (TextView)v;
					selectTextview.setTextColor(0xff009cff);
					
					selectPopMenu.dismiss();
					
					// Updates the shared current selection before requesting, so getData reflects
					// the new choice.
					StatisticSeasonData seasonData = (StatisticSeasonData) v.getTag();
					currentYear = seasonData.year;
					currentSeason = seasonData.season;
					currentSelect = seasonData;
					String keyword = null;
					if (currentSelect.isQueryAll) {
						keyword = seasonData.year + "-" + seasonData.season + "-a";
					} else {
						keyword = seasonData.year + "-" + seasonData.season;
					}
					
					// Two single-side requests refresh first the side that opened the popup and
					// then the other side, each with isAll false, so both sections end up on the
					// new period.
					requestTaskStatisticData(keyword, false, isSendPopMenu);
					requestTaskStatisticData(keyword, false, !isSendPopMenu);
					
					if ( isSendPopMenu ){
						sendStatSeason.setText(getSelectedSeasonTimeStr(currentSelect));
					}
				}
			});
			
			parentLayout.addView(item);
			
			index ++;
			// index counts items added so far, and the list holds seasonSelectNums + 1 entries, so
			// every item except the last is followed by a divider; with 5 entries, dividers follow
			// items 1 to 4.
			if( index <= seasonSelectNums ){
				View devider = new View(getContext());
				devider.setLayoutParams(lpDevider);
				devider.setBackgroundColor(Color.parseColor("#edeff3"));
				parentLayout.addView(devider);
			}
		}
		
		// The popup spans the full screen width; onClick offsets it to stay centered under the
		// anchor.
		selectPopMenu = new PopupWindow(parentLayout, BaseUtils.getScreenWidth(getContext()), LayoutParams.WRAP_CONTENT);

		//设置popwindow外部可以触摸
		selectPopMenu.setOutsideTouchable(true);
		selectPopMenu.setFocusable(true);

		//设置PopupWindow进出动画
		selectPopMenu.setAnimationStyle(R.style.WindowStyleShort);
		
		selectPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Restores the down arrow however the popup closes, undoing the up arrow set when
				// it was shown.
				sendSeasonArrow.setBackgroundResource(R.drawable.ic_arroe_down);
			}
		});
		
		//当点击popwindow外部的时候,让其消失。
		selectPopMenu.setTouchInterceptor(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_OUTSIDE is delivered because the popup is outside-touchable;
					// consuming it closes the menu on a tap elsewhere.
					if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
						selectPopMenu.dismiss();
						return true;
					}
					return false;
				}
			});
		
		return selectPopMenu;
	}
	
	/**
	 * Builds the label "全部" for the "all" entry, otherwise "<year>年第<quarter in Chinese
	 * numerals>季度". A season outside 1 to 4 gets no numeral.
	 */
	public String getSelectedSeasonTimeStr(StatisticSeasonData seasonData){
		String retStr = "";
		if( seasonData.isQueryAll){
			retStr = "全部";
		}else {
			StringBuffer buffer = new StringBuffer("");
			
			buffer.append(seasonData.year);
			buffer.append("年第");
			
			if( seasonData.season == 1){
				buffer.append("一");
			}else if( seasonData.season == 2){
				buffer.append("二");
			}else if( seasonData.season == 3){
				buffer.append("三");
			}else if( seasonData.season == 4){
				buffer.append("四");
			}
			
			buffer.append("季度");
			
			retStr = buffer.toString();
		}
		
		return retStr;
	}
	
	/**
	 * Distribution charts on both sides are scaled to the same total, so bars can be compared
	 * across sections. Without send permission, the send section and receive label are hidden and
	 * only the receive side is drawn.
	 */
	private void update(boolean isCanSend, boolean hasSendData, boolean hasRecvData,
						List<DountChartData> sendCompList,List<String> sendCompDesList,List<DistributionChartData> sendDistList,
						List<DountChartData> recvCompList, List<String> recvCompDesList,List<DistributionChartData> recvDistList){
		
		int totalNums = maxSendTotalNum > maxRecvTotalNum ? 
				maxSendTotalNum : maxRecvTotalNum;
		
		if( isCanSend ){
			sendView.setVisibility(View.VISIBLE);
			recvLabel.setVisibility(View.VISIBLE);
			
			if( hasSendData){
				// Data was requested but the server returned no completion statuses, so the empty
				// text replaces both charts.
				if( sendCompList == null || sendCompList.size() == 0){
					sendTaskCompView.setVisibility(View.GONE);
					sendTaskDistView.setVisibility(View.GONE);
					sendEmptyView.setVisibility(View.VISIBLE);
				}else{
					sendTaskCompView.setVisibility(View.VISIBLE);
					sendTaskDistView.setVisibility(View.VISIBLE);
					sendEmptyView.setVisibility(View.GONE);
					
					sendTaskCompView.update(sendCompList, sendCompDesList);
					sendTaskDistView.update(sendDistList, totalNums);
				}
			}
			
			if( hasRecvData ){
				updateRecivedView( totalNums, recvCompList, recvCompDesList, recvDistList);
			}
			
			// When only one side was refreshed, the other side's distribution chart is rescaled to
			// the new shared total without new data.
			if( hasSendData && !hasRecvData ){
				recvTaskDistView.update(totalNums);
			}
			
			if( !hasSendData && hasRecvData ){
				sendTaskDistView.update(totalNums);
			}
		}else {
			sendView.setVisibility(View.GONE);
			recvLabel.setVisibility(View.GONE);
			
			updateRecivedView( totalNums, recvCompList, recvCompDesList, recvDistList);
		}
	}
	
	/**
	 * An empty or null completion list counts as no data; the distribution chart is then hidden
	 * too, even if topics were returned.
	 */
	private void updateRecivedView( int totalNums, List<DountChartData> recvCompList, List<String> recvCompDesList,List<DistributionChartData> recvDistList){
		if( recvCompList == null || recvCompList.size() ==0 ){
			recvTaskCompView.setVisibility(View.GONE);
			recvTaskDistView.setVisibility(View.GONE);
			recvEmptyView.setVisibility(View.VISIBLE);
		}else {
			recvTaskCompView.setVisibility(View.VISIBLE);
			recvTaskDistView.setVisibility(View.VISIBLE);
			recvEmptyView.setVisibility(View.GONE);
			
			recvTaskCompView.update(recvCompList, recvCompDesList);
			recvTaskDistView.update(recvDistList, totalNums);
		}
	}
	
	/**
	 * 
	 * @param isAll 为true时同时刷新发送和接收统计
	 * @param isSend 只在isAll为false的时候有效, true代表刷新发送统计，false代表刷新接收统计
	 */
	public void requestTaskStatisticData(String keyword, boolean isAll, boolean isSend){
		// Posts the JSON request; the callback parses the response and fills either or both sides.
		RequestTaskStatistics request = new RequestTaskStatistics();
		
		request.userId = MyApplication.getApplication().getUserId_2();
		request.keyword = keyword;
		request.isAll = isAll;
		request.isSend = isSend;
		
		String json = GsonUtils.toJson(request);
		MyHttpUtils.post(true, true, getContext(), Servers.server_network_task, json, new MyHttpUtils.RequestCallback() {
			
			@Override
			public void success(String result) {
				// A null result is ignored, leaving the current views unchanged.
				if( result != null){
					ResponseTaskStatistics response = GsonUtils.fromJson(result, ResponseTaskStatistics.class);
					// With isAll both sides are refreshed; otherwise isSend picks exactly one
					// side.
					boolean hasSendData = isAll ? true : isSend;
					boolean hasRecvData = isAll ? true : !isSend;
					if( response != null && response.code == 0 && response.resultMap != null){
						
						if(hasSendData){
							// Only refreshed sides reset their maximum, so an unrefreshed side
							// keeps its value for the shared scale.
							maxSendTotalNum = 0;
						}
						
						if( hasRecvData ){
							maxRecvTotalNum = 0;
						}
						
						// 完成情况
						List<DountChartData> sendCompList = new ArrayList<DountChartData>();
						List<String> sendCompDesList = new ArrayList<String>();
						List<DistributionChartData> sendDistList = new ArrayList<DistributionChartData>();
						
						List<DountChartData> recvCompList = new ArrayList<DountChartData>();
						List<String> recvCompDesList = new ArrayList<String>();
						List<DistributionChartData> recvDistList = new ArrayList<DistributionChartData>();
						//发送列表
						if( response.resultMap.sendList != null && response.resultMap.sendList.statusList != null && response.resultMap.sendList.statusList.size() != 0){
							
							generateTaskCompletionData(true, response.resultMap.sendList.statusList, sendCompList, sendCompDesList );
							//发送的总任务数
							if (response.resultMap.sendList.totalNum == 0) {
								tx_send_tasknum_label.setVisibility(View.GONE);
							}else {
								tx_send_tasknum_label.setVisibility(View.VISIBLE);
								tx_send_tasknum_label.setText("总任务数：" + response.resultMap.sendList.totalNum);
							}
						} else if (isSend) {
							//发送的总任务数
							tx_send_tasknum_label.setVisibility(View.GONE);
						}
						if( response.resultMap.sendList != null && response.resultMap.sendList.topicList != null && response.resultMap.sendList.topicList.size() != 0){
							for( TopicData topicData : response.resultMap.sendList.topicList){
								DistributionChartData chartData = new DistributionChartData(topicData.name, topicData.totalnum, topicData.num);
								sendDistList.add(chartData);
								// Tracks the largest topic total, which update uses as the
								// distribution chart scale.
								if( maxSendTotalNum < topicData.totalnum){
									maxSendTotalNum = topicData.totalnum;
								}
							}
						}
						
						//接收列表
						if( response.resultMap.receiveList != null && response.resultMap.receiveList.statusList != null && response.resultMap.receiveList.statusList.size() != 0){
							
							generateTaskCompletionData(false, response.resultMap.receiveList.statusList, recvCompList, recvCompDesList);
							if(response.resultMap.receiveList.totalNum == 0){
								tx_receive_tasknum_label.setVisibility(View.GONE);
							}else {
								tx_receive_tasknum_label.setVisibility(View.VISIBLE);
								tx_receive_tasknum_label.setText("总任务数："+response.resultMap.receiveList.totalNum);
							}
						} else if (!isSend) {
							tx_receive_tasknum_label.setVisibility(View.GONE);
						}
						if( response.resultMap.receiveList != null && response.resultMap.receiveList.topicList != null && response.resultMap.receiveList.topicList.size() != 0){
							for( TopicData topicData : response.resultMap.receiveList.topicList){
								DistributionChartData chartData = new DistributionChartData(topicData.name, topicData.totalnum, topicData.num);
								recvDistList.add(chartData);
								if( maxRecvTotalNum < topicData.totalnum){
									maxRecvTotalNum = topicData.totalnum;
								}
							}
						}
						// isCanSend from the server decides whether the send section is shown at
						// all.
						update(response.resultMap.isCanSend, hasSendData, hasRecvData, sendCompList, sendCompDesList, sendDistList, 
								recvCompList, recvCompDesList, recvDistList);
					}else {
						//失败
						if (response != null) {
							// Shows the server's message only when the response could be parsed;
							// an unparseable reply gives no toast.
							ToastUtil.showShort(getContext(), response.message);
						}
						// On failure the send section is hidden and the receive side shows its
						// empty text, because all lists are null.
						update(false, hasSendData, hasRecvData, null, null, null, null, null, null);
					}
				}
			}
		});
	}
	
	/**
	 * 根据结果生成任务完成情况数据
	 * @param completionList 完成情况列表
	 * @param statusList 状态列表
	 */
	private void generateTaskCompletionData(boolean isSend, List<StatusData> statusList, List<DountChartData> completionList, List<String> completionDesList){
		// Walks the three statuses in fixed order (ongoing, complete, over). Each one gets a
		// description line, but only statuses present in the response get a donut slice. A missing
		// status is shown as "<default label> 0 ( 0.00% )", and the over label differs between
		// sent and received tasks.
		for (int target = TYPE_COMPLETION_STATUS_ONGOING; target <= TYPE_COMPLETION_STATUS_OVER; target++) {
			StatusData status = findSpecifiedStatusData(target, statusList);
			if (status == null) {
				//没有找到指定状态
				String statusStr = "进行中";
				if (target == TYPE_COMPLETION_STATUS_COMPLETE) {
					statusStr = "已完成";
				}else if (target == TYPE_COMPLETION_STATUS_ONGOING) {
					statusStr = "进行中";
				}else if (target == TYPE_COMPLETION_STATUS_OVER) {
					if (isSend) {
						statusStr = "已结束";
					}else {
						statusStr = "已过期";
					}
				}
				completionDesList.add(getPercentDescriptionStr(statusStr, 0, "0.00%"));
			}else {
				// The slice value is the text before the first '%' parsed as a float, e.g.
				// "20.00%" gives 20.0, so percent must contain '%'.
				DountChartData chartData = new DountChartData(getPercentDescriptionStr(status.statusname, status.num, status.percent), 
						Float.valueOf(status.percent.substring(0 , status.percent.indexOf("%"))), 
						getColorByCompletionStatus(status.status));
				completionList.add(chartData);
				completionDesList.add(getPercentDescriptionStr(status.statusname, status.num, status.percent));
			}
		}
	}
	
	/**
	 * 根据状态获取颜色值
	 * @param status 状态
	 * @return RGB颜色对应的int值
	 */
	private int getColorByCompletionStatus(int status){
		// Gray is the default, so the over status and any unknown code share it; only ongoing and
		// complete get their own colors.
		int color = Color.rgb(204, 204, 204);
		if (status == TYPE_COMPLETION_STATUS_ONGOING) {
			//进行中
			 color = Color.rgb(234, 199, 93);
		}else if (status == TYPE_COMPLETION_STATUS_COMPLETE) {
			//已完成
			 color = Color.rgb(186, 210, 116);
		}
		return color;
	}
	
	/**
	 * 在指定数据集中获取指定状态的数据
	 * @param target 待查询状态
	 * @param statusList 状态集
	 * @return target指定的状态数据,找不到则返回空
	 */
	private StatusData findSpecifiedStatusData(int target, List<StatusData> statusList){
		StatusData retStatusData = null;
		// Returns the first entry with a matching code; statusList must be non-null, which the
		// caller ensures by checking it before calling.
		for (StatusData status : statusList) {
			if (status.status == target) {
				retStatusData = status;
				break;
			}
		}
		return retStatusData;
	}
	
	/**
	 * 获取百分比结构化字符串
	 * @param name 描述的字符串
	 * @param num 数量
	 * @param percent 百分比的字符串,例如“20.00%”
	 * @return 结构化的字符串
	 */
	private String getPercentDescriptionStr(String name, int num, String percent){
		// Produces "name num ( percent )", e.g. a name, 3 and "20.00%" give "name 3 ( 20.00% )".
		StringBuffer buffer = new StringBuffer(name);
		buffer.append(" ").append(num).append(" ")
			  .append("( ").append(percent).append(" )")
			  ;
		
		return buffer.toString();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_send_season:
			// Shifting left by half the width difference centers the popup under the season label;
			// with a 1080px popup and a 200px label, the offset is -440.
			int xoffInPixels = (selectPopMenu.getWidth() - sendStatSeason.getWidth()) / 2;
			selectPopMenu.showAsDropDown(sendStatSeason, -xoffInPixels, 0);
			// Records that the send side opened the menu, so an item click updates the send period
			// label.
			isSendPopMenu = true;
			sendSeasonArrow.setBackgroundResource(R.drawable.ic_arroe_up);
			break;

		default:
			break;
		}
	}
	
}
