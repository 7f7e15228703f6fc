/*
 * Static-only alias; getInstance returns the same object as ThreadPoolUtils.getInstance().
 */
package com.zaldetec.juggle.common.utils;

/**
 * Another name for the shared background pool: every call goes to ThreadPoolUtils.
 */
public final class ThreadPoolHelper {
    private ThreadPoolHelper() {
    }

    public static ThreadPoolUtils getInstance() {
        return ThreadPoolUtils.getInstance();
    }
}
