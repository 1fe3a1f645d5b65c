// Stand-in for the engine's config (LayaAir): the key=value lines of config.ini.
package layaair.game.config;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class config {

    private static config sInstance;
    public boolean m_bCheckNetwork = true;
    private final Properties mProperties = new Properties();

    public static config GetInstance() {
        if (sInstance == null) {
            sInstance = new config();
        }
        return sInstance;
    }

    public void init(InputStream in) {
        mProperties.clear();
        try {
            mProperties.load(in);
            in.close();
        } catch (IOException | NullPointerException e) {
            Log.e("config", "config.ini not read", e);
        }
    }

    public String getProperty(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }
}
