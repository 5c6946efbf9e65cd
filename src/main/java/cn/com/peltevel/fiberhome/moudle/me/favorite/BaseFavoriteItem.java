/*
 * A list row for one saved favorite: it inflates a shared frame that holds a check icon and a
 * content slot, and a subclass fills that slot in inflateLayout and binds its fields in setData.
 * Taps go to one listener. In edit mode a tap toggles the check and reports selected or
 * unselected; otherwise it reports a click. Long presses are reported only outside edit mode. The
 * owner binds data with setFavoriteBean and switches modes with setEditable, and every callback
 * hands back the bean bound at that moment.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.peltevel.R;

public class BaseFavoriteItem extends FrameLayout {
    private ImageView checkIV;
    private FrameLayout conentLayout;
    protected FavoriteBean favoriteBean;
    private boolean isEditable;
    private OnFavoriteItemListener onFavoriteItemListener;
    private View rootView;

    public interface OnFavoriteItemListener {
        void onSelected(FavoriteBean favoriteBean);

        void onUnselected(FavoriteBean favoriteBean);

        void onClicked(FavoriteBean favoriteBean);

        void onLongClicked(FavoriteBean favoriteBean);
    }

    public BaseFavoriteItem(Context context) {
        super(context);
        init();
    }

    public BaseFavoriteItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseFavoriteItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this, so the subclass hook at the end runs before the subclass
     * constructor body. Subclass view fields assigned in inflateLayout must therefore have no
     * field initializers, because those run after this returns and would overwrite them.
     */
    private void init() {
        inflate(getContext(), R.layout.favorite_item, this);

        checkIV = (ImageView) findViewById(R.id.check_iv);
        conentLayout = (FrameLayout) findViewById(R.id.content);

        rootView = findViewById(R.id.lay_comment_item);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isEditable && onFavoriteItemListener != null) {
                    onFavoriteItemListener.onLongClicked(favoriteBean);
                }
                return false;
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditable) {
                    // The check state itself is the selection record, so it is flipped first and
                    // the new state is then reported.
                    checkIV.setSelected(!checkIV.isSelected());
                    if (onFavoriteItemListener != null) {
                        if (checkIV.isSelected()) {
                            onFavoriteItemListener.onSelected(favoriteBean);
                        } else {
                            onFavoriteItemListener.onUnselected(favoriteBean);
                        }
                    }
                } else {
                    if (onFavoriteItemListener != null)
                        onFavoriteItemListener.onClicked(favoriteBean);
                }
            }
        });
        inflateLayout(conentLayout);
    }

    protected void inflateLayout(FrameLayout content) {

    }

    /**
     * Leaving edit mode also clears the check, so the row shows no old tick the next time edit
     * mode is turned on.
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;

        checkIV.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        if (!isEditable) {
            checkIV.setSelected(false);
        }
    }

    /**
     * Only the check icon changes; super is not called, so the view's own selected state stays as
     * it was.
     */
    @Override
    public void setSelected(boolean selected) {
        checkIV.setSelected(selected);
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * A null bean is stored but setData is skipped, so subclasses may assume favoriteBean is
     * non-null inside setData.
     */
    public void setFavoriteBean(FavoriteBean favoriteBean) {
        this.favoriteBean = favoriteBean;

        if (favoriteBean != null)
            setData();
    }

    public void setData() {

    }

    public void setFavoriteItemListener(OnFavoriteItemListener onFavoriteItemListener) {
        this.onFavoriteItemListener = onFavoriteItemListener;
    }

    /**
     * Zeroes only the left padding of the inner row and keeps its other three paddings.
     */
    public void setNoLeftPadding() {
        rootView.setPadding(0, rootView.getPaddingTop(),
                rootView.getPaddingRight(), rootView.getPaddingBottom());
    }
}
