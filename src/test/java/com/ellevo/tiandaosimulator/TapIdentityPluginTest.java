/*
 * Drives TapIdentityPlugin's authenticate under Robolectric and checks every way a call can end:
 * passed check, refused check, a call while one is pending, failed or unanswered SDK start,
 * canceled or unanswered login, unanswered check and a finishing activity. Each test first tells
 * the TapTap classes how to answer, then calls authenticate, runs the main looper and reads
 * PluginCall.results. Those classes keep static state, so setUp resets all three before every
 * test; without it, callbacks and recorded open ids from one test would leak into the next.
 */
package com.ellevo.tiandaosimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapIdentityPluginTest {
    private Activity activity;
    private TapIdentityPlugin plugin;

    @Before
    public void setUp() {
        TapTapSdk.reset();
        TapTapLogin.reset();
        TapTapCompliance.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new TapIdentityPlugin();
        plugin.setActivity(activity);
    }

    private PluginCall authenticate() {
        PluginCall call = new PluginCall();
        plugin.authenticate(call);
        // idleFor(0) runs only the tasks due now, so the posted init answer and anything else the
        // plug-in posts at once are delivered, while its timeouts stay pending.
        idleFor(0);
        return call;
    }

    private static void idleFor(long seconds) {
        // Advances the paused main looper's clock and runs each task that falls due, which is how
        // the 30 s and 300 s timeouts are reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static JSObject onlyResult(PluginCall call) {
        // Fails on zero results and on more than one, so every use also checks that a call is
        // resolved exactly once.
        assertEquals(1, call.results.size());
        return call.results.get(0);
    }

    private static void assertFailure(PluginCall call, String code) {
        JSObject result = onlyResult(call);
        // The default of true makes a missing authorized key fail this assertion instead of
        // passing as false.
        assertEquals(false, result.optBoolean("authorized", true));
        assertEquals(code, result.optString("code"));
    }

    @Test
    public void authenticateLogsInAndPassesTheCheck() {
        TapTapLogin.signIn(new TapTapAccount("open-1"));
        PluginCall call = authenticate();
        assertEquals(Collections.singletonList("open-1"), TapTapCompliance.startedOpenIds);
        assertTrue(call.results.isEmpty());

        // Only this delivery resolves the call; the started check has nothing to answer with until
        // the compliance callback fires.
        TapTapCompliance.deliverResult(500);
        JSObject result = onlyResult(call);
        assertEquals(true, result.optBoolean("authorized"));
        // The passing code 500 comes back twice: as the string COMPLIANCE_500 and as the number
        // rawCode.
        assertEquals("COMPLIANCE_500", result.optString("code"));
        assertEquals(500, result.optInt("rawCode"));
        assertEquals("TapTap 实名与防沉迷校验通过。", result.optString("message"));
        assertEquals("TapTap 账号", result.optString("nickname"));
    }

    @Test
    public void signedInAccountGoesStraightToTheCheckAndARefusalIsResolved() {
        TapTapLogin.signIn(new TapTapAccount("open-1"));
        authenticate();
        TapTapCompliance.deliverResult(500);

        // No login outcome is set, so a second login would fail: the check must start without one.
        PluginCall call = authenticate();
        // TapTapLogin.answer cleared nextAccount after the first login but kept currentAccount, so
        // a second start for open-1 shows the check began from the account already signed in.
        assertEquals(Arrays.asList("open-1", "open-1"), TapTapCompliance.startedOpenIds);
        TapTapCompliance.deliverResult(1050);
        assertFailure(call, "COMPLIANCE_1050");
        assertEquals(1050, call.results.get(0).optInt("rawCode"));
        assertEquals("今日可玩时长已用完。", call.results.get(0).optString("message"));
        // A refusal resolves with an empty nickname, where the passing result above carried one.
        assertEquals("", call.results.get(0).optString("nickname"));
    }

    @Test
    public void laterFailingResultIsPushedToComplianceListenersOnce() {
        PluginCall listener = new PluginCall();
        plugin.addListener("complianceStatusChanged", listener);
        TapTapLogin.signIn(new TapTapAccount("open-1"));
        authenticate();
        TapTapCompliance.deliverResult(500);
        // This first result answers authenticate's own call and is not pushed to listeners.
        assertTrue(listener.results.isEmpty());

        // A failing code after the session was authorized goes to complianceStatusChanged
        // listeners; there code is the raw number, not a COMPLIANCE_ string.
        TapTapCompliance.deliverResult(1001);
        JSObject event = onlyResult(listener);
        assertEquals(false, event.optBoolean("authorized", true));
        assertEquals(1001, event.optInt("code"));
        assertEquals("账号已切换，请重新登录并完成身份校验。", event.optString("message"));

        // The session is no longer authorized, so nothing more is revoked.
        TapTapCompliance.deliverResult(1050);
        assertEquals(1, listener.results.size());
    }

    @Test
    public void secondCallWhileOneIsPendingGetsAuthInProgress() {
        TapTapLogin.signIn(new TapTapAccount("open-1"));
        PluginCall first = authenticate();
        PluginCall second = authenticate();
        // The second call is refused at once, while the first still waits on its check.
        assertFailure(second, "AUTH_IN_PROGRESS");

        TapTapCompliance.deliverResult(500);
        assertEquals(true, onlyResult(first).optBoolean("authorized"));
        // Still one result: finishing the first call must not resolve the refused second one
        // again.
        assertEquals(1, second.results.size());
    }

    @Test
    public void failedSdkStartFailsTheCallAndIsStartedAgainByTheNext() {
        // The stub's init clears this failure when it reads it, so the next start succeeds; the
        // check starting for open-2 then shows the plug-in calls init again after a failure.
        TapTapSdk.failNextInit(12, "bad client id");
        PluginCall failed = authenticate();
        assertFailure(failed, "SDK_INIT_FAILED");
        assertEquals(12, failed.results.get(0).optInt("rawCode"));

        TapTapLogin.signIn(new TapTapAccount("open-2"));
        authenticate();
        assertEquals(Collections.singletonList("open-2"), TapTapCompliance.startedOpenIds);
    }

    @Test
    public void unansweredSdkStartTimesOutAfterThirtySeconds() {
        // With the init held no init callback ever comes, so only the plug-in's own timer can
        // resolve the call.
        TapTapSdk.holdNextInit();
        PluginCall call = authenticate();
        idleFor(29);
        assertTrue(call.results.isEmpty());
        // The timeout falls due at exactly 30 s: nothing after 29, one failure after one more
        // second.
        idleFor(1);
        assertFailure(call, "SDK_INIT_TIMEOUT");
    }

    @Test
    public void canceledLoginGivesLoginCanceled() {
        // With no login pending, cancel only sets cancelNext, so the login made inside
        // authenticate answers onCancel at once.
        TapTapLogin.cancel();
        assertFailure(authenticate(), "LOGIN_CANCELED");
    }

    @Test
    public void unansweredLoginTimesOutAndItsLateResultStartsNothing() {
        // Same shape as the SDK start timeout, but the login timer falls due at 300 s.
        TapTapLogin.holdNextLogin();
        PluginCall call = authenticate();
        idleFor(299);
        assertTrue(call.results.isEmpty());
        idleFor(1);
        assertFailure(call, "LOGIN_TIMEOUT");

        // The late sign-in still reaches the login callback left pending, and the test expects it
        // to start no check and add no second result.
        TapTapLogin.signIn(new TapTapAccount("open-late"));
        idleFor(0);
        assertTrue(TapTapCompliance.startedOpenIds.isEmpty());
        assertEquals(1, call.results.size());
    }

    @Test
    public void unansweredCheckTimesOutAndExitsTheCheck() {
        TapTapLogin.signIn(new TapTapAccount("open-1"));
        PluginCall call = authenticate();
        // No result is ever delivered, so after 300 s the call fails and TapTapCompliance.exit is
        // called once.
        idleFor(300);
        assertFailure(call, "COMPLIANCE_TIMEOUT");
        assertEquals(1, TapTapCompliance.exitCount);
    }

    @Test
    public void finishingActivityGivesActivityUnavailable() {
        // finish() marks the activity finishing before authenticate runs; the test expects a
        // failure with no check started.
        activity.finish();
        TapTapLogin.signIn(new TapTapAccount("open-1"));
        assertFailure(authenticate(), "ACTIVITY_UNAVAILABLE");
        assertTrue(TapTapCompliance.startedOpenIds.isEmpty());
    }
}
