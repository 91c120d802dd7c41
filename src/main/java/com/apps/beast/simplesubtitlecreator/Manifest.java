/*
 * Holds this package's permission name constants, nested so they read as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.apps.beast.simplesubtitlecreator;

/* Package-specific permission names. */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.apps.beast.simplesubtitlecreator.permission.C2D_MESSAGE";
    }
}
