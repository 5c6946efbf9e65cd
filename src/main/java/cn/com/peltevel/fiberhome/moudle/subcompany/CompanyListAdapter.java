/*
 * Binds each company entry of a sub-company list response to one row of the list. It sets the row
 * title from the company name and loads the company icon into the row's image view with Glide.
 */
package cn.com.peltevel.fiberhome.moudle.subcompany;

import android.content.Context;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.http.Servers;
import cn.com.peltevel.fiberhome.http.response.SubCompanyListResponse;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class CompanyListAdapter extends BaseQuickAdapter<SubCompanyListResponse.Company, BaseViewHolder> {
    private Context context;
    public CompanyListAdapter(Context context) {
        super(R.layout.subcompany_list_item);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SubCompanyListResponse.Company item) {
        helper.setText(R.id.item_title, item.companyName);
        ImageView placeholderIV = (ImageView) helper.getView(R.id.info_placeholder_iv);
        // The second argument is true when the current user session has no company info.
        String imgUrl = ResServer.getAbsResUrl(item.icon, !UserSession.session().hasCompanyInfo());
        // Non-GIF icon URLs get Servers.newsRight appended. GIF URLs are loaded unchanged.
        if (!imgUrl.endsWith(".gif")) {
            imgUrl = imgUrl + Servers.newsRight;
        }
        // The placeholder shows until the image arrives. The SOURCE strategy keeps the original
        // downloaded data in Glide's disk cache.
        Glide.with(context).load(imgUrl)
                .placeholder(R.drawable.default_zixun)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(placeholderIV);
    }
}
