/*
 * Holds one piece of embedded content (an index, a timestamp, a raw layout string, and arrays of
 * content items and layout items) and moves it across Android parcels. writeToParcel and the
 * private parcel constructor must agree on one field order: index, timestamp, layout string, then
 * the content-item array and the layout-item array, each preceded by its own count. CREATOR is the
 * entry point the platform uses to rebuild an instance from a parcel.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class EmbeddedContent implements Parcelable{
    private int index;
    private long timestamped;
    private String rawLayout;
    /**
     * Both arrays start empty rather than null, so the getters on a fresh instance return
     * zero-length arrays.
     */
    private LayoutItem[] layoutItems = new LayoutItem[0];
    private ContentItem[] embeddedContentItems = new ContentItem[0];

    public EmbeddedContent(){

    }

    private EmbeddedContent(Parcel in){
        index = in.readInt();
        timestamped = in.readLong();
        rawLayout = in.readString();

        // The count written by writeToParcel sizes the array before readTypedArray fills it. A
        // count of 0 is also what a null array is written as, and it leaves an empty array, so
        // null never survives a round trip.
        int length = in.readInt();
        embeddedContentItems = new ContentItem[length];
        if (length > 0){
            in.readTypedArray(embeddedContentItems, ContentItem.CREATOR);
        }

        // Layout items come second, matching the write order; reading them before the content
        // items would put each array's data in the other field.
        length = in.readInt();
        layoutItems = new LayoutItem[length];
        if (length > 0){
            in.readTypedArray(layoutItems, LayoutItem.CREATOR);
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTimestamped() {
        return timestamped;
    }

    public void setTimestamped(long timestamped) {
        this.timestamped = timestamped;
    }

    public String getRawLayout() {
        return rawLayout;
    }

    public void setRawLayout(String rawLayout) {
        this.rawLayout = rawLayout;
    }

    public LayoutItem[] getLayoutItems() {
        return layoutItems;
    }

    public void setLayoutItems(LayoutItem[] layoutItems) {
        this.layoutItems = layoutItems;
    }

    public ContentItem[] getEmbeddedContentItems() {
        return embeddedContentItems;
    }

    public void setEmbeddedContentItems(ContentItem[] embeddedContentItems) {
        this.embeddedContentItems = embeddedContentItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeLong(timestamped);
        dest.writeString(rawLayout);

        //serialize embeddedContentItems
        if (embeddedContentItems == null || embeddedContentItems.length == 0){
            dest.writeInt(0);
        }
        else{
            dest.writeInt(embeddedContentItems.length);
            dest.writeTypedArray(embeddedContentItems, flags);
        }

        //serialize layoutItems
        if (layoutItems == null || layoutItems.length == 0){
            dest.writeInt(0);
        }
        else {
            dest.writeInt(layoutItems.length);
            dest.writeTypedArray(layoutItems, flags);
        }
    }

    public static final Parcelable.Creator<EmbeddedContent> CREATOR = new Parcelable.Creator<EmbeddedContent>() {
        public EmbeddedContent createFromParcel(Parcel in) {
            return new EmbeddedContent(in);
        }

        public EmbeddedContent[] newArray(int size) {
            return new EmbeddedContent[size];
        }
    };
}
