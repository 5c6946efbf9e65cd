/*
 * Shows a task's members as an expandable tree, for either the finished or the unfinished tab as
 * chosen by the arguments. initData reads the arguments, adjusts the header and requests the top
 * level with PartyMemberWorldActivity.mPartyId as id and level 0. Each response becomes TaskNode
 * rows that insertList caches in mapList under the requested id and splices into dataList. Tapping
 * a branch row expands it from the cache or with a further request, or collapses it through
 * removeList; tapping a leaf opens TaskMemembersActivity. MemberAdapter renders dataList through
 * TaskMemberHolder, and the first successful response reports the row count over EventBus.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REQ_PROGRESS_LIST;
import cn.com.peltevel.fiberhome.http.response.PROGRESS_LISTResp;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:任务已完成/未完成列表</br>
 */
public class TaskProgressFragment extends BaseFragment {

    /**
     * Argument keys that initData reads from getArguments(); the creator must put the task id as a
     * String and the type and both counts as ints.
     */
    static final String TASK_KEY = "taskid_key";
    static final String TYPE_KEY = "progress_key";
    static final String TOTAL_KEY = "total_key";
    static final String FINISHED_KEY = "finished_key";

    /**
     * Query types, sent as queryType; any type other than TYPE_FINISHED gets the unfinished layout
     * in initData.
     */
    static final int TYPE_UNFINISHED = 1; // 1.未完成
    static final int TYPE_FINISHED = 2; // 2.已完成

    private ViewGroup emptyView;
    private int index = 0;
    private ListView listView;
    private ImageView unfinishedImg;
    private ImageView finishedImg;
    private TextView taskProgressText;

    private MemberAdapter adapter;
    /**
     * Rows now shown, in display order: each expanded node is followed directly by its children,
     * and each of those by its own expanded descendants.
     */
    private List<TaskNode> dataList = new ArrayList<TaskNode>();

    /**
     * Child lists keyed by the id they were requested for, including the top level under the party
     * id; entries stay after a collapse, so expanding again needs no new request.
     */
    private Map<String, List<TaskNode>> mapList = new HashMap<String, List<TaskNode>>();

    private int type;
    private String taskId;
    private int totalCnt;
    private int finishedCnt;
    private boolean isFirst = true; // 是否第一次请求成功，第一次请求成功刷新“已完成/未完成”  UI

    @Override
    protected int setContentViewResId() {
        return R.layout.task_progress_fragment;
    }

    @Override
    protected void initView() {
        emptyView = (ViewGroup) getViewById(R.id.empty_view);
        taskProgressText = (TextView) getViewById(R.id.task_progress_text);
        unfinishedImg = (ImageView) getViewById(R.id.task_unfinished_img);
        finishedImg = (ImageView) getViewById(R.id.task_finished_img);
        listView = (ListView) getViewById(R.id.member_list);
        listView.setAdapter(adapter = new MemberAdapter());
    }

