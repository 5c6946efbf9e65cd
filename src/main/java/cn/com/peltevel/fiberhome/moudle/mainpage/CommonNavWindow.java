/*
 * Shows a full-screen guide overlay from a given layout and records in shared preferences that
 * each kind of guide was shown, so displayNav shows it at most once. The confirm button or the
 * back key dismisses it. For the main-page guide the caller can shift the highlighted image as the
 * page scrolls.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.peltevel.R;

//参考主界面的上的引导窗口
public class CommonNavWindow extends Dialog {
    public static final int TYPE_NAV_PARTY_MEMBER = 1;          //党员
    public static final int TYPE_NAV_MAIN_PAGE = 2;             //主界面
    public static final int TYPE_NAV_MAGAZINE_DETAIL = 3;       //期刊详情
    public static final int TYPE_NAV_ADD_FAMILY = 4;            //添加亲情号
    public static final int TYPE_NAV_CLEAR_SIGN = 5;            //清除个性签名

    private int layout_res_id;
    private ImageView image_top;

    public CommonNavWindow(Context context, int res_id){
        // The layout id is only stored here; it is inflated in onCreate, which runs when the
        // dialog is first shown.
        super(context, R.style.dark_fullscreen_dialog);
        layout_res_id = res_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layout_res_id);
        image_top = (ImageView) findViewById(R.id.nav_org_btn);
        // The layout must contain btn_know, since its listener is set without a null check.
        findViewById(R.id.btn_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /*
    当主界面滑动时，改变image_top的margin top，让该ImageView始终固定在同一个位置
    delta_y：换页view滑动掉的y
     */
    public void updateMainPageMarginTop(int delta_y){
        // Only the main-page guide moves, and only after onCreate has found the image. Example: a
        // top margin of 300 with delta_y 40 becomes 260, so the image rises with the page. The
        // image's parent must be a RelativeLayout.
        if (layout_res_id != R.layout.layout_nav_main_page) return;
        if (image_top == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image_top.getLayoutParams();
        params.topMargin -= delta_y;
        image_top.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    //显示某一个页面的提示，每种提示只显示一次
    public static CommonNavWindow displayNav(Context context, int type){
        // Returns null for an unknown type or a guide already shown, otherwise the dialog now
        // showing.
        CommonNavWindow chatNavWindow = null;
        int res_id;
        String sp_key_name;
        if (type == CommonNavWindow.TYPE_NAV_PARTY_MEMBER){
            sp_key_name = "nav_show_party_member";
            res_id = R.layout.layout_nav_party_member;
        }else if (type == CommonNavWindow.TYPE_NAV_MAGAZINE_DETAIL){
            sp_key_name = "sp_nav_magazine_detail";
            res_id = R.layout.layout_nav_magazine_detail;
        }else if (type == CommonNavWindow.TYPE_NAV_MAIN_PAGE){
            sp_key_name = "nav_show_main_page";
            res_id = R.layout.layout_nav_main_page;
        }else if (type == CommonNavWindow.TYPE_NAV_ADD_FAMILY){
            sp_key_name = "nav_show_add_family";
            res_id = R.layout.layout_nav_add_family;
        }else if (type == CommonNavWindow.TYPE_NAV_CLEAR_SIGN) {
            sp_key_name = "nav_show_clear_sign";
            res_id = R.layout.layout_nav_clear_sign;
        }else {
            return chatNavWindow;
        }

        SharedPreferences sp = context.getSharedPreferences("youqu_sys", Context.MODE_PRIVATE);
        boolean isNavChatShowed = sp.getBoolean(sp_key_name, false);

        if (!isNavChatShowed) {
            chatNavWindow = new CommonNavWindow(context, res_id);
            chatNavWindow.show();
            // The flag is written as soon as the guide appears, not on dismissal, so later calls
            // return null even if the user never pressed the button.
            sp.edit().putBoolean(sp_key_name, true).apply();
        }
        return chatNavWindow;
    }
}
