/*
 * Notified by StatSelectView with the chosen level and quarter after each selection.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat;

import cn.com.peltevel.fiberhome.moudle.party.partyroom.bean.UserLevel;
import cn.com.peltevel.fiberhome.moudle.party.partystat.bean.SeasonBean;

public interface SelectViewCallBack {
    public void onSelected(UserLevel level, SeasonBean season);
}
