/*
 * Lets the user pick one final-level topic from a topic tree that loads level by level, then
 * publishes a question or an article under that topic. The static starters put the title,
 * description, publish type and options into the intent. initData reads them and fetches the
 * top-level topics. Clicking a leaf that still has server-side children fetches those children and
 * attaches them under it. Clicking a final-level topic toggles its check and enables or disables
 * the publish button. The tree's expand and check state lives in the adapter's nodes, so
 * mAllTopicList is rebuilt from the adapter before every reset to keep that state.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.question;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestAskQuestion;
import cn.com.peltevel.fiberhome.http.request.RequestGetAllTopic;
import cn.com.peltevel.fiberhome.http.response.GetAllKnowledgeTopicResponse;
import cn.com.peltevel.fiberhome.http.response.ResponseAskQuestion;
import cn.com.peltevel.fiberhome.moudle.knowledge.KnowledgeHomeActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.answer.QuestionDetailActivity;
import cn.com.peltevel.fiberhome.moudle.knowledge.article.ArticleDescriptionActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DensityUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;
import cn.com.peltevel.opensource.view.treelist.Node;
import cn.com.peltevel.opensource.view.treelist.TreeListViewAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择话题
 */

public class QuestionTopicActivity extends BaseActivity {

    /**
     * Publish button in the title bar, enabled only while mTopicId holds a checked final-level
     * topic.
     */
    private TextView rightMenu;
    private ListView mListView;
    private TopicListTreeAdapter mAdapter;
    /**
     * Flat list of tree nodes handed to the adapter; it is only a snapshot, cleared and refilled
     * from the adapter's nodes or a server reply before each resetTreeList.
     */
    private List<GetAllKnowledgeTopicResponse.TopicTreeNode> mAllTopicList = new ArrayList<>();
    /**
     * Id of the checked final-level topic, or null when nothing is checked; sent as the request's
     * topicId.
     */
    private String mTopicId;

    private String mQuestionTitle;
    /**
     * Parsed as JSON into the publish request at publish time, so it carries the other request
     * fields (such as inviterLists) set on earlier screens.
     */
    private String mQuestionDescription;// 原始描述信息
    /**
     * Sent as rewardPoint; stays 0 when the starter did not pass it.
     */
    private int treasure;
    /**
     * Switches both the topic fetch and the publish to the BBS server, with their own msgId and
     * bbsType 2.
     */
    private boolean isMyHelp;

    /**
     * Only the article starter sets this; for questions it stays null and is sent as a null
     * titleImg.
     */
    private String mArticleCover;
    private int mPublishType; // 发布类型（1：提问；2：文章）

    /**
     * Question starter (type 1) that also passes a reward and the isMyHelp flag.
     */
    public static void startActivity(Context context, String title, String description, int treasure, boolean isMyHelp) {
        Intent intent = new Intent(context, QuestionTopicActivity.class);
        intent.putExtra("treasure", treasure);
        intent.putExtra("title", title);
        intent.putExtra("desc", description);
        intent.putExtra("type", 1);
        intent.putExtra("isMyHelp", isMyHelp);
        context.startActivity(intent);
    }

    /**
     * Question starter without reward or isMyHelp, so treasure reads as 0 and isMyHelp as false.
     */
    public static void startActivity(Context context, String title, String description) {
        Intent intent = new Intent(context, QuestionTopicActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", description);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    /**
     * Article starter (type 2) with a cover image; on publish the title argument is not copied
     * into the request.
     */
    public static void startActivity(Context context, String title, String description, String cover) {
        Intent intent = new Intent(context, QuestionTopicActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", description);
        intent.putExtra("cover", cover);
        intent.putExtra("type", 2);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_question_topic;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        isMyHelp = getIntent().getBooleanExtra("isMyHelp", false);
        // Clicking publish sends the request built from the intent extras and the checked topic.
        rightMenu = titleView.createRightTextMenu(context, R.string.publish, R.color.right_menu_text_color, new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPublisQuestion();
            }
        });
        // Starts disabled because no topic is checked until the user picks one.
        rightMenu.setEnabled(false);
        titleView.addRightMenu(rightMenu);
        mListView = (ListView) findViewById(R.id.list_topic);
        initAdapter();

        // Non-topic header row, 25dp tall, holding a hint text.
        TextView textView = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(this, 25));
        textView.setLayoutParams(params);
        textView.setText("选一个合理的话题，让你的问题得到更精准的回复喔！");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(BaseUtils.dipToPx(12), 0, 0, 0);
        mListView.addHeaderView(textView);
    }

