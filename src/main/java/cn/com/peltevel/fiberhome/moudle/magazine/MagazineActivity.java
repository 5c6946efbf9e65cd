/*
 * Lists the available magazines in a grid and opens the chosen issue. initView sizes the grid and
 * calls getMagazineList, which posts the user's id, department and company type. It then installs
 * MyAdapter over the returned list, or shows a retry layout if the request fails. Tapping a cover
 * goes through checkNet, which asks before opening NewMagazineDetailActivity when the device is on
 * a non-Wi-Fi connection.
 */
package cn.com.peltevel.fiberhome.moudle.magazine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_MAGAZINE_LIST;
import cn.com.peltevel.fiberhome.http.response.MagazineListResponse;
import cn.com.peltevel.fiberhome.moudle.subcompany.SubCompanyInfoListActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.MyHttpUtils;
import cn.com.peltevel.fiberhome.util.NetUtils;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class MagazineActivity extends BaseActivity {
    private Button btn_past;
    private GridView gridView;
    private View netView;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MagazineActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_magazine;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        netView = findViewById(R.id.network_error_layout);
        gridView = (GridView) findViewById(R.id.gridview_);
        // Horizontal spacing is the screen width minus 332 dp, so the gap grows with the screen.
        gridView.setHorizontalSpacing(BaseUtils.getScreenWidth(this) - BaseUtils.dip(332));
        getMagazineList();
    }


    @Override
    protected void initData() {
    }
    private Dialog dialog;
    /**
     * Only the id reaches the detail screen; columnid is accepted but not passed on.
     */
    private void checkNet(final String id, String columnid) {
        // The prompt appears only when there is a connection that is not Wi-Fi; with no network,
        // or on Wi-Fi, the issue opens directly.
        if(NetUtils.hasNetwork(this) && !NetUtils.isWifi(this)){
            // The button labelled 继续 is wired through setCancelListener and opens the issue, while
            // the one labelled 取消 is wired through setConfirmListener and only dismisses. Both
            // read the dialog field when clicked, after it has been assigned.
            dialog = DialogUtil.DialogBuidler.init().create((MagazineActivity)context,false).setConfirmTeet("取消").setCancelText("继续").setTitleVisible(View.GONE).setContent("当前处于非WIFI的环境下，是否继续浏览?").setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    NewMagazineDetailActivity.startActivity(MagazineActivity.this, id);
                }
            }).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }).show();
            return;
        }
        NewMagazineDetailActivity.startActivity(this, id);
    }

    /**
     * Grid adapter over the list given to its constructor; each cell shows a cover, a name, the
     * latest issue number and a "new" badge.
     */
    class MyAdapter extends MyBaseAdapter<MagazineListResponse.Magazine> {
        public MyAdapter(Context context) {
            super(context);
        }

        public MyAdapter(Context context, List<MagazineListResponse.Magazine> mList) {
            super(context, mList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A holder is attached to each inflated cell, so views that are recycled skip the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MagazineActivity.this).inflate(R.layout.layout_magazine_item_new, null);
                convertView.setTag(holder);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.img_state = (ImageView) convertView.findViewById(R.id.img_state);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MagazineListResponse.Magazine magazine = getItem(position);
            // Cover URLs are made absolute before loading, and a default magazine image is shown
            // until the load finishes.
            Glide.with(MagazineActivity.this)
                    .load(ResServer.getAbsResUrl(magazine.coverimage))
                    .placeholder(R.drawable.img_default_magazine)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .crossFade()
                    .into(holder.iv_image);
            holder.tv_name.setText(magazine.name);
            holder.tv_num.setText("更新至"+magazine.periods+"期");
            // The badge shows only when isnew is exactly 1, and is explicitly hidden otherwise
            // because cells are recycled.
            if(magazine.isnew==1){
                holder.img_state.setVisibility(View.VISIBLE);
            }else{
                holder.img_state.setVisibility(View.GONE);
            }

            // The click listener is replaced on every bind so a recycled cell opens the magazine
            // it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkNet(magazine.id,magazine.columnid);
                }
            });
            // Bottom padding is applied on every bind to give each grid cell a 23 dp gap below it.
            convertView.setPadding(0, 0, 0, BaseUtils.dip(23));
            return convertView;
        }

        private class ViewHolder {
            public ImageView iv_image;
            public TextView tv_name;
            public ImageView img_state;
            public TextView tv_num;
        }
    }

    /**
     * Builds the request from inherited user fields plus the company type held statically by
     * SubCompanyInfoListActivity.
     */
    private void getMagazineList() {
        showLoadingDialog();
        GET_MAGAZINE_LIST request = new GET_MAGAZINE_LIST();
        request.userId = userId;
        request.department = department;
        request.companyType = SubCompanyInfoListActivity.companyType;
        String requestString = gson.toJson(request);
        MyHttpUtils.post(false, true, context, Servers.server_network_magazine, requestString, new MyHttpUtils.RequestCallback() {
            @Override
            public void success(String result) {
                dismissLoadingDialog();
                // A null result means a network failure; tapping the error layout repeats this
                // request.
                if (result == null) {//当网络异常时
                    netView.setVisibility(View.VISIBLE);
                    netView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMagazineList();
                        }
                    });
                } else {
                    if (netView.getVisibility() == View.VISIBLE) {//当之前是网络异常的布局显示，现在成功，取消显示
                        netView.setVisibility(View.GONE);
                    }
                    MagazineListResponse response = GsonUtils.fromJson(result, MagazineListResponse.class);
                    if (response != null) {
                        if(response.code==0){
                            // An empty or missing list leaves the grid without an adapter, so
                            // nothing is shown.
                            if (response.resultMap.magazineList == null || response.resultMap.magazineList.size() == 0) return;
                            gridView.setAdapter(new MyAdapter(MagazineActivity.this, response.resultMap.magazineList));
                        }
                        else{
							// A nonzero code shows the server's message, and no grid adapter is
							// set.
							ToastUtil.showShort(context, response.message);
						}
                    }
                }
            }

        });
    }


}
