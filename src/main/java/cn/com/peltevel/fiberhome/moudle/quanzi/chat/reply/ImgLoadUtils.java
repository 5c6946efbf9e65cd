/*
 * Sizes an ImageView for an image attached to a chat reply and loads a thumbnail into it with
 * Glide. imgLoad derives a display size from the media's width and height and writes it into the
 * view's layout params. It then picks the image source by side: FLAG_RIGHT prefers local files
 * over the server URL, while FLAG_LEFT always uses the server URL. Nothing happens at all when the
 * reply has no media.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat.reply;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.Content;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class ImgLoadUtils {

    /**
     * Same values as the flags in ReplyItemViewHolder; any other flag sizes the view but loads no
     * image.
     */
    public final static int FLAG_LEFT = 2;
    public final static int FLAG_RIGHT = 1;

    public static void imgLoad(Context context, Chat chat, Content.Reply reply, ImageView imgPicture, int flag, boolean isCompanyGroup) {
        // Fallback size, used when the media reports a zero width or height.
        int mImageWidth = dip150;
        int mImageHeight = dip150;

        Content.ReplyMedia replyImageInfo = reply.media;
        if (replyImageInfo != null) {
            if (replyImageInfo.w != 0 && replyImageInfo.h != 0) {
                mImageWidth = BaseUtils.dip(replyImageInfo.w);
                mImageHeight = BaseUtils.dip(replyImageInfo.h);
            }
            if (mImageWidth > 0) {
                // Rescales the height so that the width becomes dip200 while the aspect ratio is
                // kept. With the dip150 fallback on both sides, the height comes out as exactly
                // dip200. A scaled width of 100 and height of 50 gives dip200/2. The width check
                // guards the division.
                mImageHeight = (int) (((float) (dip200 * mImageHeight) / mImageWidth));
            }
            mImageWidth = dip200;
            // Tall images are capped, so the box is never larger than dip200 by dip200.
            if (mImageHeight > dip200) {
                mImageHeight = dip200;
            }
            // 界面布局.
            ViewGroup.LayoutParams lpLayPicL = imgPicture.getLayoutParams();
            if (lpLayPicL == null) {
                lpLayPicL = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
                imgPicture.setLayoutParams(lpLayPicL);
            } else {
                // Existing params are changed in place, which keeps their subclass and their other
                // fields.
                lpLayPicL.width = mImageWidth;
                lpLayPicL.height = mImageHeight;
            }

            if (flag == FLAG_RIGHT) {
                String picUrl = null;
                int sendState = chat.sendState;
                // 检查下消息中的图片文件是否已保存在本地.
                if (FileUtil.isFileExist(replyImageInfo.localPath)) {
                    picUrl = replyImageInfo.localPath;
                }
                Log.i("TAG", "picUrl=" + picUrl);
                if (picUrl == null) {
                    if (6 == sendState)
                        picUrl = ResServer.getAbsResUrl(replyImageInfo.url, !isCompanyGroup);
                    else if (2 == sendState)
                        picUrl = ResServer.getAbsResUrl(replyImageInfo.url, !isCompanyGroup);
                    else {
                        File file = new File(replyImageInfo.url);
                        if (file.exists()) { // 已下载过原图的
                            picUrl = replyImageInfo.url;
                        } else { // 没下载过原图的
                            picUrl = ResServer.getAbsResUrl(replyImageInfo.url, !isCompanyGroup);
                        }

                    }
                }
                // The thumbnail is requested at the computed size, which is also passed as Glide's
                // override size; the placeholder shows until loading finishes.
                Glide.with(context).load(OSSAndroidUpload.getThumbnailResourceUrl(picUrl, mImageWidth, mImageHeight))
                        .override(mImageWidth, mImageHeight).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade().centerCrop().placeholder(R.drawable.ic_chat_img_default_160).into(imgPicture);

            } else if (flag == FLAG_LEFT) {
                String imgUrl = ResServer.getAbsResUrl(replyImageInfo.url, !isCompanyGroup);
                Glide.with(context).load(OSSAndroidUpload.getThumbnailResourceUrl(imgUrl, mImageWidth, mImageHeight))
                        .override(mImageWidth, mImageHeight).crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop().placeholder(R.drawable.ic_chat_img_default_160).into(imgPicture);
            }
        }
    }

    /**
     * These static fields are set when the class is initialised, which happens before imgLoad can
     * run even though they are declared below it.
     */
    private static int dip200 = BaseUtils.dip(200);
    private static int dip150 = BaseUtils.dip(150);
}
