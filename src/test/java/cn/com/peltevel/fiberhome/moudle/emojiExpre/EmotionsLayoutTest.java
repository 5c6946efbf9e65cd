package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.ChatActivity;

/** The chat's sticker panel as a circle chat shows it. */
public class EmotionsLayoutTest extends CircleTestBase {
    /** The collected sticker shows in the panel; a sticker of the 烽火 set sent from it shows in its bubble. */
    @Test
    public void stickersShowInThePanelAndTheBubble() throws Exception {
        ChatActivity chat = openChat("研发部工作圈");
        tap(chat, "表情");
        List<View> sets = new ArrayList<>();
        tagged(chat.findViewById(R.id.emotions_toolbar), sets);
        sets.get(1).performClick();
        waitFor("the collected sticker", () -> stickers(chat.findViewById(R.id.emotions_container), R.id.iv_emoticon, true) > 0);
        sets.get(2).performClick();
        tap(chat, "吃饭啦");
        waitFor("the sticker in its bubble", () -> stickers(chat.findViewById(R.id.recycler_chat), R.id.img_picture, false) > 0);
    }

    /** The panel's set buttons, in order (each carries its set's id). */
    private static void tagged(View v, List<View> out) {
        if (v.getTag() instanceof String) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            tagged(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * How many pictures of this id under v hold a loaded sticker (not its placeholder); onScreen:
     * only those inside the view's bounds (the panel's pager lays out its neighbouring pages), else
     * only those filling their bubble.
     */
    private static int stickers(View v, int id, boolean onScreen) {
        int n = 0;
        if (v.getId() == id && v.isShown() && (onScreen ? v.getGlobalVisibleRect(new Rect()) : v.getWidth() > 0 && v.getWidth() == ((View) v.getParent()).getWidth()) && v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            if (d instanceof TransitionDrawable) {
                d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
            }
            n += d instanceof GlideDrawable ? 1 : 0;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += stickers(((ViewGroup) v).getChildAt(i), id, onScreen);
        }
        return n;
    }
}
