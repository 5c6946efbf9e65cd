/*
 * Binds one NewInfo item into a list row inflated from list_item_info and opens a detail screen
 * when the row is tapped. The constructor stores the holder type, initView caches the row's child
 * views, and each setData call applies the current font size setting, then fills the image, title,
 * counts, source and badges from the item. onItemClick works from the item saved by the latest
 * setData call, so a tap before any bind does nothing.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.model.Event;
import cn.com.peltevel.fiberhome.moudle.activity.detail.ActivityDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.MainPageUtils;
import cn.com.peltevel.fiberhome.moudle.order.OrderDetailInfoActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

/**
 * 资讯新闻样式
 */
public class TaskActivityInfoHolder extends BaseInfoViewHolder<NewInfo> {

    /**
     * 重要标记
     */
    private ImageView specifyFlag;
    /**
     * Small flag over the picture; its visibility depends on both the holder type given to the
     * constructor and the type of the bound item.
     */
    private ImageView infoFlag;
    /**
     * 占位图片
     */
    private ImageView infoPlaceHolderImg;
    /**
     * 标题
     */
    private TextView infoTitleTV;

    /**
     * 单位
     */
    private TextView infoUnitTV;
    /**
     * 阅读数
     */
    private TextView infoReadNumTV;
    /**
     * 评论数
     */
    private TextView infoCommentTV;
    /**
     * Item from the latest setData call; onItemClick reads it to build the detail screen extras.
     */
    private NewInfo newInfo;


    /**
     * Picture container; ajustFontSize shows it for font levels 1 to 3 and hides it for 4 and 5.
     */
    private ViewGroup picLay;
    private ViewGroup textLay;
    /**
     * Holder type passed to the constructor; 1 makes the flag visible for bound items whose type
     * is not 6.
     */
    private int type;
    private ImageView img_study_flag;

    /**
     * 获取某个精确位置上的资讯新闻类型Holder
     * @param context
     * @param parent
     * @param type
     */
    public TaskActivityInfoHolder(Context context, ViewGroup parent, int type) {
        // infoFlag is used right after super returns, so it has to be set by then; the view fields
        // have no initializers, so a value stored during super is not overwritten afterwards.
        super(context, parent, R.layout.list_item_info);
        this.type = type;
        if (type == 1) {
            infoFlag.setVisibility(View.VISIBLE);
        } else {
            infoFlag.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.flags_lay).setVisibility(View.GONE);
        infoPlaceHolderImg = (ImageView) findViewById(R.id.info_placeholder_iv);
        infoTitleTV = (TextView) findViewById(R.id.item_title);
        infoUnitTV = (TextView) findViewById(R.id.info_unit);
        infoReadNumTV = (TextView) findViewById(R.id.info_readnum);
        infoCommentTV = (TextView) findViewById(R.id.info_commentnum);
        specifyFlag = (ImageView) findViewById(R.id.iv_flag);
        infoFlag = (ImageView) findViewById(R.id.img_video_flag);

        picLay = (ViewGroup) findViewById(R.id.info_iv_layout);
        textLay = (ViewGroup) findViewById(R.id.text_lay);
        img_study_flag = (ImageView) findViewById(R.id.img_study_flag);
    }

    @Override
    protected void setData(NewInfo newInfo) {
        this.newInfo = newInfo;
        ajustFontSize();
        // Type 6 items hide the flag. Any other item type gets back the visibility chosen in the
        // constructor.
        if (newInfo.type == 6) {
            infoFlag.setVisibility(View.GONE);
        } else {
            infoFlag.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        }
        // Stays empty when the item has no title image; otherwise the first image path is made
        // absolute, passing true as the second argument when the session has no company info.
        String url = "";
        if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
            url = ResServer.getAbsResUrl(newInfo.titleImage.get(0), !UserSession.session().hasCompanyInfo());
            // Only non-GIF URLs get Servers.newsRight appended; a URL ending in .gif is loaded
            // unchanged.
            if (!url.endsWith(".gif"))
                url += Servers.newsRight;
        }
        Glide.with(getContext())
                .load(url)
                .centerCrop()
                .transform(new GlideRoundTransform(getContext(), 4))
                .placeholder(R.drawable.default_zixun)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(infoPlaceHolderImg);
        infoTitleTV.setText(newInfo.title);
        // Items already viewed get grey #999999 titles, unread ones dark #333333.
        if (newInfo.isView) {
            infoTitleTV.setTextColor(Color.parseColor("#999999"));
        } else {
            infoTitleTV.setTextColor(Color.parseColor("#333333"));
        }
        // The comment count shows only when the item allows comments; the badge branch below hides
        // it again for type 4.
        infoCommentTV.setVisibility(newInfo.isComment ? View.VISIBLE : View.GONE);
        infoCommentTV.setText(String.format("%1s评论", MainPageUtils.getDisplayNumber(newInfo.commentCount)));
        infoReadNumTV.setText(String.format("%1s阅读", MainPageUtils.getDisplayNumber(newInfo.pviews)));

