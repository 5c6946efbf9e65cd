/*
 * Tests publishing a suggestion with pictures: the text, the first type in the list, pictures
 * added through the grid's add cell, and then the confirm button. withText finds that button by
 * its label. addPicture and assertPictureSent are public so other tests can reuse the same
 * pick-and-check steps. The second test steps the main looper one task at a time to cancel the
 * submit between two uploads. It then reads the activity's private imageList, position and stop
 * fields through field and checks that the resend carries both pictures.
 */
package cn.com.peltevel.fiberhome.moudle.suggestion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SuggestionPublishActivityTest extends AppTestBase {

    /**
     * Depth-first search in child index order; returns the first TextView whose text equals text
     * exactly, or null when there is none.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps 添加 where a finger would, picks one picture in the picker and waits for it in the cell before 添加. */
    public static void addPicture(Activity a) throws Exception {
        GridView grid = a.findViewById(R.id.gridview);
        // Layout must be done and the add cell shown with a real height, because touch sends a
        // finger event at the view's on-screen bounds.
        waitFor("添加 drawn", () -> !a.getWindow().getDecorView().isLayoutRequested() && grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.feedback_item_add).isShown()
                && grid.getChildAt(0).findViewById(R.id.feedback_item_add).getHeight() > 0);
        touch(a, grid.getChildAt(0).findViewById(R.id.feedback_item_add), 50);
        Intent[] started = new Intent[1];
        // The poll stores the intent as it is taken, because getNextStartedActivity removes it
        // from the queue.
        waitFor("the picker", () -> (started[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        Intent picker = started[0];
        assertEquals(PhotoAndVideoChooseActivity.class.getName(), picker.getComponent().getClassName());
        pickPhoto(a, picker);
        // One picture makes two cells: the picture with its delete mark first, and the add cell
        // moved to second.
        waitFor("the picture before 添加", () -> grid.getChildCount() == 2
                && grid.getChildAt(0).findViewById(R.id.feedback_item_img).isShown()
                && grid.getChildAt(0).findViewById(R.id.feedback_item_img).getHeight() > 0
                && grid.getChildAt(0).findViewById(R.id.feedback_item_del).isShown()
                && grid.getChildAt(1).findViewById(R.id.feedback_item_add).isShown());
    }

    /** The sent picture addresses (or keys, read as the app reads them): one, a picture the server has. */
    public static void assertPictureSent(List<String> sent) throws Exception {
        // Exactly one picture was sent.
        assertEquals(1, sent.size());
        // getAbsResUrl turns the stored key into a full address; a null from decodeStream means
        // the fetched bytes are not a picture, and the key becomes the failure message.
        try (InputStream in = new URL(ResServer.getAbsResUrl(sent.get(0))).openStream()) {
            assertNotNull(sent.get(0), BitmapFactory.decodeStream(in));
        }
    }

    /** A suggestion with a picture added through 添加 is sent with the uploaded picture and shows in my list. */
    @Test
    public void publishedSuggestionIsInMyList() throws Exception {
        login();
        SuggestionPublishActivity a = open(SuggestionPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuggestionPublishActivity.class));
        ((EditText) a.findViewById(R.id.edit)).setText("增加班车班次");
        ListView types = (ListView) a.findViewById(R.id.listview);
        // Selects the first suggestion type; a type must be chosen before submitting.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        addPicture(a);
        // The confirm button is found by its label text, as a user would find it.
        withText(a.getWindow().getDecorView(), a.getString(R.string.confirm2)).performClick();
        // Finishing marks a completed send.
        waitFor("sent", a::isFinishing);
        // imageList holds the uploaded picture keys after the send.
        assertPictureSent((List<String>) field(SuggestionPublishActivity.class, "imageList").get(a));

        MineSuggestionActivity mine = open(MineSuggestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineSuggestionActivity.class).putExtra("isChairman", false));
        waitFor("my list", () -> texts(mine).contains("增加班车班次"));
    }

    /** A submit cancelled while its second picture uploads, when sent again, carries both pictures. */
    @Test
    public void suggestionSentAgainAfterACancelCarriesEveryPicture() throws Exception {
        login();
        SuggestionPublishActivity a = open(SuggestionPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuggestionPublishActivity.class));
        ((EditText) a.findViewById(R.id.edit)).setText("食堂增加窗口");
        ListView types = (ListView) a.findViewById(R.id.listview);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        GridView grid = a.findViewById(R.id.gridview);
        // The same wait as addPicture's, so the touch lands on a laid-out add cell.
        waitFor("添加 drawn", () -> !a.getWindow().getDecorView().isLayoutRequested() && grid.getChildCount() == 1
                && grid.getChildAt(0).findViewById(R.id.feedback_item_add).getHeight() > 0);
        touch(a, grid.getChildAt(0).findViewById(R.id.feedback_item_add), 50);
        // Two pictures picked, 40 and 60 pixels wide.
        ArrayList<LocalMedia> photos = new ArrayList<>();
        // Different widths let the final check tell the two pictures apart after upload.
        for (int width : new int[]{40, 60}) {
            File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + width + ".jpg");
            try (FileOutputStream out = new FileOutputStream(jpg)) {
                android.graphics.Bitmap.createBitmap(width, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(new LocalMedia(jpg.getPath()));
        }
        Intent[] picker = new Intent[1];
        waitFor("the picker", () -> (picker[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        // The picker's result is delivered directly with both photos under photo_list, without
        // driving the picker's screen.
        Shadows.shadowOf(a).receiveResult(picker[0], Activity.RESULT_OK, new Intent().putExtra("photo_list", photos));
        View send = withText(a.getWindow().getDecorView(), a.getString(R.string.confirm2));
        send.performClick();
        List<String> sent = (List<String>) field(SuggestionPublishActivity.class, "imageList").get(a);
        // The first picture is in and the second on its way: the user cancels the loading dialog.
        // One main-thread task at a time, so the wait ends on the first picture's answer even when
        // the second's is already queued behind it.
        for (long end = System.currentTimeMillis() + 60000; sent.isEmpty(); ) {
            // Fails after 60 seconds if the first picture's answer never arrives.
            assertTrue("timed out waiting for the first picture", System.currentTimeMillis() < end);
            // Runs exactly one queued main-thread task, so the loop stops right after the task
            // that adds the first key.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        // What cancelling the dialog runs, at once rather than queued behind the second upload's answer.
        ShadowDialog.getLatestDialog().dismiss();
        // Calls the cancel listener directly, so it runs before the second upload's queued answer.
        a.onCancelLoadingDialogListener();
        // The upload in flight is taken as over once position reads 2 and stop reads false.
        waitFor("the upload under way to end", () -> (Integer) field(SuggestionPublishActivity.class, "position").get(a) == 2
                && !(Boolean) field(SuggestionPublishActivity.class, "stop").get(a));
        // The type is chosen again before resending, and the button must be enabled for the second
        // submit.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor("sent", a::isFinishing);
        Set<Integer> widths = new HashSet<>();
        for (String picture : sent) {
            try (InputStream in = new URL(ResServer.getAbsResUrl(picture)).openStream()) {
                widths.add(BitmapFactory.decodeStream(in).getWidth());
            }
        }
        // Two keys with widths 40 and 60 mean each picture went once, not the first one twice.
        assertEquals(2, sent.size());
        assertEquals(new HashSet<>(java.util.Arrays.asList(40, 60)), widths);
    }
}
