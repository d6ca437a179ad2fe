// Stand-in for the outside part of the bririvan ad SDK: its timed background work (a scheduler,
// a tracker and the executor they run on). The stand-in has no ad networks and so schedules no
// work: resuming, starting and stopping have nothing to act on. The executor is made when first
// asked for.
package com.bririvan.sdk.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private static final Scheduler SCHEDULER = new Scheduler();
    private static final Tracker TRACKER = new Tracker();
    private static ExecutorService executor;

    public static Scheduler getScheduler() {
        return SCHEDULER;
    }

    public static Tracker getTracker() {
        return TRACKER;
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static void stopAll() {
    }

    public static class Scheduler {
        public void resume() {
        }
    }

    public static class Tracker {
        public void start() {
        }
    }
}
