/*
 * No-argument callback; loadRelevance calls success once the related tasks are stored.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.ctrl;

/**
 * 请求回调
 *
 */
public interface RespCallback {
    void success();

}
