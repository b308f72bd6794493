// Stand-in for Baidu location (com.baidu.location), a device location service no registry here serves:
// told each fix.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
