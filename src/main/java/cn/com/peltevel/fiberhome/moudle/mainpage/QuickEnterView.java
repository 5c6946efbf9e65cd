/*
 * Builds a row of home-page shortcut icons from a server-supplied menu list and sends each tap to
 * a screen chosen by the entry's type and msgid. setEnters rebuilds the row from scratch and
 * stores the list in menus. It gives each child a click listener that reads its entry back by
 * index. Entries of type 1, or of any type other than 1, 2 or 3, go through processClick, which
 * switches on msgid. companyType is read when a tap happens, and the container only exists after
 * onFinishInflate has run.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.loadimage.GlideWrapper;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Response146;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeHomeActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeNoticeActivity;
import cn.com.peltevel.fiberhome.moudle.liveroom.LiveRoomListActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineActivity;
import cn.com.peltevel.fiberhome.moudle.party.PartyMemberWorldActivity;
import cn.com.peltevel.fiberhome.moudle.shop.ShopActivity;
import cn.com.peltevel.fiberhome.moudle.statistic.StatConstants;
import cn.com.peltevel.fiberhome.moudle.statistic.StatHelper;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyListActivity;
import cn.com.peltevel.fiberhome.moudle.suggestion.MineSuggestionActivity;
import cn.com.peltevel.fiberhome.moudle.union.UnionMainActivity;
import cn.com.peltevel.fiberhome.moudle.union.UnionMemberActivity;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.ScreenUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 主页面快速入口控件
 */
public class QuickEnterView extends LinearLayout {
    static final int ENTER_PARTY = 1;
    static final int ENTER_VIDEO = 2;
    static final int ENTER_SERVICE = 3;
    static final int ENTER_MARKET = 4;
    static final int ENTER_BOOK = 5;
    static final int ENTER_SUTDY = 6;
    static final int ENTER_KNOWLEDGE = 13;
    static final int ENTER_LIVEROOM = 14;

