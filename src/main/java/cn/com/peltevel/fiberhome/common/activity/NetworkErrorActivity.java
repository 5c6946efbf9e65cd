/*
 * A screen with a title and a button that opens the system's wireless settings; into starts it
 * from any activity.
 */
package cn.com.peltevel.fiberhome.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

/**
 * Opened from the "network unavailable" bar of the circle lists: tells how to get connected and
 * opens the system's network settings.
 */
public class NetworkErrorActivity extends BaseActivity {

    public static void into(Activity activity) {
        activity.startActivity(new Intent(activity, NetworkErrorActivity.class));
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_network_error;
    }

    @Override
    protected void initView() {
        // titleView comes from BaseActivity and may be null, in which case the title is left as it
        // is.
        if (titleView != null) {
            titleView.setTitle(getString(R.string.coreview_network_error_title));
        }
        findViewById(R.id.btn_network_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen opens on top of this one, so going back returns here.
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });
    }

    @Override
    protected void initData() {
    }
}
