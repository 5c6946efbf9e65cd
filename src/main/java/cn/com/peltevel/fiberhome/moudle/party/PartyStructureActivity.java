/*
 * Shows the party organization as a tree that loads one level at a time. initData fetches the root
 * and its direct children. Tapping a row that has no loaded children but is flagged haschild
 * fetches that level, a row without children opens GroupedMembersActivity, and a row with loaded
 * children only has its arrow animated to match its expand state. Each successful response
 * rebuilds mAllNodeList from the adapter's current nodes plus the new ones and resets the adapter
 * with it. The row adapter comes from PartyStructureFragment, and the request logic is the same as
 * there.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.RequestParty;
import cn.com.peltevel.fiberhome.http.response.PartyStrucInfoResponse;
import cn.com.peltevel.fiberhome.moudle.QuanZiDepartmentLayout;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.treelist.Node;
import cn.com.peltevel.opensource.view.treelist.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class PartyStructureActivity extends BaseActivity {

    /**
     * Working list for the adapter. It is cleared and refilled on each successful structure
     * response before being passed to resetData.
     */
    private List<PartyStrucInfoResponse.PartyStrucTreeNode> mAllNodeList = new ArrayList<>();

    private TreeListViewAdapter<PartyStrucInfoResponse.PartyStrucTreeNode> mStructureAdapter;
    private ListView mListView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_structure_tree;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        // Must be found before initDeptTree, because the adapter constructor receives this list
        // view.
        mListView = (ListView) findViewById(R.id.listview_struc);
        initDeptTree();
        mListView.setAdapter(mStructureAdapter);
    }

    @Override
    protected void initData() {
        requestRootPartyStructure("", 0, null);
    }

    private void initDeptTree() {
        try {
            // The last argument is the constructor's defaultExpandLevel. Any exception from
            // construction is only printed, which leaves mStructureAdapter null.
            mStructureAdapter = new PartyStructureFragment.PartyStructionTreeAdapter(mListView, context, mAllNodeList, 4);//初始化树形结构适配器
            mStructureAdapter.setRootNodeCanCollapse(true);//设置根节点是否能收起/展开

            mStructureAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, View view) {
                    QuanZiDepartmentLayout.ViewHolder viewHolder = (QuanZiDepartmentLayout.ViewHolder) view.getTag();

                    PartyStrucInfoResponse.PartyStrucBean dp = (PartyStrucInfoResponse.PartyStrucBean) node.getObj();
                    if (node.isLeaf()) {//表示点左边的角标是没有下级目录了
                        if (dp.haschild) {//说明有子项，加载下级组织
                            // Marked expanded before the request, so convertDataToBeanList copies
                            // isExpand true for this node and its new children are visible after
                            // the rebuild.
                            node.setExpand(true);
                            requestRootPartyStructure(dp.id, node.getId(), viewHolder.imgLoadingIcon);
                        } else {//说明是最底级部门,

                            GroupedMembersActivity.startActivity(context, dp.id, dp.leader);//跳到人员列表页面

                        }
                    } else {
                        // The running animator is kept in the icon's tag, so a quick second tap
                        // cancels it before starting the opposite rotation.
                        ObjectAnimator animator = (ObjectAnimator) viewHolder.expandIcon.getTag();
                        if (animator != null) {
                            animator.cancel();
                        }
                        // Expanded rows turn to 90 degrees, the same angle getConvertView draws
                        // for expanded nodes, so the arrow still matches after the list is
                        // redrawn.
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
     * 获取组织结构
     */
    private void requestRootPartyStructure(String partyId, final int nodePid, final View loadingIcon) {
        RequestParty req = new RequestParty();
        // An empty or null partyId selects the root request, which sends no id. The only such call
        // here passes nodePid 0 and a null loadingIcon.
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
                            // The root is forced to haschild, so it is drawn with the expand arrow
                            // and shaded background, and it starts expanded.
                            resp.resultMap.root.haschild = true;
                            PartyStrucInfoResponse.PartyStrucTreeNode rootNode = PartyStrucInfoResponse.PartyStrucTreeNode.convertInstance(nodePid, resp.resultMap.root);
                            rootNode.isExpand = true;
                            // Top-level children hang off the root's _id, while deeper levels use
                            // the tapped node's id passed in as nodePid.
                            parentNodeId = rootNode._id;
                            mAllNodeList.add(rootNode);


                        } else {
                            parentNodeId = nodePid;
                            // Rebuilds from the adapter's own nodes, keeping each id, parent id
                            // and expand state, then appends the new level. For example, tapping
                            // node 7 for party "p1" sends id "p1", and each returned bean becomes
                            // a collapsed node whose parent is 7. If the level comes back empty,
                            // the node stays a leaf and a later tap requests it again.
                            mAllNodeList.addAll(mStructureAdapter.convertDataToBeanList());
                        }

                        for (PartyStrucInfoResponse.PartyStrucBean map : resp.resultMap.obj) {
                            PartyStrucInfoResponse.PartyStrucTreeNode tmp = PartyStrucInfoResponse.PartyStrucTreeNode.convertInstance(parentNodeId, map);
                            tmp.isExpand = false;
                            mAllNodeList.add(tmp);

                        }

                        try {
                            // Only IllegalAccessException from resetData is caught here; it is
                            // printed and the list is left as it was.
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

}
