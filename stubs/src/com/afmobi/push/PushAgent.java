/*
 * Plain stand-in for the push provider's client (a push service can't be had here): it ignores
 * whether push is on, so that AfmobiUtil and the settings screen run. No message is ever received.
 */
package com.afmobi.push;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void disable() {
    }
}
