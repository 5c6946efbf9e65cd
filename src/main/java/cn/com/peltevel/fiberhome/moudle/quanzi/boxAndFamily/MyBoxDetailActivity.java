/*
 * Shows one box passed in through the intent extras "box" and "position", and lets permitted users
 * rename or delete it. initView reads the extras, fills the number, version, name and usage-time
 * fields, and builds a title-bar icon that opens a popup menu. The rename entry hands the box and
 * its position to EditMyBoxNameActvity, and any EditBoxEvent received here updates the shown name.
 * The delete entry asks for confirmation, sends an unbind request for the box's mac, and on
 * success posts an EditBoxEvent built from the position and closes the screen.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.boxAndFamily;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.Request021;
import cn.com.peltevel.fiberhome.http.response.Response021;
import cn.com.peltevel.fiberhome.http.response.Response191;
import cn.com.peltevel.fiberhome.moudle.contacts.AddContactsActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.FormatUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.LogUtil;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.obsessive.zbar.CaptureActivity;
import cn.com.peltevel.opensource.view.actionview.ActionView;
import cn.com.peltevel.opensource.view.actionview.action.Action;
import cn.com.peltevel.opensource.view.actionview.action.CloseAction;
import cn.com.peltevel.opensource.view.actionview.action.DrawerAction;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 我的盒子详情
 */
public class MyBoxDetailActivity extends BaseActivity {


    private TextView txVersion;
    private TextView txMac;
    private TextView txTime;
    private TextView txName;
    /**
     * 列表中的位置
     */
    private int position;

    /**
     * Box shown on this screen; its nick is kept in step with edit events so the delete dialog
     * names the current nickname, and its mac is what gets unbound.
     */
    private Response191.Box box;

    /**
     * Menu holding the rename and delete entries; it is created later in initView than the icon's
     * click listener that shows it, so it exists before any tap can reach that listener.
     */
    private PopupWindow popRightMenu;

    /**
     * Title-bar icon that opens popRightMenu; it is only added to the title bar for permitted
     * users (see the check near the end of initView).
     */
    private ActionView viewAction;

    /**
     * 抽屉 默认状态
     */
    private final Action drawerAction = new DrawerAction();
    /**
     * 抽屉 打开状态
     */
    private final Action closeAction = new CloseAction();


