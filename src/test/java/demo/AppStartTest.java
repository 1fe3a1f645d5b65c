/*
 * Checks the work done once per process, before any activity starts. The application should
 * configure Adjust from manifest meta-data and start the publisher SDK's data collection. It
 * should then report a plain Activity's resume and pause to Adjust.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Process start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void processStartSetsUpAdjustFromTheManifest() {
        MyApplication app = MyApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals("[onCreate appToken=adjust_app_token environment=sandbox logLevel=VERBOSE, setEnabled true]",
                LaunchTest.log("Adjust").toString());
        assertTrue(LaunchTest.log("KingNetSdk").contains("initCollectData"));

        Robolectric.buildActivity(Activity.class).setup().pause();
        // Entries 0 and 1 are the start-up onCreate and setEnabled lines.
        assertEquals("[onResume, onPause]", LaunchTest.log("Adjust").subList(2, 4).toString());

        // A key missing from the meta-data yields an empty string, not null.
        assertEquals("", app.getMetaParam(app, "missing"));
        assertEquals(2, app.getAppVersionCode());
    }

    @Test
    public void productionSelectsProductionAnythingElseSandbox() {
        MyApplication app = MyApplication.getInstance();
        // Changes the meta-data in place and reruns onCreate, so the second Adjust line is found
        // with contains.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("Adjust_Enviroment", "production");
        app.onCreate();
        assertTrue(LaunchTest.log("Adjust").contains("onCreate appToken=adjust_app_token environment=production logLevel=VERBOSE"));
    }
}
