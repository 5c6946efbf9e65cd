/*
 * Builds and fills one task list row: the holder inflates task_list_item once, caches its child
 * views, and tags the row view with itself so code holding the view can get the holder back.
 * bindView copies a TaskListItemModel into the views and picks one of two layouts: a receiver
 * layout that shows reply counts only, or a sender/remind layout with a progress ring plus
 * replies. The search and selection overloads call it first and then adjust highlights or the
 * select icon. Taps on the user, task and progress areas are reported through IHolderCb with a CB_
 * key and the last bound model.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.CircleProgressImage;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

import java.util.Date;

public class TaskListItemHolder {
    /**
     * Mode is read only in holdViews, where MODE_EDIT skips attaching click listeners; MODE_NORMAL
     * and MODE_SEARCH behave the same in this class.
     */
    static final int MODE_NORMAL = 1;
    static final int MODE_SEARCH = 2;
    static final int MODE_EDIT = 3;
    /**
     * Keys passed as the first argument of IHolderCb.callback, one per tappable area of the row.
     */
    static final int CB_DETAIL = 1;
    static final int CB_USERINFO = 2;
    static final int CB_PROGRESS = 3;

    /**
     * The length of this prefix (5 characters) marks where the date part starts, so only the date
     * gets colored when the task is out of date.
     */
    private static final String DEAD_LINE_HEAD ="任务截止：";
    private ImageView userPic;
    private TextView userName;
    private TextView createTime;
    private TextView taskName;
    private TextView taskSubject;
    private TextView deadLine;
    private TextView replyCnt;
    private ImageView unreadIcon;
    private CircleProgressImage taskProgress;
    private TextView taskProgressText;
    private ImageView progressFinishView;
    private TextView stateView;
    private ViewGroup progressLay,userLay,replyLay,taskLay,selectLay;
    private View holderView;
    private View defaultDivider;
    private View defaultDividerBottom;
    private ImageView selectIcon;
    private int mode=MODE_NORMAL;
    /**
     * Last model given to bindView, passed to the callback on taps; it stays null until the first
     * bind, so a tap before binding reports null.
     */
    private TaskListItemModel itemModel;
    private ImageView attachIcon;

    interface IHolderCb{
        void callback(int key,TaskListItemModel model);
    }
    private IHolderCb holderCb;

    TaskListItemHolder(Context ctx,IHolderCb cb){
        holderCb=cb;
        holdViews(ctx);
    }
    /**
     * mode must be assigned before holdViews runs, because holdViews decides there whether to
     * attach the click listeners.
     */
    TaskListItemHolder(Context ctx,IHolderCb cb,int mode){
        holderCb=cb;
        this.mode=mode;
        holdViews(ctx);
    }
    /**
     * Maps the tapped container's id to its CB_ key; taps are dropped when no callback was
     * supplied.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.user_info:
                    if(holderCb!=null)holderCb.callback(CB_USERINFO,itemModel);
                    break;
                case R.id.task_lay:
                    if(holderCb!=null)holderCb.callback(CB_DETAIL,itemModel);
                    break;
                case R.id.progress_lay:
                    if(holderCb!=null)holderCb.callback(CB_PROGRESS,itemModel);
                    break;
            }
        }
    };
    private void holdViews(Context ctx){
        holderView= View.inflate(ctx, R.layout.task_list_item,null);
        // The row view carries its holder as a tag, so whoever reuses the view can fetch this
        // holder with getTag.
        holderView.setTag(this);
        userPic= (ImageView) holderView.findViewById(R.id.user_pic);
        userName= (TextView) holderView.findViewById(R.id.user_name);
        createTime= (TextView) holderView.findViewById(R.id.create_time);
        taskName= (TextView) holderView.findViewById(R.id.task_name);
        taskSubject= (TextView) holderView.findViewById(R.id.task_subject);
        deadLine= (TextView) holderView.findViewById(R.id.dead_line);
        replyCnt= (TextView) holderView.findViewById(R.id.reply_text);
        unreadIcon= (ImageView) holderView.findViewById(R.id.unread_icon);
        taskProgress= (CircleProgressImage) holderView.findViewById(R.id.progress_icon);
        progressFinishView= (ImageView) holderView.findViewById(R.id.progress_finish_icon);
        taskProgressText= (TextView) holderView.findViewById(R.id.progress_text);
        userLay= (ViewGroup) holderView.findViewById(R.id.user_info);
        taskLay= (ViewGroup) holderView.findViewById(R.id.task_lay);
        progressLay= (ViewGroup) holderView.findViewById(R.id.progress_lay);
        replyLay= (ViewGroup) holderView.findViewById(R.id.reply_lay);
        stateView= (TextView) holderView.findViewById(R.id.task_state);
        defaultDivider=holderView.findViewById(R.id.default_divider);
        selectIcon= (ImageView) holderView.findViewById(R.id.select_icon);
        defaultDividerBottom= holderView.findViewById(R.id.default_divider_bottom);
        selectLay= (ViewGroup) holderView.findViewById(R.id.select_lay);
        attachIcon= (ImageView) holderView.findViewById(R.id.attach_icon);
        // In edit mode none of the three areas get a listener, so rows report no taps.
        if(mode!=MODE_EDIT){
            userLay.setOnClickListener(clickListener);
            taskLay.setOnClickListener(clickListener);
            progressLay.setOnClickListener(clickListener);
        }
    }
    View getHolderView(){
        return holderView;
    }
    /**
     * Parses enddate to a Date; a null result gives an empty string, otherwise the prefix plus
     * "MM月dd日 HH:mm", with the date part tinted orange_text when isoutofdate is set.
     */
    private SpannableString getDeadLineStr(TaskListItemModel model){
        SpannableString spannableString;
        String deadLineStr;
        Date date=DateUtil.stringToDateSec(model.enddate);
        if(date!=null){
            deadLineStr=DEAD_LINE_HEAD+DateUtil.getFormatDate(date,"MM月dd日 HH:mm");
            spannableString=new SpannableString(deadLineStr);
            if(model.isoutofdate){
                // The span runs from index 5 (just after the prefix) to the end, e.g. "任务截止：03月05日
                // 14:30" colors only "03月05日 14:30".
                spannableString.setSpan(new ForegroundColorSpan(deadLine.getResources().getColor(R.color.orange_text)),DEAD_LINE_HEAD.length(),deadLineStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else{
            spannableString=new SpannableString("");
        }
        return spannableString;
    }
    public void bindView(TaskListItemModel model){
        itemModel=model;
        // Loads the user's head thumbnail cropped to a circle, showing default_touxiang until the
        // image arrives.
        Glide.with(userPic.getContext()).load(ResServer.getUserHeadThumbnail(model.txpic)).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(userPic.getContext())).into(userPic);
        // The sender sees "我" instead of a name; the search overload depends on this by never
        // highlighting the sender's username.
        userName.setText(model.issender?"我":model.username);
        // Only the day part of createdate is shown, formatted as "yyyy年MM月dd日".
        createTime.setText(DateUtil.getFormatDate(DateUtil.stringToDateSec(model.createdate),"yyyy年MM月dd日"));
        if(model.attachcount>0){
            attachIcon.setVisibility(View.VISIBLE);
        }else{
            attachIcon.setVisibility(View.GONE);
        }
        taskName.setText(model.taskname);
        taskSubject.setText(model.tasktopic+", "+model.tasktype);
        deadLine.setText(getDeadLineStr(model));
        stateView.setText(TaskConstant.getStateStr(itemModel.status));
        // STATE_UPDATE gets one text color and every other status a second one.
        if(itemModel.status==TaskConstant.STATE_UPDATE){
            stateView.setTextColor(0xffef8800);
        }else{
            stateView.setTextColor(0xff00aeef);
        }

        // Receiver rows that are not reminders hide the progress area and use the return* reply
        // fields.
        if(!itemModel.issender&&!itemModel.isRemind){
            // 完成情况显示
            progressLay.setVisibility(View.GONE);
            // 回复显示
            if(model.returnreplycount>0){
                replyLay.setVisibility(View.VISIBLE);
                int showCnt;
                // A finished task counts one extra reply, e.g. returnreplycount 2 with
                // STATE_FINISHED shows "3条回复".
                if(model.status==TaskConstant.STATE_FINISHED)showCnt=model.returnreplycount+1;
                else showCnt=model.returnreplycount;
                replyCnt.setText(showCnt+"条回复");
                if(model.returnhasnewreply) unreadIcon.setVisibility(View.VISIBLE);
                else unreadIcon.setVisibility(View.GONE);
            }else{
                replyLay.setVisibility(View.GONE);
            }
            if (itemModel.isRemind){
                progressLay.setVisibility(View.VISIBLE);
                taskProgressText.setText(model.completestate);
                progressFinishView.setVisibility(View.GONE);
                taskProgress.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(model.completepercent))
                    taskProgress.setPercent(100-Integer.parseInt(model.completepercent));
                else
                    taskProgress.setPercent(0);
            }
        }else{
            // Sender or remind rows: progress is hidden only for STATE_TERMINATE, and replies use
            // replycount and hasnewreply.
            if(model.status==TaskConstant.STATE_TERMINATE){
                progressLay.setVisibility(View.GONE);
            }else {
                progressLay.setVisibility(View.VISIBLE);
            }
            // A finished task swaps the ring for the check icon and fixed text.
            if(model.status==TaskConstant.STATE_FINISHED){
                // 全部完成，显示对号
                taskProgressText.setText("全部已完成");
                progressFinishView.setVisibility(View.VISIBLE);
                taskProgress.setVisibility(View.GONE);
            }else{
                // 显示完成情况和进度
                taskProgressText.setText(model.completestate);
                progressFinishView.setVisibility(View.GONE);
                taskProgress.setVisibility(View.VISIBLE);
                // The ring is given 100 minus completepercent, e.g. "30" becomes 70; a null or
                // empty percent gives 0.
                if (!TextUtils.isEmpty(model.completepercent))
                    taskProgress.setPercent(100-Integer.parseInt(model.completepercent));
                else
                    taskProgress.setPercent(0);
            }
            // The reply row shows only when the count is positive, with the unread marker
            // following hasnewreply.
            if(model.replycount>0){
                replyLay.setVisibility(View.VISIBLE);
                replyCnt.setText(model.replycount+"条回复");
                if(model.hasnewreply)unreadIcon.setVisibility(View.VISIBLE);
                else unreadIcon.setVisibility(View.GONE);
            }else{
                replyLay.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Binds normally, then highlights searchStr in at most one field, checked in order: username
     * (only for non-senders), taskname, then topic or type. Only the first field that matches is
     * recolored.
     */
    public void bindView(TaskListItemModel model,String searchStr){
        bindView(model);
        int lighgColor= Color.parseColor("#007aff");
        if(model.username!=null&&!model.issender&&model.username.contains(searchStr)){
            userName.setText(ViewUtils.getSpannableString(model.username,searchStr,lighgColor));
        }else if (model.taskname!=null&&model.taskname.contains(searchStr)){
            taskName.setText(ViewUtils.getSpannableString(model.taskname,searchStr,lighgColor));
        }else if((model.tasktopic!=null&&model.tasktopic.contains(searchStr))
                ||(model.tasktype!=null&&model.tasktype.contains(searchStr))){
            // The highlight covers the combined "topic, type" text, the same string bindView set,
            // so a match in either part is colored in place.
            taskSubject.setText(ViewUtils.getSpannableString(model.tasktopic+", "+model.tasktype,searchStr,lighgColor));
        }
        // Search rows hide the top divider and show the bottom one.
        defaultDivider.setVisibility(View.GONE);
        defaultDividerBottom.setVisibility(View.VISIBLE);
    }
    public void bindView(TaskListItemModel model,boolean isSelected){
        // The select area is made visible before binding so the row layout already includes it;
        // isSelected then drives the icon's selected state.
        selectLay.setVisibility(View.VISIBLE);
        bindView(model);
        selectIcon.setSelected(isSelected);
    }
}
