/*
 * Exposes the configured server URL as the base URL for Retrofit.
 */
package com.melvidor.gps365.api;

import com.melvidor.gps365.util.Config;

public interface API {
    static String BASE_URL = Config.SERVER_URL;
}
