/*
 * Bridges a web-side authenticate call to TapTap login and its real-name and anti-addiction
 * compliance check, resolving each call with an authorized flag, a result code and a message. The
 * flow runs from authenticate, through SDK init (only when it isn't ready yet), to an existing or
 * interactive login, then compliance startup, and ends in handleComplianceResult.
 * finishAuthentication resolves the single pending call. Almost all shared state is changed on the
 * main thread through runOnMain. One timeout is active at a time, and each stage replaces the
 * previous one's.
 */
package com.ellevo.tiandaosimulator;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.initializer.api.TapInitCallback;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@CapacitorPlugin(name = "TapIdentityPlugin")
public class TapIdentityPlugin extends Plugin {
    private static final String TAG = "TapIdentityPlugin";
    /**
     * Covers only the wait for SDK init; it is replaced by the longer interactive timeout once
     * login or compliance starts.
     */
    private static final long SDK_INIT_TIMEOUT_MS = 30_000L;
    /**
     * Used for both the login window and the compliance flow, since both wait on the player.
     */
    private static final long INTERACTIVE_TIMEOUT_MS = 300_000L;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stops a second concurrent init. It is reset by finishAuthentication while the SDK is still
     * not ready, so a later call can retry init after a failure or timeout.
     */
    private final AtomicBoolean initRequested = new AtomicBoolean(false);
    /**
     * The compliance callback is registered once, even if init succeeds more than once.
     */
    private final AtomicBoolean complianceCallbackRegistered = new AtomicBoolean(false);

    /**
     * The one pending call. A non-null value blocks new calls, and every async callback compares
     * against it so that late results for a finished call are dropped.
     */
    private volatile PluginCall activeCall;
    private volatile TapTapAccount activeAccount;
    private volatile boolean sdkReady;
    /**
     * True after a call ended authorized. A later failing compliance result is then pushed as an
     * event instead of being lost.
     */
    private boolean sessionAuthorized;
    private volatile boolean complianceInProgress;
    /**
     * Only read and written on the main thread, so it needs no atomic, unlike initRequested.
     */
    private boolean initCallbackRegistered;
    /**
     * Holds the current timeout so scheduleTimeout and finishAuthentication can remove it from
     * mainHandler.
     */
    private Runnable authTimeout;

    /**
     * Receives the SDK init outcome; either outcome is moved to the main thread before touching
     * state.
     */
    private final TapInitCallback initCallback = new TapInitCallback() {
        @Override
        public void onInitSuccess() {
            runOnMain(() -> {
                try {
                    if (!complianceCallbackRegistered.get()) {
                        TapTapCompliance.registerComplianceCallback(complianceCallback);
                        complianceCallbackRegistered.set(true);
                    }
                    boolean wasReady = sdkReady;
                    sdkReady = true;
                    // Init may succeed after the call already timed out or failed, or again after
                    // the call went on to login. Continue only on the first success of a pending call.
                    PluginCall call = activeCall;
                    if (call != null && !wasReady) {
                        authenticateAccount(call);
                    }
                } catch (RuntimeException error) {
                    Log.e(TAG, "TapTap callback registration failed", error);
                    finishAuthentication(false, "SDK_INIT_FAILED", "TapTap 服务初始化失败，请重试。", -1);
                }
            });
        }

        @Override
        public void onInitFail(int code, String message) {
            runOnMain(() -> finishAuthentication(false, "SDK_INIT_FAILED", "TapTap 服务初始化失败，请检查网络或应用配置后重试。", code));
        }
    };

    /**
     * Compliance results can arrive while a call is pending or long after. handleComplianceResult
     * tells these apart.
     */
    private final TapTapComplianceCallback complianceCallback = new TapTapComplianceCallback() {
        @Override
        public void onComplianceResult(int code, Map<String, ?> details) {
            runOnMain(() -> handleComplianceResult(code));
        }
    };

