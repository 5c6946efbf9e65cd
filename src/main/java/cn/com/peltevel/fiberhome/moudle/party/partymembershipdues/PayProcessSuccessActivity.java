/*
 * Shows the page reached once payment is confirmed or the wait times out. Both the title back
 * button and the system back key return to PartyDuesActivity, clearing the activities above it.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.content.Intent;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

public class PayProcessSuccessActivity extends BaseActivity {
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_pay_process_success;
    }

    @Override
    protected void initView() {
        titleView.addLeftDrawableMenu(this, R.drawable.ic_back, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // Does not call super. With CLEAR_TOP, an existing PartyDuesActivity is brought forward
        // and this page, lying above it, is finished.
        Intent intent = new Intent(this, PartyDuesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
