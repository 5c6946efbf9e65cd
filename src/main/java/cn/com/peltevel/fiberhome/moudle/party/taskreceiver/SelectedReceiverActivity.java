/*
 * Shows the receivers already chosen, each with a tick, and lets the user untick single rows or
 * all rows before confirming. The user can also start a fresh pick in TaskReceiverActivity.
 * mSelectedMembers is the fixed list on screen, and the adapter holds the same list object.
 * newSelectedMembers is the ticked subset returned on confirm. count tracks how many rows are
 * ticked; it drives the select-all icon and whether the confirm button is enabled. An OK result
 * from the fresh pick is passed straight back to this screen's caller.
 */
package cn.com.peltevel.fiberhome.moudle.party.taskreceiver;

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

import java.util.ArrayList;

public class SelectedReceiverActivity extends BaseActivity {

    /**
     * Request code that onActivityResult uses to recognise the result of the fresh pick.
     */
    private final int REQUEST_CODE_SELECT_RECEIVERS = 201;

    private static final String EXTRA_PARTY_ID = "partyid";

    /**
     * 已经有的选择数据
     */
    private ArrayList<PartyRecandStrucResponse.PartyReceiverBean> mSelectedMembers = new ArrayList<PartyRecandStrucResponse.PartyReceiverBean>();
    /**
     * 重新选择的数据
     */
    private ArrayList<PartyRecandStrucResponse.PartyReceiverBean> newSelectedMembers = new ArrayList<PartyRecandStrucResponse.PartyReceiverBean>();

    private ListView mListView;
    private SelectedReceiverAdapter mAdapter;
    private String mPartyId;

    private Button rightMenu;
    public int taskType = -1;
    /***
     * 是否全选
     */
    private ImageView ivSelectedAll;

    /**
     * Number of ticked rows; equal to mSelectedMembers.size() exactly when every row is ticked.
     */
    private int count;
    private ArrayList<PartyRecandStrucResponse.PartyReceiverTreeNode> mAllNodeList = new ArrayList<PartyRecandStrucResponse.PartyReceiverTreeNode>();
    private LinearLayout view_selected;


    public static void startActivityForResult(Activity context, int requestCode, String partyId, int taskType, ArrayList< PartyRecandStrucResponse. PartyReceiverBean> selectedList) {
        Intent intent = new Intent(context, SelectedReceiverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectReceivers", selectedList);
        intent.putExtras(bundle);
        intent.putExtra(EXTRA_PARTY_ID, partyId);
        intent.putExtra("type", taskType);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_selected_receivers;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();


        // Confirm returns the ticked subset under "selectReceivers" with RESULT_OK.
        // updateRightMenu disables the button while nothing is ticked.
        rightMenu = titleView.createTextMenu(this, R.string.confirm2, 10, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectReceivers", newSelectedMembers);
                intent.putExtras(bundle);
                SelectedReceiverActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        titleView.addRightMenu(rightMenu);
        findViewById(R.id.tx_new_receiver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fresh pick starts from the currently ticked subset, not from the full list
                // on screen.
                TaskReceiverActivity.startActivityForResult(SelectedReceiverActivity.this, REQUEST_CODE_SELECT_RECEIVERS, mPartyId, taskType, newSelectedMembers);
            }
        });
    }

    @Override
    protected void initData() {

        // When the extra is missing, both lists stay empty. Otherwise both lists hold the same
        // bean objects, so isCheck set below is seen through either list.
        Intent intent = getIntent();
        mPartyId = intent.getStringExtra(EXTRA_PARTY_ID);
        taskType = intent.getIntExtra("type", -1);
        ArrayList<PartyRecandStrucResponse.PartyReceiverBean> receiverBeans = (ArrayList<PartyRecandStrucResponse.PartyReceiverBean>) intent
                .getSerializableExtra("selectReceivers");

        if (receiverBeans != null) {
            mSelectedMembers.addAll(receiverBeans);
            newSelectedMembers.addAll(receiverBeans);
        }
        // Every row starts ticked, which matches count and the select-all icon set on below.
        for (PartyRecandStrucResponse.PartyReceiverBean partyReceiverBean : mSelectedMembers) {
            partyReceiverBean.isCheck = true;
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

        // Relies on rightMenu, which initView creates, already being set.
        updateRightMenu(mSelectedMembers.size());


        view_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles all rows at once. Example: with 3 rows of which 1 is unticked, the icon
                // is off; a tap turns it on, copies all 3 into newSelectedMembers, sets count to 3
                // and ticks every bean. Tapping again clears the subset and sets count to 0, which
                // disables confirm.
                boolean newAllSelect = !ivSelectedAll.isSelected();
                ivSelectedAll.setSelected(newAllSelect);

                if (newAllSelect) {
                    newSelectedMembers.clear();
                    newSelectedMembers.addAll(mSelectedMembers);
                } else {
                    newSelectedMembers.clear();
                }
                count = newSelectedMembers.size();

                updateRightMenu(newSelectedMembers.size());

                //按全选状态同步每一项的选中状态
                for (PartyRecandStrucResponse.PartyReceiverBean nodeBean : mSelectedMembers) {

                    if (ivSelectedAll.isSelected()) {
                        nodeBean.isCheck = true;
                    } else {
                        nodeBean.isCheck = false;
                    }
                }



                mAdapter.notifyDataSetChanged();

            }
        });


        // The adapter has already flipped isCheck before calling here, so isCheck is the new
        // state. Example: with 3 rows all ticked, unticking one gives count 2 and turns the icon
        // off; ticking it again gives 3 and turns the icon back on.
        mAdapter.setObserveListViewListener(new SelectedReceiverAdapter.ObserveListViewListener() {
            @Override
            public void observe(PartyRecandStrucResponse.PartyReceiverBean mPartyReceiverBean, boolean isCheck) {


                if (isCheck) {
                    newSelectedMembers.add(mPartyReceiverBean);
                    count++;

                } else {
                    // Removes the first element equal to the bean.
                    newSelectedMembers.remove(mPartyReceiverBean);

                    count--;
                }

                ivSelectedAll.setSelected(count==mSelectedMembers.size());

                updateRightMenu(count);

            }
        });


    }

    /**
     * Enables confirm only for a nonzero count and greys it out at zero. The label is always the
     * same text; the count is not shown.
     */
    private void updateRightMenu(int selCount) {
        rightMenu.setEnabled(selCount != 0);
        rightMenu.setTextColor(selCount == 0 ? Color.LTGRAY : Color.BLACK);
        StringBuffer buffer = new StringBuffer("确定");
        rightMenu.setText(buffer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the fresh pick is forwarded unchanged before this screen closes.
        // A cancelled pick leaves the screen as it was.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_RECEIVERS) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
