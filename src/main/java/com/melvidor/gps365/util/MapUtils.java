/*
 * Collects map helpers: a Google Play services check, ray-casting tests against latitude/longitude
 * outlines of China, Hong Kong and Macau, a distance call, and conversions among the GPS, GCJ-02
 * and BD-09 frames. The GPS-to-GCJ-02 offset comes from transformLat and transformLon, scaled with
 * the constants pi, a and ee. earthToHuoXin applies it only inside the China polygon and outside
 * the Hong Kong and Macau ones, while transform gates it with the outOfChina rectangle.
 * huoXinToEarth undoes it approximately by applying transform once more.
 */
package com.melvidor.gps365.util;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

public class MapUtils {
    /**
     * Mutable latitude/longitude pair; toString yields "lat,lon", the same order as the
     * constructor.
     */
    public static class Gps {
        // 84坐标
        private double wgLat;
        private double wgLon;
        public Gps(double wgLat, double wgLon) {
            setWgLat(wgLat);
            setWgLon(wgLon);
        }
        public double getWgLat() {
            return wgLat;
        }
        public void setWgLat(double wgLat) {
            this.wgLat = wgLat;
        }
        public double getWgLon() {
            return wgLon;
        }
        public void setWgLon(double wgLon) {
            this.wgLon = wgLon;
        }

        @Override
        public String toString() {
            return wgLat + "," + wgLon;
        }
    }

    //定义一些常量
    public static double pi = 3.14159265358979324;
    public static double a = 6378245.0;
    public static double ee = 0.00669342162296594323;

