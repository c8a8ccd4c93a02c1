/*
 * RelativeLayout that builds an ObservableVideoView filling its bounds and an empty FrameLayout
 * cover of the same size. The cover is added after the video, so it draws above it. Both are
 * created in the constructor and handed out through the getters for callers to fill or control.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class VideoViewContainer extends RelativeLayout {
    ObservableVideoView videoView;
    FrameLayout cover;

    public VideoViewContainer(Context context) {
        super(context);
        init(context);
    }

    public VideoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ObservableVideoView getVideoView() {
        return videoView;
    }

    public FrameLayout getCover() {
        return cover;
    }

    private void init(Context context) {
        setupViews(context);
    }

    private void setupViews(Context context) {
        videoView = new ObservableVideoView(context);
        // MATCH_PARENT together with alignment to all four parent edges pins the video to the
        // container's bounds.
        LayoutParams vLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vLp.addRule(ALIGN_PARENT_TOP);
        vLp.addRule(ALIGN_PARENT_BOTTOM);
        vLp.addRule(ALIGN_PARENT_LEFT);
        vLp.addRule(ALIGN_PARENT_RIGHT);
        addView(videoView, vLp);

        cover = new FrameLayout(context);
        ViewGroup.LayoutParams cLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(cover, cLp);
    }
}
