/*
 * Displays a message either as plain text with clickable links or as a shared-link card with
 * title, digest and optional image. updateDisplay parses a LinkModel from the "msg_custom_content"
 * attribute and stores it and the message in fields. displayAsText, displayAsLink and the click
 * listener read those fields, so they reflect the latest update. Text size follows the level
 * reported by FontSizeManager. Long presses on the text or card forward the message to the
 * listener.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.SuperLinker;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.SystemUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class LinkMsgViewHolder extends MsgViewHolderWrapper {

    ViewGroup shareBlock;
    TextView txTitle;
    ImageView shareImage;
    TextView txContent;

    private TextView txOriContent;

    public LinkMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public LinkMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int size, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, size, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_link_l, contentView, false)
                : (flag == FLAG_RIGHT ? (inflater.inflate(R.layout.recylcer_quanzi_chat_link_r, contentView, false)) : null);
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
     * setTextSize takes sp: level 3 gives 21sp, level 5 gives 30sp, and any level outside 1 to 5
     * leaves the current size unchanged.
     */
    private void ajustTextSize(TextView view) {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                view.setTextSize(16);
                break;
            case 2:
                view.setTextSize(18);
                break;
            case 3:
                view.setTextSize(21);
                break;
            case 4:
                view.setTextSize(24);
                break;
            case 5:
                view.setTextSize(30);
                break;
            default:
                break;
        }
    }

    /**
     * Both fields are overwritten by every updateDisplay and must be set before either display
     * method or onClickListener runs.
     */
    private EMMessage msg;
    private EaseMsgHelper.LinkModel linkModel;

    @Override
    public void updateDisplay() {
        super.updateDisplay();

        msg = getMsgObj();

        String content = msg.getStringAttribute("msg_custom_content", null);
        linkModel = GsonUtils.fromJson(content, EaseMsgHelper.LinkModel.class);

        if (flag == FLAG_LEFT) {
            // A null model or type 0 or 1 shows plain text; any other type, for example 2, shows
            // the card.
            if (linkModel == null || linkModel.type == 0 || linkModel.type == 1) {
                displayAsText();
            } else {
                displayAsLink();
            }
        } else {
            if (linkModel == null || linkModel.type == 0 || linkModel.type == 1) {
                displayAsText();
            } else {
                displayAsLink();
            }
        }
    }

    private void displayAsText() {
        // The cast requires a text message body, otherwise it throws ClassCastException.
        EMTextMessageBody txtBody = (EMTextMessageBody) msg.getBody();
        // With a parsed model, its url is shown instead of the body text, and SuperLinker turns it
        // into a link.
        String content = null == linkModel ? txtBody.getMessage() : linkModel.url;
        //*** 设置超链
        SuperLinker.setSuperLinkAttribute(getContext(), content, txOriContent);
        //*** 分享文本显示
        txOriContent.setOnLongClickListener(onShareLongClickListener);
        // Each display method sets both visibilities, because one holder can switch between text
        // and card across updates.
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
        // linkModel is non-null here, since updateDisplay calls displayAsLink only when it parsed.
        txTitle.setText(linkModel.title);
        txContent.setText(linkModel.digest);

        if (!TextUtils.isEmpty(linkModel.imageUrl)) {
            shareImage.setVisibility(View.VISIBLE);
            // The second argument is true unless isCompanyGroup is set.
            String imgUrl = ResServer.getAbsResUrl(linkModel.imageUrl, isCompanyGroup ? false : true);
            Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_share_default).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(shareImage);
        } else {
            // Hiding the image keeps a previous card's picture from showing when this link has
            // none.
            shareImage.setVisibility(View.GONE);
        }

        // Only the title follows the font level; the digest keeps its layout size.
        ajustTextSize(txTitle);
    }

    View.OnLongClickListener onShareLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (null != msgViewListener) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Uses the model from the latest updateDisplay; a null model makes a tap do nothing.
            if (null != linkModel) {
                SystemUtils.openUrlInBrowser(getContext(), linkModel.url);
            }
        }
    };
}
