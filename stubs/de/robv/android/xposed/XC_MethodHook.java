// Stand-in for the Xposed framework's XC_MethodHook: the callbacks that XposedBridge.invokeHooked runs.
package de.robv.android.xposed;

public abstract class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    /**
     * Only thisObject and args; the framework's param also carries the method, result and
     * throwable, with setResult, none of which exist here.
     */
    public static final class MethodHookParam {
        public Object thisObject;
        public Object[] args;
    }
}
