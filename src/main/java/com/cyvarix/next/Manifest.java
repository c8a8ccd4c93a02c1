/*
 * Holds the app's custom permission names as string constants, each prefixed with the application
 * id.
 */
package com.cyvarix.next;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.RedEye_CTA.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.RedEye_CTA.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA = "com.RedEye_CTA.permission.UA_DATA";
    }
}
