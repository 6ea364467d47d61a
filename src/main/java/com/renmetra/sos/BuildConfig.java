package com.renmetra.sos;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