    private LinearLayout homeView;
    private List<Response146.MenuInfo> menus;
    private String companyType;
    /**
     * Used when the view is inflated from XML. The layout is added directly as this view's
     * children, so onFinishInflate can later find the container inside it.
     */
    public QuickEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.quick_enter_lay,this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // setEnters writes into this container, so it must not be called before inflation
        // completes, while homeView is still null.
        homeView = (LinearLayout) findViewById(R.id.horizontalscrollview);
    }


    public void setClickManager(ViewClickManager manager){
    }

    /**
     * Read at tap time, not when the row is built, so a later call changes what later taps pass
     * along.
     */
    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public void setEnters(final List<Response146.MenuInfo> enters) {

        // Clearing first makes repeated calls replace the row rather than append to it. menus is
        // replaced at the same time, so processClick indexes the same list the new children were
        // built from.
        homeView.removeAllViews();
        menus = enters;

        int itemSpace=(ScreenUtils.getScreenWidth(getContext())- DensityUtils.dip2px(getContext(),282))/8;
        for (int i = 0; i < enters.size(); i++) {//根据入口数据显示主页图标
            final int position = i;
            View childView = View.inflate(getContext(), R.layout.layout_quick_enter, null);
            if (childView != null) {
                TextView tv_name = (TextView) childView.findViewById(R.id.tv_name);
                ImageView iv_image = (ImageView) childView.findViewById(R.id.iv_image);
                GlideWrapper.with(getContext()).load(ResServer.getAbsResUrl(enters.get(i).icon)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_avator)
                        .error(R.drawable.img_avator).crossFade().into(iv_image);
                tv_name.setText(enters.get(i).name);
                // The entry id is kept on the view as its tag, but the click handler identifies
                // the entry by position instead.
                childView.setTag(enters.get(i).id);
                // Each child gets the screen width divided by the item count, capped at five. On a
                // 1080-pixel screen, 3 entries get 360 each, while 8 entries get 216 each, so only
                // five fit across the screen width at once. An empty list adds no children, so
                // this division is not reached.
                childView.setLayoutParams(new LinearLayout.LayoutParams((ScreenUtils.getScreenWidth(getContext()) / (enters.size()<5?enters.size():5)), ViewGroup.LayoutParams.WRAP_CONTENT));
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index captured when the row was built, so the listener
                        // looks the entry up in the list passed to that same call.
                        Response146.MenuInfo menuInfo = enters.get(position);
                        if (menuInfo.type == 1) {// 跳转原生页面
                            processClick(position);
                        } else if (menuInfo.type == 2) {// 跳转H5
                            // When isget is set, msgid is handed to LoveStudyActivity instead of
                            // url. Two specific msgid values also increase statistics counters
                            // before the page opens.
                            if (menuInfo.isget) {// 是否需要在连接后拼接用户信息
                                //日志：服务快速入口 跟我学习
                                if ("AUTO_LOGIN_LEARN".equals(menuInfo.msgid)) {
                                    StatHelper.increase(StatConstants.CLICK_STUDY);
                                } else if ("AUTO_LOGIN_KEBAN".equals(menuInfo.msgid)) {
                                    StatHelper.increase(30013);

                                }
                            }
                            LoveStudyActivity.startActivity(menuInfo.name, getContext(), menuInfo.isget ? menuInfo.msgid : menuInfo.url, menuInfo.isget);
                        } else if (menuInfo.type == 3) {// 多栏目信息页面
                            // Uses the same bundle keys as the PARKSERVICE case in processClick,
                            // so both open the multi-column page the same way. The difference is
                            // that here the name is passed even when it is empty, with no default
                            // title.
                            Bundle tmpBundle = new Bundle();
                            tmpBundle.putLong("menuId", menuInfo.id);
                            tmpBundle.putString("titleName", menuInfo.name);
                            tmpBundle.putString("companyType", companyType);
                            IntentUtil.goToActivity(getContext(), MultiColumnInfoActivity.class, tmpBundle);
                            //日志：业务快速入口 园区服务
                            StatHelper.increase(StatConstants.QUICK_ENTER_PARK_SERVICE);
                        }else {
                            // Any type other than 1, 2 or 3 falls back to native routing, so such
                            // an entry still opens a screen if its msgid is handled there.
                            processClick(position);
                        }
                    }
                });
                homeView.addView(childView);
            }
        }

    }

    /**
     * 原生页面跳转
     * @param position
     */
    private void processClick(int position){
        // Covers taps that arrive before data is set, or with an index beyond the current list.
        // Nothing happens in either case.
        if (menus==null||position>=menus.size()){
            return;//如果数据未加载，直接跳过
        }
        long enter=menus.get(position).id;
        String msgid=menus.get(position).msgid;
        String titleName = menus.get(position).name;
        //判断这个快速入口用来是做什么的
        if(!TextUtils.isEmpty(msgid)){
            // A null or empty msgid, or one not listed below, makes the tap do nothing. Where the
            // entry name is empty, most cases substitute a fixed default title before opening the
            // screen.
            switch (msgid){
                //党员天地
                case "PARTY":
                    if(TextUtils.isEmpty(titleName)){
                        titleName = "党员天地";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLong("menuId",enter);
                    bundle.putString("titleName",titleName);
                    bundle.putString("companyType",companyType);
                    IntentUtil.goToActivity(getContext(), PartyMemberWorldActivity.class,bundle);
                    //日志：业务快速入口 会议
                    StatHelper.increase(StatConstants.QUICK_ENTER_PARTY);
                    break;
                //视听
                case "VIDEO":
                    if(TextUtils.isEmpty(titleName)){
                        titleName = "悠视";
                    }
                    InfoActivity.toActivity(getContext(),1,titleName);
                    //日志：业务快速入口 视听
                    StatHelper.increase(StatConstants.QUICK_ENTER_VIDEO);
                    break;
                //园区服务
                case "PARKSERVICE":
                    if(TextUtils.isEmpty(titleName)){
                        titleName = "园区服务";
                    }
                    Bundle tmpBundle = new Bundle();
                    tmpBundle.putLong("menuId", enter);
                    tmpBundle.putString("titleName", titleName);
                    tmpBundle.putString("companyType", companyType);
                    IntentUtil.goToActivity(getContext(), MultiColumnInfoActivity.class, tmpBundle);
                    //日志：业务快速入口 园区服务
                    StatHelper.increase(StatConstants.QUICK_ENTER_PARK_SERVICE);
                    break;
                //积分兑换
                case "SHOP":
                    if(TextUtils.isEmpty(titleName)){
                        titleName = "积分兑换";
                    }
                    ShopActivity.startActivity(getContext(),titleName);
                    //日志：业务快速入口 积分兑换
                    StatHelper.increase(StatConstants.QUICK_ENTER_EXCHANGE);
                    break;
                //杂志
                case "MAGAZINE":
                    MagazineActivity.startActivity(getContext());
                    //日志：业务快速入口 杂志
                    StatHelper.increase(StatConstants.CLICK_MAGAZINE);
                    break;
                //我的成长
                case "KNOWLEDGE":
                    // The stored flag decides whether the notice screen comes first. It defaults
                    // to false, so taps open the notice page until that preference becomes true.
                    boolean noticeShowed = PreferenceUtils.getPrefBoolean(getContext(),KnowledgeNoticeActivity.IS_VIEW_TAG,false);
                    if(noticeShowed){
                        KnowledgeHomeActivity.startActivity(getContext());
                    }else {
                        KnowledgeNoticeActivity.startActivity(getContext());
                    }
                    //日志：业务快速入口 我的成长
                    StatHelper.increase(StatConstants.CLICK_KNOWLEDGE);
                    break;
                //工会
                case "HOME":
                    if(TextUtils.isEmpty(titleName)){
                        titleName = "职工之家";
                    }
                    // Unlike most cases, this one passes the entry id to the screen and records no
                    // statistic.
                    UnionMainActivity.startUnionMainActivity(getContext(),enter,titleName);
                    break;
                //我的建议
                case "MYADVICE":
                    // Calls the same screen as ADVICE_FOR_PRESIDENT but with false. titleName may
                    // be empty here, since no default is substituted.
                    MineSuggestionActivity.toActivity(getContext(),false,titleName);
                    break;
                //我的帮助
                case "MYHELP":
                    KnowledgeHomeActivity.startActivity(getContext(),true);
                    break;
                //现场直播
                case "LIVE" :
                    if(TextUtils.isEmpty(titleName)){
                        titleName = "现场直播";
                    }
                    LiveRoomListActivity.startActivity(getContext(),titleName);
                    //直播栏快速入口成功点击统计
                    StatHelper.increase(StatConstants.CLICK_LIVEROOM);
                    break;
                //我为总经理
                case "ADVICE_FOR_PRESIDENT":
                    MineSuggestionActivity.toActivity(getContext(),true,titleName);
                    break;
                //通讯录
                case "CONTACT":
                    Bundle b = new Bundle();
                    b.putBoolean("isBrowse", true);
                    IntentUtil.goToActivity(getContext(), UnionMemberActivity.class, b);
                    break;
                //分支机构
                case "SUBCOMPANY":
                    Bundle b1=new Bundle();
                    // Passes an empty string rather than null when the name is missing.
                    b1.putString("titleName",TextUtils.isEmpty(titleName)?"":titleName);
                    IntentUtil.goToActivity(getContext(), SubCompanyListActivity.class, b1);
                    break;
                //学习强国
                case "XXQG":
                    // Passes a package name to SystemUtils instead of opening a screen of this
                    // app.
                    SystemUtils.toThirdPartyApp(getContext(),"cn.xuexi.android");
                    break;

            }

        }

    }

    /**
     * Passing 0 to setBackgroundResource removes the background, so a non-normal tab shows
     * whatever lies behind this view.
     */
    public void setBackGroudVisible(boolean isNormalTab) {
        if (isNormalTab) {
            this.setBackgroundResource(R.drawable.bg_entrance);
        } else {
            this.setBackgroundResource(0);
        }
    }
}
