package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.Constant;
import cn.com.peltevel.fiberhome.database.QuanZiChatMessage;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.activity.PhotoActivity555;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatPlayVideoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.CircleTestBase;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationAjustActivity;
import cn.com.peltevel.fiberhome.moudle.signin.QuanziSignStatisticsActivity;
import cn.com.peltevel.fiberhome.push.PushDataProcessor;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends CircleTestBase {
    @Test
    public void sentMessageShowsInTheConversationAndTheCircleList() throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, "研发部工作圈");
        ChatActivity chat = next(list);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周五下午评审");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor("the message in the conversation", () -> texts(chat).contains("周五下午评审"));
        waitFor("the message as the circle's last one", () -> texts(list).contains("周五下午评审"));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
    }

    /** Away from the company's sign places the place is named by the geocoder, and can be sent. */
    @Test
    public void locationIsPickedOnTheMapAndSent() throws Exception {
        ChatActivity chat = openChat("研发部工作圈");
        gpsFix(30.55, 114.30);
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_location).performClick();
        LocationActivity locating = next(chat);
        LocationAjustActivity pick = next(locating);
        String place = "北纬30.5500°东经114.3000°附近";
        waitFor("the place, chosen", () -> texts(pick).contains(place) && !texts(pick).contains("正在搜索附近地点…"));
        tap(pick, "确定");
        returnResult(locating, pick);
        returnResult(chat, locating);
        waitFor("the place in the conversation", () -> texts(chat).contains(place));
        // the bubble names the place, not the sign-in sentence
        assertFalse(texts(chat).contains("签到啦"));
    }

    /** A tall screen lets the circle list lay out the work circle's row. */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void signInFromAWorkCircleShowsInTheChatTheStatisticsAndTheSignHelper() throws Exception {
        FragmentActivity list = openCircleList();
        // The company's sign places, as a login reply carries them (the app reads a place's
        // longitude field as its latitude), and a GPS fix inside the place.
        ResultMap.MapAddress place = new ResultMap.MapAddress();
        place.address = "光谷软件园";
        place.latitude = 114.41;
        place.longitude = 30.48;
        place.radius = 500;
        PreferenceUtils.setPrefString(list, Constant.SIGN_ADDRESS_LIST, GsonUtils.toJson(Collections.singletonList(place)));
        gpsFix(30.481, 114.411);

        tap(list, "市场部工作圈");
        ChatActivity chat = next(list);
        chat.findViewById(R.id.btn_sign).performClick();
        waitFor("the sign-in in the conversation", () -> texts(chat).contains("光谷软件园"));

        // as the chat's title menu opens the circle's info, whose sign statistics list the sign-in
        QuanZiInfoActivity info = open(QuanZiInfoActivity.class, new Intent(list, QuanZiInfoActivity.class).putExtra("groupid", "2006"));
        waitFor("the circle's members", () -> texts(info).contains("王强"));
        tap(info, "签到统计");
        QuanziSignStatisticsActivity stat = next(info);
        waitFor("today's sign-in", () -> texts(stat).contains("张伟")
                && "1".equals(((TextView) stat.findViewById(R.id.tv_sign_count)).getText().toString()));

        // the sign helper keeps it too: logged out, and in again in a new app process, the app pulls
        // it with the offline messages
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "isAutoLogin", false);
        freshPuller();
        FragmentActivity again = openCircleList();
        waitFor("the pulled sign-in on the phone", () -> QuanZiController.groupMsgCount(2003L) > 0);
        tap(again, "签到小助手");
        GroupSignAssistantActivity helper = next(again);
        waitFor("the sign-in in the sign helper", () -> texts(helper).contains("光谷软件园"));
    }

    /** A message reported and deleted by the server while its circle's chat is not open is gone from the phone too. */
    @Test
    public void reportedMessageIsDeletedWhileItsChatIsNotOpen() throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, "研发部工作圈");
        ChatActivity chat = next(list);
        send(chat, "这条会被举报");
        long group = Long.parseLong(chat.getGroupId());
        QuanZiChatMessage[] sent = new QuanZiChatMessage[1];
        waitFor("the message stored with its server id", () -> {
            List<QuanZiChatMessage> rows = DataSupport.where("content = ?", "这条会被举报").find(QuanZiChatMessage.class);
            sent[0] = rows.isEmpty() ? null : rows.get(0);
            return sent[0] != null && sent[0].getChatid() > 0;
        });
        // the user has gone on to another circle's chat
        tap(list, "市场部工作圈");
        next(list);
        PushDataProcessor.processData("{\"messagetype\":23,\"groupid\":" + group + ",\"chatid\":" + sent[0].getChatid() + "}");
        waitFor("the stored message deleted", () -> QuanZiChatMessage.getQuanZiMsg(group, sent[0].getChatid()) == null);
    }

    /** Vacation from a work circle: its notice is kept, so it shows again when the chat opens again. */
    @Test
    @Config(qualifiers = "w400dp-h4000dp")
    public void vacationNoticeShowsAgainWhenTheChatOpensAgain() throws Exception {
        FragmentActivity list = openCircleList();
        tap(list, "市场部工作圈");
        ChatActivity chat = next(list);
        chat.findViewById(R.id.btn_vocation).performClick();
        waitFor("the vacation notice", () -> texts(chat).contains("你已切换为休假模式"));
        tap(list, "市场部工作圈");
        ChatActivity again = next(list);
        waitFor("the vacation notice, kept", () -> texts(again).contains("你已切换为休假模式"));
    }

    /** The picture viewer's "more" opens the grid of the chat's pictures; picking one offers to forward it. */
    @Test
    public void pictureGridOpensAndPicksAPicture() throws Exception {
        login();
        List<Chat> pictures = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File f = File.createTempFile("chat", ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Chat c = new Chat();
            c.chatid = i + 1;
            c.fileurl = f.getPath();
            pictures.add(c);
        }
        PhotoActivity555 viewer = open(PhotoActivity555.class, new Intent(RuntimeEnvironment.getApplication(), PhotoActivity555.class)
                .putExtra("position", 0).putExtra("isCompany", true).putExtra("urls", (Serializable) pictures));
        viewer.findViewById(R.id.more).performClick();
        QuanziImageGridActivity grid = next(viewer);
        GridView cells = grid.findViewById(R.id.gridview);
        waitFor("the pictures", () -> cells.getChildCount() == 2);
        tap(grid, "选择");
        cells.getChildAt(0).performClick();
        waitFor("the picked picture to forward", () -> texts(grid).contains("转发(1)"));
    }

    /** The row of the conversation that holds this view id with this text (a reply's quote, say), or null. */
    private static TextView shown(ChatActivity chat, int id, String text) {
        ListView rows = chat.findViewById(R.id.recycler_chat);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(id);
            if (t != null && t.isShown() && text.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** Whether the text shows whole on one line. */
    private static boolean oneLine(TextView t) {
        return t != null && t.getWidth() > 0 && t.getLineCount() == 1;
    }

    /** 张伟 replies to his message in 周末羽毛球: the reply and the message it quotes read whole, on his phone and on 李娜's. */
    @Test
    public void replyReadsWholeOnBothPhones() throws Exception {
        ChatActivity chat = openChat("周末羽毛球");
        send(chat, "周六两点开场");
        longPress(view(chat, "周六两点开场"));
        tapDialog("回复");
        send(chat, "我带球拍");
        waitFor("the reply over its quote, each on one line", () -> oneLine((TextView) view(chat, "我带球拍"))
                && oneLine(shown(chat, R.id.tv_reply_content, "周六两点开场")));

        // 李娜, logged in on her phone (a new app process), reads it in the same circle
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "isAutoLogin", false);
        freshPuller();
        loginAs("13800000002");
        FragmentActivity list = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tabIndex", 1));
        waitFor("李娜's circles", () -> view(list, "周末羽毛球") != null);
        // her app has read the offline messages of her login (张伟's two) before she opens the chat
        settled();
        tap(list, "周末羽毛球");
        ChatActivity hers = next(list);
        waitFor("张伟's reply over its quote, each on one line", () -> oneLine((TextView) view(hers, "我带球拍"))
                && oneLine(shown(hers, R.id.tv_reply_name, "张伟:")) && oneLine(shown(hers, R.id.tv_reply_content, "周六两点开场")));
    }

    /** A picture picked from the album fills its bubble; a tap on it opens the viewer, the picture filling the screen. */
    @Test
    public void pictureFillsItsBubbleAndTheViewer() throws Exception {
        ChatActivity chat = openChat("周末羽毛球");
        // the conversation's history from the server and the offline messages of the login land
        // first: either rebuilds the rows, which cancels a finger on them
        waitFor("the history, its loading row done", () -> chat.findViewById(R.id.img_top_state) != null
                && chat.findViewById(R.id.img_top_state).getVisibility() == View.GONE);
        settled();
        chat.findViewById(R.id.btn_select_pic).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "球场.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia picked = new LocalMedia(jpg.getPath());
        picked.type = LocalMedia.TYPE_PIC;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("photo_list", new ArrayList<>(Collections.singletonList(picked))));
        ListView rows = chat.findViewById(R.id.recycler_chat);
        View[] picture = new View[1];
        waitFor("the picture filling its bubble", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View p = rows.getChildAt(i).findViewById(R.id.img_picture);
                View bubble = rows.getChildAt(i).findViewById(R.id.lay_picture);
                if (p != null && p.getWidth() > 0 && p.getWidth() == bubble.getWidth() && p.getHeight() == bubble.getHeight()) {
                    picture[0] = p;
                    return true;
                }
            }
            return false;
        });
        touch(chat, picture[0], 50);
        PhotoActivity555 viewer = next(chat);
        View page = viewer.findViewById(R.id.view_pager);
        View image = viewer.findViewById(R.id.image);
        waitFor("the picture filling the viewer", () -> page.getHeight() > 0
                && image.getWidth() == page.getWidth() && image.getHeight() == page.getHeight());
    }

    /** An activity shared from its detail to a circle shows in the circle's group chat as a card whose title reads whole; a tap opens the activity. */
    @Test
    public void sharedActivityShowsAsAWholeCardThatOpensIt() throws Exception {
        login();
        ActivityDetailInfoActivity detail = open(ActivityDetailInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityDetailInfoActivity.class).putExtra("activityId", "3001"));
        waitFor("the activity", () -> detail.getResultMap() != null);
        detail.findViewById(R.id.tv_circle).performClick();
        Activity targets = next(detail);
        tap(targets, "我的圈子");
        Activity circles = next(targets);
        waitFor("my circles", () -> view(circles, "周末羽毛球") != null);
        tap(circles, "周末羽毛球");
        tapDialog("确定");
        NewChatActivity group = open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewChatActivity.class)
                .putExtra("chatType", 2).putExtra("userId", "2002"));
        waitFor("the card, its title on one line", () -> oneLine((TextView) view(group, "园区健步走")));
        touch(group, view(group, "园区健步走"), 50);
        ActivityDetailInfoActivity opened = next(group);
        assertEquals("3001", opened.getIntent().getStringExtra("activityId"));
    }

    /** A bare address sent in a circle reads whole in its bubble; a long press on it offers to copy and forward it. */
    @Test
    public void sentAddressReadsWholeAndOffersItsMenu() throws Exception {
        ChatActivity chat = openChat("周末羽毛球");
        send(chat, "https://www.example.com");
        waitFor("the address on one line", () -> oneLine((TextView) view(chat, "https://www.example.com")));
        touch(chat, view(chat, "https://www.example.com"), 1000);
        waitFor("the message's menu", () -> dialogShows("复制") && dialogShows("转发"));
    }

    /**
     * A video file of this name whose first frame (the cover) is a 160x120 picture, as the phone's
     * player reads it, here and once uploaded from 周末羽毛球 (2002) to the resource host.
     */
    private static File video(String name) throws Exception {
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            out.write(new byte[2048]);
        }
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 500, frame);
        ShadowMediaMetadataRetriever.addFrame(ResServer.getAbsResUrl("chat/2002/video/" + name, true), 500, frame);
        return mp4;
    }

    /** The video bubble (lay_cover) of the conversation once it has a size, else null. */
    private static View cover(ChatActivity chat) {
        ListView rows = chat.findViewById(R.id.recycler_chat);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View c = rows.getChildAt(i).findViewById(R.id.lay_cover);
            if (c != null && c.isShown() && c.getWidth() > 0 && c.getHeight() > 0) {
                return c;
            }
        }
        return null;
    }

    /** Whether the video's player was started last. */
    private static boolean playing(ChatActivity chat) {
        Intent started = shadowOf(chat).getNextStartedActivity();
        return started != null && ChatPlayVideoActivity.class.getName().equals(started.getComponent().getClassName());
    }

    /** A short video recorded in a circle shows its cover in the bubble; a tap plays it, a long press offers to forward, collect and delete it. */
    @Test
    public void shortVideoPlaysAndOffersItsMenu() throws Exception {
        ChatActivity chat = openChat("周末羽毛球");
        File mp4 = video("挥拍.mp4");
        chat.findViewById(R.id.btn_small_video).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("video_path", mp4.getPath()));
        waitFor("the video's cover filling its bubble", () -> cover(chat) != null
                && cover(chat).findViewById(R.id.img_cover).getWidth() == cover(chat).getWidth());
        touch(chat, cover(chat), 50);
        waitFor("the video playing", () -> playing(chat));
        ListView rows = chat.findViewById(R.id.recycler_chat);
        waitFor("the video sent", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object c = rows.getAdapter().getItem(i);
                if (c instanceof Chat && ((Chat) c).contenttype == 4 && ((Chat) c).sendState == 2) {
                    return true;
                }
            }
            return false;
        });
        touch(chat, cover(chat), 1000);
        waitFor("the video's menu", () -> dialogShows("转发") && dialogShows("收藏") && dialogShows("删除"));
    }

    /** A video picked from the album goes as a video file: its cover, size and length fit on the screen, and a tap plays it. */
    @Test
    public void pickedVideoFileFitsTheScreenAndPlays() throws Exception {
        ChatActivity chat = openChat("周末羽毛球");
        File mp4 = video("比赛.mp4");
        LocalMedia picked = new LocalMedia(mp4.getPath());
        picked.type = 2;
        picked.duration = 95;
        picked.size = mp4.length();
        chat.findViewById(R.id.btn_select_pic).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("photo_list", new ArrayList<>(Collections.singletonList(picked))));
        int screen = chat.getWindow().getDecorView().getWidth();
        waitFor("the cover on the screen, its size on one line", () -> {
            View c = cover(chat);
            int[] at = new int[2];
            if (c != null) {
                c.findViewById(R.id.img_cover).getLocationInWindow(at);
            }
            return c != null && at[0] >= 0 && at[0] + c.findViewById(R.id.img_cover).getWidth() <= screen
                    && oneLine((TextView) c.findViewById(R.id.video_size));
        });
        touch(chat, cover(chat), 50);
        waitFor("the video playing", () -> playing(chat));
    }

    /** A video played to its end in the picker's preview leaves no player behind once the preview closes. */
    @Test
    public void videoPreviewPlayedToItsEndReleasesItsPlayer() throws Exception {
        login();
        File mp4 = video("预览.mp4");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        LocalMedia picked = new LocalMedia(mp4.getPath());
        picked.type = LocalMedia.TYPE_VIDEO;
        ActivityController<VideoBrowseActivity> preview = Robolectric.buildActivity(VideoBrowseActivity.class,
                new Intent().putExtra("mediaFile", picked)).setup();
        View play = preview.get().findViewById(R.id.video_btn);
        play.performClick();
        waitFor("the video playing", () -> play.getVisibility() == View.GONE && !players.isEmpty());
        waitFor("the video at its end", () -> play.getVisibility() == View.VISIBLE);
        preview.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** The album picker from the chat's picture button: 发送 does nothing until a picture is ticked, then sends it. */
    @Test
    public void albumPickerSendsOnlyATickedPicture() throws Exception {
        File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "相册.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new QueryOnlyProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(projection);
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                    c.addRow(new Object[]{jpg.getPath(), jpg.getName(), 1L, 1L, jpg.length()});
                }
                return c;
            }
        });
        ChatActivity chat = openChat("周末羽毛球");
        chat.findViewById(R.id.btn_select_pic).performClick();
        PhotoAndVideoChooseActivity picker = next(chat);
        GridView grid = picker.findViewById(R.id.gridview);
        waitFor("the picture's tick", () -> grid.getChildCount() == 2 && grid.getChildAt(1).findViewById(R.id.view_selected).getHeight() > 0);
        View send = picker.findViewById(R.id.iamge_send);
        touch(picker, send, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());
        touch(picker, grid.getChildAt(1).findViewById(R.id.view_selected), 50);
        waitFor("发送(1/9)", () -> texts(picker).contains("发送(1/9)"));
        touch(picker, send, 50);
        waitFor("the picture sent", picker::isFinishing);
        List<LocalMedia> sent = (List<LocalMedia>) shadowOf(picker).getResultIntent().getSerializableExtra("photo_list");
        assertEquals(jpg.getPath(), sent.get(0).path);
    }
}
