/*
 * Keeps a host shell whose constructor, init and release take no action.
 */
package app.handler;

import java.util.HashMap;

import runtime.AppContext;

public class AdHost {
    static {
        new HashMap<>();
    }

    public AdHost(String s, AppContext context) {

    }

    public void init() {

    }

    public void release() {

    }
}
