/*
 * Binds a followed row whose content depends on type. Type 2 shows the follower count and an icon
 * and opens TopicActivity on tap; type 3 shows a remark and a user head thumbnail, passing
 * item.name to the avatar view. The button follows through FollowUtils.followType, and a
 * long-press unfollows through FollowUtils.cancelFollow. Both callbacks flip item.isfollow and ask
 * the shared adapter to redraw, so setData runs again and setFollowStatus repaints the button.
 */
package cn.com.peltevel.fiberhome.moudle.knowledge.follow;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.view.CommonDialog;
import cn.com.peltevel.fiberhome.common.view.RecyclerView.BaseHolder;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.MyFollowListResponse.Follow;
import cn.com.peltevel.fiberhome.moudle.knowledge.TopicActivity;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

public class FollowTopicAndUserItemHolder extends BaseHolder<Follow> {

    private boolean isMyHelp;

    /**
     * Fixed at construction; only 2 and 3 are handled, and any other value leaves the lower text,
     * the image and the tap action untouched.
     */
    private int type;

    private LinearLayout ll_follow;
    private AvatarTextImageView iv_icon;
    private TextView tv_up;
    private TextView tv_down;
    private Button bt_follow;
    private CommonDialog commonDialog;
    private TopicAndUserFragment.MyAdapter myAdapter;
    /**
     * Holds whichever image field setData picked for the current type; it is read again at the end
     * of the same setData call.
     */
    private String headUrl;

    public FollowTopicAndUserItemHolder(ViewGroup parent, TopicAndUserFragment.MyAdapter myAdapter, int type, boolean isMyHelp) {
        super(parent, R.layout.item_follow_topic_user);

        this.isMyHelp = isMyHelp;

        this.myAdapter = myAdapter;
        this.type = type;

        ll_follow = $(R.id.ll_follow);
        iv_icon = $(R.id.iv_icon);
        tv_up = $(R.id.tv_up);
        tv_down = $(R.id.tv_down);
        bt_follow = $(R.id.bt_follow);

    }

    @Override
    public void setData(final Follow item) {
        tv_up.setText(item.name);
        // For values other than 2 or 3, headUrl keeps whatever the previous bind stored.
        if (type == 2) {
            tv_down.setText(item.follownum + "关注");
            headUrl = item.icon;
        } else if (type == 3) {
            tv_down.setText(item.remark);
            headUrl = item.txpic;
        }

        setFollowStatus(item.isfollow);

        bt_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow(item);
            }
        });

        ll_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    Intent intent = new Intent(getContext(), TopicActivity.class);
                    intent.putExtra("topicId", item.followid);
                    intent.putExtra("isMyHelp", isMyHelp);
                    ((MyFollowActivity) getContext()).startActivityForResult(intent, 100);
                } else if (type == 3) {
                }
            }
        });

        ll_follow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long-press, so the row tap does not also fire.
                popCancelDialog(item);
                return true;
            }
        });

        if (type == 2) {
            // Topic icons are resolved through getAbsResUrl and user heads through
            // getUserHeadThumbnail, both with ic_default_avatar as the fallback resource.
            iv_icon.setImage(getContext(), ResServer.getAbsResUrl(headUrl, false), R.drawable.ic_default_avatar, 6);
        } else if (type == 3) {
            iv_icon.setImage(getContext(), ResServer.getUserHeadThumbnail(headUrl), R.drawable.ic_default_avatar, 6, item.name,
                    14);
        }
    }

    /***
     * 关注
     */
    private void follow(final Follow item) {
        // Already-followed rows ignore the button; unfollowing goes only through the long-press
        // dialog.
        if (item.isfollow) {
            return;
        }
        // item.type must hold an integer string, or Integer.parseInt throws NumberFormatException
        // before any request is made.
        FollowUtils.followType(getContext(), item.followid, Integer.parseInt(item.type), bt_follow, false,
                new FollowUtils.OnFollowCallBack() {
                    @Override
                    public void callback(int position) {
                        // The value handed back is stored as item.id, which popCancelDialog later
                        // passes to cancelFollow, so a follow made here can be undone without
                        // reloading the list.
                        item.id = "" + position;
                        updateStatus(item);
                    }
                }, isMyHelp);

    }

    /***
     * 切换关注状态并刷新数据
     */
    private void updateStatus(Follow item) {
        // Toggles rather than sets, so each callback must match exactly one real state change;
        // notifyDataSetChanged rebinds every row, not just this one.
        item.isfollow = !item.isfollow;
        myAdapter.notifyDataSetChanged();
    }

    /***
     * 关注与非关注状态
     */
    private void setFollowStatus(boolean isfollow) {
        // Followed rows get a white background with grey "已关注"; otherwise the
        // selector_btn_blue_style drawable with white "+关注".
        if (isfollow) {
            bt_follow.setBackgroundColor(getContext().getResources().getColor(R.color.white));
            bt_follow.setTextColor(getContext().getResources().getColor(R.color.text_color_999999));
            bt_follow.setText("已关注");
        } else {
            bt_follow.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_btn_blue_style));
            bt_follow.setTextColor(getContext().getResources().getColor(R.color.white));
            bt_follow.setText("+关注");
        }
    }

    /***
     * 显示取消关注提示框
     */
    private void popCancelDialog(final Follow item) {
        commonDialog = CommonDialog.newIns(getContext()).setContentText("确定要取消关注？")
                .setContentGravity(Gravity.CENTER).setCancelText("取消").setComfirmText("确定").setCancelable(true)
                .setCanceledOnTouchOutside(true).show();

        commonDialog.setComfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item.id may be the value stored by follow(). On success the row flips back to
                // unfollowed through updateStatus and stays in the list.
                FollowUtils.cancelFollow(getContext(), item.followid, item.id, new FollowUtils.OnFollowCallBack() {
                    @Override
                    public void callback(int position) {
                        updateStatus(item);
                    }
                }, isMyHelp);
                // Dismissed as soon as the request is issued, not when it completes.
                commonDialog.dismiss();
            }
        });
    }

}
