/*
 * Base presenter for an image view that is loaded by URL and tracks its own scroll position. The
 * view is hidden on attach and shown once AssetManager2 reports the download. At that point the
 * cached bitmap goes into image and the last relative top is replayed, so subclasses react to the
 * new image. Each relative-top change feeds a ScrollTracker, whose distance callbacks become UP or
 * DOWN events on an optional ScrollEventGenerator.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Bitmap;
import android.view.View;

import com.lanvalor.sdk.model.AssetManager2;
import com.lanvalor.sdk.tracking.ScrollDirectionEvent;
import com.lanvalor.sdk.tracking.ScrollEventGenerator;
import com.lanvalor.sdk.tracking.ScrollTracker;

public abstract class TrackedImagePresenter extends BaseViewPresenter implements AssetManager2.AssetListener, ScrollTrackingImageView.RelativeTopListener, ScrollTracker.ScrollListener {
    protected Bitmap image;
    private float relativeTop = 0;
    private ScrollTracker visibilityTracker = new ScrollTracker();
    private ScrollEventGenerator eventGenerator;

    public TrackedImagePresenter(BaseViewDetails details) {
        super(details);
        visibilityTracker.setListener(this);
    }

    @Override
    public void attachView(View v) {
        super.attachView(v);
        // The view stays hidden until onAssetDownloaded runs. A failed download leaves it hidden,
        // since the failure callback does nothing.
        setVisibility(View.GONE);
    }

    public void loadImage(String url) {
        AssetManager2.getInstance().requestAsset(url, this);
    }

    public void setEventGenerator(ScrollEventGenerator eventGenerator) {
        this.eventGenerator = eventGenerator;
    }

    @Override
    public void onAssetDownloaded(String url) {
        image = AssetManager2.getInstance().getCachedBitmap(url);
        setVisibility(View.VISIBLE);
        // Replays the stored position because no scroll may follow the download. Overrides of
        // onRelativeTopChanged receive this call too.
        onRelativeTopChanged(relativeTop);
    }

    @Override
    public void onAssetDownloadFailed(String url) {

    }

    @Override
    public void onRelativeTopChanged(float top) {
        relativeTop = top;
        visibilityTracker.onScroll(top);
    }

    @Override
    public void onScrollDistance(float distance, float relativeTop) {
        if (eventGenerator != null) {
            // A positive distance counts as DOWN, and zero or negative counts as UP. The 0.05f is
            // passed on unchanged.
            ScrollDirectionEvent.ScrollDirection direction = distance > 0 ? ScrollDirectionEvent.ScrollDirection.DOWN : ScrollDirectionEvent.ScrollDirection.UP;
            eventGenerator.trackScroll(direction, 0.05f, relativeTop);
        }
    }
}