        if (!TextUtils.isEmpty(newInfo.source)) {
            // Only the text before the first "—" is shown: "A—B" shows "A", a source with no "—"
            // is shown whole, and "—B" shows an empty string.
            String[] str = newInfo.source.split("—");
            infoUnitTV.setText(str[0]);
        } else {
            infoUnitTV.setText("");
        }
        // Badges are tried in order: column for type 4, hot at 100 or more reads, then new for
        // items created today; if none matches the badge is hidden. An item with 150 reads created
        // today therefore shows hot, not new.
        specifyFlag.setVisibility(View.VISIBLE);
        if (newInfo.type == 4) {//专栏
            infoCommentTV.setVisibility(View.GONE);
            specifyFlag.setImageResource(R.drawable.zhuanti);
        } else if (newInfo.pviews >= 100) {//100阅读为热
            specifyFlag.setImageResource(R.drawable.tip_hot);
        } else if (newInfo.createDate != null && isToDayInfo(newInfo.createDate)) {
            specifyFlag.setImageResource(R.drawable.tip_new);
        } else {
            specifyFlag.setVisibility(View.GONE);
        }

        // 0 hides the study badge; 1 and 2 pick one of two images, and any other nonzero value
        // shows the badge with whatever image it held from an earlier bind.
        if (newInfo.isRequired != 0) {
            img_study_flag.setVisibility(View.VISIBLE);
            if (newInfo.isRequired == 1)
                img_study_flag.setImageResource(R.drawable.ic_xuanxiu);
            else if (newInfo.isRequired == 2)
                img_study_flag.setImageResource(R.drawable.ic_bixiu);
        } else {
            img_study_flag.setVisibility(View.GONE);
        }
    }

    /**
     * 调整字体及布局效果
     */
    private void ajustFontSize() {
        // Font levels 1 to 5 set the title to 16, 18, 24, 30 or 36 sp and the smaller texts to 11,
        // 12 or 13 sp; a level outside that range changes nothing, so the views keep the sizes
        // they already had.
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                infoTitleTV.setTextSize(16);
                infoUnitTV.setTextSize(11);
                infoCommentTV.setTextSize(11);
                infoReadNumTV.setTextSize(11);
                picLay.setVisibility(View.VISIBLE);
                break;
            case 2:
                infoTitleTV.setTextSize(18);
                infoUnitTV.setTextSize(12);
                infoCommentTV.setTextSize(12);
                infoReadNumTV.setTextSize(12);
                picLay.setVisibility(View.VISIBLE);
                break;
            case 3:
                infoTitleTV.setTextSize(24);
                infoUnitTV.setTextSize(13);
                infoCommentTV.setTextSize(13);
                infoReadNumTV.setTextSize(13);
                picLay.setVisibility(View.VISIBLE);
                break;
            case 4:
                infoTitleTV.setTextSize(30);
                infoUnitTV.setTextSize(13);
                infoCommentTV.setTextSize(13);
                infoReadNumTV.setTextSize(13);
                picLay.setVisibility(View.GONE);
                break;
            case 5:
                infoTitleTV.setTextSize(36);
                infoUnitTV.setTextSize(13);
                infoCommentTV.setTextSize(13);
                infoReadNumTV.setTextSize(13);
                picLay.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick() {
        // Null until the first setData call, so a tap on an unbound row is ignored.
        if (newInfo != null) {
            // PushEvent(11) goes to the default EventBus before either detail screen starts, so it
            // is posted on every tap of a bound row.
            EventBus.getDefault().post(new Event.PushEvent(11));
            // Type 7 items open OrderDetailInfoActivity and all others ActivityDetailInfoActivity;
            // both get the item id and type as strings under "activityId" and "typeid".
            if (newInfo.type == 7) {
                Intent intent = new Intent(getContext(), OrderDetailInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("activityId", String.valueOf(newInfo.id));
                b.putString("typeid", String.valueOf(newInfo.type));
                intent.putExtras(b);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), ActivityDetailInfoActivity.class);
                Bundle b = new Bundle();
                b.putString("activityId", String.valueOf(newInfo.id));
                b.putString("typeid", String.valueOf(newInfo.type));
                intent.putExtras(b);
                getContext().startActivity(intent);
            }
        }
    }
}
