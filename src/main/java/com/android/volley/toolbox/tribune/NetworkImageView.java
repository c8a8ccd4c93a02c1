package com.android.volley.toolbox.tribune;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * An ImageView that shows the image at a URL, loaded through an {@link ImageLoader}. The caller's
 * listener hears of the load first; unless it answers that it has shown the bitmap itself, the view
 * shows it. A load still running when the view leaves its window is dropped and made again when the
 * view comes back.
 */
public class NetworkImageView extends ImageView {
    private String mUrl;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageListener mListener;
    private ImageLoader.ImageContainer mImageContainer;
    /** Whether the load of mImageContainer has answered (bitmap or error): then nothing is left to cancel. */
    private boolean mAnswered;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the image at url (none for an empty url).
     *
     * @param listener told of the bitmap or the error; may be null
     */
    public void setImageUrl(String url, ImageLoader imageLoader, ImageLoader.ImageListener listener) {
        cancelLoad();
        mUrl = url;
        mImageLoader = imageLoader;
        mListener = listener;
        setImageDrawable(null);
        if (!TextUtils.isEmpty(url)) {
            load();
        }
    }

    private void load() {
        mAnswered = false;
        mImageContainer = mImageLoader.get(mUrl, new ImageLoader.ImageListener() {
            @Override
            public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                mAnswered = true;
                if (mListener == null || !mListener.onResponse(response, isImmediate)) {
                    setImageBitmap(response.getBitmap());
                }
                return true;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                mAnswered = true;
                if (mListener != null) {
                    mListener.onErrorResponse(error);
                }
            }
        });
    }

    private void cancelLoad() {
        if (mImageContainer != null) {
            if (!mAnswered) {
                mImageContainer.cancelRequest();
            }
            mImageContainer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mImageContainer == null && !TextUtils.isEmpty(mUrl)) {
            load();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null && mImageContainer.getBitmap() == null) {
            cancelLoad();
        }
        super.onDetachedFromWindow();
    }
}
