/*
 * Callback through which a SpecialSection result is handed to its receiver.
 */
package com.cyvarix.next.util;

import com.cyvarix.next.data.dataobjects.SpecialSection;

public interface SpecialSectionCallback {
    public void sectionResponse(SpecialSection section);
}
