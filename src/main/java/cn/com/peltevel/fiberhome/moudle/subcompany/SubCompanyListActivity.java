/*
 * Shows a company list fetched by one network request and sorted by each company's region value.
 * The last company with region 0 becomes the top entry with its logo, region 1 companies fill the
 * left column, and region 2 companies fill the right column. initData shows a loading dialog and
 * starts the request; onSuccess sorts the results into the fields and then calls refreshUi, which
 * builds the views from them. Tapping the top entry or any item opens SubCompanyInfoListActivity
 * with that company's orgId and name.
 */
package cn.com.peltevel.fiberhome.moudle.subcompany;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_COMPANY_LIST;
import cn.com.peltevel.fiberhome.http.response.SubCompanyListResponse;
import cn.com.peltevel.fiberhome.http.response.SubCompanyListResponse.Company;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class SubCompanyListActivity extends BaseActivity {
    /**
     * Filled only in onSuccess, from companies with region 1 (left) and region 2 (right);
     * refreshUi adds one item view per entry, in list order.
     */
    private List<Company> leftList = new ArrayList<>();
    private List<Company> rightList = new ArrayList<>();
    /**
     * Stays null when the response has no region-0 company, and then the top container gets
     * neither a logo nor a click handler.
     */
    private Company company_cict;
    private LinearLayout topContainer;
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private ImageView logo_cict;
    private String titleName;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_subcompany;
    }

    @Override
    protected void initView() {
        // The title comes from the launching intent's "titleName" extra and is null if the caller
        // did not set it.
        titleName = getIntent().getStringExtra("titleName");
        titleView.setTitle(titleName);
        topContainer = (LinearLayout) findViewById(R.id.topContainer);
        leftContainer = (LinearLayout) findViewById(R.id.leftContainer);
        rightContainer = (LinearLayout) findViewById(R.id.rightContainer);
        logo_cict = (ImageView) findViewById(R.id.logo_cict);
    }

    @Override
    protected void initData() {
        showLoadingDialog();
        getCompanyList();
    }


    private void getCompanyList() {
        GET_COMPANY_LIST get_company_list = new GET_COMPANY_LIST();
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_new, false);
        yqNetWork.postRequest(true,true,get_company_list, new YQNetCallBack<SubCompanyListResponse>() {
            @Override
            public void onSuccess(SubCompanyListResponse response) {
                // Companies whose region is not 0, 1 or 2 are dropped; a later region-0 company
                // replaces an earlier one.
                List<Company>list = response.resultMap.companyList;
                for (Company company : list) {
                    if (company.region==0){
                        company_cict = company;
                    }else if (company.region==1){
                        leftList.add(company);
                    }else if (company.region==2){
                        rightList.add(company);
                    }
                }
                // Views are built only after every company has been sorted, so each column is
                // filled in a single pass.
                refreshUi();
            }

            @Override
            public SubCompanyListResponse parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr,SubCompanyListResponse.class);
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // The dialog is dismissed here and in onFinish, not in onSuccess.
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
     * 刷新UI
     */
    private void refreshUi() {
        if (company_cict!=null) {
            // The icon URL is resolved by ResServer, with a flag that is the negation of whether
            // the session has company info. Any URL not ending in ".gif" gets Servers.newsRight
            // appended, so "logo.png" becomes "logo.png" followed by that suffix, while "logo.gif"
            // is left unchanged.
            String imgUrl= ResServer.getAbsResUrl(company_cict.icon, !UserSession.session().hasCompanyInfo());
            if (!imgUrl.endsWith(".gif")){
                imgUrl+=Servers.newsRight;
            }

            Glide.with(context).load(imgUrl).placeholder(R.drawable.default_zixun)
                    .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(logo_cict);

            // The listener reads company_cict when it is clicked, so it sends whichever company
            // the field holds at that moment.
            topContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("companyType",company_cict.orgId);
                    b.putString("companyName",company_cict.companyName);
                    IntentUtil.goToActivity(SubCompanyListActivity.this,SubCompanyInfoListActivity.class,b);
                }
            });
        }
        if (leftList.size()>0){
            for (int i = 0; i < leftList.size(); i++) {
                leftContainer.addView(inflateItem(leftList.get(i)));
            }
        }
        if (rightList.size()>0){
            for (int i = 0; i < rightList.size(); i++) {
                rightContainer.addView(inflateItem(rightList.get(i)));
            }
        }
    }

    private View inflateItem(final Company item){
        // The view is inflated without a parent; refreshUi attaches it later through addView on
        // the matching column.
        View v = LayoutInflater.from(this).inflate(R.layout.subcompany_item,null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("companyType",item.orgId);
                b.putString("companyName",item.companyName);
                IntentUtil.goToActivity(SubCompanyListActivity.this,SubCompanyInfoListActivity.class,b);
            }
        });
        ImageView logo = (ImageView) v.findViewById(R.id.logo);
        TextView name = (TextView) v.findViewById(R.id.name);
        // This builds the URL the same way as the top logo, so items and the top entry load images
        // with identical rules.
        String imgUrl= ResServer.getAbsResUrl(item.icon, !UserSession.session().hasCompanyInfo());
        if (!imgUrl.endsWith(".gif")){
            imgUrl+=Servers.newsRight;
        }
        Glide.with(context).load(imgUrl).placeholder(R.drawable.default_zixun)
                .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(logo);
        name.setText(item.companyName);
        return v;
    }
}
