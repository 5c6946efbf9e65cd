/*
 * Shows image messages: it reads width, height and paths from the message's JSON custom content,
 * fits the picture box within fixed bounds while keeping the aspect ratio, and loads a thumbnail
 * of that size into it. Taps open the image and long presses are forwarded, both through
 * MsgViewListener.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.FileUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Description: 图片类型消息项的ViewHolder
 */

public class PicMsgViewHolder extends MsgViewHolderWrapper {
    /**
     * Pixel bounds computed once from dp: 160 caps the longer side, 140 is the square fallback, 45
     * is the floor for the shorter side.
     */
    public static int dip160 = BaseUtils.dip(160);
    public static int dip140 = BaseUtils.dip(140);
    public static int dip120 = BaseUtils.dip(120);
    public static int dip45 = BaseUtils.dip(45);
    ImageView imgPicture;
    View layPicture;
    View.OnClickListener onPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (msgViewListener != null)
                msgViewListener.onImgMsgShow(getMsgObj());
        }
    };
    View.OnLongClickListener onPicLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null)
                msgViewListener.onMsgLongClick(getMsgObj());
            return true;
        }
    };

    public PicMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public PicMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected void initView() {
        super.initView();
        layPicture = view.findViewById(R.id.lay_picture);
        imgPicture = (ImageView) view.findViewById(R.id.img_picture);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Left and right flags pick their own layout; any other flag gets no content view.
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_img_l, contentView, false) :
                flag == FLAG_RIGHT ? inflater.inflate(R.layout.recylcer_quanzi_chat_img_r, contentView, false) : null;
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        layPicture.setOnLongClickListener(onPicLongClickListener);
        layPicture.setOnClickListener(onPicClickListener);
        // With no custom content, sizing and loading are skipped and the picture keeps its current
        // size and image.
        String content = getMsgObj().getStringAttribute("msg_custom_content", "");
        if (!TextUtils.isEmpty(content)) {
            EaseMsgHelper.ImageInfo imageInfo = GsonUtils.fromJson(content, EaseMsgHelper.ImageInfo.class);
            int bodyWidth = imageInfo.width;
            int bodyHeight = imageInfo.height;

            // Stored dimensions are treated as dp and converted to pixels.
            int mImageWidth = BaseUtils.dip(bodyWidth);
            int mImageHeight = BaseUtils.dip(bodyHeight);

            //正方形
            if (bodyWidth == bodyHeight) {
                if (mImageHeight > dip160) {
                    mImageWidth = dip160;
                    mImageHeight = dip160;
                } else if (mImageHeight <= dip160 && mImageHeight > 0) {
                    mImageWidth = BaseUtils.dip(bodyWidth);
                    mImageHeight = BaseUtils.dip(bodyHeight);
                } else {
                    mImageWidth = dip140;
                    mImageHeight = dip140;
                }
            }

            //宽大于高的情况
            if (mImageWidth > mImageHeight && mImageWidth > dip160) {
                mImageHeight = (dip160 * mImageHeight) / mImageWidth;
                mImageWidth = dip160;
                if (mImageHeight < dip45) {
                    if (mImageHeight > 0)
                        mImageWidth = (dip45 * mImageWidth) / mImageHeight;
                    mImageHeight = dip45;
                }
            }

            //高大于宽
            if (mImageHeight > mImageWidth && mImageHeight > dip160) {
                mImageWidth = (dip160 * mImageWidth) / mImageHeight;
                mImageHeight = dip160;
                if (mImageWidth < dip45) {
                    if (mImageWidth > 0)
                        mImageHeight = (dip45 * mImageHeight) / mImageWidth;
                    mImageWidth = dip45;
                }
            }

            LinearLayout.LayoutParams lpLayPicL = (LinearLayout.LayoutParams) layPicture.getLayoutParams();
            lpLayPicL.width = mImageWidth;
            lpLayPicL.height = mImageHeight;

            String picUrl;
            // A local file is preferred when it exists; otherwise the remote path is turned into
            // an absolute URL.
            if (FileUtil.isFileExist(imageInfo.localPath)) {
                picUrl = imageInfo.localPath;
            }else{
                picUrl = ResServer.getAbsResUrl(imageInfo.remoteUrl,false);
            }

            // The thumbnail is requested at the box size, Glide decodes to that same size, caches
            // the source, center-crops into the box and shows the default image while loading.
            Glide.with(getContext()).load(OSSAndroidUpload.getThumbnailResourceUrl(picUrl, mImageWidth, mImageHeight)).override(mImageWidth,
                    mImageHeight).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().centerCrop().placeholder(R.drawable.ic_chat_img_default_160).into(imgPicture);
        }
    }

}
