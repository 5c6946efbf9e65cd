/*
 * Lets the user browse the company department tree, starting from their own department, and then
 * pick members for a circle, open a person's details or place a call, depending on flags in the
 * launching intent. Department rows come from Response072 requests that rebuild the shared
 * dataList and reset the tree adapter. Going up replaces the root, and going down appends children
 * under the tapped row. Typing in the search field switches to a flat member list fed by the base
 * class's company search, with searchStrList queuing texts so one query runs at a time. Selection
 * changes flow through mSelectedUsers and the search layout, and the selection is returned to the
 * caller on back.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request072;
import cn.com.peltevel.fiberhome.http.response.Response072;
import cn.com.peltevel.fiberhome.http.response.Response072.DeptNode;
import cn.com.peltevel.fiberhome.http.response.Response073.UserInfo;
import cn.com.peltevel.fiberhome.moudle.contacts.SearchEditText;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiAddMemberByDeptActivity.MemberAdapter;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.AddQuanMemberBaseActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.create.ContactDataInfo;
import cn.com.peltevel.fiberhome.moudle.workphone.PhoneOutPageActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.KeyBoardUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.fiberhome.util.ViewUtils;
import cn.com.peltevel.opensource.view.treelist.Node;
import cn.com.peltevel.opensource.view.treelist.TreeListViewAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection state (mSelectedUsers, mSearchLayout, companyQueryFinished, searchStrList) comes from
 * the base class; this class drives it from the tree, the search list and the sub-pages.
 */
public class EnterpriseContactActivity extends AddQuanMemberBaseActivity {

    /**
     * Request codes for the sub-pages; onActivityResult handles both the same way and takes their
     * "selectedList" result as the new selection.
     */
    public static final int SEARCH_BY_NAME = 498;
    public static final int SEARCH_BY_DEPT = 456;
    /**
     * Bundle key for the preselected users, written by startActivityForResult and read back in
     * initView.
     */
    public static final String EXTRA_SELECTED_USERS = "selectedUsers";
    public static final String EXTRA_ISBROWSE = "isBrowse";

    private ListView listTree;
    private ListView listMember;
    private MemberAdapter adapterMember;
    /**
     * Flat list of department nodes linked by _id and parentId and handed to the tree adapter;
     * each department request clears and rebuilds it before resetData.
     */
    private final List<DeptNode> dataList = new ArrayList<DeptNode>();
    private TreeListViewAdapter<DeptNode> adapterTree;
    private TextView higherLevel;
    private View emptyview;
    private ViewGroup memberListHeader;
    private View search_lay;
    private View search_layout;
    private SearchEditText mSearchEdit;
    private TextView mCancel;

    /**
     * In browse mode a tap opens person details instead of selecting; in call mode it places a
     * call. Both modes hide the selection checkboxes and the right menu, and both are read only
     * from intent extras in initView.
     */
    private boolean isBrowse = false;
    private boolean isFromCall = false;

    /**
     * Rows of the search result list; indexes match listMember positions because that list has no
     * header view.
     */
    private final List<UserInfo> memberList = new ArrayList<UserInfo>();

