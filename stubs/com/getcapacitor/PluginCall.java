// Stand-in for Capacitor's PluginCall (com.getcapacitor), not Capacitor itself: a call from JS
// that keeps what it was resolved with, in order, for its caller to read.
package com.getcapacitor;

import java.util.ArrayList;
import java.util.List;

public class PluginCall {
    public final List<JSObject> results = new ArrayList<>();

    /**
     * Only records the data; Capacitor's resolve sends it to JS.
     */
    public void resolve(JSObject data) {
        results.add(data);
    }
}
