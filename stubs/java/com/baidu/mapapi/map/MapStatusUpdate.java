// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// a move of the map.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) { this.status = status; }
}
