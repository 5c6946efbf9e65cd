/*
 * Binds one Dues record to a row that shows the amount, a paid or pending label with its own
 * colour, and the month and year taken from the due date.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;

public class DuesStateHolder extends BaseHolder<Dues> {
    private TextView tv_month;
    private TextView tv_year;
    private TextView tv_money;
    private TextView tv_state;
    public DuesStateHolder(ViewGroup viewGroup) {
        super(viewGroup, R.layout.layout_party_dues_state);

        tv_month=(TextView) $(R.id.tv_month);
        tv_year=(TextView) $(R.id.tv_year);
        tv_money=(TextView) $(R.id.tv_money);
        tv_state=(TextView) $(R.id.tv_state);
    }

    @Override
    public void setData(Dues data) {
        tv_money.setText("¥"+data.money);
        // Paid rows use the grey colour and pending rows the orange one, so the state can be read
        // at a glance.
        if(data.ispay) {
            tv_state.setText("已缴纳");
            tv_state.setTextColor(getContext().getResources().getColor(R.color.text_color_999999));
        }else{
            tv_state.setText("待缴纳");
            tv_state.setTextColor(getContext().getResources().getColor(R.color.text_color_ff930b));
        }
        // shouldpaydate must have at least 7 characters, with the year at positions 0-3 and the
        // month at 5-6; for example "2023-04-15" shows "04" and " / 2023". A shorter string makes
        // substring throw StringIndexOutOfBoundsException.
        tv_month.setText(data.shouldpaydate.substring(5, 7));
        tv_year.setText(" / "+data.shouldpaydate.substring(0,4));
    }
}
