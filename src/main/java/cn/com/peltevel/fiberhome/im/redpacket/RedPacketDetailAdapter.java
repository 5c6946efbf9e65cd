/*
 * Binds each RedPacketListBean to an item_redpacket_detail row: time, user name, count followed by
 * the points label, and a circular avatar loaded through Glide. BaseQuickAdapter receives the data
 * list in the constructor and calls convert for each row.
 */
package cn.com.peltevel.fiberhome.im.redpacket;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.bean.RedPacketListBean;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包领取详情
 */
public class RedPacketDetailAdapter extends BaseQuickAdapter<RedPacketListBean, BaseViewHolder> {

    private ArrayList<RedPacketListBean> mList = new ArrayList<>();
    private Context mContext;

    /**
     * As annotated, data may be null; the Context is kept for Glide and for the circle transform.
     */
    public RedPacketDetailAdapter(@Nullable List<RedPacketListBean> data, Context context) {
        super(R.layout.item_redpacket_detail, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RedPacketListBean item) {
        // Prefixing "" turns the time value into its plain string form, with no date formatting
        // applied.
        helper.setText(R.id.tv_time, "" + item.getTime());
        helper.setText(R.id.tv_name, item.getUserName());
        // For example, a count of 20 renders as "20积分".
        helper.setText(R.id.tv_count, item.getCount() + "积分");
        // Disk caching is off for avatars; the default avatar shows as placeholder during the
        // load, and the image is cropped and made circular like the header avatar.
        Glide.with(mContext).load(item.getUserAvatar()).centerCrop().placeholder(R.drawable.img_defaultavatar).diskCacheStrategy(DiskCacheStrategy.NONE).bitmapTransform(new GlideCircleTransform(mContext)).crossFade().into((ImageView) helper.getView(R.id.iv_avatar));

    }

}
