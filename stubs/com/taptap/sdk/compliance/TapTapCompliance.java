// Stand-in for the TapTap SDK's real-name and anti-addiction check, not the SDK: there is no
// TapTap server here. A started check answers nothing by itself; only a test's own call delivers
// a result.
package com.taptap.sdk.compliance;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TapTapCompliance {
    /** The open ids that checks were started for, in order. */
    public static final List<String> startedOpenIds = new ArrayList<>();
    public static int exitCount;
    private static TapTapComplianceCallback callback;

    private TapTapCompliance() {
    }

    public static void registerComplianceCallback(TapTapComplianceCallback complianceCallback) {
        callback = complianceCallback;
    }

    public static void startup(Activity activity, String openId) {
        // Only records the open id; the SDK's startup begins the real-name and anti-addiction
        // check for that user.
        startedOpenIds.add(openId);
    }

    public static void exit() {
        exitCount++;
    }

    /** A test's own call: the check answers with this result code. */
    public static void deliverResult(int code) {
        callback.onComplianceResult(code, Collections.emptyMap());
    }

    /** A test's own call: forgets the callback and what was recorded. */
    public static void reset() {
        startedOpenIds.clear();
        exitCount = 0;
        callback = null;
    }
}
