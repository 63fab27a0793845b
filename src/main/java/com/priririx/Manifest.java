/*
 * Declares the permission name string used for receiving cloud messages.
 */
package com.priririx;

public final class Manifest {
    public static final class permission {
        /**
         * This app has permission to register and receive message
         */
        public static final java.lang.String C2D_MESSAGE = "com.priririx.permission.C2D_MESSAGE";
    }
}
