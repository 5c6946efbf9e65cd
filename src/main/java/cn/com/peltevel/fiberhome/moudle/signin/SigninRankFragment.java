/*
 * Shows one group's sign-in ranking for a date as a list under a cover header that shrinks and
 * fades as the page scrolls. getInstance packs the group and date into fragment arguments, and
 * initData reads them back before calling requestData. The success callback fills the cover with
 * the first-ranked member, loads the list, can show a "my rank" header row, and sets the public
 * shareRank and strRankPercent fields. The last response is kept so that an Event.SinkRankEvent
 * can redraw the cover while the current user holds first place.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseFragment;
import cn.com.peltevel.fiberhome.base.MyApplication;
import cn.com.peltevel.fiberhome.base.MyBaseAdapter;
import cn.com.peltevel.fiberhome.base.network.YQNetCallBack;
import cn.com.peltevel.fiberhome.base.network.YQNetWork;
import cn.com.peltevel.fiberhome.common.view.HeadZoomScrollView;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.request.GET_SIGN_RANKINGS;
import cn.com.peltevel.fiberhome.http.response.GetSignRankingsResponse;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nineoldandroids.view.ViewHelper;

import java.math.BigDecimal;

public class SigninRankFragment extends BaseFragment {
    private HeadZoomScrollView scrollView;
    private AvatarTextImageView headview;
    private ImageView iv_top_bg;
    private ListView listview;
    private TextView tv_name_info;
    /**
     * Upper bound, in pixels, of the scroll range over which the cover header is moved, scaled and
     * faded. It is 266dp converted once, when the fragment is created.
     */
    private int height = BaseUtils.dipToPx(266);
    private int mScrollY = 0;//累计的滑动距离
    private View view_head;
    private MyAdapter adapter;
    /**
     * Latest successful response, kept even when it has no rankings, so that onEventMainThread can
     * check who is ranked first.
     */
    private GetSignRankingsResponse getSignRankingsResponse;
    private GetSignRankingsResponse.GroupInfo groupInfo;
    private String createDate;
    private View headView;

    /**
     * The keys "groupInfo" and "createDate" must match the ones read in initData; the group must
     * be Serializable to go into the Bundle.
     */
    public static SigninRankFragment getInstance(GetSignRankingsResponse.GroupInfo groupInfo, String createDate) {
        SigninRankFragment fragment = new SigninRankFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("groupInfo", groupInfo);
        bundle.putString("createDate", createDate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int setContentViewResId() {
        // Turns on event registration so that onEventMainThread can receive Event.SinkRankEvent.
        this.setRegisterEvent(true);
        return R.layout.activity_signin_rank_item;
    }

    @Override
    protected void initView() {
        scrollView = (HeadZoomScrollView) findViewById(R.id.scrollView);
        headview = (AvatarTextImageView) findViewById(R.id.headview);
        iv_top_bg = (ImageView) findViewById(R.id.iv_top_bg);
        listview = (ListView) findViewById(R.id.listview);
        tv_name_info = (TextView) findViewById(R.id.tv_name_info);
        view_head = findViewById(R.id.view_head);
        // The header row for the current user is wrapped in a LinearLayout before being added as a
        // ListView header. Hiding the inner view later leaves the header slot in place, so adapter
        // indices stay shifted by one.
        headView = View.inflate(context, R.layout.view_signin_head, null);
        LinearLayout mFooterParent = new LinearLayout(context);
        mFooterParent.addView(headView);
        listview.addHeaderView(mFooterParent);
        headView.setVisibility(View.GONE);
        listview.setAdapter(adapter = new MyAdapter(context));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView header takes position 0, so position - 1 maps the tapped row back
                // to its index in the adapter. Tapping your own row opens your rank screen; any
                // other row opens the detail dialog.
                if (adapter.getItem(position - 1).userid.equals(MyApplication.getApplication().getUserId_2())) {
                    MySigninRankActivity.startActivity(getActivity(), adapter.getItem(position - 1));
                } else {
                    showDetailDialog(adapter.getItem(position - 1));
                }
            }
        });
        scrollView.setOnScrollListener(new HeadZoomScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // mScrollY accumulates the deltas between callbacks rather than reading the
                // absolute offset, so it is clamped and reset to 0 at the top to keep it from
                // drifting.
                double tmep = scrollY - oldScrollY;
                mScrollY += (int) tmep;//总的滑动的距离mScrollY
                // 滑动范围在0到height之间时才处理头部缩放
                if (scrollY >= 0 && scrollY <= height) {
                    if (mScrollY < 0) {
                        mScrollY = 0;
                    }
                    if (mScrollY > height) {
                        mScrollY = height;
                    }
                    if (scrollView.getScrollY() == 0) {
                        mScrollY = 0;
                    }
                    // Moving the header down by the scrolled distance keeps it in place on screen
                    // while the content scrolls over it.
                    ViewHelper.setTranslationY(view_head, mScrollY);
                    // With height = 800 and scrollY = 200, alpha is 600/800 = 0.75, so the header
                    // is drawn at 75% size and 75% opacity. At scrollY = height it reaches 0 and
                    // vanishes.
                    float alpha = (float) (height - scrollY) / height;
                    if (alpha >= 1) {
                        alpha = 1.0f;
                    }
                    ViewHelper.setScaleX(view_head, alpha);
                    ViewHelper.setScaleY(view_head, alpha);
                    ViewHelper.setAlpha(view_head, alpha);
                }
            }
        });
    }


    private void showDetailDialog(final GetSignRankingsResponse.Personal personal) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Light_NoTitle_Dialog);
        // 设置dialog位置内容等
        Window win = dialog.getWindow();
        // Padding of 53dp on each side of the decor view narrows the MATCH_PARENT dialog window
        // that is set just below.
        win.getDecorView().setPadding(BaseUtils.dip(53), 0, BaseUtils.dip(53), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.signWindowStyle);
        View dialogview = LayoutInflater.from(activity).inflate(R.layout.layout_signin_rank_dialog, null);
        AvatarTextImageView my_icon = (AvatarTextImageView) dialogview.findViewById(R.id.my_icon);
        TextView tv_name = (TextView) dialogview.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) dialogview.findViewById(R.id.tv_time);
        TextView tv_address = (TextView) dialogview.findViewById(R.id.tv_address);
        tv_name.setText(personal.name);
        tv_time.setText(personal.createdate);
        tv_address.setText(personal.position);
        // The dialog shows the member's name, sign-in time and position, with the avatar at text
        // size 16.
        my_icon.setImage(context, ResServer.getUserHeadThumbnail(personal.txpic), R.drawable.ic_default_avatar, 4, personal.name, 16);
        dialogview.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogview);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void initData() {
        // Arguments are written by getInstance; a fragment built any other way has no "groupInfo"
        // here, and requestData reads groupInfo.groupid.
        groupInfo = (GetSignRankingsResponse.GroupInfo) getArguments().getSerializable("groupInfo");
        createDate = getArguments().getString("createDate");
        // Clears rows from a previous load so that a repeated initData does not append duplicates.
        if (adapter != null) {
            adapter.clearAll();
        }
        requestData();
    }


    public void onEventMainThread(Event.SinkRankEvent event) {
        // Only a change by the first-ranked user replaces the cover background. Nothing is done
        // until a rankings response with at least one entry has arrived.
        if (getSignRankingsResponse == null || getSignRankingsResponse.resultMap == null
                || getSignRankingsResponse.resultMap.randings == null || getSignRankingsResponse.resultMap.randings.isEmpty()) {
            return;
        }
        // The user's change replaces the cover only while the user is ranked first, since the
        // cover belongs to the top member. The image comes from event.img rather than from the
        // stored response.
        if (getSignRankingsResponse.resultMap.randings.get(0).userid.equals(MyApplication.getApplication().getUserId_2())) {
            Glide.with(context).load(ResServer.getUserHeadThumbnail(event.img)).placeholder(R.drawable.sign_rank).diskCacheStrategy
                    (DiskCacheStrategy.SOURCE).centerCrop().crossFade().into(iv_top_bg);
        }
    }

    private void requestData() {
        showLoadingDialog();
        GET_SIGN_RANKINGS request = new GET_SIGN_RANKINGS();
        // The date is sent only when non-empty, so an empty or null createDate leaves the
        // request's createDate at whatever the request class defaults to.
        request.groupId = groupInfo.groupid;
        if (!TextUtils.isEmpty(createDate)) {
            request.createDate = createDate;
        }
        YQNetWork yqNetWork = new YQNetWork(this, Servers.server_network_huanxin, false);
        yqNetWork.postRequest(true, true, request, new YQNetCallBack<GetSignRankingsResponse>() {
            @Override
            public void onSuccess(GetSignRankingsResponse response) {
                // Stored before the empty check so that the event handler sees this response even
                // when it has no rankings.
                getSignRankingsResponse = response;
                // With no rankings, nothing below runs, so the list stays empty and shareRank,
                // myRankPosition and strRankPercent keep their earlier values.
                if (response.resultMap.randings == null || response.resultMap.randings.size() <= 0) {
                    return;
                }
                // The cover caption names the first-ranked member, followed by a fixed Chinese
                // phrase, and shows that member's sign-in picture and avatar.
                tv_name_info.setText(response.resultMap.randings.get(0).name + "占领了封面");
                Glide.with(context).load(ResServer.getUserHeadThumbnail(response.resultMap.randings.get(0).signpic)).placeholder(R.drawable.sign_rank).diskCacheStrategy
                        (DiskCacheStrategy.SOURCE).centerCrop().crossFade().into(iv_top_bg);
                headview.setImage(getContext(), ResServer.getUserHeadThumbnail(response.resultMap.randings.get(0).txpic), R.drawable.ic_default_avatar, 4,
                        response.resultMap.randings.get(0).name, 10);
                // Finds the current user's first entry; ranks are the list index plus one, because
                // the server's order is taken as the ranking order.
                for (int i = 0; i < response.resultMap.randings.size(); i++) {
                    if (response.resultMap.randings.get(i).userid.equals(myApplication.getUserId_2())) {
                        shareRank = new ShareRank();
                        shareRank.headUrl = response.resultMap.randings.get(i).txpic;
                        shareRank.name = response.resultMap.randings.get(i).name;
                        shareRank.rank = i + 1;
                        shareRank.time = response.resultMap.randings.get(i).createdate;
                        myRankPosition = i + 1;
                        // The "my rank" header row is shown only when the user is not first, since
                        // a first-place user already appears on the cover and at the top of the
                        // list.
                        if (i > 0) {
                            headView.setVisibility(View.VISIBLE);
                            final GetSignRankingsResponse.Personal temp = response.resultMap.randings.get(i);
                            ((TextView) headView.findViewById(R.id.tv_name)).setText(temp.name);
                            ((TextView) headView.findViewById(R.id.tv_myrank)).setVisibility(View.VISIBLE);
                            ((TextView) headView.findViewById(R.id.tv_myrank)).setText("第" + (i + 1) + "名");
                            ((TextView) headView.findViewById(R.id.tv_time)).setText(temp.createdate);
                            AvatarTextImageView iv_image = (AvatarTextImageView) headView.findViewById(R.id.iv_image);
                            iv_image.setImage(getContext(), ResServer.getUserHeadThumbnail(temp.txpic), R.drawable.ic_default_avatar, 4, temp.name, 12);
                            headView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MySigninRankActivity.startActivity(getActivity(), temp);
                                }
                            });
                        }
                        break;
                    }
                }
                adapter.addAll(response.resultMap.randings);
                if (response.resultMap.memberCount == 0) {
                    strRankPercent = "0%";
                    return;
                }
                // Percent of members ranked below the user, rounded half up. With rank 3 of 40
                // members: 3*100/40 = 7.5, then 100 - 7.5 = 92.5, which rounds to "93%". If the
                // user is absent, myRankPosition keeps its previous value, which is 0 on a first
                // load and gives "100%".
                double percent = myRankPosition * 100.0 / response.resultMap.memberCount;
                double mPercent = 100 - percent;
                BigDecimal bigDecimal = new BigDecimal(mPercent).setScale(0, BigDecimal.ROUND_HALF_UP);
                strRankPercent = bigDecimal + "%";
                // First place replaces the figure with a word meaning "all".
                if (myRankPosition == 1) {
                    strRankPercent = "所有";
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
            }

            @Override
            public void onFinish() {
                // Hides the loading dialog that requestData opened before sending.
                dismissLoadingDialog();
            }

            @Override
            public GetSignRankingsResponse parse(String jsonStr) {
                // Converts the raw JSON body into the response type that onSuccess receives.
                return GsonUtils.fromJson(jsonStr, GetSignRankingsResponse.class);
            }
        });
    }

    /**
     * Each row shows its rank number, name, sign-in time and avatar. The rank is taken from the
     * row position, so rows must stay in server order.
     */
    class MyAdapter extends MyBaseAdapter<GetSignRankingsResponse.Personal> {

        public MyAdapter(Context context) {
            super(context);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view-holder reuse: views are looked up once per inflated row and cached in
            // the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.view_signin_rank_item, null);
                holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.iv_image = (AvatarTextImageView) convertView.findViewById(R.id.iv_image);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_myrank = (TextView) convertView.findViewById(R.id.tv_myrank);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GetSignRankingsResponse.Personal personal = list.get(position);
            holder.tv_name.setText(personal.name);
            // Adapter positions start at 0 while ranks start at 1.
            holder.tv_rank.setText(String.valueOf(position + 1));
            holder.tv_time.setText(personal.createdate);
            holder.iv_image.setImage(context, ResServer.getUserHeadThumbnail(personal.txpic), R.drawable.ic_default_avatar, 4, personal.name, 16);
            return convertView;

        }

        class ViewHolder {
            private TextView tv_rank, tv_name, tv_myrank, tv_time;
            private AvatarTextImageView iv_image;
        }
    }

    /**
     * 1-based rank of the current user from the latest non-empty response, or 0 until a response
     * includes the user.
     */
    private int myRankPosition;

    /**
     * Data about the current user's rank, filled from that user's entry in requestData and read
     * through the public shareRank field. Only headUrl, name, time and rank are set there.
     */
    public static class ShareRank {
        public String headUrl;
        public String name;
        public String time;
        public int rank;
        public String groupName;
        public String date;
    }

    /**
     * Text for the user's standing, such as "93%", "0%" when memberCount is 0, or the word for
     * "all" at first place. It is null until a successful response with rankings arrives.
     */
    public String strRankPercent;
    public ShareRank shareRank;

}
