/*
 * Builds and maintains the chat emoji and sticker panel, and manages the user's favorite stickers.
 * getCommonAdapter assembles an EmotionsViewPagerAdapter from page sets: the small emoji grid, the
 * favorites collector, then slices of sCustomEmotionList. Each page set gets a
 * PageViewInstantiateListener that creates grid adapters by reflection. Clicks reach an
 * EmotionClickListener that edits an EditText. The static lists sEmotionList and
 * sExistedEmotionOssUri hold favorites in memory, filled once from the server by
 * initFavoriteEmotionList. Favorites are also persisted as JSON records in a per-user file.
 * initCustomFireGuyEmotions must run before getCommonAdapter, because the page-set methods slice
 * sCustomEmotionList by fixed indexes.
 */
package cn.com.peltevel.fiberhome.moudle.emojiExpre;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.request.RequestFavoriteBatchDelete;
import cn.com.peltevel.fiberhome.http.request.RequestFavoriteEmojiAdd;
import cn.com.peltevel.fiberhome.http.request.RequestFavoriteEmojiList;
import cn.com.peltevel.fiberhome.http.response.ResponseFavoriteEmojiList;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EmotionUtil {

    /**
     * Action codes passed as actionType to onEmotionClick and stored as an EmotionEntity's event
     * type, which lets collector code tell the add/edit cell (3) from saved stickers (2).
     */
    public static int EMOTICON_CLICK_EMOJI = 1;
    public static int EMOTICON_CLICK_BIGIMAGE = 2;
    public static int EMOTION_CLICK_COLLECTOR_EDIT = 3;
    public static int EMOTION_CLICK_CUSTOM_BIGIMGE = 4;

    // page-set index of the favorite collector, set in getCommonAdapter
    public static int EMOTION_COLLECTOR_POS = -1;

    /**
     * OssUris of the favorites held in sEmotionList, kept in step by addFavoriteEmotion and
     * removeFavoriteEmotion so that existSpecifiedOssUriAsEmotion can answer without scanning
     * entities.
     */
    public static Vector<String> sExistedEmotionOssUri = new Vector<>();
    /**
     * Set to true once a successful server reply is handled in initFavoriteEmotionList; nothing
     * shown here sets it back to false.
     */
    public static boolean sFavoriteEmotionInited = false;

    public static List<EmotionEntity> sEmotionList = new ArrayList<>();
    public static List<CustomEmotion> sCustomEmotionList = new ArrayList<>();

    /**
     * Updates both favorite collections together; adding the same ossUri twice puts two copies in
     * the Vector.
     */
    public static void addFavoriteEmotion(EmotionEntity e) {
        sEmotionList.add(e);
        sExistedEmotionOssUri.add(e.getOssUri());
    }

    /**
     * Vector.remove drops only the first matching ossUri, so after a duplicate add
     * existSpecifiedOssUriAsEmotion still returns true for it.
     */
    public static void removeFavoriteEmotion(EmotionEntity e) {
        sEmotionList.remove(e);
        sExistedEmotionOssUri.remove(e.getOssUri());
    }

    /**
     * The size check makes repeat calls no-ops. The order of the addAll calls fixes which index
     * ranges the page-set methods below slice out of the list.
     */
    public static void initCustomFireGuyEmotions(Context context){
        if (sCustomEmotionList.size() == 0){
            sCustomEmotionList.addAll(EmotionRes.getFiberHomeEmotion(context));
            sCustomEmotionList.addAll(EmotionRes.getArmyEmotion(context));
            sCustomEmotionList.addAll(EmotionRes.getAvengersEmotion(context));
            sCustomEmotionList.addAll(EmotionRes.getPkqEmotion(context));
            sCustomEmotionList.addAll(EmotionRes.getLeiFengEmotion(context));
        }
    }

    /**
     * Returns a listener that edits mEtChat. A delete click is handled before the null check
     * because the delete cell passes a null object.
     */
    public static EmotionClickListener getCommonEmoticonClickListener(final EditText mEtChat) {
        return new EmotionClickListener() {
            @Override
            public void onEmotionClick(Object o, int actionType, boolean isDel) {
                if (isDel) {

                    EmotionUtil.delClick(mEtChat);
                } else {
                    if (o == null) {
                        return;
                    }
                    if (actionType == EMOTICON_CLICK_EMOJI) {
                        if (o instanceof EmojiIconDatas.EmojiIcon) {
                            EmojiIconDatas.EmojiIcon emoji = (EmojiIconDatas.EmojiIcon) o;
                            // Converts the emoji name into a span for this EditText; it is
                            // inserted at the selection start, so a selected range is kept and the
                            // emoji goes in front of it.
                            SpannableStringBuilder span = EmojiUtils.getEmotionContent(mEtChat.getContext(), mEtChat, emoji.emojiName);
                            Editable editable = mEtChat.getText();
                            editable.insert(mEtChat.getSelectionStart(), span);
                        }
                    }
                }
            }
        };
    }

    /**
     * 初始化表情布局
     *
     * @param context
     */
    public static EmotionsViewPagerAdapter getCommonAdapter(Context context, EmotionClickListener emoticonClickListener) {
        // The order of adds fixes page-set indexes: emoji 0, collector 1, the two fire-guy sets 2
        // and 3, army 4, avengers 5, pkq 6, lf 7. EMOTION_COLLECTOR_POS is hard-coded to match, so
        // reordering these calls means changing it too.
        EmotionsViewPagerAdapter emotionsPagerGridAdapter = new EmotionsViewPagerAdapter();

        addEmojiPageSetEntity(emotionsPagerGridAdapter, context, emoticonClickListener);


        addEmotionCollectorPageSetEntity(emotionsPagerGridAdapter, context, emoticonClickListener);
        EMOTION_COLLECTOR_POS = 1;

        addFireGuyEmotionPageSetEntity(emotionsPagerGridAdapter, context, emoticonClickListener);

        addArmyEmotionPageSetEntity(emotionsPagerGridAdapter, context, emoticonClickListener);

        addAvengersEmotionPageSetEntity(emotionsPagerGridAdapter, context, emoticonClickListener);

        addPkqEmotionPageSetEntity(emotionsPagerGridAdapter, context, emoticonClickListener);

        addLfEmotionPageSetEntity(emotionsPagerGridAdapter, context, emoticonClickListener);

        return emotionsPagerGridAdapter;
    }

    /**
     * The emoji grid uses the default instantiate listener, which passes no click listener to the
     * grid adapter. Clicks are instead wired here in onBindView, and the delete button is placed
     * last on each page.
     */
    public static void addEmojiPageSetEntity(EmotionsViewPagerAdapter adapter, Context context, final EmotionClickListener emoticonClickListener) {
        //表情
        final List<EmojiIconDatas.EmojiIcon> emojiArray = EmojiIconDatas.getDefaultEmojiData();

        EmotionPageSetEntity emojiPageSetEntity
                = new EmotionPageSetEntity.Builder<EmojiIconDatas.EmojiIcon>()
                .setLine(3)
                .setRow(7)
                .setEmoticonList(emojiArray)
                .setIPageViewInstantiateItem(getDefaultEmoticonPageViewInstantiateItem(new EmotionDisplayListener<Object>() {
                    @Override
                    public void onBindView(int position, ViewGroup parent, EmotionGridAdapter.ViewHolder viewHolder, Object object, final boolean isDelBtn) {
                        final EmojiIconDatas.EmojiIcon emojiBean = (EmojiIconDatas.EmojiIcon) object;
                        // The delete cell arrives with a null object, so it is bound even though
                        // emojiBean is null. Other cells with no object are left unbound.
                        if (emojiBean != null || isDelBtn) {

                            if (isDelBtn) {
                                viewHolder.iv_emoticon.setImageResource(R.drawable.btn_delete_emoji_selector);
                            } else {
                                viewHolder.iv_emoticon.setImageResource(emojiBean.emojiIconId);
                            }

                            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (emoticonClickListener != null) {
                                        emoticonClickListener.onEmotionClick(emojiBean, EMOTICON_CLICK_EMOJI, isDelBtn);
                                    }
                                }
                            });
                        }
                    }
                }))
                .setShowDelBtn(EmotionPageEntity.DelBtnStatus.LAST)
                .setIconRes(R.drawable.icon_facemarks_14)
                .build();
        adapter.add(emojiPageSetEntity);
    }

    /**
     * The list handed to the page set is a fresh copy, so later changes to sEmotionList do not
     * change the page set; EmotionsLayout pushes updates explicitly. Index 0 always holds the
     * add/edit cell, which carries EMOTION_CLICK_COLLECTOR_EDIT.
     */
    public static void addEmotionCollectorPageSetEntity(EmotionsViewPagerAdapter adapter, Context context, EmotionClickListener emoticonClickListener){
        List<EmotionEntity> tmp = new ArrayList<>();
        tmp.add(0, new EmotionEntity(EMOTION_CLICK_COLLECTOR_EDIT, "", "facemarklistadd_btn", "", "[add]"));
        // Favorites are only shown once the server list has been loaded; before that the collector
        // holds just the add cell.
        if (sFavoriteEmotionInited){
            tmp.addAll(sEmotionList);
        }
        EmotionPageSetEntity emotionCollectorPageSetEntity = new EmotionPageSetEntity
                .Builder<EmotionEntity>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(tmp)
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(BigEmotionGridAdapter.class, emoticonClickListener))
                .setIconRes(R.drawable.mycollect_btn)
                .build();

        adapter.add(emotionCollectorPageSetEntity);
    }

    /**
     * subList returns a view of the shared list, not a copy. sCustomEmotionList must hold at least
     * 26 items here, or subList throws IndexOutOfBoundsException. The first 26 custom stickers are
     * split into two page sets of 10 and 16.
     */
    public static void addFireGuyEmotionPageSetEntity(EmotionsViewPagerAdapter adapter, Context context, EmotionClickListener emoticonClickListener){

        EmotionPageSetEntity entityGroup1 = new EmotionPageSetEntity
                .Builder<CustomEmotion>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(sCustomEmotionList.subList(0, 10))
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(CustomBigEmotionGridAdapter.class, emoticonClickListener))
                .setIconRes(R.drawable.fire_guy_icon)
                .build();

        EmotionPageSetEntity entityGroup2 = new EmotionPageSetEntity
                .Builder<CustomEmotion>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(sCustomEmotionList.subList(10, 26))
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(CustomBigEmotionGridAdapter.class, emoticonClickListener))
                .setIconRes(R.drawable.fire_guy_icon1)
                .build();

        adapter.add(entityGroup1);
        adapter.add(entityGroup2);
    }

    /**
     * Slices entries 26 to 41 (16 stickers) of sCustomEmotionList; the list must hold at least 42
     * items.
     */
    public static void addArmyEmotionPageSetEntity(EmotionsViewPagerAdapter adapter, Context context, EmotionClickListener emoticonClickListener){
        EmotionPageSetEntity entityGroup = new EmotionPageSetEntity
                .Builder<CustomEmotion>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(sCustomEmotionList.subList(26, 42))
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(CustomBigEmotionGridAdapter.class, emoticonClickListener))
                .setIconRes(R.drawable.army_icon)
                .build();

        adapter.add(entityGroup);
    }

    /**
     * Slices entries 42 to 57 of sCustomEmotionList into one page set.
     */
    public static void addAvengersEmotionPageSetEntity(EmotionsViewPagerAdapter adapter, Context context, EmotionClickListener emoticonClickListener){
        EmotionPageSetEntity entityGroup = new EmotionPageSetEntity
                .Builder<CustomEmotion>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(sCustomEmotionList.subList(42, 58))
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(CustomBigEmotionGridAdapter.class, emoticonClickListener))
                .setIconRes(R.drawable.avengers_icon)
                .build();
        adapter.add(entityGroup);
    }

    /**
     * Slices entries 58 to 73 of sCustomEmotionList into one page set.
     */
    public static void addPkqEmotionPageSetEntity(EmotionsViewPagerAdapter adapter, Context context, EmotionClickListener emoticonClickListener){
        EmotionPageSetEntity entityGroup = new EmotionPageSetEntity
                .Builder<CustomEmotion>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(sCustomEmotionList.subList(58, 74))
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(CustomBigEmotionGridAdapter.class, emoticonClickListener))
                .setIconRes(R.drawable.pkq_icon)
                .build();
        adapter.add(entityGroup);
    }

    /**
     * Takes every entry from index 74 to the end, so any stickers added after the last fixed range
     * land in this set.
     */
    public static void addLfEmotionPageSetEntity(EmotionsViewPagerAdapter adapter, Context context, EmotionClickListener emoticonClickListener){
        EmotionPageSetEntity entityGroup = new EmotionPageSetEntity
                .Builder<CustomEmotion>()
                .setLine(2)
                .setRow(4)
                .setEmoticonList(sCustomEmotionList.subList(74, sCustomEmotionList.size()))
                .setIPageViewInstantiateItem(getEmoticonPageViewInstantiateItem(CustomBigEmotionGridAdapter.class, emoticonClickListener))
                .setIconRes(R.drawable.lf_icon)
                .build();
        adapter.add(entityGroup);
    }

    /**
     * Uses the first entry of getConstructors(). The classes passed in must have a public
     * constructor whose parameters accept the given args, here (Context, EmotionPageEntity,
     * EmotionClickListener). Reflection exceptions are propagated to the caller.
     */
    public static Object newInstance(Class c, Object... args) throws Exception {
        return newInstance(c,0,args);
    }

    public static Object newInstance(Class c,int protoNo, Object... args) throws Exception {
        Constructor cons = c.getConstructors()[protoNo];
        return cons.newInstance(args);
    }

    /**
     * Passes a null click listener; the display listener is then responsible for binding views and
     * clicks.
     */
    public static PageViewInstantiateListener<EmotionPageEntity> getDefaultEmoticonPageViewInstantiateItem(final EmotionDisplayListener<Object> emoticonDisplayListener) {
        return getEmoticonPageViewInstantiateItem(EmotionGridAdapter.class, null, emoticonDisplayListener);
    }

    public static PageViewInstantiateListener<EmotionPageEntity> getEmoticonPageViewInstantiateItem(final Class _class,
            final EmotionClickListener onEmoticonClickListener) {
        return getEmoticonPageViewInstantiateItem(_class, onEmoticonClickListener, null);
    }

    /**
     * The returned listener builds each page's view once and caches it on the EmotionPageEntity.
     * Later calls for the same page return the cached view, which is what lets EmotionsLayout
     * reach each page's grid adapter through getRootView.
     */
    public static PageViewInstantiateListener<EmotionPageEntity> getEmoticonPageViewInstantiateItem(final Class _class,
            final EmotionClickListener onEmoticonClickListener, final EmotionDisplayListener<Object> emoticonDisplayListener) {
        return new PageViewInstantiateListener<EmotionPageEntity>() {
            @Override
            public View instantiateItem(ViewGroup container, int position, EmotionPageEntity pageEntity) {
                if (pageEntity.getRootView() == null) {
                    EmotionPageView pageView = new EmotionPageView(container.getContext());
                    pageView.setNumColumns(pageEntity.getRow());
                    // The root view is stored before the adapter is built. If reflection fails,
                    // the exception is only printed and an empty page view is still cached and
                    // returned.
                    pageEntity.setRootView(pageView);
                    try {
                        EmotionGridAdapter gridAdapter = (EmotionGridAdapter) newInstance(_class, container.getContext(), pageEntity, onEmoticonClickListener);
                        if (emoticonDisplayListener != null) {
                            gridAdapter.setOnDisPlayListener(emoticonDisplayListener);
                        }
                        pageView.setAdapter(gridAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return pageEntity.getRootView();
            }
        };
    }

    /**
     * Sends a synthetic DEL key-down straight to the EditText, so deletion behaves like the
     * keyboard backspace, including removing a whole span where the EditText does so.
     */
    public static void delClick(EditText mEtChat) {
        KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        mEtChat.onKeyDown(KeyEvent.KEYCODE_DEL, event2);
    }

    /**
     * Returns a per-user folder "<userId>-emotion" under the app's external files directory. mkdir
     * creates only that last level, and its result is not checked.
     */
    public static String getEmotionDirectoryPath(Context context) {
        String uniqueFlag = MyApplication.getApplication().getUserId_2();
        File emotionFile = new File(context.getExternalFilesDir(null), uniqueFlag+"-emotion");
        if (!emotionFile.exists()){
            emotionFile.mkdir();
        }
        return emotionFile.getAbsolutePath();
    }

    public static String getImagePathInEmotionCollector(Context context, String ossUri){
        return getEmotionDirectoryPath(context) + "/" + ossUri;
    }

    /**
     * Creates an empty collector file if it does not exist. An IOException is only printed, and
     * the path is returned either way. The file's content is JSON records even though the name
     * ends in .xml.
     */
    public static String getEmotionColletorFileName(Context context) {
        String dirPath = getEmotionDirectoryPath(context);
        String retPath = dirPath + "/emotionCollector.xml";
        File file = new File(retPath);
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return retPath;
    }

    /**
     * Only writes the new entity to disk. Adding it to sEmotionList and sExistedEmotionOssUri is
     * left to the caller, for example through addFavoriteEmotion.
     */
    public static EmotionEntity saveSelectedEmotionToCollectorFile(Context context, String emojiId, String localUri, String ossUri) {
        EmotionEntity entity = new EmotionEntity(EMOTICON_CLICK_BIGIMAGE, emojiId, localUri, ossUri, "");
        String c = GsonUtils.toJson(entity);
        String filePath = getEmotionColletorFileName(context);
        FileUtil.appendToFile(filePath, c);
        return entity;
    }

    /**
     * Rewrites the whole collector file from remainList, one JSON record per line. The add/edit
     * cell is skipped because collector lists carry it at index 0; an empty list leaves the file
     * empty.
     */
    public static void removeSelectedEmotions(Context context, List<EmotionEntity> remainList) {
        StringBuffer content = new StringBuffer();
        for (EmotionEntity c : remainList){
            if (c.getEventType() == EMOTION_CLICK_COLLECTOR_EDIT){
                continue;
            }
            content.append(GsonUtils.toJson(c)).append("\n");
        }

        FileUtil.replaceContentToFile(getEmotionColletorFileName(context), content.toString());
    }

    /**
     * The format is chosen by a case-sensitive suffix check: "a.png" is saved as PNG, but "a.PNG"
     * or "a.gif" are saved as JPEG at quality 60. Android ignores the quality value for PNG.
     */
    public static void saveScaledEmotionBitmap(Bitmap scaleBitmap, String dirPath, String saveFileName){
        File file = new File(dirPath+"/"+ saveFileName);
        try {
            // A createNewFile failure is ignored, because FileOutputStream creates or truncates
            // the file anyway. If opening the stream fails, the method returns without writing
            // anything.
            file.createNewFile();
        } catch (IOException e) {
        }
        BufferedOutputStream fOut = null;
        try {
            fOut = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Bitmap.CompressFormat defFormat = Bitmap.CompressFormat.JPEG;
        if(saveFileName.endsWith(".png")){
            defFormat = Bitmap.CompressFormat.PNG;
        }
        scaleBitmap.compress(defFormat, 60, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear, synchronized lookup in the Vector of favorite ossUris.
     */
    public static boolean existSpecifiedOssUriAsEmotion(String ossUri){
        return sExistedEmotionOssUri.contains(ossUri);
    }

    /**
     * Converts the ossUri into an absolute resource URL before sending it. This request, the list
     * request and the delete request all post to the same CommonServer address and differ only in
     * the request object sent.
     */
    public static void requestAddFavoriteEmotion(String userId, String ossUri, int width, int height, MyHttpUtils.RequestCallback callback){
        RequestFavoriteEmojiAdd request = new RequestFavoriteEmojiAdd();
        request.userId = userId;
        String url = ResServer.getAbsCommResUrl(ossUri);
        request.emojiUrl = url;
        request.width = width;
        request.height = height;

        MyHttpUtils.post(false, CommonServer.server_network_favorite, request, callback);
    }

    public static void requestFavoriteEmotionList(String userId, MyHttpUtils.RequestCallback callback){
        RequestFavoriteEmojiList request = new RequestFavoriteEmojiList();
        request.userId = userId;
        MyHttpUtils.post(false, CommonServer.server_network_favorite, request, callback);
    }

    public static void requestDeleteFavoriteEmotion(String userId, List<String> ids, MyHttpUtils.RequestCallback callback){
        RequestFavoriteBatchDelete request = new RequestFavoriteBatchDelete();
        request.userId = userId;
        request.ids = ids;
        MyHttpUtils.post(false, CommonServer.server_network_favorite, request, callback);
    }

    /**
     * Does nothing, and never calls back, once favorites are loaded, so callers that need the list
     * afterwards must read sEmotionList. Only the success path of the HTTP callback is handled
     * here: an empty body or unparsable JSON gives onFailed(""), and a nonzero code gives onFailed
     * with the server message.
     */
    public static void initFavoriteEmotionList(Context context, String userId, InitFavoriteEmotionListCallback callback){
        if (!sFavoriteEmotionInited) {
            requestFavoriteEmotionList(userId, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String t) {
                    if (TextUtils.isEmpty(t)) {
                        callback.onFailed("");
                    } else {
                        LogUtil.i(t);
                        ResponseFavoriteEmojiList response = GsonUtils.fromJson(t, ResponseFavoriteEmojiList.class);
                        if (response == null) {
                            callback.onFailed("");
                        } else if (response.code == 0) {
                            // The list is marked loaded before it is read, so a reply without
                            // favorites still counts as loaded. Only the first such reply appends
                            // favorites, and onSuccess is called for every one.
                            boolean firstLoad = !sFavoriteEmotionInited;
                            sFavoriteEmotionInited = true;
                            if (firstLoad && response.resultMap.favorites != null) {
                                for (ResponseFavoriteEmojiList.Entity item : response.resultMap.favorites) {
                                    // Entries from the server have an empty local uri, and their
                                    // ossUri is the emojiurl exactly as the server returned it.
                                    EmotionEntity e = new EmotionEntity(EMOTICON_CLICK_BIGIMAGE, item.id, "", item.emojiurl, "");
                                    e.setEmotionSizeParams(item.width, item.height);
                                    sEmotionList.add(e);
                                    sExistedEmotionOssUri.add(item.emojiurl);
                                }
                            }
                            callback.onSuccess(sEmotionList);
                        } else {
                            callback.onFailed(response.message);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports the result of initFavoriteEmotionList. onSuccess receives the shared sEmotionList
     * itself, not a copy.
     */
    public interface InitFavoriteEmotionListCallback{
        void onFailed(String message);
        void onSuccess(List<EmotionEntity> emotionList);
    }

}
