package unnamed;

import android.app.Activity;

/**
 * Remembers the server the app talks to, as registered by each activity when it resumes.
 */
public class ServerRegistrar {
    private static String server;

    public static void register(Activity activity, String serverAddress) {
        server = serverAddress;
    }

    static String getServer() {
        return server;
    }
}
