/*
 * Shows an emotion message as an image sized from the JSON in the message content. updateDisplay
 * reads the width, height and an optional description, and sizes the picture container to at least
 * 240 by 240. It then loads one of two images through Glide: a built-in sticker found by its
 * description, or a resized thumbnail of the message's file URL. A long press on the picture hands
 * the message to the listener.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.CustomEmotion;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class EmotionMsgViewHolder extends MsgViewHolderWrapper {

    View layPicture;
    ImageView imgPicture;

    public EmotionMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public EmotionMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int sizeLevel,
                                MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected void initView() {
        super.initView();
        layPicture = view.findViewById(R.id.lay_picture);
        imgPicture = (ImageView) view.findViewById(R.id.img_picture);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_emotion_l, contentView, false) : flag == FLAG_RIGHT ? inflater
                .inflate(R.layout.recylcer_quanzi_chat_emotion_r, contentView, false) : null;
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        layPicture.setOnLongClickListener(onPicLongClickListener);

        // update data
        Chat msg = getMsgObj();

        // minimum size of the emotion picture
        int mImageWidth = 240;
        int mImageHeight = 240;

        Chat.EmotionInfo emotionInfo = null;
        if (!TextUtils.isEmpty(msg.content)) {

            emotionInfo = GsonUtils.fromJson(msg.content, Chat.EmotionInfo.class);

            // Both w and h must be non-zero to be used. For example, w=100, h=400 gives 240 by
            // 400, while w=0 keeps 240 by 240.
            if (emotionInfo != null && emotionInfo.w != 0 && emotionInfo.h != 0) {
                int tmpHeight = emotionInfo.h;
                int tmpWidth = emotionInfo.w;

                if (mImageHeight < tmpHeight) {
                    mImageHeight = tmpHeight;
                }
                if (mImageWidth < tmpWidth) {
                    mImageWidth = tmpWidth;
                }
            }
        }

        // The cast requires lay_picture to sit inside a LinearLayout, or it throws
        // ClassCastException. The params object is changed in place.
        LinearLayout.LayoutParams lpLayPicL = (LinearLayout.LayoutParams) layPicture.getLayoutParams();
        lpLayPicL.width = mImageWidth;
        lpLayPicL.height = mImageHeight;

        String picUrl = msg.fileurl;
        // A non-empty description means a built-in sticker. It is found by exact match in
        // EmotionUtil.sCustomEmotionList, the first match wins, and the default image is used if
        // nothing matches. The image is loaded on Glide's GIF path.
        if (emotionInfo != null && !TextUtils.isEmpty(emotionInfo.des)) {
            int resId = R.drawable.ic_chat_img_default_160;
            for (CustomEmotion emotion : EmotionUtil.sCustomEmotionList) {
                if (emotion.emotionDes.equals(emotionInfo.des)) {
                    resId = emotion.emotionResId;
                    break;
                }
            }
            Glide.with(getContext()).load(resId).asGif().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(
                    R.drawable.ic_chat_img_default_160).into(imgPicture);
        } else {
            // Without a description, the image comes from a thumbnail URL built from fileurl and
            // the computed size, so the request matches the bubble dimensions.
            Glide.with(getContext()).load(OSSAndroidUpload.getThumbnailResourceUrl(picUrl, mImageWidth, mImageHeight))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().placeholder(R.drawable.ic_chat_img_default_160).into(
                    imgPicture);
        }
    }

    /**
     * Returns true to consume the long press.
     */
    View.OnLongClickListener onPicLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };
}
