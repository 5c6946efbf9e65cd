/*
 * Carries one attachment preview's user, address, content and id fields between Android components
 * as a Parcelable.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import android.os.Parcel;
import android.os.Parcelable;

public class AttachPreviewModel implements Parcelable {

    public String userName;
    public String userPic;
    public String userId;
    public String url;
    public String content;
    public String attachId;
    public String localUrl;
    public boolean isFromNews;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seven strings and then the flag in a fixed order; the Parcel constructor must
     * read them back in exactly that order, or the fields end up swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.userPic);
        dest.writeString(this.userId);
        dest.writeString(this.url);
        dest.writeString(this.content);
        dest.writeString(this.attachId);
        dest.writeString(this.localUrl);
        // The flag is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isFromNews ? (byte) 1 : (byte) 0);
    }

    public AttachPreviewModel() {
    }

    protected AttachPreviewModel(Parcel in) {
        this.userName = in.readString();
        this.userPic = in.readString();
        this.userId = in.readString();
        this.url = in.readString();
        this.content = in.readString();
        this.attachId = in.readString();
        this.localUrl = in.readString();
        // Any nonzero byte reads back as true.
        this.isFromNews = in.readByte() != 0;
    }

    /**
     * Needed by Parcelable: rebuilds instances through the Parcel constructor and sizes arrays for
     * bulk reads.
     */
    public static final Parcelable.Creator<AttachPreviewModel> CREATOR = new Parcelable.Creator<AttachPreviewModel>() {
        @Override
        public AttachPreviewModel createFromParcel(Parcel source) {
            return new AttachPreviewModel(source);
        }

        @Override
        public AttachPreviewModel[] newArray(int size) {
            return new AttachPreviewModel[size];
        }
    };
}
