/*
 * Describes one section: numeric ids and ordering values, display strings, flags, a list of child
 * sections and a list of Metadata entries. The setters and getters pass the lists themselves, so a
 * caller that changes a returned list changes this item. writeToParcel and the parcel constructor
 * share one field order that ends with a metadata count and list. subsections and rawMetadata are
 * not in that order, so after a parcel round trip subsections is empty and rawMetadata is null.
 * FrontPageItem reads the active flag as its own enabled state.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SectionItem implements Parcelable {
    private int mId;
    private int mMarketId;
    private int mSequence;
    private int mParentId;
    private int mChildCount;
    private long mLastUpdated;
    private String mAdzone;
    private String mName;
    private String mPath;
    private boolean mHidden;
    private boolean mPrefetch;
    private int mUserOrder;
    /**
     * Starts true in both constructors, so a new section counts as active until setActive(false)
     * is called.
     */
    private boolean mActive;
    private String color;
    private String uuid;
    private String type;
    /**
     * Never written to a parcel, so a copy built from a parcel starts with this empty list.
     */
    private ArrayList<SectionItem> subsections = new ArrayList<>();
    private boolean has_galleries = false;

    private List<Metadata> mMetadata = new ArrayList<>();

    public SectionItem(){
        mActive = true;
        mMetadata = new ArrayList<>();
    }

    public String getAdzone() {
        return mAdzone;
    }

    public void setAdzone(String adZone) { this.mAdzone = adZone; }

    public int getChildCount() {
        return mChildCount;
    }

    public void setChildCount(int mChildCount) {
        this.mChildCount = mChildCount;
    }

    public boolean isHidden() { return mHidden; }

    public void setHidden(boolean mHidden) { this.mHidden = mHidden; }

    public int getId() { return mId; }

    public void setId(int mId) { this.mId = mId; }

    public int getMarketId() {
        return mMarketId;
    }

    public void setMarketId(int mMarketId) {
        this.mMarketId = mMarketId;
    }

    public String getName() { return mName; }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getParentId() {
        return mParentId;
    }

    public void setParentId(int mParentId) { this.mParentId = mParentId; }

    public String getPath() { return mPath; }

    public void setPath(String mPath) { this.mPath = mPath; }

    public int getSequence() { return mSequence; }

    public void setSequence(int mSequence) { this.mSequence = mSequence; }

    public boolean isPrefetch() { return mPrefetch; }

    public void setPrefetch(boolean mPrefetch) { this.mPrefetch = mPrefetch; }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(long mLastUpdated) { this.mLastUpdated = mLastUpdated; }

    public ArrayList<SectionItem> getSubsections() { return subsections; }

    public void setSubsections(ArrayList<SectionItem> subsections) { this.subsections = subsections; }

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }

    public String getUuid() { return uuid; }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public boolean hasGalleries() {
        return has_galleries;
    }

    public void setHasGalleries(boolean has_galleries) {
        this.has_galleries = has_galleries;
    }

    public boolean isActive() { return mActive; }

    public void setActive(boolean mActive) { this.mActive = mActive; }

    public int getUserOrder() {
        return mUserOrder;
    }

    public void setUserOrder(int sortOrder) { this.mUserOrder = sortOrder; }

    /**
     * Kept outside the parcel format, so it is null on any copy built from a parcel.
     */
    private String rawMetadata;
    public String getRawMetadata(){return rawMetadata;}
    public void setRawMetadata(String raw_metadata) { this.rawMetadata = raw_metadata; }

    public List<Metadata> getMetadata() {
        return mMetadata;
    }
    public void setMetadata(List<Metadata> metadata) { this.mMetadata = metadata; }
    /**
     * Appends to whichever list was last set, so if setMetadata was given a shared list, the
     * additions show up there too.
     */
    public void addMetadata(Metadata metaData) {
        mMetadata.add(metaData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mMarketId);
        dest.writeInt(mSequence);
        dest.writeInt(mParentId);
        dest.writeInt(mChildCount);
        dest.writeLong(mLastUpdated);
        // Booleans go out as single bytes, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte((byte) (mHidden ? 1 : 0));
        dest.writeByte((byte) (mPrefetch ? 1 : 0));
        dest.writeByte((byte) (has_galleries ? 1 : 0));
        dest.writeString(mAdzone);
        dest.writeString(mName);
        dest.writeString(mPath);
        dest.writeString(color);
        dest.writeString(uuid);
        dest.writeString(type);
        dest.writeInt(mUserOrder);
        dest.writeByte((byte) (mActive ? 1 : 0));

        // A null list and an empty list are both written as count 0, so the reader rebuilds either
        // one as a new empty list, never null.
        if (mMetadata == null || mMetadata.size() == 0)
            dest.writeInt(0);
        else{
            dest.writeInt(mMetadata.size());
            dest.writeTypedList(mMetadata);
        }
    }

    private SectionItem(Parcel in){
        // Reads the fields in the exact order writeToParcel wrote them; adding a field to one
        // method and not the other shifts every later read.
        mActive = true;
        mId = in.readInt();
        mMarketId = in.readInt();
        mSequence = in.readInt();
        mParentId = in.readInt();
        mChildCount = in.readInt();
        mLastUpdated = in.readLong();
        mHidden = in.readByte() != 0;
        mPrefetch = in.readByte() != 0;
        has_galleries = in.readByte() != 0;
        mAdzone = in.readString();
        mName = in.readString();
        mPath = in.readString();
        color = in.readString();
        uuid = in.readString();
        type = in.readString();
        mUserOrder = in.readInt();
        mActive = in.readByte() == 0 ? false : true;
        // The leading count decides whether readTypedList runs at all; after a 0, nothing else was
        // written for the list.
        int length = in.readInt();
        mMetadata = new ArrayList<>();
        if (length > 0)
            in.readTypedList(mMetadata, Metadata.CREATOR);
    }

    public static final Creator<SectionItem> CREATOR = new Creator<SectionItem>() {
        public SectionItem createFromParcel(Parcel in) {
            return new SectionItem(in);
        }

        public SectionItem[] newArray(int size) {
            return new SectionItem[size];
        }
    };
}
