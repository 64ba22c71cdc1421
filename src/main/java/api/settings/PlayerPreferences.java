/*
 * Mutable player settings with public fields: enabled, not auto-playing and unmuted by default;
 * server URL and device name start null.
 */
package api.settings;

import com.dalrera.android.tv.v2.provider.ServiceConfig;

public class PlayerPreferences implements ServiceConfig {

    public boolean enabled = true;
    public boolean autoPlay = false;
    public boolean muted =  false;
    public String serverUrl;
    public String deviceName;
}
