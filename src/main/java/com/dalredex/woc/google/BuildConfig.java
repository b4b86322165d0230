package com.dalredex.woc.google;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
