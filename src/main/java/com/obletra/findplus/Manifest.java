/*
 * Holds the application's C2D_MESSAGE permission name as a constant.
 */
package com.obletra.findplus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obletra.findplus.permission.C2D_MESSAGE";
    }
}
