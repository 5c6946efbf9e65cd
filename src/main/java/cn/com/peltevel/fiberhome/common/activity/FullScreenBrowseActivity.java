/*
 * Opens a screen that shows one piece of text passed to into, and closes it on a tap.
 */
package cn.com.peltevel.fiberhome.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;

/**
 * A chat message's text shown large on a screen of its own (opened by a double tap on the
 * message); a tap closes it.
 */
public class FullScreenBrowseActivity extends BaseActivity {

    private static final String EXTRA_CONTENT = "content";

    public static void into(Context context, String content) {
        Intent intent = new Intent(context, FullScreenBrowseActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_full_screen_browse;
    }

    @Override
    protected void initView() {
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // Both the root and the text get the close listener, so a tap on the text or around it
        // closes the screen.
        findViewById(R.id.browse_root).setOnClickListener(close);
        findViewById(R.id.tv_browse_content).setOnClickListener(close);
    }

    @Override
    protected void initData() {
        // A missing extra shows as empty text.
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        ((TextView) findViewById(R.id.tv_browse_content)).setText(content == null ? "" : content);
    }
}
