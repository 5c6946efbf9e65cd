/*
 * Shows a favorited chat voice message as a list card with the sender's avatar, name, the time it
 * was favorited, and the voice length. setData reads the Chat held by the bean, decrypts its
 * content with AESOperator to get the length, and appends two apostrophes as the seconds mark. The
 * time is set outside the null check, so it is filled in even when the bean has no Chat.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

public class FavoriteMessageVoiceItem extends BaseFavoriteItem {
    private AvatarTextImageView userHeadIV;
    private TextView userNameTV;
    private TextView msgTimeTV;
    private TextView msgLengthTV;

    public FavoriteMessageVoiceItem(Context context) {
        super(context);
    }

    public FavoriteMessageVoiceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteMessageVoiceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void inflateLayout(FrameLayout content) {
        inflate(getContext(), R.layout.item_favorite_msg_voice, content);
        userHeadIV = (AvatarTextImageView) findViewById(R.id.msg_userhead_iv);
        userNameTV = (TextView) findViewById(R.id.msg_username);
        msgTimeTV = (TextView) findViewById(R.id.msg_time);
        msgLengthTV = (TextView) findViewById(R.id.msg_voicelength);
    }


    @Override
    public void setData() {
        if (favoriteBean.getFavoriteObj() != null) {
            Chat chat = (Chat) favoriteBean.getFavoriteObj();
            userHeadIV.setImage(getContext(), ResServer.getAbsCommResUrl(chat.txpic), R.drawable.ic_default_avatar, 4, chat.name, 12);
            userNameTV.setText(chat.name);
            // For voice messages the content field holds the encrypted length rather than text;
            // the decrypted string is shown unchanged before the suffix.
            String length = AESOperator.getInstance().decrypt(chat.content);
            msgLengthTV.setText(length + "''");
        }
        msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
    }
}
