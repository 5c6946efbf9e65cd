/*
 * Base class for the page views of the party member world. The constructor inflates the shared
 * refreshable list layout and creates a Gson instance. It reads the admin id, user id and
 * department from the application and then calls initView. Because initView runs inside this
 * constructor, a subclass's own constructor body has not run yet, so its fields still hold default
 * values there. The remaining hooks are empty defaults for subclasses to override.
 */
package cn.com.peltevel.fiberhome.moudle.party;

import android.content.Context;
import android.view.View;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;

import com.google.gson.Gson;

public abstract class PartyMemberWorldBaseView {
    public Context context;
    public View view;
    public Gson gson;

    public String userId;
    public String department;
    public String adminId;

    public PartyMemberWorldBaseView(Context context) {
        this.context = context;
        this.view = View.inflate(context, R.layout.common_fresh_listview, null);
        gson = new Gson();
        adminId = MyApplication.getApplication().getAdminId();
        userId = MyApplication.getApplication().getUserId_2();
        department =  MyApplication.getApplication().getDepartment();
        initView();
    }

    public View getContentView() {
        return view;
    }

    public abstract void initView();

    public void initData(){
    }

    public void clearData(){

    }

    public void onPause(){
    }
    
    public void onResume(){
    }

    public void clear(boolean reVisit) {
    }

    public void updateReadingInformatinDetailEvent(int type, String baseId, int count) {
    }
}
