/*
 * Draws each point package as a grid cell showing its points and price, and highlights it through
 * the view's selected state when its checked flag is 1. The flags are stored on the items and set
 * by IntegralBuyActivity, which then refreshes the adapter.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.response.IntegralListResponse;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Description : 积分列表的适配器<br>
 */
public class IntegralListAdapter extends BaseQuickAdapter<IntegralListResponse.IntegralItem, BaseViewHolder> {
    public IntegralListAdapter() {
        super(R.layout.integral_buy_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralListResponse.IntegralItem item) {
        helper.setText(R.id.text_integral, item.point+"积分");
        helper.setText(R.id.text_amount, "售价:"+item.money+"元");
        helper.getView(R.id.itemview).setSelected(item.checked == 1);


    }
}
