/*
 * Models grouped magazine history. Each magazineList element maps a string key to the Magazine
 * entries of that group.
 */
package cn.com.peltevel.fiberhome.http.response;

import java.util.List;
import java.util.Map;

public class HistoryMagazineResponse extends BaseResponse {
    public ResultMap resultMap;

    public static class ResultMap {
        public List<Map<String, List<Magazine>>> magazineList;
    }

    public static class Magazine {
        public String id;
        public String periods;//期刊期数
        public String coverimage;//期刊封面
    }
}
