package unnamed;

import android.util.Log;

/**
 * The app's log: in a debug run everything is written, otherwise only from the set level up.
 */
public class Logger {
    private static int level = Log.INFO;
    private static boolean debug;

    public static void init(int minLevel, boolean debugRun) {
        level = minLevel;
        debug = debugRun;
    }

    static void log(int priority, String tag, String message, Throwable throwable) {
        if (debug || priority >= level) {
            Log.println(priority, tag, message + '\n' + Log.getStackTraceString(throwable));
        }
    }
}
