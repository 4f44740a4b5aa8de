package com.zebra.bookonex.essay;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
