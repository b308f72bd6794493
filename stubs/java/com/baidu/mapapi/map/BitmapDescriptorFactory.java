// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// makes icons.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
