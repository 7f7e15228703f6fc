/*
 * Merges concurrent registration requests into one network call. The first caller sets the
 * registering flag and does the POST on its own thread, while callers that arrive meanwhile only
 * join the waiting list. After the call the list is copied and cleared under the lock, and the
 * callbacks run outside it, so a callback may start a new registration without deadlock.
 */
package billing2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import billing.PayEventReporter;
import billing.SubscriptionCache;

/**
 * Gets the order server's header token (the Bearer token of every other order call) and keeps it
 * in SubscriptionCache. Runs on the caller's thread (BillingBase.registerAsync calls it on a pool
 * thread). While one registration is in flight, later callbacks wait for its result.
 */
public class RegisterApi extends BillingBase {
    private static final RegisterApi instance = new RegisterApi();

    private final List<Callback> waiting = new ArrayList<>();
    /**
     * Read and written only while holding the waiting list's monitor, not this object's.
     */
    private boolean registering = false;

    public static RegisterApi getInstance() {
        return instance;
    }

    private static String registerUrl() {
        return baseUrl() + "/user/register?app_id=10&version_code=3270";
    }

    /**
     * callback may be null (the 401 paths only want a new token).
     */
    public void addCallback(Callback callback) {
        synchronized (waiting) {
            if (callback != null) {
                waiting.add(callback);
            }
            // A call that arrives during a registration returns at once; its callback runs later
            // on the registering thread.
            if (registering) {
                return;
            }
            registering = true;
        }
        PayEventReporter.reportGetHeaderToken();
        TokenResult result = postForToken("register", registerUrl(), null, null);
        String token = result.token;
        List<Callback> done;
        synchronized (waiting) {
            // The copy is taken before any callback runs, so a callback added after this point
            // starts a fresh registration and is neither lost nor run twice.
            done = new ArrayList<>(waiting);
            waiting.clear();
            registering = false;
        }
        if (!TextUtils.isEmpty(token)) {
            SubscriptionCache.getInstance().setHeaderToken(token);
            PayEventReporter.reportGetHeaderTokenSuccess(token);
            for (Callback cb : done) {
                cb.onSuccess();
            }
        } else {
            PayEventReporter.reportGetHeaderTokenFail(result.errCode, result.errMsg);
            for (Callback cb : done) {
                cb.failed();
            }
        }
    }

    /**
     * Result of a registration.
     */
    public interface Callback {
        void onSuccess();

        void failed();
    }
}
