/*
 * Produces a frames-per-second value three seconds after a request and hands it to an FpsCallback.
 * The Context overload measures it. It derives one frame period from the display refresh rate,
 * then counts Choreographer frames on a dedicated handler thread until more than one period has
 * passed, and reports count over elapsed time. The callback-only overload reads HSTracker's value
 * on TaskExecutor instead.
 */
package com.renmeria.adqualitysdk.adold.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Keep;

import task.TaskExecutor;
import com.zaldetec.juggle.datareport.core.HSTracker;

import java.util.concurrent.TimeUnit;

@Keep
@Deprecated
public class RuntimeFpsChecker {

    /**
     * Shared by all requests and overwritten by each Context call. Running frame callbacks read it
     * at frame time.
     */
    private long mFrameIntervalMillis;

    private static class RuntimeFpsCheckerHolder {
        private static final RuntimeFpsChecker INSTANCE = new RuntimeFpsChecker();
    }

    public static RuntimeFpsChecker getInstance() {
        return RuntimeFpsCheckerHolder.INSTANCE;
    }

    private RuntimeFpsChecker() {
    }

    @Deprecated
    public void getFpsAfter3s(Context context, FpsCallback callback) {
        // One frame period in whole milliseconds. At 60 Hz it is 1000 / 60 = 16.
        mFrameIntervalMillis = 1000L / getRefreshRate(context);

        // A new thread per request. Choreographer.getInstance is per-looper, so frame callbacks
        // run on this thread, which quits after reporting.
        HandlerThread handlerThread = new HandlerThread("Vsync");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                    // Measurement state lives in this request's callback, so overlapping calls
                    // keep their own counts.
                    private long mLastFrameTimeNanos = 0;
                    private int mFrameCount = 0;

                    @Override
                    public void doFrame(long frameTimeNanos) {
                        // At 60 Hz with a 16 ms period, the first frame sets the base, diff is 0
                        // and count becomes 1. The next frame at 16.67 ms exceeds 16, giving 1000
                        // * 1 / 16.67 ≈ 60 fps.
                        if (mLastFrameTimeNanos == 0) {
                            mLastFrameTimeNanos = frameTimeNanos;
                        }
                        float diffMs = (frameTimeNanos - mLastFrameTimeNanos) / 1000000.0f;
                        if (diffMs > mFrameIntervalMillis) {
                            double fps = 1000.0 * mFrameCount / diffMs;
                            mFrameCount = 0;
                            mLastFrameTimeNanos = 0;
                            if (callback != null) {
                                callback.onFps(fps);
                            }
                            handlerThread.quitSafely();
                        } else {
                            ++mFrameCount;
                            Choreographer.getInstance().postFrameCallback(this);
                        }
                    }
                });
            }
        }, 3000);
    }

    private int getRefreshRate(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float rate = display.getRefreshRate();
        int rateInt = (int) rate;
        // Truncation turns 59.94 into 59. A rate truncating to 0 falls back to 60, so the caller's
        // 1000L division never divides by zero.
        if (rateInt == 0) {
            rateInt = 60;
        }
        return rateInt;
    }

    @Deprecated
    public void getFpsAfter3s(FpsCallback callback) {
        // Nothing is measured here. After 3 seconds the callback gets HSTracker's value on
        // TaskExecutor's thread.
        TaskExecutor.getInstance().schedule(() -> {
            if (callback != null) {
                callback.onFps(HSTracker.getFps());
            }
        }, 3L, TimeUnit.SECONDS);
    }

    public interface FpsCallback {
        void onFps(double fps);
    }
}
