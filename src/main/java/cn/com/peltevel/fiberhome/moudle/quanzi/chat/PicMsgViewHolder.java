/*
 * Binds one picture chat message into a left or right bubble, with the layout picked by flag when
 * the view is inflated. initView finds the picture container and image view that updateDisplay
 * later uses. updateDisplay sizes the container from the image size stored as JSON in the message
 * content, falling back to a 150-unit square. It then loads a thumbnail of that size with Glide.
 * Taps and long presses on the picture are passed to the shared MsgViewListener together with the
 * message bound at that moment.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class PicMsgViewHolder extends MsgViewHolderWrapper {

    /**
     * Static, so BaseUtils.dip(150) runs once when the class initializes; this is the default
     * width and height when the message carries no usable size.
     */
    private static int dip150 = BaseUtils.dip(150);

    ImageView imgPicture;
    View layPicture;

    public PicMsgViewHolder(int flag, View view, int BubbleStyle, MsgViewListener msgViewListener) {
        super(flag, view, BubbleStyle, msgViewListener);
    }

    public PicMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int BubbleStyle, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, BubbleStyle, msgViewListener);
    }

    @Override
    protected void initView() {
        super.initView();

        layPicture = view.findViewById(R.id.lay_picture);
        imgPicture = (ImageView) view.findViewById(R.id.img_picture);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Any flag other than FLAG_LEFT or FLAG_RIGHT gets no layout.
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_img_l,
                contentView, false) : (flag == FLAG_RIGHT ? inflater.inflate(R.layout.recylcer_quanzi_chat_img_r,
                contentView, false) : null);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        layPicture.setOnLongClickListener(onPicLongClickListener);
        layPicture.setOnClickListener(onPicClickListener);
        Chat msg = getMsgObj();

        int mImageWidth = dip150;
        int mImageHeight = dip150;

        // Content is parsed as Chat.ImageInfo; a zero w or h keeps the 150 square. For example,
        // w=100 and h=200 give a container of dip(100) by dip(200).
        if (!TextUtils.isEmpty(msg.content)) {
            Chat.ImageInfo ii = GsonUtils.fromJson(msg.content, Chat.ImageInfo.class);
            if (ii != null && ii.w != 0 && ii.h != 0) {
                mImageWidth = BaseUtils.dip(ii.w);
                mImageHeight = BaseUtils.dip(ii.h);
            }
        }
        // The same width and height are later passed to the thumbnail URL and to override, so the
        // decoded bitmap matches the box.
        LinearLayout.LayoutParams lpLayPicL = (LinearLayout.LayoutParams) layPicture.getLayoutParams();
        lpLayPicL.width = mImageWidth;
        lpLayPicL.height = mImageHeight;

        if (this.flag == FLAG_RIGHT) {
            String picUrl = null;
            if (!TextUtils.isEmpty(msg.localFileUrl)) {// 发送完成后试图去读取发送方本地的文件
                File file = new File(msg.localFileUrl);
                if (file.exists()) {
                    picUrl = msg.localFileUrl;
                }
            }
            // The fallbacks depend on sendState. With 6, fileurl is resolved on the server. With
            // 2, remark is used as a local path if that file exists and is otherwise resolved on
            // the server; an empty remark falls back to fileurl. With any other state, fileurl is
            // tried as a local path first and then on the server. The second argument to
            // getAbsResUrl is simply the negation of isCompanyGroup.
            if (picUrl == null) {
                if (6 == msg.sendState) {
                    picUrl = ResServer.getAbsResUrl(msg.fileurl, isCompanyGroup ? false : true);
                } else if (2 == msg.sendState) {
                    if (TextUtils.isEmpty(msg.remark)) {
                        picUrl = ResServer.getAbsResUrl(msg.fileurl, isCompanyGroup ? false : true);
                    } else {
                        File file = new File(msg.remark);
                        if (file.exists()) {
                            picUrl = msg.remark;
                        } else {
                            picUrl = ResServer.getAbsResUrl(msg.remark, isCompanyGroup ? false : true);
                        }
                    }
                } else {
                    //图片收到后，如果本地有，直接读取本地的文件
                    File file = new File(msg.fileurl);
                    if (file.exists()) {
                        picUrl = msg.fileurl;
                    } else {
                        picUrl = ResServer.getAbsResUrl(msg.fileurl, isCompanyGroup ? false : true);
                    }
                }
            }

            Glide.with(getContext())
                    .load(OSSAndroidUpload.getThumbnailResourceUrl(picUrl, mImageWidth, mImageHeight))
                    .override(mImageWidth, mImageHeight)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .centerCrop()
                    .placeholder(R.drawable.ic_chat_img_default_160)
                    .into(imgPicture);
        } else if (this.flag == FLAG_LEFT) {
            // The left side never checks for local files; it always loads from the resolved server
            // URL.
            String imgUrl = ResServer.getAbsResUrl(msg.fileurl, isCompanyGroup ? false : true);
            Glide.with(getContext())
                    .load(OSSAndroidUpload.getThumbnailResourceUrl(imgUrl, mImageWidth, mImageHeight))
                    .override(mImageWidth, mImageHeight)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.ic_chat_img_default_160)
                    .into(imgPicture);
        }
    }

    /**
     * getMsgObj is read at click time, so after recycling the listener reports the message
     * currently bound, not the one present when the listener was set.
     */
    View.OnClickListener onPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onImgMsgShow(getMsgObj());
            }
        }
    };

    View.OnLongClickListener onPicLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press, so the click listener does not also fire
            // after it.
            return true;
        }
    };
}
