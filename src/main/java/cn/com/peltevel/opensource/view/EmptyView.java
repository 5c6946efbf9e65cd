/*
 * A LinearLayout that shows an empty-state layout with an icon and a text. When it is built from
 * XML, both are read from the emptyView styleable attributes, and fallbacks are used when they are
 * missing.
 */
package cn.com.peltevel.opensource.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;

public class EmptyView extends LinearLayout {
    private ImageView empty_view_icon;
    private TextView empty_view_text;

    private int resId;
    private String text;


    /**
     * Only this constructor skips inflation and init, so the child views and fields stay unset.
     */
    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_common_empty, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.emptyView);
        // Attribute index 1 is the icon, and result_pic is used when that attribute is absent.
        resId = ta.getResourceId(1, R.drawable.result_pic);
        text = ta.getString(0);
        // Recycling releases the TypedArray, so every attribute read must come before this call.
        ta.recycle();
        init();
    }

    private void init() {
        empty_view_icon = (ImageView) findViewById(R.id.empty_view_icon);
        empty_view_text = (TextView) findViewById(R.id.empty_view_text);
        empty_view_icon.setImageResource(resId);
        // A missing or empty text attribute falls back to the built-in placeholder text.
        empty_view_text.setText(TextUtils.isEmpty(text) ? "暂无数据" : text);
    }
}
