package com.ixlevio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
