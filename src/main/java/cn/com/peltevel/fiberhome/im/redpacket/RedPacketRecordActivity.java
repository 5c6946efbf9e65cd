/*
 * Shows a red-packet history screen: a header with totals and an avatar, a list of records, a year
 * selector and a bottom menu that switches between received and sent mode. initView builds the
 * title menus, header, adapter and typeface, and initData sets the year label and attaches the
 * adapter, so initData needs initView to have run first. The mode lives in isReceive and is pushed
 * into the adapter, which redraws its rows, while the header shows or hides its counts. Both
 * popups get their window style from createDialog, are created once and cached, and get fresh
 * content each time they open.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.im.bean.RedPacketRecordBean;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;

public class RedPacketRecordActivity extends BaseActivity {

    RecyclerView recyclerView;
    RedPacketRecordAdapter mAdapter;

    LinearLayout ll_receive;

    LinearLayout ll_lucky;
    LinearLayout ll_year;

    private ImageView iv_avatar;

    private TextView tv_title;
    private TextView tv_lucky_num;
    private TextView tv_send_num;
    private TextView tv_recieve_num;
    private TextView tv_total;
    private TextView tv_year;

    /**
     * Starts true to match the adapter's initial mode, and only changeSendReceive flips it.
     */
    boolean isReceive = true;

    /**
     * Set to the current year in initData and replaced by the year confirmed in the picker.
     */
    private int mCurrentYear;


    /**
     * Both dialogs are created lazily on first use and reused afterwards.
     */
    private Dialog dialog;
    private Dialog pickerDialog;
    /**
     * Wheel position of the last confirmed year; 0 is the current year, and it restores the wheel
     * when the picker opens again.
     */
    private int mSelectIndex = 0;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RedPacketRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_red_packet_record;
    }

    @Override
    protected void initView() {

        // With no title bar the close and more menus are never added.
        if (titleView != null) {
            titleView.removeAllMenu(false);
            titleView.addLeftTextMenu(context, R.string.close, 12, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleView.addRightDrawableMenu(context, R.drawable.more, 20, 20, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMore();
                }
            });
        }

        // The header is inflated on its own and given to the adapter as a header view, so it
        // scrolls with the rows.
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_redpacket_record_header, null);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        tv_lucky_num = (TextView) headerView.findViewById(R.id.tv_lucky_num);
        tv_send_num = (TextView) headerView.findViewById(R.id.tv_send_num);
        tv_recieve_num = (TextView) headerView.findViewById(R.id.tv_recieve_num);
        tv_total = (TextView) headerView.findViewById(R.id.tv_total);
        iv_avatar = (ImageView) headerView.findViewById(R.id.iv_avatar);

        ll_receive = (LinearLayout) headerView.findViewById(R.id.ll_receive);
        ll_lucky = (LinearLayout) headerView.findViewById(R.id.ll_lucky);

        // The list and the year selector come from the activity layout, not from the header.
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);

        ll_year = (LinearLayout) findViewById(R.id.ll_year);
        tv_year = (TextView) findViewById(R.id.tv_year);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter starts in received mode with the fixed records from requestData.
        mAdapter = new RedPacketRecordAdapter(requestData(), isReceive);
        mAdapter.addHeaderView(headerView);

        setTypeface();

        ll_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropdownDialog();
            }
        });
    }

    @Override
    protected void initData() {
        mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The label is the year number followed by the 年 character.
        tv_year.setText(mCurrentYear+"年");
        recyclerView.setAdapter(mAdapter);
    }


    /**
     * Builds three fixed records; types 1 and 0 are mixed, so in received mode only type-1 rows
     * get the pin icon.
     */
    private ArrayList<RedPacketRecordBean> requestData() {
        RedPacketRecordBean bean = new RedPacketRecordBean("111", "周甲", 23, "01-01 9:30", 1);
        RedPacketRecordBean bean1 = new RedPacketRecordBean("112", "吴乙", 45, "01-02 9:30", 0);
        RedPacketRecordBean bean2 = new RedPacketRecordBean("113", "郑丙", 25, "01-03 9:30", 1);

        ArrayList<RedPacketRecordBean> entitys = new ArrayList<>();
        entitys.add(bean);
        entitys.add(bean1);
        entitys.add(bean2);
        return entitys;
    }

    /**
     * One font loaded from assets is applied to all four count fields in the header.
     */
    private void setTypeface(){
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
        tv_total.setTypeface(tf);
        tv_recieve_num.setTypeface(tf);
        tv_send_num.setTypeface(tf);
        tv_lucky_num.setTypeface(tf);
    }

    /**
     * Flips between received and sent mode. Received shows the lucky and receive counts, and sent
     * shows only the send count. The rows are drawn again in the new mode.
     */
    private void changeSendReceive(){
        // The field flips first and is then pushed to the adapter, which redraws every row in the
        // new mode.
        isReceive = !isReceive;
        mAdapter.setReceive(isReceive);

        if(isReceive){
            ll_lucky.setVisibility(View.VISIBLE);
            ll_receive.setVisibility(View.VISIBLE);
            tv_send_num.setVisibility(View.GONE);
        }else{
            ll_lucky.setVisibility(View.GONE);
            ll_receive.setVisibility(View.GONE);
            tv_send_num.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Only rewrites the label from mCurrentYear, so callers must set the field before calling it.
     */
    private void changeYear(){
        tv_year.setText(mCurrentYear+"年");
    }

    /**
     * Each call inflates new menu content and replaces the cached dialog's view, so listeners
     * never pile up on old views.
     */
    private void showMore() {
        if(dialog == null) {
            dialog = createDialog();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_redpacket_record, null);
        view.findViewById(R.id.tv_receive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode only changes when it differs from the choice, so picking the current mode
                // just closes the menu.
                if(!isReceive) {
                    changeSendReceive();
                }
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isReceive) {
                    changeSendReceive();
                }
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void dropdownDialog() {
        if(pickerDialog == null) {
            pickerDialog = createDialog();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_redpacket_record_picker, null);
        final WheelPicker picker = (WheelPicker) view.findViewById(R.id.wheel_picker);
        // The wheel lists 100 years counting down, so if the current year is Y the list runs Y,
        // Y-1, …, Y-99.
        final ArrayList<Integer> list = new ArrayList<>();
        int tmp = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 100; i++) {
            list.add(tmp - i);
        }
        picker.setData(list);
        // The picker reopens on the last confirmed year rather than the current one.
        picker.setSelectedItemPosition(mSelectIndex);
        view.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });
        view.findViewById(R.id.picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position indexes the same list shown in the wheel, so position 3 gives Y-3,
                // and that index is kept for the next opening.
                int position = picker.getCurrentItemPosition();
                mCurrentYear = list.get(position);
                mSelectIndex = position;
                changeYear();
                pickerDialog.dismiss();
            }
        });
        pickerDialog.setContentView(view);
        pickerDialog.show();
    }

    /**
     * Builds a full-width dialog pinned to the bottom of the screen with a pop-up animation,
     * closed by the back key or a touch outside it.
     */
    private Dialog createDialog() {
        Dialog dialog = new Dialog(this, R.style.Theme_Light_NoTitle_Dialog);
        Window win = dialog.getWindow();
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.PopUpWindowStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }
}
