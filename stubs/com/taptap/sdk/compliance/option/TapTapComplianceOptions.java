// Stand-in for the TapTap SDK's compliance options, not the SDK: it only holds the two flags that
// its caller passes, in the caller's order.
package com.taptap.sdk.compliance.option;

public class TapTapComplianceOptions {
    public final boolean firstFlag;
    public final boolean secondFlag;

    public TapTapComplianceOptions(boolean firstFlag, boolean secondFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }
}
