/*
 * A callback with no arguments and no result, used by ActionFragment when its circle is tapped.
 */
package com.cyvarix.next.wear;

public interface GenericCallback {
    public void run();
}
