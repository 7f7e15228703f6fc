/*
 * Holds no state: the constructor ignores its token and config, and init and release do nothing.
 */
package app.core;

import java.util.HashMap;

import sdk.SdkConfig;

public class AppHolder {
    static {
        new HashMap<>();
    }

    public void init(){};

    public void release(){};


    public AppHolder(String token, SdkConfig config) {

    }

}
