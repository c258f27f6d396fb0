/*
 * Holds this app's package-specific permission name for cloud-to-device messages.
 */
package com.pelbenor.kansas_directorio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelbenor.kansas_directorio.permission.C2D_MESSAGE";
    }
}
