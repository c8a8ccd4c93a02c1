// Stand-in for the Ensighten SDK's lifecycle hook (not served by any registry): the called member only.
package com.ensighten.model.activity;

public final class EnsightenActivityHandler {
    private EnsightenActivityHandler() {}

    public static void onLifecycleMethod(Object target, String method, Object[] args) {}
}
