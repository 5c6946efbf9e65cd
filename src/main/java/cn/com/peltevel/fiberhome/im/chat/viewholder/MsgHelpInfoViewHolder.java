/*
 * Renders a chat card for three custom message types, and handles taps on it. Type 13 is a shared
 * help item with an optional image (HelpMessageExt), type 15 is a task notice and type 26 is a
 * party fee notice. initView looks up the card views once and records the description's layout
 * max-lines. updateDisplay fills those views from the bound message on every bind, and the click
 * listener parses the same message again when tapped to pick a detail screen. Holders are reused,
 * so properties one branch changes, such as max lines, gravity and image visibility, stay on the
 * views until a later branch sets them again.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.im.bean.TaskNotify;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.module.EaseMsgHelper;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.party.partymembershipdues.PartyDuesActivity;
import cn.com.peltevel.fiberhome.moudle.party.partymembershipdues.PartyPayDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.PartyTaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.TaskDetailActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.moudle.zixun.ShareVideoDetailActivity;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.SystemUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;

public class MsgHelpInfoViewHolder extends MsgViewHolderWrapper {

    private TextView helpTitleTV;
    private View shareBlock;
    private ImageView infoIV;
    private TextView infoTitleTV;
    private TextView infoDesTV;
    /**
     * Max lines the layout gives the description, read once in initView so that type 13 can
     * restore it after a type 26 bind has set it to unlimited.
     */
    private int defaultDesMaxLines;

    public MsgHelpInfoViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public MsgHelpInfoViewHolder(LayoutInflater layoutInflater, ViewGroup contentView, int flag, int sizeLevel, MsgViewListener msgViewListener) {
        super(layoutInflater, contentView, flag, sizeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater layoutInflater) {
        // Left and right use separate layouts, and both must contain every id that initView looks
        // up; any other flag, including FLAG_MIDDLE, yields no view.
        if (flag == MsgViewHolder.FLAG_LEFT)
            return layoutInflater.inflate(R.layout.recylcer_quanzi_chat_helpinfo, contentView, false);
        else if (flag == MsgViewHolder.FLAG_RIGHT)
            return layoutInflater.inflate(R.layout.recylcer_quanzi_chat_helpinfo_r, contentView, false);
        return null;
    }

    @Override
    protected void initView() {
        // Calls the parent first, then finds this card's views; getMaxLines must be read here,
        // before any bind changes it, or the layout's own value is lost.
        super.initView();
        helpTitleTV = (TextView) view.findViewById(R.id.help_title);
        infoTitleTV = (TextView) view.findViewById(R.id.info_title);
        infoDesTV = (TextView) view.findViewById(R.id.info_des);
        defaultDesMaxLines = infoDesTV.getMaxLines();
        infoIV = (ImageView) view.findViewById(R.id.info_image);
        shareBlock = view.findViewById(R.id.share_block);

    }

    @Override
    public void updateDisplay() {
        super.updateDisplay();
        //内容外层
        shareBlock.setOnClickListener(onClickListener);
        shareBlock.setOnLongClickListener(onLongClickListener);

        EMMessage msg = getMsgObj();
        // The local type code picks the branch; codes other than 13, 15 and 26 change nothing here
        // beyond what super.updateDisplay does.
        int contenttype = EaseMsgHelper.convertMsgType2Local(msg);

        // Each type parses its own payload. If parsing gives null, a task notice clears the
        // card; the other types keep whatever the previous bind left in it.
        if (contenttype == 13) {
            Chat.HelpMessageExt messageExt = EaseMsgHelper.getCustomContent(getMsgObj(), Chat.HelpMessageExt.class);
            if (messageExt != null) {
                helpTitleTV.setText(messageExt.content);
                infoTitleTV.setText(messageExt.title);
                // Restore the layout's line limit, since an earlier type 26 bind on this reused
                // view may have lifted it.
                infoDesTV.setMaxLines(defaultDesMaxLines);
                // A null or empty digest clears the text, so a reused view does not keep an older
                // summary.
                if (!TextUtils.isEmpty(messageExt.digest))
                    infoDesTV.setText(messageExt.digest);
                else
                    infoDesTV.setText("");

                // Only the first entry of the image array is shown; a null or empty array hides
                // the image.
                if (messageExt.imageUrl != null && messageExt.imageUrl.length > 0) {
                    infoIV.setVisibility(View.VISIBLE);
                    // ResServer turns the first image path into a full URL; the second argument is
                    // true only outside company groups.
                    String imageUrl = ResServer.getAbsResUrl(messageExt.imageUrl[0], isCompanyGroup ? false : true);
                    // Glide caches the original source data on disk, shows ic_share_default until
                    // the load finishes, and centre-crops the result to fill the view.
                    Glide.with(getContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().centerCrop().placeholder(R.drawable.ic_share_default).into(infoIV);
                } else
                    infoIV.setVisibility(View.GONE);
            }
        } else if (contenttype == 15) {

            // Reads the raw custom content string and parses it with Gson into the TaskNotify
            // bean, while the click handler parses Chat.TaskNotify for the same type.
            String msgContent = EaseMsgHelper.getCustomContent(msg);

            TaskNotify taskNotify = GsonUtils.fromJson(msgContent, TaskNotify.class);
            if (taskNotify != null) {
                helpTitleTV.setText(taskNotify.content);
                infoTitleTV.setText(taskNotify.taskname);
                // None of the other branches resets this gravity, so it stays on the reused view.
                infoDesTV.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                // enddate goes through DateUtil.stringToDateSec and is formatted with the pattern
                // MM月dd日 HH:mm plus a deadline suffix; an end of 5 March 18:30 shows as 03月05日
                // 18:30 截止.
                infoDesTV.setText(DateUtil.getFormatDate(DateUtil.stringToDateSec(taskNotify.enddate), "MM月dd日 HH:mm") + " 截止");
                // Cancel any Glide request still loading into this view from an earlier bind;
                // otherwise it could finish later and replace the fixed task icon.
                Glide.clear(infoIV);
                infoIV.setVisibility(View.VISIBLE);
                infoIV.setImageResource(R.drawable.ic_party_rect);
            } else {
                helpTitleTV.setText("");
                infoTitleTV.setText("");
                infoDesTV.setText("");
                // On a failed parse the texts and image are cleared, but image visibility is left
                // as it was.
                Glide.clear(infoIV);
                infoIV.setImageDrawable(null);
            }
        } else if (contenttype == 26) {
            Chat.PartyFee partyFee = EaseMsgHelper.getCustomContent(msg, Chat.PartyFee.class);
            if (partyFee == null) return;
            helpTitleTV.setText("党费缴纳");
            // The fee card has no image, and its heading is fixed text rather than a value from
            // the payload.
            infoIV.setVisibility(View.GONE);
            // Lift the line limit so that the whole fee content shows; a type 13 bind puts the
            // default back.
            infoDesTV.setMaxLines(Integer.MAX_VALUE);
            infoDesTV.setText(partyFee.content);
            infoTitleTV.setText(partyFee.title);
        }
    }

    /**
     * Picks where a tap on the card goes by parsing the bound message again at click time; if
     * parsing gives null, nothing happens.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EMMessage msg = getMsgObj();
            int contenttype = EaseMsgHelper.convertMsgType2Local(msg);
            if (contenttype == 13) {
                Chat.HelpMessageExt messageExt = EaseMsgHelper.getCustomContent(msg, Chat.HelpMessageExt.class);
                if (messageExt != null) {
                    //判断当前是否有权查看企业
                    if (UserSession.session().canEnterCompany(messageExt.companyId)) {
                        NewInfo newInfo = messageExt.info;
                        // With an info object, the target is news (targetType 1) or an activity or
                        // order (targetType 2). Without one, only a link (3) or a magazine (4)
                        // opens. Any other combination does nothing.
                        if (newInfo != null) {
                            if (messageExt.targetType == 1) { //资讯
                                // Info type 2 marked as an atlas opens the gallery at its first
                                // item; an atlas flag on any other type falls through to the video
                                // or plain news case.
                                if (newInfo.type == 2 && newInfo.isAtlas) { //图集
                                    Bundle bundle = new Bundle();
                                    bundle.putString("newsId", messageExt.targetId);
                                    bundle.putInt("position", 0);
                                    bundle.putInt("position2", 0);
                                    bundle.putBoolean("isOpenFromTuJi", true);
                                    IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
                                } else if (newInfo.type == 6) { //视频
                                    Bundle bundle = new Bundle();
                                    bundle.putString("newsId", messageExt.targetId);
                                    bundle.putInt("position", 0);
                                    bundle.putBoolean("isAtlas", newInfo.isAtlas);
                                    bundle.putString("categoryid", newInfo.categoryId);
                                    bundle.putInt("type", newInfo.type);
                                    IntentUtil.goToActivity(getContext(), ShareVideoDetailActivity.class, bundle);
                                } else { //普通资讯
                                    Bundle bundle = new Bundle();
                                    bundle.putString("newsId", messageExt.targetId);
                                    bundle.putInt("position", 0);
                                    bundle.putBoolean("isAtlas", newInfo.isAtlas);
                                    bundle.putString("categoryid", newInfo.categoryId);
                                    bundle.putInt("type", newInfo.type);
                                    IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
                                }
                            } else if (messageExt.targetType == 2) { //活动和订单
                                // The order and activity screens both receive the target id under
                                // activityId and the info type as a string; type 7 gives typeid
                                // "7".
                                if (newInfo.type == 7) { //订单
                                    Bundle bundle = new Bundle();
                                    bundle.putString("activityId", messageExt.targetId);
                                    bundle.putString("typeid", String.valueOf(newInfo.type));//判断是活动还是订单
                                    IntentUtil.goToActivity(getContext(), OrderDetailInfoActivity.class, bundle);
                                } else { //活动
                                    Bundle bundle = new Bundle();
                                    bundle.putString("activityId", messageExt.targetId);
                                    bundle.putString("typeid", String.valueOf(newInfo.type));//判断是活动还是订单
                                    IntentUtil.goToActivity(getContext(), ActivityDetailInfoActivity.class, bundle);
                                }
                            }
                        } else {
                            if (messageExt.targetType == 3) { //链接，用浏览器打开
                                SystemUtils.openUrlInBrowser(getContext(), messageExt.url);
                            }  else if (messageExt.targetType == 4) { //杂志
                                NewMagazineDetailActivity.startActivity(getContext(), messageExt.targetId);
                            }
                        }
                    } else {
                        ToastUtil.showShort("当前企业无法查看");
                    }
                }
            } else if (contenttype == 15) {
                Chat.TaskNotify taskNotify = EaseMsgHelper.getCustomContent(msg, Chat.TaskNotify.class);
                if (taskNotify == null) return;
                // When isnew is 1, the party task screen opens with the task id as an int, so
                // taskid must be a decimal integer string or parseInt throws
                // NumberFormatException. Other values open the task screen with the string ids.
                if (taskNotify.isnew == 1) {
                    PartyTaskDetailActivity.startAct(getContext(), Integer.parseInt(taskNotify.taskid), taskNotify.topicid, taskNotify.partyid, taskNotify.issend, taskNotify.level);
                } else {
                    TaskDetailActivity.toActivity(getContext(), taskNotify.taskid, taskNotify.usertaskid);
                }
            } else if (contenttype == 26) {
                Chat.PartyFee partyFee = EaseMsgHelper.getCustomContent(msg, Chat.PartyFee.class);
                if (partyFee == null) return;
                // A paid fee opens the payment detail for its orderId; an unpaid one opens the
                // dues page.
                if (partyFee.isPay) {
                    PartyPayDetailActivity.start(getContext(), partyFee.orderId);
                } else {
                    PartyDuesActivity.start(getContext());
                }
            }
        }
    };

    /**
     * Hands long presses to the list's listener, when there is one, together with the bound
     * message.
     */
    View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press even when there is no listener, so the click
            // action does not also run.
            return true;
        }
    };
}
