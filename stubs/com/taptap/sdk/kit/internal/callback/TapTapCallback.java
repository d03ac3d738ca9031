// Stand-in for the TapTap SDK's result callback, not the SDK: there is no TapTap client or server here.
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onFail(TapTapException error);

    void onCancel();
}