    @Override
    protected void initData() {
        // 获取数据
        Bundle bundle = getArguments();
        type = bundle.getInt(TYPE_KEY);
        taskId = bundle.getString(TASK_KEY);
        totalCnt = bundle.getInt(TOTAL_KEY);
        finishedCnt = bundle.getInt(FINISHED_KEY);

        // UI刷新
        if (type == TYPE_FINISHED) {
            taskProgressText.setText("还没有人完成任务！");
            finishedImg.setVisibility(View.VISIBLE);
            unfinishedImg.setVisibility(View.GONE);
        } else {
            finishedImg.setVisibility(View.GONE);
            unfinishedImg.setVisibility(View.VISIBLE);
        }

        // 请求数据
        requestData(PartyMemberWorldActivity.mPartyId, null, 0, 0);

        // 列表项监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are looked up in dataList by position, which matches the list view because
                // getCount and getItem read the same list.
                TaskNode taskNode = dataList.get(position);
                if (!dataList.get(position).hasChild) {
                    Intent intent = new Intent(getActivity(), TaskMemembersActivity.class);
                    // Both ids must be numeric strings, otherwise Integer.parseInt throws
                    // NumberFormatException here.
                    intent.putExtra("id", Integer.parseInt(taskNode.id));
                    intent.putExtra("taskId", Integer.parseInt(taskId));
                    getActivity().startActivity(intent);
                } else if (taskNode.hasChild) {
                    // The flag is set before any request, so a quick second tap takes the collapse
                    // path; insertList checks the same flag before it splices in children that
                    // arrive late.
                    if (!taskNode.isExpland) {
                        dataList.get(position).isExpland = true;
                        List<TaskNode> newList = mapList.get(taskNode.id);

                        if (newList == null) {
                            // First expansion of this node. The children are fetched and inserted
                            // after the node when the response arrives, if it is still expanded.
                            // The node is already marked expanded, so the next tap collapses it.
                            requestData(taskNode.id, taskNode.id, taskNode.level, position);
                        } else {

                            // Collapsing removed all descendants from the list, so the cached
                            // children are reset to collapsed to match what is shown.
                            for (int i = 0; i < newList.size(); i++) {
                                newList.get(i).isExpland = false;
                            }

                            // Inserting right after the tapped row keeps the tree order: tapping
                            // row 2 puts three cached children at rows 3 to 5 and moves the old
                            // row 3 to row 6.
                            dataList.addAll(position + 1, newList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // If the node collapses while its children are still loading, no cache
                        // entry exists yet and nothing is removed; the cleared flag makes
                        // insertList cache the late reply without showing it.
                        dataList.get(position).isExpland = false;
                        if (mapList.get(taskNode.id) != null) {
                            removeList(taskNode.id);
                            adapter.notifyDataSetChanged();
                        }
                    }


                }

            }
        });

    }

    /***
     * 获取数据
     */
    private void requestData(final String id, final String parentId, final int level, final int position) {
        // Builds one query for the children of id; parentId and level only label the resulting
        // nodes, and position is passed on to insertList.
        YQNetWork yqNetWork = YQNetWork.newIns(this, Servers.server_network_task);
        REQ_PROGRESS_LIST request = new REQ_PROGRESS_LIST();
        request.queryType = type;
        request.id = id;
        request.taskId = taskId;
        // Only the unfinished tab shows a loading dialog, and onFinish dismisses it under the same
        // check.
        if (type == TYPE_UNFINISHED) {
            showLoadingDialog();
        }
        yqNetWork.postRequest(request, new YQNetCallBack<PROGRESS_LISTResp>() {
            @Override
            public void onSuccess(PROGRESS_LISTResp result) {
                super.onSuccess(result);
                // A null result or resultMap changes nothing and leaves isFirst true, so the next
                // successful response is the one that calls showView.
                if (result != null && result.resultMap != null) {
                    if (result.resultMap.list != null) {

                        List<TaskNode> listChild = new ArrayList<>();

                        for (int i = 0; i < result.resultMap.list.size(); i++) {
                            TaskNode taskNode = new TaskNode();

                            taskNode.name = result.resultMap.list.get(i).name;
                            taskNode.id = result.resultMap.list.get(i).id;
                            taskNode.hasChild = result.resultMap.list.get(i).haschild;
                            taskNode.parentId = parentId;
                            // Levels count from 1 at the top: the first request passes level 0,
                            // and a tapped level-1 node passes 1, so its children get level 2.
                            taskNode.level = level + 1;
                            taskNode.total = result.resultMap.list.get(i).total;
                            taskNode.number = result.resultMap.list.get(i).number;
                            listChild.add(taskNode);
                        }

                        insertList(listChild, id, position);

                    }
                    // showView runs only once, after the first response that has a resultMap;
                    // later child loads refresh the adapter through insertList.
                    if (isFirst) {
                        showView();
                        isFirst = false;
                    }
                }
            }

            @Override
            public PROGRESS_LISTResp parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, PROGRESS_LISTResp.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (type == TYPE_UNFINISHED) {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * 展示view
     */
    private void showView() {
        // 赋值
        if (type == TYPE_FINISHED) {
            // Posts the current number of rows in the slot for this tab and -1 in the other slot.
            EventBus.getDefault().post(new Event.TaskProcessRefreshEvent(-1, dataList.size(), TYPE_FINISHED));
        } else {
            EventBus.getDefault().post(new Event.TaskProcessRefreshEvent(dataList.size(), -1, TYPE_UNFINISHED));
        }

        // 空view
        if (dataList.size() == 0) {
            // The empty view shows only when the first response produced no rows.
            ViewUtils.setVisible(emptyView, true);
        } else {
            ViewUtils.setVisible(emptyView, false);
        }

        // 刷新、赋值
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void insertList(List<TaskNode> listChild, String id, int position) {
        // Drops a reply whose id is already cached, for example a second reply after a node was
        // expanded, collapsed and expanded again before the first reply came. An empty dataList
        // skips this check, so the first rows always get added.
        if (dataList.size() != 0 && mapList.containsKey(id)) {
            return;
        }
        mapList.put(id, listChild);
        if (dataList.size() == 0) {
            dataList.addAll(listChild);
        } else {
            // The parent is found again by id rather than by the tapped position, because rows
            // above it may have been inserted or removed while the request was pending.
            int parentPos = -1;
            for (int i = 0; i < dataList.size(); i++) {
                if (id.equals(dataList.get(i).id)) {
                    parentPos = i;
                    break;
                }
            }
            // Rows are added only if the parent is still listed and still expanded; otherwise the
            // children are kept only in mapList.
            if (parentPos >= 0 && dataList.get(parentPos).isExpland) {
                dataList.addAll(parentPos + 1, listChild);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Works depth-first: the descendants of each cached child are removed before the children
     * themselves, so a collapse also clears grandchildren that were expanded. A child that was
     * never loaded has no map entry, which ends the recursion.
     */
    private void removeList(String id) {
        List<TaskNode> list = mapList.get(id);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                removeList(list.get(i).id);
            }
            // removeAll drops each row equal to a cached child and ignores children that are not
            // shown at the moment.
            dataList.removeAll(list);
        }

    }


    class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions serve as ids, so an id follows the row position, not the node.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TaskMemberHolder holder;
            // A new holder inflates its row and stores itself as the view tag, which is how a
            // recycled view gets its holder back in the else branch.
            if (view == null) {
                holder = new TaskMemberHolder();
                view = holder.holderView;
            } else {
                holder = (TaskMemberHolder) view.getTag();
            }
            holder.bindView(dataList.get(i));
            return view;
        }
    }

    /**
     * 描述:成员信息的item布局</br>
     */
    class TaskMemberHolder {
        View holderView;
        private TextView userName;
        private TextView userPosition;
        private TextView userDept;
        private TextView user_name_o;
        private View view_common;
        private View view_new;
        private ImageView iv_arrow;
        private ImageView complete_status;
        private ImageView arrow_right;
        private TextView stat_count;

        TaskMemberHolder() {
            holderView = View.inflate(getActivity(), R.layout.task_progress_item, null);
            holderView.setTag(this);
            iv_arrow = (ImageView) holderView.findViewById(R.id.iv_arrow);
            userName = (TextView) holderView.findViewById(R.id.user_name);
            userPosition = (TextView) holderView.findViewById(R.id.user_position);
            userDept = (TextView) holderView.findViewById(R.id.user_dept);
            user_name_o = (TextView) holderView.findViewById(R.id.user_name_o);
            view_common = holderView.findViewById(R.id.view_common);
            view_new = holderView.findViewById(R.id.view_new);
            complete_status = (ImageView) holderView.findViewById(R.id.complete_status);
            arrow_right = (ImageView) holderView.findViewById(R.id.arrow_right);
            stat_count = (TextView) holderView.findViewById(R.id.stat_count);
        }

        /**
         * Fills the row from either a TaskNode or a PROGRESS_LISTResp.TaskMember; each branch sets
         * the visibility of both sub-layouts, so a recycled view never keeps the wrong one
         * showing.
         */
        void bindView(Object object) {
            if (object instanceof TaskNode) {
                TaskNode taskNnode = (TaskNode) object;
                view_common.setVisibility(View.GONE);
                view_new.setVisibility(View.VISIBLE);
                user_name_o.setText(taskNnode.name);

                if (taskNnode.hasChild) {
                    iv_arrow.setVisibility(View.VISIBLE);
                    // A rotation of 90 degrees marks an expanded branch and 0 marks a collapsed
                    // one.
                    if (taskNnode.isExpland) {
                        iv_arrow.setRotation(90);
                    } else {
                        iv_arrow.setRotation(0);
                    }
                } else {
                    iv_arrow.setVisibility(View.INVISIBLE);
                }

                if (taskNnode.hasChild) {
                    // Branches indent 40 px for each level above 1, and leaves one level less,
                    // floored at 0: a level-3 branch gets 80, a level-3 leaf gets 40 and a level-1
                    // leaf gets 0.
                    view_new.setPadding(40 * (taskNnode.level - 1), 0, 0, 0);
                } else {
                    view_new.setPadding(Math.max(0, 40 * (taskNnode.level - 2)), 0, 0, 0);
                }
                if (!taskNnode.hasChild) {
                    arrow_right.setVisibility(View.VISIBLE);
                    stat_count.setVisibility(View.GONE);
                } else {
                    // Branches show "number/total", such as 3/5, only while incomplete; leaves
                    // show the right arrow instead.
                    if (taskNnode.number == taskNnode.total) {
                        stat_count.setVisibility(View.GONE);
                    } else {
                        stat_count.setVisibility(View.VISIBLE);
                        stat_count.setText(taskNnode.number + "/" + taskNnode.total);
                    }
                    arrow_right.setVisibility(View.GONE);
                }

                // The completion mark shows on every row, branch or leaf, whose number equals its
                // total.
                if (taskNnode.number == taskNnode.total) {
                    complete_status.setVisibility(View.VISIBLE);
                } else {
                    complete_status.setVisibility(View.GONE);
                }

            } else if (object instanceof PROGRESS_LISTResp.TaskMember) {
                view_common.setVisibility(View.VISIBLE);
                view_new.setVisibility(View.GONE);
                PROGRESS_LISTResp.TaskMember item = (PROGRESS_LISTResp.TaskMember) object;
                userName.setText(item.username);
                userPosition.setText(item.postname);
                userDept.setText(item.fullname);

            }


        }
    }
}
