/*
 * Shows the state of a PtrFrameLayout pull in a centred row: a small spinner, hidden until a
 * refresh begins, and a text that each PtrUIHandler callback replaces.
 */
package cn.com.peltevel.opensource.view.ultra;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The plain header of a PtrFrameLayout: a spinner while refreshing and a line of text that tells
 * what a pull will do.
 */
public class PtrClassicDefaultHeader extends LinearLayout implements PtrUIHandler {
    private final ProgressBar progress;
    private final TextView text;

    public PtrClassicDefaultHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Sets 12 dp of top and bottom padding, e.g. 36 px at density 3; the text reuses it as its
        // gap from the spinner.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        addView(progress);
        text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setPadding(pad, 0, 0, 0);
        text.setText("下拉刷新");
        addView(text);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean overThreshold) {
        // During a drag the spinner stays hidden, and the text switches between the two prompts as
        // overThreshold changes.
        progress.setVisibility(GONE);
        text.setText(overThreshold ? "释放立即刷新" : "下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progress.setVisibility(VISIBLE);
        text.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // This text stays until the next drag or refresh replaces it, while the frame closes the
        // header.
        progress.setVisibility(GONE);
        text.setText("刷新完成");
    }
}
