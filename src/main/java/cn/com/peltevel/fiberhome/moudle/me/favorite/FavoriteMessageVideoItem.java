/*
 * Shows a favorited chat video message as a list card with the sender's avatar, name, time and a
 * thumbnail of the video. setData fills the text views from the bean's Chat, then picks a
 * thumbnail source: a bitmap already cached under the remote URL, otherwise the local copy of the
 * video if one was downloaded, otherwise the remote URL. showThumnail tags the ImageView with the
 * message and posts a task whose run grabs a frame and caches it under the path it was read from,
 * while postForeground places the result on the view only if the tag still matches.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.common.loadimage.ImageLoader;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.ChatVideoRecordActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.FfmpegUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class FavoriteMessageVideoItem extends BaseFavoriteItem {
    private AvatarTextImageView userHeadIV;
    private TextView userNameTV;
    private TextView msgTimeTV;
    private ImageView imgIV;

    /**
     * Target size in pixels for ThumbnailUtils.extractThumbnail, shared by every item because
     * showThumnail is static.
     */
    static int width = BaseUtils.dip(259);
    static int height = BaseUtils.dip(151);

    public FavoriteMessageVideoItem(Context context) {
        super(context);
    }

    public FavoriteMessageVideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavoriteMessageVideoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void inflateLayout(FrameLayout content) {
        inflate(getContext(), R.layout.item_favorite_msg_video, content);
        userHeadIV = (AvatarTextImageView) findViewById(R.id.msg_userhead_iv);
        userNameTV = (TextView) findViewById(R.id.msg_username);
        msgTimeTV = (TextView) findViewById(R.id.msg_time);
        imgIV = (ImageView) findViewById(R.id.img);
    }


    @Override
    public void setData() {
        // The time is set before the null check, so it shows even when the bean carries no Chat.
        msgTimeTV.setText(DateUtil.toCommentTime(favoriteBean.createdate));
        if (favoriteBean.getFavoriteObj() != null) {
            Chat chat = (Chat) favoriteBean.getFavoriteObj();
            userHeadIV.setImage(getContext(), ResServer.getAbsCommResUrl(chat.txpic), R.drawable.ic_default_avatar, 4, chat.name, 12);
            userNameTV.setText(chat.name);
            String remoteUrl = chat.fileurl;
            // The cache key here is the remote URL, while showThumnail caches under whatever path
            // it was given, so a frame taken from a local file is found again only by the
            // background task, not by this lookup.
            Bitmap cacheCover = ImageLoader.getInstance().getBitmapFromLruCache(remoteUrl);
            if (cacheCover != null) {
                imgIV.setImageBitmap(cacheCover);
            } else {
                if (!TextUtils.isEmpty(chat.fileurl)) {
                    String mFileUrlL;
                    // Takes the text after the last '/', e.g. "x/y/clip.mp4" gives "clip.mp4";
                    // with no '/', lastIndexOf returns -1 and the whole URL is used as the name.
                    String mVideoNameL = chat.fileurl.substring(chat.fileurl.lastIndexOf("/") + 1);
                    boolean isDownloaded = ChatVideoRecordActivity.isDownloadedVideo(mVideoNameL);
                    if (isDownloaded) {
                        try {
                            File mFile = new File(ChatVideoRecordActivity.getChatVideoSavePath(), mVideoNameL);
                            mFileUrlL = mFile.getAbsolutePath();
                        } catch (Exception e) {
                            mFileUrlL = remoteUrl;
                        }
                    } else {
                        mFileUrlL = remoteUrl;
                    }
                    showThumnail(imgIV, chat, mFileUrlL);
                }
            }
        }

    }

    public static void showThumnail(final ImageView imageView, final Chat msg, final String path) {
        // The tag marks which message this view currently shows; a later call for another message
        // replaces it, and an older task's result is then dropped in postForeground.
        imageView.setTag(msg);
        BGTaskExecutors.executors().post(new AsyncRunnable<Bitmap>() {

            @Override
            public void postForeground(Bitmap result) {
                if (null != msg && msg.equals(imageView.getTag())) {
                    if (result != null) {
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setImageBitmap(result);
                    } else {
                        // A failed frame grab paints the view black instead of leaving the
                        // previous bitmap.
                        imageView.setImageResource(android.R.color.black);
                    }
                }
            }

            @Override
            public Bitmap run() {
                Bitmap bitmap = ImageLoader.getInstance().getBitmapFromLruCache(path);
                if (bitmap == null) {
                    int kind = MediaStore.Images.Thumbnails.MINI_KIND;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // Paths starting with "http" (case-insensitive) use the header-map
                        // overload of setDataSource, and anything else is treated as a file path.
                        if (path.toLowerCase(Locale.getDefault()).startsWith("http")) {
                            retriever.setDataSource(path, new HashMap<String, String>());
                        } else {
                            retriever.setDataSource(path);
                        }
                        // getFrameAtTime takes microseconds, so this asks for a frame near the
                        // very start of the video.
                        bitmap = retriever.getFrameAtTime(500);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            // Release runs in finally, so the retriever is freed whether the data
                            // source and frame grab succeeded or threw.
                            retriever.release();
                        } catch (Exception ex) {
                        }
                    }

                    if (kind == Thumbnails.MICRO_KIND && bitmap != null) {
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    }

                    // Local videos: crop the frame to a 4:3 area
                    if (bitmap != null && !path.toLowerCase(Locale.getDefault()).startsWith("http") && FfmpegUtils.isFfmpegLoaded) {
                        int centerWidth = bitmap.getWidth();
                        // Keeps the full width and a height of three quarters of it, centred
                        // vertically: a 480x640 frame gives a height of 360 and a top offset of
                        // 140.
                        int centerHeight = centerWidth * 3 / 4;
                        int offsetX = 0;
                        int offsetY = (bitmap.getHeight() - centerHeight) / 2;
                        // This holds only when the 4:3 height fits in the frame. A 1280x720 frame
                        // would need a height of 960, giving 840 > 720, so wide frames stay
                        // uncropped.
                        if (offsetY + centerHeight <= bitmap.getHeight()) {
                            bitmap = Bitmap.createBitmap(bitmap, offsetX, offsetY, centerWidth, centerHeight);
                        }
                    }
                    if (bitmap != null) {
                        // Only non-null frames are cached, so a failed grab is retried the next
                        // time this path is shown.
                        ImageLoader.getInstance().addBitmapToLruCache(path, bitmap);
                    }
                }
                return bitmap;
            }

        });

    }
}
