/*
 * Renders a favorited chat message that shares an article: the sender's avatar and name, the time
 * it was favorited, and an article card with an optional cover image, a digest and a title.
 * inflateLayout inflates the item layout into the given frame and caches its child views in
 * fields. setData then reads favoriteBean, casts its favorite object to Chat and writes into those
 * cached views, so inflateLayout must have run before setData.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FavoriteMessageArticleItem extends BaseFavoriteItem {

	private AvatarTextImageView headIV;
	private TextView userNameTV;
	private TextView timeTV;
	private View imgLayout;
	private ImageView placeholderIV;
	private ImageView videoFlag;
	private TextView contentTV;
	private TextView sourceTV;

	public FavoriteMessageArticleItem(Context context) {
		super(context);
	}

	public FavoriteMessageArticleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FavoriteMessageArticleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateLayout(FrameLayout frameLayout) {
		inflate(getContext(), R.layout.item_favorite_message_article, frameLayout);

		headIV = (AvatarTextImageView) findViewById(R.id.userhead_iv);
		userNameTV = (TextView) findViewById(R.id.username);
		imgLayout = findViewById(R.id.img_layout);
		placeholderIV = (ImageView) findViewById(R.id.img_logo);
		videoFlag = (ImageView) findViewById(R.id.img_video_flag);
		contentTV = (TextView) findViewById(R.id.tx_title);
		sourceTV = (TextView) findViewById(R.id.tv_from);
		timeTV = (TextView) findViewById(R.id.time_tv);

	}

	@Override
	public void setData() {
		// Runs the base class's setData before this item fills its own views.
		super.setData();
		timeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
		Chat chat = (Chat) favoriteBean.getFavoriteObj();
		if (chat != null) {
			// The avatar is loaded from the absolute common-resource URL of txpic, together with
			// the default avatar drawable, the sender's name and the values 4 and 12, all passed
			// through to AvatarTextImageView unchanged.
			headIV.setImage(getContext(), ResServer.getAbsCommResUrl(chat.txpic), R.drawable.ic_default_avatar, 4, chat.name, 12);
			userNameTV.setText(chat.name);
			ShareModel.QuanziShareModel article = chat.getShareModel();
			if (article != null) {
				// With no image URL the whole image area is hidden, so the card shows text only.
				// Otherwise Glide loads the absolute URL with Servers.newsRight appended,
				// center-cropped, shows default_zixun while loading, and keeps the downloaded
				// source in its disk cache.
				if (!TextUtils.isEmpty(article.imageUrl)) {
					imgLayout.setVisibility(View.VISIBLE);
					Glide.with(getContext()).load(ResServer.getAbsResUrl(article.imageUrl) + Servers.newsRight).centerCrop()
							.placeholder(R.drawable.default_zixun).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(placeholderIV);
				} else {
					imgLayout.setVisibility(View.GONE);
				}
				// An empty or null digest leaves the source line as it already is, while the title
				// is set whenever an article is present.
				if (!TextUtils.isEmpty(article.digest)) {
					sourceTV.setText(article.digest);
				}
				contentTV.setText(article.title);
			}
		}
	}
}
