package com.welbera.ui;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
