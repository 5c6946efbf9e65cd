/*
 * Feeds favorite rows to a list view, choosing a row class for each favorite type and reusing rows
 * that share a view type. Each row reports taps back to this adapter, which keeps the selection
 * list in edit mode and forwards every event to one outside listener. Selection and removal match
 * beans through FavoriteBean.equals, so two beans with the same id count as one. Leaving edit mode
 * clears the selection and redraws all rows.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.peltevel.fiberhome.moudle.me.favorite.BaseFavoriteItem.OnFavoriteItemListener;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter implements OnFavoriteItemListener {
    private Context context;
    /**
     * Beans ticked in edit mode. onSelected keeps them unique, and the list is emptied whenever
     * editing is turned off.
     */
    private List<FavoriteBean> selectedFavoriteBeanList = new ArrayList<>();
    private List<FavoriteBean> favoriteBeanList = new ArrayList<>();

    private boolean isEditable;
    private boolean isNoLeftPadding;
    private OnFavoriteItemListener favoriteItemListener;

    public FavoriteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return favoriteBeanList == null ? 0 : favoriteBeanList.size();
    }

    @Override
    public FavoriteBean getItem(int position) {
        return favoriteBeanList != null && favoriteBeanList.size() > position ? favoriteBeanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Upper bound on view types: every value from getItemViewType must stay below it, and the
        // largest task code mapped below is 12 * 10 + 14 = 134.
        return 200;
    }

    @Override
    public int getItemViewType(int position) {
        // Task favorites get a second level from the embedded chat's type. A task whose chat has
        // type 4 yields 12 * 10 + 4 = 124, which createFavoriteItemByType maps to a video row. A
        // task whose payload parses to null keeps type 0 and gets a plain base row, as does a
        // position past the end.
        int type = 0;
        FavoriteBean fb = getItem(position);
        if (fb != null) {
            if (fb.type == FavoriteBean.TYPE_TASK) {
                Chat content = GsonUtils.fromJson(fb.targetobject, Chat.class);
                if (content != null)
                    type = fb.type * 10 + content.type;
            } else
                type = fb.type;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteBean fb = getItem(position);
        BaseFavoriteItem baseFI;
        // Only new rows get the padding and the listener, since a recycled row already has both;
        // setNoPadding therefore affects only rows created after it is called.
        if (convertView == null) {
            baseFI = createFavoriteItemByType(getItemViewType(position));
            if (isNoLeftPadding)
                baseFI.setNoLeftPadding();

            baseFI.setFavoriteItemListener(this);
        } else {
            baseFI = (BaseFavoriteItem) convertView;
        }

        // The bean is bound before the mode so that setData sees the new data; setEditable(false)
        // then also clears any check left over from the row's previous bean.
        baseFI.setFavoriteBean(fb);
        baseFI.setEditable(isEditable);

        // In edit mode the check is restored from the selection list, because a recycled row may
        // still show the check of another bean.
        if (isEditable) {
            baseFI.setSelected(selectedFavoriteBeanList.contains(fb));
        }
        return baseFI;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;

        if (!isEditable) {
            selectedFavoriteBeanList.clear();
        }

        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * Keeps the caller's list object itself, so a later addFavoriteBeanList appends to that same
     * list.
     */
    public void setFavoriteBeanList(List<FavoriteBean> favoriteBeanList) {
        this.favoriteBeanList = favoriteBeanList;

        notifyDataSetChanged();
    }

    public void addFavoriteBeanList(List<FavoriteBean> favoriteBeanList) {
        if (this.favoriteBeanList == null) {
            this.favoriteBeanList = new ArrayList<>();
        }
        this.favoriteBeanList.addAll(favoriteBeanList);

        notifyDataSetChanged();
    }

    /**
     * Removal matches by id through FavoriteBean.equals.
     */
    public void deleteFavoriteBean(FavoriteBean favoriteBean) {
        if (favoriteBeanList != null) {
            favoriteBeanList.remove(favoriteBean);
        }
        notifyDataSetChanged();
    }

    public void deleteFavoriteBeanList(List<FavoriteBean> favoriteBeanList) {
        if (this.favoriteBeanList != null) {
            this.favoriteBeanList.removeAll(favoriteBeanList);
        }
        notifyDataSetChanged();
    }

    public void setFavoriteItemListener(OnFavoriteItemListener favoriteItemListener) {
        this.favoriteItemListener = favoriteItemListener;
    }

    /**
     * Maps a code from getItemViewType to a row class. Info, activity and youshi share one class,
     * task codes reuse the message rows, and any other code, including 0, gets a bare base row
     * with an empty content slot.
     */
    private BaseFavoriteItem createFavoriteItemByType(int type) {
        if (type == FavoriteBean.TYPE_INFO
                || type == FavoriteBean.TYPE_ACTIVITY
                || type == FavoriteBean.TYPE_YOUSHI) {
            return new FavoriteInfoItem(context);
        } else if (type == FavoriteBean.TYPE_MESSAGE_VOICE) {
            return new FavoriteMessageVoiceItem(context);
        } else if (type == FavoriteBean.TYPE_MESSAGE_TEXT) {
            return new FavoriteMessageTxtItem(context);
        } else if (type == FavoriteBean.TYPE_MESSAGE_VIDEO) {
            return new FavoriteMessageVideoItem(context);
        } else if (type == FavoriteBean.TYPE_MESSAGE_IMG) {
            return new FavoriteMessageImgItem(context);
        } else if (type == FavoriteBean.TYPE_MESSAGE_URL_LINK) {
            return new FavoriteMessageLinkItem(context);
        } else if (type == FavoriteBean.TYPE_MESSAGE_LONG_VIDEO) {
            return new FavoriteMessageLongVideoItem(context);
        } else if (type == FavoriteBean.TYPE_MESSAGE_COMMON_FILE) {
            return new FavoriteMessageCommonFileItem(context);
        } else if (type == FavoriteBean.TYPE_TASK * 10 + 2) {
            return new FavoriteMessageImgItem(context);
        } else if (type == FavoriteBean.TYPE_TASK * 10 + 4) {
            return new FavoriteMessageVideoItem(context);
        } else if (type == FavoriteBean.TYPE_TASK * 10 + 14) {
            return new FavoriteMessageLongVideoItem(context);
        } else if (type == FavoriteBean.TYPE_TASK * 10 + 9) {
            return new FavoriteMessageCommonFileItem(context);
        } else if (type == FavoriteBean.TYPE_ARTICLE) {
            return new FavoriteArticleItem(context);
        } else if (type == FavoriteBean.TYPE_MESSAGE_ARTICLE) {
            return new FavoriteMessageArticleItem(context);
        }
        return new BaseFavoriteItem(context);
    }

    @Override
    public void onSelected(FavoriteBean favoriteBean) {
        // Prevents a double entry when a row reports the same bean twice.
        if (!selectedFavoriteBeanList.contains(favoriteBean)) {
            selectedFavoriteBeanList.add(favoriteBean);
        }

        if (favoriteItemListener != null)
            favoriteItemListener.onSelected(favoriteBean);
    }

    @Override
    public void onUnselected(FavoriteBean favoriteBean) {
        selectedFavoriteBeanList.remove(favoriteBean);

        if (favoriteItemListener != null)
            favoriteItemListener.onUnselected(favoriteBean);
    }

    @Override
    public void onClicked(FavoriteBean favoriteBean) {
        if (favoriteItemListener != null)
            favoriteItemListener.onClicked(favoriteBean);
    }

    @Override
    public void onLongClicked(FavoriteBean favoriteBean) {
        if (favoriteItemListener != null)
            favoriteItemListener.onLongClicked(favoriteBean);
    }

    public void setNoPadding() {
        isNoLeftPadding = true;
    }

    /**
     * Returns the live list, so turning editing off later also empties the list the caller holds.
     */
    public List<FavoriteBean> getSelectedFavoriteBeanList() {
        return selectedFavoriteBeanList;
    }
}