    /**
     * Packs the circle parameters and the current selection into extras and starts this page for a
     * result, which onBackPressed delivers under "selectedList".
     */
    public static void startActivityForResult(Activity context, int request, int functionType, String groupId,
                                              boolean isGroup, boolean isComfirm, int targetGroupType,
                                              ContactDataInfo otherUserInfo, List<UserInfo> selectedList) {
        Intent intent = new Intent(context, EnterpriseContactActivity.class);
        intent.putExtra("funcType", functionType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("isComfirm", isComfirm);
        intent.putExtra("targetGroupType", targetGroupType);
        intent.putExtra("otherUser", otherUserInfo);

        Bundle bundle = new Bundle();
        // initView reads this extra back as an ArrayList, so callers must pass an ArrayList or the
        // cast there fails.
        bundle.putSerializable(EXTRA_SELECTED_USERS, (Serializable) selectedList);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, request);
    }


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_enterprise_contact;
    }

    @SuppressWarnings("unchecked")
	@Override
    protected void initView() {
    	// initId must run before initEvent, which attaches listeners to the views that initId
    	// looks up.
    	initDataFromIntent();
    	initRightMenu();
    	initId();
        initEvent();
        //是否浏览、是否来自呼叫及已选择的成员
        Bundle bundleAddMember = getIntent().getExtras();
        if (bundleAddMember != null) {
            isBrowse = bundleAddMember.getBoolean(EXTRA_ISBROWSE, false);
            isFromCall = bundleAddMember.getBoolean("isFromCall", false);
            // Preselected users are added to the base-class selection, not swapped in for it, and
            // are then mirrored into the search layout and the right-menu count.
            List<UserInfo> tmpSelected = (ArrayList<UserInfo>) bundleAddMember.getSerializable(EXTRA_SELECTED_USERS);
            if (tmpSelected != null) {
                mSelectedUsers.addAll(tmpSelected);
            }
        }
        mSearchLayout = (QuanZiSearchLayout) findViewById(R.id.lay_quanzi_search);
        if (mSelectedUsers.size() != 0) {
            mSearchLayout.setMember(mSelectedUsers);
            updateRightMenu(mSelectedUsers.size());
        }
        listTree = (ListView) findViewById(R.id.list_tree);
        // The header is added before setAdapter below, the order that older ListView versions
        // require.
        memberListHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.member_list_header, null);
        listTree.addHeaderView(memberListHeader);
        try {
            // The adapter constructor declares reflection exceptions, hence the try block around
            // it.
            adapterTree = new SimpleTreeAdapter(listTree, this, dataList, 2);
            adapterTree.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position, View convertView) {
                	LogUtil.e("node clicked!!!");
                    // The row's holder supplies the loading spinner for child requests and the
                    // arrow icon for the expand animation.
                    ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                    
                    // A leaf here can still be a department with haschild set whose
                    // sub-departments have not been fetched yet.
                    if (node.isLeaf()) {

                        DeptNode.DeptBean dp = (DeptNode.DeptBean) node.getObj();
                        // A leader row stands for a person. Browse mode opens that person's
                        // details, call mode dials if the person is registered, and otherwise the
                        // leader is toggled in the selection.
                        if(dp.isLeader){//是部门负责人
                        	if(isBrowse){
                        		QuanZiInfoDetailActivity.into(EnterpriseContactActivity.this, dp.mId, dp.email, dp.mName);
                        	} else if (isFromCall) {
                                // An empty mId means the person has no account, so no call is
                                // placed and a toast asks to invite them.
                                if (TextUtils.isEmpty(dp.mId)) {
                                    ToastUtil.showShort("用户未注册，请先邀请注册");
                                } else {
                                    PhoneOutPageActivity.callOut(EnterpriseContactActivity.this, dp.mId, dp.txpic, dp.mName, "");
                                }
                            }else{
                        		selectLeader(dp.mId, dp.mName, dp.email);
                        	}
                        }else{
                        	if (dp.haschild) {//找子节点
						        // Rows with neither mId nor parentId are ignored; the child
						        // request itself sends mId as the department.
						        if(!TextUtils.isEmpty(dp.mId) || !TextUtils.isEmpty(dp.parentId)){
                                    node.setExpand(true);
                                    // node.getId() becomes the parentId of each fetched child, so
                                    // the children attach under this row.
                                    requestChildDeptInfo(node.getId(), dp, viewHolder.imgLoadingIcon);
                                }
                			} else {//去显示整个部门的人员
                				// A department without sub-departments opens its member list in
                				// QuanZiAddMemberByDeptActivity, whose updated selection comes
                				// back under SEARCH_BY_DEPT.
                				doSearchByDept(dp.mId, dp.mName, dp.totalCount, mSearchLayout.getSeletedUserInfoList());
                            }
                        }
                        
                    } else {
                        // Non-leaf rows only animate the arrow. The running animator is kept in
                        // the icon's tag and cancelled first, so quick repeated taps do not run
                        // two rotations at once.
                        ObjectAnimator animator = null;
                        Object tag = viewHolder.icon.getTag();
                        if (tag != null) {
                            ObjectAnimator old = (ObjectAnimator) tag;
                            old.cancel();
                        }
                        // Rotates 0→90 degrees when the node reports expanded and 90→0 otherwise,
                        // the same angles that getConvertView sets statically.
                        if (node.isExpand()) {
                            animator = ObjectAnimator.ofFloat(viewHolder.icon, "rotation", new float[]{0, 90});
                        } else {
                            animator = ObjectAnimator.ofFloat(viewHolder.icon, "rotation", new float[]{90, 0});
                        }
                        animator.setDuration(100);
                        animator.start();
                        viewHolder.icon.setTag(animator);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        listTree.setAdapter(adapterTree);
        listMember = (ListView) findViewById(R.id.list_member);
        listMember.setAdapter(adapterMember = new MemberAdapter());
        // Checkboxes appear only in select mode, that is when neither browse nor call mode is on.
        adapterMember.setCheckedStateVisible(!isFromCall && !isBrowse);
        listMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes memberList directly because listMember has no header view.
                UserInfo userInfo = memberList.get(position);
                if (isBrowse) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", userInfo.id);
                    bundle.putString("name", userInfo.name);
                    bundle.putString("email", userInfo.email);
                    IntentUtil.goToActivity(EnterpriseContactActivity.this, QuanZiInfoDetailActivity.class, bundle);
                } else if (isFromCall) {
                    PhoneOutPageActivity.callOut(EnterpriseContactActivity.this, userInfo.id, userInfo.txpic, userInfo.name, "");
                } else {
    	        	// Flips the row's selection, redraws its checkbox, syncs the shared selection,
    	        	// then redraws the tree so a leader's checkbox there matches.
    	        	userInfo.select = !userInfo.select;		        	
                    QuanZiAddMemberByDeptActivity.MemberAdapter.ViewHolder holder = (QuanZiAddMemberByDeptActivity.MemberAdapter.ViewHolder)view.getTag();
                    holder.setState(EnterpriseContactActivity.isMemberClickedEnabled(userInfo.id), userInfo.select);
    	        	updateSelectedMembers(userInfo, userInfo.select);
                    updateDeptTreeSelection();
    	        }                
            }
        });
        // Shown only when the current root has a parent (see setParentBtn); a tap replaces the
        // tree with the parent department.
        higherLevel = (TextView) findViewById(R.id.higher_level);
        higherLevel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentRootDept != null) {
                    requestParentDeptInfo(currentRootDept.obj);
                }
            }
        });
        // In browse and call modes the right menu is removed and the title is fixed.
        if (isBrowse || isFromCall) {
            titleView.removeAllRightMenu(false);
            titleView.setTitle("企业通讯录");
        }
    }
    
	private void initId() {
		// The empty view starts hidden; refreshSearchResult shows it when a search yields no
		// members.
		emptyview = $(R.id.emptyview);
	    emptyview.setVisibility(View.GONE);
	    
	    search_layout = $(R.id.search_layout);
	    search_lay = $(R.id.search_lay);
		mSearchEdit = $(R.id.search_edit);
		mCancel = $(R.id.cancel);
	}

	private void initEvent() {
		// Tapping the collapsed search bar swaps it for the editable one, focuses the field and
		// opens the keyboard; mCancel reverses the swap.
		search_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
                // 这里显示叉
                search_lay.setVisibility(View.VISIBLE);
                mSearchEdit.setIconLeft(true);
                mSearchEdit.requestFocus();
                search_layout.setVisibility(View.GONE);
				KeyBoardUtils.showSoftKeyboard(mSearchEdit);
			}
		});
		
		// Follows the same rules as the LAY_QUANZI_MEMBER_SEARCH_CHANGED case in onViewCallback,
		// so change both together.
		mSearchEdit.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {
			
			@Override
			public void doTextChange(Editable s) {
				String searching = s.toString();
                // Cleared text returns to the tree and empties the result list and its adapter.
                if (TextUtils.isEmpty(searching)) {
                    searchStrList.clear();
                    // While a search is running an empty entry is kept in its place, so its
                    // result is not applied.
                    if (!companyQueryFinished) {
                        searchStrList.add(searching);
                    }
                    listTree.setVisibility(View.VISIBLE);
                    emptyview.setVisibility(View.GONE);
                    listMember.setVisibility(View.GONE);
                    memberList.clear();
                    adapterMember.setDataList(null);
                } else {
                	listTree.setVisibility(View.GONE);
                    listMember.setVisibility(View.VISIBLE);
                    // searchStrList queues texts typed while a query runs. Only the first entry
                    // starts a request; later ones cancel the running request and wait for
                    // refreshSearchResult, which restarts with the newest text. Example: typing
                    // "a" then "ab" gives ["a"] and a search, then ["a","ab"] and a cancel;
                    // refreshSearchResult then keeps ["ab"] and searches it.
                    searchStrList.add(searching);

                    if (searchStrList.size() == 1) {
                        startSearch(searching);
                    } else {
                        cancelLastRequest();
                    }
                }
			}
		});
		
		mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeyboard(EnterpriseContactActivity.this);
                // Cancel hides the member list and returns to the tree; memberList itself is not
                // cleared here.
                cancelLastRequest();
				search_lay.setVisibility(View.GONE);
                // 这里显示放大镜
                search_layout.setVisibility(View.VISIBLE);
				
                listMember.setVisibility(View.GONE);
				listTree.setVisibility(View.VISIBLE);
				emptyview.setVisibility(View.GONE);
            }
        });
	}
	
    @Override
	public void onBackPressed() {
    	// Back hands the whole selection to the caller under "selectedList", with RESULT_OK on
    	// each back press.
    	Intent intent = new Intent();
    	Bundle bundle2 = new Bundle();
		bundle2.putSerializable("selectedList", (Serializable) mSelectedUsers);
		intent.putExtras(bundle2);
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

    /**
     * 选择部门负责人
     * @param uid
     * @param uName
     */
	private void selectLeader(String uid, String uName, String email) {
		// Does nothing for members that isMemberClickedEnabled rejects, or when the search layout
		// returns no list.
		if (isMemberClickedEnabled(uid)) {
			UserInfo userInfo = new UserInfo(uid, uName, email);
        	List<UserInfo> selectList = mSearchLayout.getSeletedUserInfoList();
        	if (selectList != null) {
                // Membership is tested with UserInfo.equals against the selected list, and the
                // result decides whether the leader is added or removed.
                boolean isChecked = selectList.contains(userInfo);
	    		updateSelectedMembers(userInfo, !isChecked);
	        	
	        	// The leader is also added to or removed from memberList, the rows of the search
	        	// list.
	        	if (isChecked) {//移除用户
	        		memberList.remove(userInfo);
	        	} else {
	        		userInfo.select = true;
	        		memberList.add(userInfo);
	        	}
	        	// Redraws the tree so the leader's checkbox shows the change.
	        	adapterTree.notifyDataSetChanged();
	        }
		
    	}
	}

    @Override
    protected void initData() {
        // The first load shows the tree of the user's own department.
        requestCurrentDeptInfo();
    }

    /**
     * Shows or hides the higher-level button.
     */
    private void setParentBtn(boolean isShow) {
        if (isShow) {
            ViewUtils.setVisible(higherLevel, true);
        } else {
            ViewUtils.setVisible(higherLevel, false);
        }
    }

    private void updateDeptTreeSelection() {
    	if (adapterTree!=null) {
    		adapterTree.notifyDataSetChanged();
		}
    }

    /**
     * Root node of the tree currently shown. higherLevel asks for its parent, and
     * requestParentDeptInfo reuses this node as a child row of that parent.
     */
    private DeptNode currentRootDept;

    /**
     * Sends only userId, with no department, and treats resultMap as the root department whose
     * objList entries become its children. A loading dialog covers the screen until the reply
     * arrives.
     */
    private void requestCurrentDeptInfo() {
        Request072 req = new Request072();
        req.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response072>() {
            @Override
            public void onSuccess(Response072 result) {
                dismissLoadingDialog();
                // A missing body returns without touching the tree; onFinish also hides the
                // dialog.
                if (result == null || result.resultMap == null) return;
                if (result.code == 0) {

                    // A non-empty parent means a higher department exists, so the up button is
                    // shown.
                    setParentBtn(!TextUtils.isEmpty(result.resultMap.parent));
                    DeptNode parentNode = DeptNode.rootInstance(new Response072.ObjList(result.resultMap.total,
                            result.resultMap.id, result.resultMap.name, true,result.resultMap.isdepleader, result.resultMap.parent, result.resultMap.txpic, result.resultMap.email));
                    // The root gets parentId 0 and starts expanded; each child starts collapsed
                    // and takes the root's _id as its parentId.
                    parentNode.parentId = 0;
                    parentNode.isExpand = true;
                    dataList.clear();

                    dataList.add(parentNode);

                    currentRootDept = parentNode;
                    List<Response072.ObjList> respList = result.resultMap.objList;
                    if (respList != null) {
                        for (int i = 0; i < respList.size(); i++) {
                            DeptNode childDept = DeptNode.convertInstance(parentNode._id, respList.get(i));
                            childDept.isExpand = false;
                            dataList.add(childDept);
                        }
                    }

                    try {
                        // resetData rebuilds the adapter's nodes from dataList. It may throw, in
                        // which case the error is only printed and the redraw still runs.
                        adapterTree.resetData(dataList, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapterTree.notifyDataSetChanged();
                } else {
                    showToast(result.message);
                }
            }

            @Override
            public Response072 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response072.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }


    /**
     * Loads the parent of the current root. The old root node is reused in the new list rather
     * than rebuilt, but its loaded children are dropped because dataList is cleared.
     * currentRootDept is replaced only after the reset, because the loop compares against the old
     * root.
     */
    private void requestParentDeptInfo(final DeptNode.DeptBean deptBean) {
        Request072 req = new Request072();
        // Sends the current root's parentId as the department to load.
        req.department = deptBean.parentId;
        req.userId = MyApplication.getApplication().getUserId_2();
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response072>() {
            @Override
            public void onSuccess(Response072 result) {

                dismissLoadingDialog();
                if (result == null || result.resultMap == null) return;
                if (result.code == 0) {
                    dataList.clear();
                    setParentBtn(!TextUtils.isEmpty(result.resultMap.parent));
                    DeptNode parentNode = DeptNode.rootInstance(new Response072.ObjList(result.resultMap.total,
                            result.resultMap.id, result.resultMap.name, true,result.resultMap.isdepleader, result.resultMap.parent, result.resultMap.txpic, result.resultMap.email));
                    parentNode.parentId = 0;
                    parentNode.isExpand = true;
                    dataList.add(parentNode);

                    List<Response072.ObjList> respList = result.resultMap.objList;
                    if (respList != null) {
                        for (int i = 0; i < respList.size(); i++) {
                            // The child whose id matches the old root is replaced by the old node
                            // itself, collapsed and re-parented under the new root.
                            if (respList.get(i).id.equals(currentRootDept.obj.mId)) {
                                currentRootDept.isExpand = false;
                                currentRootDept.parentId = parentNode._id;
                                dataList.add(currentRootDept);
                            } else {
                                DeptNode childDept = DeptNode.convertInstance(parentNode._id, respList.get(i));
                                childDept.isExpand = false;
                                dataList.add(childDept);
                            }
                        }

                    }

                    try {
                        adapterTree.resetData(dataList, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapterTree.notifyDataSetChanged();
                    currentRootDept = parentNode;
                } else {
                    showToast(result.message);
                }
            }

            @Override
            public Response072 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response072.class);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Fetches the sub-departments of one tapped row and shows that row's spinner instead of the
     * dialog. Existing nodes are copied back from the adapter, then the children are appended with
     * nodeId as their parent.
     */
    private void requestChildDeptInfo(final int nodeId, final DeptNode.DeptBean deptBean, final ImageView imgLoadingIcon) {
        Request072 req = new Request072();
        req.department = deptBean.mId;
        req.userId = MyApplication.getApplication().getUserId_2();
        ViewUtils.setVisible(imgLoadingIcon, true);
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network);
        yqNetWork.postRequest(req, new YQNetCallBack<Response072>() {

            @Override
            public void onSuccess(Response072 result) {
                ViewUtils.setVisible(imgLoadingIcon, false);
                if (result == null || result.resultMap == null) return;
                if (result.code == 0) {
                    dataList.clear();
                    // Copies the adapter's current nodes together with their expand flags, so the
                    // reset keeps the tree as it is shown.
                    dataList.addAll(adapterTree.convertDataToBeanList());
                    List<Response072.ObjList> respList = result.resultMap.objList;

                    if (respList != null) {
                        for (int i = 0; i < respList.size(); i++) {
                            DeptNode childDept = DeptNode.convertInstance(nodeId, respList.get(i));
                            childDept.isExpand = false;
                            dataList.add(childDept);
                        }
                    }

                    try {
                        adapterTree.resetData(dataList, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapterTree.notifyDataSetChanged();

                } else {
                    showToast(result.message);
                }
            }

            @Override
            public Response072 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, Response072.class);
            }

            @Override
            public void onFinish() {
                // onFinish hides the spinner too, covering replies that return early.
                ViewUtils.setVisible(imgLoadingIcon, false);
            }
        });
    }

    @Override
    public void onViewCallback(int action, Object... args) {
        super.onViewCallback(action, args);

        switch (action) {
            // Text changes from the search layout follow the same queuing rules as the edit field
            // listener in initEvent.
            case LAY_QUANZI_MEMBER_SEARCH_CHANGED:

                String searching = (String) args[0];
                if (TextUtils.isEmpty(searching)) {
                    searchStrList.clear();
                    // While a search is running an empty entry is kept in its place, so its
                    // result is not applied.
                    if (!companyQueryFinished) {
                        searchStrList.add(searching);
                    }
                    listTree.setVisibility(View.VISIBLE);
                    emptyview.setVisibility(View.GONE);
                    listMember.setVisibility(View.GONE);
                    memberList.clear();
                    adapterMember.setDataList(null);
                } else {
                	listTree.setVisibility(View.GONE);
                    listMember.setVisibility(View.VISIBLE);
                    searchStrList.add(searching);

                    if (searchStrList.size() == 1) {
                        startSearch(searching);
                    } else {
                        cancelLastRequest();
                    }
                }
                break;
            // Removing a chip from the search layout deselects that user, clears the flag on the
            // matching search row and redraws the tree.
            case LAY_QUANZI_MEMBER_ADD_CANCEL:
                UserInfo deleteUser = (UserInfo) args[0];
                updateSelectedMembers(deleteUser, false);
                
                //同时更新搜索出来人的状态
                int index = memberList.indexOf(deleteUser);
                // indexOf uses UserInfo.equals, so the matched row may be a different object from
                // deleteUser.
                if(index >= 0){
	            	memberList.get(index).select = false;
	            	adapterMember.setDataList(memberList);
                }
                updateDeptTreeSelection();
                break;
        }
    }

    /**
     * 按部门搜索成员
     */
    public void doSearchByDept(String deptId, String deptName, String deptMemberCount, List<UserInfo> selectList) {
		// Opens the member page for one department with all mode flags, the circle parameters and
		// the current selection; its result comes back under SEARCH_BY_DEPT.
		QuanZiAddMemberByDeptActivity.startActivityForResult(this, SEARCH_BY_DEPT, 
				deptId, deptName, deptMemberCount, isBrowse, isFromCall, functionType, groupId, isGroup, isComfirm, targetGroupType, otherUserInfo, mSelectedUsers);
	}

    /**
     * 搜索结果返回后刷新数据
     */
    @Override
    protected void refreshSearchResult(){
        // Does nothing until the base class marks the company query as finished.
        if(companyQueryFinished){

            // Exactly one queued text means the finished query is the one wanted, so its results
            // are shown; if that text is empty, the field was cleared during the query.
            if(searchStrList.size() == 1){
                String onlyStr = searchStrList.get(0);
                searchStrList.clear();
                // The text was cleared while this query ran; the tree stays shown.
                if (TextUtils.isEmpty(onlyStr)) {
                    return;
                }
                memberList.clear();
                //根据之前已选择的更新数据
                if(mSelectedUsers != null){
                    // Marks each search result that equals a selected user, so checkboxes show
                    // existing choices. For each selected user only the first equal result is
                    // marked.
                    for(UserInfo mySelected : mSelectedUsers){
                        for(UserInfo myQuery : mSearchedCompanyList){
                            if(myQuery.equals(mySelected)){
                                myQuery.select = true;
                                break;
                            }
                        }
                    }
                }
                memberList.addAll(mSearchedCompanyList);
                adapterMember.setDataList(memberList);
            }else if(searchStrList.size() > 1){
                // Several queued texts mean the finished result is stale, so all but the newest
                // text are dropped and that one is searched. For example, ["a","ab","abc"] becomes
                // ["abc"].
                String lastStr = searchStrList.get(searchStrList.size() - 1);
                searchStrList.clear();
                searchStrList.add(lastStr);
                startSearch(lastStr);
            }

            // When a stale result was dropped, memberList still holds the earlier rows, and the
            // empty view reflects those rows.
            if(memberList.size() == 0){
                emptyview.setVisibility(View.VISIBLE);
            }else{
                emptyview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the finished flag before requesting, so refreshSearchResult applies nothing until
     * this query completes.
     */
    private void startSearch(String searching) {
        companyQueryFinished = false;
        requestSearchFromCompanyContact(searching);
    }

    /**
     * Holder for a tree row; setState enables the checkbox only for members that can be changed
     * and marks it as selected or not.
     */
    public final class ViewHolder {
        View viewItem;
        View viewSearchByDept;
        ImageView icon;
        TextView label;
        TextView txCount;
        ImageView imgLoadingIcon;
        ImageView selectIcon;

        public void setState(boolean enabled, boolean selected) {
	        selectIcon.setEnabled(enabled);
	        selectIcon.setSelected(selected);
		}
    }

    /**
     * Binds DeptNode data to tree rows and can export its current nodes back to DeptNode form,
     * which the child request uses to rebuild the tree.
     */
    public class SimpleTreeAdapter extends TreeListViewAdapter<DeptNode> {

        /**
         * Copies each Node's id, parent id, expand flag and bean into a new DeptNode in mAllNodes
         * order; returns null when the adapter has no nodes.
         */
        @Override
        public List<DeptNode> convertDataToBeanList() {
            if (mAllNodes == null)
                return null;
            List<DeptNode> deptNodeList = new ArrayList<DeptNode>();
            for (Node node : mAllNodes) {
                DeptNode d = new DeptNode();
                d._id = node.getId();
                d.isExpand = node.isExpand();
                d.parentId = node.getpId();
                d.obj = (DeptNode.DeptBean) node.getObj();
                deptNodeList.add(d);
            }
            return deptNodeList;
        }

        public SimpleTreeAdapter(ListView mTree, Context context, List<DeptNode> datas,
                                 int defaultExpandLevel) throws IllegalArgumentException,
                IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);

        }

        @Override
        public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // A new row gets a holder stored in its tag; the count view and the
            // search-by-department view are hidden once, when the row is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_content_add_member_dept, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.viewItem = convertView.findViewById(R.id.dept_item_view);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
                viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                viewHolder.imgLoadingIcon = (ImageView) convertView.findViewById(R.id.img_loading_icon);
                viewHolder.txCount = (TextView) convertView.findViewById(R.id.tx_count);
                viewHolder.txCount.setVisibility(View.GONE);
                viewHolder.viewSearchByDept = convertView.findViewById(R.id.view_search_by_dept);
                viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);

                viewHolder.viewSearchByDept.setVisibility(View.GONE);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final DeptNode.DeptBean deptBean = (DeptNode.DeptBean) node.getObj();

            // A row with no id, no parent id and no name is shrunk to 1 pixel high, which hides
            // it.
            if (TextUtils.isEmpty(deptBean.mId) && TextUtils.isEmpty(deptBean.parentId) && TextUtils.isEmpty(deptBean.mName)) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                viewHolder.viewItem.setLayoutParams(params);
            } else {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewHolder.viewItem.setLayoutParams(params);
            }

            viewHolder.icon.setVisibility(deptBean.haschild ? View.VISIBLE : View.INVISIBLE);
            // The static arrow rotation follows the expand state, 90 degrees when expanded,
            // matching the click animation's end angles.
            viewHolder.icon.setRotation(node.isExpand() ? 90 : 0);
            viewHolder.imgLoadingIcon.setVisibility(View.GONE);
            viewHolder.label.setText(deptBean.mName);
            
            // Leader rows show a checkbox only in select mode; it is checked when an equal
            // UserInfo is in the selected list.
            if (deptBean.isLeader && !isBrowse && !isFromCall) {
            	ViewUtils.setVisible(viewHolder.selectIcon, true);
            	List<UserInfo> selectList = mSearchLayout.getSeletedUserInfoList();
            	if (selectList!=null) {
            		UserInfo userInfo = new UserInfo(deptBean.mId, deptBean.mName, deptBean.email);
            		int userIndex = selectList.indexOf(userInfo);
			        viewHolder.setState(EnterpriseContactActivity.isMemberClickedEnabled(userInfo.id), userIndex != -1);
				}
			} else {
				ViewUtils.setVisible(viewHolder.selectIcon, false);
			}

            // The first row shows no arrow.
            if(position == 0){
                viewHolder.icon.setVisibility(View.GONE);
            }

            // Rows deeper than level 1 get a tinted background.
            if (node.getLevel() > 1) {
                viewHolder.viewItem.setBackgroundColor(Color.parseColor("#f3f6fb"));
            } else {
                viewHolder.viewItem.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // The listener is set on each bind so that a reused row opens its current department.
            viewHolder.viewSearchByDept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //查看同部门所有人
                    doSearchByDept(deptBean.mId, deptBean.mName, deptBean.totalCount, mSearchLayout.getSeletedUserInfoList());
                }
            });
            return convertView;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Both sub-pages return the full selection, which replaces the local one; resultCode is
    	// not checked, so any result with a "selectedList" extra is applied.
    	switch (requestCode) {
		case SEARCH_BY_DEPT:
		case SEARCH_BY_NAME:
			if(data != null){
                @SuppressWarnings({ "unused", "unchecked" })
                ArrayList<UserInfo> tmpList = (ArrayList<UserInfo>) data.getSerializableExtra("selectedList");
                if(tmpList != null){
                    mSelectedUsers.clear();
                    mSelectedUsers.addAll(tmpList);
                    mSearchLayout.setMember(mSelectedUsers);
                    updateRightMenu(mSelectedUsers.size());
                    updateDeptTreeSelection();
                }
			}
			break;

		default:
			break;
		}
	}
}
