package com.syrodex.sdk.ui.mediator;

/**
 * Mediator for the "html" type: plain HTML creatives, shown the way the "rfm" type shows them.
 */
public class HTMLAdMediator extends RFMApiMediator {
}
