// Stand-in for the Xposed framework's AndroidAppHelper: the Application of the app that runs the module.
package android.app;

public final class AndroidAppHelper {
    public static Application currentApplication() {
        return ActivityThread.currentApplication();
    }
}
