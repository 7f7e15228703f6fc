// Stand-in for the AppLovin MAX mediation-adapter API: the error an adapter reports to MAX
// (com.applovin.mediation.adapter.MaxAdapterError). The codes are this stand-in's own.
package com.applovin.mediation.adapter;

public class MaxAdapterError {
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5001, "Invalid Configuration");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(-5010, "No Fill");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-5002, "Timeout");
    public static final MaxAdapterError NOT_INITIALIZED = new MaxAdapterError(-5003, "Not Initialized");
    public static final MaxAdapterError INVALID_LOAD_STATE = new MaxAdapterError(-5004, "Invalid Load State");
    public static final MaxAdapterError SERVER_ERROR = new MaxAdapterError(-5005, "Server Error");
    public static final MaxAdapterError AD_NOT_READY = new MaxAdapterError(-5006, "Ad Not Ready");
    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError(-5007, "Bad Request");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-5008, "Ad Display Failed");
    public static final MaxAdapterError WEBVIEW_ERROR = new MaxAdapterError(-5009, "WebView Error");
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-5000, "Unspecified Error");

    private final int errorCode;
    private final String errorMessage;
    private final int mediatedNetworkErrorCode;
    private final String mediatedNetworkErrorMessage;

    private MaxAdapterError(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, 0, "");
    }

    public MaxAdapterError(int errorCode, String errorMessage, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.mediatedNetworkErrorCode = mediatedNetworkErrorCode;
        this.mediatedNetworkErrorMessage = mediatedNetworkErrorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getMediatedNetworkErrorCode() {
        return mediatedNetworkErrorCode;
    }

    public String getMediatedNetworkErrorMessage() {
        return mediatedNetworkErrorMessage;
    }

    @Override
    public String toString() {
        return "MaxAdapterError{code=" + errorCode + ", message='" + errorMessage
                + "', mediatedCode=" + mediatedNetworkErrorCode + ", mediatedMessage='" + mediatedNetworkErrorMessage + "'}";
    }
}
