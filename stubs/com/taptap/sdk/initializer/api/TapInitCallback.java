// Stand-in for the TapTap SDK's init callback, not the SDK: there is no TapTap client or server here.
package com.taptap.sdk.initializer.api;

public interface TapInitCallback {
    void onInitSuccess();

    void onInitFail(int code, String message);
}
