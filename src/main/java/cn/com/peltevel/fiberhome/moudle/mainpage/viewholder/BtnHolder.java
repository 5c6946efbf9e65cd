package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.mainpage.InfoActivity;

/**
 * One-line row showing a clickable label from an Operation; tapping the label opens a category
 * screen with the stored category name and id.
 */
public class BtnHolder extends BaseInfoViewHolder<BtnHolder.Operation> {

    /**
     * Payload for this row: title is the label text, and categoryName and categoryId are passed on
     * when it is clicked.
     */
    public static class Operation {
        public String title;
        public String categoryName;
        public int categoryId;
    }

    private TextView tv;
    private Operation operation;

    public BtnHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_btn);
    }

    @Override
    protected void initView() {
        tv = (TextView) findViewById(R.id.item_title);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    @Override
    public void onItemClick() {
        // Uses the operation from the last setData, so it relies on the holder having been bound
        // first.
        InfoActivity.toYouShiCategory(getContext(), operation.categoryName, operation.categoryId);
    }

    @Override
    protected void setData(Operation s) {
        operation = s;
        tv.setText(s.title);
    }
}