    private void initAdapter() {
        try {
            // Built with the still-empty list and default expand level 3; the real data arrives
            // later through resetTreeList.
            mAdapter = new TopicListTreeAdapter(mListView, context, mAllTopicList, 3);
            mAdapter.setRootNodeCanCollapse(true);
            mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, View view) {
                    TopicListTreeAdapter.ViewHolder holder = (TopicListTreeAdapter.ViewHolder) view.getTag();

                    GetAllKnowledgeTopicResponse.TopicBean topic = (GetAllKnowledgeTopicResponse.TopicBean) node
                            .getObj();
                    // Only leaves of the current tree react here. A leaf can still have unloaded
                    // children, which isHasChileTopic reports.
                    if (node.isLeaf()) {// 选择叶子节点
                        if (topic.isHasChileTopic) {// 有下级话题
                            // Marked expanded before the fetch so the snapshot taken in the reply
                            // records isExpand true and the new children show once attached.
                            node.setExpand(true);
                            // The topic id selects which children the server returns, and the
                            // node's tree id becomes the parent id for those children.
                            requestGetAllTopic(topic.id, node.getId());

                        } else {// 最后一级话题（末级）
                            // The node's current checked state is passed so the method can toggle
                            // it.
                            resetTopicNodeCheckedState((GetAllKnowledgeTopicResponse.TopicBean) node.getObj(), node
                                    .getCheckedState());
                        }
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mListView.setAdapter(mAdapter);
    }

    /**
     * Keeps at most one final-level topic checked. For example, with A checked, clicking B
     * (oldState false) checks B, unchecks A and sets mTopicId to B's id. Clicking B again
     * (oldState true) unchecks only B and clears mTopicId.
     */
    private void resetTopicNodeCheckedState(GetAllKnowledgeTopicResponse.TopicBean selectedTopic, boolean oldState) {
        // The list is refilled from the adapter's live nodes so expand states and loaded children
        // are kept before the checks are changed.
        mAllTopicList.clear();
        List<GetAllKnowledgeTopicResponse.TopicTreeNode> allTopicNodeList = mAdapter.convertDataToBeanList();
        mAllTopicList.addAll(allTopicNodeList);

        for (GetAllKnowledgeTopicResponse.TopicTreeNode topicNode : mAllTopicList) {

            GetAllKnowledgeTopicResponse.TopicBean topic = topicNode.obj;
            // Parent topics have no check mark, so only final-level nodes are touched.
            if (!topic.isHasChileTopic) {// 末级
                if (topic.id == selectedTopic.id) {// 选中话题
                    topicNode.checked = !oldState;

                } else {// 选中新话题时取消其他末级话题的勾选
                    // When deselecting, the other nodes are left alone because single selection
                    // means they are already unchecked.
                    if (!oldState) {
                        topicNode.checked = oldState;
                    }
                }
            }
        }

        // The changed checks reach the screen only after the adapter rebuilds from the list.
        resetTreeList();

        // A previously checked node was just unchecked, so nothing is selected and publish is
        // disabled again.
        if (oldState) {
            mTopicId = null;
            rightMenu.setEnabled(false);

        } else {
            mTopicId = selectedTopic.id;
            rightMenu.setEnabled(true);
        }
    }

    /**
     * Rebuilds the adapter's nodes from mAllTopicList, passing 2 as the expand level, and redraws
     * the list; it is called after every change to the list.
     */
    private void resetTreeList() {
        try {
            mAdapter.resetData(mAllTopicList, 2);
            mAdapter.notifyDataSetChanged();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mQuestionTitle = intent.getStringExtra("title");
        mQuestionDescription = intent.getStringExtra("desc");
        treasure = intent.getIntExtra("treasure", 0);
        mArticleCover = intent.getStringExtra("cover");
        // Defaults to 1, so an intent without a type publishes as a question.
        mPublishType = intent.getIntExtra("type", 1);

        // An empty id requests the top level, and 0 is the tree id handed on for those root nodes.
        requestGetAllTopic("", 0);// 获取顶级话题
    }

    /**
     * 请求话题列表；传入父话题 id 时获取其下级话题并挂到对应节点下
     */

    private void requestGetAllTopic(String id, int treeId) {
        RequestGetAllTopic request = new RequestGetAllTopic();
        String url;
        // The BBS request needs msgId, bbsType 2 and the menu id held statically by
        // KnowledgeHomeActivity; the knowledge request uses the request's own defaults.
        if (isMyHelp) {
            url = Servers.server_network_bbs;
            request.msgId = "GET_BBS_ALL_TOPIC";
            request.bbsType = 2;
            request.menuId = KnowledgeHomeActivity.menuId;
        } else {
            url = Servers.server_network_knowledge;
        }
        // Kept final so the callback can tell a root reply from a child reply.
        final boolean isRootReq = TextUtils.isEmpty(id);
        if (!isRootReq) {
            request.topicId = id;
        }
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, url);
        yqNetWork.postRequest(request, new YQNetCallBack<GetAllKnowledgeTopicResponse>() {

            @Override
            public GetAllKnowledgeTopicResponse parse(String json) {
                return GsonUtils.fromJson(json, GetAllKnowledgeTopicResponse.class);
            }

            @Override
            public void onSuccess(GetAllKnowledgeTopicResponse result) {
                super.onSuccess(result);
                // An error code or a missing topic list leaves the tree unchanged.
                if (result != null && result.code == 0 && result.resultMap != null && result.resultMap.topicList !=
                        null) {
                    // A root reply replaces the whole tree. A child reply first copies the current
                    // nodes back in so the new children are appended next to them.
                    mAllTopicList.clear();// 所有的话题列表
                    if (!isRootReq) {
                        List<GetAllKnowledgeTopicResponse.TopicTreeNode> allTopicNodeList = mAdapter
                                .convertDataToBeanList();// 当前树中的节点
                        mAllTopicList.addAll(allTopicNodeList);
                    }

                    for (GetAllKnowledgeTopicResponse.TopicBean topic : result.resultMap.topicList) {
                        // treeId (the clicked node's tree id, or 0 for the root request) is handed
                        // to convertInstance together with the topic.
                        GetAllKnowledgeTopicResponse.TopicTreeNode topicNode = GetAllKnowledgeTopicResponse
                                .TopicTreeNode.convertInstance(treeId, topic);
                        // New children start collapsed until they are clicked themselves.
                        topicNode.isExpand = false;
                        mAllTopicList.add(topicNode);
                    }
                    resetTreeList();
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    private void requestPublisQuestion() {
        // If the description does not parse into a request, an empty request is used, so only the
        // fields set below are sent.
        RequestAskQuestion request = GsonUtils.fromJson(mQuestionDescription, RequestAskQuestion.class);
        if (request == null) {
            request = new RequestAskQuestion();
        }

        final int type = mPublishType;

        // Articles keep whatever title the parsed description carries; questions take the title
        // passed in the intent.
        if (type != 2) {
            request.title = mQuestionTitle;
        }

        request.titleImg = mArticleCover;
        request.type = type; // 发布类型（1：提问；2：文章）

        request.rewardPoint = treasure;

        request.topicId = mTopicId;

        // The invitee list parsed from the description is copied into the field named inviteUser.
        request.inviteUser = request.inviterLists;

        String url;
        // Same server switch as the topic fetch, with the BBS publish msgId.
        if (isMyHelp) {
            url = Servers.server_network_bbs;
            request.msgId = "ASK_BBS_QUESTION";
            request.bbsType = 2;
        } else {
            url = Servers.server_network_knowledge;
        }
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, url);
        yqNetWork.postRequest(request, new YQNetCallBack<ResponseAskQuestion>() {

            @Override
            public ResponseAskQuestion parse(String json) {
                return GsonUtils.fromJson(json, ResponseAskQuestion.class);
            }

            @Override
            public void onSuccess(ResponseAskQuestion result) {
                super.onSuccess(result);
                // Nothing happens on an error code, so the user stays on this screen and can
                // retry.
                if (result != null && result.code == 0) {
                    // Article: shows a toast that includes the experience points when they are
                    // nonzero, then closes this screen and the article description screen.
                    if (type == 2) {
                        if (result.resultMap.exp != 0) {
                            ToastUtil.showShort(context, "文章已发布，获得" + result.resultMap.exp + "经验值");
                        } else {
                            ToastUtil.showShort(context, "文章已发布");
                        }
                        finish();
                        ActivityCollector.finishActivity(ArticleDescriptionActivity.class);
                    } else {
                        // Question: opens the new question's detail by the returned id, then
                        // closes this screen and the title and description screens so Back does
                        // not return to the form.
                        QuestionDetailActivity.toActivity(QuestionTopicActivity.this, result.resultMap.id, false,
                                isMyHelp);
                        finish();
                        ActivityCollector.finishActivity(QuestionTitleActivity.class);
                        ActivityCollector.finishActivity(QuestionDescriptionActivity.class);
                    }
                }
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Shows topic tree nodes in two row layouts, one for root rows and one for child rows, and
     * turns its nodes back into TopicTreeNode beans so the activity can rebuild the tree without
     * losing state.
     */
    public static class TopicListTreeAdapter extends TreeListViewAdapter<GetAllKnowledgeTopicResponse.TopicTreeNode> {

        public TopicListTreeAdapter(ListView mTree, Context context, List<GetAllKnowledgeTopicResponse.TopicTreeNode>
                datas, final int defaultExpandLevel) throws IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);

        }

        @Override
        public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the row's tag. Rows are matched by view type, so a
            // reused view always has the layout for its position.
            ViewHolder viewHolder = null;
            GetAllKnowledgeTopicResponse.TopicBean deptBean = (GetAllKnowledgeTopicResponse.TopicBean) node.getObj();

            int resLayoutId = getItemLayoutResId(position);

            if (convertView == null) {
                // resLayoutId already differs by row type, so both branches inflate the right
                // layout.
                if (node.getParent() == null) {
                    convertView = mInflater.inflate(resLayoutId, parent, false);
                } else {
                    convertView = mInflater.inflate(resLayoutId, parent, false);
                }
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(deptBean.name);

            // Root rows get no icon; child rows load the topic icon through Glide as a circle,
            // with a placeholder until it loads.
            if (node.getParent() != null) {// 非根节点显示话题图标
                Glide.with(MyApplication.getApplication()).load(ResServer.getAbsResUrl(deptBean.icon,
                        false)).placeholder(R.drawable.default_touxiang).bitmapTransform(new
                        GlideCircleTransform(mContext)).into(viewHolder.imgTxpic);
            }

            // Parent topics show an expand arrow, selected while expanded; final-level topics show
            // a check mark that reflects the node's checked state.
            if (deptBean.isHasChileTopic) {// 有下级
                viewHolder.imgExpandedIcon.setVisibility(View.VISIBLE);
                viewHolder.imgSelectedIcon.setVisibility(View.GONE);
                viewHolder.imgExpandedIcon.setSelected(node.isExpand());

            } else {// 无下级
                viewHolder.imgExpandedIcon.setVisibility(View.GONE);
                viewHolder.imgSelectedIcon.setVisibility(View.VISIBLE);
                viewHolder.imgSelectedIcon.setSelected(node.getCheckedState());
            }
            return convertView;
        }

        @Override
        public List<GetAllKnowledgeTopicResponse.TopicTreeNode> convertDataToBeanList() {
            List<GetAllKnowledgeTopicResponse.TopicTreeNode> desttList;

            if (mAllNodes == null) {
                desttList = null;
            } else {
                desttList = new ArrayList<>();
                for (Node n : mAllNodes) {
                    GetAllKnowledgeTopicResponse.TopicTreeNode temp = new GetAllKnowledgeTopicResponse
                            .TopicTreeNode();
                    temp._id = n.getId();
                    temp.isExpand = n.isExpand();
                    temp.parentId = n.getpId();
                    temp.obj = (GetAllKnowledgeTopicResponse.TopicBean) n.getObj();
                    temp.checked = n.getCheckedState();// 保持选中状态
                    desttList.add(temp);
                }
            }

            return desttList;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 for nodes without a parent (root rows), type 2 for all others;
            // getItemLayoutResId maps these to layouts.
            Node node = (Node) getItem(position);
            return node.getParent() == null ? 1 : 2;
        }

        private int getItemLayoutResId(int position) {
            int type = getItemViewType(position);
            int layoutId;
            switch (type) {
                case 1:
                    layoutId = R.layout.list_item_get_knowledge_parent_topic;
                    break;

                case 2:
                default:
                    layoutId = R.layout.list_item_get_knowledge_topic;
                    break;
            }
            return layoutId;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Holds the row's views, which are looked up once when the row is inflated and then reused
         * with the convertView.
         */
        class ViewHolder {
            public ImageView imgTxpic;
            public TextView name;
            public ImageView imgExpandedIcon;
            public ImageView imgSelectedIcon;

            public ViewHolder(View convertView) {
                imgTxpic = (ImageView) convertView.findViewById(R.id.img_topic_pic);
                imgExpandedIcon = (ImageView) convertView.findViewById(R.id.img_expand);
                imgSelectedIcon = (ImageView) convertView.findViewById(R.id.img_checked);
                name = (TextView) convertView.findViewById(R.id.tx_topic_name);
            }
        }
    }

}
