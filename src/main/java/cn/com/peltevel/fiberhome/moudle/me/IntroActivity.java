/*
 * Sets the title and fills the version line with the app name and the package's versionName.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.content.pm.PackageManager;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

/**
 * About the app: its name, version and introduction.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_intro;
    }

    @Override
    protected void initView() {
        titleView.setTitle("关于");
    }

    @Override
    protected void initData() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the line still shows the app name and " V" with no
            // number.
            version = "";
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " V" + version);
    }
}
