// Stand-in for the engine's script bridge (LayaAir): there is no script runtime, so the script is logged.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static void RunJS(String script) {
        Log.i("ConchJNI", script);
    }
}
