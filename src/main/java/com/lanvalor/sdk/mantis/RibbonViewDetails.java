/*
 * Declares a ribbon-specific subtype of BaseViewDetails that adds no members of its own.
 */
package com.lanvalor.sdk.mantis;

public class RibbonViewDetails extends BaseViewDetails {
}
