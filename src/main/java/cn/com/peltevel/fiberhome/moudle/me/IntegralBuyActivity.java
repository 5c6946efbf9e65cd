/*
 * Sells points for money, either as a preset package picked from a three-column grid or as a typed
 * point count priced by a per-point rate, then pays for them through Alipay. initData loads the
 * price list and rate into feeInfoResponse and preselects a package. The grid and the text field
 * both write the shared payMoney and integral, so whichever was used last wins. The pay button
 * opens the pay-type menu, requestOrder creates an order, and PaymentUtils.alipay pays it. Success
 * opens IntegralPaySuccess for a result, and failure shows a dialog and reports the order through
 * payFail.
 */
package cn.com.peltevel.fiberhome.moudle.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.CREATE_ORDER;
import cn.com.peltevel.fiberhome.http.request.GET_POINT_CHARGE;
import cn.com.peltevel.fiberhome.http.request.PayFailRequest;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.CreateOrderResponse;
import cn.com.peltevel.fiberhome.http.response.GetPartyFeeInfoResponse;
import cn.com.peltevel.fiberhome.http.response.IntegralListResponse;
import cn.com.peltevel.fiberhome.moudle.party.partymembershipdues.PayTypeMenuUI;
import cn.com.peltevel.fiberhome.moudle.payment.PaymentCallBack;
import cn.com.peltevel.fiberhome.moudle.payment.PaymentUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description : 购买积分的页面<br>
 */
