// Stand-in for the TapTap SDK's start, not the SDK: there is no TapTap client or server here. An
// init reports success to the added callbacks, posted to the main looper, unless a test's own call
// has made the next init fail or stay unanswered.
package com.taptap.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.initializer.api.TapInitCallback;

import java.util.ArrayList;
import java.util.List;

public final class TapTapSdk {
    private static final List<TapInitCallback> callbacks = new ArrayList<>();
    private static boolean holdNext;
    private static String nextFailure;
    private static int nextFailureCode;

    private TapTapSdk() {
    }

    public static void addInitCallback(TapInitCallback callback) {
        callbacks.add(callback);
    }

    public static void init(Context context, TapTapSdkOptions options, TapTapComplianceOptions complianceOptions) {
        boolean hold = holdNext;
        String failure = nextFailure;
        int failureCode = nextFailureCode;
        holdNext = false;
        nextFailure = null;
        if (hold) {
            return;
        }
        List<TapInitCallback> targets = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (TapInitCallback callback : targets) {
                if (failure == null) {
                    callback.onInitSuccess();
                } else {
                    callback.onInitFail(failureCode, failure);
                }
            }
        });
    }

    /** A test's own call: the next init reports this failure. */
    public static void failNextInit(int code, String message) {
        nextFailureCode = code;
        nextFailure = message;
    }

    /** A test's own call: the next init answers nothing. */
    public static void holdNextInit() {
        holdNext = true;
    }

    /** A test's own call: forgets the callbacks and what the next init does. */
    public static void reset() {
        callbacks.clear();
        holdNext = false;
        nextFailure = null;
    }
}
