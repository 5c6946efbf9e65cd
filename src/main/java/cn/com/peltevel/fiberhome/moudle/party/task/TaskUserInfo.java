/*
 * Carries a task author's name, picture and id between components as a Parcelable. Fields are
 * written in the order name, picture, id, and the Parcel constructor must read them in that same
 * order, or values land in the wrong fields.
 */
package cn.com.peltevel.fiberhome.moudle.party.task;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskUserInfo implements Parcelable {
    public String userName;
    public String userPic;
    public String userId;

    public TaskUserInfo(String userName, String userPic, String userId) {
        this.userName = userName;
        this.userPic = userPic;
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.userPic);
        dest.writeString(this.userId);
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<TaskUserInfo> CREATOR = new Parcelable.Creator<TaskUserInfo>() {
        @Override
        public TaskUserInfo createFromParcel(Parcel source) {
            return new TaskUserInfo(source);
        }

        @Override
        public TaskUserInfo[] newArray(int size) {
            return new TaskUserInfo[size];
        }
    };

    protected TaskUserInfo(Parcel in) {
        this.userName = in.readString();
        this.userPic = in.readString();
        this.userId = in.readString();
    }
}
