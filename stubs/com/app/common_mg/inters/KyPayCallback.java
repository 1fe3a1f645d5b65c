// Stand-in for the publisher's SDK purchase callback (see KingNetSdk).
package com.app.common_mg.inters;

public interface KyPayCallback {
    void onPaySuccess();

    void onPayFailure(String code, String message);
}
