/*
 * Shows the party details of the member identified by MyApplication's getUserId_2 above the party
 * organization tree. initData builds the tree adapter, then sends two requests that don't depend
 * on each other. The member request fills the status and detail fields and stores the party id and
 * leader flag used by the affiliation row. The structure request loads the root, after which
 * levels load on demand exactly as in PartyStructureActivity. The nested PartyStructionTreeAdapter
 * draws each row and converts the adapter's nodes back into beans, so a response can rebuild the
 * tree without losing expand states; PartyStructureActivity uses it too.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestParty;
import cn.com.peltevel.fiberhome.http.response.PartyMemUserInfoResponse;
import cn.com.peltevel.fiberhome.http.response.PartyStrucInfoResponse;
import cn.com.peltevel.fiberhome.moudle.QuanZiDepartmentLayout;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.treelist.Node;
import cn.com.peltevel.opensource.view.treelist.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class PartyStructureFragment extends BaseFragment {

    private View mStructureAffi;
    private TextView tvPoliticalStatus;
    private TextView tvStructureAffi;
    private ImageView imgAffiDetail;
    private View mFullPartyMemberInfo;
    private TextView tvPartyJoinTime;
    private TextView tvPartyPos;
    private TextView tvPartyFeePaid;

    /**
     * Both fields are set only by the member-info response and are passed to
     * GroupedMembersActivity when the affiliation row is tapped.
     */
    private boolean mIsLeader;
    private String mPartyId;

    private List<PartyStrucInfoResponse.PartyStrucTreeNode> mAllNodeList = new ArrayList<>();

    private TreeListViewAdapter<PartyStrucInfoResponse.PartyStrucTreeNode> mStructureAdapter;
    private ListView mListView;

    @Override
    protected int setContentViewResId() {
        return R.layout.layout_party_member_structure;
    }

    @Override
    protected void initView() {
        tvPoliticalStatus = (TextView) findViewById(R.id.tx_political_status);
        tvStructureAffi = (TextView) findViewById(R.id.tx_structure_affi);
        imgAffiDetail = (ImageView) findViewById(R.id.img_detail);
        mStructureAffi = findViewById(R.id.view_structure_affi);
        mStructureAffi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Does nothing until the member-info response has set mPartyId, and also when that
                // response carried an empty id.
                if (!TextUtils.isEmpty(mPartyId)) {
                    GroupedMembersActivity.startActivity(context, mPartyId, mIsLeader);
                }

            }
        });
        // The join time, post and fee fields are looked up inside this block, which
        // requestMemberPartyInfo makes visible only for the non-3 states.
        mFullPartyMemberInfo = findViewById(R.id.view_full_party_member_info);
        tvPartyPos = (TextView) mFullPartyMemberInfo.findViewById(R.id.tx_party_post);
        tvPartyJoinTime = (TextView) mFullPartyMemberInfo.findViewById(R.id.tx_party_join_time);
        tvPartyFeePaid = (TextView) mFullPartyMemberInfo.findViewById(R.id.tx_party_fee);
        mListView = (ListView) findViewById(R.id.structure_list_view);
    }

    @Override
    protected void initData() {
        // The adapter must exist before setAdapter. The member request only touches the header
        // fields and the structure request only touches the tree, so their callbacks can finish in
        // either order.
        initDeptTree();
        mListView.setAdapter(mStructureAdapter);
        requestMemberPartyInfo();
        requestRootPartyStructure("", 0, null);
    }

    private void initDeptTree() {
        try {
            // 4 is the constructor's defaultExpandLevel. A failure here is only printed, which
            // leaves mStructureAdapter null.
            mStructureAdapter = new PartyStructionTreeAdapter(mListView, context, mAllNodeList, 4);//初始化树形结构适配器
            mStructureAdapter.setRootNodeCanCollapse(true);//设置根节点是否能收起/展开

            mStructureAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, View view) {
                    QuanZiDepartmentLayout.ViewHolder viewHolder = (QuanZiDepartmentLayout.ViewHolder) view.getTag();

                    PartyStrucInfoResponse.PartyStrucBean dp = (PartyStrucInfoResponse.PartyStrucBean) node.getObj();
                    if (node.isLeaf()) {//表示点左边的角标是没有下级目录了
                        if (dp.haschild) {//说明有子项，加载下级组织
                            // Set before the request, so the snapshot taken in the callback keeps
                            // this node expanded and its fetched children show at once.
                            node.setExpand(true);
                            requestRootPartyStructure(dp.id, node.getId(), viewHolder.imgLoadingIcon);
                        } else {//说明是最底级部门,

                            GroupedMembersActivity.startActivity(context, dp.id, dp.leader);//跳到人员列表页面

                        }
                    } else {
                        // The previous animator lives in the icon's tag and is cancelled first, so
                        // two quick taps never run both rotations at once.
                        ObjectAnimator animator = (ObjectAnimator) viewHolder.expandIcon.getTag();
                        if (animator != null) {
                            animator.cancel();
                        }
                        // 90 degrees for an expanded node and 0 for a collapsed one, the same
                        // angles getConvertView uses when the row is redrawn.
                        if (node.isExpand()) {
                            animator = ObjectAnimator.ofFloat(viewHolder.expandIcon, "rotation", 0f, 90f);
                        } else {
                            animator = ObjectAnimator.ofFloat(viewHolder.expandIcon, "rotation", 90f, 0f);
                        }

                        animator.setDuration(100);
                        animator.start();
                        viewHolder.expandIcon.setTag(animator);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户党员信息
     */
    private void requestMemberPartyInfo() {
        RequestParty req = new RequestParty();
        req.msgId = "QRY_MEM_PARTY_INFO";
        // Only the user id and message id are sent; no party id is needed for this query.
        req.userId = MyApplication.getApplication().getUserId_2();
        String reqStr = GsonUtils.toJson(req);
        MyHttpUtils.post(true, true, context, Servers.server_network_party, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                if (result != null) {
                    PartyMemUserInfoResponse resp = GsonUtils.fromJson(result, PartyMemUserInfoResponse.class);
                    // Nothing on screen changes unless code is 0 and resultMap is present.
                    if (resp.code == 0 && resp.resultMap != null) {

                        // Stored before the display logic, so the affiliation row opens the member
                        // list even when the name shown below is "无".
                        mPartyId = resp.resultMap.obj.partyid;
                        mIsLeader = resp.resultMap.obj.leader;

                        String status;
                        PartyMemUserInfoResponse.MemberUserInfo memInfo = resp.resultMap.obj;
                        // State 3 leaves the detail block at its layout visibility. State 1 and
                        // every other value fill in the block and make it visible.
                        if (memInfo.state == 3) {//群众
                            status = "群众";

                        } else {//党员或预备党员，显示入党时间和党费缴纳
                            if (memInfo.state == 1) {
                                status = "中共党员";
                            } else {
                                status = "中共预备党员";
                            }

                            mFullPartyMemberInfo.setVisibility(View.VISIBLE);
                            tvPartyJoinTime.setText(memInfo.joindate);
                            if (memInfo.ispay) {
                                tvPartyFeePaid.setText("是");
                            } else {
                                tvPartyFeePaid.setText("否");
                            }

                            // The literal text "null" is treated like an empty post, so both show
                            // "无".
                            if (!TextUtils.isEmpty(memInfo.postname) && !"null".equals(memInfo.postname))
                                tvPartyPos.setText(memInfo.postname);
                            else
                                tvPartyPos.setText("无");
                        }

                        tvPoliticalStatus.setText(status);

                        // The same rule applies to the organization name. When it is missing, the
                        // detail arrow is hidden but the row stays clickable if mPartyId is
                        // non-empty.
                        if (!TextUtils.isEmpty(memInfo.fullname) && !"null".equals(memInfo.fullname))
                            tvStructureAffi.setText(memInfo.fullname);
                        else {
                            tvStructureAffi.setText("无");
                            imgAffiDetail.setVisibility(View.INVISIBLE);
                        }

                    }
                }
            }
        });
    }

    /**
     * 获取组织结构
     */
    private void requestRootPartyStructure(String partyId, final int nodePid, final View loadingIcon) {
        RequestParty req = new RequestParty();
        // Empty or null partyId means the root request, which sends no id; initData makes this
        // call with nodePid 0 and no loading icon.
        boolean isRoot = TextUtils.isEmpty(partyId);
        if (!isRoot) {
            req.id = partyId;
        }
        req.msgId = "QRY_PARTY_INFO";


        String reqStr = GsonUtils.toJson(req);
        ViewUtils.setVisible(loadingIcon, true);
        MyHttpUtils.post(true, true, context, Servers.server_network_party, reqStr, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                ViewUtils.setVisible(loadingIcon, false);

                if (result != null) {
                    PartyStrucInfoResponse resp = GsonUtils.fromJson(result, PartyStrucInfoResponse.class);
                    if (resp.code == 0 && resp.resultMap != null) {

                        mAllNodeList.clear();

                        final int parentNodeId;

                        if (isRoot) {//根节点加载情况
                            // haschild is forced on the root so it gets the arrow and shaded
                            // background. It is also inserted expanded, so its children are
                            // visible at once.
                            resp.resultMap.root.haschild = true;
                            PartyStrucInfoResponse.PartyStrucTreeNode rootNode = PartyStrucInfoResponse.PartyStrucTreeNode.convertInstance(nodePid, resp.resultMap.root);
                            rootNode.isExpand = true;
                            // Top-level children use the root's _id as parent, while a deeper load
                            // uses the tapped node's id received as nodePid.
                            parentNodeId = rootNode._id;
                            mAllNodeList.add(rootNode);


                        } else {
                            parentNodeId = nodePid;
                            // Snapshot of every node the adapter holds, with ids, parent ids and
                            // expand states, so the rebuild keeps the tree as the user left it.
                            mAllNodeList.addAll(mStructureAdapter.convertDataToBeanList());
                        }

                        // Each returned bean becomes a collapsed child of parentNodeId. For
                        // example, a tap on node 12 that returns three beans appends three nodes
                        // with parentId 12.
                        for (PartyStrucInfoResponse.PartyStrucBean map : resp.resultMap.obj) {
                            PartyStrucInfoResponse.PartyStrucTreeNode tmp = PartyStrucInfoResponse.PartyStrucTreeNode.convertInstance(parentNodeId, map);
                            tmp.isExpand = false;
                            mAllNodeList.add(tmp);

                        }

                        try {
                            // The list is rebuilt through resetData and then redrawn; only
                            // IllegalAccessException is caught, and it is printed.
                            mStructureAdapter.resetData(mAllNodeList, 5);
                            mStructureAdapter.notifyDataSetChanged();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Draws each row with QuanZiDepartmentLayout.ViewHolder and converts nodes back to beans for
     * rebuilds. It is static so PartyStructureActivity can build it without a fragment instance.
     */
    public static class PartyStructionTreeAdapter extends TreeListViewAdapter<PartyStrucInfoResponse.PartyStrucTreeNode> {

        public PartyStructionTreeAdapter(ListView mTree, Context context, List<PartyStrucInfoResponse.PartyStrucTreeNode> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);
        }

        @Override
        public View getConvertView(Node node,
                                   final int position, View convertView, ViewGroup parent) {


            QuanZiDepartmentLayout.ViewHolder viewHolder;
            // A new row is inflated and its views looked up only once. A recycled row brings its
            // holder back through the tag, which the click listeners also read.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.list_content_quanzi_department, parent, false);
                viewHolder = new QuanZiDepartmentLayout.ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.expandIcon = (ImageView) convertView
                        .findViewById(R.id.id_treenode_icon);
                viewHolder.label = (TextView) convertView
                        .findViewById(R.id.id_treenode_label);
                viewHolder.imgLoadingIcon = (ImageView) convertView.findViewById(R.id.img_loading_icon);
                viewHolder.detailIcon = (ImageView) convertView.findViewById(R.id.img_detail_icon);
            } else {
                viewHolder = (QuanZiDepartmentLayout.ViewHolder) convertView.getTag();
            }


            PartyStrucInfoResponse.PartyStrucBean deptBean = (PartyStrucInfoResponse.PartyStrucBean) node.getObj();
            // The arrow appears only for rows flagged haschild. The rotation is set on every bind
            // because a recycled view keeps whatever angle the click animation left on it.
            viewHolder.expandIcon.setVisibility(deptBean.haschild ? View.VISIBLE : View.GONE);
            viewHolder.expandIcon.setRotation(node.isExpand() ? 90 : 0);
            viewHolder.detailIcon.setVisibility(View.GONE);
            // Rows that have children get the shaded background; every other row is drawn white.
            if (deptBean.haschild)
                convertView.setBackgroundColor(Color.parseColor("#f3f6fb"));
            else
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));

            // Hidden on every bind, so a recycled row never keeps the loading icon a request
            // showed on it for another node.
            viewHolder.imgLoadingIcon.setVisibility(View.GONE);
            viewHolder.label.setText(deptBean.name);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // position indexes mNodes, the list the adapter displays, not mAllNodes.
            Node node = mNodes.get(position);
            convertView = getConvertView(node, position, convertView, parent);

            // 设置内边距
            int resultLevel = node.getLevel() + 1;
            // The left padding grows by BaseUtils.dip(15) per level: level 0 gets one step and
            // level 2 gets three. The right side stays at BaseUtils.dip(12).
            convertView.setPadding(BaseUtils.dip(15) * resultLevel, 0,
                    BaseUtils.dip(12), 0);

            return convertView;
        }

        @Override
        public List<PartyStrucInfoResponse.PartyStrucTreeNode> convertDataToBeanList() {
            List<PartyStrucInfoResponse.PartyStrucTreeNode> deptNodeList;

            // Returns null when mAllNodes is null, and an empty list when it is empty.
            if (mAllNodes == null) {
                deptNodeList = null;
            } else {

                deptNodeList = new ArrayList<>();

                // Copies id, expand state, parent id and the original bean from each node in
                // mAllNodes, which is exactly what the structure callbacks need to rebuild the
                // tree before appending a new level.
                for (Node node : mAllNodes) {
                    PartyStrucInfoResponse.PartyStrucTreeNode bean = new PartyStrucInfoResponse.PartyStrucTreeNode();
                    bean._id = node.getId();
                    bean.isExpand = node.isExpand();
                    bean.parentId = node.getpId();
                    bean.obj = (PartyStrucInfoResponse.PartyStrucBean) node.getObj();

                    deptNodeList.add(bean);
                }
            }

            return deptNodeList;
        }

    }

}
