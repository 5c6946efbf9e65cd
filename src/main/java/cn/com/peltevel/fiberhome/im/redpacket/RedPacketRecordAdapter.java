/*
 * Binds red-packet record rows in one of two modes. In received mode each row is titled with the
 * user's name, and type-1 entries get a pin icon. In sent mode the title is the packet kind: type
 * 1 is the lucky packet, anything else the normal one, and there is no pin. setReceive switches
 * mode and redraws every row.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.bean.RedPacketRecordBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class RedPacketRecordAdapter extends BaseQuickAdapter<RedPacketRecordBean, BaseViewHolder> {
    /**
     * Only ever set from a primitive, so it is never null when unboxed in convert.
     */
    private Boolean isReceive;

    public RedPacketRecordAdapter(ArrayList<RedPacketRecordBean> data, boolean receive) {
        super(R.layout.item_redpacket_record, data);
        isReceive = receive;
    }

    public void setReceive(boolean receive) {
        isReceive = receive;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPacketRecordBean item) {
        // The pin shows only when both conditions hold, so sent mode never shows it.
        boolean isLucky = isReceive && item.getType() == 1;
        helper.setText(R.id.tv_title, isReceive? item.getUserName(): item.getType() == 1 ? "拼手气红包" : "普通红包");
        helper.setText(R.id.tv_time, item.getTime());
        // The amount is followed by the 积分 suffix, so 23 becomes "23积分".
        helper.setText(R.id.tv_money, String.format("%s积分", item.getMoney()));
        helper.getView(R.id.iv_pin).setVisibility(isLucky?View.VISIBLE: View.GONE);
    }
}
