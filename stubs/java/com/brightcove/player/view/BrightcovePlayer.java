/*
 * Stand-in for the Brightcove player SDK (not served by any registry): the player activity that
 * holds the video view its subclass sets.
 */
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {
    protected BrightcoveExoPlayerVideoView brightcoveVideoView;
}
