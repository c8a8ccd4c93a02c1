/*
 * Style data for a container: child details, a background role, a max width in dp and a layout
 * weight, with a transparent default background.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

import java.util.List;

public class ContainerViewDetails extends BaseViewDetails {
    /**
     * Sentinel meaning no max width; ContainerPresenter compares against it before converting dp
     * to pixels.
     */
    public static final int UNSET = -28;
    /**
     * Sentinel meaning no layout weight; the presenter skips setting the weight when it matches.
     */
    public static final float UNSET_FLOAT = -5.13f;

    List<BaseViewDetails> children;
    ContainerView.BackgroundType role;
    int maxWidth = UNSET;
    float layoutWeight = UNSET_FLOAT;

    public ContainerViewDetails() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public List<BaseViewDetails> getChildren() {
        return children;
    }

    public void setChildren(List<BaseViewDetails> children) {
        this.children = children;
    }

    public ContainerView.BackgroundType getRole() {
        return role;
    }

    public void setRole(ContainerView.BackgroundType role) {
        this.role = role;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getLayoutWeight() {
        return layoutWeight;
    }

    public void setLayoutWeight(float layoutWeight) {
        this.layoutWeight = layoutWeight;
    }
}
