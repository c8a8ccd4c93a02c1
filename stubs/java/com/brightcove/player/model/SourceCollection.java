/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the sources of a video that
 * share one delivery type.
 */
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.HashSet;
import java.util.Set;

public class SourceCollection {
    private final Set<Source> sources;
    private final DeliveryType deliveryType;

    public SourceCollection(Set<Source> sources, DeliveryType deliveryType) {
        this.sources = new HashSet<>(sources);
        this.deliveryType = deliveryType;
    }

    public Set<Source> getSources() {
        return sources;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }
}
