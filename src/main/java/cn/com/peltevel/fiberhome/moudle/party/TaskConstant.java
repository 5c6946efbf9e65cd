/*
 * Defines the integer codes 1 to 7 for a task's states and maps each code to its Chinese display
 * label. Each constant carries its label as a trailing comment.
 */
package cn.com.peltevel.fiberhome.moudle.party;

public class TaskConstant {
    public static final int STATE_DRAFT = 1;    // 草稿
    public static final int STATE_PROGRESS = 2; // 进行中
    public static final int STATE_FINISHED = 3; // 已完成
    public static final int STATE_EXPIRE = 4;   // 已过期
    public static final int STATE_TERMINATE = 5;// 已终止
    public static final int STATE_OVER = 6;   // 已结束
    public static final int STATE_UPDATE = 7;  // 任务内容已变更

    public static String getStateStr(int state) {
        // Any code outside 1 to 7 falls through the switch and keeps this default, so it is shown
        // as finished.
        String str = "已完成";

        switch (state) {
            case STATE_DRAFT:
                str = "草稿";
                break;
            case STATE_PROGRESS:
                str = "进行中";
                break;
            case STATE_FINISHED:
                str = "已完成";
                break;
            case STATE_EXPIRE:
                str = "已过期";
                break;
            case STATE_TERMINATE:
                str = "已终止";
                break;
            case STATE_OVER:
                str = "已结束";
                break;
            case STATE_UPDATE:
                str = "任务内容已变更";
                break;
        }
        return str;
    }
}
