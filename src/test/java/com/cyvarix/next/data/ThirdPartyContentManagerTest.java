/*
 * Configures the ThirdPartyContentManager singleton twice, first with the path named by the 2016
 * string and then with the 2015 one. Each call must replace the special section's items, not add
 * to them: three for 2016, then two.
 */
package com.cyvarix.next.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

// The restaurant guide's data is read from the asset that the chosen year's string names.
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyContentManagerTest {

    @Test
    public void eachYearLoadsItsOwnRestaurants() {
        Context context = RuntimeEnvironment.getApplication();
        ThirdPartyContentManager manager = ThirdPartyContentManager.getInstance(context);

        manager.configureSpecialSection(context, context.getString(R.string.special_section_local_path_2016));
        ArrayList<SpecialSectionItem> items = manager.getSpecialSection().getItems();
        // The 2016 asset holds three restaurants, and the first is ranked 1.
        assertEquals(3, items.size());
        assertEquals(1, items.get(0).getRank());
        // The latitude is a double, so it is compared within a tolerance of 1e-9.
        assertEquals(34.0537, items.get(0).getLat(), 1e-9);

        manager.configureSpecialSection(context, context.getString(R.string.special_section_local_path_2015));
        // Two items, not five, shows that the second call replaced the first year's list.
        assertEquals(2, manager.getSpecialSection().getItems().size());
        assertEquals("Test Kitchen Grill", manager.getSpecialSection().getItems().get(0).getName());
    }
}
