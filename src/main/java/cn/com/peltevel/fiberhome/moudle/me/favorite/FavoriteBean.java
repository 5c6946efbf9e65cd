/*
 * Serializable record of one favorite as the server sends it: a type code, plus the favorited item
 * kept as a JSON string. getFavoriteObj turns that string into a typed object chosen by the type
 * code and caches the result. Equality rests on the id alone.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import cn.com.peltevel.fiberhome.http.response.ActicleDetailResponse;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.io.Serializable;

public class FavoriteBean implements Serializable {
    /**
     * Type codes; 6 and 13 have no constant. TYPE_TASK also forms row codes in FavoriteAdapter as
     * 12 * 10 plus the embedded chat type.
     */
    public static final int TYPE_INFO = 1;
    public static final int TYPE_ACTIVITY = 2;

    public static final int TYPE_MESSAGE_TEXT = 3;
    public static final int TYPE_MESSAGE_VOICE = 4;
    public static final int TYPE_YOUSHI = 5;
    public static final int TYPE_MESSAGE_VIDEO = 7;
    public static final int TYPE_MESSAGE_IMG = 8;
    public static final int TYPE_MESSAGE_LONG_VIDEO = 9;
    public static final int TYPE_MESSAGE_URL_LINK = 10;
    public static final int TYPE_MESSAGE_COMMON_FILE = 11;

    public static final int TYPE_TASK = 12;

    public static final int TYPE_ARTICLE = 14;
    public static final int TYPE_MESSAGE_ARTICLE = 15;

    public long id;
    public int type;// 1资讯，2活动，3友信文本，4友信语音，5有事，7友信视频
    public long userid;
    public String createdate;
    public String targetobject;
    private Object parseFavoriteObj;

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so the adapter's contains and remove calls treat copies with the
        // same id as the same favorite.
        return o == this || o != null && o instanceof FavoriteBean && ((FavoriteBean) o).id == id;
    }

    /**
     * 获取收藏对象
     */
    public Object getFavoriteObj() {
        // Only a non-null result is cached. An unknown type, or a null parse result, leaves the
        // field null, and the parse runs again on the next call. Callers cast the result by type:
        // type 14 gives an ActicleDetailResponse.Article and type 8 gives a Chat.
        if (parseFavoriteObj == null) {
            switch (type) {
                case TYPE_INFO:
                    parseFavoriteObj = GsonUtils.fromJson(targetobject, NewInfo.class);
                    break;
                case TYPE_ACTIVITY:
                    parseFavoriteObj = GsonUtils.fromJson(targetobject, NewInfo.class);
                    break;
                case TYPE_YOUSHI:
                    parseFavoriteObj = GsonUtils.fromJson(targetobject, NewInfo.class);
                    break;
                case TYPE_MESSAGE_TEXT:
                case TYPE_MESSAGE_VOICE:
                case TYPE_MESSAGE_VIDEO:
                case TYPE_MESSAGE_IMG:
                case TYPE_MESSAGE_LONG_VIDEO:
                case TYPE_MESSAGE_URL_LINK:
                case TYPE_MESSAGE_COMMON_FILE:
                case TYPE_TASK:
                case TYPE_MESSAGE_ARTICLE:
                    parseFavoriteObj = GsonUtils.fromJson(targetobject, Chat.class);
                    break;
                case TYPE_ARTICLE:
                    parseFavoriteObj = GsonUtils.fromJson(targetobject, ActicleDetailResponse.Article.class);
                    break;
            }
        }
        return parseFavoriteObj;
    }
}
