/*
 * Stand-in for the Brightcove player SDK (not served by any registry): one source (rendition) of a
 * video: its url, delivery type and other properties.
 */
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.util.HashMap;
import java.util.Map;

public class Source {
    private final Map<String, Object> properties;

    public Source(Map<String, Object> properties) {
        this.properties = new HashMap<>(properties);
    }

    public DeliveryType getDeliveryType() {
        Object type = properties.get("deliveryType");
        return type instanceof DeliveryType ? (DeliveryType) type : DeliveryType.UNKNOWN;
    }
}
