// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// something drawn on the map, kept with the options it was made from.
package com.baidu.mapapi.map;

public class Overlay {
    private final BaiduMap map;
    private final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public OverlayOptions getOptions() { return options; }

    public void remove() { map.removeOverlay(this); }
}
