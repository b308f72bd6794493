// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// an icon (not drawn).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public void recycle() {}
}
