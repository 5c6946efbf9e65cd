/*
 * Screen for adding a family member. The caller passes a relation type as the "type" extra, which
 * picks the avatar and is sent with the request. initView binds the three input fields and gives
 * the focused field's underline the focus colour. addPerson checks the typed fields in order,
 * shows a toast at the first failure and stops; if all pass it shows a loading dialog and sends
 * the request. On code 0 it reports the verification SMS, posts a FamilyEvent on EventBus and
 * closes; on any other code it shows the server message.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request008;
import cn.com.peltevel.fiberhome.http.response.ResponseCommon;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 新增
 *
 * @see cn.com.peltevel.fiberhome.model.Event.FamilyEvent
 */
public class AddPersonActivity extends BaseActivity {
    private EditText name;
    private EditText number;
    private EditText relation;
    /**
     * Relation type from the intent extra, sent as request.relation. The text typed into the
     * relation field goes out as intro instead.
     */
    private String type;
    private View line_name, line_phone, line_yinxiang;
    private ImageView my_icon;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_addperson;
    }

    @Override
    protected void initView() {
        name = (EditText) findViewById(R.id.family_name);
        number = (EditText) findViewById(R.id.family_number);
        relation = (EditText) findViewById(R.id.family_re);
        line_name = findViewById(R.id.line_name);
        line_phone = findViewById(R.id.line_phone);
        line_yinxiang = findViewById(R.id.line_yinxiang);
        my_icon = (ImageView) findViewById(R.id.my_icon);
        addLeftReturnMenu();

        // Each listener acts only when its field gains focus and sets all three underlines, so
        // exactly one shows the focus colour.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_name.setBackgroundResource(R.color.line_edit_focus);
                    line_phone.setBackgroundResource(R.color.line_edit);
                    line_yinxiang.setBackgroundResource(R.color.line_edit);
                }
            }
        });

        number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_phone.setBackgroundResource(R.color.line_edit_focus);
                    line_name.setBackgroundResource(R.color.line_edit);
                    line_yinxiang.setBackgroundResource(R.color.line_edit);
                }
            }
        });

        relation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line_yinxiang.setBackgroundResource(R.color.line_edit_focus);
                    line_phone.setBackgroundResource(R.color.line_edit);
                    line_name.setBackgroundResource(R.color.line_edit);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // getExtras() is read with no check, so the screen expects to be started with a "type"
        // extra.
        type = getIntent().getExtras().getString("type");

        // Relies on initView having already bound my_icon.
        my_icon.setImageResource(getDefaultImg(type));
    }

    /**
     * 根据关系设置图片
     *
     * @param relation 关系
     * @return 图片id
     */
    private int getDefaultImg(String relation) {
        // Every branch assigns R.drawable.default_touxiang, so the result is that drawable for any
        // relation. The 爱人 branch also reads the user's sex.
        int defaulticon = R.drawable.default_touxiang;
        if (relation.equals("爸爸")) {
            defaulticon = R.drawable.default_touxiang;
        } else if (relation.equals("妈妈")) {
            defaulticon = R.drawable.default_touxiang;
        } else if (relation.equals("女儿")) {
            defaulticon = R.drawable.default_touxiang;
        } else if (relation.equals("儿子")) {
            defaulticon = R.drawable.default_touxiang;
        } else if (relation.equals("更多")) {
            defaulticon = R.drawable.default_touxiang;
        } else if (relation.equals("爱人")) {
            String sex = MyApplication.getApplication().getUserInfo().getSex();
            if (!MyTextUtils.isEmpty(sex) && sex.equals("男")) {
                defaulticon = R.drawable.default_touxiang;
            } else if (!MyTextUtils.isEmpty(sex) && sex.equals("女")) {
                defaulticon = R.drawable.default_touxiang;
            } else {
                defaulticon = R.drawable.default_touxiang;
            }
        } else {
            // The listed relations are split on '#' and compared exactly with relation; the first
            // match returns at once.
            String[] femaleRelations = "姐姐#妹妹#姑姑#侄女#舅妈#外甥女#干妈#干女儿#女朋友".split("#");
            for (String femaleRelation : femaleRelations) {
                if (femaleRelation.equals(relation)) {
                    defaulticon = R.drawable.default_touxiang;
                    return defaulticon;
                }
            }
        }
        return defaulticon;
    }

    public void addPerson(View v) {
        // All three inputs are trimmed, so surrounding spaces count neither as content nor toward
        // length.
        String name_text = name.getText().toString().trim();
        String number_text = number.getText().toString().trim();
        String relation_text = relation.getText().toString().trim();
        if (MyTextUtils.isEmpty(name_text)) {
            ToastUtil.showShort(context, "姓名不能为空");
        } else if (MyTextUtils.isEmpty(number_text)) {
            ToastUtil.showShort(context, "手机号不能为空");
        } else if (number_text.length() != 11) {
            ToastUtil.showShort(context, "手机号格式不对");
        } else if (MyTextUtils.isEmpty(relation_text)) {
            ToastUtil.showShort(context, "印象不能为空");
        } else if (relation_text.length() > 12) {
            ToastUtil.showShort(context, "印象长度不能大于12位");
        } else {
            // The dialog is dismissed in the success callback before the response is examined.
            showLoadingDialog("添加中");
            requestList(name_text, number_text, relation_text);
        }
    }

    /**
     * 请求添加成员
     *
     * @param name_text     姓名
     * @param number_text   手机
     * @param relation_text 印象
     */
    private void requestList(final String name_text, final String number_text, String relation_text) {
        // The request's relation field carries the type extra, while intro carries the impression
        // text the user typed.
        Request008 request = new Request008();
        request.msgId = "APP037";
        request.familyName = name_text;
        request.mobile = number_text;
        request.userId = userId;
        request.sex = MyApplication.getApplication().getUserInfo().getSex2();
        request.relation = type;
        request.intro = relation_text;
        String requestString = gson.toJson(request);
        LogUtil.i(context, requestString);
        MyHttpUtils.post(context, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result or an unparsable body leaves the screen open with no message.
                if (result != null) {
                    LogUtil.i(context, result);
                    ResponseCommon response = GsonUtils.fromJson(result, ResponseCommon.class);
                    if (response != null) {
                        if (response.code == 0) {
                            ToastUtil.showShort(context, "已经向手机" + number_text + "发送了一条验证码短信");
                            // Posted before finish(), so subscribers receive the event while this
                            // screen is closing.
                            EventBus.getDefault().post(new Event.FamilyEvent(3, ""));
                            finish();
                        } else {
                            ToastUtil.showShort(context, response.message);
                        }
                    }
                }
            }
        });
    }


}