    @Override
    protected int setContentViewResId() {
        // Turns on the base class's event registration before the layout id is returned, which
        // onEventMainThread below relies on to receive EditBoxEvent.
        setRegisterEvent(true);
        return R.layout.activity_box_detail;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();

        // Precondition: the starting intent carries a Serializable box and an int position;
        // position is the row index from the list screen and is passed on unchanged.
        box = (Response191.Box) getIntent().getExtras().getSerializable("box");
        position = getIntent().getExtras().getInt("position");

        viewAction = new ActionView(this);
        // The icon is a 42 dp square, left-aligned and vertically centred, with 8 dp padding on
        // every side.
        int size = BaseUtils.dip(42);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        viewAction.setLayoutParams(lp);
        int padding = BaseUtils.dip(8);
        viewAction.setPadding(padding, padding, padding, padding);
        viewAction.setColor(Color.BLACK);
        viewAction.setAction(drawerAction);
        viewAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Animates the icon to closeAction, shows the menu under the icon, then dims the
                // activity window to 70% alpha.
                viewAction.setAction(closeAction, 1);
                popRightMenu.showAsDropDown(viewAction);

                // 设置背景色
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
            }
        });

        // The menu layout is inflated without a parent; its two text entries get their labels and
        // click handlers in code.
        View menus = LayoutInflater.from(this).inflate(R.layout.pop_activity_detail_box, null);
        TextView viewMenu1 = (TextView) menus.findViewById(R.id.tx_pop_menu_1);
        viewMenu1.setTag(AddContactsActivity.class);
        viewMenu1.setText("编辑名称");
        viewMenu1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("box", box);
                bundle.putInt("position", position);
                // Passes the same box and list position on to the rename screen, then closes the
                // menu.
                IntentUtil.goToActivity(MyBoxDetailActivity.this, EditMyBoxNameActvity.class, bundle);
                popRightMenu.dismiss();
            }
        });
        TextView viewMenu2 = (TextView) menus.findViewById(R.id.tx_pop_menu_2);
        viewMenu2.setTag(CaptureActivity.class);
        viewMenu2.setText("删除");
        viewMenu2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown first, then the menu is dismissed, which runs the dismiss
                // listener that restores the icon and window alpha.
                showDeleteDialog();
                popRightMenu.dismiss();
            }
        });

        popRightMenu = new PopupWindow(menus, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup; the transparent background is set alongside this.
        popRightMenu.setOutsideTouchable(true);
        popRightMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popRightMenu.setAnimationStyle(R.style.Animation_PopupWindow_RightTopMenu);
        popRightMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // On every dismissal, from a menu choice or an outside touch, the icon animates
                // back to drawerAction and ignores clicks for 200 ms, after which clicks are
                // re-enabled and window alpha returns to 1.
                viewAction.setAction(drawerAction, 1);
                viewAction.setClickable(false);
                viewAction.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (viewAction != null) {
                            viewAction.setClickable(true);
                        }
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                }, 200);
            }
        });
        // The menu icon is added only when the user info has isfiberhome set or the current userId
        // equals the box's userid; otherwise the screen offers no rename or delete.
        if(MyApplication.getApplication().getUserInfo().isfiberhome) {
            titleView.addRightMenu(viewAction);
        }else if(userId.equals(box.userid)){
            titleView.addRightMenu(viewAction);
        }

        txVersion = (TextView) findViewById(R.id.tx_version);
        txMac = (TextView) findViewById(R.id.tx_mac);
        txTime = (TextView) findViewById(R.id.tx_time);
        txName = (TextView) findViewById(R.id.tx_name);

        txMac.setText("盒子编号：" + box.mac);
        txVersion.setText("软件版本：" + box.version);
        txName.setText(box.nick);
        // Usage time is whole 30-day months from createdate to now, as counted by
        // FormatUtil.daysBetween: 25 days gives 0 months and 不足1个月, 200 days gives 6个月, 360 days
        // gives 12 months shown as 1年, 400 days gives 13 months shown as 1年1个月.
        if (!TextUtils.isEmpty(box.createdate)) {
            String todayTimeInfo = FormatUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            int timeSpacing = FormatUtil.daysBetween(box.createdate, todayTimeInfo);
            int month = timeSpacing / 30;
            if (month < 1) {
                txTime.setText("使用时间：不足1个月");
            } else if (month < 12) {
                txTime.setText("使用时间：" + month + "个月");
            } else if (month % 12 == 0) {
                txTime.setText("使用时间：" + month / 12 + "年");
            } else {
                txTime.setText("使用时间：" + month / 12 + "年" + month % 12 + "个月");
            }
        } else {
            // With no createdate the usage-time row is hidden.
            txTime.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {

    }

    /**
     * Only shows the text sendMsg as a toast; the View parameter fits the signature of a layout
     * click handler.
     */
    public void sendMsg(View v) {
        showToast("sendMsg");
    }

    private void showDeleteDialog() {

        // The cast requires context to be this activity; the shared confirm layout is reused, with
        // its confirm button relabelled for deletion.
        Dialog dialog = DialogUtil.getMenuDialog((MyBoxDetailActivity) context, LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update, null), Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button deleteBtn = (Button) dialog.findViewById(R.id.btn_confirm);
        deleteBtn.setText("删掉");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);

        titleView.setText("删除盒子");
        // The message names the box by its current nick, which an edit event may have changed
        // since the screen opened.
        msgView.setText("将" + box.nick + "删除，将一并删除该盒子相关内容，且TV端将不可使用。");

        // 取消按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // 确认按钮
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //拿到设备后，请求解绑
                unbinding(box.mac);
                // The dialog closes right away; the request continues under the loading dialog and
                // its result is handled in unbinding's callback.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Applies a rename by updating both the visible name and box.nick, so a later delete dialog
     * uses the new name.
     */
    public void onEventMainThread(BoxEvent.EditBoxEvent event) {
        txName.setText(event.nickName);
        box.nick = event.nickName;
    }

    /**
     * 盒子解绑
     * @param  mac
     */
    public void unbinding(String mac){
        // Posts a TV005 request with the box mac to Servers.server_network_tv; the loading dialog
        // is dismissed first in the callback whatever the result.
        showLoadingDialog("解绑中");
        Request021 request021 = new Request021();
        request021.msgId = "TV005";
        request021.mac = mac;
        final String requestString = gson.toJson(request021);
        LogUtil.i(context, "盒子解绑 请求：\n" + requestString);
        MyHttpUtils.post(context, Servers.server_network_tv, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result is reported as a network error; a response that fails to parse is
                // dropped with no message.
                if (result == null) {
                    showToast("网络异常");
                } else {
                    LogUtil.i(context, "盒子解绑 响应：\n" + result);
                    Response021 response = GsonUtils.fromJson(result, Response021.class);
                    if (response != null) {
                        // On code 0 the event is built from the list position alone, and the list
                        // screen treats an event with an empty nickname as removal of that row
                        // before this screen closes; any other code shows the server's message and
                        // leaves the screen open.
                        if (response.code == 0) {  // 解绑成功
                            ToastUtil.showShort(context, "解绑成功");
                            // 发通知
                            EventBus.getDefault().post(new BoxEvent.EditBoxEvent(position));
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
