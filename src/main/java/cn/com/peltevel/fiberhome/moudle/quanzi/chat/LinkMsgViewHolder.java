/*
 * Renders a chat message whose content may be JSON describing a shared link. The message is shown
 * either as a text bubble with clickable links or as a card with a title, a digest and an optional
 * image. updateDisplay parses the content into linkModel and picks the form. The display methods
 * then attach the shared long-press listener and, for cards, a click that opens the link in the
 * browser. Text size follows the global font level.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.model.LinkModel;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class LinkMsgViewHolder extends MsgViewHolderWrapper {
    /**
     * Rebuilt from the bound message on each updateDisplay, so the card click always opens the
     * link of the current message.
     */
    private LinkModel linkModel;
    private Chat msg;

    private TextView txOriContent;
    TextView txTitle; //分享标题
    TextView txContent;   //分享内容
    ImageView shareImage; //分享图片
    ViewGroup shareBlock;
    /**
     * A long press on the text, the card or the title passes the bound message to the listener.
     * Returning true consumes the press, so no click follows it.
     */
    View.OnLongClickListener onShareLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (linkModel != null) {
                SystemUtils.openUrlInBrowser(getContext(), linkModel.url);
            }
        }
    };


    public LinkMsgViewHolder(int flag, View view, int fontSizeLevel, MsgViewListener listener) {
        super(flag, view, fontSizeLevel, listener);
    }

    public LinkMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int fontSIzeLevel, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, fontSIzeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // Only the left and right flags get a layout, and any other flag returns null.
        if (flag == FLAG_LEFT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_link_l, contentView, false);
        } else if (flag == FLAG_RIGHT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_link_r, contentView, false);
        } else
            return null;
    }


    @Override
    protected void initView() {
        super.initView();
        txTitle = (TextView) view.findViewById(R.id.link_title);
        shareImage = (ImageView) view.findViewById(R.id.link_image);
        txContent = (TextView) view.findViewById(R.id.link_digest);
        shareBlock = (ViewGroup) view.findViewById(R.id.link_block);
        txOriContent = (TextView) view.findViewById(R.id.tx_chatcontent);
    }

    /**
     * Font levels 1 to 5 map to 16, 18, 21, 24 and 30 sp. Any other level leaves the size from the
     * layout or from an earlier bind.
     */
    private void ajustTextSize(TextView tv) {
        int fontLevel = FontSizeManager.getIns().getFontSize();
        switch (fontLevel) {
            case 1:
                tv.setTextSize(16);
                break;
            case 2:
                tv.setTextSize(18);
                break;
            case 3:
                tv.setTextSize(21);
                break;
            case 4:
                tv.setTextSize(24);
                break;
            case 5:
                tv.setTextSize(30);
                break;
        }
    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        msg = getMsgObj();
        linkModel = GsonUtils.fromJson(msg.content, LinkModel.class);
        if (flag == FLAG_LEFT) {
            // Incoming messages become cards unless parsing failed or the type is 0 or 1.
            if (linkModel == null || linkModel.type == 0 || linkModel.type == 1) {
                //文本消息 使用超链接
                displayAsText();
            } else {
                //链接消息
                displayAsLink();
            }
        } else {
            // Outgoing messages also need a non-empty remark to become cards. For example, a
            // parsed type 2 with an empty remark is shown as text.
            if (!TextUtils.isEmpty(msg.remark) && linkModel != null && linkModel.type != 0 && linkModel.type != 1) {
                //链接消息
                displayAsLink();
            } else {
                //文本消息 使用超链接
                displayAsText();
            }
        }

    }

    private void displayAsText() {
        // If the content is not link JSON, the raw text is shown; otherwise only the model's url
        // is shown.
        String s = null == linkModel ? msg.content : linkModel.url;
        SuperLinker.setSuperLinkAttribute(getContext(), s, txOriContent);
        txOriContent.setOnLongClickListener(onShareLongClickListener);
        shareBlock.setVisibility(View.GONE);
        txOriContent.setVisibility(View.VISIBLE);
        ajustTextSize(txOriContent);
    }

    private void displayAsLink() {
        txOriContent.setVisibility(View.GONE);
        shareBlock.setVisibility(View.VISIBLE);
        shareBlock.setOnClickListener(onClickListener);
        shareBlock.setOnLongClickListener(onShareLongClickListener);
        txTitle.setOnLongClickListener(onShareLongClickListener);
        txTitle.setText(linkModel.title);  //分享标题
        txContent.setText(linkModel.digest); //分享描述
        // An empty image url hides the image view, so a picture from an earlier bind of this
        // holder is not left visible.
        if (!TextUtils.isEmpty(linkModel.imageUrl)) {
            shareImage.setVisibility(View.VISIBLE);
            // The second argument is true only for non-company groups. The placeholder shows until
            // loading ends, and the SOURCE strategy caches the downloaded original.
            String imgUrl = ResServer.getAbsResUrl(linkModel.imageUrl, isCompanyGroup ? false : true);
            Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_share_default).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop() //分享图片
                    .into(shareImage);
        } else {
            shareImage.setVisibility(View.GONE);
        }

        ajustTextSize(txTitle);
    }
}
