/*
 * Reuses the photo pager for one image-vote topic. It builds urls from each option's url, shows
 * each option's text in the counter and toggles the current option's isSelect while keeping a
 * running total against "selectcount". finish always attaches the edited options and the topic
 * index as the result, so the voting screen gets the changes however the screen closes through
 * finish.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;

import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.model.Topic;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 图片投票的大图（"list" 为一题的选项，"position" 为点开的一项，"myPosition" 为题号）：逐张选中/取消，
 * 所有题合计不超过 "selectcount"（进入时已选 "getSelectCount"）。返回时总把题号（"position"）和
 * 改过的选项（"list"）交回投票页。
 */
public class PhotoActivity3 extends PhotoActivity {

    /**
     * Index i here and index i in urls refer to the same option, because urls is built from this
     * list in order.
     */
    private List<Topic.Option> options;
    /**
     * selected starts from the count already chosen across all topics and is compared with the
     * selectcount cap.
     */
    private int selected;
    private int selectcount;

    @Override
    protected void initData() {
        options = (List<Topic.Option>) getIntent().getSerializableExtra("list");
        selectcount = getIntent().getIntExtra("selectcount", 0);
        selected = getIntent().getIntExtra("getSelectCount", 0);
        for (Topic.Option option : options) {
            urls.add(ResServer.getAbsResUrl(option.url));
        }
        // The counter is forced visible here whatever "showPoint" says, since it also carries the
        // option text.
        txIndex.setVisibility(android.view.View.VISIBLE);
        bind(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void onPageShown(int position) {
        Topic.Option option = options.get(position);
        txIndex.setText((position + 1) + "/" + urls.size() + "  " + (option.content == null ? "" : option.content));
        btnAction.setText(option.isSelect ? "已选（点击取消）" : "选择");
    }

    @Override
    protected void onAction(int position) {
        Topic.Option option = options.get(position);
        // Only adding a choice is blocked at the cap; removing one is always allowed. With
        // selectcount 3 and selected 3, choosing a fourth shows the toast, while unchoosing one
        // drops selected to 2.
        if (!option.isSelect && selected >= selectcount) {
            ToastUtil.showShort(context, "最多只能选择" + selectcount + "张");
            return;
        }
        option.isSelect = !option.isSelect;
        selected += option.isSelect ? 1 : -1;
        // The page is redrawn so the button label reflects the new state.
        onPageShown(position);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // The caller's "myPosition" topic index is returned under the key "position"; this is not
        // the image page.
        data.putExtra("position", getIntent().getIntExtra("myPosition", 0));
        data.putExtra("list", (Serializable) options);
        setResult(RESULT_OK, data);
        super.finish();
    }
}
