/*
 * Holds the ordered list of top-level view details that TemplateDetailsParser fills and
 * TemplateViewInflater walks.
 */
package com.lanvalor.sdk.mantis;

import java.util.ArrayList;
import java.util.List;

public class TemplateDetails {
    List<BaseViewDetails> views = new ArrayList<>();

    public List<BaseViewDetails> getViews() {
        return views;
    }

    public void setViews(List<BaseViewDetails> views) {
        this.views = views;
    }
}
