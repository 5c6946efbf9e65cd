/*
 * Lets an activity or fragment report whether it consumed a back press.
 */
package cn.com.peltevel.fiberhome.im.chat;

public interface HandleBackInterface {

    /**
     * Activity或fragment实现该方法
     * @return false：不做任何处理；true:处理完毕
     */
    boolean onBackPressed();
}
