/*
 * Gives the list host a new TroncAppWidgetFactory for each adapter intent, passing the intent so
 * the factory can read its widget id.
 */
package com.ixrovex.universalnews.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.ensighten.Ensighten;

public class TroncAppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Ensighten.evaluateEvent(this, "onGetViewFactory", new Object[]{intent});
        return new TroncAppWidgetFactory(getApplicationContext(), intent);
    }
}
