package com.norrifen.fallah;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
