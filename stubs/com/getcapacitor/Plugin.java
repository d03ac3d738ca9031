// Stand-in for Capacitor's Plugin (com.getcapacitor), not Capacitor itself: it holds the activity
// that the host hands the plug-in, and resolves the listener calls that JS added for an event.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
    private final Map<String, List<PluginCall>> listeners = new HashMap<>();
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Capacitor's addListener takes only the call and reads the event name from its eventName
     * argument.
     */
    public void addListener(String eventName, PluginCall call) {
        listeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(call);
    }

    protected void notifyListeners(String eventName, JSObject data) {
        List<PluginCall> calls = listeners.get(eventName);
        if (calls == null) {
            return;
        }
        for (PluginCall call : calls) {
            call.resolve(data);
        }
    }
}
