package cn.com.peltevel.fiberhome.moudle.liveroom.liveplayer;

/**
 * What the live player tells the screen that shows it.
 */
public class PlayerContract {
    public interface PlayerUi {
        boolean onCompletion();

        boolean onError(String errorInfo);

        void onBufferingUpdate();

        void onSeekComplete();

        void setFileName(String name);

        void showLoading(boolean show);

        void showAudioAnimate(boolean show);
    }
}
