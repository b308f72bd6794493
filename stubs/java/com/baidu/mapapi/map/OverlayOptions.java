// Stand-in for the Baidu map SDK (com.baidu.mapapi), a map renderer no registry here serves:
// what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
