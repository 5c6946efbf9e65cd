/*
 * Drives two overlays of a screen: a points readout and a stack of red packets. The constructor
 * looks up the views in the given Activity and hooks the packet image's tap to the listener, so
 * the Activity's layout must already be set. Packets live in a linked list whose last element is
 * the top one. A tap reports it, removeTopRedPacket takes it off, and every add or remove recounts
 * the list to show or hide the container and its count badge. Point changes show the points view
 * and schedule it to hide again.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 红包和积分帮助类
 */

public class RedPacketHelper {

    // 可以点击的红包控件
    private ImageView mIvRedPacket;
    // 红包容器控件
    private View mLlRedPacket;
    // 显示红包数量的view
    private TextView mTvRedPacketCount;
    // 点击红包监听
    private OnRedPacketClickListener mOnRedPacketClickListener;
    // 显示我的积分的控件
    private TextView mTvGrade;
    // 我的积分容器控件
    private View mLlGrade;
    /**
     * Running points total shown in mTvGrade. addOrRemoveGrade adds to it, and setJifenGrade and
     * resetGrade overwrite it.
     */
    private int mJifenCount;

    /**
     * Created on the constructing thread, so that thread needs a Looper. It only carries the
     * delayed hide of the points view.
     */
    private Handler mHandler;

    /**
     * Order matters: the last element is the top packet. Single adds go to the end, which is the
     * top, and batches go to the front, which is the bottom.
     */
    private LinkedList<RedPackEntity> list = new LinkedList<>();

    public RedPacketHelper(Activity context) {
        init(context);
    }

    private void init(Activity context) {
        mHandler = new Handler();
        // 初始化我的积分的视图
        mLlGrade = context.findViewById(R.id.ll_grade);
        mTvGrade = (TextView) context.findViewById(R.id.tv_grade);

        // 初始化抢红包的视图
        mLlRedPacket = context.findViewById(R.id.ll_red_packet);
        mTvRedPacketCount = (TextView) context.findViewById(R.id.tv_red_packet_count);
        mIvRedPacket = (ImageView) context.findViewById(R.id.iv_red_packet);
        // A tap turns the count text black, and every add turns it red again, so red means packets
        // were added since the last tap.
        mIvRedPacket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvRedPacketCount.setTextColor(Color.BLACK);
                // Without a listener a tap only recolours the text. With one, getTopRedPacket
                // throws NoSuchElementException if no packets are held.
                if (mOnRedPacketClickListener != null) {
                    // 返回最顶部的红包信息
                    mOnRedPacketClickListener.onClick(getTopRedPacket());
                }
            }
        });
    }

    public void setOnRedPacketClickListener(OnRedPacketClickListener onRedPacketClickListener) {
        mOnRedPacketClickListener = onRedPacketClickListener;
    }

    /**
     * 设置我的积分
     */
    public void setJifenGrade(int grade) {
        // Sets the total and its text without showing the points view; resetGrade does the same
        // and then shows it.
        mJifenCount = grade;
        mTvGrade.setText(String.valueOf(mJifenCount));
    }

    /**
     * 添加或者减去积分
     *
     * @param addGrade 添加或减去的积分
     */
    public void addOrRemoveGrade(int addGrade) {
        // Negative values subtract, with no lower bound. For example, a total of 10 with addGrade
        // -3 shows 7.
        mJifenCount += addGrade;
        mTvGrade.setText(String.valueOf(mJifenCount));
        showJifenView();
    }

    /**
     * 重置积分
     *
     * @param grade 直接设置的积分数
     */
    public void resetGrade(int grade) {
        mJifenCount = grade;
        mTvGrade.setText(String.valueOf(mJifenCount));
        showJifenView();
    }

    /**
     * 显示积分的视图
     */
    private void showJifenView() {
        mLlGrade.setVisibility(View.VISIBLE);
        // Each call posts its own hide. Earlier pending hides are removed, so quick repeated
        // calls hide the view 3 seconds after the last call.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLlGrade.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * 添加单个的红包
     *
     * @param entity 红包信息
     */
    public void addRedPacket(RedPackEntity entity) {
        // Appended at the end, so the new packet becomes the one a tap reports.
        list.add(entity);
        mTvRedPacketCount.setTextColor(Color.RED);
        updateRedPacketCount();
    }

    /**
     * 添加一批红包信息
     */
    public void addRedPackets(List<RedPackEntity> entitys) {
        // A null or empty batch returns early, leaving the text colour and the views untouched.
        if (entitys == null || entitys.isEmpty()) {
            return;
        }
        // Inserted at the front, so an existing top packet stays on top. For example, [A] plus the
        // batch [B, C] gives [B, C, A], with A still on top.
        list.addAll(0, entitys);
        mTvRedPacketCount.setTextColor(Color.RED);
        updateRedPacketCount();
    }

    /**
     * 返回最上面的红包信息
     */
    public RedPackEntity getTopRedPacket() {
        // LinkedList.getLast throws NoSuchElementException when no packets are held.
        return list.getLast();
    }

    /**
     * 移除最上面的红包信息
     */
    public RedPackEntity removeTopRedPacket() {
        // Throws on an empty list, like getTopRedPacket. Otherwise the recount hides the container
        // once the last packet is removed.
        RedPackEntity entity = list.removeLast();
        updateRedPacketCount();
        return entity;
    }

    /**
     * 更新红包数量
     */
    private void updateRedPacketCount() {
        // The container shows from one packet and the badge only from two. For example, 1 packet
        // shows the image with no badge, and 3 packets show "x3".
        int count = list.size();
        mLlRedPacket.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mTvRedPacketCount.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        mTvRedPacketCount.setText("x" + count);
    }
}
