/*
 * Card that also carries an expiration time, four color strings for the button and the
 * time-remaining text, and a ribbon configuration. Every value is fixed at construction and only
 * read afterwards.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.mantis.RibbonConfiguration;

public class CountdownCard extends Card {
  /**
   * Stored exactly as passed; its unit and reference point are set by whoever builds the card.
   */
  private long expirationTime;
  private String buttonBackgroundColor;
  private String buttonBorderColor;
  private String buttonTextColor;
  private String timeRemainingColor;
  private RibbonConfiguration ribbonConfiguration;

  public long getExpirationTime() {
    return expirationTime;
  }

  public String getButtonBackgroundColor() {
    return buttonBackgroundColor;
  }

  public String getButtonBorderColor() {
    return buttonBorderColor;
  }

  public String getButtonTextColor() {
    return buttonTextColor;
  }

  public String getTimeRemainingColor() {
    return timeRemainingColor;
  }

  public RibbonConfiguration getRibbonConfiguration() {
    return ribbonConfiguration;
  }

  public CountdownCard(
      String title, String description, String imageUrl, String buttonText, long expirationTime,
      String buttonBackgroundColor, String buttonBorderColor, String buttonTextColor,
      String timeRemainingColor, RibbonConfiguration ribbonConfiguration) {
    // The four shared fields go to Card. The other six are kept as given with no null or format
    // checks, so any getter may return null.
    super(title, description, imageUrl, buttonText);
    this.expirationTime = expirationTime;

    this.buttonBackgroundColor = buttonBackgroundColor;
    this.buttonBorderColor = buttonBorderColor;
    this.buttonTextColor = buttonTextColor;
    this.timeRemainingColor = timeRemainingColor;
    this.ribbonConfiguration = ribbonConfiguration;
  }
}
