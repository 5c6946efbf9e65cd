/*
 * Renders a shared-content card in a chat message and routes taps on it to the matching screen.
 * The card data is a JSON string stored in the message's "msg_custom_content" attribute.
 * updateDisplay parses it to fill the title, digest and image, and the click listener parses it
 * again to choose a destination from targetType and then targetSubType. initView must run before
 * updateDisplay, because updateDisplay uses the views initView looks up without checking them for
 * null. The imgUrl field links the two paths: updateDisplay sets it and the click handler reads it
 * when it builds the shop web-view data.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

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
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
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
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;

/**
 * 分享卡片消息
 */
public class ShareMsgViewHolder extends MsgViewHolderWrapper {

	/**
	 * Image address computed during the latest updateDisplay call; the click handler reads it
	 * later, so it reflects the most recently bound message rather than a fresh parse.
	 */
	private String imgUrl;
	private String name;
	
    public ShareMsgViewHolder(LayoutInflater layoutInflater,
                              ViewGroup viewGroup, int flag, int sizeLevel,
                              MsgViewListener msgViewListener) {
        super(layoutInflater, viewGroup, flag, sizeLevel, msgViewListener);
    }

    public ShareMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    TextView txTitle;
    ImageView shareImage;
    TextView txContent;


    LinearLayout shareBlock;
    TextView tx_chatcontent;

    @Override
    protected View inflateLayout(LayoutInflater layoutInflater) {
    	// Picks the left or right card layout from flag; any other flag value produces no view.
    	if(flag == FLAG_LEFT){
    		return layoutInflater.inflate(R.layout.recylcer_quanzi_chat_share_l, contentView, false);
    	}else if(flag == FLAG_RIGHT){
    		return layoutInflater.inflate(R.layout.recylcer_quanzi_chat_share_r, contentView, false);
    	}
    	return null;
    }

    @Override
    protected void initView() {
        super.initView();
        tx_chatcontent=(TextView)view.findViewById(R.id.tx_chatcontent);

        // updateDisplay uses txTitle, txContent, shareImage and shareBlock without null checks, so
        // both card layouts must contain these ids.
        txTitle = (TextView)view.findViewById(R.id.share_title);
        shareImage = (ImageView) view.findViewById(R.id.share_image);
        txContent = (TextView) view.findViewById(R.id.share_digest);

        shareBlock = (LinearLayout) view.findViewById(R.id.share_block);
    }

