package com.alretra.liveocean;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
