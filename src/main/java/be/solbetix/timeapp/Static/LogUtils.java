/*
 * Static debug method whose empty body makes every call a no-op.
 */
package be.solbetix.timeapp.Static;

public class LogUtils {

    public static void debug(String message)
    {
    }
}
