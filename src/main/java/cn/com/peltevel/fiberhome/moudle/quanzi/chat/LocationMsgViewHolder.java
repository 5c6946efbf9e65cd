/*
 * Shows a location message as a static map picture with an address, where the message content
 * holds location JSON. updateDisplay parses the content, sets the address and loads a map image
 * built from latitude and longitude. A tap parses the content again and opens the map screen, and
 * a long press passes the message to the listener.
 */
package cn.com.peltevel.fiberhome.moudle.quanzi.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.moudle.quanzi.ShowMapActivity;
import cn.com.peltevel.fiberhome.moudle.quanzi.chat.map.LocationActivity;
import cn.com.peltevel.fiberhome.util.GsonUtils;

import com.bumptech.glide.Glide;

public class LocationMsgViewHolder extends MsgViewHolderWrapper {

    View layMap;
    ImageView imgPicture;
    TextView txPicDescription;

    /**
     * Parses at tap time, so it uses whatever message is bound then, and does nothing if the
     * content is not valid location JSON. The cast requires the holder's context to be an
     * Activity.
     */
    View.OnClickListener onMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Chat msg = getMsgObj();
            Chat.LocationInfo li = GsonUtils.fromJson(msg.content, Chat.LocationInfo.class);
            if(li != null) {
                // Longitude is passed before latitude here, while the map image call below takes
                // latitude first.
                ShowMapActivity.intomap((Activity) getContext(), li.lon, li.lat);
            }
        }
    };

    View.OnLongClickListener onMapLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (msgViewListener != null) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            return true;
        }
    };

    public LocationMsgViewHolder(int flag, View view, int fontSizeLevel, MsgViewListener listener) {
        super(flag, view, fontSizeLevel, listener);
    }

    public LocationMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int fontSIzeLevel, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, fontSIzeLevel, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        if (flag == FLAG_LEFT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_map_l, contentView, false);
        } else if (flag == FLAG_RIGHT) {
            return inflater.inflate(R.layout.recylcer_quanzi_chat_map_r, contentView, false);
        } else
            return null;
    }

    @Override
    protected void initView() {
        super.initView();
        layMap = view.findViewById(R.id.lay_map);
        imgPicture = (ImageView) view.findViewById(R.id.img_picture);
        txPicDescription = (TextView) view.findViewById(R.id.tx_pic_description);
    }

    @Override
    public void updateDisplay() {
        // Listeners are attached on every bind, before the base class updates its own views.
        layMap.setOnClickListener(onMapClickListener);
        layMap.setOnLongClickListener(onMapLongClickListener);

        super.updateDisplay();

        Chat msg = getMsgObj();
        Chat.LocationInfo liR = GsonUtils.fromJson(msg.content, Chat.LocationInfo.class);
        // When parsing fails, the address text and the image are left untouched.
        if(liR != null) {
            txPicDescription.setText(liR.address);

            String mapUrlR = LocationActivity.makeUrlPicByPosition(
                    liR.lat, liR.lon);
            // The placeholder shows until the map image loads, and centerCrop fills the view.
            Glide.with(getContext()).load(mapUrlR).placeholder(R.drawable.ic_chat_default_map).crossFade().centerCrop()
                    .into(imgPicture);
        }
    }
}
