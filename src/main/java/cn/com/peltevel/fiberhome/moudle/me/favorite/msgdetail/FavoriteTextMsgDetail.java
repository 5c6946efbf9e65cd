/*
 * Inflates a text layout into the given container and shows the chat's content in it. onCreateView
 * must run before setFavoriteMsg, which writes to the view found there. The lifecycle hooks do
 * nothing, and back is never consumed.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;

/**
 * Shows a favorited text message, selectable for copying.
 */
public class FavoriteTextMsgDetail implements FavoriteMsgDetailView {

    private TextView contentTV;

    @Override
    public void onCreateView(Context context, ViewGroup contentLayout) {
        // With attachToRoot true, inflate returns the container, so the lookup searches the whole
        // container.
        contentTV = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_favorite_msg_detail_txt, contentLayout, true)
                .findViewById(R.id.msg_content);
    }

    @Override
    public void setFavoriteMsg(Chat chat) {
        contentTV.setText(chat.content);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }
}
