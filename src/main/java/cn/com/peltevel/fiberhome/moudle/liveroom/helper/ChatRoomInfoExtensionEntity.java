/*
 * Holds the room extension: a LiveBean with a live flag and pull url, and a list of ActionBean
 * name and url pairs. There are no setters, so the fields are set only by whatever fills the
 * object. ActionBean can pass through a Parcel.
 */
package cn.com.peltevel.fiberhome.moudle.liveroom.helper;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The chat room's extension, read with Gson: whether the live stream is on (and its pull url) and
 * the room's actions.
 */
public class ChatRoomInfoExtensionEntity {

    private LiveBean live;

    private ArrayList<ActionBean> actions;

    public LiveBean getLive() {
        return live;
    }

    public ArrayList<ActionBean> getActions() {
        return actions;
    }

    public static class LiveBean implements Serializable {
        /** 1: the stream is shown. */
        private int isLive;
        private String httpPullUrl;

        /**
         * Any value other than 1, including the default 0 when the field is absent, means no
         * stream.
         */
        public boolean shouldLive() {
            return isLive == 1;
        }

        public String getHttpPullUrl() {
            return httpPullUrl;
        }
    }

    public static class ActionBean implements Parcelable {
        private String name;
        private String url;

        /**
         * Reads in the same order writeToParcel writes, name then url; changing one order without
         * the other would swap the two fields.
         */
        protected ActionBean(Parcel in) {
            name = in.readString();
            url = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        public static final Creator<ActionBean> CREATOR = new Creator<ActionBean>() {
            @Override
            public ActionBean createFromParcel(Parcel in) {
                return new ActionBean(in);
            }

            @Override
            public ActionBean[] newArray(int size) {
                return new ActionBean[size];
            }
        };
    }
}
