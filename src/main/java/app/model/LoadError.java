/*
 * Pairs an integer code with a message. The factory methods fix codes 0 to 7 by kind, and toString
 * prints an error as "(code) message".
 */
package app.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class LoadError {

    /**
     * Code 1 is the only error kept as a shared instance; every factory call builds a new object.
     */
    public static final LoadError NO_NETWORK = new LoadError(1, "No internet connection");


    private final int code;
    private final String message;

    public LoadError(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public static LoadError badRequest(@NonNull String message) {
        return new LoadError(3, message);
    }

    public static LoadError timeout(@NonNull String message) {
        return new LoadError(6, message);
    }

    public static LoadError serverError(@NonNull String message) {
        return new LoadError(4, message);
    }

    public static LoadError unknownError(@NonNull String message) {
        return new LoadError(0, message);
    }

    public static LoadError cancelled(@NonNull String message) {
        return new LoadError(7, message);
    }

    public static LoadError invalidAdUnit(@NonNull String message) {
        return new LoadError(2, message);
    }

    public static LoadError playbackError(@NonNull String message) {
        return new LoadError(5, message);
    }

    /**
     * Appends the cause's class name and, if non-empty, its message. For example, "load failed"
     * with an IOException carrying "reset" becomes "load failed - java.io.IOException: reset". The
     * result always has code 0, and a null cause leaves the message unchanged.
     */
    public static LoadError withCause(@NonNull String message, @Nullable Throwable throwable) {
        if (throwable != null) {
            try {
                StringBuilder sb = new StringBuilder(message);
                sb.append(" - ").append(throwable.getClass().getName());

                String causeMessage = throwable.getMessage();
                if (!TextUtils.isEmpty(causeMessage)) {
                    sb.append(": ").append(causeMessage);
                }

                message = sb.toString();
                return unknownError(message);
            } catch (Throwable throwable1) {
            }
        }
        return unknownError(message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        // With code 6 and message "slow", this gives "(6) slow".
        return String.format("(%s) %s", code, message);
    }
}
