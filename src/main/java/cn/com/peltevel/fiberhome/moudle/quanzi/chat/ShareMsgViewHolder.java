/*
 * Renders a chat message whose content is a JSON share card, filling in its title, digest and
 * thumbnail, and opens the shared target when the card is tapped. updateDisplay parses the
 * content, fills the views, computes imgUrl and attaches both listeners to the card. The click
 * listener parses the same content again and routes first on targetType, then on targetSubType, to
 * a screen, a dialog, the browser or a toast. imgUrl is the only state the two share, so the
 * web-activity branch of a click uses the URL from the last updateDisplay call. Long presses are
 * handed to the MsgViewListener.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.ResponseShop;
import cn.com.peltevel.fiberhome.model.ShareModel;
import cn.com.peltevel.fiberhome.moudle.WebViewActivity;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.TopicActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.AnswerDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.KnowledgeArticleDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.LoveStudyActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.signin.QuanziSignStatisticsActivity;
import cn.com.peltevel.fiberhome.moudle.signin.SignDialogManager;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.ShareVideoDetailActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.OSSAndroidUpload;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;

public class ShareMsgViewHolder extends MsgViewHolderWrapper {

    TextView txTitle;
    TextView txContent;
    ImageView shareImage;
    LinearLayout shareBlock;
    TextView tx_chatcontent;

    public ShareMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel,msgViewListener);
    }

    public ShareMsgViewHolder(LayoutInflater inflater, ViewGroup parent, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(inflater, parent, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        // The left and right flags pick mirrored layouts; any other flag value returns null, so
        // only those two flags yield a view.
        return flag == FLAG_LEFT ?
                inflater.inflate(R.layout.recylcer_quanzi_chat_share_l, contentView, false) :
                flag == FLAG_RIGHT ?
                        inflater.inflate(R.layout.recylcer_quanzi_chat_share_r, contentView, false)
                        : null;
    }

    @Override
    protected void initView() {
        super.initView();
        // Both share layouts must contain these ids, because updateDisplay calls methods on
        // txTitle, txContent, shareImage and shareBlock without null checks.
        tx_chatcontent = (TextView) view.findViewById(R.id.tx_chatcontent);
        txTitle = (TextView) view.findViewById(R.id.share_title);
        shareImage = (ImageView) view.findViewById(R.id.share_image);
        txContent = (TextView) view.findViewById(R.id.share_digest);
        shareBlock = (LinearLayout) view.findViewById(R.id.share_block);
    }

    View.OnClickListener onShareClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The content is parsed again on each tap rather than cached, so the route follows
            // whatever message is bound to this holder at tap time; a null parse result makes the
            // tap do nothing.
            Chat msg = getMsgObj();
            ShareModel.QuanziShareModel quanziModel = GsonUtils.fromJson(msg.content, ShareModel.QuanziShareModel.class);
            if (null != quanziModel) {
                // For targetType 1, subtype 2 opens the atlas viewer only when isAtlas is also
                // set; for example, subtype 2 with isAtlas false falls through to the general
                // article screen in the last branch.
                if (quanziModel.targetType == 1) {//文章
                    if (quanziModel.targetSubType == 2 && quanziModel.isAtlas) {//图集
                        Bundle bundle = new Bundle();
                        bundle.putString("newsId", quanziModel.targetId);
                        bundle.putInt("position", 0);
                        bundle.putInt("position2", 0);
                        bundle.putBoolean("isOpenFromTuJi", true);
                        IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
                    } else if (quanziModel.targetSubType == 6) {//视频
                        Bundle bundle = new Bundle();
                        bundle.putString("newsId", quanziModel.targetId);
                        bundle.putInt("position", 0);
                        bundle.putBoolean("isAtlas", quanziModel.isAtlas);
                        bundle.putString("categoryid", quanziModel.targetCategory);
                        bundle.putInt("type", quanziModel.targetSubType);
                        IntentUtil.goToActivity(getContext(), ShareVideoDetailActivity.class, bundle);
                    } else if (quanziModel.targetSubType == 7) {//杂志
                        NewMagazineDetailActivity.startActivity(getContext(), quanziModel.targetId);
                    } else {//普通文章,普通图集
                        Bundle bundle = new Bundle();
                        bundle.putString("newsId", quanziModel.targetId);
                        bundle.putInt("position", 0);
                        bundle.putBoolean("isAtlas", quanziModel.isAtlas);
                        bundle.putString("categoryid", quanziModel.targetCategory);
                        bundle.putInt("type", quanziModel.targetSubType);
                        IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
                    }
                } else if (quanziModel.targetType == 2) {//活动
                    // Subtype 7 opens the order detail screen; the subtype is passed as the string
                    // extra typeid, the same way as in the general activity branch below.
                    if (quanziModel.targetSubType == 7) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", quanziModel.targetId);
                        bundle.putString("typeid", String.valueOf(quanziModel.targetSubType));
                        IntentUtil.goToActivity(getContext(), OrderDetailInfoActivity.class, bundle);
                    } else if (quanziModel.targetSubType == 8) {//网页活动
                        // The web activity screen takes a ResponseShop.ObjList, so the share
                        // fields are copied into one; imgurl comes from the imgUrl field set by
                        // updateDisplay, not from the model.
                        ResponseShop.ObjList data = new ResponseShop.ObjList();
                        data.id = quanziModel.id;
                        data.activityid = quanziModel.targetId;
                        data.imgurl = imgUrl;
                        data.name = quanziModel.title;
                        data.detailurl = quanziModel.detailurl;
                        data.canshare = quanziModel.canshare;
                        WebViewActivity.startActivity(getContext(), data, true, true, true);
                    } else {//活动
                        Bundle bundle = new Bundle();
                        bundle.putString("activityId", quanziModel.targetId);
                        bundle.putString("typeid", String.valueOf(quanziModel.targetSubType));
                        IntentUtil.goToActivity(getContext(), ActivityDetailInfoActivity.class, bundle);
                    }
                } else if (quanziModel.targetType == 5) {//组织
                    DepartmentActivity.toActivity(getContext(), quanziModel.targetId, quanziModel.orgid);
                } else if (quanziModel.targetType == 6) {
                    MagazineDetailActivity.startActivity(getContext(), quanziModel.targetId, null, true);
                } else if (quanziModel.targetType == 7) {//精彩内容
                    // Types 7 and 10 map the same subtypes to the same screens: 1 question, 3
                    // answer (keyed by answerId rather than targetId), 2 article and 4 topic. Type
                    // 10 also passes an extra true flag to every screen except the article one,
                    // and unknown subtypes show a toast.
                    if (quanziModel.targetSubType == 1) {//问答
                        QuestionDetailActivity.toActivity(getContext(), quanziModel.targetId, false);
                    } else if (quanziModel.targetSubType == 3) {//回答
                        AnswerDetailsActivity.toActivity(getContext(), quanziModel.answerId, false);
                    } else if (quanziModel.targetSubType == 2) {//文章
                        KnowledgeArticleDetailActivity.toActivity(getContext(), quanziModel.targetId);
                    } else if (quanziModel.targetSubType == 4) {//话题
                        TopicActivity.startActivity(getContext(), quanziModel.targetId);
                    } else {
                        ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
                    }
                } else if (quanziModel.targetType == 8) {//爱学习
                    if (quanziModel.targetSubType == 1 || quanziModel.targetSubType == 2) {
                        // Subtypes 1 and 2 both open the learning screen from detailurl; targetId
                        // is not used here.
                        LoveStudyActivity.startActivity(getContext(), quanziModel.detailurl, false, true);
                    } else {
                        ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
                    }
                } else if (quanziModel.targetType == 9) {//签到
                    // For sign-in shares, subtypes 4, 5 and 6 show dialogs built from the content
                    // string, with 5 also getting imageUrl, while subtype 7 opens a statistics
                    // screen.
                    if (quanziModel.targetSubType == 4) {
                        SignDialogManager.showSignRecordDialog(getContext(), quanziModel.content);
                    } else if (quanziModel.targetSubType == 5) {
                        SignDialogManager.showSignTrailDialog(getContext(), quanziModel.content, quanziModel.imageUrl);
                    } else if (quanziModel.targetSubType == 6) {
                        SignDialogManager.showSignRankDialog(getContext(), quanziModel.content);
                    } else if (quanziModel.targetSubType == 7) {//签到统计
                        Log.i("TAG", "strJson = " + quanziModel.content);
                        // Here the model's content is itself JSON. If it does not parse, the tap
                        // is ignored; otherwise its createDate, groupId and groupName are passed
                        // as extras together with isShare set to true.
                        QuanziSignStatisticsActivity.ShareQuanSignInfo shareQuanSignInfo = GsonUtils.fromJson(quanziModel.content, QuanziSignStatisticsActivity.ShareQuanSignInfo.class);
                        if (shareQuanSignInfo == null) {
                            return;
                        }
                        Intent intent = new Intent(getContext(), QuanziSignStatisticsActivity.class);
                        intent.putExtra("createDate", shareQuanSignInfo.createDate);
                        intent.putExtra("groupId", shareQuanSignInfo.groupId);
                        intent.putExtra("groupName", shareQuanSignInfo.groupName);
                        intent.putExtra("isShare", true);
                        Context context = getContext();
                        context.startActivity(intent);
                    } else {
                        ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
                    }
                } else if (quanziModel.targetType == 10) {//精彩内容
                    if (quanziModel.targetSubType == 1) {//问答
                        QuestionDetailActivity.toActivity(getContext(), quanziModel.targetId, false, true);
                    } else if (quanziModel.targetSubType == 3) {//回答
                        AnswerDetailsActivity.toActivity(getContext(), quanziModel.answerId, false, true);
                    } else if (quanziModel.targetSubType == 2) {//文章
                        KnowledgeArticleDetailActivity.toActivity(getContext(), quanziModel.targetId);
                    } else if (quanziModel.targetSubType == 4) {//话题
                        TopicActivity.startActivity(getContext(), quanziModel.targetId, true);
                    } else {
                        ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
                    }
                } else {
                    // Any other targetType falls back to url: a non-empty url opens in the
                    // external browser, and an empty one shows the same toast as unknown subtypes.
                    if (!TextUtils.isEmpty(quanziModel.url)) {
                        SystemUtils.openUrlInBrowser(getContext(), quanziModel.url);
                    } else {
                        ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
                    }
                }
            }
        }
    };


    View.OnLongClickListener onShareLongClickListener=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so the click listener does not also fire for
            // it; the message goes to the listener only when one was supplied.
            if (msgViewListener != null){
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    /**
     * Holds the thumbnail URL computed by updateDisplay, which the click listener reads back for
     * web-activity shares; it keeps whatever the last bind produced.
     */
    private String imgUrl;
    @Override
    public void updateDisplay() {
        super.updateDisplay();
        // The listeners are set on every bind because the holder is reused for different messages;
        // both read getMsgObj() when the event fires.
        shareBlock.setOnClickListener(onShareClickListener);
        shareBlock.setOnLongClickListener(onShareLongClickListener);

        Chat msg = getMsgObj();
        ShareModel.QuanziShareModel quanziModel = GsonUtils.fromJson(msg.content, ShareModel.QuanziShareModel.class);
        // When the content is not a parseable share, a placeholder model with a fixed title, an
        // empty digest and a relative image path is shown, so the card still renders.
        if (null == quanziModel) {
            quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.title = "测试分享";
            quanziModel.digest = "";
            quanziModel.imageUrl = "/a/b.png";
        }
        txTitle.setText(quanziModel.title);
        txContent.setText(quanziModel.digest);
        // An imageUrl that already has a query string is used as is. Otherwise it is made absolute
        // through ResServer (the second argument is true unless isCompanyGroup) and turned into a
        // 60dp by 60dp thumbnail URL; an empty imageUrl also takes this second path.
        if (!TextUtils.isEmpty(quanziModel.imageUrl) && quanziModel.imageUrl.contains("?")) {
            imgUrl = quanziModel.imageUrl;
        } else {
            imgUrl = OSSAndroidUpload.getThumbnailPicUrl(ResServer.getAbsResUrl(quanziModel.imageUrl, !isCompanyGroup), BaseUtils.dip(60), BaseUtils.dip(60));
        }

        // Sign-in shares (targetType 9) replace the URL computed above with a user head thumbnail
        // and use the avatar placeholder; all other types use the generic share placeholder while
        // loading or on failure.
        if(quanziModel.targetType==9){
            imgUrl = ResServer.getUserHeadThumbnail(quanziModel.imageUrl);
            Glide.with(getContext()).load(imgUrl
            ).placeholder(R.drawable.default_touxiang).crossFade().centerCrop().into(shareImage);
        }else {
            Glide.with(getContext()).load(imgUrl
            ).placeholder(R.drawable.ic_share_default).crossFade().centerCrop().into(shareImage);
        }


        ajustTextSize();
    }


    /**
     * Maps the global font level 1 to 5 onto title sizes 16, 18, 21, 24 and 30
     * (TextView.setTextSize(float) uses sp). Any other level leaves the title at its current size,
     * and the digest is never resized.
     */
    private void ajustTextSize() {
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                txTitle.setTextSize(16);
                break;
            case 2:
                txTitle.setTextSize(18);
                break;
            case 3:
                txTitle.setTextSize(21);
                break;
            case 4:
                txTitle.setTextSize(24);
                break;
            case 5:
                txTitle.setTextSize(30);
                break;
        }
    }


}
