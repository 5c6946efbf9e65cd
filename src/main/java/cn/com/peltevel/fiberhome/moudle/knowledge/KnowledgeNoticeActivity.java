package cn.com.peltevel.fiberhome.moudle.knowledge;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

/**
 * The notice shown before the knowledge home the first time. Accepting it stores IS_VIEW_TAG,
 * so the quick entry goes straight to the home from then on.
 */
public class KnowledgeNoticeActivity extends BaseActivity {

    public static final String IS_VIEW_TAG = "knowledge_notice_viewed";

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, KnowledgeNoticeActivity.class));
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_knowledge_notice;
    }

    @Override
    protected void initView() {
        titleView.setTitle("我的成长");
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.setPrefBoolean(context, IS_VIEW_TAG, true);
                KnowledgeHomeActivity.startActivity(context);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }
}
