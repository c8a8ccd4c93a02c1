/*
 * Collects the settings for a YMWrapperView through chained setters, each returning this builder,
 * and applies them in build. The setters may be called in any order, and calling one again
 * replaces its earlier value.
 */
package com.lanvalor.sdk.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperView;

/**
 * Builds a YMWrapperView from a header and a footer placement, lets it follow the host's list or
 * scroll view, and puts it into the container.
 */
public class ConfigurationViewBuilder {

    private Context context;
    private PlacementData headerData;
    private PlacementData footerData;
    private ViewGroup container;
    private ListView listView;
    private ScrollView scrollView;

    public ConfigurationViewBuilder(Context context) {
        this.context = context;
    }

    /**
     * Either placement may be null; both are handed to the wrapper's controller unchecked.
     */
    public ConfigurationViewBuilder setData(PlacementData headerData, PlacementData footerData) {
        this.headerData = headerData;
        this.footerData = footerData;
        return this;
    }

    public ConfigurationViewBuilder setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public ConfigurationViewBuilder setListView(ListView listView) {
        this.listView = listView;
        return this;
    }

    public ConfigurationViewBuilder setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
        return this;
    }

    /**
     * Each call makes a new wrapper, so building twice with a container set adds two wrappers to
     * it. The list view is passed on even when null, while a null scroll view or container is
     * skipped.
     */
    public YMWrapperView build() {
        YMWrapperView wrapperView = new YMWrapperView(context);
        wrapperView.getController().setData(headerData, footerData);
        wrapperView.setListView(listView);
        if (scrollView != null) {
            wrapperView.setScrollView(scrollView);
        }
        if (container != null) {
            container.addView(wrapperView);
        }
        return wrapperView;
    }
}
