package com.android.volley.toolbox.tribune;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley's image loader (memory cache, one request per URL, batched answers) whose listener hears only
 * of a bitmap or of an error, and answers whether it has shown the bitmap itself.
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    public interface ImageListener extends Response.ErrorListener {
        /**
         * Called with the loaded bitmap (isImmediate when it came from the cache during the get call).
         *
         * @return true when the listener has shown the bitmap itself, so a {@link NetworkImageView}
         * leaves its image alone
         */
        boolean onResponse(ImageContainer response, boolean isImmediate);
    }

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    /** Loads the image at requestUrl at its full size. */
    public ImageContainer get(String requestUrl, final ImageListener listener) {
        return get(requestUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Volley first answers an uncached URL at once with no bitmap; that is no answer yet.
                if (response.getBitmap() != null) {
                    listener.onResponse(response, isImmediate);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
    }
}
