/*
 * Lets the user pick a reading font size: each change on the FontView is stored in FontSizeManager
 * and redraws the sample text, and initData shows the stored size when the screen opens.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.common.view.FontView;

/**
 * Picks the reading font size on a FontView; the sample text shows the chosen size.
 */
public class setFontActivity extends BaseActivity {

    private TextView sample;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_set_font;
    }

    @Override
    protected void initView() {
        titleView.setTitle("字体大小");
        sample = (TextView) findViewById(R.id.tv_sample);
        ((FontView) findViewById(R.id.fontview)).setOnChangeListener(new FontView.OnChangeListener() {
            @Override
            public void onChange(int size) {
                FontSizeManager.getIns().setCurrentFont(size);
                showSample(size);
            }
        });
    }

    @Override
    protected void initData() {
        showSample(FontSizeManager.getIns().getFontSize());
    }

    private void showSample(int size) {
        // Each step adds 2sp to a 14sp base, so size 1 gives 14sp and size 3 gives 14 + 2 * 2 =
        // 18sp.
        sample.setTextSize(14 + 2 * (size - 1));
        // The label index is clamped to the textStr array, so a size of 0 or below shows the first
        // label and a size past the end shows the last.
        sample.setText("字体大小：" + FontView.textStr[Math.max(0, Math.min(FontView.textStr.length - 1, size - 1))]);
    }
}
