/*
 * Binds receipt rows showing the replier's name, reply text, avatar, attachment marker, a score
 * level drawn as repeated icons, a return reason and a detail arrow. setParams supplies the flags
 * used for the arrow. Until it is called, isNeedReceipt is false, so every arrow is invisible.
 */
package cn.com.peltevel.fiberhome.moudle.party.partyroom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.party.task.receipt.Receipt;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class PartyTaskDetailAdapter extends BaseQuickAdapter<Receipt, BaseViewHolder> {


    private Context context;
    private boolean isNeedReceipt;
    private boolean isSender;
    private int isStop;

    public PartyTaskDetailAdapter(Context context) {
        super(R.layout.layout_receipt_item);
        this.context = context;
    }

    /**
     * Affects rows bound after the call; rows already on screen change only when rebound.
     */
    public void setParams(boolean isNeedReceipt, boolean isSender, int isStop) {
        this.isNeedReceipt = isNeedReceipt;
        this.isSender = isSender;
        this.isStop = isStop;
    }

    @Override
    protected void convert(BaseViewHolder helper, Receipt item) {
        setData(helper, item);
    }

    private void setData(BaseViewHolder helper, Receipt item) {
        helper.setText(R.id.user_name, item.username);
        helper.setText(R.id.receipt_des, item.replycontent);

        AvatarTextImageView myIcon = (AvatarTextImageView) helper.getView(R.id.user_head);
        myIcon.setImage(mContext,
                ResServer.getUserHeadThumbnail(item.txpic),
                R.drawable.ic_default_avatar,
                4, item.username, 14);

        // The return text and score layout are reset to GONE first so a reused holder never keeps
        // the previous receipt's state.
        helper.getView(R.id.attachment_flag).setVisibility(item.attachcount > 0 ? View.VISIBLE : View.GONE);
        helper.getView(R.id.return_txt).setVisibility(View.GONE);
        helper.getView(R.id.scoreresult_layout).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.level)) {
            helper.getView(R.id.scoreresult_layout).setVisibility(View.VISIBLE);
            int count = item.getLevelCount();
            // With a level count above 1, the image is built by createRepeater from the count and
            // the orange icon, e.g. a count of 3 is passed as 3. A count of 1 or less shows the
            // single gray icon.
            if (count > 1) {
                Bitmap bitmap = BaseUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_orage_03));
                ((ImageView) helper.getView(R.id.img)).setImageBitmap(BitmapUtil.createRepeater(count, bitmap));
            } else {
                ((ImageView) helper.getView(R.id.img)).setImageResource(R.drawable.ic_gray_03);
            }
            helper.setText(R.id.score_level, item.level);
        } else {
            helper.getView(R.id.scoreresult_layout).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.returnreason)) {
            helper.getView(R.id.return_txt).setVisibility(View.VISIBLE);
            // A return reason hides the score layout even when a level was set above.
            helper.getView(R.id.scoreresult_layout).setVisibility(View.GONE);
            helper.setText(R.id.return_txt, "退回原因：" + item.returnreason);
        } else {
            helper.getView(R.id.return_txt).setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so row text stays aligned whether or
        // not the arrow shows.
        if (isStop == 1 || !isNeedReceipt) {
            helper.getView(R.id.arrow).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.arrow).setVisibility(View.VISIBLE);
        }
    }
}
