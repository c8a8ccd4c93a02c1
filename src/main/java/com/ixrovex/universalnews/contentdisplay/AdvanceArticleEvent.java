package com.ixrovex.universalnews.contentdisplay;

/**
 * Event signalling that the article should be advanced.
 *
 */
public class AdvanceArticleEvent {

    public AdvanceArticleEvent() {
    }

}
