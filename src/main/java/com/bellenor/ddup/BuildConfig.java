package com.bellenor.ddup;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
