// Stand-in for the publisher's SDK sign-in callback (see KingNetSdk).
package com.app.common_mg.inters;

import com.app.common_mg.bean.KyUserInfo;

public interface KyLoginCallBack {
    void onLoginSuccess(KyUserInfo kyUserInfo);

    void onLoginFailure(int code, String message);

    void onLogout();

    void exitGame();
}
