/*
 * An Android screen that lists the companies a user can act under and, once one is chosen, logs
 * the user in again so the new identity takes effect. The intent extra "type" picks the mode. In
 * mode 1 the company list arrives as JSON from the caller, and the chosen company is verified with
 * Request117. In mode 0 the list is fetched with Request136 and a visitor entry is appended; the
 * user can switch identity with Request137 or unbind companies with RequestReleaseCompany. The
 * adapter reads the shared companies, selectedCompany and isEditable fields to decide what each
 * row shows.
 */
package cn.com.peltevel.fiberhome.moudle.register_login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.ActivityCollector;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.http.CommonServer;
import cn.com.peltevel.fiberhome.http.request.Request117;
import cn.com.peltevel.fiberhome.http.request.Request136;
import cn.com.peltevel.fiberhome.http.request.Request137;
import cn.com.peltevel.fiberhome.http.request.RequestReleaseCompany;
import cn.com.peltevel.fiberhome.http.response.BaseResponse;
import cn.com.peltevel.fiberhome.http.response.Response123;
import cn.com.peltevel.fiberhome.http.response.Response136;
import cn.com.peltevel.fiberhome.http.response.ResultMap;
import cn.com.peltevel.fiberhome.moudle.MainActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.CallBack;
import cn.com.peltevel.fiberhome.moudle.register_login.control.LoginControl;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.union.UnionMainActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.DialogUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.PreferenceUtils;
import cn.com.peltevel.fiberhome.util.SerializableUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VerifyCompanyInfoActivity extends BaseActivity
{

    /**
     * The rows the adapter shows. In mode 0 they are built in this order: own companies, family
     * companies, phone companies, then the visitor entry last; the edit-mode count in getCount
     * depends on that order.
     */
    private List<Response123.Company> companies;
    /**
     * Kept only so getCount can leave these entries out in edit mode; null until the server
     * returns a family list.
     */
    private List<Response123.Company> familyCompanies;
    /**
     * Same role as familyCompanies, for the phone company list.
     */
    private List<Response123.Company> phoneCompanies;
    /**
     * Set by a row tap or by matching the session's company id after loading. sendCompanyVerify
     * and sendCompanyChange read its fields without a null check, and this code enables the verify
     * button only at the points where it assigns this field.
     */
    private Response123.Company selectedCompany;
    /**
     * 1 when opened by the four-argument toActivity with login credentials; otherwise 0, which is
     * also the default when the extra is missing.
     */
    private int type;
    private ListView listView;
    private View addCompanyV;
    private Button verifyBTN;
    private String phone;
    private String password;
    private Dialog dialog;
    /**
     * Toggled by the "解绑" title button. When true, the add and verify views are hidden, rows show
     * remove buttons, and only own companies are counted.
     */
    private boolean isEditable = false;

    @Override
    protected int setContentViewResId()
    {
        return R.layout.activity_verify_companyinfo;
    }

    @Override
    protected void initView()
    {
        addLeftReturnMenu();
        listView = (ListView) findViewById(R.id.list);
        verifyBTN = (Button) findViewById(R.id.btn_next);
        // The adapter is attached before any data exists; getCount returns 0 while companies is
        // null.
        listView.setAdapter(adapter);
        addCompanyV = findViewById(R.id.email_login);
        addCompanyV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 forwards the login credentials so the email screen can finish the login
                // flow.
                if(type==1) {
                    CompanyEmailActivity.toActivity(VerifyCompanyInfoActivity.this,phone,password);
                }else {
                    CompanyEmailActivity.toActivity(VerifyCompanyInfoActivity.this);
                }
            }
        });
        verifyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyAction();
            }

        });
    }

    /**
     * Any type other than 0 or 1 makes the verify button do nothing.
     */
    private void verifyAction() {
        if(type == 0)
        {
            sendCompanyChange();
        }else if(type == 1)
        {
            sendCompanyVerify();
        }
    }

    /**
     * Sends the selected company id as a string, together with its email and the login phone; only
     * a successful response leads on to loginAction. Failures are left to the default
     * YQNetCallBack handling, and onFinish always hides the loading dialog.
     */
    private void sendCompanyVerify() {
        Request117 request117 = new Request117();
        request117.companyId = "" + selectedCompany.id;
        request117.email = selectedCompany.email;
        request117.mobile = phone;
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this, CommonServer.server_network_company, false);
        yqNetWork.postRequest(false, request117, new YQNetCallBack() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                loginAction();
            }
        });
    }

    /**
     * 切换用户身份
     */
    private void sendCompanyChange() {
        Request137 request137 = new Request137();
        // The usertype sent is 1 for employee rows, 2 for family rows, and 3 for the visitor entry
        // built by getVisitorCompany.
        request137.userId = MyApplication.getApplication().getUserId_2();
        request137.companyId = selectedCompany.id;
        request137.userType = selectedCompany.usertype;
        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this,CommonServer.server_network_company,false);
        yqNetWork.postRequest(false,true,request137, new YQNetCallBack() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse result) {
                super.onSuccess(result);
                loginAction();

            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // Error code 1 closes this screen; any other error only shows the server message
                // as a toast.
                if (code == 1) {
                    VerifyCompanyInfoActivity.this.finish();
                } else {
                    ToastUtil.showShort(context,message);
                }
            }
        });
    }
    /**
     * 请求登录
     */
    private void loginAction() {
        // The stored "regId" preference is passed to the login call; it is null when nothing has
        // been saved.
        String cid = PreferenceUtils.getPrefString(context,"regId",null);
        showLoadingDialog();
        // A null or empty password means the plain password is not known. In that case the stored
        // "md5password" hash is used through performLoginMD5; otherwise the plain password goes to
        // performLogin.
        if(TextUtils.isEmpty(password)){
            LoginControl.performLoginMD5(VerifyCompanyInfoActivity.this, phone, PreferenceUtils.getPrefString(context,"md5password",""),
                    cid, new CallBack() {
                        @Override
                        public void success() {
                            dismissLoadingDialog();
                            // Closes any MainActivity tracked by ActivityCollector before starting
                            // a new one, so the main screen is rebuilt under the new identity.
                            ActivityCollector.finishActivity(MainActivity.class);
                            IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                            finish();
                        }

                        @Override
                        public void fail(String message) {
                            // On failure only the loading dialog is closed, and the user stays on
                            // this screen to try again.
                            dismissLoadingDialog();
                        }
                    });
        }else {
            LoginControl.performLogin(VerifyCompanyInfoActivity.this, phone, password, cid, new CallBack() {
                @Override
                public void success() {
                    dismissLoadingDialog();
                    ActivityCollector.finishActivity(MainActivity.class);
                    // Union info saved locally under "tag_unioninfo" decides where to land. When
                    // unionflag is "1", MainActivity and UnionMainActivity are started together,
                    // with the union screen on top and given its menuId and titleName; otherwise
                    // only MainActivity opens.
                    ResultMap.UnionInfo unionInfo = SerializableUtil.SerializableFromLocal("tag_unioninfo", context, ResultMap
                            .UnionInfo.class);
                    if (unionInfo != null && "1".equals(unionInfo.unionflag)) {
                        Intent[] intents = {new Intent(VerifyCompanyInfoActivity.this, MainActivity.class), new Intent(VerifyCompanyInfoActivity.this, UnionMainActivity.class)};
                        intents[1].putExtra("menuId", unionInfo.id);
                        intents[1].putExtra("titleName", unionInfo.name);
                        startActivities(intents);
                    } else {
                        IntentUtil.goToActivity(getApplicationContext(), MainActivity.class);
                    }
                    finish();
                }

                @Override
                public void fail(String message) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    protected void initData()
    {
        // Reads the mode and credentials first. Mode 0 then overwrites phone and password from the
        // session.
        type = getIntent().getIntExtra("type", 0);
        phone = getIntent().getStringExtra("phone");
        password = getIntent().getStringExtra("password");

        if(type == 1)
        {
            // A TypeToken is needed because Gson cannot recover the generic element type of List
            // from a plain class.
            Type companyListType = new TypeToken<List<Response123.Company>>()
            {
            }.getType();
            companies = GsonUtils.fromJson(getIntent().getStringExtra("companies"), companyListType);
            // In mode 1 the list is exactly what the caller passed; no visitor entry is appended
            // and no row is preselected.
            adapter.notifyDataSetChanged();
            // "跳过" opens a confirmation that logs in without verifying any company.
            titleView.addRightText(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSkipVerifyDialog();
                }
            }, "跳过");
            titleView.setTitle("企业登录");


        }else
        {
            titleView.addRightText(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips between select mode and unbind mode. The title text swaps between "取消"
                    // and "解绑", and the list is redrawn so rows switch their buttons.
                    isEditable = !isEditable;
                    if (isEditable) {
                        titleView.updateRightText("取消");
                        addCompanyV.setVisibility(View.GONE);
                        verifyBTN.setVisibility(View.GONE);
                    } else {
                        addCompanyV.setVisibility(View.VISIBLE);
                        verifyBTN.setVisibility(View.VISIBLE);
                        titleView.updateRightText("解绑");
                    }
                    if(adapter != null)
                        adapter.notifyDataSetChanged();

                }
            }, "解绑");

            // Mode 0 takes credentials from the current session user, so loginAction can log in
            // again after a switch or an unbind.
            phone = UserSession.session().getCurrentUser().account;
            password = UserSession.session().getCurrentUser().password;
            requestCompanyList();
        }
    }

    /**
     * A synthetic entry with id -1 and usertype 3. It is always appended last, and it gets no
     * suffix because setCompany only labels usertype 1 and 2.
     */
    private Response123.Company getVisitorCompany(){
        Response123.Company visitorCompany = new Response123.Company();
        visitorCompany.id = -1;
        visitorCompany.name = "游客登录";
        visitorCompany.email = "";
        visitorCompany.usertype = 3;
        return visitorCompany;
    }

    private void requestCompanyList() {
        Request136 request136 = new Request136();
        request136.userId = MyApplication.getApplication().getUserId_2();

        showLoadingDialog();
        YQNetWork yqNetWork = new YQNetWork(this,CommonServer.server_network_company,false);
        yqNetWork.postRequest(request136, new YQNetCallBack<Response136>() {
            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }

            @Override
            public Response136 parse(String jsonStr) {
                return GsonUtils.fromJson(jsonStr,Response136.class);
            }

            @Override
            public void onSuccess(Response136 responseCommon) {
                super.onSuccess(responseCommon);
                // Server lists are merged in this order, and their usertype is overwritten: own
                // companies become 1, family 2, phone 1.
                List<Response123.Company> all = new ArrayList<>();
                if(responseCommon.resultMap.myCompanyList!=null){
                    for(Response123.Company company:responseCommon.resultMap.myCompanyList){
                        company.usertype = 1;
                        all.add(company);
                    }
                }
                if(responseCommon.resultMap.familyCompanyList != null){
                    familyCompanies = responseCommon.resultMap.familyCompanyList;
                    for(Response123.Company company:responseCommon.resultMap.familyCompanyList){
                        company.usertype = 2;
                        all.add(company);
                    }
                }
                if(responseCommon.resultMap.phoneCompanyList != null){
                    phoneCompanies = responseCommon.resultMap.phoneCompanyList;
                    for(Response123.Company company:responseCommon.resultMap.phoneCompanyList){
                        company.usertype = 1;
                        all.add(company);
                    }
                }

                all.add(getVisitorCompany());
                companies = all;

                // When the session already has a company, the entry with the same id is
                // preselected; if none matches, nothing is selected and the button state is left
                // alone. Without a session company the first entry is chosen, which is the visitor
                // entry when all server lists are empty.
                if(UserSession.session().getCompanyInfo() != null){
                    for(Response123.Company company:companies){
                        if(company.id == UserSession.session().getCompanyInfo().id){
                            selectedCompany = company;
                            verifyBTN.setEnabled(true);
                            break;
                        }
                    }
                }else {
                    selectedCompany = companies.get(0);
                    verifyBTN.setEnabled(true);
                }

                // The list height is capped at four 40dp rows, so it scrolls beyond that. For
                // example, 6 entries give 160dp and 2 entries give 80dp.
                int size = all.size();
                if(size>=4)
                    size = 4;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
                lp.height = BaseUtils.dipToPx(40)*size;
                listView.setLayoutParams(lp);
                adapter.notifyDataSetChanged();

            }
        });
    }



    /**
     * Starts mode 1. The company list travels as a JSON string extra and is parsed back in
     * initData.
     */
    public static void toActivity(Activity activity, String phone, String password, List<Response123.Company> companies)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, VerifyCompanyInfoActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("phone", phone);
            intent.putExtra("password", password);
            intent.putExtra("companies", GsonUtils.toJson(companies));
            activity.startActivity(intent);
        }

    }

    /**
     * Starts mode 0, where initData requests the company list from the server.
     */
    public static void toActivity(Activity activity, List<Response123.Company> companies)
    {
        if (activity != null)
        {
            Intent intent = new Intent(activity, VerifyCompanyInfoActivity.class);
            intent.putExtra("type", 0);
            activity.startActivity(intent);
        }

    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Edit mode counts only own companies by subtracting the visitor entry and the phone
            // and family entries. For example, 2 own + 1 family + 1 phone + visitor = 5, and
            // 5-1-1-1 = 2 rows. Positions 0 and 1 are the own companies because they come first in
            // the list.
            if(isEditable) {
                int num = 0;
                if(companies != null) {
                    int phoneNum = phoneCompanies==null?0:phoneCompanies.size();
                    int familyNum = familyCompanies==null?0:familyCompanies.size();
                    num = companies.size()-1-phoneNum-familyNum;
                }
                return num;
            }else {
                if(companies == null)
                    return 0;
                return companies.size();
            }
        }

        @Override
        public Response123.Company getItem(int position) {
            return companies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompanyHolder holder;
            // View-holder recycling: setClick runs once per inflated row. Its listeners read
            // holder.company, which setCompany updates on every bind, so a recycled row always
            // acts on the company it currently shows.
            if(convertView == null){
                convertView = LayoutInflater.from(VerifyCompanyInfoActivity.this).inflate(R.layout.list_company_item,parent,false);
                holder = new CompanyHolder();
                holder.reduceCMYBTN = (Button) convertView.findViewById(R.id.reduce);
                holder.check = (Button) convertView.findViewById(R.id.check);
                holder.descripTV = (TextView) convertView.findViewById(R.id.description);
                holder.setClick();
                convertView.setTag(holder);
            }else {
                holder = (CompanyHolder) convertView.getTag();
            }
            holder.setCompany(getItem(position));
            return convertView;
        }
    };
    class CompanyHolder
    {
        Button check;
        Button reduceCMYBTN;
        TextView descripTV;
        Response123.Company company;
        View.OnClickListener clickListener;
        public void setClick(){
            if(clickListener == null) {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are ignored in edit mode. A selection triggers a full redraw so the
                        // check mark moves to the new row.
                        if( !isEditable && company!=null){
                            selectedCompany = company;
                            verifyBTN.setEnabled(true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                };
            }
            if(check != null){
                check.setOnClickListener(clickListener);
            }
            if(descripTV != null){
                descripTV.setOnClickListener(clickListener);
            }
            // The remove button only opens the unbind confirmation; nothing is removed until the
            // server confirms.
            reduceCMYBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(company != null){
                        reduceCompany(company);
                    }
                }
            });
        }
        public void setCompany(Response123.Company company){

            // Edit mode shows the remove button instead of the check button on every row.
            if(isEditable) {
                check.setVisibility(View.GONE);
                reduceCMYBTN.setVisibility(View.VISIBLE);
            }else {
                check.setVisibility(View.VISIBLE);
                reduceCMYBTN.setVisibility(View.GONE);
            }

            this.company = company;

            // Marked as selected when Company.equals matches selectedCompany, which is always
            // assigned from entries of this list.
            check.setSelected(company.equals(selectedCompany));
            descripTV.setText(company.name);
            if(company.usertype ==1){
                // The suffix marks employee rows (usertype 1) and family rows (usertype 2);
                // visitor rows get none.
                descripTV.append("（员工）");
            }else if(company.usertype ==2){
                descripTV.append("（家人）");
            }
        }
    }

    /**
     * Asks before skipping company verification. Confirming calls loginAction with the credentials
     * from the intent.
     */
    private void showSkipVerifyDialog() {
        final Dialog dialog = DialogUtil.getMenuDialog(this,LayoutInflater.from(context).inflate(R.layout.dialog_confirm_style_blue_update,null)
                , Gravity.CENTER);
        TextView titleTV = (TextView) dialog.findViewById(R.id.tx_title);
        TextView msgView = (TextView) dialog.findViewById(R.id.tx_msg);
        Button pass = (Button) dialog.findViewById(R.id.btn_confirm);
        pass.setText("跳过");
        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        msgView.setText("跳过企业信息验证，将无法查看您所在企业的资讯。是否跳过？");

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loginAction();
            }
        });


        dialog.show();

    }


    /**
     * Shows a confirmation kept in the dialog field so both buttons can close it. Confirming posts
     * the unbind request; on success the company leaves the local list, and if it was the
     * session's current company the user is logged in again to refresh the identity.
     */
    private void reduceCompany(final Response123.Company company){
        dialog = DialogUtil.DialogBuidler.init().create(VerifyCompanyInfoActivity.this, false)
                .setTitleVisible(View.GONE)
                .setConfirmTeet("确定解绑")
                .setContent("解绑企业信息将无法查看该企业信息,确定解绑？")
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dialog!=null){
                            dialog.dismiss();
                        }
                        showLoadingDialog();
                        RequestReleaseCompany requestReleaseCompany = new RequestReleaseCompany();
                        requestReleaseCompany.userId = MyApplication.getApplication().getUserId_2();
                        requestReleaseCompany.companyId = company.id;
                        // The isFiberhome flag is copied from the cached user info of the
                        // application.
                        requestReleaseCompany.isFiberhome =  MyApplication.getApplication().getUserInfo().isfiberhome;
                        YQNetWork yqNetWork = new YQNetWork(VerifyCompanyInfoActivity.this,CommonServer.server_network_company,false);
                        yqNetWork.postRequest(requestReleaseCompany, new YQNetCallBack() {
                            @Override
                            public void onFinish() {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onSuccess(BaseResponse result) {
                                super.onSuccess(result);
                                // Only the shared companies list is changed; familyCompanies and
                                // phoneCompanies keep their entries, and edit mode shows only own
                                // companies anyway.
                                companies.remove(company);
                                adapter.notifyDataSetChanged();
                                if(UserSession.session().getCompanyInfo() != null
                                        && company.id==UserSession.session().getCompanyInfo().id){
                                    loginAction();
                                }
                            }
                        });
                    }
                })
                .setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).show();
    }
}
