/*
 * Serializable PopuBean that carries a member's level, full name, party id and post names;
 * levelConvert turns the string level into a number used for ordering.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.bean;

import cn.com.peltevel.fiberhome.moudle.party.partyroom.popu.PopuBean;
import cn.com.peltevel.fiberhome.util.MyTextUtils;

import java.io.Serializable;

/**
 * 用户级别排序 1，2，3
 */

public class UserLevel extends PopuBean implements Serializable {
    /**
     * Kept as a string; levelConvert parses it.
     */
    private String level;
    private String fullname;
    private String partyid;
    //总称：支委 | 副书记
    private String totalName;
    //具体职务
    private String postName;
    private String twoLevelName;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getPartyid() {
        return partyid;
    }

    public void setPartyid(String partyid) {
        this.partyid = partyid;
    }

    public String getTotalName() {
        return totalName;
    }

    public void setTotalName(String totalName) {
        this.totalName = totalName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getTwoLevelName() {
        return twoLevelName;
    }

    public void setTwoLevelName(String twoLevelName) {
        this.twoLevelName = twoLevelName;
    }

    /**
     * Returns 3 when level is empty and otherwise its integer value, so "1" gives 1 and a missing
     * level gives 3. A non-numeric level makes Integer.parseInt throw NumberFormatException.
     */
    public int levelConvert() {
        return MyTextUtils.isEmpty(level) ? 3 : Integer.parseInt(level);
    }
}
