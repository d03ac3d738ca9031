/*
 * Shows one pass through WebCreativeBridge under Robolectric, printing rather than asserting. A
 * session context is parsed, the bridge is attached to a WebView and its script injected, four
 * messages go through postMessage, and then what DirichletRuntime recorded and what the WebView
 * last evaluated are printed.
 */
package com.tapsdk.tapad.internal.runtime.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the ad SDK's part: binds a creative session to a WebView, injects the bridge, then posts the
 * messages that the injected script would, and prints what the runtime, the listener and the page
 * got.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCreativeBridgeExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        DirichletRuntime runtime = new DirichletRuntime();
        // The context fixes the nonce, session, creative key and package hash that every message
        // must repeat, and adds the allow-lists and a schema that makes visible_ms a required
        // integer for cta_view.
        JSONObject context = new JSONObject("{nonce:'n-1',session_id:'s-1',creative_key:'hero-card',package_hash:'sha256-abc',"
                + "allowed_events:['cta_view'],allowed_actions:['open_landing'],"
                + "telemetry_schema:{cta_view:{visible_ms:{type:'integer',required:true}}}}");
        // Placement 101 and variant 2 come back in every dispatch; the empty sets add no events or
        // actions to the context's lists.
        WebCreativeBridge bridge = new WebCreativeBridge(runtime, 101, 2, context, Collections.emptySet(), new HashSet<>(),
                message -> System.out.println("listener heard: " + message));

        bridge.attach(webView);
        bridge.scheduleBridgeInjection();
        // Injection is only scheduled, so idling the main looper is what makes the WebView
        // evaluate the script.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("injected script: " + shadowOf(webView).getLastEvaluatedJavascript().length() + " chars");

        // Each message repeats these identity fields; one that differs from the context is
        // refused.
        String identity = "bridge_version:'web-creative-bridge/v1',session_id:'s-1',creative_key:'hero-card',package_hash:'sha256-abc'";
        bridge.postMessage(new JSONObject("{type:'creative.ready',nonce:'n-1'," + identity + "}").toString());
        bridge.postMessage(new JSONObject("{type:'creative.event',event:'cta_view',payload:{visible_ms:1200},nonce:'n-1'," + identity + "}").toString());
        bridge.postMessage(new JSONObject("{type:'creative.action_request',action:'open_landing',event_id:'evt-7',nonce:'n-1'," + identity + "}").toString());
        // Same identity but a nonce other than n-1, so normalizeMessage refuses it and it never
        // reaches the runtime.
        bridge.postMessage(new JSONObject("{type:'creative.ready',nonce:'wrong'," + identity + "}").toString());
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("runtime accepted " + runtime.dispatched.size() + " of 4 posted messages (the wrong nonce is dropped)");
        for (DirichletRuntime.Dispatch dispatch : runtime.dispatched) {
            System.out.println("runtime got: " + dispatch);
        }
        // Only the last evaluated script is kept, so earlier ones are not shown.
        System.out.println("page evaluated: " + shadowOf(webView).getLastEvaluatedJavascript());
        // detach removes the DirichletCreativeHost interface, and messages posted after it are
        // dropped.
        bridge.detach();
    }
}
