/*
 * Tests WebCreativeBridge, which sits between a creative page in a WebView and DirichletRuntime.
 * The constructor checks the session context; attach exposes the bridge as DirichletCreativeHost;
 * scheduleBridgeInjection evaluates the script that defines window.DirichletCreative; postMessage
 * takes a JSON string, checks it with normalizeMessage, dispatches it with the placement and
 * variant and posts a creative.host_result back. The tests read what DirichletRuntime recorded,
 * what the listener heard and the WebView's last script, and reach windowStartMillis and
 * messageCount directly to test the rate window without waiting.
 */
package com.tapsdk.tapad.internal.runtime.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebCreativeBridgeTest {
    /**
     * Shared session context: title holds a < so the script's escaping can be checked, and the
     * schema makes ms a required integer, with label a string and tags an array, both optional.
     */
    private static final String CONTEXT = "{nonce:'n-1',session_id:'s-1',creative_key:'card',package_hash:'h-1',title:'a<b',"
            + "allowed_events:['cta_view'],allowed_actions:['open_landing'],"
            + "telemetry_schema:{cta_view:{ms:{type:'integer',required:true},label:{type:'string'},tags:{type:'array'}}}}";

    /**
     * The listener's record of the messages the bridge accepted, in order.
     */
    private final List<JSONObject> heard = new ArrayList<>();
    private final DirichletRuntime runtime = new DirichletRuntime();
    private WebView webView;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        activity.setContentView(webView);
    }

    private WebCreativeBridge bridge(DirichletRuntime withRuntime, String context) throws Exception {
        // Placement 7 and variant 3 come back in each Dispatch; the null event set and the empty
        // action set add nothing to the context's allow-lists.
        return new WebCreativeBridge(withRuntime, 7, 3, new JSONObject(context), null, new HashSet<>(), heard::add);
    }

    private static JSONObject message(String type, String extra) throws Exception {
        // Builds a message that passes every identity check against CONTEXT; extra is parsed after
        // the defaults, so a repeated key replaces the default, which is how each case breaks one
        // rule.
        JSONObject message = new JSONObject("{bridge_version:'web-creative-bridge/v1',nonce:'n-1',session_id:'s-1',"
                + "creative_key:'card',package_hash:'h-1'" + (extra.isEmpty() ? "" : "," + extra) + "}");
        // type is put last, so it replaces any type given in extra.
        return message.put("type", type);
    }

    private String lastScript() {
        // Idles first so evaluations posted to the main looper have run before the last one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void attachedSessionCarriesAnActionToTheRuntimeAndBackToThePage() throws Exception {
        WebCreativeBridge bridge = bridge(runtime, CONTEXT);
        bridge.attach(webView);
        // attach registers the bridge object itself under the page-visible name
        // DirichletCreativeHost.
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("DirichletCreativeHost"));
        bridge.scheduleBridgeInjection();
        String script = lastScript();
        assertTrue(script.contains("window.DirichletCreative=api;"));
        assertTrue(script.contains("\"title\":\"a\\u003cb\""));

        // extra:1 is a field the bridge does not keep, so the dispatched copy leaves it out.
        bridge.postMessage(message("creative.action_request", "action:'open_landing',event_id:'e-1',extra:1").toString());
        assertEquals(1, runtime.dispatched.size());
        DirichletRuntime.Dispatch dispatch = runtime.dispatched.get(0);
        assertEquals(7, dispatch.placementId());
        assertEquals(3, dispatch.variantId());
        // The runtime receives the normalized message as a string; the listener gets the same
        // content as a JSONObject.
        JSONObject dispatched = new JSONObject(dispatch.message());
        assertEquals("open_landing", dispatched.getString("action"));
        assertFalse(dispatched.has("extra"));
        assertEquals(1, heard.size());
        assertEquals(dispatched.toString(), heard.get(0).toString());

        String result = lastScript();
        // After dispatch the page gets creative.host_result through window.postMessage, carrying
        // the request's event_id, accepted true and sdk_dispatched.
        assertTrue(result, result.startsWith("window.postMessage({\"type\":\"creative.host_result\""));
        assertTrue(result.contains("\"event_id\":\"e-1\"") && result.contains("\"accepted\":true") && result.contains("\"sdk_dispatched\""));
    }

    @Test
    public void withoutRuntimeAnActionIsRefusedAndTheListenerHearsNothing() throws Exception {
        // With no runtime an action is answered with accepted false and runtime_unavailable, and
        // the listener stays silent, so it hears only what was dispatched.
        WebCreativeBridge bridge = bridge(null, CONTEXT);
        bridge.attach(webView);
        bridge.postMessage(message("creative.action_request", "action:'open_landing'").toString());
        String result = lastScript();
        assertTrue(result.contains("\"accepted\":false") && result.contains("\"runtime_unavailable\""));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void constructorChecksIdentityAndVersionAndMergesAllowListsForHostAndScript() throws Exception {
        // Each context has an unsupported bridge_version or lacks nonce, session_id or
        // creative_key, and must throw IllegalArgumentException; package_hash is missing from all
        // of them and from the valid one below, so the context does not need it.
        for (String broken : Arrays.asList("bridge_version:'v0',nonce:'n',session_id:'s',creative_key:'k'",
                "session_id:'s',creative_key:'k'", "nonce:'n',creative_key:'k'", "nonce:'n',session_id:'s'")) {
            try {
                bridge(runtime, "{" + broken + "}");
                fail(broken);
            } catch (IllegalArgumentException expected) {
            }
        }

        WebCreativeBridge bridge = new WebCreativeBridge(runtime, 1, 1,
                new JSONObject("{nonce:'n',session_id:'s',creative_key:'k',allowed_events:['a','',null],allowed_actions:['open','']}"),
                Collections.singleton("b"), new HashSet<>(Collections.singleton("close")), null);
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), bridge.allowedEvents);
        assertEquals(new HashSet<>(Arrays.asList("open", "close")), bridge.allowedActions);
        bridge.attach(webView);
        // injectBridgeScript calls into the WebView directly, so the script can be read without
        // idling, and the merged lists appear in it.
        bridge.injectBridgeScript(webView);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"b\"") && script.contains("\"close\""));
    }

    @Test
    public void normalizeMessageRejectsEachBrokenRuleWithItsCode() throws Exception {
        WebCreativeBridge bridge = bridge(runtime, CONTEXT);
        // Each of these 1400 characters takes three bytes in UTF-8, 4200 bytes in all.
        String bigPayload = "payload:{text:'" + "字".repeat(1400) + "'}";
        // Each row breaks one rule by replacing one field of the default message and pairs it with
        // the code expected; property codes name the key after a colon. package_hash null counts
        // as a mismatch, ms 3.5 fails integer while 3.0 passes in the next test, tags null fails
        // array, and an event_id must be non-empty and at most 96 characters.
        Object[][] cases = {
                {message("creative.ready", "bridge_version:'v0'"), "BRIDGE_VERSION_UNSUPPORTED"},
                {message("creative.ready", "nonce:'n-2'"), "BRIDGE_NONCE_INVALID"},
                {message("creative.ready", "session_id:'s-2'"), "BRIDGE_SESSION_INVALID"},
                {message("creative.ready", "creative_key:'other'"), "BRIDGE_CREATIVE_KEY_MISMATCH"},
                {message("creative.ready", "package_hash:'h-2'"), "BRIDGE_PACKAGE_HASH_MISMATCH"},
                {message("creative.ready", "package_hash:null"), "BRIDGE_PACKAGE_HASH_MISMATCH"},
                {message("creative.close", ""), "BRIDGE_TYPE_UNSUPPORTED"},
                {message("creative.event", "event:'cta_view'," + bigPayload), "BRIDGE_PAYLOAD_TOO_LARGE"},
                {message("creative.event", "event:'swipe',payload:{ms:1}"), "BRIDGE_EVENT_NOT_ALLOWED"},
                {message("creative.event", "event:'cta_view',payload:[1]"), "BRIDGE_PAYLOAD_OBJECT_REQUIRED"},
                {message("creative.event", "event:'cta_view',payload:{label:'x'}"), "BRIDGE_PROPERTY_REQUIRED:ms"},
                {message("creative.event", "event:'cta_view',payload:{ms:3.5}"), "BRIDGE_PROPERTY_TYPE_INVALID:ms"},
                {message("creative.event", "event:'cta_view',payload:{ms:3,label:7}"), "BRIDGE_PROPERTY_TYPE_INVALID:label"},
                {message("creative.event", "event:'cta_view',payload:{ms:3,tags:null}"), "BRIDGE_PROPERTY_TYPE_INVALID:tags"},
                {message("creative.action_request", "action:'install'"), "BRIDGE_ACTION_NOT_ALLOWED"},
                {message("creative.media", "event:'seek'"), "BRIDGE_MEDIA_EVENT_UNSUPPORTED"},
                {message("creative.media", "event:'quartile',quartile:'30'"), "BRIDGE_QUARTILE_INVALID"},
                {message("creative.ready", "event_id:''"), "BRIDGE_EVENT_ID_INVALID"},
                {message("creative.ready", "event_id:'" + "e".repeat(97) + "'"), "BRIDGE_EVENT_ID_INVALID"},
        };
        for (Object[] row : cases) {
            try {
                bridge.normalizeMessage((JSONObject) row[0]);
                fail("accepted " + row[0]);
            } catch (BridgeException error) {
                // The message text is the assertion label, so a failure shows which row broke.
                assertEquals(row[0].toString(), row[1], error.code);
            }
        }
    }

    @Test
    public void normalizeMessageKeepsCheckedFieldsAndClampsTimes() throws Exception {
        WebCreativeBridge bridge = bridge(runtime, CONTEXT);
        // Optional event_id and node_id survive normalization, and ms 3.0 is accepted as an
        // integer.
        JSONObject event = bridge.normalizeMessage(message("creative.event",
                "event:'cta_view',event_id:'e-9',payload:{ms:3.0,label:'x',tags:[]},node_id:'cta'"));
        assertEquals("e-9", event.getString("event_id"));
        assertEquals("cta", event.getString("node_id"));
        assertEquals("h-1", event.getString("package_hash"));

        JSONObject media = bridge.normalizeMessage(message("creative.media",
                "event:'quartile',quartile:25,current_time:-1.5,duration:-2,sneaky:true"));
        assertTrue(media.getString("event_id").startsWith("evt-"));
        assertEquals("25", media.getString("quartile"));
        assertEquals(0.0, media.getDouble("current_time"), 0.0);
        assertEquals(0.0, media.getDouble("duration"), 0.0);
        assertFalse(media.has("sneaky"));
    }

    @Test
    public void rateLimitRejectsThe241stMessageUntilTheWindowEnds() throws Exception {
        WebCreativeBridge bridge = bridge(runtime, CONTEXT);
        // 240 messages fill one window; the 241st is refused while the window is still running.
        for (int i = 0; i < 240; i++) {
            bridge.normalizeMessage(message("creative.ready", ""));
        }
        try {
            bridge.normalizeMessage(message("creative.ready", ""));
            fail("241st message accepted");
        } catch (BridgeException error) {
            assertEquals("BRIDGE_RATE_LIMITED", error.code);
        }
        // Moving the start back 60 000 ms ages the window without waiting; the next message opens
        // a new window, so messageCount counts only it.
        bridge.windowStartMillis -= 60_000L;
        bridge.normalizeMessage(message("creative.ready", ""));
        assertEquals(1, bridge.messageCount);
    }

    @Test
    public void postMessageDropsOversizedMessagesAndAnythingAfterDetach() throws Exception {
        WebCreativeBridge bridge = bridge(runtime, CONTEXT);
        bridge.attach(webView);
        // A 16 KiB node_id makes the string too large for postMessage, so it is dropped and
        // nothing reaches the runtime.
        bridge.postMessage(message("creative.ready", "node_id:'" + "x".repeat(16 * 1024) + "'").toString());
        assertTrue(runtime.dispatched.isEmpty());

        bridge.detach();
        // After detach the interface is gone, and postMessage dispatches nothing.
        assertNull(shadowOf(webView).getJavascriptInterface("DirichletCreativeHost"));
        bridge.postMessage(message("creative.ready", "").toString());
        assertTrue(runtime.dispatched.isEmpty());
    }
}
