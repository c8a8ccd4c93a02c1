/*
 * Holds one navigation entry: a title, a hidden flag, an integer item type and a list of child
 * objects of any kind. Every getter and setter first passes its own name and arguments to
 * Ensighten.evaluateEvent, then reads or writes its field.
 */
package com.ixrovex.universalnews.dataobjects;

import com.ensighten.Ensighten;

import java.util.ArrayList;

public class NavigationItem {

    /**
     * Values meant for itemType; neither the constructor nor setItemType checks the int, so any
     * value can be stored.
     */
    public static final int ITEM_TYPE_TAB = 1;
    public static final int ITEM_TYPE_SECTION = 2;
    public static final int ITEM_TYPE_FOLLOWING = 3;
    public static final int ITEM_TYPE_CONTENT_ITEM = 4;

    public static final String TAB_FOLLOWING = "Topics";
    public static final String TAB_SAVED = "Saved";

    private String title;
    private boolean isHidden;
    private int itemType;

    /**
     * Starts as an empty list, so children can be added to a new item right away; setmSubObjects
     * can swap in another list, or null.
     */
    private ArrayList<Object> mSubObjects = new ArrayList<>();

    public NavigationItem(String title, boolean isHidden, int itemType) {
        this.title = title;
        this.isHidden = isHidden;
        this.itemType = itemType;
    }

    public String getTitle() {
        Ensighten.evaluateEvent(this, "getTitle", null);
        return title;
    }

    public void setTitle(String title) {
        Ensighten.evaluateEvent(this, "setTitle", new Object[]{title});
        this.title = title;
    }

    public boolean isHidden() {
        Ensighten.evaluateEvent(this, "isHidden", null);
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        Ensighten.evaluateEvent(this, "setHidden", new Object[]{new Boolean(hidden)});
        isHidden = hidden;
    }

    public int getItemType() {
        Ensighten.evaluateEvent(this, "getItemType", null);
        return itemType;
    }

    public void setItemType(int itemType) {
        Ensighten.evaluateEvent(this, "setItemType", new Object[]{new Integer(itemType)});
        this.itemType = itemType;
    }

    /**
     * Returns the stored list itself, so a caller's additions or removals change this item.
     */
    public ArrayList<Object> getmSubObjects() {
        Ensighten.evaluateEvent(this, "getmSubObjects", null);
        return mSubObjects;
    }

    public void setmSubObjects(ArrayList<Object> subObjects) {
        Ensighten.evaluateEvent(this, "setmSubObjects", new Object[]{subObjects});
        this.mSubObjects = subObjects;
    }
}
