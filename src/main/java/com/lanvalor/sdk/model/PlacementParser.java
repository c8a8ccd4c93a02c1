/*
 * Turns one placement JSON object into a Placement, stamping it with the view id and time given to
 * the constructor. Required keys are read with getInt and getString, so a missing or mistyped one
 * throws JSONException and no placement is returned. The keys ab_test, configs.header_copy and
 * style are applied only when present.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.mantis.FormatConfiguration;
import com.lanvalor.sdk.mantis.TemplateCustomizationDeserializer;
import com.lanvalor.sdk.ad.deserializer.AdvertisementDeserializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementParser {

  private long placementViewTime;
  private String placementViewId;

  public PlacementParser(String placementViewId, long placementViewTime) {
    this.placementViewId = placementViewId;
    this.placementViewTime = placementViewTime;
  }

  public Placement parsePlacement(JSONObject placementJSON)
      throws JSONException {
    // Read first because it feeds both the builder and the choice of ad deserializer below.
    int creativeFormatId = placementJSON.getInt("creative_format_id");

    Placement.PlacementBuilder builder = new Placement.PlacementBuilder()
        .withPlacementViewId(placementViewId)
        .withPlacementViewTime(placementViewTime)
        .withPlacementId(placementJSON.getString("placement_id"))
        .withLayoutDataUrl(placementJSON.getString("layout_data_url"))
        .withCreativeFormatId(creativeFormatId);

    if (placementJSON.has("ab_test")) {
      builder.withAbTestId(placementJSON.getString("ab_test"));
    }

    if (placementJSON.has("configs")) {
      JSONObject configs = placementJSON.getJSONObject("configs");


      if (configs.has("header_copy")) {
        builder.withCalloutText(configs.getString("header_copy"));
      }
    }

    if (placementJSON.has("style")) {
      JSONObject style = placementJSON.getJSONObject("style");
      FormatConfiguration customization = TemplateCustomizationDeserializer.deserialize(style);
      builder.withCustomization(customization);
    }

    List<Advertisement> advertisements = new ArrayList<>();
    JSONArray advertisementsJson = placementJSON.getJSONArray("ads");

    // Each ad is decoded by the deserializer for the placement's format. An empty ads array yields
    // a placement with no ads, and an entry that is not a JSON object throws and aborts the whole
    // parse.
    for (int i = 0; i < advertisementsJson.length(); i++) {
      Advertisement advertisement = AdvertisementDeserializer.forCreativeFormat(creativeFormatId)
          .deserialize(advertisementsJson.getJSONObject(i));
      advertisements.add(advertisement);
    }

    builder.addAdvertisements(advertisements);

    return builder.build();
  }
}
