/*
 * Shows the confirmation screen that follows a report accepted without a resultMap.
 */
package cn.com.peltevel.fiberhome.moudle.tipoff;

import android.content.Context;
import android.content.Intent;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;

public class TipoffSuccessActivity extends BaseActivity {

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TipoffSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_tipoffsuccess;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, this also finishes the report screen and the type
        // picker, so the whole report flow closes in one step.
        super.onBackPressed();
        ActivityCollector.getActivity(TipoffActivity.class).finish();
        ActivityCollector.getActivity(TipoffTypeActivity.class).finish();
    }
}
