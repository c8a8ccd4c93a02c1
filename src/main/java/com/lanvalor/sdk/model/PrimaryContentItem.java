/*
 * Card subtype for primary content, adding nothing to Card's title, description, image URL and
 * button text.
 */
package com.lanvalor.sdk.model;

public class PrimaryContentItem extends Card {

	public PrimaryContentItem(String title, String description, String imageUrl, String buttonText) {

		super(title, description, imageUrl, buttonText);
	}
}
