/*
 * Shows two NewInfo video items side by side in one list row. initView caches both columns' views
 * and sends a tap on either column to onVideoClick. onVideoClick opens InfoDetailsActivity for
 * that item and, 500 ms later, counts a view, marks the item viewed and redraws the row through
 * setData. setData fills each column the same way: title color, description, thumbnail and badge,
 * followed by font sizes. The twoVideo field is the state that the click handlers and the redraw
 * share.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.IntentUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class VideoTwoHolder extends BaseInfoViewHolder<VideoTwoHolder.TwoVideo> {

    private ImageView videoPlaceHolder1;
    private ImageView videoPlaceHolder2;

    private TextView infoTitle1;
    private TextView infoTitle2;

    private TextView infoDes1;
    private TextView infoDes2;

    private ImageView flagIV1;
    private ImageView flagIV2;

    /**
     * Pair currently shown. It is null until the first setData, which is why both click handlers
     * check it before use.
     */
    private TwoVideo twoVideo;


    public VideoTwoHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_videotwo);
    }


    @Override
    protected void initView() {
        videoPlaceHolder1 = (ImageView) findViewById(R.id.video_1_placeholder);
        videoPlaceHolder2 = (ImageView) findViewById(R.id.video_2_placeholder);

        infoTitle1 = (TextView) findViewById(R.id.info_title1);
        infoTitle2 = (TextView) findViewById(R.id.info_title2);

        infoDes1 = (TextView) findViewById(R.id.info_des1);
        infoDes2 = (TextView) findViewById(R.id.info_des2);

        flagIV1 = (ImageView) findViewById(R.id.info_flag1);
        flagIV2 = (ImageView) findViewById(R.id.info_flag2);

        findViewById(R.id.video_1_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (twoVideo!=null&&twoVideo.firstVideo !=null){
                    onVideoClick(twoVideo.firstVideo);
                }
            }
        });
        findViewById(R.id.video_2_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (twoVideo!=null&& twoVideo.secondVideo!=null){
                    onVideoClick(twoVideo.secondVideo);
                }

            }
        });
    }

    @Override
    protected void setData(TwoVideo data) {
        // firstVideo and secondVideo are both used without a null check, so each must be set when
        // a pair is bound.
        this.twoVideo = data;
        infoTitle1.setText(data.firstVideo.title);
        // Both branches set a color (viewed #bbbbbb, unviewed #333333), so a recycled row never
        // keeps an old title color.
        if(data.firstVideo.isView){
            infoTitle1.setTextColor(Color.parseColor("#bbbbbb"));
        }else {
            infoTitle1.setTextColor(Color.parseColor("#333333"));
        }
        infoTitle2.setText(data.secondVideo.title);
        if(data.secondVideo.isView){
            infoTitle2.setTextColor(Color.parseColor("#bbbbbb"));
        }else {
            infoTitle2.setTextColor(Color.parseColor("#333333"));
        }

        if (!TextUtils.isEmpty(data.firstVideo.digest)) {
            infoDes1.setText(data.firstVideo.digest);
            infoDes1.setVisibility(View.VISIBLE);
        } else {
            infoDes1.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.secondVideo.digest)) {
            infoDes2.setText(data.secondVideo.digest);
            infoDes2.setVisibility(View.VISIBLE);
        } else {
            infoDes2.setVisibility(View.GONE);
        }

        // Loads the first titleImage entry through ResServer, with the flag true when the session
        // has no company info and Servers.newsRight appended. Unlike the big card, no rounding
        // transform is applied, and default_zixun is the placeholder.
        if (data.firstVideo.titleImage != null && (data.firstVideo.titleImage.size() > 0)) {
            Glide.with(getContext()).
                    load(ResServer.getAbsResUrl(data.firstVideo.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsRight)
                    .centerCrop()
                    .placeholder(cn.com.peltevel.R.drawable.default_zixun)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(videoPlaceHolder1);
        } else {
            // Clearing cancels a load pending from an earlier binding, so it cannot replace the
            // default image.
            Glide.clear(videoPlaceHolder1);
            videoPlaceHolder1.setImageResource(cn.com.peltevel.R.drawable.default_zixun);
        }

        if (data.secondVideo.titleImage != null && (data.secondVideo.titleImage.size() > 0)) {
            Glide.with(getContext()).
                    load(ResServer.getAbsResUrl(data.secondVideo.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsRight)
                    .centerCrop()
                    .placeholder(cn.com.peltevel.R.drawable.default_zixun)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(videoPlaceHolder2);
        } else {
            Glide.clear(videoPlaceHolder2);
            videoPlaceHolder2.setImageResource(cn.com.peltevel.R.drawable.default_zixun);
        }

        // Priority is type 4, then 100 or more views, then a createDate accepted by isToDayInfo.
        // Badges are set as backgrounds, and the fallback is transparent rather than hidden, so
        // the view keeps its space.
        if (data.firstVideo.type == 4) {
            flagIV1.setBackgroundResource(R.drawable.zhuanti);
        } else if (data.firstVideo.pviews >= 100) {
            flagIV1.setBackgroundResource(R.drawable.tip_hot);
        } else if (data.firstVideo.createDate != null) {
            if (isToDayInfo(data.firstVideo.createDate)) {
                flagIV1.setBackgroundResource(R.drawable.tip_new);
            } else {
                flagIV1.setBackgroundResource(android.R.color.transparent);
            }
        } else {
            flagIV1.setBackgroundResource(android.R.color.transparent);
        }

        // Same order as the first column. For example, a type 4 item with 500 views still gets the
        // zhuanti badge.
        if (data.secondVideo.type == 4) {
            flagIV2.setBackgroundResource(R.drawable.zhuanti);
        } else if (data.secondVideo.pviews >= 100) {
            flagIV2.setBackgroundResource(R.drawable.tip_hot);
        } else if (data.secondVideo.createDate != null) {
            if (isToDayInfo(data.secondVideo.createDate)) {
                flagIV2.setBackgroundResource(R.drawable.tip_new);
            } else {
                flagIV2.setBackgroundResource(android.R.color.transparent);
            }
        } else {
            flagIV2.setBackgroundResource(android.R.color.transparent);
        }
        ajustFontSize();
    }


    /**
     * Both columns send the row's single position along with the tapped item's id, atlas flag,
     * category id and a fixed type of 3. After 500 ms on the main thread, it updates the tapped
     * item and redraws whichever pair the holder holds at that moment.
     */
    private void onVideoClick(final NewInfo newInfo){
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newInfo.id);
        bundle.putInt("position", position);
        bundle.putBoolean("isAtlas", newInfo.isAtlas);
        bundle.putString("categoryid", newInfo.categoryId);
        bundle.putInt("type", 3);
        IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
        BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
            @Override
            public void run() {
                newInfo.pviews++;
                newInfo.isView = true;
                setData( twoVideo);
            }
        },500);
    }


    /**
     * Font modes 1 to 5 set both titles to 16, 18, 24, 30 or 36 sp and both descriptions to 11,
     * 12, then 13 sp. Other modes leave the sizes unchanged.
     */
    private void ajustFontSize() {
        int sizeMode = FontSizeManager.getIns().getFontSize();
        switch (sizeMode) {
            case 1:
                infoTitle1.setTextSize(16f);
                infoTitle2.setTextSize(16f);
                infoDes1.setTextSize(11f);
                infoDes2.setTextSize(11f);
                break;
            case 2:
                infoTitle1.setTextSize(18f);
                infoTitle2.setTextSize(18f);
                infoDes1.setTextSize(12f);
                infoDes2.setTextSize(12f);
                break;
            case 3:
                infoTitle1.setTextSize(24f);
                infoTitle2.setTextSize(24f);
                infoDes1.setTextSize(13f);
                infoDes2.setTextSize(13f);
                break;
            case 4:
                infoTitle1.setTextSize(30f);
                infoTitle2.setTextSize(30f);
                infoDes1.setTextSize(13f);
                infoDes2.setTextSize(13f);
                break;
            case 5:
                infoTitle1.setTextSize(36f);
                infoTitle2.setTextSize(36f);
                infoDes1.setTextSize(13f);
                infoDes2.setTextSize(13f);
                break;
        }
    }

    /**
     * Groups the two items shown in one row. Both fields must be set before the pair reaches
     * setData.
     */
    public static class TwoVideo {
        public NewInfo firstVideo;
        public NewInfo secondVideo;
    }


}
