package com.pelbero;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    /**
     * The server's address, from the system property pelbero.server; every server URL starts with it.
     */
    public final static String SERVER_URL = System.getProperty("pelbero.server", "http://203.0.113.10:8080/PelbeRo/");
}
