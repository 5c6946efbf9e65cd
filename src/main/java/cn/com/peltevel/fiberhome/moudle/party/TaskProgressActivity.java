/*
 * Shows a task's completion progress in a ViewPager with one TaskProgressFragment, and lets the
 * user send a reminder. Callers launch it through into(), which passes the task id and counts as
 * extras. initView reads those extras into the fragment's argument bundle and wires the notify
 * button to post a REQ_TASK_REMIND to server_network_publish. The activity registers with EventBus
 * in initData and unregisters in onDestroy. In between, refresh events update the counts and can
 * hide the notify bar.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.REQ_TASK_REMIND;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TaskProgressActivity extends BaseActivity {
    /**
     * These extra keys are shared by into(), which writes them, and initView, which reads them
     * back.
     */
    private static final String BUDDLE_TASKID = "taskId";
    private static final String BUDDLE_TOTAL="totalCnt";
    private static final String BUDDLE_FINISHED="finishedCnt";

    private ViewPager viewPager;
    private List<BaseFragment> taskFragments=new ArrayList<>();
    private TaskProgressPagerAdapter pagerAdapter;
    private String taskId;
    private int totalCnt;
    private int finishedCnt;
    private ViewGroup notifyLay;
    private TextView notifyBtn;
    private int unFinishedCnt;
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_task_progress;
    }

    @Override
    protected void initView() {
        if (titleView!=null)titleView.addLeftDrawableFinish(this);
        notifyLay= (ViewGroup) getViewById(R.id.notify_lay);
        notifyBtn= (TextView) getViewById(R.id.notify_btn);
        viewPager = (ViewPager) getViewById(R.id.viewPager);
        taskId=getIntent().getStringExtra(BUDDLE_TASKID);

        totalCnt=getIntent().getIntExtra(BUDDLE_TOTAL,0);
        finishedCnt=getIntent().getIntExtra(BUDDLE_FINISHED,0);

        // The fragment receives the task id and both counts under its own argument keys, along
        // with progress_key set to 1.
        TaskProgressFragment unfinishedFragment=new TaskProgressFragment();
        Bundle bundle=new Bundle();
        bundle.putString("taskid_key",taskId);
        bundle.putInt("progress_key",1);
        bundle.putInt("total_key",totalCnt);
        bundle.putInt("finished_key",finishedCnt);
        unfinishedFragment.setArguments(bundle);
        taskFragments.add(unfinishedFragment);

        pagerAdapter=new TaskProgressPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        notifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only taskId is set on this request; the dialog is dismissed in onFinish
                // whichever way the call ends.
                REQ_TASK_REMIND request=new REQ_TASK_REMIND();
                request.taskId=taskId;
                showLoadingDialog("发送提醒中");
                YQNetWork yqNetWork=YQNetWork.newIns(TaskProgressActivity.this, Servers.server_network_publish);
                yqNetWork.postRequest(request, new YQNetCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        ToastUtil.showShort("提醒成功");
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtil.showShort("提醒失败");
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
    }

    /**
     * Launches nothing when taskId is null or empty, so the screen always starts with a task id.
     */
    public static void into(@NonNull Context context,String taskId,int total,int finished){
        if(!TextUtils.isEmpty(taskId)){
            Intent i=new Intent(context,TaskProgressActivity.class);
            i.putExtra(BUDDLE_TASKID,taskId);
            i.putExtra(BUDDLE_TOTAL,total);
            i.putExtra(BUDDLE_FINISHED,finished);
            context.startActivity(i);
        }
    }

    class TaskProgressPagerAdapter extends FragmentPagerAdapter{

        TaskProgressPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return taskFragments.get(position);
        }

        /**
         * Reports a single page, so only the first entry of taskFragments is ever shown.
         */
        @Override
        public int getCount() {
            return 1;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread by EventBus's onEventMainThread naming. Type 1 stores the
     * unfinished count and hides the notify bar once it reaches 0, and a later nonzero count does
     * not show it again. Type 2 only stores finishedCnt.
     */
    public void onEventMainThread(Event.TaskProcessRefreshEvent event){
        if(event.type==1){
            unFinishedCnt=event.unFinishedCnt;
            if(unFinishedCnt==0)notifyLay.setVisibility(View.GONE);
        }
        if(event.type==2){
            finishedCnt=event.finishedCnt;
        }
    }
}
