/*
 * Card with only the four common fields, passed unchanged to Card.
 */
package com.lanvalor.sdk.model;

public class BasicCard extends Card {

  public BasicCard(String title, String description, String imageUrl, String buttonText) {
    super(title, description, imageUrl, buttonText);
  }
}
