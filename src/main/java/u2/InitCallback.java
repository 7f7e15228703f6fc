/*
 * Callback pair for the Play Billing connection: onSuccess once connected, onFail with a code and
 * message otherwise.
 */
package u2;

/**
 * Result of connecting to Play Billing.
 */
public interface InitCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
