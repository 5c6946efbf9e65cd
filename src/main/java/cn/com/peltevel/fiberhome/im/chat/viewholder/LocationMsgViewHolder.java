/*
 * Shows a location message as an address line over a static map picture. The picture's URL is
 * built by LocationActivity.makeUrlPicByPosition from the message's latitude and longitude and
 * loaded with Glide, center-cropped. A tap opens ShowMapActivity at those coordinates, and a long
 * press passes the message to the listener. Unlike the other holders, the listeners are attached
 * before the base update runs.
 */
package cn.com.peltevel.fiberhome.im.chat.viewholder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.peltevel.R;
import cn.com.peltevel.fiberhome.im.chat.MsgViewListener;
import cn.com.peltevel.fiberhome.im.map.LocationActivity;
import cn.com.peltevel.fiberhome.im.map.ShowMapActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;

public class LocationMsgViewHolder extends MsgViewHolderWrapper {

    // 位置信息：地图图片、描述
    View layMap;
    ImageView imgPicture;
    TextView txPicDescription;

    public LocationMsgViewHolder(int flag, View view, int sizeLevel, MsgViewListener msgViewListener) {
        super(flag, view, sizeLevel, msgViewListener);
    }

    public LocationMsgViewHolder(LayoutInflater inflater, ViewGroup contentView, int flag, int size, MsgViewListener msgViewListener) {
        super(inflater, contentView, flag, size, msgViewListener);
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater) {
        return flag == FLAG_LEFT ? inflater.inflate(R.layout.recylcer_quanzi_chat_map_l, contentView, false)
                : (flag == FLAG_RIGHT ? inflater.inflate(R.layout.recylcer_quanzi_chat_map_r, contentView, false) : null);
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
        // The listeners fetch the message when the event fires, so reattaching them on each update
        // keeps them on the bound message.
        layMap.setOnClickListener(onMapClickListener);
        layMap.setOnLongClickListener(onMapLongClickListener);
        super.updateDisplay();

        EMMessage msg = getMsgObj();
        // The cast requires a location body, otherwise it throws ClassCastException.
        EMLocationMessageBody locationBody = (EMLocationMessageBody) msg.getBody();
        // 地址描述
        txPicDescription.setText(locationBody.getAddress());
        // 图片
        String mapUrlR = LocationActivity.makeUrlPicByPosition(locationBody.getLatitude(), locationBody.getLongitude());
        // The placeholder map drawable stays visible until the picture loads.
        Glide.with(getContext()).load(mapUrlR).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().centerCrop().placeholder(R.drawable.ic_chat_default_map).into(imgPicture);
    }

    View.OnClickListener onMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EMMessage message = getMsgObj();
            EMLocationMessageBody locationBody = (EMLocationMessageBody) message.getBody();
            // getContext must return an Activity, or this cast throws when the map is tapped.
            ShowMapActivity.intomap((Activity) getContext(), locationBody.getLatitude(), locationBody.getLongitude());
        }
    };

    View.OnLongClickListener onMapLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (null != msgViewListener) {
                msgViewListener.onMsgLongClick(getMsgObj());
            }
            // Returning true consumes the long press, so the map tap listener does not also run.
            return true;
        }
    };
}
