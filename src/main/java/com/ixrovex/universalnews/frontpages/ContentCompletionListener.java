/*
 * Receives the result of loading one content item for a ViewHolder_Content and hands it to
 * adapter.setContent. A result is used only if it is a ContentItem, the holder still has an
 * adapter position, and the item's content id equals the holder's currentId. Any other result is
 * dropped.
 */
package com.ixrovex.universalnews.frontpages;

import android.support.v7.widget.RecyclerView;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.interfaces.CompletionListener;
import com.ensighten.Ensighten;

class ContentCompletionListener implements CompletionListener {
    final FrontPageContentItemAdapter adapter;
    final FrontPageContentItemAdapter.ViewHolder_Content contentHolder;
    ContentCompletionListener(FrontPageContentItemAdapter adapter,
                                    FrontPageContentItemAdapter.ViewHolder_Content contentHolder) {
        this.adapter = adapter;
        this.contentHolder = contentHolder;
    }
    @Override
    public void onCompletion(boolean success, Object result) {
        Ensighten.evaluateEvent(this, "onCompletion", new Object[]{new Boolean(success), result});
        // A holder can be recycled while a load is in flight. If it was bound to id A, then
        // rebound to B, A's late result finds currentId B and is ignored; a holder that is unbound
        // reports NO_POSITION and is skipped.
        if(result instanceof ContentItem
                && contentHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            ContentItem contentItem = (ContentItem)result;
            if(contentHolder.currentId.equals(contentItem.get_content_id()))
                adapter.setContent(contentHolder, contentItem);
        }
    }
}
