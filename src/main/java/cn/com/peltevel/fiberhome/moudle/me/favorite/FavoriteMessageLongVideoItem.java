/*
 * Renders a favorited long-video message: the sender's avatar and name, the time it was favorited,
 * a formatted duration and a cover thumbnail. The cover is taken from the in-memory LRU cache,
 * keyed by the remote file URL, when it is there. Otherwise a source is chosen (the downloaded
 * local copy if one exists, else the remote URL) and passed to
 * FavoriteMessageVideoItem.showThumnail, which draws the cover. The time is written before
 * anything else, so it shows even without a favorite object.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.VideoUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.io.File;

public class FavoriteMessageLongVideoItem extends BaseFavoriteItem {

	private AvatarTextImageView userHeadIV;
	private TextView userNameTV;
	private TextView msgTimeTV;
	private TextView videoDurationTV;
	private ImageView imgIV;

	public FavoriteMessageLongVideoItem(Context context) {
		super(context);
	}

	public FavoriteMessageLongVideoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FavoriteMessageLongVideoItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void inflateLayout(FrameLayout frameLayout) {
		inflate(getContext(), R.layout.item_favorite_msg_long_video, frameLayout);
		userHeadIV = (AvatarTextImageView) findViewById(R.id.msg_userhead_iv);
		userNameTV = (TextView) findViewById(R.id.msg_username);
		msgTimeTV = (TextView) findViewById(R.id.msg_time);
		imgIV = (ImageView) findViewById(R.id.img);
		videoDurationTV = (TextView) findViewById(R.id.video_duration);
	}

	@Override
	public void setData() {
		msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
		if (favoriteBean.getFavoriteObj() != null) {
			Chat chat = (Chat) favoriteBean.getFavoriteObj();
			userHeadIV.setImage(getContext(), ResServer.getAbsCommResUrl(chat.txpic), R.drawable.ic_default_avatar, 4, chat.name, 12);
			userNameTV.setText(chat.name);
			// The duration comes from the content JSON. If parsing fails, the duration view keeps
			// its existing text.
			Chat.VideoInfo videoInfo = GsonUtils.fromJson(chat.content, Chat.VideoInfo.class);
			if (videoInfo != null) {
				videoDurationTV.setText(VideoUtils.formatVideoDuration(videoInfo.duration));
			}

			String mFileUrlL = "";
			String remoteUrl = chat.fileurl;
			// A cached bitmap is shown center-cropped, which skips both the local-file lookup and
			// showThumnail.
			Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
			if (cacheCover != null) {
				imgIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgIV.setImageBitmap(cacheCover);
			} else if (!TextUtils.isEmpty(chat.fileurl)) {
				// prefer the locally downloaded video file for the thumbnail
				String mVideoNameL = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
				// The name is the part after the last slash, so ".../video/abc.mp4" gives
				// "abc.mp4". It is used both to ask ChatVideoRecordActivity whether the video was
				// downloaded and to build the local path.
				boolean isDownloaded = ChatVideoRecordActivity.isDownloadedVideo(mVideoNameL);
				if (isDownloaded) {
					// If building the local path throws, the remote URL is used instead, so a
					// source is chosen in every case.
					try {
						File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoNameL);
						mFileUrlL = mFile.getAbsolutePath();
					} catch (Exception e) {
						mFileUrlL = remoteUrl;
					}
				} else {
					mFileUrlL = remoteUrl;
				}
				// Passes the chosen path to the video item's static helper, which sets the
				// thumbnail on imgIV. When fileurl is empty and nothing is cached, this branch is
				// skipped and imgIV is left unchanged.
				FavoriteMessageVideoItem.showThumnail(imgIV, chat, mFileUrlL);
			}
		}
	}
}
