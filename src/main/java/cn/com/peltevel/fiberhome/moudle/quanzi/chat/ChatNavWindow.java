/*
 * Shows a full-screen first-visit guide for group chat once, tracked by a flag in
 * SharedPreferences. Back is ignored, so the guide's button is its only way to close.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import cn.com.peltevel.R;

/**
 * @描述：圈子首次进入提示框
 */
public class ChatNavWindow extends Dialog {

    public ChatNavWindow(Context context) {
        super(context, R.style.dark_fullscreen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_nav);

        findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatNavWindow.this.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // 不允许back键关闭
    }

    /**
     * The flag is written right after show(), not on dismiss, so the guide counts as seen even if
     * it is never closed by its button. apply() writes the preference asynchronously.
     */
    public static void displayNav(Context context) {
        SharedPreferences sp = context.getSharedPreferences("youqu_sys", Context.MODE_PRIVATE);
        if (!sp.getBoolean("nav_show_quanzi",false)) {
            ChatNavWindow chatNavWindow = new ChatNavWindow(context);
            chatNavWindow.show();
            sp.edit().putBoolean("nav_show_quanzi",true).apply();
        }
    }
}
