/*
 * Displays a red packet's detail screen: a header with avatar, sender, description and amount
 * above a RecyclerView of claim records. initView builds the adapter from getPacketData, inflates
 * the header, attaches it through addHeaderView and loads the default avatar as a circle. initData
 * then wires the close and record links and installs the adapter on the list. startActivity
 * carries an EMMessage as a Serializable extra under the key "message".
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.im.bean.RedPacketListBean;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;
import cn.com.peltevel.opensource.utils.StatusBarUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class RedPacketDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_close;
    private TextView tv_record;
    private RecyclerView recyclerView;
    private LinearLayout ll_header;
    private TextView tv_who;
    private TextView tv_desc;
    private ImageView iv_icon;
    private TextView tv_passed;
    private ImageView iv_pin;
    private TextView tv_money;
    private RedPacketDetailAdapter mAdapter;

    private LinearLayout ll_money;

    public static void startActivity(Context context, EMMessage emMessage) {
        Intent intent = new Intent(context, RedPacketDetailActivity.class);
        intent.putExtra("message", (Serializable) emMessage);
        context.startActivity(intent);
    }

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_red_packet_detail;
    }

    @Override
    protected void initView() {
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_record = (TextView) findViewById(R.id.tv_record);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        ll_header = (LinearLayout) findViewById(R.id.ll_header);
        StatusBarUtil.setTranslucentForImageView(this, 0, ll_header);
        ArrayList<RedPacketListBean> data = getPacketData();

        // The adapter exists before the header is inflated because addHeaderView is called on it;
        // initData attaches it to the RecyclerView later.
        mAdapter = new RedPacketDetailAdapter(data, context);
        //头部数据
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_redpocket_detail_header, null);
        // Header widgets live in the separately inflated header layout, so they are looked up on
        // headerView and not on the activity.
        tv_who = (TextView) headerView.findViewById(R.id.tv_who);
        tv_desc = (TextView) headerView.findViewById(R.id.tv_desc);
        iv_icon = (ImageView) headerView.findViewById(R.id.iv_icon);
        tv_passed = (TextView) headerView.findViewById(R.id.tv_passed);
        iv_pin = (ImageView) headerView.findViewById(R.id.iv_pin);
        tv_money = (TextView) headerView.findViewById(R.id.tv_money);
        ll_money = (LinearLayout) headerView.findViewById(R.id.ll_money);
        mAdapter.addHeaderView(headerView);
        // setTypeface needs tv_money, so it runs only after the header lookups above.
        setTypeface();
        // Loads the bundled default avatar as a circle with disk caching off; since the
        // placeholder is the same drawable, the view never shows empty while loading.
        Glide.with(this)
                .load(R.drawable.img_defaultavatar)
                .centerCrop()
                .placeholder(R.drawable.img_defaultavatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .bitmapTransform(new GlideCircleTransform(context))
                .crossFade()
                .into(iv_icon);
    }

    @Override
    protected void initData() {
        tv_close.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        // The layout manager is set before the adapter so the RecyclerView can lay out rows as
        // soon as it has data.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                // finish() closes only this screen, returning to whatever started it.
                finish();
                break;
            case R.id.tv_record:
                RedPacketRecordActivity.startActivity(context);
                break;
        }
    }

    /**
     * 模拟的领取记录
     */
    private ArrayList<RedPacketListBean> getPacketData() {
        // Two fixed claim records of 20 and 30 points, both stamped with the current time and
        // given empty avatar URLs.
        ArrayList<RedPacketListBean> mListBeen = new ArrayList<>();
        RedPacketListBean bean = new RedPacketListBean();
        bean.setCount(20);
        bean.setTime(DateUtil.getCurrentTimeMs());
        bean.setUserId("13537");
        bean.setUserAvatar("");
        bean.setUserName("张三");
        mListBeen.add(bean);

        RedPacketListBean bean2 = new RedPacketListBean();
        bean2.setCount(30);
        bean2.setTime(DateUtil.getCurrentTimeMs());
        bean2.setUserId("13538");
        bean2.setUserAvatar("");
        bean2.setUserName("王五");
        mListBeen.add(bean2);

        return mListBeen;
    }

    private void setTypeface() {
        // The Oswald font from assets is applied to the header amount only.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
        tv_money.setTypeface(tf);
    }
}
