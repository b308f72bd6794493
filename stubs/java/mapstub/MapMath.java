// Shared arithmetic for the map stand-ins (com.amap.api.maps, com.google.android.gms.maps): no map
// renderer here, so screen points are plain Web-Mercator at the camera's zoom around the view centre.
package mapstub;

public final class MapMath {
    private MapMath() {}

    static double world(double zoom) { return 256 * Math.pow(2, zoom); }

    public static double x(double lng, double zoom) { return (lng + 180) / 360 * world(zoom); }

    public static double y(double lat, double zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world(zoom);
    }

    public static double lng(double x, double zoom) { return x / world(zoom) * 360 - 180; }

    public static double lat(double y, double zoom) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world(zoom)))));
    }

    /** Pixel (x, y) in a w*h view whose centre shows (cLat, cLng). */
    public static int[] toScreen(double lat, double lng, double cLat, double cLng, double zoom, int w, int h) {
        return new int[]{(int) Math.round(x(lng, zoom) - x(cLng, zoom) + w / 2.0),
                (int) Math.round(y(lat, zoom) - y(cLat, zoom) + h / 2.0)};
    }

    /** {lat, lng} under pixel (px, py) of a w*h view whose centre shows (cLat, cLng). */
    public static double[] fromScreen(int px, int py, double cLat, double cLng, double zoom, int w, int h) {
        return new double[]{lat(y(cLat, zoom) + py - h / 2.0, zoom), lng(x(cLng, zoom) + px - w / 2.0, zoom)};
    }

    /** Largest zoom at which the box fits in w*h minus padding on each side (max for a single point). */
    public static float fitZoom(double s, double west, double n, double e, int w, int h, int pad, float min, float max) {
        double dx = x(e, 0) - x(west, 0), dy = y(s, 0) - y(n, 0);
        double zx = dx > 0 ? log2((w - 2.0 * pad) / dx) : max, zy = dy > 0 ? log2((h - 2.0 * pad) / dy) : max;
        double z = Math.min(zx, zy);
        return (float) Math.max(min, Math.min(max, Double.isNaN(z) ? min : z));
    }

    static double log2(double v) { return v > 0 ? Math.log(v) / Math.log(2) : Double.NEGATIVE_INFINITY; }

    /** Ground metres covered by one pixel at this latitude and zoom. */
    public static double metresPerPixel(double lat, double zoom) {
        return 40075016.686 * Math.cos(Math.toRadians(lat)) / world(zoom);
    }
}
