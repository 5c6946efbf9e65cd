/*
 * Renders the forward-target list by mapping each RedirectData's layoutType to a row layout and
 * holder subclass: 1 contact, 2 section divider, 3 titled entry, 4 group, 5 conversation, anything
 * else an empty view. getView builds a holder once per new row view, stores it as the view's tag,
 * and rebinds it when the view is reused. The holder sends taps on every row except dividers to
 * the single RedirectItemListener. Conversation rows take their name and avatar from the chat
 * client's user and group data, adding a work badge for work groups.
 */
package cn.com.peltevel.fiberhome.im.redirect;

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
import cn.com.peltevel.fiberhome.im.bean.EmConversationWrapper;
import cn.com.peltevel.fiberhome.im.bean.EmGroupExt;
import cn.com.peltevel.fiberhome.im.bean.EmUser;
import cn.com.peltevel.fiberhome.im.module.EaseConversationHelper;
import cn.com.peltevel.fiberhome.im.module.EmUserHelper;
import cn.com.peltevel.fiberhome.im.utils.ConvertTypeUtil;
import cn.com.peltevel.fiberhome.util.GsonUtils;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;

import java.util.List;

public class RedirectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied. The caller may append to the list and call setRedirectDatas
     * again to refresh.
     */
    private List<RedirectData> redirectDatas;
    /**
     * Copied into each holder when getView creates it, so it must be set before rows are first
     * drawn. A later change reaches only holders created afterwards.
     */
    private RedirectItemListener redirectItemListener;

    public RedirectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps the backing list and calls notifyDataSetChanged so the ListView rebuilds its rows.
     * Null is allowed and shows no rows.
     */
    public void setRedirectDatas(List<RedirectData> redirectDatas) {
        this.redirectDatas = redirectDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return redirectDatas == null ? 0 : redirectDatas.size();
    }

    @Override
    public RedirectData getItem(int position) {
        // Unlike getCount this assumes a non-null list; the ListView asks only for positions below
        // getCount.
        return redirectDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are not used; every row reports 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Because getItemViewType returns layoutType directly, every layoutType must lie in 0 to
        // 9, the range the ListView accepts for this count.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        RedirectData redirectData = getItem(position);
        // Using the layout type as the view type means the ListView reuses a view only for a row
        // of the same type. That is what lets getView's tag cast yield the right holder subclass.
        return redirectData.layoutType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedirectData redirectData = getItem(position);
        int layoutType = redirectData.layoutType;
        RedirectHolder redirectHolder;
        // A new view gets a holder chosen by type, the current listener and a tag. Types 1 and 3
        // share contact_item, and types 4 and 5 share item_redirect; they differ only in how their
        // holder binds.
        if (convertView == null) {
            switch (layoutType) {
                case 1: {//联系人
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
                    redirectHolder = new ContactHolder(convertView);
                }
                break;
                case 3: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
                    redirectHolder = new TitleHolder(convertView);
                }
                break;
                case 5: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_redirect, parent, false);
                    redirectHolder = new ConversationHolder(convertView);
                }
                break;
                case 4: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_redirect, parent, false);
                    redirectHolder = new GroupHolder(convertView);
                }
                break;
                case 2: {
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_index_item, parent, false);
                    redirectHolder = new GroupDividerHolder(convertView);
                }
                break;
                // Unknown types get a blank view and a holder whose hooks do nothing, so such rows
                // bind without error.
                default: {
                    convertView = new View(context);
                    redirectHolder = new RedirectHolder(convertView) {
                        @Override
                        public void initView(View view) {

                        }

                        @Override
                        public void initData(RedirectData redirectData) {

                        }
                    };
                }
                break;
            }
            redirectHolder.redirectItemListener = redirectItemListener;
            convertView.setTag(redirectHolder);
        } else {
            redirectHolder = (RedirectHolder) convertView.getTag();
        }
        // Binding runs for new and reused views alike, so each holder must reset every view it
        // touches.
        redirectHolder.setRedirectData(redirectData);
        return convertView;
    }

    public void setRedirectItemListener(RedirectItemListener redirectItemListener) {
        this.redirectItemListener = redirectItemListener;
    }

    /**
     * The constructor finds views through initView, and setRedirectData stores the row and then
     * calls initData. initView runs inside this super constructor, before subclass field
     * initializers. A subclass field given an initializer would therefore overwrite what initView
     * set, which is why subclass fields are only declared.
     */
    public abstract class RedirectHolder {
        final View rootView;
        private RedirectData redirectData;
        /**
         * Set directly by getView after construction, not through the constructor.
         */
        private RedirectItemListener redirectItemListener;

        public RedirectHolder(View rootView) {
            this.rootView = rootView;
            initView(rootView);
        }

        public View findViewById(int viewId) {
            return rootView != null ? rootView.findViewById(viewId) : null;
        }

        /**
         * Non-divider rows get a new click listener on each bind. It reads the holder's current
         * row at tap time, so a reused view reports the row it now shows.
         */
        public void setRedirectData(RedirectData redirectData) {
            this.redirectData = redirectData;
            if (redirectData.layoutType != 2) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (redirectItemListener != null) {
                            redirectItemListener.onItemClicked(RedirectHolder.this.redirectData);
                        }
                    }
                });
            }
            initData(redirectData);
        }

        public abstract void initView(View view);

        public abstract void initData(RedirectData redirectData);
    }

    public class TitleHolder extends RedirectHolder {

        private AvatarTextImageView iconIV;
        private TextView titleTV;

        public TitleHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View view) {
            // Titled entries hide the divider line that contact_item provides.
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            findViewById(R.id.divide_line).setVisibility(View.GONE);
            iconIV = (AvatarTextImageView) findViewById(R.id.contact_avatar);
            titleTV = (TextView) findViewById(R.id.contact_name);
        }

        @Override
        public void initData(RedirectData redirectData) {
            // A zero drawable id hides the icon, giving a text-only titled row.
            if (redirectData.titleImgSrc != 0) {
                iconIV.setVisibility(View.VISIBLE);
                iconIV.setImage(context, redirectData.titleImgSrc);
            } else {
                iconIV.setVisibility(View.GONE);
            }

            titleTV.setText(redirectData.title);
        }
    }

    public class ConversationHolder extends RedirectHolder {

        private AvatarTextImageView groupLogoView;
        private TextView groupName;

        public ConversationHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View view) {
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            groupLogoView = (AvatarTextImageView) findViewById(R.id.view_group_logo2);
            groupName = (TextView) findViewById(R.id.tx_group_name);
        }

        /**
         * Expects a non-null wrapper. The file assistant id gets a fixed name and icon. Otherwise
         * single chats (type 1) take the user's name and picture, or the raw id when the user is
         * unknown. Group chats (type 2) take the group name, or the id if the group is not found
         * locally, with avatar and work badge read from the group's JSON extension.
         */
        @Override
        public void initData(RedirectData redirectData) {
            //群聊头像下载
            EmConversationWrapper itemWrapper = redirectData.wrapper;
            EMConversation item = itemWrapper.getConversation();

            int itemType = ConvertTypeUtil.conversationType2local(item.getType());
            String id = item.conversationId();

            Drawable groupDrawable = null;
            String conversationName = null;
            String mLoadUrl = null;

            if (id.equals(EaseConversationHelper.getFileAssId())) {
                groupName.setText("文件小助手");
                // groupDrawable is still null here, which clears any badge left from a previous
                // bind of this reused view.
                groupName.setCompoundDrawables(null, null, groupDrawable, null);
                groupLogoView.setImage(rootView.getContext(), R.drawable.ic_file_helper);
            } else {
                int defaultRes = R.drawable.ic_default_avatar;
                if (itemType == 1) {
                    EmUser user = EmUserHelper.getInstance().getUserById(item.conversationId());
                    if (user == null) {
                        conversationName = item.conversationId();
                    } else {
                        conversationName = user.getUserName();
                        mLoadUrl = ResServer.getUserHeadThumbnail(user.getUserPic());
                    }
                } else if (itemType == 2) {
                    defaultRes = R.drawable.ic_default_groupavatar;
                    EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
                    conversationName = group == null ? id : group.getGroupName();
                    String ext = group == null ? null : group.getExtension();
                    // A missing or empty extension, or a null parse result, keeps the default
                    // group avatar and no badge.
                    if (!TextUtils.isEmpty(ext)) {
                        EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
                        if (groupExt != null) {
                            if (groupExt.getType() == QuanZiGroup.TYPE_WORK) {
                                // setCompoundDrawables draws with the drawable's own bounds, so
                                // they are set to its minimum size first for the badge to show.
                                groupDrawable = rootView.getContext().getResources().getDrawable(R.drawable.ic_work0);
                                groupDrawable.setBounds(0, 0, groupDrawable.getMinimumWidth(), groupDrawable.getMinimumHeight());
                            }
                            mLoadUrl = groupExt.getAvatar();
                        }
                    }
                }
                // Always set, null included, so reused rows drop a stale badge.
                groupName.setCompoundDrawables(null, null, groupDrawable, null);
                groupName.setText(conversationName);
                // Only single chats pass the conversation name and an extra size argument to the
                // avatar view. Groups get just the group default image.
                if (itemType == 1) {
                    groupLogoView.setImage(groupLogoView.getContext(), ResServer.getUserHeadThumbnail(mLoadUrl), defaultRes, 4, conversationName, 14);
                } else {
                    groupLogoView.setImage(groupLogoView.getContext(), ResServer.getUserHeadThumbnail(mLoadUrl), defaultRes, 4);
                }
            }
        }
    }

    public class GroupHolder extends RedirectHolder {

        private AvatarTextImageView groupLogoView;
        private TextView groupName;

        public GroupHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View view) {
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            groupLogoView = (AvatarTextImageView) findViewById(R.id.view_group_logo2);
            groupName = (TextView) findViewById(R.id.tx_group_name);
        }

        @Override
        public void initData(RedirectData redirectData) {
            // Requires a non-null redirectData.group. It binds name, work badge and avatar from
            // the extension the same way ConversationHolder handles group chats.
            EMGroup group = redirectData.group;
            Drawable groupDrawable = null;
            String mLoadUrl = null;
            String ext = group.getExtension();
            if (!TextUtils.isEmpty(ext)) {
                EmGroupExt groupExt = GsonUtils.fromJson(ext, EmGroupExt.class);
                if (groupExt != null) {
                    if (groupExt.getType() == QuanZiGroup.TYPE_WORK) {
                        groupDrawable = rootView.getContext().getResources().getDrawable(R.drawable.ic_work0);
                        groupDrawable.setBounds(0, 0, groupDrawable.getMinimumWidth(), groupDrawable.getMinimumHeight());
                    }
                    mLoadUrl = groupExt.getAvatar();
                }
            }
            // Set even when null so a reused view loses the badge of its previous group.
            groupName.setCompoundDrawables(null, null, groupDrawable, null);
            groupName.setText(group.getGroupName());
            groupLogoView.setImage(groupLogoView.getContext(), ResServer.getUserHeadThumbnail(mLoadUrl), R.drawable.ic_default_groupavatar, 4);
        }
    }

    public class GroupDividerHolder extends RedirectHolder {
        private TextView groupName;

        public GroupDividerHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View view) {
            // Divider rows only show a title; setRedirectData gives them no click listener.
            groupName = (TextView) findViewById(R.id.index_name);
        }

        @Override
        public void initData(RedirectData redirectData) {
            groupName.setText(redirectData.title);
        }
    }

    public class ContactHolder extends RedirectHolder {

        private AvatarTextImageView avatarView;
        private TextView nameView;
        private ImageView divideLine;

        public ContactHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void initView(View view) {
            // Contact rows hide the divider line and use the same pressed-state background as the
            // other tappable rows.
            rootView.setBackgroundResource(R.drawable.selector_ffffffff);
            avatarView = (AvatarTextImageView) findViewById(R.id.contact_avatar);
            nameView = (TextView) findViewById(R.id.contact_name);
            divideLine = (ImageView) findViewById(R.id.divide_line);
            divideLine.setVisibility(View.GONE);
        }

        /**
         * Requires a non-null quanziUser. Its image path goes through ResServer.getAbsCommResUrl
         * rather than the thumbnail helper the conversation rows use.
         */
        @Override
        public void initData(RedirectData redirectData) {
            nameView.setText(redirectData.quanziUser.getName());
            avatarView.setImage(context, ResServer.getAbsCommResUrl(redirectData.quanziUser.getImgUrl()), R.drawable.ic_default_avatar, 4, redirectData.quanziUser.getName(), 14);
        }
    }

    /**
     * Callback for taps on any non-divider row, receiving the RedirectData bound at tap time;
     * RedirectActivity implements it.
     */
    public interface RedirectItemListener {
        void onItemClicked(RedirectData redirectData);
    }
}
