/*
 * Checked exception that pairs a code string with a readable message, so callers branch on the
 * code rather than parse text, as the bridge tests do.
 */
package com.tapsdk.tapad.internal.runtime.web;

/**
 * A creative bridge message broke one of the bridge's rules. The code, such as
 * BRIDGE_NONCE_INVALID, tells which rule failed.
 */
public final class BridgeException extends Exception {
    public final String code;

    public BridgeException(final String code, final String message) {
        super(message);
        this.code = code;
    }
}
