/*
 * Records app usage statistics and decides when to upload them. Each record method builds a
 * StatModel, either with a count or with a JSON value from a StatType holder, and queues it on the
 * background processor under code 101. init must run first so that lastStatTime is loaded from
 * preferences. triggleUpload compares the current time against lastStatTime, and once a day has
 * passed since the last successful upload it starts StatTransaction.uploadTransaction, whose
 * success handler moves lastStatTime forward.
 */
package cn.com.peltevel.fiberhome.moudle.statistic;

import android.content.Context;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.common.FhBgThread.BgProcessor;
import cn.com.peltevel.fiberhome.database.StatModel;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

/**
 * 统计
 */
public class StatHelper {

    /**
     * Set when an upload starts, not when it succeeds, so a failed or slow attempt still blocks
     * the next one for 60,000 ms.
     */
    private static long lastReqTime = 0; // 每分钟最多发起一次上传

    /**
     * Public because the upload success handler in StatTransaction writes it and persists it under
     * the same preference key that init reads.
     */
    public static long lastStatTime = 0; // 上传成功的时间

    public static void init(Context ctx){
        lastStatTime = PreferenceUtils.getPrefLong(ctx, "pref_last_stat_time", 0);

        // 首次启动时记录当前时间，一天之后才上传
        if(lastStatTime == 0){
            lastStatTime = System.currentTimeMillis();
            PreferenceUtils.setPrefLong(ctx, "pref_last_stat_time", lastStatTime);
        }
    }

    /**
     * 记录单个值
     * @param type
     */
    public static void increase(int type){
        // Count events carry a count and no value; when processed they are merged into one row per
        // type per hour.
        StatModel item = new StatModel();
        item.setType(type);
        item.setCnt(1);

        BgProcessor.getInst().enqueueTrans(101, item);
    }

    /**
     * 记录单个的值
     * @param type
     */
    public static void increase(int type, int cnt){
        StatModel item = new StatModel();
        item.setType(type);
        item.setCnt(cnt);

        BgProcessor.getInst().enqueueTrans(101, item);
    }

    /**
     * 添加进出应用的时间
     * @param startTime
     * @param endTime
     */
    public static void addEnterItem(long startTime, long endTime){
        StatModel item = new StatModel();
        item.setType(StatConstants.GLOBAL_BACKGROUND);
        StatType.EnterApp stat = new StatType.EnterApp();
        stat.startTime = startTime;
        stat.endTime = endTime;
        // Only the value is set here; processTrasaction keeps items without a positive count as
        // separate rows holding this JSON, with startTime and endTime as keys.
        item.setValue(GsonUtils.toJson(stat));

        BgProcessor.getInst().enqueueTrans(101, item);
    }

    /**
     * 首页分享需求
     * @param newId
     * @param infoType
     * @param type 分享的类型
     */
    public static void addInfoShare(String newId, int infoType, int type) {
        StatModel item = new StatModel();
        item.setType(StatConstants.MAIN_PAGE_SHARE);
        StatType.InfoShare stat = new StatType.InfoShare();
        stat.newsId = newId;
        stat.infoType = infoType;
        stat.type = type;
        item.setValue(GsonUtils.toJson(stat));

        BgProcessor.getInst().enqueueTrans(101, item);
    }

    /**
     * 进出圈子的时间
     * @param groupId
     * @param enterTime
     * @param exitTime
     */
    public static void addEnterChat(long groupId, long enterTime, long exitTime){
        StatModel item = new StatModel();
        item.setType(StatConstants.QUANZI_ENTER);
        StatType.ExitChat stat = new StatType.ExitChat();
        stat.groupId = groupId;
        stat.intoGroupTime = enterTime;
        stat.outGroupTime = exitTime;
        item.setValue(GsonUtils.toJson(stat));

        BgProcessor.getInst().enqueueTrans(101, item);
    }

    public static void addMenuItem(int filterId){
        StatType.MenuFilter menuFilter = new StatType.MenuFilter();
        menuFilter.filterId = filterId;
        // Unlike the other value events, the time is taken at the moment of the call instead of
        // being passed in.
        menuFilter.time = System.currentTimeMillis();

        StatModel statItem = new StatModel();
        statItem.setType(StatConstants.SELECT_MENU);
        statItem.setValue(GsonUtils.toJson(menuFilter));

        BgProcessor.getInst().enqueueTrans(101, statItem);
    }

    /**
     * 发起数据上传
     */
    public static void triggleUpload(){
        long curTime = System.currentTimeMillis();

        // 大于一天，就上传
        if(curTime - lastStatTime >= (1000 * 60 * 60 * 24)){
            if(NetUtils.hasNetwork(MyApplication.getContext())){
                // 控制，一次每隔一分钟执行一次
                if(curTime - lastReqTime >= 1000 * 60){
                    lastReqTime = curTime;
                    StatTransaction.uploadTransaction();
                }
            }
        }
    }
}
