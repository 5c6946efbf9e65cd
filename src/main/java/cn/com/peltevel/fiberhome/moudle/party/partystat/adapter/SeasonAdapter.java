/*
 * Renders period choices: each row shows the SeasonBean name next to a flag icon picked by its
 * season code, one of four quarter icons or a whole-year icon.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat.adapter;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.party.partystat.bean.SeasonBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SeasonAdapter extends BaseQuickAdapter<SeasonBean, BaseViewHolder> {
    public SeasonAdapter() {
        super(R.layout.item_season);
    }

    @Override
    protected void convert(BaseViewHolder helper, SeasonBean item) {
        helper.setText(R.id.text_season, item.getName());
        // Codes 1 to 4 pick the quarter icons and 99 picks the year icon. Any other code sets no
        // image, so the image view keeps whatever it showed when it was last bound.
        switch (item.season) {
            case 1:
                helper.setImageResource(R.id.flag_season, R.drawable.icon_1);
                break;
            case 2:
                helper.setImageResource(R.id.flag_season, R.drawable.icon_2);
                break;
            case 3:
                helper.setImageResource(R.id.flag_season, R.drawable.icon_3);
                break;
            case 4:
                helper.setImageResource(R.id.flag_season, R.drawable.icon_4);
                break;
            case 99:
                helper.setImageResource(R.id.flag_season, R.drawable.icon_year);
                break;
        }

    }


}
