// Stand-in for the Xposed framework's XC_LoadPackage: what a module is told of the app that was loaded.
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {
    /**
     * Only packageName and classLoader; the framework's param also gives processName, appInfo and
     * isFirstApplication.
     */
    public static final class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
