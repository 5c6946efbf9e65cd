/*
 * Renders a favorited chat message that carries a shared file: the sender's avatar and name, the
 * time it was favorited, and a file row with a type icon, the file name and an
 * extension-plus-length line. The file details come from parsing the chat's content JSON into
 * Chat.CommonFileInfo. The favorite time is set even when no favorite object is attached.
 * inflateLayout must run first so that the cached views exist.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.CommonFileMsgViewHolder;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

public class FavoriteMessageCommonFileItem extends BaseFavoriteItem {

	private AvatarTextImageView userHeadIV;
	private TextView userNameTV;
	private TextView msgTimeTV;

	private ImageView imgFileType;
	private TextView txFileName;
	private TextView txFileSize;

	public FavoriteMessageCommonFileItem(Context context) {
		super(context);
	}

	public FavoriteMessageCommonFileItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FavoriteMessageCommonFileItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void inflateLayout(FrameLayout emptyView) {
		inflate(getContext(), R.layout.item_favorite_msg_common_file, emptyView);
		userHeadIV = (AvatarTextImageView) findViewById(R.id.msg_userhead_iv);
		userNameTV = (TextView) findViewById(R.id.msg_username);
		msgTimeTV = (TextView) findViewById(R.id.msg_time);

		imgFileType = (ImageView) findViewById(R.id.img_file_type);
		txFileName = (TextView) findViewById(R.id.tx_file_name);
		txFileSize = (TextView) findViewById(R.id.tx_file_size);
	}

	@Override
	public void setData() {
		if (favoriteBean.getFavoriteObj() != null) {
			Chat chat = (Chat) favoriteBean.getFavoriteObj();
			userHeadIV.setImage(getContext(), ResServer.getAbsCommResUrl(chat.txpic), R.drawable.ic_default_avatar, 4, chat.name, 12);
			userNameTV.setText(chat.name);
			// If the content does not parse to a CommonFileInfo, the file row is left untouched
			// while the sender fields are still filled.
			Chat.CommonFileInfo info = GsonUtils.fromJson(chat.content, Chat.CommonFileInfo.class);
			if (info != null) {
				String fileName = info.name;
				txFileName.setText(fileName);
				// The icon is chosen from the file name alone by the static helper in
				// CommonFileMsgViewHolder.
				imgFileType.setImageResource(CommonFileMsgViewHolder.getThumbResourceIdForDifferentFileType(fileName));
				// extension in upper case followed by the file size
				StringBuffer fileInfo = new StringBuffer(fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase());
				// For the name "report.pdf", the text after the last dot gives "PDF". A name
				// without a dot makes lastIndexOf return -1, so substring(0) uppercases the whole
				// name. The length is appended as is after a space, giving for example "PDF 2048".
				fileInfo.append(" ").append(info.length);
				txFileSize.setText(fileInfo);
			}
		}
		msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
	}

}
