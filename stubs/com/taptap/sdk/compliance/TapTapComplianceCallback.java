// Stand-in for the TapTap SDK's compliance callback, not the SDK: there is no TapTap client or server here.
package com.taptap.sdk.compliance;

import java.util.Map;

public interface TapTapComplianceCallback {
    void onComplianceResult(int code, Map<String, ?> details);
}
