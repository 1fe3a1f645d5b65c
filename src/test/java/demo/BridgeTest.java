/*
 * Calls JSBridge as the engine would against a launched MainActivity, then reads the stubs' log
 * tags to see what the activity did with each broadcast. Broadcasts land on the main looper, so
 * each call is followed by idle(). The login script call is posted with a delay, so tests that
 * need it also advance the clock 500 ms.
 */
package demo;

import static demo.LaunchTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The game script's calls through JSBridge, as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Two 36-character ids of hex digits and dashes, the form of the UUIDs the sign-in stub hands
     * back, then two fixed arguments.
     */
    static final String LOGIN = "KingnetSEA\\.login\\('[-0-9a-f]{36}','200009','[-0-9a-f]{36}','1'\\)";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = LaunchTest.start();
        activity = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> sdk() {
        return log("KingNetSdk");
    }

    private void signIn() {
        JSBridge.login();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void lifecycle() {
        controller.pause().resume();
        // Entry 0 is the init line and entry 1 the resume from setup, so the new pause and resume
        // are entries 2 and 3.
        assertEquals("[onResume, onPause, onResume]", log("GameEngine").subList(1, 4).toString());
        // With the splash still up, pause and resume send nothing to the script; after hideSplash
        // they do.
        assertTrue(log("ConchJNI").isEmpty());
        JSBridge.hideSplash();
        idle();
        controller.pause().resume();
        assertEquals("[KingnetSEA.appOnPause(), KingnetSEA.appOnResume()]", log("ConchJNI").toString());
        controller.pause().stop().destroy();
        assertTrue(log("GameEngine").contains("onDestory"));
        // Destroying the activity should leave the application with no registered receiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void hideSplash() {
        JSBridge.hideSplash();
        idle();
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void signInAndTheSdkCallbacks() {
        JSBridge.login();
        idle();
        // Login first sends lift_sdk with blank role fields and server 0; onAdjust covers the
        // filled-in case.
        assertTrue(sdk().contains("sendGameEvent lift_sdk ( , ,0)"));
        assertTrue(log("ConchJNI").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(log("ConchJNI").get(0).matches(LOGIN));
        JSBridge.initComplete();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // initComplete also ends in a sign-in: a second script call and a second guest login.
        assertEquals(2, log("ConchJNI").size());
        assertEquals(2, sdk().stream().filter(m -> m.startsWith("login guest")).count());

        // The callbacks are called directly; logout's script call is the third, after the two
        // logins.
        activity.mKyLoginCallBack.onLoginFailure(1, "denied");
        assertEquals("登录失败:denied", ShadowToast.getTextOfLatestToast());
        activity.mKyLoginCallBack.onLogout();
        assertEquals("KingnetSEA.loginOut()", log("ConchJNI").get(2));
        activity.mKyLoginCallBack.exitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onTokenResendsTheLogin() {
        JSBridge.onToken();
        idle();
        assertTrue(log("ConchJNI").isEmpty());
        signIn();
        JSBridge.onToken();
        idle();
        // onToken sends nothing before sign-in, and afterwards repeats the last login call, ids
        // included.
        assertEquals(log("ConchJNI").get(0), log("ConchJNI").get(1));
    }

    @Test
    public void goForum() {
        JSBridge.goForum(null);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        JSBridge.goForum("https://forum.example/");
        idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://forum.example/", view.getDataString());
    }

    @Test
    public void pay() {
        // Left open so both payloads share it; without a 'pay' field no payment starts. In the
        // second payload, rmb 6 becomes amount=6, platProductId fills both product name and pay id
        // (p1,p1), and PaymentID P9 lands in app_extra1, leaving app_extra2 empty.
        String order = "{'orderId':'o1','roleId':'r1','roleName':'n1','serverId':'s1','platProductId':'p1','rmb':'6','name':'OrderWar'";
        JSBridge.pay(order + "}");
        idle();
        assertTrue(sdk().stream().noneMatch(m -> m.startsWith("pay")));
        JSBridge.pay(order + ",'pay':'{\"PaymentID\":\"P9\"}'}");
        idle();
        assertTrue(sdk().contains("pay order=o1 type=1 role=r1,n1 server=s1 product=p1,p1 amount=6 extra=P9, "
                + "notify=https://api.game.example/plat/sdk/pay.php"));
        assertTrue(sdk().stream().noneMatch(m -> m.contains("war_makes_purchase")));
        // The stub always answers unpaid, so success is called by hand; only then is the purchase
        // event sent, with the order's server s1.
        activity.mKyPayCallback.onPaySuccess();
        assertTrue(sdk().contains("sendGameEvent war_makes_purchase ( , ,s1)"));
    }

    @Test
    public void onAdjust() {
        String event = "{'key':'level_up','server':'s2','roldId':'r2','roleName':'n2'}";
        JSBridge.onAdjust(event);
        idle();
        // An event before sign-in is dropped. After sign-in, it is sent with its role and server,
        // and the next login's lift_sdk carries the same role and name.
        assertTrue(sdk().stream().noneMatch(m -> m.contains("level_up")));
        signIn();
        JSBridge.onAdjust(event);
        JSBridge.login();
        idle();
        assertTrue(sdk().contains("sendGameEvent level_up (r2,n2,s2)"));
        assertTrue(sdk().contains("sendGameEvent lift_sdk (r2,n2,0)"));
    }
}
