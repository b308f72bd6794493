// Stand-in for com.amap.api.maps.MapsInitializer (AMap map SDK; its engine is native and not on the class path).
package com.amap.api.maps;

import android.content.Context;

/** The privacy consent the app reports changes nothing: the stand-in map sends nothing anywhere. */
public final class MapsInitializer {
    private MapsInitializer() {}

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {}

    public static void updatePrivacyAgree(Context context, boolean isAgree) {}
}
