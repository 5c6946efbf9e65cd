/*
 * Binds one NewInfo item into a list row inflated from list_item_info and routes a tap to one of
 * four screens by item type. initView caches the child views, and setData fills the image, title,
 * counts, source and badges, then applies the current font size. onItemClick opens a screen and
 * schedules a delayed update of the tapped item that raises its read count, marks it viewed and
 * calls setData again, but only while the row still shows that item.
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
import cn.com.peltevel.fiberhome.moudle.magazine.MagazineDetailActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.MainPageUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.mainpage.infodetail.InfoDetailsActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.fiberhome.moudle.zixun.OnlyAtlasActivity;
import cn.com.peltevel.fiberhome.util.IntentUtil;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 资讯新闻样式
 */
public class TaskInfoHolder extends BaseInfoViewHolder<NewInfo> {

    /**
     * 重要标记
     */
    private ImageView specifyFlag;
    /**
     * setData shows it for items of type 3 or 6 and hides it for all others, so the constructor's
     * type-based choice lasts only until the first bind.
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
     * Item from the latest setData call; onItemClick routes on it, and the delayed refresh
     * compares against it.
     */
    private NewInfo newInfo;

    private ViewGroup picLay;
    private ViewGroup textLay;
    /**
     * Holder type from the constructor; in onItemClick, 1 makes generic items open with type 3 in
     * place of the item's own type.
     */
    private int type;
    private ImageView img_study_flag;

