/*
 * Serializable data holder for one activity record: every field is public and mutable, there are
 * no methods, and callers read and write the fields directly. Dates and times such as begintime,
 * endtime and applyend are kept as plain strings, so this class does no parsing or format checks.
 */
package cn.com.peltevel.fiberhome.model;

import java.io.Serializable;

/**
 * 活动  模型
 */
public class ActivityInfo implements Serializable {

    /**
     * Numeric codes here (typeid, topictype, urltype, status) are stored as raw ints with no range
     * check, and each stays 0 when the source leaves it unset.
     */
    public int typeid;

    public String id;

    public String groupto;

    /**
     * 申请结束时间
     */
    public String applyend;

    /**
     * 订单截止时间
     */
    public String ordertime;

    public String name;

    public String address;

    public int topictype;

    /**
     * 课堂签到自定义选项
     */
    public String fields;

    public String digest;

    public String familycount;

    public boolean isshare;

    /**
     * 可订购数
     */
    public int maxother;

    public String userid;

    public String createdate;

    public String endtime;

    public int urltype;

    public int participant;

    public String selectcount;

    public int votecount;

    /**
     * 签到 时间
     */
    public String examtime;

    /**
     * 选课开始时间
     */
    public String applybegin;

    public boolean iscomment;

    /**
     * 领取时间
     */
    public String pickuptime;

    public String titleimage;

    // 问卷是否打乱
    public boolean isradomexam;

    public String linkman;

    public String begintime;

    public int status;

    public String attention;

    public String content;

    public boolean isinnershare;

    public boolean isnick;

    public String activityimage;

    public boolean isshowpeople;

    /**
     * 签到需要的数量
     */
    public int selectmincount;

    public String userpic;

    /**
     * 发布活动 时间 HH:mm
     */
    public String joindate;

    /**
     * 手机号码
     */
    public String mobile;

    public int imagecount;
}
