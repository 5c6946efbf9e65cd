/*
 * Inflates the chat area and places a ChatRoomMessageFragment in its message container as a child
 * fragment.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.liveroom.base.BaseFragment;

/**
 * The chat part of the live room, under the player: holds the room's message list and input.
 */
public class ChatRoomFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_room, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only on fresh creation. After a restore, the child fragment manager brings the
        // message fragment back itself, and adding it again would create a second copy.
        if (savedInstanceState == null) {
            // replace removes whatever is in the container before adding. commitAllowingStateLoss
            // lets the commit go through even after state has been saved.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.chat_room_message_container, new ChatRoomMessageFragment())
                    .commitAllowingStateLoss();
        }
    }
}
