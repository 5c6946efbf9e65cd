/*
 * Shows the entries of a circle invitation as list rows. updateData replaces the whole backing
 * list and the status string. getView binds each entry to a rounded avatar, a name, an optional
 * reason and a selection icon. With status "0" the icon follows each entry's SELECTOR_TYPE, and a
 * tap calls back into the hosting InviteDetailsActivity, which flips the selection and pushes the
 * list back through updateData. With any other status the rows are drawn read-only.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.invite;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.response.InviteInfoResponse;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.ViewHolder;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends BaseAdapter {

    private Context context;
    private List<InviteInfoResponse.InviteInfo> listData;
    private String status;

    public InviteAdapter(Context context) {
        this.context = context;
        listData = new ArrayList<>();
    }

    /**
     * getCount is 0 until the first call here, so getView never runs before status is set. The
     * entries are copied into the adapter's own list, but the InviteInfo objects are shared with
     * the caller, so changes to their fields show up on the next redraw.
     */
    public void updateData(List<InviteInfoResponse.InviteInfo> data, String grouptype) {
        this.status = grouptype;
        listData.clear();
        listData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a reused convertView still carries the previous entry's enabled,
        // selected and visibility states. The setters below overwrite the states that each branch
        // touches.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_invite, null);
        }
        final LinearLayout item_invite = ViewHolder.get(convertView, R.id.item_invite);
        final ImageView iv_invite_head = ViewHolder.get(convertView, R.id.iv_invite_head);
        final TextView tv_invite_name = ViewHolder.get(convertView, R.id.tv_invite_name);
        final ImageView iv_invite_status = ViewHolder.get(convertView, R.id.iv_invite_status);
        final TextView tv_reason = ViewHolder.get(convertView, R.id.tv_cause);
        final View iv_divider_line = ViewHolder.get(convertView, R.id.iv_divider_line);
        // Only the last row hides its divider. With 3 entries, position 2 hides it and positions 0
        // and 1 show it.
        if (position == getCount() - 1) {
            iv_divider_line.setVisibility(View.GONE);
        } else {
            iv_divider_line.setVisibility(View.VISIBLE);
        }
        final InviteInfoResponse.InviteInfo inviteInfo = listData.get(position);


        // Loads the thumbnail built from txpic, cropped and rounded, with default_touxiang shown
        // until it arrives.
        Glide.with(context).load(ResServer.getUserHeadThumbnail(inviteInfo.txpic)).centerCrop()
                .placeholder(R.drawable.default_touxiang).diskCacheStrategy(DiskCacheStrategy.SOURCE).transform(new GlideRoundTransform(context, 100)).crossFade().into(iv_invite_head);


        tv_invite_name.setText(inviteInfo.name);
        if (TextUtils.isEmpty(inviteInfo.reason)) {
            tv_reason.setVisibility(View.GONE);
        } else {
            tv_reason.setVisibility(View.VISIBLE);
            tv_reason.setText(inviteInfo.reason);
        }
        // type is copied into a final local, so the icon's click handler sends the value this row
        // was drawn with.
        final int type = inviteInfo.SELECTOR_TYPE;

        if (status.equals("0")) {
            // 待处理
            iv_invite_status.setEnabled(true);
            // 1 shows the icon selected and 2 unselected. 3 disables the icon, which the activity
            // documents as already joined or unable to join.
            if (type == 1) {
                // 选中
                iv_invite_status.setSelected(true);
            } else if (type == 2) {
                iv_invite_status.setSelected(false);
            } else if (type == 3) {
                iv_invite_status.setEnabled(false);
            }
        } else {
            // 已处理,不可编辑
            iv_invite_status.setSelected(false);
            // For a processed invitation, the icon is enabled only when isconfirm is false. The
            // row itself is disabled.
            iv_invite_status.setEnabled(!inviteInfo.isconfirm);
            item_invite.setEnabled(false);
        }

        iv_invite_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail page of the invited user, with the id turned into a string.
                QuanZiInfoDetailActivity.into(context, inviteInfo.id + "");
            }
        });
        iv_invite_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status is read again at tap time, so taps do nothing once a new status other
                // than "0" has been set. The cast requires the adapter to have been built with an
                // InviteDetailsActivity as its context.
                if (status.equals("0")) {
                    ((InviteDetailsActivity) context).upView(inviteInfo.id, type);
                }

            }
        });
        return convertView;
    }


}
