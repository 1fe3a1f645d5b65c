// Stand-in for the publisher's SDK: it logs what it is asked, signs a guest in and answers every
// purchase unpaid. It reaches no server.
package com.app.common_mg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.common_mg.bean.KyPayInfo;
import com.app.common_mg.bean.KyUserInfo;
import com.app.common_mg.inters.KyLoginCallBack;
import com.app.common_mg.inters.KyPayCallback;

import java.util.UUID;

public class KingNetSdk {

    private static final String TAG = "KingNetSdk";

    public static void initCollectData(Context context) {
        Log.i(TAG, "initCollectData");
    }

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void login(KyLoginCallBack callBack, Activity activity) {
        KyUserInfo guest = new KyUserInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        Log.i(TAG, "login guest " + guest.getUserId());
        callBack.onLoginSuccess(guest);
    }

    public static void pay(KyPayInfo info, KyPayCallback callback) {
        Log.i(TAG, "pay order=" + info.app_order_id + " type=" + info.purchase_type + " role=" + info.role_id
                + "," + info.role_name + " server=" + info.server_id + " product=" + info.product_name + "," + info.pay_id
                + " amount=" + info.pay_amount + " extra=" + info.app_extra1 + "," + info.app_extra2 + " notify=" + info.notify_url);
        callback.onPayFailure("-1", "unpaid");
    }

    public static void sendGameEvent(Context context, String key, String roleId, String roleName, String server) {
        Log.i(TAG, "sendGameEvent " + key + " (" + roleId + "," + roleName + "," + server + ")");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void showFloatBall(Activity activity) {
        Log.i(TAG, "showFloatBall");
    }

    public static void hideFloatBall(Activity activity) {
        Log.i(TAG, "hideFloatBall");
    }

    public static void dispatchTouchEvent() {
        Log.i(TAG, "dispatchTouchEvent");
    }
}
