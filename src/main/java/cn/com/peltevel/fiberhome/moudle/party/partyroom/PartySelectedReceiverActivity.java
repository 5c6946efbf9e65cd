/*
 * Shows a checklist of the receivers handed in by the caller, all checked at first, and returns
 * the still-checked subset when the confirm menu is tapped. mSelectedMembers is the full list
 * behind the adapter, while newSelectedMembers holds the current checked subset. The select-all
 * row and the adapter's per-row callback both edit newSelectedMembers and count, then refresh the
 * confirm button. The new-receiver link opens PartyTaskReceiverActivity with the current subset,
 * and an OK result from it is passed straight back as this activity's own result.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.response.PartyRecandStrucResponse;
import cn.com.peltevel.fiberhome.moudle.party.taskreceiver.SelectedReceiverAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description:选择党组织组员
 */

public class PartySelectedReceiverActivity extends BaseActivity {

    private final static String EXTRA_PARTY_ID = "partyid";
    /**
     * Full list handed in by the caller and shown by the adapter; it never shrinks, so unchecking
     * a row only flips that bean's isCheck flag.
     */
    private ArrayList<PartyRecandStrucResponse.PartyReceiverBean> mSelectedMembers = new ArrayList<>();
    /**
     * Starts as a copy of the caller's list and is the list returned on confirm.
     */
    private ArrayList<PartyRecandStrucResponse.PartyReceiverBean> newSelectedMembers = new ArrayList<>();//选中的接受人
    private ArrayList<PartyRecandStrucResponse.PartyReceiverTreeNode> mAllNodeList = new ArrayList<>();
    private SelectedReceiverAdapter mAdapter;
    /**
     * Number of checked rows; drives the select-all icon and whether confirm is enabled.
     */
    private int count;
    private Button rightMenu;
    private ListView mListView;
    private ImageView ivSelectedAll;
    private LinearLayout view_selected;
    /**
     * onActivityResult reacts only to this request code.
     */
    private final int REQUEST_CODE_SELECT_RECEIVERS = 201;
    public int taskType = -1;

    private String mPartyId;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_selected_receivers;
    }

    /**
     * The list travels as a Serializable extra under "selectReceivers", the same key this activity
     * uses for its result, so the caller reads its answer back under the key it sent.
     */
    public static void startActivityForResult(Activity context, int requestCode, String partyId,int taskType ,ArrayList<PartyRecandStrucResponse.PartyReceiverBean> selectedList) {
        Intent intent = new Intent(context, PartySelectedReceiverActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("selectReceivers", selectedList);//Activity结果传递用Serializable
        intent.putExtras(bundle);
        intent.putExtra(EXTRA_PARTY_ID, partyId);
        intent.putExtra("type", taskType);
        context.startActivityForResult(intent, requestCode);

    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        // Confirm returns newSelectedMembers and closes; updateRightMenu disables this button
        // while nothing is checked, so it cannot return an empty selection.
        rightMenu = titleView.createTextMenu(this, R.string.confirm2,10, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectReceivers", newSelectedMembers);//Activity结果传递用Serializable
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        titleView.addRightMenu(rightMenu);

        findViewById(R.id.tx_new_receiver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the checked subset, not the full list, so the next screen starts from
                // what is checked here.
                PartyTaskReceiverActivity.startActivityForResult(PartySelectedReceiverActivity.this, REQUEST_CODE_SELECT_RECEIVERS, mPartyId,taskType, newSelectedMembers);
            }
        });
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        mPartyId = intent.getStringExtra(EXTRA_PARTY_ID);
        taskType = intent.getIntExtra("type",-1);
        // A missing extra leaves both lists empty; count is then 0 and confirm starts disabled.
        ArrayList<PartyRecandStrucResponse.PartyReceiverBean> list = (ArrayList<PartyRecandStrucResponse.PartyReceiverBean>) intent.getSerializableExtra("selectReceivers");
        if (list != null) {
            mSelectedMembers.addAll(list);
            newSelectedMembers.addAll(list);
        }

        // Both lists hold the same bean objects, so marking them checked here shows in
        // newSelectedMembers too, matching the select-all icon that is switched on below.
        for (PartyRecandStrucResponse.PartyReceiverBean resultBean : mSelectedMembers) {
            resultBean.isCheck = true;
        }

        count = mSelectedMembers.size();

        view_selected = (LinearLayout) findViewById(R.id.view_selected);
        ivSelectedAll = (ImageView) findViewById(R.id.img_selected);
        mListView = (ListView) findViewById(R.id.listview_receivers);

        ivSelectedAll.setSelected(true);

        try {
            mAdapter = new SelectedReceiverAdapter(context, mSelectedMembers);
            mListView.setAdapter(mAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateRightMenu(mSelectedMembers.size());

        // 全选
        view_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting all copies every shown member back into newSelectedMembers;
                // deselecting empties it. Example: 5 members with 2 unchecked and the icon off,
                // one tap gives 5 entries and count 5.
                boolean newAllSelect = !ivSelectedAll.isSelected();
                ivSelectedAll.setSelected(newAllSelect);
                if (newAllSelect) {
                    newSelectedMembers.clear();
                    newSelectedMembers.addAll(mSelectedMembers);
                } else {//全不选
                    newSelectedMembers.clear();
                }
                count = newSelectedMembers.size();
                updateRightMenu(newSelectedMembers.size());

                // Every shown bean's flag is set to match the icon, so the adapter redraws every
                // row checked or unchecked.
                Iterator<PartyRecandStrucResponse.PartyReceiverBean> mItor = mSelectedMembers.iterator();
                while (mItor.hasNext()) {
                    PartyRecandStrucResponse.PartyReceiverBean insUser = mItor.next();
                    if (ivSelectedAll.isSelected()) {
                        insUser.isCheck = true;
                    } else {
                        insUser.isCheck = false;
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        });

        // 对列表项选择进行观察的Listener
        mAdapter.setObserveListViewListener(new SelectedReceiverAdapter.ObserveListViewListener() {
            @Override
            public void observe(PartyRecandStrucResponse.PartyReceiverBean mPartyReceiverBean, boolean isCheck) {
                // Runs once per row toggle, and count moves by one each time. The icon turns on
                // only when count equals the full size: with 4 of 5 checked, checking one more
                // gives 5 == 5.
                if (isCheck) {
                    newSelectedMembers.add(mPartyReceiverBean);
                    count += 1;
                } else {
                    newSelectedMembers.remove(mPartyReceiverBean);
                    count -= 1;
                }
                ivSelectedAll.setSelected(count == mSelectedMembers.size());
                updateRightMenu(count);
            }
        });

    }

    /**
     * 根据选中人数更新右上角确定按钮的状态
     */
    private void updateRightMenu(int count) {
        // Only zero versus non-zero matters; the text is always set to "确定" whatever the count.
        rightMenu.setEnabled(count == 0 ? false : true);
        rightMenu.setTextColor(count == 0 ? Color.LTGRAY : Color.BLACK);

        StringBuffer buffer = new StringBuffer("确定");
        rightMenu.setText(buffer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves this screen open and unchanged. On OK, the child's intent data,
        // carrying its own selection, becomes this activity's result without the confirm step
        // here.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_RECEIVERS) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
