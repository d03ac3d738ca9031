// Stand-in for the ad SDK's runtime, not the runtime: it accepts each creative message and keeps
// it with its placement and variant, in order, for its caller to read.
package com.tapsdk.tapad.internal.runtime;

import java.util.ArrayList;
import java.util.List;

public class DirichletRuntime {
    public record Dispatch(int placementId, int variantId, String message) {
    }

    public final List<Dispatch> dispatched = new ArrayList<>();

    public boolean dispatchCreativeMessage(int placementId, int variantId, String message) {
        dispatched.add(new Dispatch(placementId, variantId, message));
        return true;
    }
}
