/*
 * Card subtype for secondary content, passing all four values straight to Card's constructor.
 */
package com.lanvalor.sdk.model;

public class SecondaryContentItem extends Card {

	public SecondaryContentItem(String title, String description, String imageUrl, String buttonText) {

		super(title, description, imageUrl, buttonText);
	}
}
