/*
 * Receives the top red packet when RedPacketHelper's packet image is tapped.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.helper;

/**
 * 点击红包的监听接口
 */

public interface OnRedPacketClickListener {
    void onClick(RedPackEntity entity);
}
