/*
 * Lets the user pick a public or private group. The current choice comes from the "isPublic"
 * extra, which defaults to public, and is shown by making the check icon on the matching row
 * visible. Tapping either row updates the icons and returns the choice as the "isPublic" result
 * extra with RESULT_OK. The screen then closes at once, so each visit records exactly one tap.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

/**
 * 创建群步骤：群类型（公开/私密）
 */
public class CreateGroupStepTypeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_select_private, iv_select_public;
    private LinearLayout ll_private, ll_public;
    /**
     * The default of true is overwritten in initData by the intent extra, which itself defaults to
     * true.
     */
    private boolean isPublic=true;
    @Override
    protected int setContentViewResId() {
        return R.layout.activity_create_group_step_type;
    }

    @Override
    protected void initView() {
        iv_select_private=(ImageView) findViewById(R.id.iv_select_private);
        iv_select_public=(ImageView) findViewById(R.id.iv_select_public);
        ll_private = (LinearLayout) findViewById(R.id.ll_type_private);
        ll_public = (LinearLayout) findViewById(R.id.ll_type_public);
    }

    @Override
    protected void initData() {
        ll_private.setOnClickListener(this);
        ll_public.setOnClickListener(this);
        isPublic = getIntent().getBooleanExtra("isPublic", true);
        iv_select_public.setVisibility(isPublic?View.VISIBLE:View.INVISIBLE);
        iv_select_private.setVisibility(isPublic?View.INVISIBLE:View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // onClick is registered only on the two rows, so any id other than the public row means
        // the private row was tapped, and isPublic becomes false.
        isPublic = v.getId()==R.id.ll_type_public? true : false;
        iv_select_public.setVisibility(isPublic?View.VISIBLE:View.INVISIBLE);
        iv_select_private.setVisibility(isPublic?View.INVISIBLE:View.VISIBLE);
        Intent intent = new Intent();
        intent.putExtra("isPublic", isPublic);
        setResult(RESULT_OK, intent);
        finish();
    }
}
