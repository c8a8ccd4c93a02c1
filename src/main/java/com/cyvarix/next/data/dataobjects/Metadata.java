/*
 * Holds a key, a value and a MIME type string, and checks whether the key is one of a fixed set of
 * recognised names. The instance method does the check, and the static overload only forwards to
 * it. The fields go through a parcel in key, value, MIME type order.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class Metadata implements Parcelable {
    private String mKey;
    private String mValue;
    private String mMimeType;

    public Metadata(String key, String value, String mimetype){
        mKey = key;
        mValue = value;
        mMimeType = mimetype;
    }

    public String getKey(){
        return mKey;
    }

    public String getValue(){
        return mValue;
    }

    public String getMimeType(){
        return mMimeType;
    }

    /**
     * Valid means key and value are both non-null and the key exactly matches one of ten names.
     * The MIME type is not checked, and matching is case-sensitive, so "body" fails.
     */
    public boolean isValid(){
        return (mKey != null && mValue != null &&
                (mKey.equals("Body") || mKey.equals("Byline") ||
                        mKey.equals("PhotoServiceImageUrl") || mKey.equals("SourceName") ||
                        mKey.equals("Publication") || mKey.equals("WebUrl") ||
                        mKey.equals("Url") || mKey.equals("Slug") ||
                        mKey.equals("Image") || mKey.equals("AlternateThumbnailUrl")));

    }

    public static boolean isValid(Metadata metadata){
        return metadata.isValid();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mValue);
        dest.writeString(mMimeType);
    }

    private Metadata(Parcel in){
        mKey = in.readString();
        mValue = in.readString();
        mMimeType = in.readString();
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        public Metadata createFromParcel(Parcel in) {
            return new Metadata(in);
        }

        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
}
