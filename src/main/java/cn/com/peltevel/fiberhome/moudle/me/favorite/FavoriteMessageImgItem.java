/*
 * Renders a favorited image message: the sender's avatar and name, the time it was favorited, and
 * a thumbnail sized to a fixed 259 by 151 dp box. The image URL is resolved with a company flag.
 * That flag comes from the message's group when the group is found through QuanZiController, and
 * from the user session otherwise. The thumbnail is requested through OSSAndroidUpload as a
 * resized URL of the box size. The time is written even when there is no favorite object.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class FavoriteMessageImgItem extends BaseFavoriteItem {

	private AvatarTextImageView userHeadIV;
	private TextView userNameTV;
	private TextView msgTimeTV;
	private ImageView imgIV;

	public FavoriteMessageImgItem(Context context) {
		super(context);
	}

	public FavoriteMessageImgItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FavoriteMessageImgItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void inflateLayout(FrameLayout frameLayout) {
		inflate(getContext(), R.layout.item_favorite_msg_img, frameLayout);
		userHeadIV = (AvatarTextImageView) findViewById(R.id.msg_userhead_iv);
		userNameTV = (TextView) findViewById(R.id.msg_username);
		msgTimeTV = (TextView) findViewById(R.id.msg_time);
		imgIV = (ImageView) findViewById(R.id.img);
	}

	@Override
	public void setData() {
		if (favoriteBean.getFavoriteObj() != null) {
			// The dp values are converted to pixels so that the resized URL and Glide's decode
			// size both match the on-screen box.
			int mImageWidth = BaseUtils.dip(259);
			int mImageHeight = BaseUtils.dip(151);
			Chat chat = (Chat) favoriteBean.getFavoriteObj();
			userHeadIV.setImage(getContext(), ResServer.getAbsCommResUrl(chat.txpic), R.drawable.ic_default_avatar, 4, chat.name, 12);
			userNameTV.setText(chat.name);
			// When the group is found, its own isCompany decides the flag. Otherwise the flag is
			// whether the current session has entered a company.
			QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(chat.groupId);
			boolean isCompany;
			if (quanZiGroup != null) {
				isCompany = quanZiGroup.isCompany();
			} else {
				isCompany = UserSession.session().enterCompany();
			}
			// The negated company flag is passed as getAbsResUrl's second argument.
			String imgUrl = ResServer.getAbsResUrl(chat.fileurl, !isCompany);
			LogUtil.d(imgUrl);
			// The same pixel size is used for the resized URL and for override, so the decoded
			// bitmap has exactly that size before centerCrop fills the view. The downloaded source
			// is kept in Glide's disk cache.
			Glide.with(getContext()).load(OSSAndroidUpload.getThumbnailResourceUrl(imgUrl, mImageWidth, mImageHeight))
					.override(mImageWidth, mImageHeight).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().placeholder(R.drawable.default_zixun)
					.into(imgIV);
		}
		msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
	}

}
