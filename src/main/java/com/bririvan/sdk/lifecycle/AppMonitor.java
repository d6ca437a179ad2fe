/*
 * Tracks whether the app is in the foreground by counting started activities in one process-wide
 * lifecycle listener, and installs a crash handler that records crashes whose message mentions the
 * SDK package. When the count drops to zero outside a configuration change, it records the time
 * and stops all TaskManager tasks. When the count returns to one, it resumes the scheduler and
 * tracker, and hands any callback set through resetCallback the time spent in the background. The
 * counter, timestamp and callback handoff in the lifecycle callbacks run under LOCK.
 */
package com.bririvan.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bririvan.sdk.core.AdSession;
import com.bririvan.sdk.task.TaskManager;
import com.bririvan.sdk.util.DeviceInfo;
import com.bririvan.sdk.util.ErrorReporter;
import com.bririvan.sdk.util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 应用监听
 */
public class AppMonitor {

    /**
     * Guards activityCount, changingConfig, startTime and callback while the lifecycle callbacks
     * update them.
     */
    private static final Object LOCK = new Object();

    /**
     * Makes registration happen at most once. It is reset when the listener unregisters itself, so
     * a later load can register again.
     */
    private static boolean registered;
    /**
     * Taken from the last stopped activity's isChangingConfigurations, so a rotation is not
     * counted as leaving and re-entering the app.
     */
    private static boolean changingConfig;
    /**
     * Started minus stopped activities since registration. Activities started before registration
     * are not counted, so stops can take this below zero, which is why onActivityDestroyed tests
     * for <= 0.
     */
    private static int activityCount;
    /**
     * Time in milliseconds when the app went to the background; 0 means no background period is
     * pending.
     */
    private static long startTime;
    private static Callback callback;

    /**
     * 注册Activity全局生命周期监听
     */
    public static void registerLifecycleCallbacks(final Application application) {
        try {
            if (registered) return;
            registered = true;
            Logger.info("======注册全局生命周期监听======");
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    synchronized (LOCK) {
                        activityCount++;
                        //未切换横竖屏且应用从后台切换到前台. 每次应用启动会执行一次
                        if (activityCount == 1 && !changingConfig) {
                            if (callback != null && startTime > 0) {
                                // Example: backgrounded at 1000 and started again at 6000 gives
                                // 5000 ms. The callback and startTime are then cleared, so each
                                // background period is delivered once. The callback must also
                                // implement AdSession.DurationReceiver or the cast throws.
                                long time = (System.currentTimeMillis() - startTime);
                                ((AdSession.DurationReceiver) callback).setDuration(time);
                                callback = null;
                                startTime = 0;
                            }
                            // Also runs on the first start after registration, when startTime is 0
                            // and no duration is sent.
                            TaskManager.getScheduler().resume();
                            TaskManager.getTracker().start();
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    synchronized (LOCK) {
                        // The flag is read before the decrement, so the zero check below sees the
                        // state of the activity being stopped.
                        changingConfig = activity.isChangingConfigurations();
                        activityCount--;
                        //无Activity且应用切到后台了,记录切后台时间并停止所有定时任务
                        if (activityCount == 0 && !changingConfig) {
                            Logger.error("===应用切后台,停止所有定时任务===");
                            startTime = System.currentTimeMillis();
                            TaskManager.stopAll();
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    synchronized (LOCK) {
                        // Unregisters only when no activity is started and no configuration
                        // change is in progress. Resetting registered allows a fresh registration later.
                        if (activityCount <= 0 && !changingConfig && application != null) {
                            Logger.error("===应用销毁,注销生命周期监听===");
                            application.unregisterActivityLifecycleCallbacks(this);
                            registered = false;
                        }
                    }
                }
            });
        } catch (Throwable e) {
            Logger.error("全局生命周期出现异常: " + e.toString());
        }
    }

    /**
     * 用于追踪在com.domob包下发生的崩溃异常
     */
    public static void registerCrashHandler(final Context context) {
        try {
            // The previous handler is captured before replacement, so every crash can still be
            // passed on to it.
            final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    if (throwable != null) {
                        String message = throwable.getMessage();
                        // Only throwables whose message is non-empty and contains the package
                        // string are written. Every other throwable goes straight to the previous
                        // handler.
                        if (!TextUtils.isEmpty(message) && message.contains("com.bririvan")) {
                            final String deviceInfo = "\n" + DeviceInfo.summary() + ":\n";
                            StringWriter writer = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(writer);
                            throwable.printStackTrace(printWriter);
                            final String exception = deviceInfo + message + "\n" + writer.toString();
                            Logger.error("全局监测到崩溃异常 : " + exception);
                            // The crash text is device summary, message and stack trace. After
                            // writing it, all tasks are stopped and the executor is shut down
                            // before the crash is passed on.
                            ErrorReporter.write(ErrorReporter.getCrashPath(context), exception);
                            TaskManager.stopAll();
                            if (TaskManager.getExecutor() != null) {
                                TaskManager.getExecutor().shutdownNow();
                            }
                        }
                    }
                    //所有异常都交还给原有的处理器
                    if (defaultExceptionHandler != null) {
                        // With no previous handler, the crash goes no further after this handler.
                        defaultExceptionHandler.uncaughtException(thread, throwable);
                    }
                }
            });
        } catch (Throwable e) {
            Logger.error("全局异常捕获异常: " + e.toString());
        }
    }

    /**
     * Empty marker type. onActivityStarted casts it to AdSession.DurationReceiver, so objects
     * passed in must implement that interface too.
     */
    public interface Callback {
    }

    /**
     * Replaces any pending callback, and passing null cancels delivery of the next background
     * duration.
     */
    public static void resetCallback(Callback callback) {
        AppMonitor.callback = callback;
    }
}
