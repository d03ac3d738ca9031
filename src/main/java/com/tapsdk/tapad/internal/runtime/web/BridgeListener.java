/*
 * Passed as WebCreativeBridge's last constructor argument, often as a lambda or method reference.
 */
package com.tapsdk.tapad.internal.runtime.web;

import org.json.JSONObject;

/**
 * Hears each normalized creative message that the runtime accepted.
 */
public interface BridgeListener {
    void onMessage(JSONObject message);
}
