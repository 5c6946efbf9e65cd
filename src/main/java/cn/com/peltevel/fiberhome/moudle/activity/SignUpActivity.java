/*
 * First step of a sign-up: it reuses the member form for the user's own entry. Once that entry is
 * added, it opens SignUpListActivity with info, fieldList and activityInfo and closes itself
 * instead of returning a result.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;

import java.io.Serializable;

/**
 * 报名活动（typeid 2）：先填写本人的报名信息，再进入报名名单（可继续添加同行人员后提交）。
 */
public class SignUpActivity extends SignUpAddActivity {

    @Override
    protected void onMemberAdded() {
        Intent intent = new Intent(this, SignUpListActivity.class);
        intent.putExtra("info", (Serializable) info);
        intent.putExtra("fieldList", (Serializable) fieldList);
        intent.putExtra("activityInfo", activityInfo);
        startActivity(intent);
        finish();
    }
}
