package unnamed;

import android.util.Log;

/**
 * Logs a failure of a server call, with the server it went to.
 */
public class ErrorLogger {

    public static void error(Throwable throwable) {
        Logger.log(Log.ERROR, "ErrorLogger", "server " + ServerRegistrar.getServer(), throwable);
    }
}
