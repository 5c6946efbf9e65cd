/*
 * Builds a help-application form from a field list sent by the server, then submits the values the
 * user fills in. getModelList fetches the field configs for the applyType given in the intent.
 * createItemViewByType adds one row per config and tags each row with its config, so the commit
 * handler, canCommit and onActivityResult can read the config back by child index. Choice rows
 * (types 1 and 2) open a picker keyed by configId and get the chosen text back in
 * onActivityResult, while text rows (types 3 and 4) report edits through the shared watcher. The
 * commit menu starts disabled and is enabled only while canCommit finds every required field
 * filled; a successful save posts an update event and closes the screen.
 */
package cn.com.peltevel.fiberhome.moudle.assistance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.ApplyModelListRequest;
import cn.com.peltevel.fiberhome.http.request.ApplySaveRequest;
import cn.com.peltevel.fiberhome.http.response.ApplyModelListResponse;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/***
 * 爱心申请页面
 */
public class AssistApplyActivity extends BaseActivity {
    /**
     * Application kind read from the intent extra, -1 when the extra is absent, and sent unchanged
     * in both the model-list request and the save request.
     */
    private int applyType;
    /**
     * Commit menu view; its enabled state is what gates submitting, and only updateRightMenu
     * changes it.
     */
    private View viewRightMenu;
    /**
     * Holds one row per config in configList order, because onActivityResult treats child index i
     * as belonging to configList index i.
     */
    private LinearLayout container;
    /**
     * Field definitions from the model-list response; null until that request succeeds.
     */
    private List<ApplyModelListResponse.Config> configList;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_assist_apply;
    }

    @Override
    protected void initView() {
        applyType = getIntent().getIntExtra("applyType", -1);
        // Cancel goes through onBackPressed, so leaving the form always asks for confirmation
        // first.
        titleView.addLeftTextMenu(this, R.string.cancel, 12, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewRightMenu = titleView.createRightTextMenu(this, R.string.commit, R.color.right_menu_text_color,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collects one save entry per row in container order; a row whose type is
                        // outside 1 to 4 still adds an entry, carrying only its configId.
                        List<ApplySaveRequest.Config> list = new ArrayList<ApplySaveRequest.Config>();
                        int count = container.getChildCount();
                        for (int i = 0; i < count; i++) {
                            ApplySaveRequest.Config bean = new ApplySaveRequest().new Config();
                            View itemView = container.getChildAt(i);
                            // The tag set in createItemViewByType tells which config this row
                            // belongs to.
                            ApplyModelListResponse.Config item = (ApplyModelListResponse.Config) itemView.getTag();
                            bean.configId = item.configId;
                            if (item.type == 1 || item.type == 2) {
                                TextView value_text = (TextView) itemView.findViewById(R.id.value);
                                bean.value = value_text.getText().toString();
                            } else if (item.type == 3 || item.type == 4) {
                                EditText editText = (EditText) itemView.findViewById(R.id.edittext);
                                bean.value = editText.getText().toString();
                            }
                            list.add(bean);
                        }
                        requestApply(list);
                    }
                });
        // Assigned after the commit listener is built, which works because the listener reads
        // container only when clicked.
        container = (LinearLayout) findViewById(R.id.container);
        titleView.addRightMenu(viewRightMenu);
        // Starts disabled because nothing is filled yet; canCommit first runs again only after a
        // text edit or a picker result.
        updateRightMenu(false);


    }

    @Override
    protected void initData() {
        getModelList();
    }

    private void getModelList() {
        showLoadingDialog();
        ApplyModelListRequest request = new ApplyModelListRequest();
        request.applyType = applyType;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<ApplyModelListResponse>() {
            @Override
            public void onSuccess(ApplyModelListResponse result) {
                dismissLoadingDialog();
                // 渲染界面 title 和 类型
                configList = result.resultMap.configList;
                if (configList != null && configList.size() > 0) {
                    for (ApplyModelListResponse.Config item : configList) {
                        View v = createItemViewByType(item);
                        container.addView(v);
                    }
                }
            }

            @Override
            public ApplyModelListResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, ApplyModelListResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Types 1 and 2 share the choice layout and open a picker on click, while types 3 and 4 each
     * use their own text-entry layout wired to the shared watcher. Every row gets the config as
     * its tag, the config name as its label and a required marker shown only when isRequired is
     * set.
     */
    private View createItemViewByType(ApplyModelListResponse.Config item) {
        View itemView = null;
        int type = item.type;
        switch (type) {
            case 1:
                // 单选布局
                itemView = LayoutInflater.from(this).inflate(R.layout.assist_apply_optionitem0, null);
                itemView.setOnClickListener(new ItemOnClick(item, itemView));
                break;
            case 2:
                // 多选布局
                itemView = LayoutInflater.from(this).inflate(R.layout.assist_apply_optionitem0, null);
                itemView.setOnClickListener(new ItemOnClick(item, itemView));
                break;
            case 3:
                itemView = LayoutInflater.from(this).inflate(R.layout.assist_apply_optionitem1, null);
                EditText editText3 = (EditText) itemView.findViewById(R.id.edittext);
                editText3.addTextChangedListener(tw);
                break;
            case 4:
                itemView = LayoutInflater.from(this).inflate(R.layout.assist_apply_optionitem2, null);
                EditText editText4 = (EditText) itemView.findViewById(R.id.edittext);
                editText4.addTextChangedListener(tw);
                break;
            default:
                // Other types still get a row, so container children stay aligned with configList.
                itemView = LayoutInflater.from(this).inflate(R.layout.assist_apply_optionitem0, null);
                break;

        }
        itemView.setTag(item);
        TextView lable = (TextView) itemView.findViewById(R.id.label);
        TextView isRequired = (TextView) itemView.findViewById(R.id.isRequired);

        if (item.isRequired) {
            isRequired.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space in the row layout.
            isRequired.setVisibility(View.INVISIBLE);
        }
        lable.setText(item.name);
        return itemView;
    }

    /**
     * Opens the picker for one choice row. The configId doubles as the request code, which
     * onActivityResult uses to find the row again. Type 1 opens the single-choice list and type 2
     * the multi-choice list.
     */
    class ItemOnClick implements View.OnClickListener {
        private ApplyModelListResponse.Config item;
        private View itemView;
        private TextView value_text;
        private String value;

        public ItemOnClick(ApplyModelListResponse.Config item, View itemView) {
            this.item = item;
            this.itemView = itemView;
            value_text = (TextView) itemView.findViewById(R.id.value);
        }

        @Override
        public void onClick(View view) {
            // Read at click time rather than in the constructor, so a value set by an earlier pick
            // is passed as selectValue and shown as selected.
            value = value_text.getText().toString();
            Bundle b = new Bundle();
            b.putStringArrayList("optionList", (ArrayList<String>) item.optionList);
            b.putString("selectValue", value);
            b.putString("title", item.name);
            b.putInt("code", item.configId);
            IntentUtil.gotoActivityForResult(AssistApplyActivity.this, item.type == 1 ? AssistItemListActivity.class : AssistMultiItemListActivity.class, item.configId, b);
        }
    }

    /**
     * Shared by every text row: after any edit, the commit menu state is recomputed over the whole
     * form.
     */
    TextWatcher tw = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateRightMenu(canCommit());
        }
    };

    private void updateRightMenu(boolean enable) {
        viewRightMenu.setEnabled(enable);
    }

    /**
     * Posts the collected entries with this screen's applyType. On success the
     * UpdateApplyRecordEvent tells the entrance list to reload, then this screen finishes; on
     * error the form stays open with its input.
     */
    private void requestApply(List<ApplySaveRequest.Config> list) {
        showLoadingDialog();
        ApplySaveRequest request = new ApplySaveRequest();
        request.applyType = applyType;
        request.list = list;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                dismissLoadingDialog();
                EventBus.getDefault().post(new Event.UpdateApplyRecordEvent());
                finish();
            }

            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Replaces the default back behaviour without calling super, so the screen closes only through
     * the dialog's confirm button.
     */
    public void onBackPressed() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setContentText("确定取消本次提交？").setComfirmText(R.string.confirm2).setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        }).setCancelText(R.string.cancel).show();
    }

    /**
     * Returns false at the first required row whose value is empty, checking choice rows through
     * their value text and text rows through their edit field. Required rows of any other type are
     * not checked, and a form with no rows yields true.
     */
    private boolean canCommit() {
        boolean ret = true;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = container.getChildAt(i);
            ApplyModelListResponse.Config item = (ApplyModelListResponse.Config) itemView.getTag();
            if (item.isRequired) {
                if (item.type == 1 || item.type == 2) {
                    TextView value_text = (TextView) itemView.findViewById(R.id.value);
                    if (TextUtils.isEmpty(value_text.getText().toString())) {
                        return false;
                    }
                } else if (item.type == 3 || item.type == 4) {
                    EditText editText = (EditText) itemView.findViewById(R.id.edittext);
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        return false;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loop finds the first config whose configId equals requestCode and writes the
        // returned select text into the row at the same index. For example, with configIds 5 and
        // 7, a result for request code 7 stops at i = 1 and fills the second row. A cancelled
        // picker, or a result with no data, changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            TextView value_text;
            for (int i = 0; i < configList.size(); i++) {
                if (requestCode == configList.get(i).configId) {
                    value_text = (TextView) container.getChildAt(i).findViewById(R.id.value);
                    value_text.setText(data.getStringExtra("select"));
                    break;
                }
            }
            // Checked again after each pick, since filling a required choice can supply the last
            // missing value.
            updateRightMenu(canCommit());
        }
    }

}
