/*
 * Holds the package's C2D message permission name as a constant.
 */
package com.renmetra.sos;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.renmetra.sos.permission.C2D_MESSAGE";
    }
}
