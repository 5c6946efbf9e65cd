/*
 * Binds one NewInfo item into a list row with a thumbnail, title, source, read and comment counts
 * and badges, and opens the matching detail screen when tapped. The holder's own type is fixed at
 * construction. It decides whether the video flag shows and can change the type sent to the
 * details screen. setData writes every view from the item and then applies the font size setting.
 * onItemClick starts an activity and, 500 ms later, bumps the read count and re-binds if this
 * holder still shows that item. The newInfo field links the two and must be set by setData before
 * any click.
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
import cn.com.peltevel.fiberhome.common.loadimage.GlideWrapper;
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
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Description:首页资讯item
 */
public class InfoHolder extends BaseInfoViewHolder<NewInfo> {

    private TextView infoTitleTV;
    private TextView infoUnitTV;
    private TextView infoReadNumTV;
    private TextView infoCommentTV;

    private ImageView infoPlaceHolderImg;
    private ImageView infoFlag;
    private ImageView specifyFlag;
    // 学习标志
    private ImageView img_study_flag;
    private ViewGroup picLay;
    private ViewGroup textLay;
    private NewInfo newInfo;

    /**
     * Holder-level type given by the creator, separate from newInfo.type; 1 shows the video flag
     * and sends type 3 to the details screen.
     */
    private int type;

    /**
     * Reads infoFlag right after super, and infoFlag is only assigned in initView, so initView
     * must already have run by this point or this throws NullPointerException.
     */
    public InfoHolder(Context context, ViewGroup viewGroup, int type) {
        super(context, viewGroup, R.layout.list_item_info);
        this.type = type;
        // 标识视频item
        if(type == 1){
            infoFlag.setVisibility(View.VISIBLE);
        }else{
            infoFlag.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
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
        // The constructor sets this flag's visibility. setData hides it for type 6 and restores
        // the holder's setting for any other type.
        if(newInfo.type==6){
            infoFlag.setVisibility(View.GONE);
        }else{
            infoFlag.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        }
        // Stays empty when titleImage is null or empty; the load below still runs with it.
        String url = "";
        if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
            String mUrl = ResServer.getAbsResUrl(newInfo.titleImage.get(0), !UserSession.session().hasCompanyInfo());
            // GIF URLs are used as they are, and any other image gets Servers.newsRight appended.
            // For example, a path ending in .jpg becomes its absolute URL plus that suffix, while
            // one ending in .gif gets none.
            if(mUrl.endsWith(".gif")){
                url = mUrl;
            }else{
                url = ResServer.getAbsResUrl(newInfo.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsRight;
            }

        }
        GlideWrapper.with(getContext())
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.default_zixun)
                .transform(new BitmapTransformation[]{new GlideRoundTransform(getContext(), 4)})
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(infoPlaceHolderImg);
        infoTitleTV.setText(newInfo.title);
        // Both branches set a color, so a recycled row never keeps the previous item's grey or
        // dark title.
        if(newInfo.isView){
            infoTitleTV.setTextColor(Color.parseColor("#999999"));
        }else{
            infoTitleTV.setTextColor(Color.parseColor("#333333"));
        }
        infoCommentTV.setVisibility(newInfo.isComment ? View.VISIBLE : View.GONE);
        infoCommentTV.setText(String.format("%1s评论", MainPageUtils.getDisplayNumber(newInfo.commentCount)));
        infoReadNumTV.setText(String.format("%1s阅读", MainPageUtils.getDisplayNumber(newInfo.pviews)));
        // Shows only the text before the first em dash, e.g. source "A—B" displays "A". A source
        // with no dash is shown whole, and an empty or null source clears the label.
        if (!TextUtils.isEmpty(newInfo.source)) {
            String[] str = newInfo.source.split("—");
            infoUnitTV.setText(str[0]);
        } else {
            infoUnitTV.setText("");
        }
        // Badge priority: type 4 always gets the zhuanti badge and also hides the comment count
        // set above. Otherwise 100 or more views wins over today's date, e.g. pviews 150 on a
        // same-day item shows tip_hot. With neither, the badge is hidden.
        specifyFlag.setVisibility(View.VISIBLE);
        if(newInfo.type == 4){
            infoCommentTV.setVisibility(View.GONE);
            specifyFlag.setImageResource(R.drawable.zhuanti);
        }else if(newInfo.pviews>=100){
            specifyFlag.setImageResource(R.drawable.tip_hot);
        }else if(newInfo.createDate!=null &&isToDayInfo(newInfo.createDate)){
            specifyFlag.setImageResource(R.drawable.tip_new);
        }else{
            specifyFlag.setVisibility(View.GONE);
        }

        // 0 hides the study badge and 1 and 2 pick their icons; any other nonzero value shows the
        // view with whatever image it last held.
        if (newInfo.isRequired == 0) {
            img_study_flag.setVisibility(View.GONE);
        } else {
            img_study_flag.setVisibility(View.VISIBLE);
            if (newInfo.isRequired == 1) {// 选修
                img_study_flag.setImageResource(R.drawable.ic_xuanxiu);
            } else if (newInfo.isRequired == 2) {// 必修
                img_study_flag.setImageResource(R.drawable.ic_bixiu);
            }
        }

        // Runs last, so font sizes and picLay visibility are applied on every bind, including the
        // re-bind after a click.
        ajustFontSize();
    }

