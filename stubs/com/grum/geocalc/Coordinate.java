// Stand-in for geocalc (com.grum, not served here): an angle in degrees.
package com.grum.geocalc;

public class Coordinate {

    final double degrees;

    private Coordinate(double degrees) {
        this.degrees = degrees;
    }

    public static Coordinate fromDegrees(double degrees) {
        return new Coordinate(degrees);
    }
}
