package com.ixrovex.universalnews.frontpages;

import android.support.v7.widget.RecyclerView;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.ensighten.Ensighten;

/**
 * Recycled holders may be rebound before a load ends; the position and currentId checks make a
 * late result for an earlier id fall through without changing the holder.
 */
class MediaCompletionListener implements CompletionListener {
    final FrontPageContentItemAdapter adapter;
    final FrontPageContentItemAdapter.ViewHolder_Media videoContentHolder;
    MediaCompletionListener(FrontPageContentItemAdapter adapter,
                                    FrontPageContentItemAdapter.ViewHolder_Media videoContentHolder) {
        this.adapter = adapter;
        this.videoContentHolder = videoContentHolder;
    }
    @Override
    public void onCompletion(boolean success, Object result) {
        Ensighten.evaluateEvent(this, "onCompletion", new Object[]{new Boolean(success), result});
        // A holder no longer in the list reports NO_POSITION; e.g. currentId B with a result for
        // id A leaves the holder as it is.
        if(result instanceof ContentItem
                && videoContentHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            ContentItem contentItem = (ContentItem)result;
            if(videoContentHolder.currentId.equals(contentItem.get_content_id()))
                adapter.setMediaContent(videoContentHolder, contentItem);
        }
    }
}
