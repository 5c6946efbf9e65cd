/*
 * Asks the server for the latest version and keeps the answer in static fields that the update
 * screens read. checkVersion posts request APP014 with the running version code. On success it
 * stores the returned versionInfo, raises hasNewVersion, and then either reports through the
 * callback or, when there is none, schedules an automatic-update check. updateVersionIfNeed takes
 * an activity name and opens the update prompt when the flag is raised, skipping welcome screens
 * and any update screen already open. checkAndUpdate opens the prompt straight after a successful
 * check.
 */
package cn.com.peltevel.fiberhome.moudle.upgrade;

import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request014;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.http.response.VersionInfos;
import cn.com.peltevel.fiberhome.util.DownloadUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;

public class UpdateChecker
{
    public interface CheckVersionCallback
    {
        void back(boolean hasNewVersion);
    }

    /**
     * Set false at the start of each check and true on success. updateVersionIfNeed clears it
     * again once it has opened the prompt.
     */
    public static boolean hasNewVersion = false;
    /**
     * Read by ForceUpdateActivity, UpdateProgressDialog and DiffUpdateUtil. It is replaced only on
     * success, so a failed check keeps the previous value.
     */
    public static VersionInfos versionInfo;

    public static void checkVersion(final CheckVersionCallback back)
    {
        Request014 request = new Request014();
        request.msgId = "APP014";
        request.lastCode = MyApplication.getApplication().versionCode + "";
        request.type = "1";// 代表安卓
        request.userid = MyApplication.getApplication().getUserId_2();
        // Reset before sending, so a failed request leaves no stale flag.
        hasNewVersion = false;
        YQNetWork yqNetWork = new YQNetWork(MyApplication.getApplication(), CommonServer.server_network);
        yqNetWork.postRequest(false,false, request, new YQNetCallBack<ResponseCommon>()
        {
            @Override
            public ResponseCommon parse(String jsonStr)
            {
                return GsonUtils.fromJson(jsonStr, ResponseCommon.class);
            }

            @Override
            public void onError(int errorCode, String errorMsg)
            {
                super.onError(errorCode, errorMsg);
                if (back != null)
                {
                    back.back(false);
                }
            }

            @Override
            public void onSuccess(ResponseCommon data)
            {
                super.onSuccess(data);

                // Any successful response is treated as offering a new version.
                UpdateChecker.hasNewVersion = true;
                UpdateChecker.versionInfo = data.resultMap.versionInfo;

                // Without a callback, this waits 10 seconds on the main thread. It then starts the
                // automatic update, unless DownloadUtil already reports a new version.
                if (back == null)
                {
                    // 有更新时等10s再检查自动更新
                    BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!DownloadUtil.hasNewVersion())
                            {
                                DownloadUtil.checkAutoUpdate();
                            }
                        }
                    }, 10 * 1000L);
                }
                if (back != null)
                {
                    back.back(true);
                }
            }

            @Override
            public void onFinish()
            {
            }
        });
    }

    // 有新版本时更新
    public static void updateVersionIfNeed(String activityName)
    {
        if (UpdateChecker.hasNewVersion
                && !noNeedUpdateActivity(activityName)
                && !isUpdateInProgress()
                )
        {
            // If DownloadUtil reports a new version, its dialog is shown and the flag is kept.
            // Otherwise the prompt opens and the flag is cleared, so later calls do not open it
            // again.
            if (DownloadUtil.hasNewVersion())
            {
                DownloadUtil.showDialog();
            }
            else
            {
                IntentUtil.goToActivity(MyApplication.getContext(), ForceUpdateActivity.class);
                UpdateChecker.hasNewVersion = false;
            }
        }
    }


    // 不需要更新的页面
    private static boolean noNeedUpdateActivity(String activityName)
    {
        // Matches by suffix, so any name ending in "WelcomeActivity" is excluded; a null name
        // never matches.
        return activityName != null && (
                activityName.endsWith("WelcomeActivity")
        );
    }


    /**
     * Relies on ActivityCollector. UpdateProgressDialog adds itself there in onCreate and removes
     * itself in onDestroy.
     */
    private static boolean isUpdateInProgress(){
        if (ActivityCollector.getActivity(ForceUpdateActivity.class) == null
                && ActivityCollector.getActivity(UpdateProgressDialog.class) == null){
            return false;
        }
        else{
            return true;
        }
    }

    public static void checkAndUpdate()
    {
        // Unlike updateVersionIfNeed, this opens the prompt without checking for a welcome screen
        // or an update already in progress.
        checkVersion(new CheckVersionCallback()
        {
            @Override
            public void back(boolean hasNewVersion)
            {
                if (hasNewVersion)
                {
                    IntentUtil.goToActivity(MyApplication.getContext(), ForceUpdateActivity.class);
                }
            }
        });
    }
}
