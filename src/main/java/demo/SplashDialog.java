package demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * Full-screen splash shown over the launch until the game script hides it through JSBridge.
 * Its placeholder is one solid colour, unlike the engine view's.
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFF1565C0));
    }

    public void showSplash() {
        show();
    }

    public void hideSplash() {
        dismiss();
    }
}
