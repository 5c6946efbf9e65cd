package cn.com.peltevel.fiberhome.moudle.me;

/**
 * A message page that MyMessage2Activity reloads when new messages come in.
 */
public interface ItemFragment {
    void refresh();
}
