/*
 * Sets up the process-wide application object. It installs multidex before anything else runs,
 * keeps a static instance for other classes, and starts Adjust attribution tracking and KingNetSdk
 * data collection in onCreate. Adjust settings come from manifest meta-data read through
 * getMetaParam, and a lifecycle callback passes every activity resume and pause to Adjust.
 */
package demo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.app.common_mg.KingNetSdk;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate and null before that. MainActivity reads it to build the expansion file
     * path.
     */
    public static MyApplication instance;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initAdjust();
        KingNetSdk.initCollectData(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private void initAdjust() {
        // Missing meta-data gives "", so the environment falls back to sandbox. Only the exact
        // value "production" selects production.
        String appToken = getMetaParam(this, "Adjust_AppToken");
        String environment = getMetaParam(this, "Adjust_Enviroment");
        if (environment.equals("production")) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        } else {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                String tracker_token = adjustAttribution.trackerToken;
                String trackName = adjustAttribution.trackerName;
                String network = adjustAttribution.network;
                String campaign = adjustAttribution.campaign;
                String adgroup = adjustAttribution.adgroup;
                String creative = adjustAttribution.creative;
                String clickLabel = adjustAttribution.clickLabel;
                String adid = adjustAttribution.adid;
            }
        });
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        Adjust.setEnabled(true);
        // Adjust needs resume and pause calls for each activity, which AdjustLifecycleCallbacks
        // supplies.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Returns "" when the lookup fails, there is no meta-data bundle, or the key is absent.
     * Non-string values, such as numbers, come back through toString.
     */
    public String getMetaParam(Context context, String metaName) {
        String result = "";
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Object value = appInfo.metaData.get(metaName);
                if (null != value) {
                    result = value.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Falls back to 1 when the package lookup fails. The int versionCode is widened to long.
     */
    public long getAppVersionCode() {
        long appVersionCode = 1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return appVersionCode;
    }
    /**
     * Only the resumed and paused hooks do any work.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity activity,Bundle savedInstanceState) {}
        public void onActivityDestroyed(Activity activity) {}
        public void onActivityStarted(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity,Bundle outState) {}
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
    }
}
