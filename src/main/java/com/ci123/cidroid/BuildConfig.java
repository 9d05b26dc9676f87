package com.ci123.cidroid;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
