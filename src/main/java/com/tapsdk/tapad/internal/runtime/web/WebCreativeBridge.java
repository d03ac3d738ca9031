/*
 * Connects an ad creative running in a WebView to the native runtime in both directions. The
 * constructor fixes a session identity (nonce, session, creative key, package hash) and merges
 * event and action allow lists from a copied context. attach registers this object as a JavaScript
 * interface, and injectBridgeScript installs a page-side API that stamps that identity on every
 * message it sends through postMessage. Each incoming message is rate limited and rebuilt by
 * normalizeMessage before it goes to the runtime and listener. Action requests are answered
 * through sendHostResult as a window message that the script filters by nonce, and detach stops
 * acceptance and unregisters the interface.
 */
package com.tapsdk.tapad.internal.runtime.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebCreativeBridge {
    /**
     * Length of the fixed rate-limit window. With MAX_MESSAGES, the 241st message inside one 60 s
     * window is rejected, and the count restarts once 60 s have passed since the window began.
     */
    private static final long WINDOW_MS = 60_000L;
    private static final int MAX_MESSAGES = 240;
    /**
     * Measured in UTF-8 bytes of the raw string before parsing, so 16384 bytes passes and 16385 is
     * dropped without a reply.
     */
    private static final int MAX_MESSAGE_BYTES = 16 * 1024;
    /**
     * Shared with the script, which compares it against JSON text length in UTF-16 units, while
     * normalizeMessage compares it against UTF-8 bytes. Non-ASCII text can therefore pass the page
     * check and still be rejected here.
     */
    private static final int MAX_PAYLOAD_BYTES = 4 * 1024;
    /**
     * Must match the context's bridge_version when one is given, and must match every incoming
     * message; the script also uses it to skip reinstalling itself.
     */
    private static final String BRIDGE_VERSION = "web-creative-bridge/v1";
    /**
     * The injected script looks up window.DirichletCreativeHost, so this name and that lookup must
     * stay in step.
     */
    private static final String BRIDGE_NAME = "DirichletCreativeHost";
    /**
     * Media event names accepted for creative.media messages; unlike allowedEvents, this set is
     * fixed and is not extended by the context.
     */
    public static final Set<String> MEDIA_EVENTS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("loadedmetadata", "play", "playing", "pause", "ended", "error", "quartile"))
    );
    /**
     * May be null, in which case postMessage treats every message as not dispatched.
     */
    public final DirichletRuntime runtime;
    public final int placementId;
    public final int variantId;
    /**
     * A separate object built by reserializing the caller's context, so later edits to the
     * caller's object do not change what is checked here.
     */
    public final JSONObject context;
    public final String nonce;
    public final String sessionId;
    public final String creativeKey;
    /**
     * Empty means no package hash was supplied; normalizeMessage then accepts any hash in
     * messages.
     */
    public final String packageHash;
    public final Set<String> allowedEvents;
    public final Set<String> allowedActions;
    /**
     * May be null; messages are then only dispatched to the runtime.
     */
    public final BridgeListener listener;

    /**
     * Volatile because postMessage runs on the WebView's interface thread while attach, detach and
     * sendHostResult may run elsewhere.
     */
    public volatile WebView webView;
    public volatile boolean attached;
    /**
     * Rate-limit state, reset by attach and by normalizeMessage when a window expires.
     */
    public long windowStartMillis = System.currentTimeMillis();
    public int messageCount;

    /**
     * Throws IllegalArgumentException for a context that cannot be reserialized, an unsupported
     * bridge_version, or a missing nonce, session_id or creative_key. A null context becomes empty
     * and so always fails the identity check.
     */
    public WebCreativeBridge(
            DirichletRuntime runtime,
            int placementId,
            int variantId,
            JSONObject context,
            Set<String> extraAllowedEvents,
            HashSet<String> extraDefaultActions,
            BridgeListener listener
    ) {
        this.runtime = runtime;
        this.placementId = placementId;
        this.variantId = variantId;
        try {
            this.context = context == null ? new JSONObject() : new JSONObject(context.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException("invalid creative context", e);
        }
        // Each identity field defaults to empty when absent; the last check in this constructor
        // requires the first three to be non-empty.
        this.nonce = this.context.optString("nonce", "");
        this.sessionId = this.context.optString("session_id", "");
        this.creativeKey = this.context.optString("creative_key", "");
        this.packageHash = this.context.optString("package_hash", "");

        // Context entries are added to the caller's extra events; null and empty entries are
        // skipped, and duplicates collapse in the set.
        final JSONArray events = this.context.optJSONArray("allowed_events");
        final HashSet<String> mergedEvents = new HashSet<>();
        if (extraAllowedEvents != null) mergedEvents.addAll(extraAllowedEvents);
        if (events != null) {
            for (int i = 0; i < events.length(); i++) {
                final String value = events.isNull(i) ? null : events.optString(i, null);
                if (value != null && value.length() > 0) mergedEvents.add(value);
            }
        }
        this.allowedEvents = Collections.unmodifiableSet(mergedEvents);

        final JSONArray actions = this.context.optJSONArray("allowed_actions");
        // Copied directly, so unlike extraAllowedEvents this argument is expected to be non-null.
        final HashSet<String> mergedActions = new HashSet<>(extraDefaultActions);
        if (actions != null) {
            for (int i = 0; i < actions.length(); i++) {
                final String value = actions.isNull(i) ? null : actions.optString(i, null);
                if (value != null && value.length() > 0) mergedActions.add(value);
            }
        }
        this.allowedActions = Collections.unmodifiableSet(mergedActions);
        this.listener = listener;

        // A missing bridge_version defaults to the supported one, so only an explicit different
        // value is rejected.
        final String version = this.context.optString("bridge_version", BRIDGE_VERSION);
        if (!BRIDGE_VERSION.equals(version)) {
            throw new IllegalArgumentException("unsupported bridge_version");
        }
        if (this.nonce.length() == 0 || this.sessionId.length() == 0 || this.creativeKey.length() == 0) {
            throw new IllegalArgumentException("creative bridge context is missing session identity");
        }
    }

    /**
     * Switching to a different WebView first unregisters the interface from the old one, so only
     * one view can call postMessage. Reattaching also restarts the rate-limit window with a zero
     * count.
     */
    public final void attach(final WebView target) {
        final WebView previous = webView;
        if (previous != null && previous != target) {
            previous.removeJavascriptInterface(BRIDGE_NAME);
        }
        webView = target;
        attached = true;
        windowStartMillis = System.currentTimeMillis();
        messageCount = 0;
        target.addJavascriptInterface(this, BRIDGE_NAME);
    }

    /**
     * Does nothing before attach. The injection is posted to the WebView so that
     * evaluateJavascript runs on its UI thread.
     */
    public final void scheduleBridgeInjection() {
        final WebView target = webView;
        if (target == null) return;
        target.post(() -> injectBridgeScript(target));
    }

    /**
     * Direct callers must be on the WebView's UI thread, as evaluateJavascript requires.
     */
    public final void injectBridgeScript(final WebView target) {
        // The merged allow lists go beside the context, so the script allows what the host allows.
        // Escape characters that would break out of or terminate the embedded script literal.
        final String encodedArguments = (context + "," + new JSONArray(allowedEvents) + "," + new JSONArray(allowedActions))
                .replace("<", "\\u003c")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        // The arguments are the context and both allow lists as JSON literals. The script skips
        // reinstalling when the same version is present, stamps each outgoing message with the
        // session fields and a random event id, and refuses disallowed events or actions before
        // sending. Host results reach onHostResult callbacks only from this window with a matching
        // nonce. Each video is muted from a shared flag, bound once, and reports media events plus
        // each quartile once: at duration 20 and time 10 it emits 25 and 50. When
        // ctx.ad.video.source is ad.video, the first or marked video gets that URL, HLS links only
        // as a data attribute.
        final String script = "(function(ctx,events,actions){'use strict';"
                + "var VERSION='" + BRIDGE_VERSION + "';"
                + "if(window.DirichletCreative&&window.DirichletCreative.version===VERSION)return;"
                + "var host=window.DirichletCreativeHost,listeners=[],ready=false;"
                + "function id(){return 'evt-'+Date.now()+'-'+Math.random().toString(16).slice(2)};"
                + "function payload(v){if(v===undefined)return undefined;try{if(JSON.stringify(v).length>" + MAX_PAYLOAD_BYTES + ")return {bridge_error:'payload_too_large'};return v}catch(e){return {bridge_error:'payload_not_serializable'}}}"
                + "function post(type,extra){var m=Object.assign({type:type,bridge_version:VERSION,nonce:ctx.nonce,session_id:ctx.session_id,creative_key:ctx.creative_key,package_hash:ctx.package_hash||undefined,event_id:id()},extra||{});host.postMessage(JSON.stringify(m));return m.event_id;}"
                + "var api={version:VERSION,context:Object.freeze(ctx),ready:function(){if(!ready){ready=true;post('creative.ready',{package_hash:ctx.package_hash||null})}return Promise.resolve(ctx)},"
                + "track:function(e,p,n){if(events.indexOf(e)<0)throw Error('creative event is not allowed: '+e);return post('creative.event',{event:e,payload:payload(p),node_id:n||undefined})},"
                + "requestAction:function(a,p,n){if(actions.indexOf(a)<0)throw Error('creative action is not allowed: '+a);return post('creative.action_request',{action:a,payload:payload(p),node_id:n||undefined})},"
                + "media:function(e,d){d=d||{};return post('creative.media',{event:e,node_id:d.node_id||d.nodeId||undefined,current_time:Number(d.current_time||d.currentTime||0),duration:Number(d.duration||0),quartile:d.quartile==null?undefined:String(d.quartile)})},"
                + "onHostResult:function(cb){if(typeof cb==='function')listeners.push(cb);return function(){var i=listeners.indexOf(cb);if(i>=0)listeners.splice(i,1)}}};"
                + "window.DirichletCreative=api;"
                + "window.addEventListener('message',function(e){var m=e.data;if(e.source!==window||!m||m.type!=='creative.host_result'||m.nonce!==ctx.nonce)return;listeners.slice().forEach(function(cb){try{cb(m)}catch(_){}})});"
                + "function bind(v,i){"
                + "if(typeof window.__dirichletWebMediaMuted!=='boolean')window.__dirichletWebMediaMuted=!!ctx.media_muted;v.muted=window.__dirichletWebMediaMuted;if(v.dataset.creativeBridgeBound)return;v.dataset.creativeBridgeBound='1';"
                + "var real=ctx.ad&&ctx.ad.video&&ctx.ad.video.source==='ad.video'?ctx.ad.video.url:'',id=v.dataset.creativeVideo||v.id||'video-'+i,seen={};"
                + "function emit(e,q){api.media(e,{node_id:id,current_time:Number(v.currentTime||0),duration:Number(v.duration||0),quartile:q||null})}"
                + "['loadedmetadata','play','playing','pause','ended','error'].forEach(function(e){v.addEventListener(e,function(){emit(e)})});"
                + "v.addEventListener('timeupdate',function(){var d=Number(v.duration||0),p=d?Number(v.currentTime||0)/d:0;[[.25,'25'],[.5,'50'],[.75,'75']].forEach(function(x){if(p>=x[0]&&!seen[x[1]]){seen[x[1]]=1;emit('quartile',x[1])}})});"
                + "if(real&&(i===0||v.dataset.creativeSource==='ad.video')){v.pause();v.removeAttribute('src');while(v.firstChild&&v.firstChild.tagName==='SOURCE')v.removeChild(v.firstChild);"
                + "if(/\\.m3u8(?:$|[?#])/i.test(real)||/[?&]format=m3u8(?:&|$)/i.test(real))v.setAttribute('data-dirichlet-hls-src',real);"
                + "else{var t=setTimeout(function(){v.dataset.dirichletMediaError='REAL_MEDIA_FIRST_FRAME_TIMEOUT';console.error('[DirichletCreative] '+v.dataset.dirichletMediaError);v.dispatchEvent(new Event('error'))},15000);function clear(){if(t){clearTimeout(t);t=0}}v.addEventListener('playing',clear,{once:true});v.addEventListener('error',clear,{once:true});v.addEventListener('loadedmetadata',function(){var p=v.play();if(p&&p.catch)p.catch(function(e){v.dataset.dirichletMediaError='REAL_MEDIA_PLAY_REJECTED:'+(e&&e.name||'unknown');console.error('[DirichletCreative] '+v.dataset.dirichletMediaError);v.dispatchEvent(new Event('error'))})},{once:true});v.src=real;}}}"
                + "function media(){Array.prototype.forEach.call(document.querySelectorAll('video'),bind);if(window.MutationObserver){new MutationObserver(function(){Array.prototype.forEach.call(document.querySelectorAll('video'),bind)}).observe(document.documentElement||document,{childList:true,subtree:true})}}"
                + "function boot(){api.ready();media()}"
                + "if(document.readyState==='loading')document.addEventListener('DOMContentLoaded',boot);else setTimeout(boot,0);})(" + encodedArguments + ");";

        // No result callback is passed, so script errors are not reported back here.
        target.evaluateJavascript(script, null);
    }

    /**
     * Invoked by page script on a WebView-owned thread rather than the UI thread. A message is
     * dropped when the bridge is detached, the message is null or it is over the size cap. Any
     * failure in parsing, validation or dispatch is swallowed, so an invalid action request gets
     * no host result.
     */
    @JavascriptInterface
    public void postMessage(final String rawMessage) {
        if (!attached || rawMessage == null) return;
        if (rawMessage.getBytes(StandardCharsets.UTF_8).length > MAX_MESSAGE_BYTES) return;
        try {
            final JSONObject message = normalizeMessage(new JSONObject(rawMessage));
            final String type = message.optString("type", "");
            boolean dispatched = false;
            // Only a message the runtime reports as dispatched reaches the listener; with no
            // runtime, dispatched stays false.
            if (runtime != null) {
                dispatched = runtime.dispatchCreativeMessage(placementId, variantId, message.toString());
            }
            if (dispatched && listener != null) {
                listener.onMessage(message);
            }
            // Only action requests get a reply, and its accepted flag mirrors dispatch; other
            // message types are not answered.
            if ("creative.action_request".equals(type)) {
                sendHostResult(
                        message.optString("event_id", ""),
                        message.optString("action", ""),
                        dispatched,
                        dispatched ? "sdk_dispatched" : "runtime_unavailable"
                );
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * attached is cleared before the view is released, so a postMessage that arrives afterwards
     * returns early. A second call finds no view and only clears the flags again.
     */
    public final void detach() {
        final WebView target = webView;
        attached = false;
        webView = null;
        if (target != null) {
            target.removeJavascriptInterface(BRIDGE_NAME);
        }
    }

    /**
     * Returns a new object rebuilt from the host's own identity and only the validated fields, so
     * unknown fields in the message never reach the runtime. Checks run in this order: rate limit,
     * version, identity, package hash, type, payload size, then per-type rules. The first failure
     * throws a BridgeException with its code.
     */
    public final JSONObject normalizeMessage(final JSONObject message) throws BridgeException, JSONException {
        // Fixed-window rate limit on incoming bridge messages.
        final long now = System.currentTimeMillis();
        if (now - windowStartMillis >= WINDOW_MS) {
            windowStartMillis = now;
            messageCount = 0;
        }
        // The count rises before validation, so rejected messages also use up the window's budget.
        messageCount++;
        if (messageCount > MAX_MESSAGES) {
            throw new BridgeException("BRIDGE_RATE_LIMITED", "too many creative bridge messages");
        }

        if (!BRIDGE_VERSION.equals(message.optString("bridge_version", ""))) {
            throw new BridgeException("BRIDGE_VERSION_UNSUPPORTED", "bridge_version");
        }
        if (!nonce.equals(message.optString("nonce", ""))) {
            throw new BridgeException("BRIDGE_NONCE_INVALID", "nonce does not match the session");
        }
        if (!sessionId.equals(message.optString("session_id", ""))) {
            throw new BridgeException("BRIDGE_SESSION_INVALID", "session_id does not match the session");
        }
        if (!creativeKey.equals(message.optString("creative_key", ""))) {
            throw new BridgeException("BRIDGE_CREATIVE_KEY_MISMATCH", "creative_key does not match the package");
        }
        final String messagePackageHash = readBoundedString(message, "package_hash", 128);
        if (packageHash.length() > 0 && !packageHash.equals(messagePackageHash)) {
            throw new BridgeException("BRIDGE_PACKAGE_HASH_MISMATCH", "package_hash does not match the verified package");
        }

        final String type = message.optString("type", "");
        if (!Arrays.asList("creative.ready", "creative.event", "creative.action_request", "creative.media").contains(type)) {
            throw new BridgeException("BRIDGE_TYPE_UNSUPPORTED", "unsupported message type");
        }

        // Payload size is measured on its JSON text. A non-object payload such as an array is
        // kept, but it cannot satisfy an event schema.
        final Object payload = message.opt("payload");
        JSONObject payloadObject = null;
        if (payload != null && payload != JSONObject.NULL) {
            if (payload.toString().getBytes(StandardCharsets.UTF_8).length > MAX_PAYLOAD_BYTES) {
                throw new BridgeException("BRIDGE_PAYLOAD_TOO_LARGE", "payload exceeds 4KB");
            }
            if (payload instanceof JSONObject) payloadObject = (JSONObject) payload;
        }

        // Both are read for every type, so an empty or overlong event or action throws even where
        // that type ignores the field.
        final String event = readBoundedString(message, "event", 64);
        final String action = readBoundedString(message, "action", 32);
        if ("creative.event".equals(type)) {
            if (event == null || !allowedEvents.contains(event)) {
                throw new BridgeException("BRIDGE_EVENT_NOT_ALLOWED", "event is not declared by telemetry intent");
            }
            final JSONObject schemas = context.optJSONObject("telemetry_schema");
            final JSONObject eventSchema = schemas != null ? schemas.optJSONObject(event) : null;
            // An empty or absent schema for the event allows any payload, including none.
            if (eventSchema != null && eventSchema.length() != 0) {
                if (payloadObject == null) {
                    throw new BridgeException("BRIDGE_PAYLOAD_OBJECT_REQUIRED", "event payload must be an object");
                }
                // Properties absent from the payload skip the type check, while a present null or
                // an unknown type name fails it. Example: a constraint of type integer, required,
                // with payload score 2.5 throws BRIDGE_PROPERTY_TYPE_INVALID:score, while 3.0
                // passes because Math.rint leaves it unchanged.
                Iterator<String> keys = eventSchema.keys();
                while (keys.hasNext()) {
                    final String property = keys.next();
                    final JSONObject constraint = eventSchema.optJSONObject(property);
                    if (constraint == null) continue;
                    if (constraint.optBoolean("required", false)
                            && (!payloadObject.has(property) || payloadObject.isNull(property))) {
                        throw new BridgeException("BRIDGE_PROPERTY_REQUIRED:" + property, "required telemetry property missing");
                    }
                    if (!payloadObject.has(property)) continue;
                    final Object value = payloadObject.opt(property);
                    final String expectedType = constraint.optString("type", "");
                    final boolean matches;
                    if (value == null || value == JSONObject.NULL) matches = false;
                    else if ("string".equals(expectedType)) matches = value instanceof String;
                    else if ("integer".equals(expectedType)) matches = value instanceof Number && Math.rint(((Number) value).doubleValue()) == ((Number) value).doubleValue();
                    else if ("number".equals(expectedType)) matches = value instanceof Number;
                    else if ("boolean".equals(expectedType)) matches = value instanceof Boolean;
                    else if ("array".equals(expectedType)) matches = value instanceof JSONArray;
                    else if ("object".equals(expectedType)) matches = value instanceof JSONObject;
                    else matches = false;
                    if (!matches) {
                        throw new BridgeException("BRIDGE_PROPERTY_TYPE_INVALID:" + property, "telemetry property type mismatch");
                    }
                }
            }
        } else if ("creative.action_request".equals(type)) {
            if (action == null || !allowedActions.contains(action)) {
                throw new BridgeException("BRIDGE_ACTION_NOT_ALLOWED", "action is not allowed by host policy");
            }
        } else if ("creative.media".equals(type)) {
            // MEDIA_EVENTS includes quartile, but the quartile value is checked separately below,
            // and only when present.
            if (event == null || !MEDIA_EVENTS.contains(event)) {
                throw new BridgeException("BRIDGE_MEDIA_EVENT_UNSUPPORTED", "unsupported media event");
            }
            if (message.has("quartile") && !message.isNull("quartile")
                    && !Arrays.asList("25", "50", "75").contains(message.optString("quartile", ""))) {
                throw new BridgeException("BRIDGE_QUARTILE_INVALID", "quartile must be 25, 50 or 75");
            }
        }

        final JSONObject normalized = new JSONObject();
        normalized.put("type", type);
        normalized.put("bridge_version", BRIDGE_VERSION);
        normalized.put("nonce", nonce);
        normalized.put("session_id", sessionId);
        normalized.put("creative_key", creativeKey);
        if (messagePackageHash != null) normalized.put("package_hash", messagePackageHash);
        // A supplied event_id must be 1 to 96 characters and is kept; an absent or null one is
        // replaced with evt- followed by a random UUID.
        normalized.put("event_id", readBoundedString(message, "event_id", 96) != null ? message.optString("event_id") : "evt-" + UUID.randomUUID());
        if (event != null) normalized.put("event", event);
        if (action != null) normalized.put("action", action);
        final String nodeId = readBoundedString(message, "node_id", 96);
        if (nodeId != null) normalized.put("node_id", nodeId);
        if (payload != null && payload != JSONObject.NULL) normalized.put("payload", payload);
        // Only finite numbers are kept and negatives clamp to zero, so -3.2 becomes 0.0, while
        // NaN, infinities and strings are omitted; duration below follows the same rule.
        if (message.has("current_time") && !message.isNull("current_time")) {
            final Object value = message.opt("current_time");
            if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                if (!Double.isNaN(number) && !Double.isInfinite(number)) {
                    normalized.put("current_time", Math.max(0, number));
                }
            }
        }
        if (message.has("duration") && !message.isNull("duration")) {
            final Object value = message.opt("duration");
            if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                if (!Double.isNaN(number) && !Double.isInfinite(number)) {
                    normalized.put("duration", Math.max(0, number));
                }
            }
        }
        if (message.has("quartile") && !message.isNull("quartile")) {
            normalized.put("quartile", message.optString("quartile"));
        }
        return normalized;
    }

    /**
     * Absent or JSON null fields return null as optional. A present value that is empty or longer
     * than maxLength throws with a code built from the key, so node_id yields
     * BRIDGE_NODE_ID_INVALID.
     */
    public static String readBoundedString(final JSONObject message, final String key, final int maxLength) throws BridgeException {
        if (!message.has(key) || message.isNull(key)) return null;
        // Non-string values come back as their text, so a number 12 is checked as "12".
        final String value = message.optString(key, null);
        if (value == null || value.length() == 0 || value.length() > maxLength) {
            throw new BridgeException("BRIDGE_" + key.toUpperCase() + "_INVALID", key + " is invalid");
        }
        return value;
    }

    /**
     * Builds the reply the injected script listens for, whose type and nonce are what its message
     * handler checks before calling onHostResult callbacks. Does nothing after detach. Evaluation
     * is posted to the UI thread, so this can be called from postMessage's thread.
     */
    public final void sendHostResult(final String eventId, final String action, final boolean accepted, final String reason) {
        final WebView target = webView;
        if (target == null) return;
        try {
            final JSONObject result = new JSONObject();
            result.put("type", "creative.host_result");
            result.put("bridge_version", BRIDGE_VERSION);
            result.put("nonce", nonce);
            result.put("session_id", sessionId);
            result.put("creative_key", creativeKey);
            result.put("event_id", eventId == null ? JSONObject.NULL : eventId);
            result.put("action", action == null ? JSONObject.NULL : action);
            result.put("accepted", accepted);
            result.put("reason", reason);
            // Same escaping as the injected context, so the JSON can sit inside script text.
            final String encoded = result.toString()
                    .replace("<", "\\u003c")
                    .replace("\u2028", "\\u2028")
                    .replace("\u2029", "\\u2029");
            // Posting to the page's own window makes the event's source equal window, which the
            // script's listener requires.
            final String script = "window.postMessage(" + encoded + ", '*');";
            target.post(() -> target.evaluateJavascript(script, null));
        } catch (JSONException ignored) {
        }
    }

}
