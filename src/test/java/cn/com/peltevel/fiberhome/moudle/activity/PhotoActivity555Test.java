/*
 * Drives the chat picture viewer with lists of Chat entries built by hand and passed as the
 * serializable "urls" extra with isCompany set. The first test writes three real JPEG files, opens
 * at position 1, and follows the more button to the grid screen to read the extras it receives.
 * The second test gives a single entry with only a server path and watches the loading dialog that
 * opening shows.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.QuanziImageGridActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The chat's picture viewer: it opens on the tapped picture and hands that place to the grid of all of them. */
public class PhotoActivity555Test extends AppTestBase {

    @Test
    public void opensOnTheTappedPictureAndGridKeepsIt() throws Exception {
        login();
        List<Chat> pictures = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three real 8 by 8 JPEG files, so each localFileUrl points at a picture that can be
            // decoded.
            File f = File.createTempFile("chat", ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Chat c = new Chat();
            c.localFileUrl = f.getPath();
            pictures.add(c);
        }
        // as the circle chat opens it for its second picture
        PhotoActivity555 a = open(PhotoActivity555.class, new Intent(RuntimeEnvironment.getApplication(), PhotoActivity555.class)
                .putExtra("position", 1).putExtra("isCompany", true).putExtra("urls", (Serializable) pictures));
        // Position 1 is the middle of three pictures, so the pager must be on page 1, not on the
        // default first page.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        a.findViewById(R.id.more).performClick();
        Intent grid = shadowOf(a).getNextStartedActivity();
        assertEquals(QuanziImageGridActivity.class.getName(), grid.getComponent().getClassName());
        // The default of -1 makes a missing extra fail differently from a wrong position 0.
        assertEquals(1, grid.getIntExtra("position", -1));
        assertEquals(3, ((List<?>) grid.getSerializableExtra("pics")).size());
    }

    @Test
    public void loadingDialogClosesWhenThePictureFailsToLoad() throws Exception {
        login();
        Chat gone = new Chat();
        // Only a relative server path and no local file; the test expects this picture to fail to
        // load.
        gone.fileurl = "chat/gone.jpg";
        List<Chat> pictures = new ArrayList<>();
        pictures.add(gone);
        open(PhotoActivity555.class, new Intent(RuntimeEnvironment.getApplication(), PhotoActivity555.class)
                .putExtra("position", 0).putExtra("isCompany", true).putExtra("urls", (Serializable) pictures));
        // Taken right after opening: the dialog shown while the picture loads, which must stop
        // showing after the failure.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the loading dialog to close", () -> !loading.isShowing());
    }
}
