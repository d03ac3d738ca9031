// Stand-in for the TapTap SDK's account, not the SDK: there is no TapTap client or server here.
package com.taptap.sdk.login;

public class TapTapAccount {
    /**
     * Only openId; the SDK's account carries more.
     */
    private final String openId;

    public TapTapAccount(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