    /**
     * 获取某个精确位置上的资讯新闻类型Holder
     *
     * @param context
     * @param parent
     * @param type
     */
    public TaskInfoHolder(Context context, ViewGroup parent, int type) {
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
        if (newInfo.type == 6 || newInfo.type == 3) {
            infoFlag.setVisibility(View.VISIBLE);
        } else {
            infoFlag.setVisibility(View.GONE);
        }
        String url = "";
        // Stays empty when the item has no title image; otherwise the first image path is made
        // absolute, and a non-GIF URL also gets Servers.newsRight appended.
        if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
            url = ResServer.getAbsResUrl(newInfo.titleImage.get(0), !UserSession.session().hasCompanyInfo());
            if (!url.endsWith(".gif"))
                url += Servers.newsRight;
        }
        Glide.with(getContext())
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.default_zixun)
                .crossFade()
                .transform(new GlideRoundTransform(getContext(), 4))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(infoPlaceHolderImg);
        infoTitleTV.setText(newInfo.title);
        // Viewed items get grey #999999 titles and unread ones #333333; the delayed click update
        // sets isView, so a tapped row turns grey when it rebinds.
        if (newInfo.isView) {
            infoTitleTV.setTextColor(Color.parseColor("#999999"));
        } else {
            infoTitleTV.setTextColor(Color.parseColor("#333333"));
        }
        infoCommentTV.setVisibility(newInfo.isComment ? View.VISIBLE : View.GONE);
        infoCommentTV.setText(String.format("%1s评论", MainPageUtils.getDisplayNumber(newInfo.commentCount)));
        infoReadNumTV.setText(String.format("%1s阅读", MainPageUtils.getDisplayNumber(newInfo.pviews)));

        if (!TextUtils.isEmpty(newInfo.source)) {
            // Only the text before the first "—" is shown, for example "A—B" shows "A"; a source
            // without "—" is shown whole.
            String[] str = newInfo.source.split("—");
            infoUnitTV.setText(str[0]);
        } else {
            infoUnitTV.setText("");
        }

        // Badges are tried in order: column for type 4, which also hides the comment count, then
        // hot at 100 or more reads, then new when created today, else hidden. An item with 99
        // reads reaches 100 through the click update and shows hot on the refresh.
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

        // 0 hides the study badge; 1 and 2 select its image, and any other nonzero value shows it
        // with the image left from an earlier bind.
        if (newInfo.isRequired != 0) {
            img_study_flag.setVisibility(View.VISIBLE);
            if (newInfo.isRequired == 1)
                img_study_flag.setImageResource(R.drawable.ic_xuanxiu);
            else if (newInfo.isRequired == 2)
                img_study_flag.setImageResource(R.drawable.ic_bixiu);
        } else {
            img_study_flag.setVisibility(View.GONE);
        }
        ajustFontSize();
    }

    /**
     * 调整字体及布局效果
     */
    private void ajustFontSize() {
        // Levels 1 to 3 keep the picture and 4 and 5 hide it; title sizes run 16, 18, 24, 30 and
        // 36 sp. A level outside 1 to 5 changes nothing, so the sizes from an earlier bind remain.
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                infoTitleTV.setTextSize(16);
                infoUnitTV.setTextSize(11);
                picLay.setVisibility(View.VISIBLE);
                infoCommentTV.setTextSize(11);
                infoReadNumTV.setTextSize(11);
                break;
            case 2:
                infoTitleTV.setTextSize(18);
                infoUnitTV.setTextSize(12);
                picLay.setVisibility(View.VISIBLE);
                infoCommentTV.setTextSize(12);
                infoReadNumTV.setTextSize(12);
                break;
            case 3:
                infoTitleTV.setTextSize(24);
                infoUnitTV.setTextSize(13);
                picLay.setVisibility(View.VISIBLE);
                infoCommentTV.setTextSize(13);
                infoReadNumTV.setTextSize(13);
                break;
            case 4:
                infoTitleTV.setTextSize(30);
                infoUnitTV.setTextSize(13);
                picLay.setVisibility(View.GONE);
                infoCommentTV.setTextSize(13);
                infoReadNumTV.setTextSize(13);
                break;
            case 5:
                infoTitleTV.setTextSize(36);
                infoUnitTV.setTextSize(13);
                picLay.setVisibility(View.GONE);
                infoCommentTV.setTextSize(13);
                infoReadNumTV.setTextSize(13);
                break;
        }
    }

    @Override
    public void onItemClick() {
        // Taps are ignored while FontSizeManager reports that scaling is in progress.
        if (!FontSizeManager.getIns().isScaling()) {
            // Routes are tried in order: magazine for type 1 with objectType 4, column for type 4,
            // single atlas for type 2 with isAtlas, then the generic detail screen. A type 1 item
            // with any other objectType falls through to the generic branch.
            if (newInfo.type == 1 && newInfo.objectType == 4) {//杂志
                MagazineDetailActivity.startActivity(getContext(), newInfo.id, null, true);
            } else if (newInfo.type == 4) {//专栏
                DepartmentActivity.toActivity(getContext(), newInfo.id);
            } else if (newInfo.type == 2 && newInfo.isAtlas) {//单个图集
                // The atlas screen gets 0 for both position keys and isOpenFromTuJi set to true.
                Bundle bundle = new Bundle();
                bundle.putString("newsId", newInfo.id);
                bundle.putInt("position", 0);
                bundle.putInt("position2", 0);
                bundle.putBoolean("isOpenFromTuJi", true);
                IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
            } else {//其他
                Bundle bundle = new Bundle();
                bundle.putString("newsId", newInfo.id);
                bundle.putInt("position", position);
                bundle.putBoolean("isAtlas", newInfo.isAtlas);
                bundle.putString("categoryid", newInfo.categoryId);
                if (type == 1)
                    bundle.putInt("type", 3);
                else
                    bundle.putInt("type", newInfo.type);
                IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
            }
            //延迟更新阅读数和已读状态并刷新显示
            final NewInfo clickedInfo = newInfo;
            // clickedInfo holds the tapped item's reference, so after the 500 ms delay the task
            // updates that item even if this row has been rebound to another one.
            BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                @Override
                public void run() {
                    // One read is counted locally; column items of type 4 keep their viewed state
                    // unchanged.
                    clickedInfo.pviews++;
                    if (clickedInfo.type != 4) {
                        clickedInfo.isView = true;
                    }
                    // Rebinds only if this holder still shows the tapped item; a row rebound to
                    // another item is left alone, though the tapped item's fields are still
                    // updated.
                    if (TaskInfoHolder.this.newInfo == clickedInfo) {
                        setData(clickedInfo);
                    }
                }
            }, 500);
        }
    }
}
