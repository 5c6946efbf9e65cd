/*
 * Builds a form for one sign-up member, with one EditText per field in "fieldList" that follows
 * the field's required flag, number type and length limit. On confirm, onClick checks the required
 * fields, adds a map of field name to value to "info" and calls onMemberAdded. By default
 * onMemberAdded returns the longer list to the caller with RESULT_OK; subclasses can override it
 * to go elsewhere.
 */
package cn.com.peltevel.fiberhome.moudle.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.model.ActivityInfo;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加一名报名成员：每个报名字段（"fieldList"）一个输入框。确定后把新成员追加到 "info"，
 * 以 RESULT_OK 交回报名名单。
 */
public class SignUpAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are protected so a subclass can forward them to the next screen.
     */
    protected List<ResultMap.MyField> fieldList;
    protected ActivityInfo activityInfo;
    protected List<Map<String, String>> info;
    /**
     * inputs.get(i) belongs to fieldList.get(i); onClick relies on this index match.
     */
    private final List<EditText> inputs = new ArrayList<>();

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void initView() {
        titleView.setTitle("报名信息");
        fieldList = (List<ResultMap.MyField>) getIntent().getSerializableExtra("fieldList");
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activityInfo");
        info = (List<Map<String, String>>) getIntent().getSerializableExtra("info");
        // Null extras are replaced with empty lists. With no fields the form has no inputs, and
        // confirming adds an empty member map.
        if (fieldList == null) {
            fieldList = new ArrayList<>();
        }
        if (info == null) {
            info = new ArrayList<>();
        }
        LinearLayout layFields = (LinearLayout) findViewById(R.id.layout_fields);
        for (ResultMap.MyField field : fieldList) {
            EditText editText = new EditText(this);
            editText.setHint(field.name + (field.isrequired ? "（必填）" : ""));
            // Field type "1" gets a numeric keyboard; every other type keeps the default text
            // input.
            if ("1".equals(field.type)) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // A length of zero or less sets no limit.
            if (field.length > 0) {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(field.length)});
            }
            layFields.addView(editText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            inputs.add(editText);
        }
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        Map<String, String> member = new HashMap<>();
        for (int i = 0; i < fieldList.size(); i++) {
            ResultMap.MyField field = fieldList.get(i);
            String value = inputs.get(i).getText().toString().trim();
            // Checking stops at the first empty required field, and nothing is added to info.
            // Optional fields left blank are stored as "".
            if (field.isrequired && TextUtils.isEmpty(value)) {
                ToastUtil.showShort(context, "请填写" + field.name);
                return;
            }
            // Values are keyed by field name, so two fields with the same name keep only the later
            // value.
            member.put(field.name, value);
        }
        // info changes only after every field has passed the check.
        info.add(member);
        onMemberAdded();
    }

    protected void onMemberAdded() {
        // The incoming intent is reused, so its other extras go back to the caller unchanged along
        // with the updated info.
        Intent intent = getIntent();
        intent.putExtra("info", (Serializable) info);
        setResult(RESULT_OK, intent);
        finish();
    }
}
