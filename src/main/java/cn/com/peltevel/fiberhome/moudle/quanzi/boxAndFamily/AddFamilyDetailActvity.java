/*
 * Provides a screen where the user picks a family relation and writes an impression, then sends
 * one of two requests chosen by the boolean "isExit" extra. When it is true, the target user's id,
 * name, avatar and sex come from extras and submit() posts Request134 to server_network_user;
 * otherwise submit2() posts Request037, with a remark, a message and the "phone" extra, to
 * server_network. Six tappable TextViews hold the relation choice, and selectedResId tracks the
 * highlighted one. When the activity receives a new intent, selectedResId becomes -2 and the
 * intent's "relation" string is sent instead of a label. A layout listener hides the submit button
 * while the keyboard seems open.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request037;
import cn.com.peltevel.fiberhome.http.request.Request134;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.contacts.AddContactsActivity;
import cn.com.peltevel.fiberhome.moudle.contacts.NewContactsActivity;
import cn.com.peltevel.fiberhome.moudle.me.MoreActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

public class AddFamilyDetailActvity extends BaseActivity implements View.OnClickListener {
    private EditText ev_remark, ev_impression, et_msg;
    private TextView tv_family_ai, tv_family_ba, tv_family_er, tv_family_ma, tv_family_more, tv_family_nv;
    private String relation, phone;
    private Button btn_submit;
    private String name, id, txpic;
    private boolean sex;
    private View view_line, info_view;
    private ImageView info_icon, info_sex_icon;
    private View rootView;
    private TextView info_name;
    /**
     * Left padding read from tv_family_ba in initView. Each restyle reapplies it with zero top,
     * right and bottom padding, so selected and unselected options keep the same inset.
     */
    private int left;
    /**
     * View id of the highlighted relation option. The initial tv_family_more counts as "nothing
     * chosen" in both submit methods. The value -2 means the relation came from onNewIntent rather
     * than from a label.
     */
    private int selectedResId = R.id.tv_family_more;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_addfamily_detail;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With -2 the submit methods skip reading a label and send relation as delivered. If the
        // intent has no "relation" extra, null is sent. reSet finds no view for -2 and restyles
        // tv_family_more instead.
        selectedResId = -2;
        relation = intent.getStringExtra("relation");
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        rootView = findViewById(R.id.root_view);
        view_line = findViewById(R.id.view_line);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The difference is the window's root height minus this layout's height. For
                // example, 1920 - 1200 = 720 exceeds 100, so the button is hidden. A difference of
                // 0 shows it again.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    btn_submit.setVisibility(View.GONE);
                } else {
                    btn_submit.setVisibility(View.VISIBLE);
                }
            }
        });
        phone = getIntent().getStringExtra("phone");
        // Declared final because the submit click listener below captures it to choose between
        // submit() and submit2().
        final boolean isExit = getIntent().getBooleanExtra("isExit", false);
        if (isExit) {
            // Only the existing-user path reads these extras. In the invite path, id, name, txpic
            // and sex keep their defaults and are never used.
            id = getIntent().getStringExtra("userId");
            name = getIntent().getStringExtra("name");
            txpic = getIntent().getStringExtra("txpic");
            sex = getIntent().getBooleanExtra("sex", false);
        }
        info_icon = (ImageView) findViewById(R.id.info_icon);
        info_name = (TextView) findViewById(R.id.info_name);
        info_sex_icon = (ImageView) findViewById(R.id.info_sex_icon);
        info_view = findViewById(R.id.info_view);

        ev_remark = (EditText) findViewById(R.id.et_remark);
        ev_impression = (EditText) findViewById(R.id.ev_impression);
        et_msg = (EditText) findViewById(R.id.et_msg);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExit) {
                    submit();
                } else {
                    submit2();
                }
            }
        });

        View line_remark = findViewById(R.id.line_remark);
        TextView tv_remark = (TextView) findViewById(R.id.tv_remark);

        View line_msg = findViewById(R.id.line_msg);
        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);


        tv_family_ai = (TextView) findViewById(R.id.tv_family_ai);
        tv_family_ba = (TextView) findViewById(R.id.tv_family_ba);
        tv_family_nv = (TextView) findViewById(R.id.tv_family_nv);
        tv_family_er = (TextView) findViewById(R.id.tv_family_er);
        tv_family_ma = (TextView) findViewById(R.id.tv_family_ma);
        tv_family_more = (TextView) findViewById(R.id.tv_family_more);
        tv_family_ai.setOnClickListener(this);
        tv_family_ba.setOnClickListener(this);
        tv_family_nv.setOnClickListener(this);
        tv_family_er.setOnClickListener(this);
        tv_family_ma.setOnClickListener(this);
        tv_family_more.setOnClickListener(this);
        // Captured before any restyle, so every later setPadding call restores this original
        // inset.
        left = tv_family_ba.getPaddingLeft();
        // The existing-user path hides the remark and message inputs because submit() validates
        // and sends only the impression and relation.
        if (isExit) {
            line_remark.setVisibility(View.GONE);
            tv_remark.setVisibility(View.GONE);
            ev_remark.setVisibility(View.GONE);
            line_msg.setVisibility(View.GONE);
            tv_msg.setVisibility(View.GONE);
            et_msg.setVisibility(View.GONE);
            btn_submit.setText("申请加为家人");
            info_name.setText(name);
            // Loads the avatar as a center-cropped, rounded image, showing the default portrait
            // until the image arrives.
            Glide.with(this).load(ResServer.getAbsResUrl(txpic)).centerCrop().placeholder(R.drawable.default_touxiang).transform(new GlideRoundTransform(this, 100)).crossFade()
                    .into(info_icon);
            // true shows icon_main and false shows icon_woman, matching the default of false when
            // the "sex" extra is absent.
            if (sex) {
                info_sex_icon.setBackgroundResource(R.drawable.icon_main);
            } else {
                info_sex_icon.setBackgroundResource(R.drawable.icon_woman);
            }
            // Tapping the header opens the user's detail screen, passing the target user id under
            // the key "id".
            info_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    IntentUtil.goToActivity(AddFamilyDetailActvity.this, QuanZiInfoDetailActivity.class, bundle);
                }
            });
        } else {
            // The invite path has no known user, so the profile header and its divider are hidden.
            btn_submit.setText("短信邀请");
            info_view.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Checks run in order: relation first, then impression. Only the first failure is shown. The
     * remark and message fields are read here but their values are not used.
     */
    private void submit() {
        ev_remark.getText().toString().trim();
        String impression = ev_impression.getText().toString().trim();
        et_msg.getText().toString().trim();
        // tv_family_more as the selection means no real relation was picked, including after the
        // user tapped it to open MoreActivity.
        if (selectedResId == R.id.tv_family_more) {
            showToast("请选择关系");
        } else if (TextUtils.isEmpty(impression)) {
            showToast("请填写印象");
        } else {
            showLoadingDialog();
            Request134 request = new Request134();
            // userId and gson are not declared in this class and come from BaseActivity.
            request.userId = userId;
            request.intro = impression;
            // Uses the selected label's visible text as the relation. When the value is -2, the
            // string from onNewIntent is kept.
            if (selectedResId != -2)
                relation = ((TextView) findViewById(selectedResId)).getText().toString();
            request.relation = relation;
            request.familyId = id;
            String requestString = gson.toJson(request);
            LogUtil.i(context, requestString);
            // The dialog is dismissed before parsing, so a null parse result leaves the screen
            // idle with no message; a JsonSyntaxException shows the network error. Only code 0
            // counts as success; any other code shows the server message.
            MyHttpUtils.post(true, false, this, Servers.server_network_user, requestString, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (result == null) {
                        ToastUtil.showShort(context, R.string.net_error);
                    } else {
                        LogUtil.i(context, result);
                        try {
                            BaseResponse common = GsonUtils.fromJson(result, BaseResponse.class);
                            if (common != null) {
                                if (common.code == 0) {
                                    showToast("添加成功");
                                    // Clears the static flag on NewContactsActivity before leaving
                                    // for AddContactsActivity.
                                    NewContactsActivity.isInit = false;
                                    IntentUtil.goToActivity(AddFamilyDetailActvity.this, AddContactsActivity.class);
                                } else
                                    ToastUtil.showShort(getApplicationContext(), common.message);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ToastUtil.showShort(context, R.string.net_error);
                        }
                    }
                }
            });

        }
    }

    /**
     * Checks run in order: relation, remark, impression, then message. Each failure shows its own
     * prompt and stops before any request is sent.
     */
    private void submit2() {
        final String remak = ev_remark.getText().toString().trim();
        String impression = ev_impression.getText().toString().trim();
        String msg = et_msg.getText().toString().trim();
        if (selectedResId == R.id.tv_family_more) {
            showToast("请选择关系");
        } else if (TextUtils.isEmpty(remak)) {
            showToast("请填写备注");
        } else if (TextUtils.isEmpty(impression)) {
            showToast("请填写印象");
        } else if (TextUtils.isEmpty(msg)) {
            showToast("请填写验证消息");
        } else {
            showLoadingDialog();
            Request037 request = new Request037();
            request.userId = userId;
            // The remark input becomes familyName, and mobile is the "phone" extra read in
            // initView.
            request.familyName = remak;
            request.mobile = phone;
            request.description = impression;
            if (selectedResId != -2)
                relation = ((TextView) findViewById(selectedResId)).getText().toString();
            request.relation = relation;
            String requestString = gson.toJson(request);
            LogUtil.i(context, requestString);
            // Handles responses like submit(): a null result or malformed JSON shows the network
            // error, code 0 is success, and any other code shows the server message.
            MyHttpUtils.post(true, false, this, Servers.server_network, requestString, new MyHttpUtils.RequestCallback() {
                @Override
                public void success(String result) {
                    dismissLoadingDialog();
                    if (result == null) {
                        ToastUtil.showShort(context, R.string.net_error);
                    } else {
                        LogUtil.i(context, result);
                        try {
                            BaseResponse common = GsonUtils.fromJson(result, BaseResponse.class);
                            if (common != null) {
                                if (common.code == 0) {
                                    showToast("添加成功");
                                    // Notifies EventBus subscribers with FamilyEvent(4) before
                                    // navigating back to AddContactsActivity.
                                    EventBus.getDefault().post(new Event.FamilyEvent(4));
                                    IntentUtil.goToActivity(AddFamilyDetailActvity.this, AddContactsActivity.class);
                                } else
                                    ToastUtil.showShort(getApplicationContext(), common.message);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ToastUtil.showShort(context, R.string.net_error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the previous option first so only one stays highlighted. It then records and styles
     * the tapped one with white text and the selected background.
     */
    @Override
    public void onClick(View v) {
        reSet();
        switch (v.getId()) {
            case R.id.tv_family_ba:
                selectedResId = R.id.tv_family_ba;
                tv_family_ba.setTextColor(Color.parseColor("#ffffff"));
                tv_family_ba.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_ba.setPadding(left, 0, 0, 0);
                break;
            case R.id.tv_family_ma:
                selectedResId = R.id.tv_family_ma;
                tv_family_ma.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_ma.setTextColor(Color.parseColor("#ffffff"));
                tv_family_ma.setPadding(left, 0, 0, 0);
                break;
            case R.id.tv_family_nv:
                selectedResId = R.id.tv_family_nv;
                tv_family_nv.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_nv.setTextColor(Color.parseColor("#ffffff"));
                tv_family_nv.setPadding(left, 0, 0, 0);
                break;
            case R.id.tv_family_er:
                selectedResId = R.id.tv_family_er;
                tv_family_er.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_er.setTextColor(Color.parseColor("#ffffff"));
                tv_family_er.setPadding(left, 0, 0, 0);
                break;
            case R.id.tv_family_ai:
                selectedResId = R.id.tv_family_ai;
                tv_family_ai.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_ai.setTextColor(Color.parseColor("#ffffff"));
                tv_family_ai.setPadding(left, 0, 0, 0);
                break;
            case R.id.tv_family_more:
                selectedResId = R.id.tv_family_more;
                tv_family_more.setBackgroundResource(R.drawable.singlebox_selected);
                tv_family_more.setTextColor(Color.parseColor("#ffffff"));
                tv_family_more.setPadding(left, 0, 0, 0);
                // Picking "more" highlights the option and opens MoreActivity. Until a relation
                // comes back through onNewIntent, submitting still reports that no relation was
                // chosen.
                IntentUtil.goToActivity(this, MoreActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the unselected style on the option named by selectedResId.
     */
    private void reSet() {
        TextView textView = (TextView) findViewById(selectedResId);
        if (textView != null) {
            textView.setBackgroundResource(R.drawable.singlebox_normal);
            textView.setTextColor(Color.parseColor("#3D3D3D"));
            textView.setPadding(left, 0, 0, 0);
        } else {
            // Reached when selectedResId matches no view, as after -2, so tv_family_more is reset
            // as a fallback.
            TextView temp = (TextView) findViewById(R.id.tv_family_more);
            temp.setBackgroundResource(R.drawable.singlebox_normal);
            temp.setTextColor(Color.parseColor("#3D3D3D"));
            temp.setPadding(left, 0, 0, 0);
        }
    }
}
