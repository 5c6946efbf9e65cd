/*
 * Binds one NewInfo item into a large-image list row and opens the matching detail screen when the
 * row's root layout is tapped. setData stores the item, loads the title image or resets to a
 * default banner, and fills the title, source, counts and badges. It then applies the font size
 * setting. onItemClick picks an activity from the item's type, objectType and isAtlas. 500 ms
 * later it increments the read count, marks the item viewed and re-binds if this holder still
 * shows it.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BGTaskExecutors;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.magazine.NewMagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.MainPageUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.MyTextUtils;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * @Description:首页资讯item
 */
public class InfoImageBigHolder extends BaseInfoViewHolder<NewInfo> {

    private TextView titleTV;

    private TextView typeTV;

    private ImageView flagIV;

    private TextView readnumTV;

    private ImageView placeholderIV;

    private TextView commentTV;

    private NewInfo newInfo;

    private ImageView videoFlag;

    // 学习标志
    private ImageView img_study_flag;


    public InfoImageBigHolder(Context context, ViewGroup viewGroup) {
        super(context, viewGroup, R.layout.list_item_image);
    }

    @Override
    protected void initView() {
        titleTV = (TextView) findViewById(R.id.tv_title);
        typeTV = (TextView) findViewById(R.id.iv_type);
        readnumTV = (TextView) findViewById(R.id.item_read);
        commentTV = (TextView) findViewById(R.id.item_comment);
        flagIV = (ImageView) findViewById(R.id.iv_flag);
        videoFlag = (ImageView) findViewById(R.id.iv_video_flag);
        placeholderIV = (ImageView) findViewById(R.id.iv_iamge);
        // The whole root layout forwards taps to onItemClick, which here has no FontSizeManager
        // scaling check, unlike InfoHolder.
        findViewById(R.id.imag_root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick();
            }
        });
        img_study_flag = (ImageView) findViewById(R.id.img_study_flag);
    }

    @Override
    protected void setData(NewInfo object) {
        this.newInfo = object;
        // Every title image gets Servers.newsUp appended, GIFs included.
        if (object.titleImage != null && object.titleImage.size() > 0) {
            Glide.with(getContext())
                    .load(ResServer.getAbsResUrl(object.titleImage.get(0),
                            !UserSession.session().hasCompanyInfo()) + Servers.newsUp)
                    .centerCrop()
                    .placeholder(R.drawable.default_banner_middle)
                    .crossFade()
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(getContext(), 4)})
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(placeholderIV);
        } else {
            // With no image, Glide.clear cancels any request still pending for this recycled
            // ImageView, so that request cannot later replace the default banner.
            Glide.clear(placeholderIV);
            placeholderIV.setImageResource(R.drawable.default_banner_middle);
        }
        // Types 3 and 6 show the video flag and every other type hides it; this holder has no type
        // of its own.
        if (object.type == 3 || object.type == 6) {
            videoFlag.setVisibility(View.VISIBLE);
        } else {
            videoFlag.setVisibility(View.GONE);
        }

        if(object.isView){
            titleTV.setText(object.title);
            titleTV.setTextColor(Color.parseColor("#999999"));
        }else{
            titleTV.setText(object.title);
            titleTV.setTextColor(Color.parseColor("#333333"));
        }
        readnumTV.setText(String.format("%1s阅读", MainPageUtils.getDisplayNumber(object.pviews)));
        // Source is cut at the first em dash, e.g. "A—B" shows "A"; an empty source hides the
        // label rather than blanking it.
        if (!MyTextUtils.isEmpty(object.source)) {
            typeTV.setVisibility(View.VISIBLE);
            typeTV.setText(object.source.split("—")[0]);
        } else {
            typeTV.setVisibility(View.GONE);
        }
        if (object.isComment) {
            commentTV.setText(String.format("%1s评论", MainPageUtils.getDisplayNumber(object.commentCount)));
            commentTV.setVisibility(View.VISIBLE);
        } else {
            commentTV.setVisibility(View.GONE);
        }
        // The badge is set as the background. 100 or more views gives tip_hot before the date is
        // checked, e.g. pviews 100 on a same-day item still shows tip_hot. Otherwise a same-day
        // createDate gives tip_new, and with neither the badge is hidden. Type 4 gets no special
        // badge.
        flagIV.setVisibility(View.VISIBLE);
        if(object.pviews>=100){
            flagIV.setBackgroundResource(R.drawable.tip_hot);
        }else if(object.createDate!=null &&isToDayInfo(object.createDate)){
            flagIV.setBackgroundResource(R.drawable.tip_new);
        }else{
            flagIV.setVisibility(View.GONE);
        }

        // 0 hides the study badge and 1 and 2 choose their icons; any other nonzero value shows
        // the view with its previous image.
        if (object.isRequired == 0) {
            img_study_flag.setVisibility(View.GONE);
        } else {
            img_study_flag.setVisibility(View.VISIBLE);
            if (object.isRequired == 1) {// 选修
                img_study_flag.setImageResource(R.drawable.ic_xuanxiu);
            } else if (object.isRequired == 2) {// 必修
                img_study_flag.setImageResource(R.drawable.ic_bixiu);
            }
        }

        ajustFontSize();
    }

    @Override
    public void onItemClick() {
        // Same dispatch order as InfoHolder, except the item's own type is always what goes to
        // InfoDetailsActivity.
        if(newInfo.type == 1 && newInfo.objectType == 5){//电子期刊
            NewMagazineDetailActivity.startActivity(getContext(), newInfo.id);
        }else if (newInfo.type == 1 && newInfo.objectType == 4) {
            MagazineDetailActivity.startActivity(getContext(), newInfo.id, null, true);
        }else if (newInfo.type == 4) {//专题
            DepartmentActivity.toActivity(getContext(), newInfo.id);
        } else {//其他资讯
            Bundle bundle;
            // Atlas items of type 2 open OnlyAtlasActivity at picture 0; all others go to
            // InfoDetailsActivity with this row's position.
            if (newInfo.type == 2 && newInfo.isAtlas) {//图集资讯
                bundle = new Bundle();
                bundle.putString("newsId", newInfo.id);
                bundle.putInt("position", 0);
                bundle.putInt("position2", 0);
                bundle.putBoolean("isOpenFromTuJi", true);
                IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
            } else {//其他资讯
                bundle = new Bundle();
                bundle.putString("newsId", newInfo.id);
                bundle.putInt("position", position);
                bundle.putBoolean("isAtlas", newInfo.isAtlas);
                bundle.putString("categoryid", newInfo.categoryId);
                bundle.putInt("type", newInfo.type);
                IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
            }
        }
        // Captured so the delayed update reaches the tapped item even if this row is re-bound
        // within the 500 ms.
        final NewInfo clickedInfo = newInfo;
        BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
            @Override
            public void run() {
                clickedInfo.pviews++;
                // Every clicked item is marked viewed, topics and electronic journals included, so
                // its title turns grey on the next bind.
                clickedInfo.isView = true;
                // Re-binds only while the row still shows the clicked item; otherwise the change
                // appears when that item is next bound.
                if (InfoImageBigHolder.this.newInfo == clickedInfo) {
                    setData(clickedInfo);
                }
            }
        },500);
    }

    /**
     * 根据系统设置，调整界面文字信息
     */
    private void ajustFontSize() {
        // Maps font levels 1 to 5 onto fixed sp sizes, e.g. level 5 gives a 36 sp title and 13 sp
        // for source, reads and comments. The image stays visible at every level, and any other
        // value leaves sizes unchanged.
        int fontSize = FontSizeManager.getIns().getFontSize();
        switch (fontSize) {
            case 1:
                titleTV.setTextSize(16.0F);
                typeTV.setTextSize(11.0F);
                readnumTV.setTextSize(11.0F);
                commentTV.setTextSize(11.0F);
                break;
            // 标准
            case 2:
                titleTV.setTextSize(18.0F);
                typeTV.setTextSize(12.0F);
                readnumTV.setTextSize(12.0F);
                commentTV.setTextSize(12.0F);
                break;
            // 大
            case 3:
                titleTV.setTextSize(24.0F);
                typeTV.setTextSize(13.0F);
                readnumTV.setTextSize(13.0F);
                commentTV.setTextSize(13.0F);
                break;
            // 超大
            case 4:
                titleTV.setTextSize(30.0F);
                typeTV.setTextSize(13.0F);
                readnumTV.setTextSize(13.0F);
                commentTV.setTextSize(13.0F);
                break;
            // 特大
            case 5:
                titleTV.setTextSize(36.0F);
                typeTV.setTextSize(13.0F);
                readnumTV.setTextSize(13.0F);
                commentTV.setTextSize(13.0F);
                break;
            default:
                break;

        }
    }
}
