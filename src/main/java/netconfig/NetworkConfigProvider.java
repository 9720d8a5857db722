package netconfig;

import android.content.Context;

/**
 * Gives the HTTP client holder the application context its network settings are read in.
 */
public class NetworkConfigProvider {
    private final Context context;

    public NetworkConfigProvider(Context context) {
        this.context = context.getApplicationContext();
    }
}
