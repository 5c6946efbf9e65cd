/*
 * Persists queued statistics through DataSupport and uploads them in one batch. processTrasaction
 * folds count events into one row per type per hour and stores each value event as its own row.
 * uploadTransaction reads every row on a new thread, groups the rows by type into the request, and
 * posts it. On a success code the handler deletes the sent rows and records the upload time in
 * StatHelper. For count rows that grew during the upload, it subtracts only the amount that was
 * sent.
 */
package cn.com.peltevel.fiberhome.moudle.statistic;

import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.StatModel;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REQ_USER_BEHAVIOR_COLLECTION;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事务收集
 */
public class StatTransaction {

    /**
     * 处理事务
     * @param value
     */
    public static void processTrasaction(Object value){
        // Values that are not a StatModel are ignored.
        if(value instanceof StatModel) {
            StatModel statItem = (StatModel) value;

            // 统计点击量的情况
            if(statItem.getCnt() > 0){
                // Ordering by id descending makes rst.get(0) the newest row of this type, which is
                // the only row that may still absorb counts.
                List<StatModel> rst = DataSupport.order("id desc").where("type = ?", String.valueOf(statItem.getType())).find(StatModel.class);
                if(null == rst || 0 == rst.size()){
                    StatModel dbMode = new StatModel();
                    dbMode.setType(statItem.getType());
                    dbMode.setCnt(statItem.getCnt());
                    dbMode.setTime(System.currentTimeMillis());
                    dbMode.save();
                }else{
                    StatModel dbMode = rst.get(0);
                    long curTime = System.currentTimeMillis();
                    // 一个小时
                    if(curTime - dbMode.getTime() > (1000 * 60 * 60)){
                        dbMode = new StatModel();
                        dbMode.setType(statItem.getType());
                        dbMode.setCnt(statItem.getCnt());
                        dbMode.setTime(System.currentTimeMillis());
                        dbMode.save();
                    } else {
                        // The row's time is left unchanged, so the hour is measured from the row's
                        // first click, not its last.
                        dbMode.setCnt(dbMode.getCnt() + statItem.getCnt());
                        dbMode.update(dbMode.getId());

                    }
                }
            }else{
                // Value events are never merged; each one becomes its own row, and no time is set
                // on it.
                StatModel dbMode = new StatModel();
                dbMode.setType(statItem.getType());
                dbMode.setValue(statItem.getValue());
                dbMode.save();
            }
        }
    }

