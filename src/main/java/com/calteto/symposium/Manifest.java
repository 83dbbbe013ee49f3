/*
 * Holds the relative name of the C2D message permission as a constant.
 */
package com.calteto.symposium;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=".permission.C2D_MESSAGE";
    }
}
