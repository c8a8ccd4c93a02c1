/*
 * Details type built for "window" views and taken by BlurredBackgroundWindow.
 */
package com.lanvalor.sdk.mantis;

public class WindowViewDetails extends BaseViewDetails {

}
