/*
 * Hosts a GroupSignAssistantFragment in the chat layout's container for the fixed user "as9001"
 * with chatType 1. The launch extras are passed to the fragment as its arguments, and the title
 * view is borrowed from the fragment once its view exists.
 */
package cn.com.peltevel.fiberhome.im.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.moudle.signin.SignActivityManager;

public class GroupSignAssistantActivity extends BaseActivity {
    private GroupSignAssistantFragment fragment;

    /**
     * Builds the same extras as makeChatIntent and starts the activity at once.
     */
    public static void intoChat(Context context) {
        Intent intent = new Intent(context, GroupSignAssistantActivity.class);
        intent.putExtra("chatType", 1);
        intent.putExtra("userId", "as9001");
        context.startActivity(intent);
    }

    public static Intent makeChatIntent(Context context) {
        Intent intent = new Intent(context, GroupSignAssistantActivity.class);
        intent.putExtra("chatType", 1);
        intent.putExtra("userId", "as9001");
        return intent;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The title is the fragment's, there once the fragment's view is: the activity registers
        // with SignActivityManager then (after another sign screen, that title gets a close
        // button). onDestroy then calls AllDestroy on the same manager.
        titleView = fragment.titleView;
        SignActivityManager.getInstance().onActivityCreated(this);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_chat_new;
    }

    @Override
    protected void initView() {
        // userId is a field inherited from BaseActivity.
        userId = getIntent().getStringExtra("userId");
        fragment = new GroupSignAssistantFragment();
        // The fragment reads chatType and userId from these arguments.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and acts on the same manager the activity registered with
        // in onPostCreate.
        SignActivityManager.getInstance().AllDestroy();
    }
}
