/*
 * Copies text to the system clipboard and reads text back from it. Below API 11 it uses the older
 * android.text ClipboardManager, and from API 11 on the android.content one. Text is trimmed in
 * both directions, and paste returns an empty string when the clipboard holds no text.
 */
package cn.com.peltevel.fiberhome.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardUtil {
    // 将字符串内容复制到剪切板
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        if (Build.VERSION.SDK_INT < 11) {
            // Below API 11 only the android.text clipboard service exists, and both branches trim
            // before storing.
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            cmb.setText(content.trim());
        } else {
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            cmb.setText(content.trim());
        }
    }

    // 读取剪切板中的文本
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public static String paste(Context context) {
        // Stays empty when getText returns null.
        String s = "";
        // 得到剪贴板管理器
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            CharSequence text = cmb.getText();
            if (text != null) s = text.toString().trim();
        } else {
            // Follows the same null check and trimming as the older path.
            android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            CharSequence text = cmb.getText();
            if (text != null) s = text.toString().trim();
        }
        return s;
    }

}
