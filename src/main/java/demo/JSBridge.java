/*
 * Static entry points for the game script: hideSplash posts straight to the UI thread, and every
 * other method turns an action name into a broadcast through send, adding one string extra for
 * goForum, pay and onAdjust. All of them go through mMainActivity, so it must be assigned before
 * the script's first call, or they throw NullPointerException.
 */
package demo;

import android.content.Intent;

/**
 * Called by the game script through the engine. Each call becomes a broadcast to this app alone,
 * which MainActivity's receiver handles.
 */
public class JSBridge {

    public static MainActivity mMainActivity;

    public static void hideSplash() {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.mSplashDialog.hideSplash();
            }
        });
    }

    public static void initComplete() {
        send(new Intent("com.ingame.initcomplete"));
    }

    public static void login() {
        send(new Intent("com.ingame.login"));
    }

    public static void loginOut() {
        send(new Intent("com.ingame.loginout"));
    }

    public static void onToken() {
        send(new Intent("com.ingame.ontoken"));
    }

    public static void onHotEnd() {
        send(new Intent("com.ingame.onhotend"));
    }

    public static void goForum(String url) {
        send(new Intent("com.ingame.goforum").putExtra("url", url));
    }

    public static void pay(String param) {
        send(new Intent("com.ingame.pay").putExtra("param", param));
    }

    public static void onAdjust(String param) {
        send(new Intent("com.ingame.onadjust").putExtra("param", param));
    }

    private static void send(Intent intent) {
        // setPackage limits delivery to receivers in this app's own package.
        mMainActivity.sendBroadcast(intent.setPackage(mMainActivity.getPackageName()));
    }
}
