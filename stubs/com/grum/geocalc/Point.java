// Stand-in for geocalc (com.grum, not served here): a latitude/longitude pair.
package com.grum.geocalc;

public class Point {

    final Coordinate latitude;
    final Coordinate longitude;

    private Point(Coordinate latitude, Coordinate longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static Point at(Coordinate latitude, Coordinate longitude) {
        return new Point(latitude, longitude);
    }
}
