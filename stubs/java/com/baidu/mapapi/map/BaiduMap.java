// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// keeps its overlays, the status it was moved to and its map type; nothing is drawn.
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private volatile MapStatus status = new MapStatus(null, 12f);
    private volatile int mapType = MAP_TYPE_NORMAL;

    BaiduMap() {}

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options instanceof MarkerOptions ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
        overlays.add(o);
        return o;
    }

    void removeOverlay(Overlay o) { overlays.remove(o); }

    public List<Overlay> getOverlays() { return overlays; }

    public void clear() { overlays.clear(); }

    public void animateMapStatus(MapStatusUpdate update) { status = update.status; }

    public void setMapStatus(MapStatusUpdate update) { status = update.status; }

    public MapStatus getMapStatus() { return status; }

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }
}