    /**
     * Always resolves and never rejects: failures come back as authorized=false with a code
     * string, so the web side checks one shape.
     */
    @PluginMethod
    public void authenticate(PluginCall call) {
        runOnMain(() -> {
            // A second call is answered at once without touching the active call's state or
            // timeout.
            if (activeCall != null) {
                resolveFailure(call, "AUTH_IN_PROGRESS", "登录或实名校验正在进行，请稍候。", -1);
                return;
            }

            activeCall = call;
            activeAccount = null;
            sessionAuthorized = false;
            scheduleTimeout(call, SDK_INIT_TIMEOUT_MS, "SDK_INIT_TIMEOUT", "TapTap 服务连接超时，请检查网络后重试。");

            // Once ready, init is skipped entirely and the flow goes straight to login.
            if (sdkReady) {
                authenticateAccount(call);
                return;
            }

            // If init is already in flight for an earlier call, this call just waits for
            // onInitSuccess, guarded by the 30-second timeout.
            if (initRequested.compareAndSet(false, true)) {
                try {
                    if (!initCallbackRegistered) {
                        TapTapSdk.addInitCallback(initCallback);
                        initCallbackRegistered = true;
                    }
                    TapTapSdkOptions options = new TapTapSdkOptions(
                        "YOUR_TAPTAP_CLIENT_ID",
                        "YOUR_TAPTAP_CLIENT_TOKEN",
                        0
                    );
                    options.setScreenOrientation(0);
                    options.setEnableLog(false);
                    // The result arrives later through initCallback, not through this call.
                    TapTapSdk.init(getContext().getApplicationContext(), options, new TapTapComplianceOptions(true, false));
                } catch (Exception error) {
                    Log.e(TAG, "TapTap initialization could not start", error);
                    // finishAuthentication also clears initRequested here, because sdkReady is
                    // still false.
                    finishAuthentication(false, "SDK_INIT_FAILED", "TapTap 服务初始化失败，请稍后重试。", -1);
                }
            }
        });
    }

    /**
     * Called from authenticate or from onInitSuccess. It takes the call so it can return quietly
     * if that call has already finished.
     */
    private void authenticateAccount(PluginCall call) {
        // Skips a second start if compliance is already running, which stops a repeated entry from
        // starting login over it.
        if (activeCall != call || complianceInProgress) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            finishAuthentication(false, "ACTIVITY_UNAVAILABLE", "游戏页面暂不可用，请重新打开后重试。", -1);
            return;
        }

