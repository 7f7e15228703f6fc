/*
 * A NetworkRequest bound to a Context, which its header and parameter builders read.
 */
package app.network;

import android.content.Context;

public class DefaultNetworkRequest extends NetworkRequest {

    public DefaultNetworkRequest(Context context) {
        super();
        this.setContext(context);
    }
}
