package com.quarovo.RichGL;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
