/*
 * Holds one safe-range definition and turns it into a single text record through encode(). The
 * record is built from a map type, a list of SafeRangePointInfo points, a name, a shape name, a
 * status and a radius. Fields are set either by the five-argument constructor or by the setters.
 * The constructor never sets range, so it stays 500 unless setRange is called. encode() calls
 * methods on the points, so points must be set before encoding, and for shapes other than H and X
 * the list must also be non-empty.
 */
package com.melvidor.gps365.bean;

import com.melvidor.gps365.model.SafeRangePointInfo;
import com.melvidor.gps365.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class SafeRangeListBean implements Serializable {
    /**
     * Default radius of 500. Only the non-H/X branch of encode writes it, so for H and X shapes
     * this value never reaches the record.
     */
    private int range = 500;
    private String mapType;
    private List<SafeRangePointInfo> points;
    private String safeRangeName;
    private String shapeName;
    private String status;

    public SafeRangeListBean() {
    }

    public SafeRangeListBean(String mapType, List<SafeRangePointInfo> points, String safeRangeName, String shapeName, String status) {
        this.mapType = mapType;
        this.points = points;
        this.safeRangeName = safeRangeName;
        this.shapeName = shapeName;
        this.status = status;
    }

    public String getMapType() {
        return mapType;
    }

    public List<SafeRangePointInfo> getPoints() {
        return points;
    }

    public String getSafeRangeName() {
        return safeRangeName;
    }

    public String getShapeName() {
        return shapeName;
    }

    public String getStatus() {
        return status;
    }

    public String encode() {
        // mapType is written with no separator after it, so the first point's text follows it
        // directly. A null mapType becomes the text "null".
        StringBuilder s = new StringBuilder(String.valueOf(mapType));
        // Shapes H and X list every point joined by "@" followed by the point count;
        // other shapes use the first point followed by the radius.
        if (StringUtils.isEquals("H", shapeName) || StringUtils.isEquals("X", shapeName)) {
            for (int i = 0; i < points.size(); i++) {
                SafeRangePointInfo safeRangePointInfo = points.get(i);
                if(i==0){
                    s.append(safeRangePointInfo.encode());
                }else {
                    s.append("@").append(safeRangePointInfo.encode());
                }
            }
            // Example: mapType "1", points that encode to "A" and "B", shape "H", name "Home" and
            // status "0" give "1A@B,2,H,Home,0;". An empty list still writes a count of 0 and no
            // points.
            s.append(",");
            s.append(points.size()).append(",");
            s.append(shapeName).append(",");
            s.append(safeRangeName).append(",");
            s.append(status);
        } else {
            // Only the first point is used and any further points are ignored. An empty list
            // throws IndexOutOfBoundsException here. The shape name is not written on this path.
            SafeRangePointInfo safeRangePointInfo = points.get(0);
            s.append(safeRangePointInfo.parseHexStringOfLittlePoint(safeRangePointInfo.getLat())).append(",");
            s.append(safeRangePointInfo.parseHexStringOfLittlePoint(safeRangePointInfo.getLon())).append(",");
            s.append(range).append(",");

            s.append(safeRangeName).append(",");
            s.append(status);
        }
        // Records from both branches end with ";".
        s.append(";");
        return s.toString();
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public void setPoints(List<SafeRangePointInfo> points) {
        this.points = points;
    }

    public void setSafeRangeName(String safeRangeName) {
        this.safeRangeName = safeRangeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    @Override
    public String toString() {
        return "SafeRangeListBean{" +
                "mapType='" + mapType + '\'' +
                ", points=" + points +
                ", safeRangeName='" + safeRangeName + '\'' +
                ", shapeName='" + shapeName + '\'' +
                ", status='" + status + '\'' +
                ", range=" + range +
                '}';
    }
}
