/*
 * Holds one constant: the package-scoped C2D_MESSAGE permission name string.
 */
package com.drasanex.ios.panel;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.drasanex.ios.panel.permission.C2D_MESSAGE";
    }
}
