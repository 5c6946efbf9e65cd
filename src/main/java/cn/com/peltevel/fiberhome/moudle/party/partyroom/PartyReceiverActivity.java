/*
 * Lets the user pick recipients from a list of party entries loaded for one party id, and returns
 * the checked entries to the calling screen. The caller passes the party id and any earlier picks.
 * After the list loads, entries whose partyid matches an earlier pick are pre-checked. One
 * title-bar menu sets every entry's isChecked flag at once. The other collects the checked entries
 * into the result intent and finishes, and row taps recount through checkSelected to keep that
 * menu enabled only while something is checked.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.DividerItemDecoration;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_PARTY_TX;
import cn.com.peltevel.fiberhome.http.response.GetPartyTxResp;
import cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter.PartyTxAdapter;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PartyReceiverActivity extends BaseActivity {
    /**
     * Decides which label the select-all menu shows; it flips on each tap and is set true on load
     * when the counts say everything was preselected.
     */
    private boolean isSelectAll = false;
    private Button rightMenu,selectAllMenu;
    private PartyTxAdapter adapter;
    private String mPartyId;
    private List<GetPartyTxResp.ResultMapBean.ObjBean> mPartyTxList;
    /**
     * Picks handed in by the caller; read only to pre-check loaded entries and to set the confirm
     * menu's initial state.
     */
    private ArrayList<GetPartyTxResp.ResultMapBean.ObjBean> selectedTxList;
    private RecyclerView recyclerview;
    /**
     * The list extra must be Serializable, so callers pass an ArrayList; the picks come back under
     * the key selectedPartys, not under the key used here.
     */
    public static void startActivityForResult(Activity context,int requestCode,String partyId,ArrayList<GetPartyTxResp.ResultMapBean.ObjBean> selectedTxList){
        Intent intent = new Intent(context,PartyReceiverActivity.class);
        intent.putExtra("partyid",partyId);
        intent.putExtra("selectedTxList",selectedTxList);
        context.startActivityForResult(intent,requestCode);
    }
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_receiver;
    }

    @Override
    protected void initView() {
        mPartyId = getIntent().getStringExtra("partyid");
        selectedTxList = (ArrayList<GetPartyTxResp.ResultMapBean.ObjBean>) getIntent().getSerializableExtra("selectedTxList");
        rightMenu = titleView.createTextMenu(this, R.string.send, 10, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the list has loaded, the tap does nothing and the screen stays open.
                if(mPartyTxList!=null){
                    // Collects from the loaded list, so an earlier pick whose entry the server did
                    // not return is not sent back.
                    ArrayList<GetPartyTxResp.ResultMapBean.ObjBean> selectedTxList = new ArrayList<>();
                    for(int i=0;i<mPartyTxList.size();i++){
                        if(mPartyTxList.get(i).isChecked){
                            selectedTxList.add(mPartyTxList.get(i));
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("selectedPartys",selectedTxList);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        selectAllMenu = titleView.createTextMenu(this, R.string.select_all, 10, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label always names what the next tap will do.
                if(isSelectAll){
                    selectAllMenu.setText(R.string.select_all);
                    toggleCheckAll(false);
                    isSelectAll = false;
                }else{
                    toggleCheckAll(true);
                    isSelectAll = true;
                    selectAllMenu.setText(R.string.cancel_select_all);
                }
            }
        });
        titleView.addRightMenuWidthOriginal(selectAllMenu);
        titleView.addRightMenuWidthOriginal(rightMenu);
        // Until the network list arrives, the confirm menu follows the caller's preselection
        // count, so zero picks leaves it grey and disabled.
        updateRightMenu(selectedTxList != null ? selectedTxList.size() : 0);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, 1, R.drawable.recycleview_line_member));
        adapter = new PartyTxAdapter();
        adapter.setOnPartyclickLinstener(new PartyTxAdapter.OnPartyclickLinstener() {
            @Override
            public void OnPartyclick() {
                checkSelected();
            }
        });
        recyclerview.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        loadPartyTx();
    }
    /**
     * Posts the party id as JSON. On code 0 the returned list replaces the adapter data and the
     * preselection is applied; on any other code the server message is toasted, and a null or
     * unparsable body shows nothing.
     */
    private void loadPartyTx() {
        showLoadingDialog();
        GET_PARTY_TX request1 = new GET_PARTY_TX(mPartyId);
        String requestString = gson.toJson(request1);
        MyHttpUtils.post(this, Servers.server_network_taskTX, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                if (result != null) {
                    LogUtil.i(context, result);
                    GetPartyTxResp response = GsonUtils.fromJson(result, GetPartyTxResp.class);
                    if (response != null) {
                        if (response.code == 0) {
                            mPartyTxList = response.resultMap.obj;
                            adapter.setNewData(mPartyTxList);
                            // Runs after setNewData so the pre-checked flags land on the same
                            // objects the adapter displays.
                            defaultSelected();
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }
    private void defaultSelected() {
        if (mPartyTxList!=null&&selectedTxList!= null) {
            // Compares counts only: 4 loaded entries and 4 earlier picks switch the label to
            // cancel-select-all before any ids are matched.
            if(mPartyTxList.size()>0&&mPartyTxList.size()==selectedTxList.size()){
                isSelectAll = true;
                selectAllMenu.setText(R.string.cancel_select_all);
            }
            for (GetPartyTxResp.ResultMapBean.ObjBean item : mPartyTxList) {
                for (int i=0;i<selectedTxList.size();i++) {
                    // Matches on partyid, so one earlier pick checks every loaded entry that has
                    // that id.
                    if (selectedTxList.get(i).partyid == item.partyid) {
                        LogUtil.e("selected", item.name);
                        item.isChecked = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Rebuilds the checked subset on each call and passes on only its size; with 2 of 6 checked,
     * confirm is enabled, and with 0 it is disabled.
     */
    public void checkSelected(){
        ArrayList<GetPartyTxResp.ResultMapBean.ObjBean> selectedTxList = new ArrayList<>();
        for(int i=0;i<mPartyTxList.size();i++){
            if(mPartyTxList.get(i).isChecked){
                selectedTxList.add(mPartyTxList.get(i));
            }
        }
        updateRightMenu(selectedTxList.size());
    }
    /**
     * Gives every entry the same state, redraws, then recounts so the confirm menu follows; with
     * nothing loaded it does nothing.
     */
    public void toggleCheckAll(boolean isSelectAll){
        if(mPartyTxList!=null){
            for(GetPartyTxResp.ResultMapBean.ObjBean item:mPartyTxList){
                for(int i=0;i<mPartyTxList.size();i++){
                    item.isChecked = isSelectAll;
                }
            }
            adapter.notifyDataSetChanged();
            checkSelected();
        }
    }

    /**
     * Only whether the count is zero matters: non-zero enables the menu in black, zero disables it
     * in light grey, and the label text is the same for every count.
     */
    private void updateRightMenu(int selCount) {
        rightMenu.setEnabled(selCount!=0);
        rightMenu.setTextColor(selCount!=0?Color.BLACK:Color.LTGRAY);
        StringBuffer buffer = new StringBuffer("确定");
        rightMenu.setText(buffer);
    }

}
