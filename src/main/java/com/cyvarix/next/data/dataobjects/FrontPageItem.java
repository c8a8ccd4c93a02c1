/*
 * Wraps either a section or a taxonomy entry as one front-page entry, tagged with a PageType that
 * decides which wrapped object each accessor reads. TAXONOMY entries read taxonomyItem; SECTION,
 * SAVED and SPECIAL entries read sectionItem, and the public constructors put in a blank object
 * when given null. Equality and hashing both go through getId, so entries are compared by id
 * alone. A parcel carries the ordinal, both items and the enabled flag.
 */
package com.cyvarix.next.data.dataobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class FrontPageItem implements Parcelable {
    public enum PageType{
        SECTION,
        TAXONOMY,
        SAVED,
        SPECIAL
    }

    private PageType pageType;
    private SectionItem sectionItem;
    private TaxonomyItem taxonomyItem;
    private boolean enabled;


    public FrontPageItem(TaxonomyItem taxonomyItem){
        pageType = PageType.TAXONOMY;
        this.taxonomyItem = taxonomyItem;
        if (this.taxonomyItem == null)
            this.taxonomyItem = new TaxonomyItem();
        this.sectionItem = null;
        // Taxonomy entries start enabled whatever the item holds, while section-backed entries
        // copy the section's active flag.
        enabled = true;
    }

    public FrontPageItem(SectionItem sectionItem){
        pageType = PageType.SECTION;
        this.sectionItem = sectionItem;
        if (this.sectionItem == null)
            this.sectionItem = new SectionItem();
        this.taxonomyItem = null;
        enabled = this.sectionItem.isActive();
    }

    /**
     * getId and setEnabled read sectionItem for SECTION, SAVED and SPECIAL, and sectionItem is the
     * only item this constructor fills; taxonomyItem stays null.
     */
    public FrontPageItem(PageType pageType, SectionItem item){
        this.pageType = pageType;
        this.sectionItem = item;
        if (this.sectionItem == null)
            this.sectionItem = new SectionItem();
        this.taxonomyItem = null;
        enabled = sectionItem.isActive();
    }

    public PageType getPageType() {
        return pageType;
    }

    public SectionItem getSectionItem(){ return sectionItem;}

    public TaxonomyItem getTaxonomyItem(){ return taxonomyItem;}

    public String getName(){
        String name = "";
        // SAVED and SPECIAL return fixed labels instead of reading an item, and a SECTION whose
        // name was never set returns null.
        switch (pageType){
            case SAVED:
                name = "Saved";
                break;
            case TAXONOMY:
                name = taxonomyItem.getName();
                break;
            case SECTION:
                name = sectionItem.getName();
                break;
            case SPECIAL:
                name = "JGold";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * A section-backed id is the section's int id as text: id 12 gives "12". A taxonomy entry
     * whose string id is "12" therefore compares equal to it.
     */
    public String getId(){
        String id = "";
        switch (pageType){
            case SECTION:
            case SAVED:
            case SPECIAL:
                id = String.valueOf(sectionItem.getId());
                break;
            case TAXONOMY:
                id = taxonomyItem.getId();
                break;
        }

        return id;
    }

    public String getAdZone(){
        String adzone = null;
        // Only SECTION entries carry an ad zone; every other type returns null.
        switch (pageType){
            case SECTION:
                adzone = sectionItem.getAdzone();
                break;
        }
        return adzone;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The flag is mirrored into sectionItem only for the types that have one. A TAXONOMY entry
        // has a null sectionItem, so this guard keeps the call off it.
        if((pageType == PageType.SECTION) || (pageType == PageType.SAVED) || (pageType == PageType.SPECIAL))
            sectionItem.setActive(enabled);
    }

    @Override
    public int hashCode() {
        // Built from getId so that items equal under equals hash alike; id "12" gives 31 +
        // "12".hashCode().
        return 31 + getId().hashCode();
    }

    @Override
    public boolean equals(Object other){
        boolean result = false;
        if (other instanceof FrontPageItem){
            FrontPageItem item = (FrontPageItem)other;
            result = getId().equals(item.getId());
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is written, so reordering the PageType constants changes which type a parcel
        // decodes to.
        dest.writeInt(pageType.ordinal());
        dest.writeParcelable(sectionItem, flags);
        dest.writeParcelable(taxonomyItem, flags);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    /**
     * Reads in write order: ordinal, section item, taxonomy item, enabled flag. Either item may come back null.
     */
    private FrontPageItem(Parcel in){
        pageType = FrontPageItem.PageType.values()[in.readInt()];
        sectionItem = in.readParcelable(SectionItem.class.getClassLoader());
        taxonomyItem = in.readParcelable(TaxonomyItem.class.getClassLoader());
        enabled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FrontPageItem> CREATOR = new Parcelable.Creator<FrontPageItem>() {
        public FrontPageItem createFromParcel(Parcel in) {
            return new FrontPageItem(in);
        }

        public FrontPageItem[] newArray(int size) {
            return new FrontPageItem[size];
        }
    };
}
