/*
 * Shows one favorited chat message. It reads the FavoriteBean from the "fb" extra, picks a
 * FavoriteMsgDetailView by favorite type, decrypts the chat text and fills in the sender and the
 * favorite time. A title-bar menu opens a popup with forward and delete. Lifecycle calls and back
 * presses are passed on to the chosen detail view, and fullScreen lets that view hide the
 * surrounding chrome.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.base.BaseActivity;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.im.redirect.RedirectHelper;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteBean;
import cn.com.peltevel.fiberhome.moudle.me.favorite.FavoriteHelper;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.util.AESOperator;
import cn.com.peltevel.fiberhome.util.DateUtil;
import cn.com.peltevel.fiberhome.util.ToastUtil;
import cn.com.peltevel.opensource.view.avatar.AvatarTextImageView;

/**
 * 收藏消息详情页
 */
public class FavoriteMsgDetailActivity extends BaseActivity implements FullScreenDelegate {


    private FrameLayout contentLayout;

    /**
     * Content renderer chosen in initData. It stays null when the type has no renderer or there is
     * no chat, and every delegate call checks for that.
     */
    private FavoriteMsgDetailView favoriteMsgDetail;

    private FavoriteBean favoriteBean;


    private TextView userNameTV;

    private AvatarTextImageView userHeadIV;

    private View userInfoLayout;

    /**
     * Title-bar menu button that the popup drops down from.
     */
    private View ringtMenu;

    private TextView favoriteTimeTV;


    @Override
    protected int setContentViewResId() {
        return R.layout.activity_favorite_msg_detail;
    }

    @Override
    protected void initView() {
        addLeftReturnMenu();
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        userNameTV = (TextView) findViewById(R.id.user_name_tv);
        userHeadIV = (AvatarTextImageView) findViewById(R.id.user_head_iv);
        userInfoLayout = findViewById(R.id.user_info_layout);
        favoriteTimeTV = (TextView) findViewById(R.id.favorite_time);
    }

    @Override
    protected void initData() {
        Intent intent = this.getIntent();
        if (intent.getExtras() != null) {
            favoriteBean = (FavoriteBean) intent.getExtras().getSerializable("fb");
        } else {
            // An early return here skips building the title menu and popup, so popupWindow stays
            // null. onBackPressed allows for that.
            return;
        }
        if (favoriteBean == null) {
            return;
        }
        // Types 3 and 10 map to text, 4 to voice, 7 to video and 8 to image. Type 12 is decided by
        // the inner chat type: 2 gives image and 4 gives video. Any other value leaves no
        // renderer, so the content area stays empty.
        switch (favoriteBean.type) {
            case 3:
            case 10:
                favoriteMsgDetail = new FavoriteTextMsgDetail();
                break;
            case 4:
                favoriteMsgDetail = new FavoriteVoiceMsgDetail();
                break;
            case 7:
                favoriteMsgDetail = new FavoriteVideoMsgDetail(this);
                break;
            case 8:
                favoriteMsgDetail = new FavoriteImgMsgDetail();
                break;
            case 12:
                Chat chat = (Chat) favoriteBean.getFavoriteObj();
                if (chat != null) {
                    if (chat.type == 2) {
                        favoriteMsgDetail = new FavoriteImgMsgDetail();
                    } else if (chat.type == 4) {
                        favoriteMsgDetail = new FavoriteVideoMsgDetail(this);
                    }
                }

                break;
        }
        Chat chat = (Chat) favoriteBean.getFavoriteObj();
        if (chat != null) {
            // Decrypted in place and contenttype copied from type before setFavoriteMsg, so the
            // renderer gets plain text.
            chat.content = AESOperator.getInstance().decrypt(chat.content);
            chat.contenttype = chat.type;
        } else {
            // Without a chat there is nothing to show, so no detail view is built.
            favoriteMsgDetail = null;
        }
        if (favoriteMsgDetail != null) {
            // onCreateView must come before setFavoriteMsg so the renderer's views exist when the
            // message is bound.
            favoriteMsgDetail.onCreateView(this, contentLayout);
            favoriteMsgDetail.setFavoriteMsg(chat);
        }
        if (chat != null) {
            // The avatar URL is resolved from txpic, with ic_default_avatar as the fallback
            // drawable.
            userHeadIV.setImage(this, ResServer.getAbsCommResUrl(chat.txpic), R.drawable.ic_default_avatar, 4, chat.name, 14);
            userNameTV.setText(chat.name);
        }
        favoriteTimeTV.setText("收藏于" + DateUtil.toCommentTime(favoriteBean.createdate));
        ringtMenu = titleView.addRightDrawableMenu(this, R.drawable.ic_menu_black, 20, 20, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
        View v = LayoutInflater.from(this).inflate(R.layout.pop_favorite_msg_detail_operations, null);
        // The popup covers the whole screen. It has a transparent background and is
        // outside-touchable, so a tap outside the menu can close it.
        popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0X00000000));
        popupWindow.setAnimationStyle(R.style.WindowStyleShort);
        // Any touch that reaches the popup root dismisses it. Returning false does not consume the
        // touch.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                return false;
            }
        });
        TextView sendFriend = (TextView) v.findViewById(R.id.popmenu_sendfriend);
        TextView delete = (TextView) v.findViewById(R.id.popmenu_delete);
        sendFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                redirect();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the action so it does not stay over a finishing
                // screen or a forward flow.
                popupWindow.dismiss();
                delete();
            }
        });
        // 语音类型不能转发
        if (favoriteBean.type == 4) {
            v.findViewById(R.id.divider).setVisibility(View.GONE);
            sendFriend.setVisibility(View.GONE);
        }
    }

    /**
     * 显示菜单
     */
    private void showMenu() {
        // Called only from the title menu, which exists only when initData got past its early
        // returns.
        popupWindow.showAsDropDown(ringtMenu);
    }

    private void delete() {
        FavoriteHelper.deleteFavorite(true, this, true, "" + favoriteBean.id, new FavoriteHelper.FavoriteCallBack() {

            @Override
            public void onSuccess(String result) {
                ToastUtil.showShort(FavoriteMsgDetailActivity.this, "删除成功");
                // After a successful delete the screen closes, since its favorite no longer
                // exists.
                finish();
            }

            @Override
            public void onFailed() {

            }
        });
    }

    private void redirect() {
        FavoriteHelper.redirect(FavoriteMsgDetailActivity.this, favoriteBean);
    }

    /**
     * Created in initData. Used by the menu handlers and by onBackPressed.
     */
    PopupWindow popupWindow;

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle callback runs the base class first and then the renderer, if there is
        // one.
        if (favoriteMsgDetail != null)
            favoriteMsgDetail.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (favoriteMsgDetail != null)
            favoriteMsgDetail.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (favoriteMsgDetail != null)
            favoriteMsgDetail.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (favoriteMsgDetail != null)
            favoriteMsgDetail.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup, then lets the renderer consume it, and only after that
        // falls through to the default back handling.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (favoriteMsgDetail == null || !favoriteMsgDetail.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        RedirectHelper.handleRedirectResult(this, requestCode, resultCode, data);
    }

    /**
     * A null context is ignored. The bean is stored under "fb", the key initData reads.
     */
    public static void toActivity(final Context context, final FavoriteBean favoriteBean) {
        if (context != null) {
            Intent intent = new Intent(context, FavoriteMsgDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fb", favoriteBean);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void fullScreen(boolean fullScreen) {
        titleView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        userInfoLayout.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        favoriteTimeTV.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }
}
