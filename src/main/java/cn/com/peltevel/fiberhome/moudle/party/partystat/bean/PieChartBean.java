/*
 * Holds one pie-chart slice: its label, its percentage share and an ARGB colour, all set by the
 * constructor.
 */
package cn.com.peltevel.fiberhome.moudle.party.partystat.bean;

public class PieChartBean {
    public String  des;
    public float percent;
    public int color;
    public PieChartBean(String des, float percent,int color) {
        this.des = des;
        this.percent = percent;
        this.color = color;
    }
}
