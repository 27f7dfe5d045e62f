package com.norretia.kalu;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
