/*
 * Receives the item the user picks in a TaskPopuWindow.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.popu;

public interface PopuCallBack<T extends PopuBean> {
    void OnItemClick(T data);
}
