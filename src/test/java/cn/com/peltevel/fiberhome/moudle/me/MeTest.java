/*
 * Robolectric tests for the "me" section: the points header on the main page, the intro edit,
 * notices, favorites, feedback and logout. Each test logs in through the base class, opens a
 * screen from an explicit intent, drives it through views found by their text or id, and waits on
 * the condition the server's answer should bring about. The private find walks the view tree
 * depth-first, and click builds on it. Both ignore visibility, so a hidden view with matching text
 * can still be found.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.peltevel.AppTestBase;
import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.me.favorite.MyFavoriteListActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.NewLoginActivity;
import cn.com.peltevel.fiberhome.moudle.suggestion.SuggestionPublishActivityTest;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MeTest extends AppTestBase {
    /**
     * Every screen is opened with an explicit intent built on the Robolectric application context,
     * so no running activity is needed to start one.
     */
    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /** The "me" tab shows the user's points and level from the server. */
    @Test
    public void myPageShowsPointsAndLevel() throws Exception {
        login();
        // The extra tabIndex 2 is how this test reaches the "me" tab of the main page.
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tabIndex", 2));
        // All three checks sit in one condition, so the wait ends only once the level, the points
        // and the level name have all been filled in; contentEquals compares the shown
        // CharSequence without needing toString.
        waitFor("the points and level", () -> texts(main).contains("Lv.3")
                && "120".contentEquals(((TextView) main.findViewById(R.id.my_account)).getText())
                && "三级".contentEquals(((TextView) main.findViewById(R.id.tv_level_name)).getText()));
    }

    /** An intro saved on the edit page is the server's: it comes back with the next login on the profile page. */
    @Test
    public void editedIntroIsKept() throws Exception {
        login();
        // An empty sign extra makes the edit page start blank, so the saved intro is exactly the
        // text typed below.
        EditSignActivity edit = open(EditSignActivity.class, intent(EditSignActivity.class).putExtra("sign", ""));
        ((EditText) edit.findViewById(R.id.edit)).setText("专注光通信十年");
        click(edit, "保存");
        // The page finishing is the only sign the test uses that the save has come back.
        waitFor("the save", edit::isFinishing);
        // Blanking the cached intro before logging in again means the later assertion can only
        // pass if login brings the intro back, not because the local copy from the save was left
        // in place.
        MyApplication.getApplication().getUserInfo().intro = "";
        login();
        PersonalInfoActivity profile = open(PersonalInfoActivity.class, intent(PersonalInfoActivity.class));
        assertEquals("专注光通信十年", ((TextView) profile.findViewById(R.id.sign_view)).getText().toString());
    }

    /** Notices and replies show; a notice deleted by long press stays gone (a tall screen lays out every row). */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void messagesShowAndDelete() throws Exception {
        login();
        String notice = "欢迎使用，完善个人资料可获得积分。";
        MyMessage2Activity a = open(MyMessage2Activity.class, intent(MyMessage2Activity.class).putExtra("type", true));
        waitFor("the messages", () -> find(a.getWindow().getDecorView(), notice) != null
                && find(a.getWindow().getDecorView(), "说得很对，谢谢分享！") != null);
        // The long press has to reach the whole row, so the loop climbs from the found text view
        // until its parent is the RecyclerView.
        View v = find(a.getWindow().getDecorView(), notice);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        // The confirm button is looked up in the most recent dialog, which is the one the long
        // press opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("the notice gone", () -> find(a.getWindow().getDecorView(), notice) == null);
        MyMessage2Activity again = open(MyMessage2Activity.class, intent(MyMessage2Activity.class).putExtra("type", true));
        // A reopened screen shows whether the delete held beyond the first list; waiting for
        // another notice first proves the list has loaded, otherwise the null check below would
        // also pass on an empty list.
        waitFor("the other notice", () -> find(again.getWindow().getDecorView(), "您关注的问题有了新回答") != null);
        assertNull(find(again.getWindow().getDecorView(), notice));
    }

    /** A news item favorited from its page is listed among the favorites (a tall screen lays out every row). */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void favoriteIsListed() throws Exception {
        login();
        // A one-element array lets the anonymous callback hand its result out: null means no
        // answer yet, a favorite id means success, and the marker "failed" means onFailed ran.
        String[] id = new String[1];
        FavoriteHelper.setFavorite(1, "1001", "园区召开年度工作会议", new FavoriteHelper.FavoriteCallBack() {
            @Override
            public void onSuccess(String favId) {
                id[0] = favId;
            }

            @Override
            public void onFailed() {
                id[0] = "failed";
            }
        });
        waitFor("the favorite", () -> id[0] != null);
        assertNotEquals("failed", id[0]);
        MyFavoriteListActivity list = open(MyFavoriteListActivity.class, intent(MyFavoriteListActivity.class));
        // Both the new title and an entry that was already listed must show, so the list is
        // checked to hold the added item beside the existing ones.
        waitFor("the list", () -> find(list.getWindow().getDecorView(), "园区召开年度工作会议") != null
                && find(list.getWindow().getDecorView(), "新年寄语") != null);
    }

    /** Feedback needs a type and text; with a picture added through 添加 it is sent, the picture uploaded with it, and the page closes. */
    @Test
    public void feedbackIsSent() throws Exception {
        login();
        FeedbackActivity a = open(FeedbackActivity.class, intent(FeedbackActivity.class));
        ListView types = a.findViewById(R.id.listview);
        // Three entries in the adapter is taken as the sign that the feedback types have loaded.
        waitFor("the types", () -> types.getAdapter().getCount() == 3);
        ((EditText) a.findViewById(R.id.edit)).setText("消息列表偶尔不刷新");
        // The adapter builds a fresh view for position 1, so the second type is chosen even if the
        // list has laid out no rows.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        SuggestionPublishActivityTest.addPicture(a);
        click(a, "提交");
        waitFor("the reply", a::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The private imageList is read through reflection by the base's field helper, and the
        // unchecked cast assumes it holds strings.
        SuggestionPublishActivityTest.assertPictureSent((java.util.List<String>) field(FeedbackActivity.class, "imageList").get(a));
    }

    /** Logging out, once confirmed, ends the session and opens the login page. */
    @Test
    public void logoutOpensLogin() throws Exception {
        login();
        SettingActivity a = open(SettingActivity.class, intent(SettingActivity.class));
        a.findViewById(R.id.btn_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent[] next = new Intent[1];
        // The intent is stored as the condition runs because Robolectric's getNextStartedActivity
        // removes it from the queue, so a second call could not return it.
        waitFor("the login page", () -> (next[0] = Shadows.shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(NewLoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The default true means only a stored false can pass, which proves logout wrote the flag.
        assertFalse(PreferenceUtils.getPrefBoolean(a, "isAutoLogin", true));
    }

    /**
     * Clicks the found view itself, not a clickable parent, and fails with "no" plus the text when
     * that view is missing or disabled.
     */
    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no " + text, v != null && v.isEnabled());
        v.performClick();
    }

    /**
     * Pre-order depth-first search: a TextView whose text equals the given string is returned
     * before its children are tried, the first match in child order wins, and null means nothing
     * matched; leaf views skip the loop because of the instanceof check.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
