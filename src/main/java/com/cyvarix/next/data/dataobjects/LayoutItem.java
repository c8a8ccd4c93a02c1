/*
 * A plain holder whose public fields callers read and write directly. The public constructor fills
 * it from values, and CREATOR rebuilds a copy from a Parcel by reading back, in the same order,
 * what writeToParcel wrote.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a feed's "Layout": the content id, its type name, the override title and
 * description, and the last-modified time. Parcelled as its fields in declaration order.
 */
public class LayoutItem implements Parcelable {
    public String id;
    public String type;
    public String title;
    public long last_modified;
    public String description;

    public LayoutItem(String id, String type, String title, long last_modified, String description) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.last_modified = last_modified;
        this.description = description;
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, the long, then description.
     * Changing the order on one side without the other would shift every later field into the
     * wrong place.
     */
    private LayoutItem(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        last_modified = in.readLong();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeLong(last_modified);
        dest.writeString(description);
    }

    /**
     * The Parcelable framework looks this field up by name to rebuild LayoutItems, and arrays of
     * them, from a Parcel.
     */
    public static final Parcelable.Creator<LayoutItem> CREATOR = new Parcelable.Creator<LayoutItem>() {
        public LayoutItem createFromParcel(Parcel in) {
            return new LayoutItem(in);
        }

        public LayoutItem[] newArray(int size) {
            return new LayoutItem[size];
        }
    };
}
