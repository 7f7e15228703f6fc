/*
 * Keeps the app running after uncaught exceptions and sorts them for a listener. initCrashCatch
 * posts a task that re-enters the main looper whenever an exception escapes it, and it installs a
 * default handler for other threads; both paths feed handleCrash. handleCrash records for each
 * message whether it came from the main thread and sends fatal main-thread errors to onFatal. Any
 * other crash has its message counted up to five before it switches to onUncaught. The query
 * methods read that shared state.
 */
package com.zaldetec.juggle.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CrashCatcher {
    private CrashListener listener;

    // Message -> whether it was last seen on the main thread (a null message is a key too)
    private final Map<String, Boolean> crashedMessages = Collections.synchronizedMap(new HashMap<>());
    // Message -> number of times it was counted
    private final Map<String, Integer> crashCounts = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set once a main-thread crash that is not fatal has been reported to a listener; nothing in
     * this class resets it.
     */
    private boolean mainThreadCrashed = false;

    private CrashCatcher() {
    }

    public static CrashCatcher getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final CrashCatcher instance = new CrashCatcher();
    }

    public void initCrashCatch(CrashListener listener) {
        this.listener = listener;
        Handler handler = new Handler(Looper.getMainLooper());
        // The posted task runs inside the current loop and starts a nested Looper.loop(), so an
        // exception thrown while dispatching a later main-thread message lands in its catch
        // instead of ending the process.
        handler.post(this::loopMainLooper);
        // Replaces the previous default handler rather than chaining to it, so uncaught exceptions
        // on other threads go only to handleCrash.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handleCrash(t, e));
    }

    // Keeps the main looper running after an exception escapes it
    private void loopMainLooper() {
        //noinspection InfiniteLoopStatement
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable e) {
                handleCrash(Looper.getMainLooper().getThread(), e);
            }
        }
    }

    private void handleCrash(Thread t, Throwable e) {
        try {
            if (t == Looper.getMainLooper().getThread()) {
                // Keyed by localized message, so different exceptions with the same message share
                // one entry; exceptions without a message share the null key.
                crashedMessages.put(e.getLocalizedMessage(), true);
                // A fatal main-thread error goes only to onFatal and skips the counting and
                // reporting below.
                if (isFatal(e)) {
                    listener.onFatal(t, e);
                    return;
                }
            } else {
                crashedMessages.put(e.getLocalizedMessage(), false);
            }

            // Trace for one message: occurrences one to five store counts 1 to 5. From the sixth
            // on, the count stays at 5 and each occurrence calls onUncaught instead.
            Integer count = crashCounts.get(e.getLocalizedMessage());
            if (count == null) count = 0;
            if (count < 5) {
                crashCounts.put(e.getLocalizedMessage(), ++count);
            } else if (count == 5) {
                listener.onUncaught(t, e);
            }

            if (listener != null) {
                listener.onReport(t, e);
                if (t == Looper.getMainLooper().getThread()) {
                    mainThreadCrashed = true;
                }
            }
        } catch (Throwable ignore) {
            ignore.toString();
        }
    }

    /**
     * Treats an empty message as ignorable. Null-reference NullPointerExceptions,
     * undeliverable-broadcast messages and RuntimeExceptions that mention DeadSystemException are
     * ignorable too.
     */
    private boolean isIgnorable(Throwable e) {
        String message = e.getMessage();
        if (StringUtils.isEmpty(message)) {
            return true;
        }
        return (e instanceof NullPointerException && message.contains("null object reference")) ||
                (message.contains("can't deliver broadcast")) ||
                (e instanceof RuntimeException && message.contains("DeadSystemException"));
    }

    /**
     * True for a Choreographer doFrame frame near the bottom of the stack, an ANR message, or
     * anything not ignorable. For example, an IllegalStateException with message "bad state" is
     * fatal, while an NPE about a null object reference is not fatal unless one of the first two
     * checks matches.
     */
    public boolean isFatal(Throwable e) {
        boolean fatal = false;
        fatal |= isChoreographerFrame(e);
        fatal |= isAnrException(e);
        fatal |= !isIgnorable(e);
        return fatal;
    }

    private boolean isAnrException(Throwable e) {
        if (e == null) {
            return false;
        }
        String msg = e.getLocalizedMessage();
        if (StringUtils.isEmpty(msg)) {
            return false;
        }
        return msg.startsWith("ANR");
    }

    private boolean isChoreographerFrame(Throwable e) {
        if (e == null) {
            return false;
        }
        StackTraceElement[] trace = e.getStackTrace();
        // Scans from the outermost frame inward and gives up after 20 frames: with 30 frames it
        // checks indexes 29 down to 10 and returns false at 9.
        for (int i = trace.length - 1; i > -1; --i) {
            if (trace.length - i > 20) {
                return false;
            }
            StackTraceElement frame = trace[i];
            if (!"android.view.Choreographer".equals(frame.getClassName())) {
                continue;
            }
            if (!"Choreographer.java".equals(frame.getFileName())) {
                continue;
            }
            if (!"doFrame".equals(frame.getMethodName())) {
                continue;
            }
            return true;
        }
        return false;
    }

    public boolean isGmsException(Throwable e) {
        if (e == null) {
            return false;
        }
        StackTraceElement[] trace = e.getStackTrace();
        for (int i = trace.length - 1; i > -1; --i) {
            if (trace.length - i > 20) {
                return false;
            }
            StackTraceElement frame = trace[i];
            if (frame.toString().contains("com.google.android.gms")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasCrashed(String message) {
        return crashedMessages.containsKey(message);
    }

    public boolean isMainThreadCrash(String message) {
        return Boolean.TRUE.equals(crashedMessages.get(message));
    }

    /**
     * False once a message has been counted five times; a message never seen gives true.
     */
    public boolean canReport(String message) {
        Integer count = crashCounts.get(message);
        if (count == null) count = 0;
        return count < 5;
    }

    public boolean isMainThreadCrashed() {
        return mainThreadCrashed;
    }

    public interface CrashListener {
        void onUncaught(Thread t, Throwable e);

        void onFatal(Thread t, Throwable e);

        void onReport(Thread t, Throwable e);
    }
}
