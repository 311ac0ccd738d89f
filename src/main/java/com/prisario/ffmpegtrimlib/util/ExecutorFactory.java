/*
 * Hands the library a set of named executors, each returned directly from the matching ThreadPools
 * getter, so callers choose a pool by kind of work without calling ThreadPools themselves.
 */
package com.prisario.ffmpegtrimlib.util;

import java.util.concurrent.Executor;

import app.concurrent.ThreadPools;

public class ExecutorFactory {
    public static Executor io() {
        return ThreadPools.getIoExecutor();
    }

    public static Executor single() {
        return ThreadPools.getSingleExecutor();
    }

    public static Executor quick() {
        return ThreadPools.getQuickExecutor();
    }

    public static Executor net() {
        return ThreadPools.getNetExecutor();
    }

    public static Executor netImage() {
        return ThreadPools.getNetImageExecutor();
    }

}
