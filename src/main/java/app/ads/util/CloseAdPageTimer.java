/*
 * Runs one cancellable countdown per network name. If nobody cancels it within countDownDelayTime
 * milliseconds, the ICloseAdPageListener receives that delay and the network name through
 * onCloseAdOverlongTimePage. Networks whose lowercased name contains a whitelist key are never
 * timed. At most one countdown is pending at a time, because starting cancels the previous one and
 * firing cancels itself before notifying.
 */
package app.ads.util;

import android.text.TextUtils;

import com.zaldetec.juggle.common.utils.ThreadPoolUtils;
import com.renmeria.adqualitysdk.monitor.ICloseAdPageListener;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CloseAdPageTimer {

    private ScheduledFuture<?> scheduledFuture;
    /**
     * In milliseconds, so 180000 is three minutes; it is read when a countdown is scheduled, so
     * changes affect only later countdowns.
     */
    public long countDownDelayTime = 180000;
    private ICloseAdPageListener listener;

    private void onCountDownFinished(String networkName) {
        notifyCloseAdOverlongTime(networkName);
    }

    private void notifyCloseAdOverlongTime(String networkName) {
        // With no listener the expiry is dropped, and scheduledFuture keeps pointing at the
        // finished task until the next cancel or start.
        if (null != listener) {
            // Cancel the countdown to prevent repeated triggers.
            cancelCountDown();
            listener.onCloseAdOverlongTimePage(getCountDownDelayTime(), networkName);
        }
    }

    public void cancelCountDown() {
        if (null != scheduledFuture) {
            // Passing false lets a task that is already running finish instead of interrupting it.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    public void setCountDownDelayTime(long delayTime) {
        countDownDelayTime = delayTime;
    }

    public void setListener(ICloseAdPageListener listener) {
        this.listener = listener;
    }

    /**
     * Keys match as substrings, so "Google AdMob" lowercases to "google admob", contains "google",
     * and is excluded.
     */
    private final ArrayList<String> whiteList = new ArrayList<String>() {{
        // Exclude common advertising platforms.
        add("google");
        add("facebook");
        add("admob");
        add("admanager");
        add("meta");
    }};

    public boolean isInWhiteList(String network) {
        if (!TextUtils.isEmpty(network)) {
            String tmpNetwork = network.toLowerCase();
            for (String key : whiteList) {
                if(tmpNetwork.contains(key.toLowerCase())){
                    return true;
                }
            }
        }
        return false;
    }

    public long getCountDownDelayTime() {
        return countDownDelayTime;
    }

    public void startCountDown(String networkName) {
        // Cancelling first makes a restart replace the pending countdown instead of stacking a
        // second one, and an empty or whitelisted name leaves nothing pending.
        cancelCountDown();
        if (!TextUtils.isEmpty(networkName) && !isInWhiteList(networkName)) {
            try {
                scheduledFuture = ThreadPoolUtils.getInstance().schedule(() -> onCountDownFinished(networkName), getCountDownDelayTime(), TimeUnit.MILLISECONDS);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
