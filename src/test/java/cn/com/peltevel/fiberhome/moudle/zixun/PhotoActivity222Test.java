/*
 * Opens PhotoActivity222 in two ways. By news id, the screen fetches the pictures itself; by a
 * ready list of picture URLs, "requstData" is false. The first test checks that the index appears
 * once and follows paging through three pictures. The second points at a picture that doesn't
 * exist and expects the loading dialog to close.
 */
package cn.com.peltevel.fiberhome.moudle.zixun;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

public class PhotoActivity222Test extends AppTestBase {
    @Test
    public void newsPicturesAreFetchedAndPagedThrough() throws Exception {
        login();
        // As a picture in a news detail opens it (DetailsPhotos): the news id and the picture's place.
        PhotoActivity222 a = open(PhotoActivity222.class, new Intent(RuntimeEnvironment.getApplication(), PhotoActivity222.class)
                .putExtra("newsId", "1003").putExtra("position", 0).putExtra("isCanComment", true).putExtra("isOpenFromTuJi", false));
        // the index reads once, in the title
        waitFor("the pictures", () -> texts(a).contains("1/3"));
        // Equal first and last positions mean "1/3" appears exactly once among the visible texts.
        assertEquals(texts(a).indexOf("1/3"), texts(a).lastIndexOf("1/3"));
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);
        // setCurrentItem is zero-based, so item 2 is the third picture and the index reads "3/3".
        waitFor("the third picture", () -> texts(a).contains("3/3"));
    }

    @Test
    public void aPictureThatFailsToLoadClosesTheLoadingDialog() throws Exception {
        login();
        PhotoActivity222 a = open(PhotoActivity222.class, new Intent(RuntimeEnvironment.getApplication(), PhotoActivity222.class)
                .putExtra("urls", new ArrayList<>(Collections.singletonList(ResServer.getAbsResUrl("news/missing.jpg"))))
                .putExtra("position", 0).putExtra("requstData", false));
        // The dialog is taken right after opening. The wait then needs the failed load to dismiss
        // it.
        Dialog loading = a.loadDialog;
        waitFor("the loading dialog to close", () -> !loading.isShowing());
    }
}
