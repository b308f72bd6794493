/*
 * Holds app-wide constants: a base address for geocoding requests, a debug-page switch fixed to
 * false, and fourteen geocoding key strings read from string resources. The keys are looked up
 * through the utility library's StringUtils when this class is first initialized. That library
 * must already have its application context by then, or the lookups cannot succeed.
 */
package com.melvidor.gps365;

import com.blankj.utilcode.util.StringUtils;

public class Constants {

    /************** http rest api **************/
    public static final String GOOGLE_MAPS_API_BASE = "https://geo.example";
    /**
     * A compile-time false, so any branch guarded only by this flag is never taken.
     */
    public static final boolean isGoDebugPage = false;
    /**
     * Each key is read once during class initialization and kept in a static final field, so a
     * later resource or locale change does not update it.
     */
    public static final String GET_ADDRESS_GOOGLE_KEY1 = StringUtils.getString(R.string.google_map_geo_key1);
    public static final String GET_ADDRESS_GOOGLE_KEY2 = StringUtils.getString(R.string.google_map_geo_key2);
    public static final String GET_ADDRESS_GOOGLE_KEY3 = StringUtils.getString(R.string.google_map_geo_key3);
    public static final String GET_ADDRESS_GOOGLE_KEY4 = StringUtils.getString(R.string.google_map_geo_key4);
    public static final String GET_ADDRESS_GOOGLE_KEY5 = StringUtils.getString(R.string.google_map_geo_key5);
    public static final String GET_ADDRESS_GOOGLE_KEY6 = StringUtils.getString(R.string.google_map_geo_key6);
    public static final String GET_ADDRESS_GOOGLE_KEY7 = StringUtils.getString(R.string.google_map_geo_key7);
    public static final String GET_ADDRESS_GOOGLE_KEY8 = StringUtils.getString(R.string.google_map_geo_key8);
    public static final String GET_ADDRESS_GOOGLE_KEY9 = StringUtils.getString(R.string.google_map_geo_key9);
    public static final String GET_ADDRESS_GOOGLE_KEY10 = StringUtils.getString(R.string.google_map_geo_key10);
    public static final String GET_ADDRESS_GOOGLE_KEY11 = StringUtils.getString(R.string.google_map_geo_key11);
    public static final String GET_ADDRESS_GOOGLE_KEY12 = StringUtils.getString(R.string.google_map_geo_key12);
    public static final String GET_ADDRESS_GOOGLE_KEY13 = StringUtils.getString(R.string.google_map_geo_key13);
    public static final String GET_ADDRESS_GOOGLE_KEY14 = StringUtils.getString(R.string.google_map_geo_key14);
}
