/*
 * Recycler view holder that inflates the award item layout and shows each bound string unchanged
 * in its single text view.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.answer;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;

public class AwardHolder extends BaseHolder<String> {
    public TextView tv_value;

    public AwardHolder(ViewGroup parent) {
        super(parent, R.layout.layout_knowledge_award_item);
        tv_value = (TextView) $(R.id.tv_value);
    }

    @Override
    public void setData(String data) {
        tv_value.setText(data);
    }
}
