// Stand-in for Baidu location (com.baidu.location), a device location service no registry here serves:
// the client's options; they store nothing.
package com.baidu.location;

public class LocationClientOption {
    public void setCoorType(String coorType) {}

    public void setScanSpan(int ms) {}

    public void setOpenGps(boolean open) {}
}
