/*
 * List item that shows one receipt's author, avatar, text, date, attachment marker and, for
 * non-senders, its grade or return reason. setReceipt binds the data and the flags. setTaskStatus
 * and setToDetail must be called before it, because the arrow's visibility is decided there, while
 * the click listener reads the same fields at tap time. Tapping the item opens
 * ReceiptDetailActivity unless taskStatus is 5 or detail opening is turned off; tapping the avatar
 * opens the author's profile.
 */
package cn.com.peltevel.fiberhome.moudle.party.task.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiInfoDetailActivity;
import cn.com.peltevel.fiberhome.util.BaseUtils;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;

public class ReceiptView extends FrameLayout {

    public ReceiptView(Context context) {
        super(context);
        init(context);
    }

    public ReceiptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReceiptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private ImageView headIV;
    private TextView userNameTV,dateTV,receiptDesTV;
    private View attachFlag;
    private TextView returnReasonTV;
    private View scoreResultView;
    private TextView scoreLevelTV ;
    private ImageView scoreImg ;
    private View arrow;

    /**
     * Inflates item_receipt into this FrameLayout and looks up its children once. The listeners
     * read receipt, taskStatus, isSender and isToDetail when tapped, not when set.
     */
    private void init(final Context context){
        inflate(context, R.layout.item_receipt, this);
        headIV = (ImageView) findViewById(R.id.user_head);
        userNameTV = (TextView) findViewById(R.id.user_name);
        dateTV = (TextView) findViewById(R.id.date);
        receiptDesTV= (TextView) findViewById(R.id.receipt_des);
        attachFlag = findViewById(R.id.attachment_flag);
        returnReasonTV = (TextView) findViewById(R.id.return_txt);
        scoreResultView = findViewById(R.id.scoreresult_layout);
        scoreImg = (ImageView) findViewById(R.id.img);
        scoreLevelTV = (TextView) findViewById(R.id.score_level);
        arrow = findViewById(R.id.arrow);  // 箭头
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same condition as the arrow in setReceipt, so the arrow shows exactly when a tap
                // will open the detail screen.
                if(receipt!=null && taskStatus!= 5 && isToDetail){
                    ReceiptDetailActivity.toActivity(context, receipt,isSender,taskStatus);
                }
            }
        });
        headIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receipt != null) {
                    QuanZiInfoDetailActivity.into(getContext(), receipt.userid);
                }
            }
        });
    }

    /**
     * Defaults to true, so items open details unless a caller turns this off.
     */
    private boolean isToDetail = true;
    public void setToDetail(boolean toDetail) {
        isToDetail = toDetail;
    }

    private int taskStatus;
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    private Receipt receipt;
    private boolean isSender;
    /**
     * Builds the avatar URL with ResServer and loads it through Glide as a circle, with a default
     * image until it loads.
     */
    public void setReceipt(Receipt receipt,boolean isSender) {
        this.receipt = receipt;
        this.isSender = isSender;
        if(receipt!=null){
            if (receipt.isSelfReceipt()) {
                userNameTV.setText("我");
            } else {
                userNameTV.setText(receipt.username);
            }
            Glide.with(getContext()).load(ResServer.getUserHeadThumbnail(receipt.txpic)).placeholder(R.drawable.default_touxiang).bitmapTransform(new GlideCircleTransform(getContext())).into(headIV);
            receiptDesTV.setText(receipt.replycontent);
            dateTV.setText(DateUtil.toCommentTime(receipt.createdate));
            attachFlag.setVisibility(receipt.attachcount > 0 ? View.VISIBLE : View.GONE);
            // Both result areas are reset first, so a view reused for another receipt does not
            // keep the previous receipt's grade or reason.
            returnReasonTV.setVisibility(View.GONE);
            scoreResultView.setVisibility(View.GONE);
            // Senders never see a grade or reason in the list. For others a grade wins over a
            // return reason, and if both are empty both stay hidden.
            if (!isSender) {
                if (!TextUtils.isEmpty(receipt.level)) {  //优秀 杰出 等
                    returnReasonTV.setVisibility(View.GONE);
                    scoreResultView.setVisibility(View.VISIBLE);
                    // A count above 1 uses the orange icon repeated via BitmapUtil.createRepeater;
                    // 1 or less shows one gray icon.
                    int count = receipt.getLevelCount();
                    if(count>1){
                        Bitmap bitmap = BaseUtils.drawableToBitmap(getResources().getDrawable(R.drawable.ic_orage_03));
                        Bitmap repeat=  BitmapUtil.createRepeater(count,bitmap);
                        scoreImg.setImageBitmap(repeat);
                    }else{
                        scoreImg.setImageResource(R.drawable.ic_gray_03);
                    }
                    scoreLevelTV.setText(receipt.level);
                } else if (!TextUtils.isEmpty(receipt.returnreason)) {
                    returnReasonTV.setVisibility(View.VISIBLE);
                    scoreResultView.setVisibility(View.GONE);
                    returnReasonTV.setText("退回原因：" + receipt.returnreason);
                }
            }

            if(taskStatus!= 5 && isToDetail) {
                arrow.setVisibility(View.VISIBLE);
            }else {
                arrow.setVisibility(View.INVISIBLE);
            }
        } else {
            // A null receipt only hides the arrow; text and images from an earlier bind remain as
            // they were.
            arrow.setVisibility(View.INVISIBLE);
        }

    }
}