public class IntegralBuyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for launching IntegralPaySuccess; onActivityResult closes this screen only when
     * that screen comes back with RESULT_OK under this code.
     */
    public static final int PAY_SUCCESS_REQUEST_CODE = 123;

    private Dialog dialog;
    private EditText edittext;
    private TextView easyBuy_text;
    private Button pay_btn;
    private TextView amount;
    private IntegralListAdapter adapter;
    private RecyclerView recyclerView;
    private PayTypeMenuUI payTypeMenuUI;
    /**
     * Set only in initData's success callback; supplies the per-point rate for typed amounts and
     * every order field other than price and pay way, so typing and paying rely on it having
     * arrived.
     */
    private IntegralListResponse feeInfoResponse;
    /**
     * Current price and point count; written by selectByIndex or the text watcher, and integral 0
     * means nothing is chosen, which blocks the pay button.
     */
    private double payMoney;
    private int integral;
    /**
     * Copied from the pay-type menu when it is confirmed; sent with the order and used to label
     * the payment method on the success screen.
     */
    private int payWay;
    private LinearLayout rootView;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_integral_buy;
    }

    @Override
    protected void initView() {
        rootView = (LinearLayout) findViewById(R.id.rootView);
        edittext = (EditText) findViewById(R.id.edittext);
        easyBuy_text = (TextView) findViewById(R.id.easyBuy_text);
        pay_btn = (Button) findViewById(R.id.pay_btn);
        amount = (TextView) findViewById(R.id.amount);

        pay_btn.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new IntegralListAdapter();
        recyclerView.setAdapter(adapter);
        // Tapping a package selects it and replaces any typed amount.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectByIndex(adapter, position);
            }
        });
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                int length = s.length();
                // An empty field resets price and points to zero, so the pay button then asks for
                // a choice instead of paying.
                if (length > 0) {
                    integral = Integer.parseInt(s);
                    // Rounds the price to two decimals, using US symbols so the decimal separator
                    // is always a dot that Double.parseDouble accepts. For example, a rate of 0.1
                    // with 25 typed points gives 2.5, formatted "2.50", parsed back to 2.5 and
                    // shown as "2.5".
                    DecimalFormat decimalFormat = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                    payMoney = Double.parseDouble(decimalFormat.format(feeInfoResponse.resultMap.pointChargeParam * integral));
                    amount.setText("" + payMoney);
                    // Unhighlights every package so a typed amount and a grid choice never look
                    // selected together.
                    noSelected();
                } else {
                    amount.setText("0.00");
                    payMoney = 0;
                    integral = 0;
                }

            }
        });
    }

    @Override
    protected void initData() {
        // The loading dialog is closed in onError and in onFinish.
        showLoadingDialog();
        GET_POINT_CHARGE request = new GET_POINT_CHARGE();

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_shop, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<IntegralListResponse>() {
            @Override
            public void onSuccess(IntegralListResponse response) {
                // The content is made visible only once the price list has arrived.
                rootView.setVisibility(View.VISIBLE);
                feeInfoResponse = response;
                List<IntegralListResponse.IntegralItem> list = response.resultMap.objList;
                if (list != null && list.size() > 0) {
                    adapter.addData(list);
                    // Preselects the first package flagged checked == 1, or the first package if
                    // none is flagged.
                    int favourite = 0;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).checked == 1) {
                            favourite = i;
                            break;
                        }
                    }
                    // Selecting also fills payMoney and integral, so the pay button works without
                    // any further tap.
                    selectByIndex(adapter, favourite);
                } else {
                    // With no packages the quick-buy label is hidden, and integral stays 0 until
                    // the user types an amount.
                    easyBuy_text.setVisibility(View.GONE);
                }
            }

            @Override
            public IntegralListResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, IntegralListResponse.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                dismissLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The menu is built on the first call and reused afterwards. Its confirm listener stores the
     * pay way, and only pay type 2 goes on to create an order; any other type just closes the
     * menu.
     */
    private void showPayDialog() {
        if (payTypeMenuUI == null) {
            payTypeMenuUI = new PayTypeMenuUI(IntegralBuyActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payTypeMenuUI.dismiss();
                    payWay = payTypeMenuUI.getPayWay();
                    switch (payTypeMenuUI.getPayType()) {
                        case 2:
                            requestOrder(feeInfoResponse);
                            break;
                    }

                }
            });
        } else {
            payTypeMenuUI.show();
        }


    }

    /**
     * Builds an order from the price-list fields and the current selection. Total and real price
     * are both payMoney, and the single line item has amount 1 with the point count, not the
     * money, in its price field. The order is then paid through Alipay.
     */
    private void requestOrder(IntegralListResponse feeInfoResponse) {
        showLoadingDialog();
        CREATE_ORDER request = new CREATE_ORDER();
        request.receiveSide = feeInfoResponse.resultMap.receiveSide;
        request.payWay = payWay;
        request.activityId = feeInfoResponse.resultMap.activityId;
        request.mealTime = feeInfoResponse.resultMap.mealTime;
        request.address = feeInfoResponse.resultMap.address;
        request.totalPrice = payMoney;
        request.realPrice = payMoney;
        List<GetPartyFeeInfoResponse.ShouldPay> shouldPayList = new ArrayList();
        GetPartyFeeInfoResponse.ShouldPay bean = new GetPartyFeeInfoResponse.ShouldPay();
        bean.amount = 1;
        bean.goodsId = feeInfoResponse.resultMap.goodId;
        bean.name = feeInfoResponse.resultMap.goodName;
        bean.price = "" + integral;
        bean.shouldPayDate = "";
        shouldPayList.add(bean);
        request.orderDetail = shouldPayList;

        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_order, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<CreateOrderResponse>() {
            @Override
            public void onSuccess(CreateOrderResponse response) {
                // The new order id is handed to Alipay. On success, the Alipay reply in message is
                // parsed to read the trade timestamp shown on the success screen.
                PaymentUtils.alipay(response.resultMap.orderId, IntegralBuyActivity.this, new PaymentCallBack() {
                    @Override
                    public void onResult(boolean result, String message) {
                        if (result) {
                            PaymentUtils.PayResult payResult = GsonUtils.fromJson(message, PaymentUtils.PayResult.class);

                            // These keys must match the extras read in
                            // IntegralPaySuccess.initView.
                            Bundle bundle = new Bundle();
                            bundle.putDouble("payMoney", payMoney);
                            bundle.putInt("integral", integral);
                            // Only pay way 1 gets a label; any other value shows an empty string.
                            bundle.putString("payway", payWay == 1 ? "支付宝" : "");
                            bundle.putString("payTime", payResult.alipay_trade_app_pay_response.get("timestamp").getAsString());
                            IntentUtil.gotoActivityForResult(IntegralBuyActivity.this, IntegralPaySuccess.class, PAY_SUCCESS_REQUEST_CODE, bundle);
                        } else {
                            // On a failed payment the user sees a retry prompt, and the order id
                            // is reported as failed.
                            showErrorDialog();
                            payFail(response.resultMap.orderId);
                        }

                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog opened at the start of requestOrder, whether the
                // request succeeded or failed.
                dismissLoadingDialog();
            }

            @Override
            public CreateOrderResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, CreateOrderResponse.class);
            }
        });
    }

    /**
     * One-button dialog with the cancel button hidden; the instance is kept in the dialog field so
     * its own confirm listener can dismiss it.
     */
    private void showErrorDialog() {
        dialog = DialogUtil.NewDialogBuidler.init().create((IntegralBuyActivity) context, false).
                setConfirmTeet("确定").setCancelBtnVisible(View.GONE).
                setContent("支付失败，请重新支付！").setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Reports a failed order id to the order server and ignores the response body; onFinish closes
     * the loading dialog.
     */
    private void payFail(String id) {
        PayFailRequest request = new PayFailRequest();
        request.id = id;

        YQNetWork yqNetWork = new YQNetWork(IntegralBuyActivity.this, Servers.server_network_order, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public BaseResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, BaseResponse.class);
            }
        });
    }

    /**
     * Clearing the text fires afterTextChanged with an empty string, which zeroes payMoney and
     * integral. That has to happen before the loop below writes the package's values, or they
     * would be wiped.
     */
    private void selectByIndex(BaseQuickAdapter adapter, int index) {
        if (edittext.hasFocus()) {
            hideSoftInputFromWindow();
            edittext.setText("");
            edittext.clearFocus();
        }

        // Marks exactly the item at index as checked and clears the rest; an index outside the
        // list leaves everything unchecked and payMoney and integral unchanged.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (index == i) {
                ((IntegralListResponse.IntegralItem) (adapter.getItem(i))).checked = 1;
                payMoney = ((IntegralListResponse.IntegralItem) (adapter.getItem(i))).money;
                integral = ((IntegralListResponse.IntegralItem) (adapter.getItem(i))).point;
                // The price is shown by plain string concatenation, without the two-decimal
                // formatting used for typed amounts.
                amount.setText("" + payMoney);
            } else {
                ((IntegralListResponse.IntegralItem) (adapter.getItem(i))).checked = 0;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears only the highlight flags; the caller has already set payMoney and integral from the
     * typed text.
     */
    private void noSelected() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.getItem(i).checked = 0;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PAY_SUCCESS_REQUEST_CODE) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == pay_btn) {
            // A zero point count means neither a package nor a typed amount is in effect.
            if (integral == 0) {
                ToastUtil.showShort("请选择或手动输入积分");
            } else {
                showPayDialog();
            }

        }
    }
}
