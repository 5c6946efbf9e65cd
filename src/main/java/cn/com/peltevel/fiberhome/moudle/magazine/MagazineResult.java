/*
 * Plain holder that pairs a num string with a list of historical magazines, both set in the
 * constructor and publicly mutable.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import cn.com.peltevel.fiberhome.http.response.HistoryMagazineResponse;

import java.util.List;

public class MagazineResult {

    public String num;
    public List<HistoryMagazineResponse.Magazine> list;

    public MagazineResult(String num, List<HistoryMagazineResponse.Magazine> list) {
        this.num = num;
        this.list = list;
    }
}
