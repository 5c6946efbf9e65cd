/*
 * A ListView adapter that shows a mixed list of RedirectData rows: contacts, group dividers,
 * titles and work-circle groups. Each row's layoutType picks both the layout that is inflated and
 * the holder subclass that binds it. getView builds a holder once per recycled view and keeps it
 * in the view's tag. For every bind it calls setRedirectData, which attaches the click handler and
 * then calls the subclass initData. Clicks go to the single RedirectItemListener held by the
 * adapter.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.redirect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.quanzi.GroupLogoView;
import cn.com.peltevel.opensource.glide.GlideCircleTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class RedirectAdapter extends BaseAdapter {
    private List<RedirectData> redirectDatas;
    private Context context;

    public RedirectAdapter(Context context) {
        this.context = context;
    }

    public void setRedirectDatas(List<RedirectData> redirectDatas) {
        this.redirectDatas = redirectDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a position
        // before data is set.
        return redirectDatas == null ? 0 : redirectDatas.size();
    }

    @Override
    public RedirectData getItem(int position) {
        return redirectDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs each getItemViewType result to be in the range 0 to 9, so layoutType
        // values must stay in that range.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        RedirectData redirectData = getItem(position);
        // Returning layoutType makes ListView recycle a view only into a row of the same type, so
        // the holder cast from the tag always matches the row.
        return redirectData.layoutType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedirectData redirectData = getItem(position);
        int layoutType = redirectData.layoutType;
        RedirectHolder redirectHolder;
        // A holder is built only when a view is first inflated. For example, a type 4 row gets
        // item_redirect and a QuanZiHolder, and later type 4 rows reuse both.
        if (convertView == null) {
            switch (layoutType) {
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
                    redirectHolder = new ContactHolder(convertView);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_index_item, parent, false);
                    redirectHolder = new GroupDividerHolder(convertView);
                    break;
                case 3:
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
                    redirectHolder = new TitleHolder(convertView);
                    break;
                case 4:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_redirect, parent, false);
                    redirectHolder = new QuanZiHolder(convertView);
                    break;
                default:
                    // Unknown types get an empty View and a holder that binds nothing, so the row
                    // takes no visible space.
                    convertView = new View(context);
                    redirectHolder = new RedirectHolder(convertView) {
                        @Override
                        public void initView(View rootView) {

                        }

                        @Override
                        public void initData(RedirectData redirectData) {

                        }
                    };
                    break;
            }
            // The listener is copied when the holder is built. A listener set later reaches only
            // holders created after that call.
            redirectHolder.redirectItemListener = redirectItemListener;
            convertView.setTag(redirectHolder);
        } else {
            redirectHolder = (RedirectHolder) convertView.getTag();
        }
        // Runs on every bind, both new and recycled, so recycled holders always show the current
        // row.
        redirectHolder.setRedirectData(redirectData);
        return convertView;
    }

    public abstract class RedirectHolder {
        final View rootView;
        private RedirectData redirectData;
        private RedirectItemListener redirectItemListener;

        /**
         * initView runs inside the base constructor, before subclass field initializers. Subclass
         * view fields therefore must not have initializers, or they would overwrite what initView
         * assigned.
         */
        public RedirectHolder(View rootView) {
            this.rootView = rootView;
            initView(rootView);
        }

        public abstract void initView(View rootView);

        public View findViewById(int viewId) {
            return rootView != null ? rootView.findViewById(viewId) : null;
        }

        public void setRedirectData(RedirectData redirectData) {
            this.redirectData = redirectData;
            // group dividers (layout type 2) are not clickable
            if (redirectData.layoutType != 2) {
                // A new listener is set on each bind. It reads the holder's current redirectData
                // at click time, so a recycled row reports the item it now shows.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (redirectItemListener != null)
                            redirectItemListener.onItemClicked(RedirectHolder.this.redirectData);
                    }
                });
            }
            initData(redirectData);
        }

        public abstract void initData(RedirectData redirectData);
    }

    /**
     * 联系人item
     */
    public class ContactHolder extends RedirectHolder {

        private ImageView avatarView;
        private TextView nameView;
        private ImageView divideLine;

        public ContactHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View rootView) {
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            // The avatar ImageView is nested inside the contact_avatar view, so it is found in two
            // steps.
            avatarView = (ImageView) findViewById(R.id.contact_avatar).findViewById(R.id.item_avatar);
            nameView = (TextView) findViewById(R.id.contact_name);
            divideLine = (ImageView) findViewById(R.id.divide_line);
            // The contact layout's divider line is hidden for every contact row.
            divideLine.setVisibility(View.GONE);
        }

        public void initData(RedirectData redirectData) {
            nameView.setText(redirectData.quanziUser.getName());
            // Loads the avatar through the shared resource server URL, cropped to a circle. Disk
            // caching is turned off, so a changed image at the same URL is fetched again.
            Glide.with(context).load(ResServer.getAbsCommResUrl(redirectData.quanziUser.getImgUrl()))
                    .bitmapTransform(new GlideCircleTransform(context))
                    .placeholder(R.drawable.default_touxiang)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(avatarView);
        }
    }

    /**
     * 抬头item
     */
    public class TitleHolder extends RedirectHolder {
        private ImageView iconIV;
        private TextView titleTV;

        public TitleHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View rootView) {
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            findViewById(R.id.divide_line).setVisibility(View.GONE);
            iconIV = (ImageView) findViewById(R.id.contact_avatar).findViewById(R.id.item_avatar);
            titleTV = (TextView) findViewById(R.id.contact_name);
        }

        @Override
        public void initData(RedirectData redirectData) {
            // A titleImgSrc of 0 means the row has no icon, so the icon view is hidden instead of
            // keeping an old image.
            if (redirectData.titleImgSrc != 0) {
                iconIV.setVisibility(View.VISIBLE);
                iconIV.setImageResource(redirectData.titleImgSrc);
            } else
                iconIV.setVisibility(View.GONE);
            titleTV.setText(redirectData.title);
        }
    }

    /**
     * 工作圈item
     */
    public class QuanZiHolder extends RedirectHolder {
        private GroupLogoView groupLogoView;
        private TextView groupName;

        public QuanZiHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View rootView) {
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            groupLogoView = (GroupLogoView) findViewById(R.id.view_group_logo);
            groupName = (TextView) findViewById(R.id.tx_group_name);
        }

        @Override
        public void initData(RedirectData redirectData) {
            final QuanZiGroup quanZiGroup = redirectData.quanZiGroup;
            Drawable drawable = null;
            // Only work groups get the ic_work0 drawable. Other types pass null and clear any icon
            // left from a recycled row.
            if (quanZiGroup.getType() == QuanZiGroup.TYPE_WORK) {
                drawable = groupName.getContext().getResources()
                        .getDrawable(R.drawable.ic_work0);

                // setCompoundDrawables draws a drawable within its own bounds. When showIcon is
                // false the bounds stay empty, so the icon takes no space even though it is set.
                if (redirectData.showIcon) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                }
            }
            groupName.setCompoundDrawables(null, null, drawable, null);
            groupName.setText(quanZiGroup.getCreateName());
            // The tag records which picture string this bind expects. The posted runnable uses it
            // to detect that the view was rebound in the meantime.
            groupLogoView.setTag(quanZiGroup.getUsersPic());
            groupLogoView.post(new Runnable() {
                @Override
                public void run() {
                    String usersPic = quanZiGroup.getUsersPic();
                    // If the view now belongs to another group, or this group has no pictures, the
                    // logo is cleared. The newer bind's own runnable then sets its images.
                    if (!TextUtils.isEmpty(usersPic) && usersPic.equals(groupLogoView.getTag())) {
                        // The picture string holds several image entries separated by '#', for
                        // example "a#b#c" becomes three images.
                        groupLogoView.setImageDatas(usersPic.split("#"), false);
                    } else {
                        groupLogoView.setImageDatas(null);
                    }
                }
            });
        }
    }

    public class GroupDividerHolder extends RedirectHolder {
        private TextView groupName;

        public GroupDividerHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View rootView) {
            // Divider rows use contact_index_item, and their text is the row's title.
            // setRedirectData gives them no click listener.
            groupName = (TextView) findViewById(R.id.index_name);
        }

        @Override
        public void initData(RedirectData redirectData) {
            groupName.setText(redirectData.title);
        }
    }

    /**
     * Shared by every holder built after it is set. It may be null, in which case clicks do
     * nothing.
     */
    private RedirectItemListener redirectItemListener;

    public void setRedirectItemListener(RedirectItemListener redirectItemListener) {
        this.redirectItemListener = redirectItemListener;
    }

    /**
     * Receives the full RedirectData of a clicked non-divider row.
     */
    public interface RedirectItemListener {
        void onItemClicked(RedirectData redirectData);
    }
}
