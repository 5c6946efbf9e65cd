/*
 * Reads two serializable lists from the intent extras, shows how many family members exist, and
 * sends taps on three views to other screens. friends is filled in initData and read only in the
 * search branch of onClick, where it is forwarded to the search screen under "data".
 */
package cn.com.peltevel.fiberhome.moudle.contacts.newfamily;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Where family members are added from: the friends (AddFriendActivity, with search in
 * FriendSearchActivity) or the phone's address book (AddPhoneContactActivity). Extras:
 * "familydataList" (family phone numbers) and "frienddataList" (the friends).
 */
public class NewAddFamilyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as the raw Serializable, without a cast, so it is handed on to the search screen as it
     * arrived.
     */
    private Serializable friends;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_new_add_family;
    }

    @Override
    protected void initView() {
        titleView.setTitle("添加家人");
        findViewById(R.id.view_from_friend).setOnClickListener(this);
        findViewById(R.id.view_from_phone).setOnClickListener(this);
        findViewById(R.id.search_layout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // With no extras, or no list under the key, family is null and the count shows 0; a list
        // of 3 gives "已有家人 3 位".
        List<?> family = extras == null ? null : (List<?>) extras.getSerializable("familydataList");
        friends = extras == null ? null : extras.getSerializable("frienddataList");
        ((TextView) findViewById(R.id.tv_family_count)).setText("已有家人 " + (family == null ? 0 : family.size()) + " 位");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_from_friend:
                IntentUtil.goToActivity(this, AddFriendActivity.class);
                break;
            case R.id.view_from_phone:
                IntentUtil.goToActivity(this, AddPhoneContactActivity.class);
                break;
            case R.id.search_layout:
                Bundle bundle = new Bundle();
                // An empty ArrayList stands in when no friend list arrived, so the search screen
                // always finds a value under "data".
                bundle.putSerializable("data", friends == null ? new java.util.ArrayList<>() : friends);
                IntentUtil.goToActivity(this, FriendSearchActivity.class, bundle);
                break;
        }
    }
}
