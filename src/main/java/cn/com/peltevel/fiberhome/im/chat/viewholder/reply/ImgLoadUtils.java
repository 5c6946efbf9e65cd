/*
 * Sizes an ImageView for a reply's image and loads the image into it with Glide. Width is always
 * set to 200 dip, and height follows the image's aspect ratio, capped at 200 dip. A local copy is
 * used when it exists; otherwise a remote thumbnail sized to those dimensions is requested.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder.reply;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.im.bean.Content;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImgLoadUtils {

        public static final int FLAG_RIGHT = 1;
        public static final int FLAG_LEFT = 2;
        /**
         * Converted once, when the class loads.
         */
        private static int dip200 = BaseUtils.dip(200);
        private static int dip150 = BaseUtils.dip(150);

        public static void imgLoad(Context context, Content.Reply reply, ImageView imgPicture) {
            // Glide rejects loads for a destroyed activity, so the call returns early.
            if (context instanceof BaseActivity)
                if (((BaseActivity) context).isDestroyed())
                    return;
            int mImageWidth = dip150;
            int mImageHeight = dip150;
            Content.ReplyMedia replyImageInfo;
            replyImageInfo = reply.media;
            String picUrl = null;
            if (replyImageInfo == null)
                return;
            // Without both dimensions the 150 by 150 dip default square is used, which scales to
            // 200 by 200.
            if (replyImageInfo.w != 0 && replyImageInfo.h != 0) {
                mImageWidth = BaseUtils.dip(replyImageInfo.w);
                mImageHeight = BaseUtils.dip(replyImageInfo.h);
            }
            // Height is scaled so width becomes 200 dip. For example, w=400 and h=200 give about
            // 100 dip, while w=300 and h=600 give about 400 dip, which the cap then cuts to 200.
            if (mImageWidth > 0)
                mImageHeight = (int) (dip200 * mImageHeight / (float) mImageWidth);
            mImageWidth = dip200;
            if (mImageHeight > dip200)
                mImageHeight = dip200;

            ViewGroup.LayoutParams lpLayPicL = imgPicture.getLayoutParams();
            if (lpLayPicL == null) {
                lpLayPicL = new ViewGroup.LayoutParams(mImageWidth, mImageHeight);
                imgPicture.setLayoutParams(lpLayPicL);
            } else {
                lpLayPicL.width = mImageWidth;
                lpLayPicL.height = mImageHeight;
            }

            if (FileUtil.isFileExist(replyImageInfo.localPath))
                picUrl = replyImageInfo.localPath;
            else
                picUrl = OSSAndroidUpload.getThumbnailResourceUrl(replyImageInfo.url, mImageWidth, mImageHeight);

            // override decodes at the view's computed size, centerCrop fills it, and the
            // placeholder shows until the load finishes.
            Glide.with(context).load(picUrl)
                    .override(mImageWidth, mImageHeight)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//设置SOURCE，磁盘上缓存原图
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.ic_chat_img_default_160)
                    .into(imgPicture);
        }


}
