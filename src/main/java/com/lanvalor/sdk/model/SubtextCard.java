/*
 * Card with an extra subtext line. The constructor takes subtext before imageUrl, unlike Card's
 * order.
 */
package com.lanvalor.sdk.model;

public class SubtextCard extends Card {
  private String subtext;

  public String getSubtext() {
    return subtext;
  }

  public SubtextCard(String title, String description, String subtext, String imageUrl,
                     String buttonText) {
    super(title, description, imageUrl, buttonText);
    this.subtext = subtext;
  }
}
