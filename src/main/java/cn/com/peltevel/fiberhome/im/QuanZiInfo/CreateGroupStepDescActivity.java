/*
 * Lets the user edit a group description of at most 30 characters. The text starts from the "desc"
 * intent extra and is sent back as the "desc" result extra when the title bar's right-hand confirm
 * text is tapped. initData shows the starting text, registers the confirm handler, and then
 * attaches a TextWatcher. The watcher keeps the trimmed text in desc and trims any overflow. As a
 * result, the returned value is the text the watcher last saw, not a fresh read of the field.
 */
package cn.com.peltevel.fiberhome.im.QuanZiInfo;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

/**
 * 创建群步骤：群描述
 */
public class CreateGroupStepDescActivity extends BaseActivity {
    private EditText editText;
    private TextView textView;
    private String desc;
    /**
     * LEN is the character limit used by the remaining-count hint, the watcher's overflow check
     * and the confirm-time length check.
     */
    private final int LEN = 30;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_create_group_step_desc;
    }

    @Override
    protected void initView() {
        editText = (EditText) findViewById(R.id.edit);
        textView = (TextView) findViewById(R.id.tv);
    }

    @Override
    protected void initData() {
        getIntentData();

        if (desc == null) {
            desc = "";
        }
        editText.setText(desc);
        // A seeded description of 12 characters shows 18 remaining; a missing extra was turned
        // into "" just above, so it shows 30.
        textView.setText("还可输入" + (LEN - desc.length()) + "字");
        titleView.addRightText(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyTextUtils.isEmpty(editText.getText().toString())) {
                    finish();
                }

                // The watcher normally cuts the text to LEN, so this check is a second guard at
                // confirm time.
                if (editText.length() > LEN) {
                    ToastUtil.showShort(context, "长度不能大于" + LEN);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("desc", desc);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, "确定");

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // desc is trimmed, but the counter below uses the untrimmed length s.length().
                // Typing a 31st character gives 30 - 31 = -1, which takes the else branch and puts
                // back the first 30 characters of the trimmed text. That setText runs this method
                // again, and the second pass lands in the first branch and refreshes the hint.
                desc = s.toString().trim();
                if (LEN - s.length() >= 0) {
                    textView.setText("还可输入" + (LEN - s.length()) + "字");
                } else {
                    ToastUtil.showShort("请限制在" + LEN + "字内");
                    // trimmed text may already be shorter than the limit
                    editText.setText(desc.subSequence(0, Math.min(LEN, desc.length())));
                    // setText moves the cursor, so it is placed back at the end of the shortened
                    // text.
                    editText.setSelection(editText.length());
                }

            }
        });
    }

    private void getIntentData() {
        desc = this.getIntent().getStringExtra("desc");
    }

}
