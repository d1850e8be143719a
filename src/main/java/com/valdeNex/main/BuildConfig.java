package com.valdeNex.main;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
