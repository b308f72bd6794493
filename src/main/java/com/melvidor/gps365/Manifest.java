/*
 * Holds the app's custom maps-receive permission name as a string constant.
 */
package com.melvidor.gps365;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.melvidor.gps365.permission.MAPS_RECEIVE";
    }
}
