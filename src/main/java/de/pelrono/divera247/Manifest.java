/*
 * Holds the app-scoped C2D_MESSAGE permission name as a constant.
 */
package de.pelrono.divera247;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.pelrono.divera247.permission.C2D_MESSAGE";
    }
}
