/*
 * Launches MainActivity under Robolectric and follows each branch of its start-up: runtime
 * permissions, an expansion file, the network check and the APK update check. Each of these can
 * stop the launch before the engine's init line, which engineStarted() looks for. The helpers
 * log(), start() and click() are shared with the other test classes. The two shadows apply only in
 * the test whose @Config names them.
 */
package demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.wpxjdny.knet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.config.config;

/** The launch chain and its branches, and the SDK upkeep. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Order matters: permissionAnswer compares the request element by element, and its grant
     * arrays index the same positions.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog is reset between tests, so these are the current test's messages alone, oldest
        // first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static boolean engineStarted() {
        // The engine stub logs this in game_plugin_init, with the gameUrl option the activity set.
        return log("GameEngine").contains("init threadMode=3 gameUrl=https://cdn.game.example/index.js");
    }

    static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> start() {
        // Granting first means the activity has no permission prompt to wait for; setup() takes it
        // from create through resume and visible.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void launch() {
        MainActivity activity = start().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        // Eight actions: one for each JSBridge method that broadcasts.
        assertEquals(8, shadowOf(app).getRegisteredReceivers().get(0).intentFilter.countActions());
        assertTrue(log("KingNetSdk").contains("init"));
        assertEquals("init threadMode=3 gameUrl=https://cdn.game.example/index.js", log("GameEngine").get(0));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void permissionAnswer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a grant the activity requests all three permissions, in this order.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // An empty result, as Android gives for an interrupted request, neither finishes the
        // activity nor starts the engine.
        activity.onRequestPermissionsResult(1000, PERMISSIONS, new int[0]);
        assertFalse(activity.isFinishing());
        assertFalse(engineStarted());
        // One -1 (PERMISSION_DENIED) among the results is enough for a toast and finish; all 0
        // (PERMISSION_GRANTED) lets the launch reach the engine.
        activity.onRequestPermissionsResult(1000, PERMISSIONS, new int[] {0, -1, 0});
        assertEquals("请开启必要的权限！", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(engineStarted());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1000, PERMISSIONS, new int[] {0, 0, 0});
        assertTrue(engineStarted());
    }

    /** The app with R.bool.expansion on; the shipped value stays off. */
    public static class ExpansionActivity extends MainActivity {
        /**
         * Wraps the real resources so that only R.bool.expansion reads true; any other boolean id
         * still comes from the app as built.
         */
        @Override
        public Resources getResources() {
            Resources res = super.getResources();
            return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    return id == R.bool.expansion || super.getBoolean(id);
                }
            };
        }
    }

    @Test
    public void expansionFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ExpansionActivity activity = Robolectric.buildActivity(ExpansionActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // With expansion on and no obb file yet, a failure dialog appears, and its positive button
        // finishes the activity.
        assertEquals("加载失败", shadowOf(dialog).getTitle().toString());
        assertFalse(engineStarted());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // Path Android/obb/<package>/main.<versionCode>.<package>.obb on external storage, where 2
        // is the version code AppStartTest expects; an empty file is enough to let the launch
        // through.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.wpxjdny.knet/main.2.com.wpxjdny.knet.obb");
        obb.getParentFile().mkdirs();
        obb.createNewFile();
        Robolectric.buildActivity(ExpansionActivity.class).setup();
        assertTrue(engineStarted());
    }

    @Test
    public void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The real network info is kept to restore later; a null active network simulates being
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("连接失败，请检查网络或与开发商联系", shadowOf(dialog).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button opens wireless settings for a result, under AR_CHECK_UPDATE.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(MainActivity.AR_CHECK_UPDATE, settings.requestCode);

        // Returning while still offline shows a fresh dialog and no engine; the same result after
        // the network is restored starts it.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowAlertDialog.getLatestDialog() != dialog && ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(engineStarted());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(engineStarted());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = start().get();
        // The negative button of the offline dialog finishes the activity instead.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateStep() {
        MainActivity activity = start().get();
        List<Integer> results = new ArrayList<>();
        // A one-line config.ini turning IsHandleUpdateAPK on; the update step is then called
        // directly, and the AutoUpdateAPK stub's 1 reaches the callback unchanged.
        config.GetInstance().init(new ByteArrayInputStream("IsHandleUpdateAPK=1".getBytes()));
        activity.checkApkUpdate(activity, results::add);
        assertEquals("[update check: nothing to update]", log("AutoUpdateAPK").toString());
        assertEquals("[1]", results.toString());
    }

    /**
     * Robolectric replaces AutoUpdateAPK's constructor with this one, which reports whatever the
     * static result holds.
     */
    @Implements(AutoUpdateAPK.class)
    public static class ShadowAutoUpdateAPK {
        static int result;

        @Implementation
        protected void __constructor__(Context context, ValueCallback<Integer> callback) {
            callback.onReceiveValue(result);
        }
    }

    /**
     * Returns "1" for every key and default, so each config switch the activity reads counts as
     * on, the update check included.
     */
    @Implements(config.class)
    public static class ShadowConfig {
        @Implementation
        protected String getProperty(String key, String defaultValue) {
            return "1";
        }
    }

    /**
     * instrumentedPackages loads the layaair classes through Robolectric's instrumenting class
     * loader, which the two shadows need. Update result 0 finishes the activity before the engine
     * starts; result 1 lets it start.
     */
    @Test
    @Config(instrumentedPackages = "layaair", shadows = {ShadowAutoUpdateAPK.class, ShadowConfig.class})
    public void onlyUpdateResultOneStartsTheEngine() {
        ShadowAutoUpdateAPK.result = 0;
        assertTrue(start().get().isFinishing());
        assertFalse(engineStarted());
        ShadowAutoUpdateAPK.result = 1;
        assertFalse(start().get().isFinishing());
        assertTrue(engineStarted());
    }

    @Test
    public void sdkUpkeep() {
        MainActivity activity = start().get();
        // Gaining focus shows the float ball, and losing it hides it.
        activity.onWindowFocusChanged(true);
        activity.onWindowFocusChanged(false);
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Only the ACTION_DOWN reaches the SDK: one dispatchTouchEvent entry sits between
        // hideFloatBall and onActivityResult.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        // subList(3, 7) skips the three entries from process start and launch; -1 is RESULT_OK,
        // passed through with request code 7.
        assertEquals("[showFloatBall, hideFloatBall, dispatchTouchEvent, onActivityResult 7 -1]",
                log("KingNetSdk").subList(3, 7).toString());
    }
}
