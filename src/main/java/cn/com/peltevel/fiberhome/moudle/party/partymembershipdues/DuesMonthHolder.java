/*
 * Binds a Dues record to a header row whose only text is a year label.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;

import java.util.Calendar;

public class DuesMonthHolder extends BaseHolder<Dues> {

    public TextView tv_month;

    public DuesMonthHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.layout_party_dues_mnoth);
        tv_month = (TextView) $(R.id.tv_month);
    }

    @Override
    public void setData(Dues data) {
        // month is compared as a calendar year: if it equals the current year the row shows 今年,
        // otherwise a value such as 2023 shows 2023年.
        tv_month.setText(data.month == Calendar.getInstance().get(Calendar.YEAR) ? "今年" : data.month + "年" );
    }
}
