/*
 * Binds four switches to four boolean preferences, pairing SWITCHES and KEYS by index. Each switch
 * starts from its stored value, or true when nothing is stored, and every change is written back
 * at once.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.widget.CompoundButton;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.view.Switch;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;

/**
 * Message alerts: new messages, their details, sound and vibration, kept under the keys that
 * NotificationCenter reads.
 */
public class SettingMsgActivity extends BaseActivity {

    /**
     * Must match KEYS in length and order; the loop indexes KEYS with each SWITCHES index, so a
     * shorter KEYS throws.
     */
    private static final int[] SWITCHES = {R.id.sw_new_msg, R.id.sw_new_msg_detail, R.id.sw_voice, R.id.sw_vibration};
    private static final String[] KEYS = {"toggle_new_msg", "toggle_new_msg_detail", "toggle_voice", "toggle_vibration"};

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_setting_msg;
    }

    @Override
    protected void initView() {
        titleView.setTitle("消息提醒");
        for (int i = 0; i < SWITCHES.length; i++) {
            // Copied into a final local so that each listener captures its own key.
            final String key = KEYS[i];
            Switch sw = (Switch) findViewById(SWITCHES[i]);
            // The stored value is applied before the listener is attached, so the initial state is
            // not written back as a change.
            sw.setChecked(PreferenceUtils.getPrefBoolean(this, key, true));
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceUtils.setPrefBoolean(context, key, isChecked);
                }
            });
        }
    }

    @Override
    protected void initData() {
    }
}
