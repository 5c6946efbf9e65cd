/*
 * Shows an image chat message inside the favorite detail screen and opens a full-screen photo
 * viewer when the image is tapped. The host must call onCreateView before setFavoriteMsg, because
 * that call stores the context and finds the ImageView. Back presses are never consumed here, and
 * the lifecycle hooks do nothing.
 */
package cn.com.peltevel.fiberhome.moudle.me.favorite.msgdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.database.QuanZiGroup;
import cn.com.peltevel.fiberhome.http.ResServer;
import cn.com.peltevel.fiberhome.moudle.activity.PhotoActivity555;
import cn.com.peltevel.fiberhome.moudle.quanzi.QuanZiController;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.Chat;
import cn.com.peltevel.fiberhome.moudle.register_login.control.UserSession;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class FavoriteImgMsgDetail implements FavoriteMsgDetailView {

    private ImageView imgIV;

    private Context context;

    private View view;

    @Override
    public void onCreateView(Context context, ViewGroup contentLayout) {
        // With attachToRoot true, inflate returns contentLayout itself, so view is the host
        // container and the image lookup searches inside it.
        view = LayoutInflater.from(context).inflate(R.layout.layout_favorite_msg_detail_img, contentLayout, true);
        imgIV = (ImageView) view.findViewById(R.id.img);
        this.context = context;
    }

    @Override
    public void setFavoriteMsg(final Chat chat) {
        // The company flag comes from the chat's group when that group is known locally, otherwise
        // from the current session.
        QuanZiGroup quanZiGroup = QuanZiController.getQuanZiGoup(chat.groupId);
        boolean isCompany;
        if (quanZiGroup != null) {
            isCompany = quanZiGroup.isCompany();
        } else {
            isCompany = UserSession.session().enterCompany();
        }
        // The inverse of the company flag is what gets passed to getAbsResUrl.
        String imgUrl = ResServer.getAbsResUrl(chat.fileurl, !isCompany);
        // DiskCacheStrategy.SOURCE keeps the original downloaded image on disk rather than the
        // resized one.
        Glide.with(context).load(imgUrl).crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgIV);
        imgIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer gets a one-item list starting at index 0, with the session's company
                // flag rather than the group-derived one.
                List<Chat> chats=new ArrayList<>();
                chats.add(chat);
                PhotoActivity555.startActivity(context, chats, UserSession.session().enterCompany(), 0, true);
            }
        });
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
        return false;
    }

}
