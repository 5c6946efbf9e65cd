/*
 * Shows one calendar card per ChatDaysOfMonth in a vertical RecyclerView. Each card is a title and
 * a seven-column GridLayout built in code: first blank cells up to the weekday of the 1st, then
 * one cell per day. Only days listed in chatDays get the blue colour and a click listener, which
 * passes the year, the 0-based month and the day to the DatePickerController. setController and
 * resetAllOrderedSelectedDays both replace the whole month list and scroll to its last entry.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.searchChats;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Months as calendars, one under another, the latest at the bottom. Days with chats are blue and
 * tappable; a tap hands the day to the controller.
 */
public class DayPickerView extends RecyclerView {

	private DatePickerController controller;
	/**
	 * Holds its own copy of the entries, so later changes to the caller's list do not reach the
	 * adapter until the next reset.
	 */
	private final List<DateSearchChatsActivity.ChatDaysOfMonth> months = new ArrayList<>();
	private final MonthAdapter adapter = new MonthAdapter();

	public DayPickerView(Context context) {
		this(context, null);
	}

	public DayPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
		setAdapter(adapter);
	}

	public void setController(DatePickerController controller, List<DateSearchChatsActivity.ChatDaysOfMonth> list) {
		this.controller = controller;
		resetAllOrderedSelectedDays(list);
	}

	public void resetAllOrderedSelectedDays(List<DateSearchChatsActivity.ChatDaysOfMonth> list) {
		months.clear();
		if (list != null) {
			months.addAll(list);
		}
		adapter.notifyDataSetChanged();
		if (!months.isEmpty()) {
			// Jumps to the last month. With an empty list there is no position to scroll to, so
			// the call is skipped.
			scrollToPosition(months.size() - 1);
		}
	}

	/**
	 * Converts density-independent pixels to pixels for this screen; for example, 12 becomes 36 at
	 * a density of 3.
	 */
	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private static class MonthHolder extends ViewHolder {
		final TextView title;
		final GridLayout days;

		MonthHolder(LinearLayout root, TextView title, GridLayout days) {
			super(root);
			this.title = title;
			this.days = days;
		}
	}

	private class MonthAdapter extends Adapter<MonthHolder> {
		@Override
		public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LinearLayout root = new LinearLayout(parent.getContext());
			root.setOrientation(LinearLayout.VERTICAL);
			root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			root.setPadding(dp(12), dp(8), dp(12), dp(8));
			TextView title = new TextView(parent.getContext());
			title.setTextColor(Color.parseColor("#333333"));
			title.setTextSize(16);
			title.setPadding(0, dp(4), 0, dp(4));
			GridLayout days = new GridLayout(parent.getContext());
			days.setColumnCount(7);
			root.addView(title);
			root.addView(days, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			return new MonthHolder(root, title, days);
		}

		@Override
		public void onBindViewHolder(MonthHolder holder, int position) {
			final DateSearchChatsActivity.ChatDaysOfMonth m = months.get(position);
			holder.title.setText(m.chatYear + "年" + (m.chatMonth + 1) + "月");
			// Holders are recycled between months, so the previous month's cells are removed
			// before the new grid is built.
			holder.days.removeAllViews();
			// Width of one column: the view width minus the 12dp padding on each side, split into
			// 7. Before layout, getWidth is 0 and the screen width is used instead. At 1080px wide
			// and a density of 3, this is (1080 - 72) / 7 = 144px.
			int cell = (getWidth() > 0 ? getWidth() - dp(24) : getResources().getDisplayMetrics().widthPixels - dp(24)) / 7;
			// A month whose 1st is a Wednesday gets 3 blank cells. With 31 days the loop then
			// makes 34 cells, and day 1 sits at i = 3.
			int blanks = CalendarUtils.getFirstDayOfWeek(m.chatMonth, m.chatYear);
			int count = CalendarUtils.getDaysInMonth(m.chatMonth, m.chatYear);
			for (int i = 0; i < blanks + count; i++) {
				TextView tv = new TextView(getContext());
				tv.setGravity(Gravity.CENTER);
				GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
				lp.width = cell;
				lp.height = dp(40);
				holder.days.addView(tv, lp);
				if (i < blanks) {
					continue;
				}
				// day is final, so each click listener captures its own cell's day rather than the
				// loop counter.
				final int day = i - blanks + 1;
				tv.setText(String.valueOf(day));
				if (m.chatDays.contains(day)) {
					tv.setTextColor(Color.parseColor("#1E88E5"));
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (controller != null) {
								controller.onDayOfMonthSelected(m.chatYear, m.chatMonth, day);
							}
						}
					});
				} else {
					tv.setTextColor(Color.parseColor("#BBBBBB"));
				}
			}
		}

		@Override
		public int getItemCount() {
			return months.size();
		}
	}
}
