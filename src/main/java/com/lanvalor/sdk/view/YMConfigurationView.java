package com.lanvalor.sdk.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.lanvalor.sdk.controller.InfoViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * The wrapper placement's view: a header and a footer placement around the host's content. Its
 * InfoViewController requests the placements as soon as it has ids; when both arrive, the
 * wrapper is built into this view.
 */
public class YMConfigurationView extends FrameLayout {

    public static class Builder {
        private Context context;
        private List<String> placementIds = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A null id is skipped; several ids may also be given in one comma-separated string.
         */
        public Builder addPlacementId(String placementId) {
            placementIds.add(placementId);
            return this;
        }

        public YMConfigurationView build() {
            YMConfigurationView view = new YMConfigurationView(context);
            for (String placementId : placementIds) {
                view.controller.addPlacementIds(placementId);
            }
            return view;
        }
    }

    private InfoViewController controller;

    public YMConfigurationView(Context context) {
        super(context);
        controller = new InfoViewController(this);
        controller.setLocation(this);
    }

    public void setPlacementIds(List<String> placementIds) {
        controller.setPlacementIds(placementIds);
    }
}
