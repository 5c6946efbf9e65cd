/*
 * Lets a member confirm or change the party-dues amount and then pay it through Alipay. The screen
 * is built from a GetPartyFeeInfoResponse passed in by start(). A text watcher compares the typed
 * amount with shouldPayMoney: it updates the hint, enables or disables the pay button, and sets
 * isOverstep. Pressing pay may first ask the user to confirm an overpayment, then opens the
 * pay-type menu. Choosing pay type 2 runs requestOrder(), which creates an order on the server and
 * hands its id to PaymentUtils.alipay. On success the app moves to PayProcessActivity; on failure
 * it shows an error and reports the failed order through payFail().
 */
package cn.com.peltevel.fiberhome.moudle.party.partymembershipdues;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.CREATE_ORDER;
import cn.com.peltevel.fiberhome.http.request.PayFailRequest;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.CreateOrderResponse;
import cn.com.peltevel.fiberhome.http.response.GetPartyFeeInfoResponse;
import cn.com.peltevel.fiberhome.moudle.payment.PaymentCallBack;
import cn.com.peltevel.fiberhome.moudle.payment.PaymentUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.math.BigDecimal;
import java.util.List;

public class PartyPayInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_monthlist;
    private ImageView iv_tip;
    private Button btn_pay;
    private EditText tv_money;
    private TextView tv_tip, tv_receiver, tv_money_flag;
    private Dialog dialog;
    /**
     * Set by the text watcher only when the typed amount is greater than shouldPayMoney, and read
     * by the pay button to decide whether to show the overpayment prompt first.
     */
    private boolean isOverstep;
    /**
     * Fee data taken from the intent in initData; the watcher, dialogs and order request all read
     * shouldPayMoney and the other fields from it.
     */
    private GetPartyFeeInfoResponse feeInfoResponse;
    private PayTypeMenuUI payTypeMenuUI;
    /**
     * Pay way read from the pay-type menu when the user picks an option; it is copied into the
     * order request.
     */
    private int payWay;

    /**
     * The fee response goes into the intent as a Serializable under "feeInfoResponse", the same
     * key initData reads back.
     */
    public static void start(Context context, GetPartyFeeInfoResponse feeInfoResponse) {
        Intent starter = new Intent(context, PartyPayInfoActivity.class);
        starter.putExtra("feeInfoResponse", feeInfoResponse);
        context.startActivity(starter);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_party_payinfo;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        tv_monthlist = getViewById(R.id.tv_monthlist);
        btn_pay = getViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(this);
        tv_money = getViewById(R.id.tv_money);
        tv_tip = getViewById(R.id.tv_tip);
        iv_tip = getViewById(R.id.iv_tip);
        tv_receiver = getViewById(R.id.tv_receiver);
        iv_tip.setOnClickListener(this);
        tv_money_flag = getViewById(R.id.tv_money_flag);
        // Keeps the hint text, the pay button state and isOverstep in line with the typed amount
        // after every edit.
        tv_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared first so that only the greater-than branch can leave it true.
                isOverstep = false;
                // An empty field shows the neutral hint and disables paying. For example, with 50
                // due, 60 turns the hint red and enables paying with isOverstep true, 40 shows the
                // red minimum hint and disables paying, and 50 shows the neutral hint and enables
                // paying.
                if (TextUtils.isEmpty(s.toString())) {
                    tv_tip.setTextColor(0xFF999999);
                    tv_tip.setText("可点击数字输入编辑" + "（大于等于" + "¥" + feeInfoResponse.resultMap.shouldPayMoney + ")");
                    btn_pay.setEnabled(false);
                } else if (Double.parseDouble(s.toString()) > feeInfoResponse.resultMap.shouldPayMoney) {
                    tv_tip.setText("超出应缴金额的部分不能预存至下月");
                    tv_tip.setTextColor(0xFFFF4040);
                    btn_pay.setEnabled(true);
                    isOverstep = true;
                } else if (Double.parseDouble(s.toString()) < feeInfoResponse.resultMap.shouldPayMoney) {
                    tv_tip.setText("输入金额不可小于应缴金额：" + "¥" + feeInfoResponse.resultMap.shouldPayMoney);
                    tv_tip.setTextColor(0xFFFF4040);
                    btn_pay.setEnabled(false);
                } else {
                    tv_tip.setText("可点击数字输入编辑" + "（大于等于" + "¥" + feeInfoResponse.resultMap.shouldPayMoney + ")");
                    tv_tip.setTextColor(0xFF999999);
                    btn_pay.setEnabled(true);
                }

            }
        });
        // Limits the amount to two decimal places and turns a leading dot into "0.".
        tv_money.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // A dot typed into an empty field is replaced by "0.", so the text still parses as
                // a number.
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    // substring(index) includes the dot, so a length of 3 means two digits already
                    // follow it. Returning "" then drops the new input, and returning null keeps
                    // it unchanged.
                    if (dest.toString().substring(index).length() == 3) {
                        return "";
                    }
                }
                return null;
            }
        }});

    }

    @Override
    protected void initData() {
        // Must be read before setText below: setText fires the text watcher, which reads
        // feeInfoResponse.
        feeInfoResponse = (GetPartyFeeInfoResponse) getIntent().getSerializableExtra("feeInfoResponse");
        tv_receiver.setText(feeInfoResponse.resultMap.receiveSide);
        tv_money.setText(feeInfoResponse.resultMap.shouldPayMoney + "");
        tv_tip.setText("可点击数字输入编辑" + "（大于等于" + "¥" + feeInfoResponse.resultMap.shouldPayMoney + ")");
        // Joins each non-empty shouldPayDate with three spaces, changing '-' to '/' (for example
        // "yyyy-MM" becomes "yyyy/MM"). trim removes the trailing separator, and a null or empty
        // list leaves the month text empty.
        List<GetPartyFeeInfoResponse.ShouldPay> list = feeInfoResponse.resultMap.shouldPayList;
        StringBuffer stringBuffer = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (GetPartyFeeInfoResponse.ShouldPay shouldPay : list) {
                if (!TextUtils.isEmpty(shouldPay.shouldPayDate)) {
                    stringBuffer.append(shouldPay.shouldPayDate.replace("-", "/"));
                    stringBuffer.append("   ");
                }
            }
        }
        tv_monthlist.setText(stringBuffer.toString().trim());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tip:
                // Html.fromHtml parses the markup, and toString keeps only its text, with each <br
                // /> turned back into a line break. The dialog therefore receives plain text.
                String htmlStr = Html.fromHtml(("1、输入金额范围不可小于 <font color = #FF4747>" + "¥" + feeInfoResponse.resultMap.shouldPayMoney
                        + "</font>\n2、超出部分不能预存至下月").replace("\n", "<br />")).toString();
                dialog = DialogUtil.NewDialogBuidler.init().create((PartyPayInfoActivity) context, false).setConfirmTeet("确定")
                        .setCancelBtnVisible(View.GONE).setContent(htmlStr)
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.btn_pay:
                // For an overpayment, the user must confirm in a dialog before the pay-type menu
                // opens. Cancelling only closes the dialog.
                if (isOverstep) {
                    // The excess shown is the typed amount minus shouldPayMoney, computed by mul.
                    // For example, 60 typed with 50 due shows ¥10.0.
                    dialog = DialogUtil.NewDialogBuidler.init().create((PartyPayInfoActivity) context, false)
                            .setConfirmTeet("继续缴纳").setCancelText("取消").setContent("已超出应缴金额" + "¥" + mul(Double.parseDouble(tv_money.getText().toString()), feeInfoResponse.resultMap.shouldPayMoney) + "，超出金额不能预存，是否继续缴纳？")
                            .setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }).setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    showPayDialog();
                                }
                            }).show();
                } else {
                    showPayDialog();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds each BigDecimal from the double's decimal string, so the result avoids binary
     * rounding noise. It returns value1 minus value2; for example, mul(60.0, 50.0) gives 10.0.
     */
    public Double mul(Double value1, Double value2) {
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * The pay-type menu is created once and kept in payTypeMenuUI; later calls call show() on that
     * same instance.
     */
    private void showPayDialog() {
        if (payTypeMenuUI == null) {
            payTypeMenuUI = new PayTypeMenuUI(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payTypeMenuUI.dismiss();
                    payWay = payTypeMenuUI.getPayWay();
                    // Only pay type 2 starts an order; any other type just closes the menu.
                    switch (payTypeMenuUI.getPayType()) {
                        case 2:
                            requestOrder();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            payTypeMenuUI.show();
        }
    }

    /**
     * 创建订单并调起支付宝支付
     */
    private void requestOrder() {
        // The loading dialog opened here is closed in onFinish. totalPrice carries the amount due,
        // while realPrice carries the typed amount, which may be larger.
        showLoadingDialog();
        CREATE_ORDER request = new CREATE_ORDER();
        request.receiveSide = feeInfoResponse.resultMap.receiveSide;
        request.payWay = payWay;
        request.activityId = feeInfoResponse.resultMap.activityId;
        request.mealTime = feeInfoResponse.resultMap.mealTime;
        request.address = feeInfoResponse.resultMap.address;
        request.totalPrice = feeInfoResponse.resultMap.shouldPayMoney;
        request.realPrice = Double.parseDouble(tv_money.getText().toString());
        request.orderDetail = feeInfoResponse.resultMap.shouldPayList;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_order, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<CreateOrderResponse>() {
            // The server's orderId is passed to Alipay. A successful payment opens
            // PayProcessActivity to poll the result; a failed one shows an error and reports that
            // order id through payFail.
            @Override
            public void onSuccess(final CreateOrderResponse response) {
                //这里调用 支付宝支付回调
                PaymentUtils.alipay(response.resultMap.orderId, PartyPayInfoActivity.this, new PaymentCallBack() {
                    @Override
                    public void onResult(boolean result, String message) {
                        if (result) {
                            PayProcessActivity.start(PartyPayInfoActivity.this, response.resultMap.orderId);
                        } else {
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

            // Runs after either onSuccess or onError, so the loading dialog from the start of
            // requestOrder is closed in both cases.
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public CreateOrderResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr, CreateOrderResponse.class);
            }
        });
    }

    /**
     * A single-button dialog telling the user the payment failed and to pay again; confirming only
     * closes it.
     */
    private void showErrorDialog() {
        dialog = DialogUtil.NewDialogBuidler.init().create((PartyPayInfoActivity) context, false)
                .setConfirmTeet("确定").setCancelBtnVisible(View.GONE).setContent("支付失败，请重新支付！")
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 支付失败接口
     */
    private void payFail(String id) {
        // Posts the failed order's id to the same order server. The response is parsed but
        // otherwise ignored.
        PayFailRequest request = new PayFailRequest();
        request.id = id;
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_order, false);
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
}
