/*
 * Binds task rows and routes taps to progress or member pages. Each row shows the name, type,
 * party, deadline, a sent/received badge, a line for the related upper task, a status stamp, two
 * sector progress views with finished/total counts, and the statistics containers. The module,
 * postLevel and partyId passed to the constructor stay fixed for the adapter's lifetime. They
 * decide which of these parts appear and where a tap on the statistics leads.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.response.GetTaskListResponse;
import cn.com.peltevel.fiberhome.moudle.party.TaskMemembersActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.PartyTaskProgressActivity;
import cn.com.peltevel.opensource.view.SectorProgressView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class NewTaskListAdapter extends BaseQuickAdapter<GetTaskListResponse.TaskItem, BaseViewHolder> {

    /**
     * Used both for binding and for starting activities from the click handlers.
     */
    private Context context;
    private int module;
    private int postLevel;
    private int partyId;

    public NewTaskListAdapter(Context context, int module, int postLevel, int partyId) {
        super(R.layout.layout_tasklist_item_new);
        this.context = context;
        this.module = module;
        this.postLevel = postLevel;
        this.partyId = partyId;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetTaskListResponse.TaskItem item) {
        setData(helper, item);
    }

    /**
     * Each visual part is set in both directions because view holders are reused, so a view hidden
     * for one item would otherwise stay hidden for the next.
     */
    private void setData(BaseViewHolder helper, final GetTaskListResponse.TaskItem item) {
        helper.setText(R.id.taskName, item.taskName);
        helper.setText(R.id.taskType, item.taskType);
        helper.setText(R.id.upPartyName, item.upPartyName);
        // Only the exact string "1" counts as sent here; any other value, including null, gets the
        // received badge.
        if ("1".equals(item.isSender)) {
            helper.setText(R.id.taskSendFlag, "发出的");
            helper.setTextColor(R.id.taskSendFlag, 0xFF00ADA2);
            helper.setBackgroundRes(R.id.taskSendFlag, R.drawable.task_flag_send);
        } else {
            helper.setText(R.id.taskSendFlag, "收到的");
            helper.setTextColor(R.id.taskSendFlag, 0xFFF26E30);
            helper.setBackgroundRes(R.id.taskSendFlag, R.drawable.task_flag_receiver);
        }
        helper.setText(R.id.endDate, "任务截止:" + item.endDate);

        // In module 99 the upper-task line appears only for sent items with a non-empty upTaskId;
        // in other modules, for any item with a non-empty upTaskId.
        if (module == 99) {
            if ("1".equals(item.isSender)) {//发出的:只看关联上级工作部署
                if (TextUtils.isEmpty(item.upTaskId)) {
                    helper.setGone(R.id.upTaskNames, false);
                } else {
                    helper.setGone(R.id.upTaskNames, true);
                    helper.setText(R.id.upTaskNames, "关联上级工作部署:" + item.upTaskNames);
                }
            } else {//收到的:不显示关联上级工作部署
                helper.setGone(R.id.upTaskNames, false);
            }
        } else {
            if (TextUtils.isEmpty(item.upTaskId)) {
                helper.setGone(R.id.upTaskNames, false);
            } else {
                helper.setGone(R.id.upTaskNames, true);
                helper.setText(R.id.upTaskNames, "关联上级工作部署:" + item.upTaskNames);
            }
        }

        // The stamp is shown only when isSender is exactly "0". The issued image takes priority
        // over the finished image for status 3.
        if ("0".equals(item.isSender)) {
            //镜面印戳
            if (item.isIssue) {
                helper.setImageResource(R.id.flag_status, R.drawable.img_issued);
                helper.setGone(R.id.flag_status, true);
            } else if (item.status == 3) {
                helper.setImageResource(R.id.flag_status, R.drawable.img_finished);
                helper.setGone(R.id.flag_status, true);
            } else {
                helper.setGone(R.id.flag_status, false);
            }
        } else {
            helper.setGone(R.id.flag_status, false);
        }

        // Routing reads whether stat_container0 is GONE, which the end of this method decides for
        // the bound item. When it is visible, the tap always opens the progress page. When it is
        // gone: module 4 with postLevel 1 opens progress for sent items and the member page
        // otherwise. Module 99 with postLevel 1 opens progress for received items. Every other
        // case opens the member page.
        helper.setOnClickListener(R.id.stat_container1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.getView(R.id.stat_container0).getVisibility() == View.GONE) {
                    if (module == 4 && postLevel == 1) {
                        if ("1".equals(item.isSender)) {
                            //查盯办进展
                            PartyTaskProgressActivity.startAct(context, partyId, item.taskId, (item.allPartyCount > 0), isShowPartyRemind(item), "1".equals(item.isSender), module);

                        } else {
                            if (item.upPartyLevel == 1) {
                                // The member page gets downTaskId when it is non-zero, otherwise
                                // taskId.
                                toMememberPage(item.downTaskId != 0 ? item.downTaskId : item.taskId, item.isSender, item.status, item.isStop, module, String.valueOf(item.userId));
                            } else {
                                toMememberPage(item.downTaskId != 0 ? item.downTaskId : item.taskId, item.isSender, item.status, item.isStop, module, String.valueOf(item.userId));
                            }
                        }
                    } else if (module == 99 && postLevel == 1 && "0".equals(item.isSender)) {//一级盯办人收到的任务进入盯办情况
                        PartyTaskProgressActivity.startAct(context, partyId, item.taskId, (item.allPartyCount > 0), isShowPartyRemind(item), "1".equals(item.isSender), module);
                    } else {
                        toMememberPage(item.downTaskId != 0 ? item.downTaskId : item.taskId, item.isSender, item.status, item.isStop, module, String.valueOf(item.userId));
                    }
                } else {
                    PartyTaskProgressActivity.startAct(context, partyId, item.taskId, (item.allPartyCount > 0), isShowPartyRemind(item), "1".equals(item.isSender), module);
                }
            }
        });

        helper.setOnClickListener(R.id.stat_container0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyTaskProgressActivity.startAct(context, partyId, item.taskId, (item.allPartyCount > 0), isShowPartyRemind(item), "1".equals(item.isSender), module);
            }
        });

        SectorProgressView sectorProgressView0 = helper.getView(R.id.spv0);
        sectorProgressView0.setPercent(item.partyPercentage);

        SectorProgressView sectorProgressView1 = helper.getView(R.id.spv1);
        sectorProgressView1.setPercent(item.memPercentage);

        // Each count is shown as finished/total, e.g. 3 of 10 organisations gives "3/10".
        helper.setText(R.id.text_org_stat, String.format("组织完成率:%s", item.partyFinishCount + "/" + item.allPartyCount));
        helper.setText(R.id.text_member_stat, String.format("党员参与率:%s", item.memFinishCount + "/" + item.allMemCount));

        // In module 99, sent items and issued status-3 items show both containers. Unissued
        // status-3 items show stat_container but hide stat_container0, and other items hide
        // stat_container. Other modules hide only stat_container0.
        if (module == 99) {
            //发出的任务显示统计
            if ("1".equals(item.isSender)) {
                helper.setGone(R.id.stat_container, true);
                helper.setGone(R.id.stat_container0, true);
            } else if (item.status == 3) {
                if (item.isIssue) {
                    helper.setGone(R.id.stat_container, true);
                    helper.setGone(R.id.stat_container0, true);
                } else {
                    helper.setGone(R.id.stat_container, true);
                    helper.setGone(R.id.stat_container0, false);
                }
            } else {
                helper.setGone(R.id.stat_container, false);
            }
        } else {
            helper.setGone(R.id.stat_container0, false);
        }
    }

    /**
     * The adapter's partyId is passed as an int under "id". isShowRemind is true only for a sent
     * item with status 2 and isStop 0 whose userId string equals the current user's id.
     */
    private void toMememberPage(int taskId, String isSender, int status, int isStop, int topicId, String userId) {
        Intent intent = new Intent(context, TaskMemembersActivity.class);
        intent.putExtra("id", partyId);
        intent.putExtra("taskId", taskId);
        intent.putExtra("flag", true);
        intent.putExtra("isNew", true);
        intent.putExtra("isSend", "1".equals(isSender));
        intent.putExtra("isShowRemind", "1".equals(isSender) && status == 2 && isStop == 0 && MyApplication.getApplication().getUserId_2().equals(userId));
        intent.putExtra("topicId", topicId);
        context.startActivity(intent);
    }

    /**
     * Same test as the member-page remind flag, plus the postLevel check; the item's numeric
     * userId is converted with String.valueOf before comparing.
     */
    private boolean isShowPartyRemind(GetTaskListResponse.TaskItem item) {
        //发送方 && status为2 && 未停办 && postLevel不为3 && 是本人
        return "1".equals(item.isSender) && item.status == 2 && item.isStop == 0 && postLevel != 3 && MyApplication.getApplication().getUserId_2().equals(String.valueOf(item.userId));
    }
}
