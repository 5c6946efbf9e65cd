/*
 * Shows a scrollable list of history strings, one inflated row per entry, plus a clear-all
 * control. Clicks on a row name, on a row's delete icon or on clear-all are forwarded to an
 * ItemClickListener. Rows are removed from the screen only when a listener is set to receive the
 * matching event. addContent rebuilds the list from scratch each time.
 */
package cn.com.peltevel.fiberhome.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.peltevel.R;

import java.util.List;

public class BrowsingHistoryView extends LinearLayout {

    private ScrollView scrollView;
    private LinearLayout view_container;
    private ItemClickListener clickListener;

    public BrowsingHistoryView(Context context) {
        super(context);
        initView(context);
    }

    public BrowsingHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BrowsingHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Inflates the layout into this view before any findViewById, because the child views exist
     * only after inflation.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_browsinghistory, this);
        TextView tv_clear = (TextView) findViewById(R.id.tv_clear);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tv_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener, clear-all does nothing, not even remove rows, so the screen
                // never diverges from data the listener keeps.
                if (clickListener != null) {
                    clickListener.clearAll();
                    view_container.removeAllViews();
                }
            }
        });
        // Assigned after the click listener is installed; this works because the click can only
        // run later, once this line has executed.
        view_container = (LinearLayout) findViewById(R.id.view_container);
    }

    /**
     * Existing rows are dropped first, so passing the same list twice does not duplicate entries.
     * An empty list leaves the container empty.
     */
    public void addContent(List<String> list) {
        view_container.removeAllViews();
        // Each row's listeners capture their own string s and row view, so deleting removes
        // exactly that row, even when two entries hold equal text.
        for (final String s : list) {
            final View view = View.inflate(getContext(), R.layout.layout_browsinghistory_item, null);
            ((TextView) view.findViewById(R.id.tv_name)).setText(s);
            ((TextView) view.findViewById(R.id.tv_name)).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(s);
                    }
                }
            });

            // Removing the row here does not touch the list passed in; the caller must update its
            // own data in clear().
            view.findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.clear(s);
                        view_container.removeView(view);
                    }
                }
            });
            view_container.addView(view);
        }
        // Returns to the top after a rebuild, so a fresh list is shown from its first entry.
        scrollView.scrollTo(0, 0);
    }

    public interface ItemClickListener {
        void onClick(String str);

        void clear(String str);

        void clearAll();
    }
}
