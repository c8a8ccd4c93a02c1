package com.lanvalor.sdk.mantis;

/**
 * Description of details for a mainstage view in a carousel unit.
 */
public class MainstageDetails extends BaseViewDetails {
}
