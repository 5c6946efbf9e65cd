/*
 * Binds a NewInfo record into a department row with a title, a rounded thumbnail from its first
 * title image and a formatted read count. initView wires a click on the root layout to
 * onItemClick, which opens DepartmentActivity with the id of the last bound record. The font level
 * sets the text sizes and hides the thumbnail at levels 4 and 5.
 */
package cn.com.peltevel.fiberhome.moudle.mainpage.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.common.Font.FontSizeManager;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.NewInfo;
import cn.com.peltevel.fiberhome.moudle.mainpage.MainPageUtils;
import cn.com.peltevel.fiberhome.moudle.mainpage.department.DepartmentActivity;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;
import cn.com.peltevel.opensource.glide.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class DepartmentHolder extends BaseInfoViewHolder<NewInfo> {


    private ImageView placeholderIV;
    private TextView titleTV, readNumTv;
    /**
     * Record from the last setData, read when the row is clicked.
     */
    private NewInfo newInfo;

    public DepartmentHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.list_item_department);
    }

    @Override
    protected void initView() {
        placeholderIV = (ImageView) findViewById(R.id.info_placeholder_iv);
        titleTV = (TextView) findViewById(R.id.item_title);

        findViewById(R.id.info_root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick();
            }
        });
        readNumTv = (TextView) findViewById(R.id.info_readnum);
    }

    @Override
    protected void setData(NewInfo newInfo) {
        this.newInfo = newInfo;

        // setInfo ignores a null record, leaving the previous content and font sizes in place.
        setInfo(newInfo, placeholderIV, titleTV);
    }

    private void setInfo(NewInfo info, ImageView phIV, TextView titleTV) {
        if (info != null) {
            titleTV.setText(info.title);
            if (info.titleImage != null && info.titleImage.size() > 0) {
                // Built the same way as in ActivityHolder, except that non-GIF URLs get
                // Servers.newsRight appended. Loading shows default_zixun, with rounded corners of
                // radius 4 and no crop.
                String imgUrl = ResServer.getAbsResUrl(info.titleImage.get(0), !UserSession.session().hasCompanyInfo());
                if (!imgUrl.endsWith(".gif")) {
                    imgUrl = imgUrl + Servers.newsRight;
                }
                Glide.with(getContext())
                        .load(imgUrl)
                        .placeholder(R.drawable.default_zixun)
                        .transform(
                                new GlideRoundTransform(getContext(), 4))
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(phIV);
            } else {
                // Cancels any pending load from an earlier record before showing the default
                // image.
                Glide.clear(phIV);
                phIV.setImageResource(R.drawable.default_zixun);
            }
            // The read count goes through MainPageUtils.getDisplayNumber and is then followed by
            // the 阅读 suffix.
            readNumTv.setText(String.format("%1s阅读", MainPageUtils.getDisplayNumber(info.pviews)));
            ajustFontSize();
        }

    }

    private void ajustFontSize() {
        // Levels 1 to 3 show the thumbnail and levels 4 and 5 hide it. Visibility is set at every
        // level so that rebinding after a level change restores it; other levels leave everything
        // unchanged.
        switch (FontSizeManager.getIns().getFontSize()) {
            case 1:
                titleTV.setTextSize(16);
                readNumTv.setTextSize(11);
                placeholderIV.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleTV.setTextSize(18);
                placeholderIV.setVisibility(View.VISIBLE);
                readNumTv.setTextSize(12);
                break;
            case 3:
                titleTV.setTextSize(24);
                placeholderIV.setVisibility(View.VISIBLE);
                readNumTv.setTextSize(13);
                break;
            case 4:
                titleTV.setTextSize(30);
                placeholderIV.setVisibility(View.GONE);
                readNumTv.setTextSize(13);
                break;
            case 5:
                titleTV.setTextSize(36);
                placeholderIV.setVisibility(View.GONE);
                readNumTv.setTextSize(13);
                break;
        }
    }


    @Override
    public void onItemClick() {
        // Passes the bound record's id with true; before any bind, newInfo is null.
        DepartmentActivity.toActivity(getContext(), newInfo.id, true);
    }
}
