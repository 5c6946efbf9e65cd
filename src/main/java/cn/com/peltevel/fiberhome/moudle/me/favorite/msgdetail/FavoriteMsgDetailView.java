/*
 * Contract for a favorite detail content view: the host calls onCreateView, then setFavoriteMsg,
 * forwards its lifecycle calls, and asks onBackPressed whether back was consumed.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.view.ViewGroup;

import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

public interface FavoriteMsgDetailView {
    public void onCreateView(Context context, ViewGroup contentLayout);

    public void setFavoriteMsg(Chat chat);

    public void onStart();

    public void onPause();

    public void onStop();

    public void onDestroy();

    public boolean onBackPressed();
}
