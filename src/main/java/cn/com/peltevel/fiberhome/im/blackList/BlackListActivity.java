/*
 * Shows the current user's Hyphenate blacklist as a vertical RecyclerView list and lets each entry
 * be removed. initData first fills mList from the locally held blacklist names. It then fetches
 * the server blacklist on a background task and, back on the foreground, puts any id not already
 * listed at the top. MyAdapter reads mList directly, so each change to it is followed by
 * notifyDataSetChanged. Rows whose user has no picture ask EmUserHelper for the profile again
 * asynchronously and refresh themselves when it arrives.
 */
package cn.com.peltevel.fiberhome.im.blackList;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.AsyncRunnable;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.QuanZiInfo.GroupHelper;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlackListActivity extends BaseActivity {
    private static final String TAG = "BlackListActivity";


    private RecyclerView mListView;

    private MyAdapter mAdapter;

    /**
     * Backing list that MyAdapter reads directly; every add or remove must be followed by a notify
     * call or the RecyclerView will show stale rows.
     */
    private List<EmUser> mList;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected int setContentViewResId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void initView() {
        mListView = (RecyclerView) findViewById(R.id.rv_black_list);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(linearLayoutManager);

        mListView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {

        mList = new ArrayList<>();

        // Read synchronously so the rows exist before the server reply, and kept so the reply can
        // skip ids that are already listed.
        final List<String> blackList = EMClient.getInstance().contactManager().getBlackListUsernames();
        convertData(blackList);
        // run executes off the main thread; its return value is handed to postForeground, which is
        // the only place that touches mList and the adapter for this refresh.
        BGTaskExecutors.executors().post(new AsyncRunnable<List<String>>() {
            @Override
            public List<String> run() {
                try {
                    return EMClient.getInstance().contactManager().getBlackListFromServer();
                } catch (HyphenateException e) {
                    Log.e(TAG, e.getDescription());
                    // A server failure is only logged; returning an empty list makes
                    // postForeground add nothing and leaves the local rows as they are.
                    return new ArrayList<>();
                }
            }

            @Override
            public void postForeground(List<String> result) {
                for (String s : result) {
                    // contains is not affected by convertData having reversed this list. Example:
                    // local [a, b] and server [a, b, c] add only c.
                    if (!blackList.contains(s)) {
                        final EmUser user = EmUserHelper.getInstance().getUserById(s);
                        // Each new id is inserted at position 0, so with several new ids the last
                        // one in server order ends up on top.
                        mList.add(0, user);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Reverses the caller's list in place and then appends, so local names [a, b, c] are shown as
     * c, b, a; a null or empty list adds nothing.
     */
    private void convertData(List<String> list) {
        if (list == null || list.size() == 0)
            return;

        Collections.reverse(list);
        for (String s : list) {
            final EmUser user = EmUserHelper.getInstance().getUserById(s);
            mList.add(user);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_black_list, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final EmUser user = mList.get(position);
            holder.avatar.setImage(context, ResServer.getAbsCommResUrl(user.getUserPic()),
                    R.drawable.ic_default_avatar, 4, user.getUserName(), 12);
            holder.name.setText(user.getUserName());
            holder.remove.setText("移除");
            // The tag records which user this holder was bound to, so a late profile reply can
            // tell whether the row still shows that user.
            holder.itemView.setTag(user);
            // A user without a picture gets a fresh profile lookup; the row is first drawn with
            // the default avatar and cached name.
            if (user.getUserPic() == null || TextUtils.isEmpty(user.getUserPic())) {
                EmUserHelper.getInstance().asyncGetUserById(user.getUserId(), new EMValueCallBack<EmUser>() {
                    @Override
                    public void onSuccess(EmUser value) {
                        // The holder may have been recycled for another user while the request
                        // ran; the identity check drops replies meant for an earlier binding.
                        if (holder.itemView.getTag() != user)
                            return;
                        holder.name.setText(value.getUserName());
                        holder.avatar.setImage(context, ResServer.getAbsCommResUrl(value.getUserPic()),
                                R.drawable.ic_default_avatar, 4, value.getUserName(), 14);
                    }

                    @Override
                    public void onError(int error, String errorMsg) {

                    }
                });
            }
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed from mList by object only after the server confirms; on
                    // failure the error is logged and the row stays.
                    GroupHelper.removeFromBlacklist(user.getUserId(), new GroupHelper.CallBack<String>() {
                        @Override
                        public void onSuccess(String value) {
                            mList.remove(user);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    });
                }
            });

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            AvatarTextImageView avatar;
            TextView name;
            Button remove;

            MyViewHolder(View itemView) {
                super(itemView);
                avatar = (AvatarTextImageView) itemView.findViewById(R.id.avatar);
                name = (TextView) itemView.findViewById(R.id.user_name);
                remove = (Button) itemView.findViewById(R.id.btn_remove);
            }
        }
    }
}
