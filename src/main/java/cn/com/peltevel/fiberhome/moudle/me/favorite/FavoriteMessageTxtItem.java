/*
 * Renders a favorited text message with the sender's avatar and name, the message text and the
 * time it was favorited. Type 10 messages show their plain content, replaced by the text from
 * getTxtExt when that returns an object. Every other type is run through AESOperator.decrypt
 * before display. The time is set last, whether or not a favorite object exists.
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

public class FavoriteMessageTxtItem extends BaseFavoriteItem {

	private AvatarTextImageView userHeadIV;
	private TextView userNameTV;
	private TextView msgTimeTV;
	private TextView msgTextTV;

	public FavoriteMessageTxtItem(Context context) {
		super(context);
	}

	public FavoriteMessageTxtItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FavoriteMessageTxtItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateLayout(FrameLayout frameLayout) {
		inflate(getContext(), R.layout.item_favorite_msg_txt, frameLayout);
		userHeadIV = (AvatarTextImageView) findViewById(R.id.msg_userhead_iv);
		userNameTV = (TextView) findViewById(R.id.msg_username);
		msgTimeTV = (TextView) findViewById(R.id.msg_time);
		msgTextTV = (TextView) findViewById(R.id.msg_content);
	}

	@Override
	public void setData() {
		if (favoriteBean.getFavoriteObj() != null) {
			Chat chat = (Chat) favoriteBean.getFavoriteObj();
			userHeadIV.setImage(getContext(), ResServer.getAbsCommResUrl(chat.txpic), R.drawable.ic_default_avatar, 4, chat.name, 12);
			userNameTV.setText(chat.name);
			// For type 10, the extension text takes precedence over content whenever getTxtExt is
			// non-null.
			if (chat.type == 10) {
				String text = chat.content;
				if (chat.getTxtExt() != null) {
					text = chat.getTxtExt().text;
				}
				msgTextTV.setText(text);
			} else {
				// other text messages carry encrypted content
				String content = AESOperator.getInstance().decrypt(chat.content);
				msgTextTV.setText(content);
			}
		}
		msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
	}
}
