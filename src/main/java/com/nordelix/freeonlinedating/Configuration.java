package com.nordelix.freeonlinedating;

public class Configuration {
    // Language of the device, set by MainActivity on start.
    public static String language;
}
