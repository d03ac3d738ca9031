// Stand-in for the TapTap SDK's exception, not the SDK: there is no TapTap client or server here.
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
