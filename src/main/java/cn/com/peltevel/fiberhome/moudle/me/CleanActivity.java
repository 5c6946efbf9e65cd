/*
 * Adds up the internal and external cache directories, walked recursively. The button calls
 * DataCleanManager.clearAllCache2 and then measures again, so the label shows what is left after
 * clearing.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.util.DataCleanManager;

import java.io.File;

/**
 * Shows how much the app's caches hold and clears them.
 */
public class CleanActivity extends BaseActivity {

    private TextView sizeText;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_clean;
    }

    @Override
    protected void initView() {
        titleView.setTitle("清理缓存");
        sizeText = (TextView) findViewById(R.id.tv_cache_size);
        findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataCleanManager.clearAllCache2(getApplicationContext());
                showSize();
                showToast("清理完成");
            }
        });
    }

    @Override
    protected void initData() {
        showSize();
    }

    private void showSize() {
        // getExternalCacheDir can return null when external storage is unavailable; sizeOf counts
        // that as 0.
        long size = sizeOf(getCacheDir()) + sizeOf(getExternalCacheDir());
        sizeText.setText("缓存大小：" + Formatter.formatFileSize(this, size));
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file adds its length. A directory adds the sum of its children, and one whose
        // listFiles gives null adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
