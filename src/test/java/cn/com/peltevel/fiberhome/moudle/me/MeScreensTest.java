/*
 * Robolectric tests of the Me section's screens and the screens they lead to: buying points, the
 * QR share card, choosing an avatar from the album or camera, sex and password changes, favorites,
 * font sizes, points, family contacts and reply messages, plus one pull-to-refresh layout case.
 * Most tests log in through PeopleTestBase, open a screen with open(), and follow each intent a
 * screen starts into the next screen with next() or started(). Album is a query-only provider that
 * the avatar test registers under the media store authority, so the image picker finds exactly one
 * picture. A value the server should keep is checked by clearing the cached user field and logging
 * in again.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.activity.CommentListActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.BaseFavoriteItem;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.me.favorite.MyFavoriteListActivity;
import cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail.FavoriteMsgDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.moudle.me.cutimage.ClipImageActivity;
import cn.com.peltevel.fiberhome.moudle.me.myknow.MyKnowActivity;
import cn.com.peltevel.fiberhome.moudle.login.SetPasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MeScreensTest extends PeopleTestBase {
    /** Buying points: an offer is picked, an order made; the payment is cancelled and the screen says so. */
    @Test
    public void cancelledPointPaymentIsReported() throws Exception {
        login();
        IntegralBuyActivity a = open(IntegralBuyActivity.class, intent(IntegralBuyActivity.class));
        waitText(a, "500积分");
        click(a, "500积分");
        // Picking the 500-point offer sets the amount to 50.0, so 500 points cost 50.0 here.
        assertEquals("50.0", ((android.widget.TextView) a.findViewById(R.id.amount)).getText().toString());
        a.findViewById(R.id.pay_btn).performClick();
        waitFor("the pay-method sheet", () -> find(dialogView(), "支付宝支付") != null);
        // The method view is selected first and then btn_pay submits the order. The cancelled
        // payment must leave the retry message on the same sheet.
        dialogView().findViewById(R.id.view_zhifubao).performClick();
        dialogView().findViewById(R.id.btn_pay).performClick();
        waitFor("the payment to fail", () -> find(dialogView(), "支付失败，请重新支付！") != null);
        // A failed payment must not start any other screen; the buyer stays on the purchase page.
        assertEquals(null, Shadows.shadowOf(a).getNextStartedActivity());
    }

    /** Points typed in by hand are priced on a device whose numbers take a decimal comma. */
    @Test
    public void typedPointsArePricedUnderADecimalComma() throws Exception {
        java.util.Locale before = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma, yet the amount for 500 typed points must
        // still read 50.0 with a point.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            login();
            IntegralBuyActivity a = open(IntegralBuyActivity.class, intent(IntegralBuyActivity.class));
            waitText(a, "500积分");
            ((EditText) a.findViewById(R.id.edittext)).setText("500");
            assertEquals("50.0", ((TextView) a.findViewById(R.id.amount)).getText().toString());
        } finally {
            // Restoring the saved locale in finally keeps the comma locale out of later tests,
            // even when an assertion throws.
            java.util.Locale.setDefault(before);
        }
    }

    /** The QR card shows its code and writes the app icon as its share picture; the link is copied and handed to SMS. */
    @Test
    public void qrCardSharesTheDownloadLink() throws Exception {
        login();
        QRCodeActivity a = open(QRCodeActivity.class, intent(QRCodeActivity.class));
        assertNotNull(((ImageView) a.findViewById(R.id.id_qrcode)).getDrawable());
        // The share picture is named after the PUSH_APPID meta-data value. If that lookup gave
        // null, string concatenation would produce null.png, which the next check rules out.
        File picture = new File(Constant.path, SystemUtils.getMetaData(a, "PUSH_APPID") + ".png");
        assertNotNull("no share picture at " + picture, BitmapFactory.decodeFile(picture.getPath()));
        assertFalse(new File(Constant.path, "null.png").exists());
        a.findViewById(R.id.lay_share_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put exactly the CommonServer.share_down link on the clipboard. SMS must start
        // an ACTION_SENDTO intent whose sms_body contains that link.
        assertEquals(CommonServer.share_down, cm.getPrimaryClip().getItemAt(0).getText().toString());
        a.findViewById(R.id.lay_share_sms).performClick();
        Intent sms = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(CommonServer.share_down));
    }

    /** A picture picked from the phone's album and cropped becomes the user's avatar on the server; it shows on the profile and across the viewer. */
    @Test
    public void pickedPictureBecomesTheAvatar() throws Exception {
        login();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A 300 by 200 RGB image is written to the cache dir. Album.path then makes the provider's
        // single row point at that file.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Album.path = png.getPath();
        // Registering Album under MediaStore.AUTHORITY routes the picker's media queries to its
        // one-row cursor.
        Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);

        // The profile is kept as a controller so that newIntent can later deliver the picker's
        // follow-up intent to this same instance.
        ActivityController<PersonalInfoActivity> profile = Robolectric.buildActivity(PersonalInfoActivity.class,
                intent(PersonalInfoActivity.class)).setup();
        SelectImageActivity select = open(SelectImageActivity.class, intent(SelectImageActivity.class).putExtra("type", 1));
        GridView grid = select.findViewById(R.id.gridview);
        // The adapter shows two items for the one-row album, and the test picks position 1. The
        // click must start the crop screen for a result.
        waitFor("the album", () -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(select).getNextStartedActivityForResult();
        ClipImageActivity clip = open(ClipImageActivity.class, crop.intent);
        click(clip, "使用");
        // The crop's result intent is fed back into the picker as its activity result. The intent
        // the picker then starts is passed to the profile.
        Shadows.shadowOf(select).receiveResult(crop.intent, Activity.RESULT_OK, Shadows.shadowOf(clip).getResultIntent());
        profile.newIntent(next(select));
        // The stored avatar path must begin with user/10001_. After the fresh login below, the
        // full form is checked: digits followed by .png.
        waitFor("the avatar", () -> String.valueOf(MyApplication.getApplication().getUserInfo().txpic).startsWith("user/10001_"));
        waitFor("the new avatar's thumbnail on the profile",
                () -> profile.get().findViewById(R.id.head).findViewById(R.id.item_avatar).getVisibility() == View.VISIBLE);
        profile.get().findViewById(R.id.head).performClick();
        ScanImageActivity viewer = open(ScanImageActivity.class, next(profile.get()));
        ImageView picture = viewer.findViewById(R.id.wo_image);
        // The viewer's image must be set, must not be a GradientDrawable, and must be as wide as
        // the window's decor view.
        waitFor("the avatar across the viewer", () -> !(picture.getDrawable() instanceof GradientDrawable)
                && picture.getDrawable() != null && picture.getWidth() == viewer.getWindow().getDecorView().getWidth());
        // Clearing txpic before logging in again means the matched value can only come from the
        // login answer.
        MyApplication.getApplication().getUserInfo().txpic = "";
        login();
        assertTrue(MyApplication.getApplication().getUserInfo().txpic,
                MyApplication.getApplication().getUserInfo().txpic.matches("user/10001_\\d+\\.png"));
    }

    /** A camera that answers with a result intent still has the shot it saved cropped, on the picker and on the profile. */
    @Test
    public void shotAnsweredWithAnIntentIsCropped() throws Exception {
        login();
        SelectImageActivity select = open(SelectImageActivity.class, intent(SelectImageActivity.class).putExtra("type", 1));
        File shot = new File(Environment.getExternalStorageDirectory(), "xiaoma2.jpg");
        shot.getParentFile().mkdirs();
        // The shot is written as xiaoma2.jpg in external storage before the result arrives,
        // because both screens build their crop request from that file.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // Request code 22 arrives with a non-null but empty intent, which is the case this test
        // covers.
        select.onActivityResult(22, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(select).getNextStartedActivityForResult();
        assertNotNull("no crop started", crop);
        // The picker passes the shot to the crop as a path in the input extra. The profile passes
        // it as a file Uri in the intent data, and both forms are checked.
        assertEquals(shot.getPath(), crop.intent.getStringExtra("input"));
        PersonalInfoActivity profile = open(PersonalInfoActivity.class, intent(PersonalInfoActivity.class));
        profile.onActivityResult(22, Activity.RESULT_OK, new Intent());
        crop = Shadows.shadowOf(profile).getNextStartedActivityForResult();
        assertNotNull("no crop started on the profile", crop);
        assertEquals(Uri.fromFile(shot), crop.intent.getData());
    }

    /** The profile shows the user's sex; 女 tapped on its page and saved is the server's, shown after the next login. */
    @Test
    public void sexIsShownAndChanged() throws Exception {
        login();
        PersonalInfoActivity profile = open(PersonalInfoActivity.class, intent(PersonalInfoActivity.class));
        // The logged-in user starts as 男. After the save, the cached sex is blanked, so the 女
        // shown later can only come from the next login.
        assertEquals("男", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
        profile.findViewById(R.id.sexLayout).performClick();
        EditSexActivity edit = open(EditSexActivity.class, next(profile));
        touch(edit, "女");
        click(edit, "保存");
        waitFor("the save", edit::isFinishing);
        MyApplication.getApplication().getUserInfo().sex = "";
        login();
        PersonalInfoActivity again = open(PersonalInfoActivity.class, intent(PersonalInfoActivity.class));
        assertEquals("女", ((TextView) again.findViewById(R.id.tv_sex)).getText().toString());
    }

    /** Changing the password first checks the old one with the server: a wrong one is refused. */
    @Test
    public void oldPasswordIsChecked() throws Exception {
        login();
        Intent i = intent(SetOldPasswordActivity.class).putExtra("isChangePassword", true);
        SetOldPasswordActivity a = open(SetOldPasswordActivity.class, i);
        ((android.widget.EditText) a.findViewById(R.id.et_psd1)).setText("654321");
        a.findViewById(R.id.btn_ok).performClick();
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertFalse(a.isFinishing());
        ((android.widget.EditText) a.findViewById(R.id.et_psd1)).setText(PASSWORD);
        a.findViewById(R.id.btn_ok).performClick();
        waitFor("the next step", a::isFinishing);
        // The next screen is read from the application's shadow. It must be SetPasswordActivity,
        // still flagged as a password change.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isChangePassword", false));
    }

    /** My knowledge lists the questions the user asked and the articles they wrote; a question's row opens it. */
    @Test
    public void myQuestionsListed() throws Exception {
        login();
        // The intent comes from MyKnowActivity.startActivity, so the screen opens the way app code
        // opens it.
        MyKnowActivity a = open(MyKnowActivity.class, started(h -> MyKnowActivity.startActivity(h)));
        waitText(a, "Excel怎样批量合并多个工作表？");
        waitText(a, "光纤熔接的五个要点");
        click(a, "Excel怎样批量合并多个工作表？");
        assertEquals(cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity.class.getName(),
                next(a).getComponent().getClassName());
    }

    /** A favorited chat message opens from the favorites list; deleted from its page, it leaves the list. */
    @Test
    public void favoriteMessageOpensAndIsDeleted() throws Exception {
        login();
        MyFavoriteListActivity list = open(MyFavoriteListActivity.class, started(h -> MyFavoriteListActivity.toActivity(h)));
        waitText(list, "明天上午十点开项目例会");
        click(list, "明天上午十点开项目例会");
        FavoriteMsgDetailActivity a = open(FavoriteMsgDetailActivity.class, next(list));
        assertTrue(texts(a).contains("明天上午十点开项目例会"));
        assertTrue(texts(a).contains("李娜"));
        ViewGroup menus = a.findViewById(R.id.layout_right);
        // The last child of layout_right opens the popup menu. Its delete item then asks for
        // confirmation in a dialog, answered with 确定.
        menus.getChildAt(menus.getChildCount() - 1).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popmenu_delete).performClick();
        click(dialogView(), "确定");
        waitFor("the deletion", a::isFinishing);
        MyFavoriteListActivity again = open(MyFavoriteListActivity.class, started(h -> MyFavoriteListActivity.toActivity(h)));
        // Waiting for another favorite shows the reopened list has loaded, so the deleted
        // message's absence is not just an empty, unloaded list.
        waitText(again, "新年寄语");
        assertFalse(texts(again).contains("明天上午十点开项目例会"));
    }

    /** A favorited news item without a title picture is forwarded from the favorites list's menu. */
    @Test
    public void favoriteNewsWithoutPictureIsForwarded() throws Exception {
        login();
        String[] id = new String[1];
        // The favorite for news 1002 is added directly through FavoriteHelper. The callback stores
        // either the new id or "failed", so the wait ends on either outcome.
        FavoriteHelper.setFavorite(1, "1002", "五月学习安排通知", new FavoriteHelper.FavoriteCallBack() {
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
        MyFavoriteListActivity list = open(MyFavoriteListActivity.class, started(h -> MyFavoriteListActivity.toActivity(h)));
        waitText(list, "五月学习安排通知");
        View row = find(list.getWindow().getDecorView(), "五月学习安排通知");
        // The loop climbs from the title's text view up to the enclosing BaseFavoriteItem row, and
        // the long click is sent to that row.
        while (!(row instanceof BaseFavoriteItem)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        click(dialogView(), "转发");
        String screen = next(list).getComponent().getClassName();
        // Forwarding must open a screen whose class name starts with the im.redirect Redirect
        // prefix.
        assertTrue(screen, screen.startsWith("cn.com.peltevel.fiberhome.im.redirect.Redirect"));
    }

    /** The largest size picked in a news item's font dialog enlarges its title, and the next item opens at it. */
    @Test
    public void pickedFontSizeIsKept() throws Exception {
        login();
        Intent news = intent(InfoDetailsActivity.class).putExtra("newsId", "1001").putExtra("isAtlas", false).putExtra("type", 1);
        InfoDetailsActivity a = open(InfoDetailsActivity.class, news);
        waitFor("the news", () -> texts(a).contains("园区召开年度工作会议"));
        TextView title = a.findViewById(R.id.zixun_news_title);
        float before = title.getTextSize();
        a.findViewById(R.id.iv_fonts).performClick();
        View font = dialogView().findViewById(R.id.fontview);
        // x is the screen's rightmost pixel, the far end of the font bar, where the doc comment
        // places the largest size. A down and an up there select it.
        int x = font.getResources().getDisplayMetrics().widthPixels - 1;
        font.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        font.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        // The bar is drawn once onto a bitmap as wide as the screen, which completes its pass
        // after the touch before the title size is compared.
        font.draw(new Canvas(Bitmap.createBitmap(x + 1, 200, Bitmap.Config.ARGB_8888)));
        assertTrue(title.getTextSize() > before);
        InfoDetailsActivity again = open(InfoDetailsActivity.class, news);
        // The next item must open at exactly the enlarged size the first title ended with, so the
        // choice is kept between items.
        waitFor("the news at the picked size", () -> again.findViewById(R.id.zixun_news_title) != null
                && ((TextView) again.findViewById(R.id.zixun_news_title)).getTextSize() == title.getTextSize());
    }

    /** The size picked on Settings' 字体大小 page is the one Settings then shows. */
    @Test
    public void settingsFontSizeIsPicked() throws Exception {
        login();
        SettingActivity settings = open(SettingActivity.class, intent(SettingActivity.class));
        click(settings, "字体大小");
        setFontActivity a = open(setFontActivity.class, next(settings));
        View font = a.findViewById(R.id.fontview);
        int x = font.getResources().getDisplayMetrics().widthPixels - 1;
        font.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        font.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        font.draw(new Canvas(Bitmap.createBitmap(x + 1, 200, Bitmap.Config.ARGB_8888)));
        // The far-right touch on the settings font page must select the size labelled 极大. A
        // freshly opened Settings then shows that label.
        assertEquals("字体大小：极大", ((TextView) a.findViewById(R.id.tv_sample)).getText().toString());
        SettingActivity again = open(SettingActivity.class, intent(SettingActivity.class));
        assertEquals("极大", ((TextView) again.findViewById(R.id.tv_fontsize)).getText().toString());
    }

    /** Tapping the avatar on the profile shows it with the menu to save or replace it. */
    @Test
    public void avatarOpensWithItsMenu() throws Exception {
        login();
        PersonalInfoActivity profile = open(PersonalInfoActivity.class, intent(PersonalInfoActivity.class));
        profile.findViewById(R.id.head).performClick();
        ScanImageActivity a = open(ScanImageActivity.class, next(profile));
        // getLayRight holds the title bar's right-hand buttons. The last one opens a popup whose
        // second entry picks from the phone album.
        ViewGroup menus = a.titleView.getLayRight();
        menus.getChildAt(menus.getChildCount() - 1).performClick();
        View pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("从手机相册选择", ((TextView) pop.findViewById(R.id.tx_pop_menu_2)).getText().toString());
    }

    /** My points open under a red title bar. */
    @Test
    public void myPointsOpenUnderARedTitleBar() throws Exception {
        login();
        MyRichesActivity a = open(MyRichesActivity.class, started(MyRichesActivity::startAtivity));
        waitFor("the title bar", () -> a.titleView.getBackground() instanceof ColorDrawable);
        // The title background must be a plain ColorDrawable with exactly this opaque ARGB value.
        assertEquals(0xFFFF5757, ((ColorDrawable) a.titleView.getBackground()).getColor());
    }

    /** A favourite magazine article opens its magazine page. */
    @Test
    public void favoriteArticleOpensTheMagazine() throws Exception {
        login();
        MyFavoriteListActivity list = open(MyFavoriteListActivity.class, started(h -> MyFavoriteListActivity.toActivity(h)));
        waitText(list, "新年寄语");
        click(list, "新年寄语");
        Intent article = next(list);
        assertEquals(MagazineDetailActivity.class.getName(), article.getComponent().getClassName());
        // The magazine page receives the favorite article's id, 401, in the id extra.
        assertEquals("401", article.getStringExtra("id"));
    }

    /** A family member added by name, number and impression is listed among the contacts. */
    @Test
    public void addedPersonIsListed() throws Exception {
        login();
        // The type extra sets the relation. Name, number and impression are typed before 添加
        // submits, and the page must then close.
        AddPersonActivity a = open(AddPersonActivity.class, intent(AddPersonActivity.class).putExtra("type", "妈妈"));
        ((EditText) a.findViewById(R.id.family_name)).setText("刘芳");
        ((EditText) a.findViewById(R.id.family_number)).setText("13900000099");
        ((EditText) a.findViewById(R.id.family_re)).setText("爱做饭");
        click(a, "添加");
        waitFor("the page to close", a::isFinishing);
        // tabIndex 1 opens the main screen on the tab where the new contact must be listed.
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("tabIndex", 1));
        waitText(main, "刘芳");
    }

    /** The device's picture store, holding one picture. */
    public static class Album extends QueryOnlyProvider {
        /**
         * Static, so the test can set the file before Robolectric creates and queries the
         * provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri, selection or order, returns one row of path, face.png
            // and 1L in the caller's projection. MatrixCursor.addRow rejects a row whose length
            // differs from the column count, so callers must ask for three columns.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{path, "face.png", 1L});
            return c;
        }
    }

    /** The reply messages screen lists the replies; a tapped one opens its comments. */
    @Test
    public void replyMessageOpensItsComments() throws Exception {
        login();
        MyMessageActivity a = open(MyMessageActivity.class, intent(MyMessageActivity.class).putExtra("type", "reply"));
        waitText(a, "说得很对，谢谢分享！");
        click(a, "说得很对，谢谢分享！");
        // Tapping the reply must open CommentListActivity for its comments.
        assertEquals(CommentListActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** A refresh started while a screen is set up, before any layout, opens the header once it is measured. */
    @Test
    public void refreshStartedBeforeLayoutOpensTheHeader() throws Exception {
        // A bare Activity hosts the frame, so only the pull-to-refresh classes are exercised.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        cn.com.peltevel.opensource.view.ultra.PtrFrameLayout frame = new cn.com.peltevel.opensource.view.ultra.PtrFrameLayout(host);
        cn.com.peltevel.opensource.view.ultra.PtrClassicDefaultHeader header = new cn.com.peltevel.opensource.view.ultra.PtrClassicDefaultHeader(host);
        frame.setHeaderView(header);
        frame.setPtrHandler(new cn.com.peltevel.opensource.view.ultra.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(cn.com.peltevel.opensource.view.ultra.PtrFrameLayout f, View content, View h) {
                return true;
            }

            @Override
            public void onRefreshBegin(cn.com.peltevel.opensource.view.ultra.PtrFrameLayout f) {
            }
        });
        // autoRefresh is called before setContentView, so the header has no measured height yet
        // when the refresh begins.
        frame.autoRefresh(true);
        host.setContentView(frame);
        // Idling the main looper runs the pending layout and any work the refresh posted.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(header.getHeight() > 0);
        // After layout the translation must equal the header's measured height exactly, meaning
        // the header ends fully pulled into view.
        assertEquals(header.getHeight(), header.getTranslationY(), 0);
    }
}
