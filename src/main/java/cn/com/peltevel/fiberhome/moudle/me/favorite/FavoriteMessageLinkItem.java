/*
 * Renders a favorited link message either as a bare URL line or as a card with a title, a URL and
 * a logo image. The chat's content is parsed as LinkModel JSON. The parsed type, or a failed
 * parse, decides which of the two view groups is visible, and each branch hides the other group,
 * so only one shows at a time. The favorited time is set first, so it appears even when the
 * favorite object is absent or is not a Chat.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;

public class FavoriteMessageLinkItem extends BaseFavoriteItem {

	private TextView linkDesTV;
	private TextView linkUrlTV;
	private ImageView logoIV;
	private TextView urlTV;

	private AvatarTextImageView userHeadIV;
	private TextView userNameTV;
	private TextView msgTimeTV;

	private View linkLayout;

	public FavoriteMessageLinkItem(Context context) {
		super(context);
	}

	public FavoriteMessageLinkItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FavoriteMessageLinkItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void inflateLayout(FrameLayout frameLayout) {
		inflate(getContext(), R.layout.item_favorite_msg_link, frameLayout);

		urlTV = (TextView) findViewById(R.id.url);
		linkLayout = findViewById(R.id.link_layout);
		linkDesTV = (TextView) findViewById(R.id.link_des);
		linkUrlTV = (TextView) findViewById(R.id.link_url);
		logoIV = (ImageView) findViewById(R.id.link_logo);

		userHeadIV = (AvatarTextImageView) findViewById(R.id.msg_userhead_iv);
		userNameTV = (TextView) findViewById(R.id.msg_username);
		msgTimeTV = (TextView) findViewById(R.id.msg_time);
	}

	@Override
	public void setData() {
		msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
		// Anything other than a Chat object is skipped, leaving the avatar, name and link views as
		// they were.
		if (null != favoriteBean.getFavoriteObj() && favoriteBean.getFavoriteObj() instanceof Chat) {
			Chat msg = (Chat) favoriteBean.getFavoriteObj();
			userHeadIV.setImage(getContext(), ResServer.getAbsCommResUrl(msg.txpic), R.drawable.ic_default_avatar, 4, msg.name, 12);
			userNameTV.setText(msg.name);
			LinkModel linkModel = GsonUtils.fromJson(msg.content, LinkModel.class);
			// link types 0 and 1, or unparsable content, are shown as a plain url
			if (linkModel == null || linkModel.type == 0 || linkModel.type == 1) {
				linkLayout.setVisibility(View.GONE);
				urlTV.setVisibility(View.VISIBLE);
				// When parsing failed, the raw content string is shown unchanged. Otherwise the
				// parsed url field is shown.
				if (linkModel == null) {
					urlTV.setText(msg.content);
				} else {
					urlTV.setText(linkModel.url);
				}
			} else {
				// Any type other than 0 or 1 gets the card. The plain URL line is hidden so that
				// the two never show together.
				urlTV.setVisibility(View.GONE);
				linkLayout.setVisibility(View.VISIBLE);
				linkDesTV.setText(linkModel.title);
				linkUrlTV.setText(linkModel.url);
				// The logo URL is resolved with the session's enterCompany flag as its second
				// argument, and Glide shows ic_share_default until the image loads.
				String imgUrl = ResServer.getAbsResUrl(linkModel.imageUrl, UserSession.session().enterCompany());
				Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_share_default).crossFade().centerCrop().into(logoIV);
			}
		}
	}
}
