/*
 * Runs TapIdentityPlugin's authenticate once under Robolectric and prints what it got, asserting
 * nothing, so it shows the flow rather than testing it.
 */
package com.ellevo.tiandaosimulator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Capacitor's part: creates the plug-in, hands it an activity, calls authenticate as JS would
 * and prints what the call was resolved with. The TapTap stand-in keeps its defaults, and with no
 * TapTap client here the login fails.
 */
@RunWith(RobolectricTestRunner.class)
public class TapIdentityPluginExample {
    @Test
    public void authenticate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapIdentityPlugin plugin = new TapIdentityPlugin();
        plugin.setActivity(activity);

        PluginCall call = new PluginCall();
        plugin.authenticate(call);
        // Runs the tasks waiting on the main looper, so callbacks posted there, such as the SDK's
        // init answer, reach the plug-in before the results are printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("authenticate resolved with: " + call.results);
    }
}