    /**
     * 根据系统设置，调整界面文字信息
     */
    private void ajustFontSize() {
        // Maps font levels 1 to 5 onto fixed sp sizes, e.g. level 4 gives a 30 sp title, 13 sp
        // meta text and a hidden thumbnail layout; levels 1 to 3 show the thumbnail again. Any
        // other value leaves sizes and visibility as they were.
        int fontSize = FontSizeManager.getIns().getFontSize();
        switch (fontSize) {
            case 1:
                infoTitleTV.setTextSize(16.0F);
                infoUnitTV.setTextSize(11.0F);
                infoCommentTV.setTextSize(11.0F);
                infoReadNumTV.setTextSize(11.0F);
                picLay.setVisibility(View.VISIBLE);
                break;
            // 标准
            case 2:
                infoTitleTV.setTextSize(18.0F);
                infoUnitTV.setTextSize(12.0F);
                infoCommentTV.setTextSize(12.0F);
                infoReadNumTV.setTextSize(12.0F);
                picLay.setVisibility(View.VISIBLE);
                break;
            // 大
            case 3:
                infoTitleTV.setTextSize(24.0F);
                infoUnitTV.setTextSize(13.0F);
                infoCommentTV.setTextSize(13.0F);
                infoReadNumTV.setTextSize(13.0F);
                picLay.setVisibility(View.VISIBLE);
                break;
            // 超大
            case 4:
                infoTitleTV.setTextSize(30.0F);
                infoUnitTV.setTextSize(13.0F);
                infoCommentTV.setTextSize(13.0F);
                infoReadNumTV.setTextSize(13.0F);
                picLay.setVisibility(View.GONE);
                break;
            // 特大
            case 5:
                infoTitleTV.setTextSize(36.0F);
                infoUnitTV.setTextSize(13.0F);
                infoCommentTV.setTextSize(13.0F);
                infoReadNumTV.setTextSize(13.0F);
                picLay.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }

    @Override
    public void onItemClick() {
            // While FontSizeManager reports scaling, a tap neither navigates nor updates the read
            // count.
            if (!FontSizeManager.getIns().isScaling()) {
                // The type 1 checks run before the type 4 and atlas checks, and anything unmatched
                // opens InfoDetailsActivity.
                if (newInfo.type == 1 && newInfo.objectType==5) {//电子期刊
                    NewMagazineDetailActivity.startActivity(getContext(), newInfo.id);
                } else if (newInfo.type == 1 && newInfo.objectType==4) {
                    MagazineDetailActivity.startActivity(getContext(), newInfo.id, null, true);
                }else if (newInfo.type == 4) {//专题
                    DepartmentActivity.toActivity(getContext(), newInfo.id);
                } else {//其他资讯
                    Bundle bundle;
                    // Atlas items of type 2 open OnlyAtlasActivity with position and position2
                    // fixed at 0 rather than this row's position.
                    if (newInfo.type == 2 && newInfo.isAtlas) {//图集资讯
                        bundle = new Bundle();
                        bundle.putString("newsId", newInfo.id);
                        bundle.putInt("position", 0);
                        bundle.putInt("position2", 0);
                        bundle.putBoolean("isOpenFromTuJi", true);
                        IntentUtil.goToActivity(getContext(), OnlyAtlasActivity.class, bundle);
                    } else {
                        bundle = new Bundle();
                        bundle.putString("newsId", newInfo.id);
                        bundle.putInt("position", position);
                        bundle.putBoolean("isAtlas", newInfo.isAtlas);
                        bundle.putString("categoryid", newInfo.categoryId);
                        // A holder built with type 1 passes 3 whatever the item's own type;
                        // otherwise the item's type is passed through.
                        if(type == 1){
                            bundle.putInt("type", 3);
                        }else{
                            bundle.putInt("type", newInfo.type);
                        }
                        IntentUtil.goToActivity(getContext(), InfoDetailsActivity.class, bundle);
                    }
                }
                // Captured so the delayed task updates the tapped item even if this holder is
                // re-bound to another item within the 500 ms.
                final NewInfo clickedInfo = newInfo;
                BGTaskExecutors.executors().postTaskOnMainDelay(new Runnable() {
                    @Override
                    public void run() {
                        clickedInfo.pviews++;
                        // Topics (type 4) and electronic journals (type 1 with objectType 5) count
                        // the read but are not marked viewed, so their titles stay dark.
                        if (clickedInfo.type!=4 && (clickedInfo.type != 1 || clickedInfo.objectType!=5)) {//非专题 非电子期刊
                            clickedInfo.isView = true;
                        }
                        // Re-binds only when the row still shows the clicked item, so a recycled
                        // row keeps its new data; the item object is updated either way.
                        if (InfoHolder.this.newInfo == clickedInfo) {
                            setData(clickedInfo);
                        }
                    }
                },500);
            }
    }
}