    /**
     * Returns true only for SUCCESS; for other results a dialog with request code 2404 is shown
     * when the error is user-resolvable, and false is returned without waiting for it.
     */
    public static boolean isSurpportGoogleService(Activity activity) {
        GoogleApiAvailability mGoogleApiAvailability = GoogleApiAvailability.getInstance();
        int result = mGoogleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (mGoogleApiAvailability.isUserResolvableError(result)) {
                mGoogleApiAvailability.getErrorDialog(activity, result, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * 返回true 表示大约在国内 或者港澳
     * @param position
     * @return
     */
    public static final boolean inChina(LatLng position){
        // 中国边界近似多边形（纬度, 经度）
        double[][] allPoints = {
                {52.719986, 120.082841},
                {53.330068, 120.914169},
                {53.593573, 123.679513},
                {53.080152, 125.734261},
                {49.5701799408, 127.6605214902},
                {48.445503, 135.118032},
                {45.035324, 132.963249},
                {44.839311, 130.998187},
                {42.875974, 131.059128},
                {42.441439, 130.621043},
                {39.8548040207, 124.1697776373},
                {30.7880686802, 122.3440164768},
                {26.185347, 122.903377},
                {25.692534, 121.0441},
                {23.753796, 119.313604},
                {15.191547, 110.214991},
                {18.372478, 108.332718},
                {21.48223, 107.954423},
                {21.965731, 106.688459},
                {22.80307398, 106.8198072495},
                {22.9460968409, 106.5128367811},
                {22.885115, 106.280269},
                {22.955416, 106.007759},
                {23.076758, 105.578872},
                {23.384937, 105.338558},
                {22.868066, 104.859078},
                {22.503143, 103.981757},
                {22.486047, 103.072241},
                {22.7627181439, 102.4283290598},
                {22.379146, 102.200669},
                {22.2453549277, 101.5362646934},
                {21.197816, 101.881016},
                {21.143887, 101.732687},
                {21.187032, 101.586659},
                {21.197816, 101.286553},
                {21.412256, 101.158922},
                {21.777898, 101.119827},
                {21.489764, 100.467873},
                {21.5334790058, 100.341834019},
                {21.50483, 100.118325},
                {21.7079653444, 100.1255529461},
                {21.672603, 100.047035},
                {21.694098, 100.030937},
                {21.855208, 99.956198},
                {22.159739, 99.175463},
                {23.062927, 99.53536},
                {23.209682, 98.892605},
                {23.818344, 98.693684},
                {23.869113, 97.648487},
                {23.947343, 97.527755},
                {27.533273, 98.349884},
                {27.005118, 92.054559},
                {27.42251, 88.976462},
                {31.477033, 78.71422},
                {38.688996, 73.698656},
                {39.3878507504, 73.498944585},
                {44.996991, 79.967535},
                {45.377536, 81.792317},
                {47.230914, 83.053682},
                {47.0719982998, 85.2621721105},
                {48.423313, 85.781081},
                {49.15874, 86.892968},
                {41.7870302082,104.5230268465},
                {45.0558442422, 112.329292889},
                {46.725489819, 120.0076383534},
                {47.7247574625, 115.919655687},
                {49.910085, 116.743732},
                {52.698336, 120.067893}
        };
        // Vertices are latitude, longitude pairs as isContains expects; Hong Kong and Macau are
        // not subtracted here, so earthToHuoXin tests them separately.
        return isContains(position, allPoints);
    }
    /**
     * The last vertex nearly repeats the first; isContains closes the ring itself by wrapping the
     * index.
     */
    public static final boolean inHK(LatLng position){
        double[][] points = {
                {22.4304783246,113.8923348673},
                {22.2017350306,113.8427274478},
                {22.1353707478,113.9037868117},
                {22.140458,	114.486613},
                {22.5434492361,114.4557804785},
                {22.5161060923,114.0725126911},
                {22.4219253246,113.8854358673},
        };
        return isContains(position,points);
    }

    /**
     * An axis-aligned box of latitudes 22.10 to 22.22 and longitudes 113.5 to 113.65, written as a
     * four-vertex polygon.
     */
    public static final boolean inMacau(LatLng position){
        // macau
        double[][] points = {
                {22.22,113.5},
                {22.10,113.5},
                {22.10,113.65},
                {22.22,113.65}
        };
        return isContains(position, points);
    }

    // 射线法判断点是否在多边形内（数组元素为 纬度, 经度）
    private static final boolean isContains(LatLng tmp,double[][] allPoints){
        // Counts edges crossed by a ray running east from the point; an odd count means inside.
        int intersectCount = 0;                 //cross points count
        for (int i = 0; i < allPoints.length; i++) {

            double[]  p1 = allPoints[i];
            double[] p2= allPoints[ (i + 1) % allPoints.length];          //next point
            // A horizontal edge cannot cross the ray and would divide by zero below.
            if ( p1[0] == p2[0] )        //p1 and p2 have the same latitude
                continue;

            // The half-open range (at least the lower end, below the upper) counts a vertex shared
            // by two edges only once.
            if (tmp.latitude < Math.min(p1[0], p2[0]))   //test point is lower than the low point
                continue;

            if (tmp.latitude >= Math.max(p1[0], p2[0]))  //test point is not lower than the high point
                continue;


            // Longitude where the edge meets the point's latitude, found by linear interpolation
            // along the edge.
            double x = (tmp.latitude - p1[0]) * (p2[1] - p1[1])
                    / (p2[0] - p1[0]) + p1[1];
            if (x > tmp.longitude)
                intersectCount++;
        }
        // Example with the Macau box and point (22.15, 113.6): the west edge crosses at 113.5,
        // which is not east of the point; both horizontal edges are skipped; the east edge crosses
        // at 113.65 > 113.6, giving a count of 1, which is odd, so inside.
        return intersectCount % 2 == 1;
    }



    /**
     * 單位：m
     * @param sLat1 33.0495681
     * @param sLong1 119.0415012
     * @param sLat2 33.04993813434151
     * @param sLong2 119.04111847285492
     * @return
     */
    public static double getDistance(double sLat1, double sLong1, double sLat2, double sLong2) {
        // distanceBetween writes the result as a float into the array's first slot, which is
        // widened to double on return.
        float distance[] = new float[1];
        Location.distanceBetween(sLat1, sLong1, sLat2, sLong2, distance);
        return distance[0];
    }



    //地球 => 火星（国内坐标加偏，港澳及国外不转换）
    public static LatLng earthToHuoXin(LatLng tmp){
        Double lat = tmp.latitude;
        Double lon = tmp.longitude;
        // Unlike transform, which uses only the outOfChina rectangle, this gate uses the polygons.
        if(! inChina(tmp) || inHK(tmp) || inMacau(tmp) ){
            return new LatLng(lat,lon);
        }
        // The first argument of transformLat and transformLon receives the longitude offset from
        // 105, and the second the latitude offset from 35, whatever the parameter names say.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLog = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The raw values become degree offsets by dividing by terms built from a, ee and
        // sin(latitude); the longitude term also divides by cos(latitude).
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLog = (dLog * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLon = lon + dLog;
        return new LatLng(mgLat,mgLon);
    }

    //火星 => 地球（近似反算）
    public static LatLng huoXinToEarth(LatLng tmp){
        Double lat = tmp.latitude;
        Double lon = tmp.longitude;
        // Treats the input as GPS, then mirrors: result = 2 × input − transform(input), assuming
        // the offset at the input is close to the offset at the wanted point. Example: if
        // transform moves the point by +0.002 latitude, the result is input latitude − 0.002.
        // Outside the outOfChina rectangle, transform returns the input, so the result equals it.
        Gps gps = transform(lat, lon);
        double wgLon = lon * 2 - gps.getWgLon();
        double wgLat = lat * 2 - gps.getWgLat();
        return new LatLng(wgLat,wgLon);
    }

    /**
     * 火星转百度
     *
     * @param x
     * @param y
     * @return
     */
    public static Gps gcj02_To_Bd09(double x, double y) {
        // x is read as latitude and y as longitude: without the small sin and cos corrections,
        // z·cos(theta) equals y and z·sin(theta) equals x, so the result is about (x + 0.006, y +
        // 0.0065).
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(x * pi);
        double theta = Math.atan2(x, y) + 0.000003 * Math.cos(y * pi);
        double tempLon = z * Math.cos(theta) + 0.0065;
        double tempLat = z * Math.sin(theta) + 0.006;
        return new Gps(tempLat, tempLon);
    }

    /**
     * 百度转火星
     *
     * @param x
     * @param y
     * @return
     */
    public static Gps bd09_To_Gcj02(double x, double y) {
        // Same argument order as gcj02_To_Bd09, with x as latitude and y as longitude; the 0.006
        // and 0.0065 shifts are removed first, then the corrections are subtracted.
        double x2 = y - 0.0065;
        double y2 = x - 0.006;
        double z = Math.sqrt(x2 * x2 + y2 * y2) - 0.00002 * Math.sin(y2 * pi);
        double theta = Math.atan2(y2, x2) - 0.000003 * Math.cos(x2 * pi);
        double tempLon = z * Math.cos(theta);
        double tempLat = z * Math.sin(theta);
        return new Gps(tempLat, tempLon);
    }

    /**
     * GPS to 火星坐标系
     *
     * @param wgLat
     * @param wgLon
     * @return
     */
    public static Gps transform(double wgLat, double wgLon) {
        // Outside the rectangle, the point is returned unchanged as a new Gps.
        if (outOfChina(wgLat, wgLon)) {
            return new Gps(wgLat, wgLon);
        }
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = wgLat + dLat;
        double mgLon = wgLon + dLon;
        return new Gps(mgLat, mgLon);
    }

    /**
     * 纬度转换
     *
     * @param lat
     * @param lon
     * @return
     */
    public static double transformLat(double lat, double lon) {
        // Sums a polynomial in both inputs with sine terms in the pi field; the callers shown pass
        // the shifted longitude as the first argument.
        double ret = -100.0 + 2.0 * lat + 3.0 * lon + 0.2 * lon * lon + 0.1 * lat * lon + 0.2 * Math.sqrt(Math.abs(lat));
        ret += (20.0 * Math.sin(6.0 * lat * pi) + 20.0 * Math.sin(2.0 * lat * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lon * pi) + 40.0 * Math.sin(lon / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lon / 12.0 * pi) + 320 * Math.sin(lon * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 经度转换
     *
     * @param lat
     * @param lon
     * @return
     */
    public static double transformLon(double lat, double lon) {
        double ret = 300.0 + lat + 2.0 * lon + 0.1 * lat * lat + 0.1 * lat * lon + 0.1 * Math.sqrt(Math.abs(lat));
        ret += (20.0 * Math.sin(6.0 * lat * pi) + 20.0 * Math.sin(2.0 * lat * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * pi) + 40.0 * Math.sin(lat / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lat / 12.0 * pi) + 300.0 * Math.sin(lat / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 是否在中国范围外（粗略矩形判断）
     *
     * @param lat
     * @param lon
     * @return
     */
    public static boolean outOfChina(double lat, double lon) {
        // Longitude is checked first, then latitude; a point exactly on any limit counts as
        // inside.
        if (lon < 72.004 || lon > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }
}
