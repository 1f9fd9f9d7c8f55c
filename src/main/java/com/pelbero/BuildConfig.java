package com.pelbero;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
