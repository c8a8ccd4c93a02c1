package host;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part (Robolectric is the app's host; set for every run in robolectric.properties): the
 * TabHost keeps Robolectric's behaviour (its tabs, the current tab, the change listener) and also
 * puts each tab's label into the host's TabWidget, as the framework does, in the framework's tab
 * indicator. The TabWidget takes a tap on a label to the host's setCurrentTab, so that the tap
 * selects its tab. A host set up without a TabWidget (Robolectric's TabActivity builds one) gets
 * no labels.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowTabHost {
    @RealObject
    private TabHost host;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        TabWidget widget = ReflectionHelpers.getField(host, "mTabWidget");
        String label = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorLabel();
        if (widget != null && label != null) {
            View indicator = LayoutInflater.from(host.getContext())
                    .inflate((int) ReflectionHelpers.getField(host, "mTabLayoutId"), widget, false);
            ((TextView) indicator.findViewById(android.R.id.title)).setText(label);
            widget.addView(indicator);
        }
    }
}
