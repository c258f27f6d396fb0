package com.pelbenor.kansas_directorio;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
