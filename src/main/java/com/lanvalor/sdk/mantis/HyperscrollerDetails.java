/*
 * Adds nothing to BaseViewDetails; it gives hyperscroller views their own details type.
 */
package com.lanvalor.sdk.mantis;

public class HyperscrollerDetails extends BaseViewDetails {
}
