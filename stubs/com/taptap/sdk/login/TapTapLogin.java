// Stand-in for the TapTap SDK's login, not the SDK: there is no TapTap client here, so a login
// fails unless a test's own call signs an account in, cancels it, or holds it unanswered.
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

public final class TapTapLogin {
    private static TapTapAccount currentAccount;
    private static TapTapCallback<TapTapAccount> pendingLogin;
    private static TapTapAccount nextAccount;
    private static boolean cancelNext;
    private static boolean holdNext;

    private TapTapLogin() {
    }

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    /**
     * Answers inside this call when an outcome is set, before returning, while the SDK's login
     * opens a TapTap screen and answers later.
     */
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        pendingLogin = callback;
        if (holdNext) {
            holdNext = false;
        } else if (nextAccount != null || cancelNext) {
            answer();
        } else {
            pendingLogin = null;
            callback.onFail(new TapTapException("no TapTap client is installed here"));
        }
    }

    /** A test's own call: the pending login, or else the next one, signs this account in. */
    public static void signIn(TapTapAccount account) {
        nextAccount = account;
        if (pendingLogin != null) {
            answer();
        }
    }

    /** A test's own call: the pending login, or else the next one, is canceled. */
    public static void cancel() {
        cancelNext = true;
        if (pendingLogin != null) {
            answer();
        }
    }

    /** A test's own call: the next login answers nothing until signIn or cancel. */
    public static void holdNextLogin() {
        holdNext = true;
    }

    /** A test's own call: signs out and forgets what the next login does. */
    public static void reset() {
        currentAccount = null;
        pendingLogin = null;
        nextAccount = null;
        cancelNext = false;
        holdNext = false;
    }

    private static void answer() {
        TapTapCallback<TapTapAccount> callback = pendingLogin;
        TapTapAccount account = nextAccount;
        pendingLogin = null;
        nextAccount = null;
        cancelNext = false;
        if (account != null) {
            currentAccount = account;
            callback.onSuccess(account);
        } else {
            callback.onCancel();
        }
    }
}
