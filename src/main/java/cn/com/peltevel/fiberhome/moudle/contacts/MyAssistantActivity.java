/*
 * Shows a fixed list of three assistant entries, for sign-in, files and reminders. Each is built
 * in memory as a QuanZiGroup with type 8, 7 or 6, wrapped in MyQuanziListActivity's item and shown
 * through that screen's adapter. A tap is dispatched on the group's type. Type 8 opens the sign-in
 * assistant, and types 7 and 6 open NewChatActivity with the file-assistant id or a fixed id.
 */
package cn.com.peltevel.fiberhome.moudle.contacts;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.im.chat.GroupSignAssistantActivity;
import cn.com.peltevel.fiberhome.im.chat.NewChatActivity;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.opensource.litepal.crud.DataSupport;
import cn.com.peltevel.opensource.view.recycler.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MyAssistantActivity extends BaseActivity {


    private RecyclerView mListView;
    /**
     * Adapter and item classes come from MyQuanziListActivity, so rows here look like that
     * screen's group rows.
     */
    private MyQuanziListActivity.MyQuanziAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    List<MyQuanziListActivity.QuanziItem> mAssistantList = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_my_assistant;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        mListView = (RecyclerView) findViewById(R.id.list_assistant);
        mListView.setAdapter(adapter = new MyQuanziListActivity.MyQuanziAdapter());
        mListView.addItemDecoration(new DividerItemDecoration(this, 1));
        // With no item animator, list updates are not animated.
        mListView.setItemAnimator(null);
        linearLayoutManager = new LinearLayoutManager(this);
        // The value 1 is LinearLayoutManager.VERTICAL.
        linearLayoutManager.setOrientation(1);
        mListView.setLayoutManager(linearLayoutManager);
        adapter.setOnRecyclerViewListener(new MyQuanziListActivity.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position, QuanZiGroup q) {
                // Dispatch goes only by the group type set in getAss; any other type makes the tap
                // do nothing.
                if(q.getType() == 8){  //签到助手
                    GroupSignAssistantActivity.intoChat(MyAssistantActivity.this);
                    return;
                }else if(q.getType() == 7){ //文件助手

                    NewChatActivity.startAct(context, 1,
                            EaseConversationHelper.getFileAssId());
                    return;
                }else if(q.getType() == 6){

                    NewChatActivity.startAct(context, 1, "as9000");
                    return;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The list is filled from getAss on each initData call, not read from the database.
        adapter.setGroupList(getAss());
    }

    private  List<MyQuanziListActivity.QuanziItem> getAss(){
        // Only the display name and type are set on these groups; the type is what the click
        // listener checks.
        QuanZiGroup SineGroup = new QuanZiGroup();
        SineGroup.setCreateName("签到小助手");
        SineGroup.setType(8);
        MyQuanziListActivity.QuanziItem signItem = new MyQuanziListActivity.QuanziItem(SineGroup, 2,"");

        QuanZiGroup fileGroup = new QuanZiGroup();
        fileGroup.setCreateName("文件小助手");
        fileGroup.setType(7);
        MyQuanziListActivity.QuanziItem fileItem = new MyQuanziListActivity.QuanziItem(fileGroup, 2,"");

        QuanZiGroup noticeGroup = new QuanZiGroup();
        noticeGroup.setCreateName("提醒小助手");
        noticeGroup.setType(6);
        MyQuanziListActivity.QuanziItem noticeItem = new MyQuanziListActivity.QuanziItem(noticeGroup, 2,"");

        // Display order is sign-in, then file, then reminder.
        ArrayList<MyQuanziListActivity.QuanziItem> list = new ArrayList<>();
        list.add(signItem);
        list.add(fileItem);
        list.add(noticeItem);

        return list;
    }

    /**
     * 异步更新群列表
     *
     */
    private void freshQuanziListFromDbAync() {
        BGTaskExecutors.executors().post(new AsyncRunnable<List<QuanZiGroup>>() {

            @Override
            public List<QuanZiGroup> run() {
                List<QuanZiGroup> ret = TextUtils.isEmpty(UserSession.session().getCompanyId()) ?  DataSupport.order("isPlacedTop desc, lastMessageDate desc")
                        .where("ownerId = ? and (type == ? or type == ?or type == ?)", MyApplication.getApplication().getUserId_2(),String.valueOf(6),String.valueOf(7),String.valueOf(8)).find(QuanZiGroup.class) :
                        DataSupport.order("isPlacedTop desc, lastMessageDate desc")
                                .where("ownerId = ? and (type == ? or type == ? or type == ?) and (companyid = ? or companyid is null) ", MyApplication.getApplication().getUserId_2(),String.valueOf(6),String.valueOf(7),String.valueOf(8), UserSession.session().getCompanyId()).find(QuanZiGroup.class);
                return ret;
            }

            @Override
            public void postForeground(List<QuanZiGroup> quanZiList) {
                setGroupList(quanZiList);
            }
        });
    }

    private void setGroupList(List<QuanZiGroup> groupList) {
        List<MyQuanziListActivity.QuanziItem> mCurrDataList = new ArrayList<>();
        if (groupList != null) {
            for (QuanZiGroup groupInfo : groupList) {
                mCurrDataList.add(new MyQuanziListActivity.QuanziItem(groupInfo, 2,""));
            }
        }
        adapter.setGroupList(mCurrDataList);
        if (mListView != null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.invalidate();
                }
            });
        }
    }
}