    private void ajustTextSize(){
        // Maps the global font level to a title size in sp, for example level 3 gives 21sp and
        // level 5 gives 30sp; any other level leaves the title at whatever size it already had.
        switch(FontSizeManager.getIns().getFontSize()){
            case 1:
                txTitle.setTextSize(16f);
                break;
            case 2:
                txTitle.setTextSize(18f);
                break;
            case 3:
                txTitle.setTextSize(21f);
                break;
            case 4:
                txTitle.setTextSize(24f);
                break;
            case 5:
                txTitle.setTextSize(30f);
                break;
            default:
                break;
        }
    }
    @Override
    public void updateDisplay() {
        super.updateDisplay();

        // The listeners call getMsgObj() when they fire, so they act on whichever message is bound
        // at tap time, not on the message present when they were attached.
        shareBlock.setOnClickListener(onShareClickListener);
        shareBlock.setOnLongClickListener(onShareLongClickListener);
        // A missing attribute gives an empty string, and that string goes through the same parse
        // as real content.
        String content = getMsgObj().getStringAttribute("msg_custom_content", "");
        ShareModel.QuanziShareModel quanziModel = GsonUtils.fromJson(content, ShareModel.QuanziShareModel.class);
        // When parsing yields null, a placeholder model with a fixed title, an empty digest and a
        // fixed image path is shown instead, so the card never keeps text from an earlier bind.
        if (quanziModel == null) {
            quanziModel = new ShareModel.QuanziShareModel();
            quanziModel.title = "测试分享";
            quanziModel.digest = "";
            quanziModel.imageUrl = "/a/b.png";
        }

        txTitle.setText(quanziModel.title);
        txContent.setText(quanziModel.digest);

        if (quanziModel.imageUrl != null && quanziModel.imageUrl.contains("?")) {
            imgUrl = quanziModel.imageUrl;
        } else {
            imgUrl = quanziModel.imageUrl;
        }
        // 签到类分享显示用户头像
        if (quanziModel.targetType == 9) {
            imgUrl = ResServer.getUserHeadThumbnail(quanziModel.imageUrl);
            Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_default_avatar).crossFade().centerCrop().into(shareImage);
        } else {
            Glide.with(getContext()).load(imgUrl).placeholder(R.drawable.ic_share_default).crossFade().centerCrop().into(shareImage);
        }
        ajustTextSize();
    }

    /**
     * Parses the content again on every tap. If the parse yields null, the tap does nothing.
     * Otherwise it branches on targetType first and on targetSubType inside each type.
     */
    View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = getMsgObj().getStringAttribute("msg_custom_content", "");

            ShareModel.QuanziShareModel quanziModel = GsonUtils.fromJson(content, ShareModel.QuanziShareModel.class);
            if (quanziModel == null) {
                return;
            }
            // For type 1, subtype 2 with isAtlas opens the atlas viewer, subtype 6 opens the video
            // page and subtype 7 opens the magazine page. Any other subtype, including 2 without
            // isAtlas, opens the info-detail page with the same bundle keys as the video page.
            if (quanziModel.targetType == 1) {
                if(quanziModel.targetSubType==2&&quanziModel.isAtlas){//如果是图集，走图集流程
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", quanziModel.targetId);
                    bundle.putInt("position", 0);
                    bundle.putInt("position2", 0);
                    bundle.putBoolean("isOpenFromTuJi", true);
                    IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
                }else if(quanziModel.targetSubType==6){//视频分享则跳转到视频详情
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", quanziModel.targetId);
                    bundle.putInt("position", 0);
                    bundle.putBoolean("isAtlas", quanziModel.isAtlas);
                    bundle.putString("categoryid", quanziModel.targetCategory);
                    bundle.putInt("type", quanziModel.targetSubType);
                    IntentUtil.goToActivity(getContext(), ShareVideoDetailActivity.class,
                            bundle);
                } else if (quanziModel.targetSubType == 7) {//杂志类型
                    NewMagazineDetailActivity.startActivity(getContext(), quanziModel.targetId);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("newsId", quanziModel.targetId);
                    bundle.putInt("position", 0);
                    bundle.putBoolean("isAtlas", quanziModel.isAtlas);
                    bundle.putString("categoryid", quanziModel.targetCategory);
                    bundle.putInt("type", quanziModel.targetSubType);
                    IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class,
                            bundle);
                }
            }
            else if (quanziModel.targetType == 2) {
                //活动订单跳转
                if(quanziModel.targetSubType==7){
                    Bundle bundle = new Bundle();
                    bundle.putString("activityId", quanziModel.targetId);
                    bundle.putString("typeid", String.valueOf(quanziModel.targetSubType));
                    IntentUtil.goToActivity(getContext(), OrderDetailInfoActivity.class,
                            bundle);
                } else if (quanziModel.targetSubType == 8) {
                    // Subtype 8 opens a web view built from a ResponseShop.ObjList filled from the
                    // card. Its imgurl comes from the imgUrl field set in updateDisplay, not from
                    // this parse.
                    ResponseShop.ObjList data = new ResponseShop.ObjList();
                    data.id = quanziModel.id;
                    data.activityid = quanziModel.targetId;
                    data.imgurl = imgUrl;
                    data.name = quanziModel.title;
                    data.detailurl = quanziModel.detailurl;
                    data.canshare = quanziModel.canshare;
                    WebViewActivity.startActivity(getContext(), data, true, true, true);
                } else {
                    // Any other type-2 subtype opens the activity detail page, with the subtype
                    // passed as text; for example, 3 becomes "3".
                    Bundle bundle = new Bundle();
                    bundle.putString("activityId", quanziModel.targetId);
                    bundle.putString("typeid", String.valueOf(quanziModel.targetSubType));
                    IntentUtil.goToActivity(getContext(), ActivityDetailInfoActivity.class,
                            bundle);
                }
            }
            else if (quanziModel.targetType == 5){
                // Type 5 needs both targetId and orgid to open the department screen.
                DepartmentActivity.toActivity(getContext(), quanziModel.targetId, quanziModel.orgid);
            }
            //杂志跳转
            else if (quanziModel.targetType == 6){
                MagazineDetailActivity.startActivity(getContext(), quanziModel.targetId, null, true);
            }
            //知识库跳转
            else if (quanziModel.targetType == 7){
                // Answers (subtype 3) are addressed by answerId, while questions, articles and
                // topics use targetId. An unknown subtype shows the upgrade toast and does not
                // fall back to url.
                if (quanziModel.targetSubType == 1) {//问答
                    QuestionDetailActivity.toActivity(getContext(), quanziModel.targetId, false);
                } else if (quanziModel.targetSubType == 3) {//答案
                    AnswerDetailsActivity.toActivity(getContext(), quanziModel.answerId, false);
                }else if(quanziModel.targetSubType == 2) {//文章
                    KnowledgeArticleDetailActivity.toActivity(getContext(), quanziModel.targetId);
                } else if (quanziModel.targetSubType == 4) {//话题
                    TopicActivity.startActivity(getContext(), quanziModel.targetId);
                } else {
                    ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
                }
            } else if (quanziModel.targetType == 8) {//爱学习
                // Subtypes 1 and 2 open the same page, loading detailurl instead of targetId.
                if (quanziModel.targetSubType == 1 || quanziModel.targetSubType == 2) {
                        LoveStudyActivity.startActivity(getContext(), quanziModel.detailurl, false, true);
                } else {
                    ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
                }
            } else if (quanziModel.targetType == 9) {//圈子签到
                if (quanziModel.targetSubType == 4) {//签到记录
                    // Each sign-in dialog receives the raw content payload; the trail dialog also
                    // receives imageUrl.
                    SignDialogManager.showSignRecordDialog(getContext(), quanziModel.content);
                } else if (quanziModel.targetSubType == 5) {//签到轨迹
                    SignDialogManager.showSignTrailDialog(getContext(), quanziModel.content, quanziModel.imageUrl);
                } else if (quanziModel.targetSubType == 6) {//签到排行榜
                    SignDialogManager.showSignRankDialog(getContext(), quanziModel.content);
                } else if (quanziModel.targetSubType == 7) {//签到统计
                    Log.i("TAG", "strJson = " + quanziModel.content);
                    // For statistics, content is itself a JSON string that is parsed a second
                    // time. If that parse yields null, the tap ends silently without a toast.
                    QuanziSignStatisticsActivity.ShareQuanSignInfo shareQuanSignInfo = GsonUtils.fromJson(quanziModel.content, QuanziSignStatisticsActivity.ShareQuanSignInfo.class);
                    if (shareQuanSignInfo == null) {
                        return;
                    }
                    Intent intent = new Intent(getContext(), QuanziSignStatisticsActivity.class);
                    intent.putExtra("createDate", shareQuanSignInfo.createDate);
                    intent.putExtra("groupId", shareQuanSignInfo.groupId);
                    intent.putExtra("groupName", shareQuanSignInfo.groupName);
                    intent.putExtra("isShare", true);//表明跳转方式
                    getContext().startActivity(intent);
                } else {
                    ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
                }
            }
            else if (quanziModel.targetType == 10 && quanziModel.targetSubType == 3) {
                AnswerDetailsActivity.toActivity(getContext(), quanziModel.answerId, false, true);
            } else if (quanziModel.targetType == 10 && quanziModel.targetSubType == 1) {
                QuestionDetailActivity.toActivity(getContext(), quanziModel.targetId, false, true);
            } else if (quanziModel.targetType == 10 && quanziModel.targetSubType == 2) {
                KnowledgeArticleDetailActivity.toActivity(getContext(), quanziModel.targetId);
            } else if (quanziModel.targetType == 10 && quanziModel.targetSubType == 4) {
                TopicActivity.startActivity(getContext(), quanziModel.targetId, true);
            } else if (quanziModel.targetType == 10) {
                ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
            } else if (!TextUtils.isEmpty(quanziModel.url)) {
                SystemUtils.openUrlInBrowser(getContext(), quanziModel.url);
            }else{
                ToastUtil.showShort("不能识别此消息, 亲要升级版本哦。");
            }
        }
    };

    View.OnLongClickListener onShareLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger lifts.
            return true;
        }
    };

}
