/* Stand-in for the file picker library (com.fiberhome.filepickerlib.ExFilePickerParcelObject): what the picker returns, a folder path ending in "/" and the names picked in it. */
package com.fiberhome.filepickerlib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * count is set from names once, in the constructor, and does not follow later changes to the
 * public names list.
 */
public class ExFilePickerParcelObject implements Parcelable {
    public String path;
    public List<String> names;
    public int count;

    public ExFilePickerParcelObject(String path, List<String> names) {
        this.path = path;
        this.names = names;
        this.count = names.size();
    }

    protected ExFilePickerParcelObject(Parcel in) {
        path = in.readString();
        names = new ArrayList<>();
        in.readStringList(names);
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeStringList(names);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExFilePickerParcelObject> CREATOR = new Creator<ExFilePickerParcelObject>() {
        @Override
        public ExFilePickerParcelObject createFromParcel(Parcel in) {
            return new ExFilePickerParcelObject(in);
        }

        @Override
        public ExFilePickerParcelObject[] newArray(int size) {
            return new ExFilePickerParcelObject[size];
        }
    };
}
