/*
 * Holds the state of the new-task screen, including edit mode, where taskInfo is non-null.
 * loadTaskInfo fetches the task types and prepends a placeholder, and selectTaskThemeDialog lets
 * the user pick one into typePosition. check enables the title's right button only for valid input
 * and records type id, name and content. loadRelevance fills mRelevance, initAutoFlowLayout shows
 * it as selectable tags, and onNextClick maps the selected tags to ids and opens
 * NewSendTaskActivity with everything gathered. addFile offers attachment sources, and
 * showBackPressedDialog asks before leaving when something was entered or changed.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.ctrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.common.activity.PhotoMultiSelectActivity;
import cn.com.peltevel.fiberhome.common.view.TitleView;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_UNTIED_TASK_TX;
import cn.com.peltevel.fiberhome.http.request.TASK_TYPE_LIST_TX;
import cn.com.peltevel.fiberhome.http.response.GetUntiedTaskTxResp;
import cn.com.peltevel.fiberhome.http.response.NewTaskResponse;
import cn.com.peltevel.fiberhome.http.response.TaskDetailTxResponse;
import cn.com.peltevel.fiberhome.im.attachFile.SelectFileActivity;
import cn.com.peltevel.fiberhome.moudle.me.photo.LocalMedia;
import cn.com.peltevel.fiberhome.moudle.party.newtask.TaskInfosActivity;
import cn.com.peltevel.fiberhome.moudle.party.newtask.UploadCallBacks;
import cn.com.peltevel.fiberhome.moudle.party.newtask.UploadUtils;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.NewPartyTaskActivity;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.NewSendTaskActivity;
import cn.com.peltevel.fiberhome.moudle.party.task.Receiver;
import cn.com.peltevel.fiberhome.moudle.party.task.attachment.Attachment;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.PhotoAndVideoChooseActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewPartyTaskCtrl {
    private final BaseActivity mAct;
    // 附件最多个数
    private int attachCount = 5;
    /**
     * typeid, name and content are filled by check (and partly by showBackPressedDialog) and
     * passed on by onNextClick; in edit mode check leaves typeid and name untouched.
     */
    private long typeid;
    private String name;
    private String content;
    private String mPartyId;
    /**
     * Sent with the task-type request and to NewSendTaskActivity; isModule_0 tests it against 99.
     */
    private int taskType;

    private ArrayList<Attachment> attachments;
    private ArrayList<Receiver> receivers;

    //任务类型列表
    private List<NewTaskResponse.TaskInfo> typeList;

    /**
     * Shared by the back-press confirmations and the type dialog, so the list adapter's listeners
     * dismiss whichever dialog was assigned last.
     */
    private Dialog dialog;
    /**
     * Index into typeList of the chosen type, or -1 when none is chosen; index 0 is the
     * placeholder row.
     */
    private int typePosition = -1;


    /**
     * Related tasks shown as tags. Tag positions are indices into this list, which onNextClick
     * maps back to ids; it stays null until loadRelevance succeeds.
     */
    private List<GetUntiedTaskTxResp.ResultMapBean.ObjBean> mRelevance;
    /**
     * Null for a new task; non-null means an existing task is being edited.
     */
    private TaskDetailTxResponse.Task taskInfo;
    private LayoutInflater mLayoutInflater;

    public NewPartyTaskCtrl(BaseActivity act, String partyId, int taskType, TaskDetailTxResponse.Task taskInfo, ArrayList<Attachment> attachments, ArrayList<Receiver> receivers) {
        mAct = act;
        this.mPartyId = partyId;
        this.taskType = taskType;
        this.taskInfo = taskInfo;
        this.attachments = attachments;
        this.receivers = receivers;
        mLayoutInflater = LayoutInflater.from(mAct);

    }


    public boolean isModule_0() {
        return taskType == 99;
    }

    /**
     * Counts the lists as equal when either is null. Otherwise they must have the same size and
     * list1 must contain every element of list2, so order is ignored: [a,b] and [b,a] are equal,
     * while [a,a] and [a,b] are not, because list1 lacks b.
     */
    private boolean equalList(List list1, List list2) {
        if (list1 == null || list2 == null)
            return true;

        if (list1.size() != list2.size())
            return false;
        return list1.containsAll(list2);
    }


    /**
     * The attachment-type menu opened by addFile; each entry dismisses it before acting.
     */
    private Dialog dlgMessageMenu;

    /**
     * Shows a centered menu with a title entry and four attachment sources. The picker limit is
     * attachCount minus attachmentSize: with 2 attachments already chosen, 3 more may be picked.
     * The photo chooser returns to act with requestCode.
     */
    public void addFile(final NewPartyTaskActivity act, final int requestCode, final int attachmentSize) {
        List<DialogUtil.CenterMenuBuidler.Menu> menuList = new ArrayList<>();
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu(true, "请选择附件类型"));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("资讯", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                TaskInfosActivity.toActivity(act, 1, "资讯");
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("活动", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                TaskInfosActivity.toActivity(act, 2, "活动");
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu("相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null)
                    dlgMessageMenu.dismiss();
                // Stores the remaining room in the static PhotoMultiSelectActivity field before
                // the chooser starts.
                PhotoMultiSelectActivity.DEFAULT_MAX_SELECTED_COUNT = attachCount - attachmentSize;
                Intent i = new Intent(act, PhotoAndVideoChooseActivity.class);
                i.putExtra("fromFeedback", true);
                i.putExtra("fromTask", true);
                act.startActivityForResult(i, requestCode);
            }
        }));
        menuList.add(new DialogUtil.CenterMenuBuidler.Menu(mAct.getResources().getString(R.string.local_file), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgMessageMenu != null) {
                    dlgMessageMenu.dismiss();
                }
                SelectFileActivity.startActivity(act, attachCount - attachmentSize);
            }
        }));
        dlgMessageMenu = DialogUtil.CenterMenuBuidler.init(act).create(menuList, true, true).show();
    }

    public TaskDetailTxResponse.Task getTaskInfo() {
        return taskInfo;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public int getTypePosition() {
        return typePosition;
    }

    public List<NewTaskResponse.TaskInfo> getTypeList() {
        return typeList;
    }

    public NewTaskResponse.TaskInfo getType() {
        // Returns the selected TaskInfo, or null while typePosition is -1.
        if (typePosition != -1)
            return typeList.get(typePosition);
        return null;
    }

    /**
     * Disables the right title button at alpha 0.5 when input is invalid and enables it at full
     * alpha otherwise. A new task first needs a type and a non-empty name, and returns early
     * without storing content. In every mode content must be non-empty and at most 500 characters,
     * so 501 characters disables the button.
     */
    public void check(String taskName, String taskContent, TitleView titleView) {
        if (taskInfo == null) {
            if (typePosition == -1) {
                titleView.getTextRight().setAlpha(0.5f);
                titleView.getTextRight().setEnabled(false);
                return;
            }
            // Reached only with a type chosen, so getType is non-null here.
            typeid = getType().id;
            name = taskName;
            if (TextUtils.isEmpty(taskName)) {
                titleView.getTextRight().setAlpha(0.5f);
                titleView.getTextRight().setEnabled(false);
                return;
            }
        }
        content = taskContent;
        if (TextUtils.isEmpty(taskContent) || taskContent.length() > 500) {
            titleView.getTextRight().setAlpha(0.5f);
            titleView.getTextRight().setEnabled(false);
        } else {
            titleView.getTextRight().setAlpha(1.0f);
            titleView.getTextRight().setEnabled(true);
        }
    }

    /**
     * selected holds tag indices into mRelevance, converted to task ids in the set's iteration
     * order; an empty set gives an empty id list. Receipt is false for a new task and copied from
     * taskInfo when editing.
     */
    public void onNextClick(BaseActivity activity, ArrayList<Attachment> attachList,
                            boolean isOffLine, Set<Integer> selected, int requestCode) {

        ArrayList<Integer> upTaskIds = new ArrayList<>(selected.size());

        for (Integer item : selected) {
            upTaskIds.add(mRelevance.get(item).id);
        }
        NewSendTaskActivity.startActivity(activity, typeid, name, content, mPartyId, taskType, attachList, getTaskInfo() == null ? false : getTaskInfo().isNeedReceipt, getTaskInfo(), receivers, isOffLine, upTaskIds, requestCode);
    }

    /**
     * Saves the typed content, plus the name for a new task, then decides whether to leave at
     * once. A new task with no type, name, content or attachments finishes straight away, and
     * anything entered asks for confirmation. When editing, unchanged content and an attachment
     * list that equalList finds equal to the original finish directly; otherwise a confirmation
     * appears.
     */
    public void showBackPressedDialog(String taskName, String taskContent, ArrayList<Attachment> attachList, final BaseActivity act) {
        this.content = taskContent;
        if (taskInfo == null) {
            this.name = taskName;
            if (typePosition == -1 && TextUtils.isEmpty(taskName) && TextUtils.isEmpty(taskContent) && attachList.size() == 0) {
                act.finish();
            } else {
                dialog = DialogUtil.NewDialogBuidler.init().create(act, false)
                        .setConfirmTeet("确定")
                        .setCancelText("取消")
                        .setContent("是否放弃新建该任务?")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                act.finish();
                            }
                        }).show();
            }
        } else {
            //是否是编辑模式，在编辑模式下只要有任何一个条件修改又要退出 则弹出弹窗 否则直接退出
            if (taskInfo.content.equals(taskContent) && equalList(attachList, attachments))
                act.finish();
            else {
                dialog = DialogUtil.NewDialogBuidler.init().create(act, false)
                        .setConfirmTeet("确定")
                        .setCancelText("取消")
                        .setContent("已编辑了新的任务内容，是否放弃编辑")
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        })
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                act.finish();
                            }
                        }).show();
            }
        }
    }

    /**
     * Does nothing until loadTaskInfo has filled typeList. A choice dismisses the dialog, so
     * dismissListener lets the caller react after the pick.
     */
    public void selectTaskThemeDialog(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        if (typeList == null || typeList.isEmpty())
            return;
        View view = mLayoutInflater.inflate(R.layout.layout_newtask, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new MyAdapter(activity, typeList));
        dialog = new Dialog(activity, R.style.MenuDialogStyle2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setOnDismissListener(dismissListener);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置宽度
        lp.width = BaseUtils.getScreenWidth(activity) - BaseUtils.dip(78);

        // Height is 47 dp per entry plus 1, so 5 entries give 236 dp; more than 11 entries fix it
        // at 519 dp.
        if (typeList.size() <= 11)
            lp.height = org.xclcharts.common.DensityUtil.dip2px(activity, (47 * typeList.size() + 1));
        else
            lp.height = org.xclcharts.common.DensityUtil.dip2px(activity, 519);

        window.setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Lists the task types, each with a checkbox; a row's checked state follows typePosition, so
     * only the chosen type is shown checked.
     */
    class MyAdapter extends MyBaseAdapter<NewTaskResponse.TaskInfo> {

        public MyAdapter(Context context, List<NewTaskResponse.TaskInfo> list) {
            super(context);
            this.list = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // View-holder reuse: a new row inflates layout_newtask_item and stores its holder as
            // the tag, and a recycled row takes the holder back.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.layout_newtask_item, null);
                convertView.setTag(holder);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.itemView = (RelativeLayout) convertView.findViewById(R.id.view_item);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            } else {
                holder = (Holder) convertView.getTag();
            }
            NewTaskResponse.TaskInfo temp = getItem(position);
            final Holder holderRef = holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 0 is the placeholder and only closes the dialog; other rows toggle their
                    // checkbox, which fires the listener set below.
                    if (position == 0) {
                        dialog.dismiss();
                    } else
                        holderRef.checkbox.setChecked(!holderRef.checkbox.isChecked());
                }
            });
            // Cleared before the programmatic setChecked, so rebinding a recycled row does not
            // change typePosition or dismiss the dialog.
            holder.checkbox.setOnCheckedChangeListener(null);
            if (position == typePosition)
                holder.checkbox.setChecked(true);
            else
                holder.checkbox.setChecked(false);
            // The placeholder row has no checkbox.
            if (position == 0) {
                holder.checkbox.setVisibility(View.GONE);
            } else {
                holder.checkbox.setVisibility(View.VISIBLE);
            }
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking a type records its position and closes the dialog; unchecking
                    // clears the selection back to -1.
                    if (isChecked) {
                        typePosition = position;
                        dialog.dismiss();
                    } else {
                        typePosition = -1;
                    }
                }
            });
            holder.tv_name.setText(temp.name);
            return convertView;
        }

        private class Holder {
            public TextView tv_name;
            public RelativeLayout itemView;
            public CheckBox checkbox;
        }
    }

    /**
     * Posts TASK_TYPE_LIST_TX for taskType and closes the loading dialog whenever the callback
     * runs. A code other than 0 shows the server message, and a null parsed response leaves
     * typeList as it was.
     */
    public void loadTaskInfo() {
        mAct.showLoadingDialog();
        String requestString = mAct.gson.toJson(new TASK_TYPE_LIST_TX(taskType));
        MyHttpUtils.post(mAct, Servers.server_network_taskTX, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result == null) {
                    mAct.dismissLoadingDialog();
                    return;
                }
                mAct.dismissLoadingDialog();
                LogUtil.i(mAct, result);
                NewTaskResponse response = GsonUtils.fromJson(result, NewTaskResponse.class);
                if (response != null) {
                    if (response.code == 0) {
                        typeList = response.resultMap.typeList;
                        // The placeholder at index 0 (id -1) shifts every real type's position up
                        // by one, which is why typePosition -1 means no choice.
                        typeList.add(0, new NewTaskResponse.TaskInfo(-1L, "请选择"));
                    } else {
                        ToastUtil.showShort(mAct, response.message);
                    }
                }
            }
        });
    }



    /**
     * Delegates to UploadUtils, passing uploadCallBacks along.
     */
    public void uploadFiles(final BaseActivity activity, final ArrayList<LocalMedia> photoList, final UploadCallBacks uploadCallBacks) {
        UploadUtils.uploadFiles(activity, photoList,uploadCallBacks);
    }

    /**
     * Posts GET_UNTIED_TASK_TX for this party. Only code 0 replaces mRelevance and calls
     * callback.success, so code run from that callback can rely on mRelevance being set. Other
     * codes show the message, and a null result just closes the loading dialog.
     */
    public void loadRelevance(final RespCallback callback) {

        mAct.showLoadingDialog();
        String requestString = mAct.gson.toJson(new GET_UNTIED_TASK_TX(mPartyId, false));
        MyHttpUtils.post(mAct, Servers.server_network_taskTX, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                mAct.dismissLoadingDialog();
                if (result == null) {
                    return;
                }
                GetUntiedTaskTxResp response = GsonUtils.fromJson(result, GetUntiedTaskTxResp.class);
                if (response != null) {
                    if (response.code == 0) {
                        mRelevance = response.resultMap.obj;
                        callback.success();
                    } else {
                        ToastUtil.showShort(mAct, response.message);
                    }
                }
            }
        });
    }

    /**
     * Needs mRelevance filled by loadRelevance first. When editing a task that has linked tasks,
     * those are appended to mRelevance as ObjBeans, so they appear as tags alongside the untied
     * ones.
     */
    public void initAutoFlowLayout(View container,final TagFlowLayout mAutoFlowLayout) {

        if (taskInfo != null && taskInfo.upTasks != null && taskInfo.upTasks.size() > 0) {
            List<GetUntiedTaskTxResp.ResultMapBean.ObjBean> upList = new ArrayList<>();
            for (TaskDetailTxResponse.UpTask item : taskInfo.upTasks) {
                GetUntiedTaskTxResp.ResultMapBean.ObjBean objBean = new GetUntiedTaskTxResp.ResultMapBean.ObjBean();
                objBean.id = item.upTaskId;
                objBean.name = item.upTaskName;
                upList.add(objBean);
            }
            mRelevance.addAll(upList);
        }
        // The container is only made visible here; with no tags its visibility is left as it was.
        if (mRelevance != null && !mRelevance.isEmpty())
            container.setVisibility(View.VISIBLE);

        mAutoFlowLayout.setAdapter(new TagAdapter<GetUntiedTaskTxResp.ResultMapBean.ObjBean>(mRelevance) {
             @Override
             public View getView(FlowLayout parent, int position, GetUntiedTaskTxResp.ResultMapBean.ObjBean o) {
                 View v=mLayoutInflater.inflate(R.layout.item_task_rel,mAutoFlowLayout,false);
                 TextView tv=(TextView) v.findViewById(R.id.tv_attr_tag);
                 tv.setText(o.name);
                 return v;
             }
         });

        // Preselects every tag whose id matches a linked task id. Untied tasks [7,9] plus linked
        // [12] give [7,9,12] with index 2 selected, and these indices are what onNextClick later
        // receives.
        final Set<Integer> selectedTaskList = new HashSet<>();
        if (taskInfo != null && taskInfo.upTasks != null && taskInfo.upTasks.size() > 0) {
            for (int i = 0; i < mRelevance.size(); i++) {
                for (int j = 0; j < taskInfo.upTasks.size(); j++) {
                    if (taskInfo.upTasks.get(j).upTaskId == mRelevance.get(i).id) {
                        selectedTaskList.add(i);
                    }
                }
            }
            mAutoFlowLayout.getAdapter().setSelectedList(selectedTaskList);
        }

    }
}