        try {
            // A signed-in account skips the login window and goes directly to compliance.
            TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
            if (currentAccount != null) {
                beginCompliance(currentAccount);
                return;
            }

            // Replaces the 30-second init timeout, since the player now has to act.
            scheduleTimeout(call, INTERACTIVE_TIMEOUT_MS, "LOGIN_TIMEOUT", "TapTap 登录超时，请关闭登录窗口后重试。");
            TapTapLogin.loginWithScopes(activity, new String[] { "basic_info" }, new TapTapCallback<TapTapAccount>() {
                @Override
                public void onSuccess(TapTapAccount account) {
                    runOnMain(() -> {
                        // The login UI may report after the call timed out; the identity check
                        // makes that result a no-op.
                        if (activeCall == call) {
                            beginCompliance(account);
                        }
                    });
                }

                @Override
                public void onFail(TapTapException error) {
                    Log.w(TAG, "TapTap login failed", error);
                    runOnMain(() -> {
                        if (activeCall == call) {
                            finishAuthentication(false, "LOGIN_FAILED", "TapTap 登录失败，请重试。", -1);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    runOnMain(() -> {
                        if (activeCall == call) {
                            finishAuthentication(false, "LOGIN_CANCELED", "已取消 TapTap 登录。", -1);
                        }
                    });
                }
            });
        } catch (Exception error) {
            Log.e(TAG, "TapTap login could not start", error);
            finishAuthentication(false, "LOGIN_FAILED", "TapTap 登录暂不可用，请稍后重试。", -1);
        }
    }

    /**
     * The account is kept in activeAccount. handleComplianceResult needs it to know the result
     * belongs to this pending call.
     */
    private void beginCompliance(TapTapAccount account) {
        if (activeCall == null || account == null) {
            finishAuthentication(false, "ACCOUNT_MISSING", "没有取得有效的 TapTap 登录账号，请重试。", -1);
            return;
        }

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            finishAuthentication(false, "ACTIVITY_UNAVAILABLE", "游戏页面暂不可用，请重新打开后重试。", -1);
            return;
        }

        try {
            activeAccount = account;
            complianceInProgress = true;
            // Passes activeCall because the login callback has no call parameter here; the timeout
            // still matches only this call.
            scheduleTimeout(activeCall, INTERACTIVE_TIMEOUT_MS, "COMPLIANCE_TIMEOUT", "实名校验超时，请检查网络后重试。");
            TapTapCompliance.startup(activity, account.getOpenId());
        } catch (Exception error) {
            complianceInProgress = false;
            Log.e(TAG, "TapTap compliance startup failed", error);
            finishAuthentication(false, "COMPLIANCE_START_FAILED", "实名认证与防沉迷校验未能启动，请重试。", -1);
        }
    }

    /**
     * Runs on the main thread. A result with no pending call and no authorized session is ignored,
     * and so is an authorized result with no pending call.
     */
    private void handleComplianceResult(int code) {
        Log.i(TAG, "TapTap compliance result: " + code);
        // 500 is the only result that lets the player in
        boolean authorized = code == 500;
        String message = complianceMessage(code);
        complianceInProgress = false;

        // For example, code 500 with a pending call resolves authorized=true, code
        // "COMPLIANCE_500" and rawCode 500.
        if (activeCall != null && activeAccount != null) {
            finishAuthentication(authorized, "COMPLIANCE_" + code, message, code);
            return;
        }

        // A later result revoking an already authorized session is pushed as an event
        if (activeCall == null && sessionAuthorized && !authorized) {
            sessionAuthorized = false;
            activeAccount = null;
            JSObject payload = new JSObject();
            payload.put("authorized", false);
            payload.put("code", code);
            payload.put("message", message);
            notifyListeners("complianceStatusChanged", payload);
        }
    }

    /**
     * Cancels any earlier timeout first, so only the latest stage's limit can fire.
     */
    private void scheduleTimeout(PluginCall call, long timeoutMs, String code, String message) {
        if (authTimeout != null) {
            mainHandler.removeCallbacks(authTimeout);
        }
        authTimeout = () -> {
            if (activeCall != call) {
                return;
            }
            // Read before finishAuthentication, which clears complianceInProgress.
            boolean restartRequired = complianceInProgress;
            finishAuthentication(false, code, message, -1);
            if (restartRequired) {
                try {
                    // Ends the compliance flow that was still running when the call timed out.
                    TapTapCompliance.exit();
                } catch (RuntimeException error) {
                    Log.w(TAG, "TapTap compliance reset failed", error);
                }
            }
        };
        mainHandler.postDelayed(authTimeout, timeoutMs);
    }

    /**
     * Sole place that resolves the pending call and resets per-call state. It returns early with
     * no pending call, which makes repeated or late finishes harmless.
     */
    private void finishAuthentication(boolean authorized, String code, String message, int rawCode) {
        PluginCall call = activeCall;
        if (call == null) {
            return;
        }

        // Cleared before resolving, so callbacks that compare against the call become no-ops from
        // here on.
        activeCall = null;
        sessionAuthorized = authorized;
        if (!authorized) {
            activeAccount = null;
        }
        // After an init failure or timeout, initRequested is cleared so the next authenticate runs
        // init again.
        if (!sdkReady) {
            initRequested.set(false);
        }
        complianceInProgress = false;
        if (authTimeout != null) {
            mainHandler.removeCallbacks(authTimeout);
            authTimeout = null;
        }

        JSObject result = new JSObject();
        result.put("authorized", authorized);
        result.put("code", code);
        result.put("rawCode", rawCode);
        result.put("message", message);
        // The nickname is fixed text on success and empty on failure; the account's own profile is
        // not read.
        result.put("nickname", authorized ? "TapTap 账号" : "");
        call.resolve(result);
    }

    /**
     * Resolves a call that never became active, so shared state stays unchanged. Unlike
     * finishAuthentication, it sends no nickname key.
     */
    private void resolveFailure(PluginCall call, String code, String message, int rawCode) {
        JSObject result = new JSObject();
        result.put("authorized", false);
        result.put("code", code);
        result.put("rawCode", rawCode);
        result.put("message", message);
        call.resolve(result);
    }

    /**
     * Runs inline when already on the main thread, keeping order within one flow. Otherwise it
     * posts to mainHandler, so state is mutated on one thread.
     */
    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /**
     * Turns the compliance codes listed here into player-facing text; any other code gets a
     * generic failure message.
     */
    private String complianceMessage(int resultCode) {
        if (resultCode == 500) {
            return "TapTap 实名与防沉迷校验通过。";
        }
        if (resultCode == 9002) {
            return "已取消实名认证，请完成校验后进入游戏。";
        }
        if (resultCode == 1050) {
            return "今日可玩时长已用完。";
        }
        if (resultCode == 1030) {
            return "当前时间不在允许的游戏时段内。";
        }
        if (resultCode == 1100) {
            return "当前账号未达到本游戏允许的游玩年龄。";
        }
        if (resultCode == 1001) {
            return "账号已切换，请重新登录并完成身份校验。";
        }
        if (resultCode == 1000) {
            return "已退出身份校验，请重新登录后继续。";
        }
        if (resultCode == 1200) {
            return "TapTap 配置无效或网络异常，请检查后重试。";
        }
        return "身份或防沉迷校验未通过，请重试。";
    }
}
