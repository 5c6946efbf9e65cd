/*
 * Binds one NewInfo video item into a large-card list row. initView looks up the child views once
 * and wires the clicks. setData fills the title, description, source, counts, thumbnail, badges
 * and font sizes from the item. Either click opens InfoDetailsActivity, then 500 ms later counts a
 * view, marks the item viewed and redraws the row if it still shows that item. The newInfo field
 * is the state shared by binding and both click paths.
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
import cn.com.peltevel.fiberhome.moudle.mainpage.MainPageUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.util.BitmapUtil;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.fiberhome.util.VideoUtils;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class VideoBigHolder extends BaseInfoViewHolder<NewInfo> {

    private ImageView videoPlaceHolderImg;
    private TextView videoTitleTV;
    private TextView videoDescriptionTV;
    private TextView infoUnitTV;
    private TextView infoReadNumTV;
    private TextView infoCommentTV;
    private TextView videoCategoryTV;
    private TextView videoSizeTV;
    private TextView videoDurationTV;

    /**
     * Item currently bound. Click paths compare it by identity with the item they captured before
     * redrawing.
     */
    private NewInfo newInfo;
    private ImageView specifyFlag;
    private ImageView img_study_flag;

    public VideoBigHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_videobig);
    }


    /**
     * The play button starts full-screen playback, while the text area and the thumbnail both open
     * the detail page. Listeners read newInfo at click time, so they act on the item bound last.
     */
    @Override
    protected void initView() {
        videoPlaceHolderImg = (ImageView) findViewById(R.id.video_placeholder);
        videoTitleTV = (TextView) findViewById(R.id.video_title);
        videoDescriptionTV = (TextView) findViewById(R.id.video_des);
        infoUnitTV = (TextView) findViewById(R.id.info_unit);
        infoReadNumTV = (TextView) findViewById(R.id.info_readnum);
        infoCommentTV = (TextView) findViewById(R.id.info_comment);
        videoCategoryTV = (TextView) findViewById(R.id.video_category);
        videoSizeTV = (TextView) findViewById(R.id.video_size);
        videoDurationTV = (TextView) findViewById(R.id.video_duration);
        findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenPlay();
            }
        });
        findViewById(R.id.info_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetatil();
            }
        });
        videoPlaceHolderImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDetatil();
            }
        });
        specifyFlag = (ImageView) findViewById(R.id.iv_flag);
        img_study_flag = (ImageView) findViewById(R.id.img_study_flag);
    }

    @Override
    protected void setData(final NewInfo data) {
        this.newInfo = data;
        videoTitleTV.setText(data.title);
        // Both branches set a color (viewed #999999, unviewed #333333), so a recycled row never
        // keeps the previous item's title color.
        if(newInfo.isView){
            videoTitleTV.setTextColor(Color.parseColor("#999999"));
        }else {
            videoTitleTV.setTextColor(Color.parseColor("#333333"));
        }
        if (!TextUtils.isEmpty(data.digest)) {
            videoDescriptionTV.setText(data.digest);
            videoDescriptionTV.setVisibility(View.VISIBLE);
        } else {
            videoDescriptionTV.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(newInfo.source)) {
            // Only the text before the first em dash is shown: "A—B" displays "A", and a source
            // with no dash displays whole.
            String[] infoSource = newInfo.source.split("—");
            infoUnitTV.setText(infoSource[0]);
        } else {
            infoUnitTV.setText("");
        }

        //阅读数
        infoReadNumTV.setText(String.format("%1s阅读", MainPageUtils.getDisplayNumber(newInfo.pviews)));
        //评论数
        infoCommentTV.setText(String.format("%1s评论", MainPageUtils.getDisplayNumber(newInfo.commentCount)));
        //判断是否有评论权限
        infoCommentTV.setVisibility(data.isComment?View.VISIBLE:View.GONE);

        if (TextUtils.isEmpty(data.categoryName)) {
            videoCategoryTV.setVisibility(View.GONE);
        } else {
            videoCategoryTV.setVisibility(View.VISIBLE);
            videoCategoryTV.setText(data.categoryName);
        }


        // The BitmapUtil result only decides whether to load. The request is built from the same
        // first titleImage entry through ResServer, with the flag true when the session has no
        // company info, and Servers.newsRight appended.
        String url = "";
        if (data.titleImage != null && (data.titleImage.size() > 0)) {
            url = BitmapUtil.getBitmapUrl(data.titleImage.get(0));
        }
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).
                    load(ResServer.getAbsResUrl(data.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsRight)
                    .centerCrop()
                    .placeholder(cn.com.peltevel.R.drawable.default_banner)
                    .crossFade()
                    .transform(new GlideRoundTransform(getContext(), 4))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(videoPlaceHolderImg);
        } else {
            // Clearing cancels a load still pending from an earlier binding, so it cannot
            // overwrite the default banner set next.
            Glide.clear(videoPlaceHolderImg);
            videoPlaceHolderImg.setImageResource(cn.com.peltevel.R.drawable.default_banner);
        }

        // A non-positive size leaves the label visible but empty, whereas a non-positive duration
        // below hides its label.
        if (newInfo.videoSize > 0) {
            videoSizeTV.setText(VideoUtils.getVideoSizeFull(newInfo.videoSize));
        } else {
            videoSizeTV.setText("");
        }

        if (newInfo.videoTime > 0) {
            videoDurationTV.setVisibility(View.VISIBLE);
            videoDurationTV.setText(VideoUtils.formatVideoDur(newInfo.videoTime));
        } else {
            videoDurationTV.setVisibility(View.GONE);
            videoDurationTV.setText("");
        }

        // Made visible first because the final else may have hidden it on an earlier binding.
        // Checks run in priority order: type 4, then 100 or more views (99 falls through), then a
        // createDate accepted by isToDayInfo; otherwise the badge is hidden.
        specifyFlag.setVisibility(View.VISIBLE);
        if (newInfo.type == 4) {
            // Overrides the isComment visibility set above, so type 4 items never show the comment
            // count.
            infoCommentTV.setVisibility(View.GONE);
            specifyFlag.setImageResource(R.drawable.zhuanti);
        } else if (newInfo.pviews >= 100) {
            specifyFlag.setImageResource(R.drawable.tip_hot);
        } else if (newInfo.createDate != null && isToDayInfo(newInfo.createDate)) {
            specifyFlag.setImageResource(R.drawable.tip_new);
        } else {
            specifyFlag.setVisibility(View.GONE);
        }

        // 0 hides the badge, and 1 and 2 pick one of two icons. Any other non-zero value shows the
        // view with the image it already held.
        if(newInfo.isRequired != 0){
            img_study_flag.setVisibility(View.VISIBLE);
            if(newInfo.isRequired == 1){
                img_study_flag.setImageResource(R.drawable.ic_xuanxiu);
            }else if(newInfo.isRequired == 2){
                img_study_flag.setImageResource(R.drawable.ic_bixiu);
            }
        }else{
            img_study_flag.setVisibility(View.GONE);
        }

        // Runs on every binding, including the redraw after a click, so the current font setting
        // is always reapplied.
        ajustFontSize();
    }

    /**
     * The captured item is updated even if the row was rebound during the 500 ms delay. The row is
     * redrawn only when it still shows that same object, so another item's data is not replaced on
     * screen.
     */
    private void fullScreenPlay() {
        InfoDetailsActivity.toFullScreenVideoActivity(getContext(), this.newInfo);
        final NewInfo clickedInfo = newInfo;
        BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
            @Override
            public void run() {
                clickedInfo.pviews++;
                clickedInfo.isView = true;
                if (VideoBigHolder.this.newInfo == clickedInfo) {
                    setData(clickedInfo);
                }
            }
        },500);

    }

    /**
     * Sends the item id, the holder's position, the atlas flag, the category id and a fixed type
     * of 3. It then applies the same delayed, guarded view update as fullScreenPlay.
     */
    private void toDetatil() {
        Bundle bundle = new Bundle();
        bundle.putString("newsId", newInfo.id);
        bundle.putInt("position", position);
        bundle.putBoolean("isAtlas", newInfo.isAtlas);
        bundle.putString("categoryid", newInfo.categoryId);
        bundle.putInt("type", 3);
        IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
        final NewInfo clickedInfo = newInfo;
        BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
            @Override
            public void run() {
                clickedInfo.pviews++;
                clickedInfo.isView = true;
                if (VideoBigHolder.this.newInfo == clickedInfo) {
                    setData(clickedInfo);
                }
            }
        },500);
    }

    /**
     * Font modes 1 to 5 set the title to 16, 18, 24, 30 or 36 sp, and the other text to 11, 12,
     * then 13 sp from mode 3 up. Other modes change nothing. Category, size and duration labels
     * are never resized.
     */
    private void ajustFontSize() {
        int sizeMode = FontSizeManager.getIns().getFontSize();
        switch (sizeMode) {
            case 1:
                videoTitleTV.setTextSize(16f);
                videoDescriptionTV.setTextSize(11f);
                infoUnitTV.setTextSize(11f);
                infoCommentTV.setTextSize(11f);
                infoReadNumTV.setTextSize(11f);
                break;
            case 2:
                videoTitleTV.setTextSize(18f);
                videoDescriptionTV.setTextSize(12f);
                infoUnitTV.setTextSize(12f);
                infoCommentTV.setTextSize(12f);
                infoReadNumTV.setTextSize(12f);
                break;
            case 3:
                videoTitleTV.setTextSize(24f);
                videoDescriptionTV.setTextSize(13f);
                infoUnitTV.setTextSize(13f);
                infoCommentTV.setTextSize(13f);
                infoReadNumTV.setTextSize(13f);
                break;
            case 4:
                videoTitleTV.setTextSize(30f);
                videoDescriptionTV.setTextSize(13f);
                infoUnitTV.setTextSize(13f);
                infoCommentTV.setTextSize(13f);
                infoReadNumTV.setTextSize(13f);
                break;
            case 5:
                videoTitleTV.setTextSize(36f);
                videoDescriptionTV.setTextSize(13f);
                infoUnitTV.setTextSize(13f);
                infoCommentTV.setTextSize(13f);
                infoReadNumTV.setTextSize(13f);
                break;
        }
    }

}
