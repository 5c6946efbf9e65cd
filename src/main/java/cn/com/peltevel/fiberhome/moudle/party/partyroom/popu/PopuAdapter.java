/*
 * Renders a list of PopuBean items as single-line rows, each with the item's name, and colours a
 * row blue when its checked flag is set and grey otherwise.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.popu;

import android.widget.TextView;

import cn.com.peltevel.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PopuAdapter<T extends PopuBean> extends BaseQuickAdapter<T, BaseViewHolder> {
    private TextView itemname;

    public PopuAdapter(){
        super(R.layout.layout_pop_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        helper.setText(R.id.itemname, item.getName());
        // The checked flag is set by TaskPopuWindow's click handler, which then refreshes every
        // row.
        if(item.checked){
            helper.setTextColor(R.id.itemname,0xff009cff);
        }else{
            helper.setTextColor(R.id.itemname,0xff4d4d4d);
        }
    }
}
