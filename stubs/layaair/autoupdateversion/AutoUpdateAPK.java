// Stand-in for the engine's APK update check (LayaAir): there is no update server, so it reports 1,
// nothing to update.
package layaair.autoupdateversion;

import android.content.Context;
import android.util.Log;
import android.webkit.ValueCallback;

public class AutoUpdateAPK {
    public AutoUpdateAPK(Context context, ValueCallback<Integer> callback) {
        Log.i("AutoUpdateAPK", "update check: nothing to update");
        callback.onReceiveValue(1);
    }
}
