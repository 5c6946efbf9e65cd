/*
 * Tests making a collected emotion from a picture. It writes a PNG to the cache, opens the
 * selection screen on that path, taps 使用, and expects the collector screen to start. It then
 * reloads the user's favorite emotions through EmotionUtil and checks that the uploaded picture is
 * the second entry. The local click helper presses every view whose text matches.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.fiberhome.base.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EmotionSelectActivityTest extends AppTestBase {
    /** A picture chosen as an emotion is uploaded and collected; the chat panel's list then holds it. */
    @Test
    public void chosenPictureBecomesACollectedEmotion() throws Exception {
        login();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smile.png");
        // A zero-filled TYPE_INT_RGB image of 120 by 100 pixels is enough for a valid PNG file to
        // upload.
        ImageIO.write(new BufferedImage(120, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        EmotionSelectActivity a = open(EmotionSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmotionSelectActivity.class).putExtra("path", png.getPath()));
        click(a.getWindow().getDecorView(), "使用");
        Intent[] next = new Intent[1];
        // The lambda stores the started intent as it polls, so the intent is kept once it appears.
        waitFor("the collector", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(EditEmotionCollectorActivity.class.getName(), next[0].getComponent().getClassName());

        // Clearing EmotionUtil's static flag and list makes the list checked below come from this
        // load and not from earlier state.
        EmotionUtil.sFavoriteEmotionInited = false;
        EmotionUtil.sEmotionList.clear();
        List<?>[] loaded = new List<?>[1];
        EmotionUtil.initFavoriteEmotionList(a, MyApplication.getApplication().getUserId_2(),
                new EmotionUtil.InitFavoriteEmotionListCallback() {
                    @Override
                    public void onFailed(String message) {
                        // Any load failure fails the test with the server's message.
                        throw new AssertionError(message);
                    }

                    @Override
                    public void onSuccess(List<EmotionEntity> emotionList) {
                        loaded[0] = emotionList;
                    }
                });
        waitFor("the collected emotions", () -> loaded[0] != null);
        // Two entries are expected, an existing one plus the new one, which is read at index 1.
        assertEquals(2, loaded[0].size());
        EmotionEntity added = (EmotionEntity) loaded[0].get(1);
        // The uploaded file's path must contain emoji/10001/ and end in .png; the URI itself is
        // the failure message.
        assertTrue(added.getOssUri(), added.getOssUri().matches(".*emoji/10001/.+\\.png"));
    }

    /**
     * Unlike a find-first helper, this presses every matching view and keeps searching inside a
     * match's children.
     */
    private static void click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            click(((ViewGroup) v).getChildAt(i), text);
        }
    }
}
