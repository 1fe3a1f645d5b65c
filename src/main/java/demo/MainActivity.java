/*
 * Hosts a game engine view in a full-screen activity and connects it to the KingNetSdk account,
 * payment and event SDK. Startup runs as a chain. onCreate shows a splash dialog, registers a
 * receiver for in-game broadcasts and picks server URLs. checkPermission then leads to
 * checkExpansion and then checkApkUpdate, and only an update result of 1 reaches initEngine, which
 * sets isLoad. Broadcasts from the game drive login, payment and event reporting. The SDK
 * callbacks answer back by running JavaScript through ConchJNI, and role, order and user state is
 * shared between them through fields.
 */
package demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.common_mg.KingNetSdk;
import com.app.common_mg.bean.KyPayInfo;
import com.app.common_mg.bean.KyUserInfo;
import com.app.common_mg.inters.KyLoginCallBack;
import com.app.common_mg.inters.KyPayCallback;
import com.wpxjdny.knet.R;

import java.io.File;
import java.io.InputStream;

import layaair.autoupdateversion.AutoUpdateAPK;
import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.browser.ConchJNI;
import layaair.game.config.config;

import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Both stay null until initEngine runs, so every use elsewhere is guarded by isLoad.
     */
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    /**
     * Becomes true only as the last step of initEngine, so the lifecycle methods skip the engine
     * while the permission, expansion or update steps are still pending or have finished the
     * activity.
     */
    boolean isLoad = false;
    boolean isExit = false;
    /**
     * Filled by initUrl in onCreate, which always runs before initEngine passes it to the engine
     * as the gameUrl option.
     */
    public String mGameUrl = "";
    /**
     * Copied into every payment request built from a pay broadcast.
     */
    public String mNotify_url = "";
    /**
     * Null until the SDK reports a successful login, and the ontoken and onadjust broadcasts do
     * nothing while it is null.
     */
    private KyUserInfo mKyUserInfo;
    MyIndipendentReceiver        myIndipendentReceiver;
    IntentFilter                 intentFilter = new IntentFilter();
    /**
     * Used as the request code for the network settings screen, so that onActivityResult can
     * recognise the return and rerun the update check.
     */
    public static final int AR_CHECK_UPDATE = 1;           //Check update

    /**
     * Static, so the lifecycle methods can check whether the splash is still showing before
     * notifying the game script.
     */
    public static SplashDialog mSplashDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Publishes this activity through a static field of JSBridge before anything else starts.
        JSBridge.mMainActivity = MainActivity.this;
        mSplashDialog = new SplashDialog(MainActivity.this);
        mSplashDialog.showSplash();
        myIndipendentReceiver = new MyIndipendentReceiver();
        intentFilter.addAction("com.ingame.loginout");
        intentFilter.addAction("com.ingame.initcomplete");
        intentFilter.addAction("com.ingame.login");
        intentFilter.addAction("com.ingame.pay");
        intentFilter.addAction("com.ingame.onadjust");
        intentFilter.addAction("com.ingame.ontoken");
        intentFilter.addAction("com.ingame.onhotend");
        intentFilter.addAction("com.ingame.goforum");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from the receiver, so only
        // this app can send the in-game actions added above.
        ContextCompat.registerReceiver(MainActivity.this, myIndipendentReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        KingNetSdk.initCollectData(getApplication());
        KingNetSdk.init(getApplication());
        // The URLs must be chosen here because initEngine reads mGameUrl, and initEngine can run
        // as soon as the checks below pass.
        initUrl();
        // Starts the startup chain. Every later step happens through callbacks or dialogs rather
        // than in this method.
        checkPermission();
    }
    /**
     * The runtime proxy and the options are set before game_plugin_init, and the view is installed
     * only after init. isLoad is set last, so the lifecycle methods only see a fully built engine.
     */
    public void initEngine() {
        this.mProxy = new RuntimeProxy(this);
        this.mPlugin = new GameEngine(this);
        this.mPlugin.game_plugin_set_runtime_proxy(this.mProxy);
        this.mPlugin.game_plugin_set_option("localize", "false");
        this.mPlugin.game_plugin_set_option("gameUrl", mGameUrl);
        this.mPlugin.game_plugin_init(3);
        this.setContentView(this.mPlugin.game_plugin_get_view());
        isLoad = true;
    }

    /**
     * Returns true without checking anything when the config disables network checks. Otherwise
     * the active network must exist and be both available and connected. The config singleton is
     * loaded from config.ini in checkApkUpdate(Context) before this is reached.
     */
    public boolean isOpenNetwork(Context p_context) {
        if (false == config.GetInstance().m_bCheckNetwork)
            return true;

        ConnectivityManager connManager = (ConnectivityManager) p_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected())
            return true;
        return false;
    }

    /**
     * Asks whether to open the network settings. "Yes" starts the settings screen with p_nType as
     * the request code, so onActivityResult runs again when the user comes back. "No" finishes the
     * activity. Touching outside the dialog cannot dismiss it, so the chain cannot stall silently.
     */
    public void settingNetwork(final Context context, final int p_nType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent;
                    // SDK levels above 10 use the standard wireless-settings action. Older ones
                    // target the settings component directly.
                    if (android.os.Build.VERSION.SDK_INT > 10) {
                        intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, p_nType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The callback receives 1 to mean "continue". With IsHandleUpdateAPK missing or "0", the
     * updater is skipped and 1 is reported at once. Otherwise AutoUpdateAPK decides and its value
     * is forwarded. When there is no network, the callback is never called, and the flow resumes
     * only through settingNetwork.
     */
    public void checkApkUpdate(final Context p_context, final ValueCallback<Integer> callback) {

        if (isOpenNetwork(p_context)) {
            String handleupdateapk = config.GetInstance().getProperty("IsHandleUpdateAPK", "0");
            if (!"0".equals(handleupdateapk)) {
                Log.e("0", "==============Java流程 checkApkUpdate");

                new AutoUpdateAPK(p_context, new ValueCallback<Integer>() {
                    @Override
                    public void onReceiveValue(Integer s) {
                        Log.e("", ">>>>>>>>>>>>>>>>>>");
                        callback.onReceiveValue(s);
                    }
                });
            } else {
                Log.e("0", "==============Java流程 checkApkUpdate 不许要自己管理update");
                callback.onReceiveValue(1);
            }
        } else {
            settingNetwork(p_context, AR_CHECK_UPDATE);
        }
    }

    public void checkApkUpdate(final Context p_context) {
        // Reloads config.ini into the config singleton on every call, including reruns from
        // onActivityResult, so isOpenNetwork and the update property always see loaded values.
        InputStream istConfig = getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(istConfig);

        checkApkUpdate(p_context, new ValueCallback<Integer>() {
            @Override
            public void onReceiveValue(Integer s) {
                // Only 1 starts the engine. Any other value closes the activity.
                if (s == 1) {
                    initEngine();
                } else {
                    finish();
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the SDK first, whatever its request code.
        KingNetSdk.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AR_CHECK_UPDATE) {
            checkApkUpdate(MainActivity.this);
        }
    }
    protected void onPause() {
        super.onPause();
        if(isLoad){
            mPlugin.game_plugin_onPause();
            if(!mSplashDialog.isShowing()){
                // The game script is told about pauses only after the splash has closed.
                ConchJNI.RunJS("KingnetSEA.appOnPause()");
            }
        }

    }
    protected void onResume() {
        super.onResume();
        if(isLoad){
            mPlugin.game_plugin_onResume();
            if(!mSplashDialog.isShowing()){
                // Resume notifications to the script follow the same splash rule as onPause.
                ConchJNI.RunJS("KingnetSEA.appOnResume()");
            }
        }

    }
    protected void onDestroy() {
        super.onDestroy();
        if(isLoad){
            // The engine is destroyed only if it was created.
            mPlugin.game_plugin_onDestory();
        }
        if (myIndipendentReceiver != null) {
            // Pairs with the registration in onCreate, which always creates the receiver.
            unregisterReceiver(myIndipendentReceiver);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }
    /**
     * Kept distinct from AR_CHECK_UPDATE so the two result paths cannot be confused.
     */
    private static final int EXPANSION_PERMISSIONS_REQUEST = 1000;
    /**
     * All three permissions must be granted to continue directly. If any is missing, all three are
     * requested together and the chain resumes in onRequestPermissionsResult.
     */
    private void checkPermission(){
        int permissionState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean allGranted=true;
        if(permissionState != PackageManager.PERMISSION_GRANTED){
            allGranted=false;
        }
        permissionState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if(permissionState != PackageManager.PERMISSION_GRANTED){
            allGranted=false;
        }
        permissionState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE);
        if(permissionState != PackageManager.PERMISSION_GRANTED){
            allGranted=false;
        }
        if(!allGranted){
            ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE}, EXPANSION_PERMISSIONS_REQUEST);
        }else{
            checkExpansion();
        }
    }
    private void checkExpansion(){
        if (getResources().getBoolean(R.bool.expansion)) {
            // Builds the expected expansion path from the package name and version code. For
            // example, package p with version code 12 gives Android/obb/p/main.12.p.obb under
            // external storage.
            String mainPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/obb/" + MyApplication.getInstance().getPackageName() + File.separator + "main."+ MyApplication.getInstance().getAppVersionCode()+ "." + MyApplication.getInstance().getPackageName() + ".obb";
            if(!fileIsExists(mainPath)){
                // A missing expansion file stops startup, because the dialog's only button
                // finishes the activity and outside touches cannot dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("加载失败").setMessage("未找到游戏扩展文件，请重新下载运行！");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }else{
                checkApkUpdate(this);
            }
        }else{
            checkApkUpdate(this);
        }
    }
    /**
     * 开启权限
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by checkPermission is handled. An empty grantResults array leaves
        // the activity waiting on the splash, because nothing further is started here.
        switch (requestCode) {
            case EXPANSION_PERMISSIONS_REQUEST: {
                if (grantResults.length > 0) {
                    boolean allGranted=true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allGranted=false;
                            break;
                        }
                    }
                    if (allGranted) {
                        checkExpansion();
                        return;
                    } else {
                        // A single denied permission is enough to show the notice and close the
                        // activity.
                        Toast.makeText(getApplicationContext(), "请开启必要的权限！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The SDK's floating ball is shown only while the window has focus.
        if (hasFocus) {
            KingNetSdk.showFloatBall(this);
        }
        else {
            KingNetSdk.hideFloatBall(this);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The SDK is told about each ACTION_DOWN only. Every event still goes through normal
        // dispatch.
        if(ev.getAction()== MotionEvent.ACTION_DOWN)
        {
            KingNetSdk.dispatchTouchEvent();
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * initnotifyurl
     */
    public void initUrl() {
        // The test_server boolean resource selects one pair of game and payment-notify URLs, so
        // the two always come from the same environment.
        if(getResources().getBoolean(R.bool.test_server)){
            mGameUrl="http://203.0.113.10/index.js";
            mNotify_url="http://203.0.113.10:8001/plat/sdk/pay.php";
        }else{
            mGameUrl="https://cdn.game.example/index.js";
            mNotify_url="https://api.game.example/plat/sdk/pay.php";
        }
    }
    /**
     * determine if the file exists
     *
     * @param strFile
     */
    public boolean fileIsExists(String strFile) {
        // Any exception while checking counts as a missing file.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {

            return false;
        }
        return true;
    }

    /**
     * Routes the in-game broadcasts registered in onCreate by their action. The loginout and
     * onhotend actions are accepted but do nothing.
     */
    private class MyIndipendentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action.equals("com.ingame.loginout")){
            }else if (action.equals("com.ingame.goforum")) {
                // Opens the given URL in whatever activity handles ACTION_VIEW, and ignores the
                // broadcast when no url extra is present.
                String url = intent.getExtras().getString("url");
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent2);
                }
            } else if (action.equals("com.ingame.ontoken")) {
                if (mKyUserInfo != null) {
                    // Replays the stored login to the game script, in the same format that
                    // onLoginSuccess uses.
                    ConchJNI.RunJS("KingnetSEA.login('" + mKyUserInfo.getAccess_token() + "','200009','"+mKyUserInfo.getUserId()+"','1')");
                }
            }else if (action.equals("com.ingame.initcomplete")||action.equals("com.ingame.login")) {
                // Both actions start the SDK login and send the lift_sdk event. That event carries
                // whatever role fields are current, which are single spaces until an onadjust
                // broadcast sets them.
                KingNetSdk.login(mKyLoginCallBack,MainActivity.this);
                KingNetSdk.sendGameEvent(getApplicationContext(), "lift_sdk", mRoleId,mRoleName,"0");
            } else if (action.equals("com.ingame.onhotend")) {

            } else if (action.equals("com.ingame.pay")) {
                // For example, a param of
                // {"orderId":"A1","platProductId":"p1","rmb":"6","name":"OrderWar","serverId":"3","pay":"{\"PaymentID\":\"x\"}"}
                // gives product_name and pay_id "p1", amount "6" and app_extra1 "x". Without a
                // "pay" field, optString gives "", the JSONObject constructor throws, and no
                // payment starts.
                String param = intent.getExtras().getString("param");
                if (param != null && !TextUtils.isEmpty(param)) {
                    try {
                        JSONObject data = new JSONObject(param);
                        KyPayInfo info = new KyPayInfo();
                        info.app_order_id = data.optString("orderId");
                        info.purchase_type = 1;
                        info.role_id = data.optString("roleId");
                        info.role_name = data.optString("roleName");
                        info.server_id = data.optString("serverId");
                        info.product_name = data.optString("platProductId");
                        info.pay_id = data.optString("platProductId");
                        info.notify_url = mNotify_url;
                        JSONObject pay = new JSONObject(data.optString("pay"));
                        info.pay_amount = data.optString("rmb");
                        info.app_extra1 = pay.optString("PaymentID");
                        info.app_extra2 = "";
                        // Saved for mKyPayCallback, which runs later and has no access to the
                        // request data. A newer pay broadcast overwrites both values.
                        mPayName=data.optString("name");
                        mServerID=data.optString("serverId");
                        KingNetSdk.pay(info,mKyPayCallback);
                    } catch (Exception e) {
                    }
                }
            } else if (action.equals("com.ingame.onadjust")) {
                String param = intent.getExtras().getString("param");
                if (param != null && !TextUtils.isEmpty(param)) {
                    try {
                        // Events are forwarded only after a login. The role fields read here also
                        // feed the lift_sdk and purchase events.
                        if (mKyUserInfo != null) {
                            JSONObject data = new JSONObject(param);
                            String key = data.optString("key");
                            String server = data.optString("server");
                            mRoleId=data.optString("roldId");
                            mRoleName=data.optString("roleName");
                            KingNetSdk.sendGameEvent(getApplicationContext(), key, mRoleId, mRoleName, server);
                            Log.i("eventsend","发送事件："+key+",("+mRoleId+","+mRoleName+","+server+")");
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }


    /**
     * Shared between the broadcast handlers and the payment callback. The role fields start as a
     * single space, not empty, until an onadjust broadcast replaces them.
     */
    private String mPayName="";
    private String mServerID="";
    private String mRoleId=" ";
    private String mRoleName=" ";
    /**
     * A successful payment reports war_makes_purchase only when the last pay request's name was
     * exactly OrderWar. Failures are ignored.
     */
    KyPayCallback mKyPayCallback=new KyPayCallback(){

        @Override
        public void onPaySuccess() {
            if(TextUtils.equals(mPayName,"OrderWar")){
                KingNetSdk.sendGameEvent(getApplicationContext(),"war_makes_purchase",mRoleId,mRoleName,mServerID);
            }
        }

        @Override
        public void onPayFailure(String s, String s1) {

        }
    };

    /**
     * A null user is ignored. Otherwise the user is stored for later ontoken replays, and the
     * script login is posted 500 ms later on a Handler bound to the looper of the thread that
     * called back.
     */
    KyLoginCallBack mKyLoginCallBack = new KyLoginCallBack() {
        @Override
        public void onLoginSuccess(final KyUserInfo kyUserInfo) {
            if (null == kyUserInfo) {
                return;
            }
            mKyUserInfo = kyUserInfo;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run () {
                    ConchJNI.RunJS("KingnetSEA.login('" + kyUserInfo.getAccess_token() + "','200009','"+kyUserInfo.getUserId()+"','1')");
                }
            }, 500);
        }

        @Override
        public void onLoginFailure(int i, String s) {
            // The SDK's failure message is shown with the code ignored, and the activity stays
            // open.
            Toast.makeText(MainActivity.this, "登录失败:" + s, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onLogout() {
            // Logouts are passed to the game script, and exitGame closes the activity.
            ConchJNI.RunJS("KingnetSEA.loginOut()");
        }
        @Override
        public void exitGame() {
            MainActivity.this.finish();
        }
    };


}
