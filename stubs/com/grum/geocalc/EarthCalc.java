// Stand-in for geocalc (com.grum, not served here): great-circle distance in metres (haversine).
package com.grum.geocalc;

public class EarthCalc {

    private static final double EARTH_RADIUS = 6371000;

    public static final GreatCircle gcd = new GreatCircle();

    public static class GreatCircle {

        public double distance(Point a, Point b) {
            double lat1 = Math.toRadians(a.latitude.degrees);
            double lat2 = Math.toRadians(b.latitude.degrees);
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(b.longitude.degrees - a.longitude.degrees);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
        }
    }
}