    /**
     * 发起请求, 在后台执行
     */
    public static void uploadTransaction() {

        // The database read, the request building and the post all run on a new thread, so the
        // caller does not wait for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 将数据上传上去
                final List<StatModel> rst = DataSupport.findAll(StatModel.class);

                // Holds one DataStat per type, and each row becomes one string in that type's
                // dataList. rst is kept as the snapshot that the success handler later reconciles.
                List<REQ_USER_BEHAVIOR_COLLECTION.DataStat> dataList = new ArrayList<REQ_USER_BEHAVIOR_COLLECTION.DataStat>();
                boolean isFind = false;
                // A single CommonCnt is reused for every row, but it is serialized to a string at
                // once for each row, so reusing it does not change earlier strings.
                StatType.CommonCnt common = new StatType.CommonCnt();
                for(StatModel statItem : rst){
                    if(statItem.getCnt() > 0){
                        common.time = statItem.getTime();
                        common.cnt = statItem.getCnt();

                        // Count rows are sent as JSON with cnt and time. For example, two hourly
                        // rows of type 30002 with counts 4 and 2 become two strings in the same
                        // DataStat.
                        for(REQ_USER_BEHAVIOR_COLLECTION.DataStat dataStat : dataList){
                            if(dataStat.type == statItem.getType()){
                                dataStat.dataList.add(GsonUtils.toJson(common));
                                isFind = true;
                            }
                        }

                        // isFind must be reset before the next row; otherwise a new type would be
                        // treated as already present and skipped.
                        if(isFind){
                            isFind = false;
                            continue;
                        }

                        REQ_USER_BEHAVIOR_COLLECTION.DataStat tmpStat = new REQ_USER_BEHAVIOR_COLLECTION.DataStat();
                        tmpStat.type = statItem.getType();
                        tmpStat.dataList = new ArrayList<String>();
                        tmpStat.dataList.add(GsonUtils.toJson(common));
                        dataList.add(tmpStat);
                        continue;
                    }else{
                        // Value rows are sent as their stored JSON string, unchanged.
                        for(REQ_USER_BEHAVIOR_COLLECTION.DataStat dataStat : dataList){
                            if(dataStat.type == statItem.getType()){
                                dataStat.dataList.add(statItem.getValue());
                                isFind = true;
                                break;
                            }
                        }

                        //如果找到了就开始下一次
                        if(isFind){
                            isFind = false;
                            continue;
                        }

                        REQ_USER_BEHAVIOR_COLLECTION.DataStat tmpStat = new REQ_USER_BEHAVIOR_COLLECTION.DataStat();
                        tmpStat.type = statItem.getType();
                        tmpStat.dataList = new ArrayList<String>();
                        tmpStat.dataList.add(statItem.getValue());
                        dataList.add(tmpStat);
                    }
                }

                // When there are no rows, nothing is posted and lastStatTime is not updated, so
                // the next triggleUpload that passes the minute gap tries again.
                if(dataList.size() != 0){
                    REQ_USER_BEHAVIOR_COLLECTION req = new REQ_USER_BEHAVIOR_COLLECTION();
                    req.userId = MyApplication.getApplication().getUserId_2();
                    req.data = dataList;

                    String body = GsonUtils.toJson(req);
                    // A body over 1,000,000 characters only raises a TCAgent event that reports
                    // its length; the post still goes ahead.
                    if(body.length() > 1000000){
                        Map<String, Integer> props = new HashMap<String, Integer>();
                        props.put("length", body.length());
                        TCAgent.onEvent(MyApplication.getContext(), "统计数据", "上传", props);
                    }

                    MyHttpUtils.post(false, false, MyApplication.getContext(),
                            Servers.server_network_statistic,
                            body, new MyHttpUtils.RequestCallback() {
                                @Override
                                public void success(String result) {
                                    // A null result, an unparsable reply or a nonzero code leaves
                                    // every row in place for the next upload.
                                    if (result != null) {
                                        ResponseCommon common = GsonUtils.fromJson(result, ResponseCommon.class);
                                        if (common == null) {
                                            TCAgent.onEvent(MyApplication.getContext(), "上传统计失败，数据异常");
                                            LogUtil.error("统计失败, 数据异常");
                                        } else if (common.code == 0) { // 成功删除已上传的数据
                                            // 设置一下统计的最后时间
                                            StatHelper.lastStatTime = System.currentTimeMillis();
                                            // Saving the time keeps the one-day wait in force
                                            // across restarts, because StatHelper.init reads this
                                            // key.
                                            PreferenceUtils.setPrefLong(MyApplication.getContext(), "pref_last_stat_time", StatHelper.lastStatTime);
                                            for (StatModel sent : rst) {
                                                // Count rows are re-read because processTrasaction
                                                // may have added to them after the snapshot. For
                                                // example, if 3 was sent and the row now holds 5,
                                                // the row keeps 2 instead of being deleted.
                                                StatModel cur = sent.getCnt() > 0 ? DataSupport.find(StatModel.class, sent.getId()) : null;
                                                if (cur != null && cur.getCnt() > sent.getCnt()) {
                                                    cur.setCnt(cur.getCnt() - sent.getCnt());
                                                    cur.update(cur.getId());
                                                } else {
                                                    // Value rows, count rows unchanged since the
                                                    // snapshot and rows no longer found are all deleted
                                                    // by id.
                                                    DataSupport.delete(StatModel.class, sent.getId());
                                                }
                                            }
                                            LogUtil.debug("统计成功");
                                        } else {
                                            TCAgent.onEvent(MyApplication.getContext(), "上传统计失败" + common.message);
                                            LogUtil.error("统计失败：" + common.message);
                                        }
                                    } else {
                                        LogUtil.error("统计失败");
                                    }
                                }
                            });
                }
            }
        }).start();
    }
}
