/*
 * Describes a reporting period as a year plus a season code, 1 to 4 for quarters or 99 for the
 * whole year. The constructor derives the display name from getSelectedSeasonTimeStr and sets the
 * id to year*season.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat.bean;

import cn.com.peltevel.fiberhome.moudle.party.partyroom.popu.PopuBean;

public class SeasonBean extends PopuBean {

    public int year;
    public int season;

    public SeasonBean(int year, int season) {
        this.year = year;
        this.season = season;
       this.setName(getSelectedSeasonTimeStr());
        setId(year*season);
    }
    public String getSelectedSeasonTimeStr() {
        String str = "";
        if (season == 99) {
            str = year + "年全年";
        } else {
            StringBuffer sb = new StringBuffer("");
            sb.append(year);
            sb.append("年第");
            sb.append(season + "");
            sb.append("季度");
            str = sb.toString();
        }
        return str;
    }

    public String getParams() {
        // Code 99 sends the year alone; other codes send year, dash, season, so quarter 3 ends in
        // "-3".
        return season==99? year+"":year+"-"+season;
    }
}
