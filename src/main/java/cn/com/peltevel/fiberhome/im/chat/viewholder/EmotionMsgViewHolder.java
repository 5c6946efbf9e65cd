/*
 * Shows a sticker or emotion picture message from EmotionInfo JSON in the "msg_custom_content"
 * attribute. The picture box is sized to at least 240 by 240, grown to the message's own width and
 * height when both are non-zero. If the info's des text matches an entry in
 * EmotionUtil.sCustomEmotionList, that bundled drawable is loaded through Glide. Otherwise the
 * info's url is loaded. A long press on the box passes the message to the listener.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.CustomEmotion;
import cn.com.peltevel.fiberhome.moudle.emojiExpre.EmotionUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;

public class EmotionMsgViewHolder extends MsgViewHolderWrapper {

    // 表情图
    View layPicture;
    ImageView imgPicture;

    public EmotionMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);

    }

    public EmotionMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int size, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, size, msgViewListener);
    }

    @Override
    protected void initView() {
        super.initView();
        layPicture = view.findViewById(R.id.lay_picture);
        imgPicture = (ImageView) view.findViewById(R.id.img_picture);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_emotion_l, contentView, false)
                : (flag == FLAG_RIGHT ? (inflater.inflate(R.layout.recylcer_quanzi_chat_emotion_r, contentView, false)) : null);
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        layPicture.setOnLongClickListener(onPicLongClickListener);

        EMMessage msg = getMsgObj();
        // 宽高
        int mImageWidth = 240;
        int mImageHeight = 240;
        String content = msg.getStringAttribute("msg_custom_content", null);
        EaseMsgHelper.EmotionInfo emotionInfo = null;
        if (!TextUtils.isEmpty(content)) {
            emotionInfo = GsonUtils.fromJson(content, EaseMsgHelper.EmotionInfo.class);
            if(null != emotionInfo) {
                int tmpHeight = 0;
                int tmpWidth = 0;
                // If either dimension is zero, both temporary sizes stay 0 and the 240 defaults
                // are kept.
                if (emotionInfo != null && emotionInfo.w != 0 && emotionInfo.h != 0) {
                    tmpHeight = (int) ((double) emotionInfo.h);
                    tmpWidth = (int) ((double) emotionInfo.w);
                }
                // 取大的
                if (mImageHeight < tmpHeight) mImageHeight = tmpHeight;
                if (mImageWidth < tmpWidth) mImageWidth = tmpWidth;
            }
        }


        // The cast requires layPicture's parent to be a LinearLayout, otherwise it throws
        // ClassCastException; width and height here are in pixels.
        LinearLayout.LayoutParams lpLayPicL = (LinearLayout.LayoutParams) layPicture.getLayoutParams();
        lpLayPicL.width = mImageWidth;
        lpLayPicL.height = mImageHeight;

        String picUrl = null;
        //*** 获取图片URL
        if (null != emotionInfo) {
            picUrl = emotionInfo.url;
        }

        //*** 取图片资源
        if (null != emotionInfo && !TextUtils.isEmpty(emotionInfo.des)) {
            // This default is used when no bundled emotion has a matching description.
            int resId = R.drawable.ic_chat_img_default_160;
            for(CustomEmotion emotion : EmotionUtil.sCustomEmotionList) {
                // Each entry's emotionDes must be non-null or equals throws; the first match wins.
                if(emotion.emotionDes.equals(emotionInfo.des)) {
                    resId = emotion.emotionResId;
                    break;
                }
            }

            // When des is set, the local resource is loaded and any url in the info is ignored.
            Glide.with(getContext()).load(resId)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.ic_chat_img_default_160).into(imgPicture);
        } else {
            // picUrl is null when the attribute is empty or unparsable.
            Glide.with(getContext()).load(picUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().placeholder(R.drawable.ic_chat_img_default_160).into(imgPicture);
        }
    }

    View.OnLongClickListener onPicLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (null != msgViewListener) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };
}
