/*
 * Plain holders for event details. GsonUtils turns them into JSON, so their field names become the
 * keys in a row's value string; CommonCnt is used only when count rows are uploaded.
 */
package cn.com.peltevel.fiberhome.moudle.statistic;

public class StatType {

    public static class EnterApp {
        public long startTime = 0;
        public long endTime = 0;
    }

    public static class ExitChat {
        public long groupId = 0;
        public long intoGroupTime = 0;
        public long outGroupTime = 0;
    }

    public static class CommonCnt {
        public int cnt = 0;
        public long time = 0;
    }

    public static class InfoShare { // 首页中的资讯需求
        public String newsId;
        public long infoType; // 类型
        public int type; // 转发类型
    }

    /**
     * 菜单筛选
     */
    public static class MenuFilter {
        public int filterId;
        public long time;
    }
}
