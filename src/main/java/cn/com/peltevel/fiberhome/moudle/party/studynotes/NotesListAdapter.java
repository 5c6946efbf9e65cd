/*
 * Binds each study note to a row showing the logged-in user's avatar and name, the note text, its
 * date, an attachment marker and a card for the news item the note belongs to. Avatar and name
 * come from MyApplication's user info on every row, not from the note. Tapping the note area opens
 * EditNotesActivity for a result with request code 111, which the hosting activity handles.
 * Tapping the news card goes through onNewsclick, which picks a detail screen from the news item's
 * type fields.
 */
package cn.com.peltevel.fiberhome.moudle.party.studynotes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.MyApplication;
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
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class NotesListAdapter extends BaseQuickAdapter<NotesBean,BaseViewHolder> {
    /**
     * Must be an Activity, because the note click casts it to start EditNotesActivity for a
     * result.
     */
    private Context mContext;

    public NotesListAdapter(Context context){
        super(R.layout.notes_list_item);
        mContext=context;
    }
    @Override
    protected void convert(BaseViewHolder helper, final NotesBean item) {
        final NewInfo newInfo = item.noteNewsActivity;
        AvatarTextImageView myIcon = (AvatarTextImageView) helper.getView(R.id.my_icon);
        myIcon.setImage(mContext, ResServer.getUserHeadThumbnail(MyApplication.getApplication().getUserInfo().txpic), R.drawable.ic_default_avatar, 4,
                MyApplication.getApplication().getUserInfo().name, 14);
        helper.setText(R.id.name,MyApplication.getApplication().getUserInfo().name);
        helper.setText(R.id.content,item.notecontent);
        helper.setText(R.id.time,item.create_date);
        // The icon is visible only when the note has at least one attachment, and gone otherwise.
        helper.setGone(R.id.ic_attach,item.noteAttachList!=null&&item.noteAttachList.size()>0);
        helper.getView(R.id.container_notes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b=new Bundle();
                b.putSerializable("notes",item);
                // The whole NotesBean travels under the key notes; 111 must match the check in
                // NotesListActivity.onActivityResult for the edit to be applied to this row.
                IntentUtil.gotoActivityForResult((Activity) mContext,EditNotesActivity.class,111,b);
            }
        });

        // The listener is set even when the note has no news item; onNewsclick then returns
        // without doing anything.
        helper.getView(R.id.container_news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewsclick(newInfo);
            }
        });
        // All news-card fields are bound only when a news item exists.
        if (newInfo != null) {
            // Only the first title image is used; with none, url stays empty.
            String url = "";
            if (newInfo.titleImage != null && newInfo.titleImage.size() > 0) {
                final String mUrl = ResServer.getAbsResUrl(newInfo.titleImage.get(0), !UserSession.session().hasCompanyInfo());
                // GIF addresses are used unchanged, while any other image gets Servers.newsRight
                // appended to the resolved address.
                if (mUrl.endsWith(".gif")) {
                    url = mUrl;
                } else {
                    url = ResServer.getAbsResUrl(newInfo.titleImage.get(0), !UserSession.session().hasCompanyInfo()) + Servers.newsRight;
                }
            }

            // The image is center-cropped, rounded with radius 4 by GlideRoundTransform,
            // cross-faded in and cached on disk in source form.
            GlideWrapper.with(mContext).load(url).centerCrop().placeholder(R.drawable.default_zixun).transform(new BitmapTransformation[]{new GlideRoundTransform(mContext, 4)})

                    .crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE)

                    .into((ImageView) helper.getView(R.id.info_placeholder_iv));

            helper.setText(R.id.item_title, newInfo.title);

            // Already-viewed news gets the lighter grey #999999, unread news the darker #333333.
            if (newInfo.isView) {
                helper.setTextColor(R.id.item_title, Color.parseColor("#999999"));
            } else {
                helper.setTextColor(R.id.item_title,Color.parseColor("#333333"));
            }

            // Counts go through MainPageUtils.getDisplayNumber before the 评论 (comments) and 阅读
            // (reads) labels are appended; %1s is a plain string placeholder.
            helper.setText(R.id.info_commentnum,String.format("%1s评论", MainPageUtils.getDisplayNumber(newInfo.commentCount)));
            helper.setText(R.id.info_readnum,String.format("%1s阅读", MainPageUtils.getDisplayNumber(newInfo.pviews)));
            // Only the text before the first em dash of source is shown, so A—B shows A; a null or
            // empty source clears the field.
            if (!TextUtils.isEmpty(newInfo.source)) {
                helper.setText(R.id.info_unit,newInfo.source.split("—")[0]);
            } else {
                helper.setText(R.id.info_unit, "");
            }
        }
    }

    /**
     * Checks the branches in order: type 1 with objectType 5 or 4 opens one of the two magazine
     * screens, and type 4 opens DepartmentActivity. Type 2 marked as an atlas opens
     * OnlyAtlasActivity. Anything else, including type 1 with another objectType, opens
     * InfoDetailsActivity.
     */
    private void onNewsclick(NewInfo newInfo) {
        // a note may have no linked news item
        if (newInfo == null) {
            return;
        }
        if(newInfo.type == 1 && newInfo.objectType == 5) {
            NewMagazineDetailActivity.startActivity(mContext,newInfo.id);
        } else if(newInfo.type == 1 && newInfo.objectType == 4) {
            MagazineDetailActivity.startActivity(mContext,newInfo.id,null,true);
        } else if (newInfo.type == 4) {
            DepartmentActivity.toActivity(mContext, newInfo.id);
        } else {
            if(newInfo.type == 2 && newInfo.isAtlas) {
                // Opens the atlas with position and position2 both 0 and isOpenFromTuJi set.
                Bundle bundle = new Bundle();
                bundle.putString("newsId", newInfo.id);
                bundle.putInt("position", 0);
                bundle.putInt("position2", 0);
                bundle.putBoolean("isOpenFromTuJi", true);
                IntentUtil.goToActivity(mContext, OnlyAtlasActivity.class,bundle);
            }else{
                // The generic detail screen also receives the atlas flag, category id and type, so
                // every remaining case shares this one screen.
                Bundle bundle = new Bundle();
                bundle.putString("newsId", newInfo.id);
                bundle.putInt("position", 0);
                bundle.putBoolean("isAtlas",newInfo.isAtlas);
                bundle.putString("categoryid", newInfo.categoryId);
                bundle.putInt("type", newInfo.type);
                IntentUtil.goToActivity(mContext, InfoDetailsActivity.class,bundle);
            }

        }
    }
}
