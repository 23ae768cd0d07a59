package stubs.map;

/**
 * Web-Mercator projection shared by the map stand-ins' placeholder surfaces: the world is 256 * 2^zoom pixels
 * wide.
 */
public final class Mercator {
    private Mercator() {
    }

    public static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    public static double worldY(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    /** {latitude, longitude} at world pixel (x, y); longitude wraps around, latitude stops at the edge. */
    public static double[] fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double longitude = ((x / size * 360) % 360 + 360) % 360 - 180;
        double fraction = Math.max(0, Math.min(1, y / size));
        return new double[]{Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * fraction)))), longitude};
    }

    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }
}
