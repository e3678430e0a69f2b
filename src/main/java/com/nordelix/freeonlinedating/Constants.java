package com.nordelix.freeonlinedating;

/**
 * Addresses of the app's server. The server is a setting: the system property "server.url".
 */
public class Constants {
    public static final String SERVER = System.getProperty("server.url", "http://203.0.113.10");
    public static final String URL_FOR_COUNTRIES = SERVER + "/places/countries?v=1";
    // Callers append "&q=<city>&country_id=<id>".
    public static final String URL_FOR_CITIES = SERVER + "/places/cities?v=1";
    public static final String URL_FOR_UPLOAD = SERVER + "/images/uploadfile/";
}
