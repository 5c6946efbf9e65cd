package cn.com.peltevel.fiberhome.moudle.me;

/**
 * A message page whose rows ask, on a long press, whether to delete the message.
 */
public interface NoticeFragment {
    void showDeleteDialog(int messageId, int messageType, int position);
}
