// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// a marker on the map.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
    }
}
