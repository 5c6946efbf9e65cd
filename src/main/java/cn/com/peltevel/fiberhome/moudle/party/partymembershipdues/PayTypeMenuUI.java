/*
 * Shows a bottom-anchored payment chooser dialog with two check boxes and reports which one the
 * user picked. The constructor starts a request for the server's third-party payment list, and
 * only when that succeeds does it build and show the dialog and enable its pay button, so the
 * constructor never opens it on failure. Each listed entry whose name matches one of the two
 * labels reveals its row and stores its payway on the matching check box as a tag. Selection
 * changes go through onCheckedChanged, which leaves just the chosen box checked and records
 * paytype and payWay for getPayType and getPayWay.
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_THIRD_PAY_LIST;
import cn.com.peltevel.fiberhome.http.response.GetThirdPayListResponse;
import cn.com.peltevel.fiberhome.util.GsonUtils;

public class PayTypeMenuUI implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Activity activity;
    private Dialog dialog;
    private Button btn_pay;
    private View.OnClickListener onClickListener;

    /**
     * Values returned by getPayType; before any box has been checked it returns 0, which matches
     * neither.
     */
    public static final int PAY_TYPE_WEIXIN = 1;
    public static final int PAY_TYPE_ZHIFUBAO = 2;
    private CheckBox checkbox_zhifubao;
    private CheckBox checkbox_weixin;
    private GetThirdPayListResponse mResponse;

    public PayTypeMenuUI(Activity activity, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.onClickListener = onClickListener;
        // The request is sent right away, so the dialog opens on its own once the list arrives;
        // callers do not need to call show first.
        getData();
    }

    private void getData() {
        GET_THIRD_PAY_LIST request = new GET_THIRD_PAY_LIST();
        // The activity is cast to BaseActivity here, so the constructor only works with activities
        // of that type.
        YQNetWork yqNetWork = new YQNetWork((BaseActivity) activity, Servers.server_network_shop, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetThirdPayListResponse>() {
            @Override
            public void onSuccess(GetThirdPayListResponse response) {
                mResponse = response;
                // show runs before setEnabled because show is where btn_pay is found in the
                // inflated layout.
                show();
                btn_pay.setEnabled(true);
            }

            @Override
            public void onError(int errorCode, String msg) {
                super.onError(errorCode, msg);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public GetThirdPayListResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, GetThirdPayListResponse.class);
            }
        });
    }

    public void show() {
        // The dialog and its views are built once, on the first call; later calls reuse them, so
        // the payment list read here is the one present at that first call, and a list arriving
        // afterwards adds no rows.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.Theme_Light_NoTitle_Dialog);
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);

            win.setGravity(Gravity.BOTTOM);
            win.setWindowAnimations(R.style.PopUpWindowStyle);

            View view = LayoutInflater.from(activity).inflate(R.layout.layout_party_pay_menu, null);
            btn_pay = (Button) view.findViewById(R.id.btn_pay);
            btn_pay.setOnClickListener(onClickListener);
            checkbox_weixin = (CheckBox) view.findViewById(R.id.checkbox_weixin);
            checkbox_zhifubao = (CheckBox) view.findViewById(R.id.checkbox_zhifubao);

            if (mResponse != null && mResponse.resultMap.thirdPayList != null && mResponse.resultMap.thirdPayList.size() > 0) {
                for (GetThirdPayListResponse.ResultMap.ThirdPayListBean thirdPayListBean : mResponse.resultMap.thirdPayList) {
                    // Matching is by exact name, so an entry with any other name is ignored and
                    // its row keeps whatever visibility the layout gives it; if the server lists
                    // the same name twice, the later entry's payway overwrites the tag.
                    if (thirdPayListBean.name.equals("支付宝")) {
                        checkbox_zhifubao.setTag(thirdPayListBean.payway);
                        view.findViewById(R.id.view_zhifubao).setVisibility(View.VISIBLE);
                    } else if (thirdPayListBean.name.equals("微信")) {
                        checkbox_weixin.setTag(thirdPayListBean.payway);
                        view.findViewById(R.id.view_weixin).setVisibility(View.VISIBLE);
                    }
                }
            }

            view.findViewById(R.id.view_zhifubao).setOnClickListener(this);
            view.findViewById(R.id.view_weixin).setOnClickListener(this);
            checkbox_weixin.setOnCheckedChangeListener(this);
            checkbox_zhifubao.setOnCheckedChangeListener(this);
            // The listeners are attached above, so this default check also sets paytype and
            // payWay. Only an entry the server offered (one with a tag) is checked by default.
            if (checkbox_zhifubao.getTag() != null) {
                checkbox_zhifubao.setChecked(true);
            } else if (checkbox_weixin.getTag() != null) {
                checkbox_weixin.setChecked(true);
            }

            view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        } else {
            // On a repeat call an already showing dialog is dismissed before the show below,
            // reusing the same views and selection.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_zhifubao) {
            // Tapping a row is routed as if its box had been checked, so the row and the box
            // select the same way.
            onCheckedChanged(checkbox_zhifubao, true);
        } else if (v.getId() == R.id.view_weixin) {
            onCheckedChanged(checkbox_weixin, true);
        }
    }

    private int payWay;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is not read: whichever box fired becomes the selection, so tapping the checked
        // box re-checks it instead of leaving none selected.
        if (buttonView.getId() == R.id.checkbox_zhifubao) {
            paytype = PAY_TYPE_ZHIFUBAO;
            // Both listeners are detached while the boxes are toggled, because setChecked would
            // otherwise call back into this method and recurse; they are attached again at the
            // end.
            checkbox_weixin.setOnCheckedChangeListener(null);
            checkbox_zhifubao.setOnCheckedChangeListener(null);
            checkbox_weixin.setChecked(false);
            checkbox_zhifubao.setChecked(true);
            // payWay comes from the tag set in show, the server's payway value for this entry,
            // parsed as an integer.
            payWay = Integer.parseInt(checkbox_zhifubao.getTag().toString());
            checkbox_weixin.setOnCheckedChangeListener(this);
            checkbox_zhifubao.setOnCheckedChangeListener(this);
        } else if (buttonView.getId() == R.id.checkbox_weixin) {
            paytype = PAY_TYPE_WEIXIN;
            checkbox_zhifubao.setOnCheckedChangeListener(null);
            checkbox_weixin.setOnCheckedChangeListener(null);
            checkbox_zhifubao.setChecked(false);
            checkbox_weixin.setChecked(true);
            payWay = Integer.parseInt(checkbox_weixin.getTag().toString());
            checkbox_weixin.setOnCheckedChangeListener(this);
            checkbox_zhifubao.setOnCheckedChangeListener(this);
        }
    }

    private int paytype;

    private GetThirdPayListResponse.ResultMap.ThirdPayListBean thirdPayListBean;


    public int getPayType() {
        return paytype;
    }

    public int getPayWay() {
        return payWay;
    }
}
