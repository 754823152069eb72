// Stand-in for the Xposed framework's XposedBridge, which no registry here serves: it keeps the hooks it is
// given, and the host (an example or a test) calls invokeHooked where the framework would replace the method.
package de.robv.android.xposed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XposedBridge {
    private static final Map<Method, List<XC_MethodHook>> hooks = new HashMap<>();

    /**
     * Prints to standard output; the framework writes to the Xposed log instead.
     */
    public static void log(String text) {
        System.out.println("Xposed: " + text);
    }

    /**
     * Only records the callbacks and returns nothing; the framework returns Unhook handles and
     * runs the hooks on every later call, whereas here only invokeHooked runs them.
     */
    public static void hookAllMethods(Class<?> type, String name, XC_MethodHook callback) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                hooks.computeIfAbsent(method, m -> new ArrayList<>()).add(callback);
            }
        }
    }

    /** Runs the before-hooks of the method, the method itself by reflection, then its after-hooks. */
    public static Object invokeHooked(Method method, Object thisObject, Object... args) throws Throwable {
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.thisObject = thisObject;
        param.args = args;
        List<XC_MethodHook> callbacks = hooks.getOrDefault(method, new ArrayList<>());
        for (XC_MethodHook callback : callbacks) {
            callback.beforeHookedMethod(param);
        }
        Object result;
        try {
            result = method.invoke(thisObject, param.args);
        } catch (InvocationTargetException e) {
            // Here a throwing method skips the after-hooks; the framework still runs them with the
            // throwable set.
            throw e.getCause();
        }
        // Runs in registration order and lets a callback's exception escape; the framework runs
        // after-hooks in reverse order and logs callback errors.
        for (XC_MethodHook callback : callbacks) {
            callback.afterHookedMethod(param);
        }
        return result;
    }
}
