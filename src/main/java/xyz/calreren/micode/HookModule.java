/*
 * Entry class run inside the host app: handleLoadPackage saves the app's class loader and places
 * three after-hooks. A WebView whose client is set gets a JsBridge, a finished page evaluates each
 * switched-on script from ModuleStorage, and a third host method builds the script manager page in
 * activities that openManager started. The other methods start host activities or a view intent
 * from the host's Application, or post a script evaluation to a WebView from any thread.
 */
package xyz.calreren.micode;

import android.app.Activity;
import android.app.AndroidAppHelper;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** The module's start, named in assets/xposed_init. */
public class HookModule implements IXposedHookLoadPackage {
    /** The jQuery library's source, which the bridge hands to pages and evaluates in them. */
    public static String jQuerySource;
    /** The extra by which openManager marks the settings activity that shows the script manager page. */
    private static final String EXTRA_MANAGER = "micode";

    static {
        // Read once, when the class loads, from the jQuery webjar on the module's class path;
        // after an IOException jQuerySource stays null.
        try (InputStream in = HookModule.class.getClassLoader()
                .getResourceAsStream("META-INF/resources/webjars/jquery/3.7.1/jquery.min.js")) {
            jQuerySource = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            XposedBridge.log("jQuery not read: " + e);
        }
    }

    /**
     * Set by handleLoadPackage before any hook is placed; hookAfter and startActivity resolve host
     * classes through it, so both need handleLoadPackage to have run first.
     */
    private ClassLoader classLoader;

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam param) {
        classLoader = param.classLoader;
        // Each time a client is set, the WebView gets a new JsBridge under the JavaScript name
        // "micode", tied to this module and that view.
        hookAfter(WebView.class.getName(), "setWebViewClient", hooked -> ((WebView) hooked.thisObject)
                .addJavascriptInterface(new JsBridge(this, hooked.thisObject), "micode"));
        hookAfter(WebViewClient.class.getName(), "onPageFinished", hooked -> {
            for (String script : ModuleStorage.getEnabledScripts()) {
                callOnView(hooked.args[0], script, null);
            }
        });
        hookAfter(StringDecoder.decode(""), StringDecoder.decode(""), hooked -> {
            Activity activity = (Activity) HookUtils.callMethod(hooked.thisObject, "getActivity");
            // A missing extra reads as false, so bookmark and history activities, and any the host
            // starts itself, never get the page.
            if (activity.getIntent().getBooleanExtra(EXTRA_MANAGER, false)) {
                new ScriptManagerPage(classLoader, activity, hooked.thisObject);
            }
        });
    }

    /**
     * Hooks every method of that name declared in the class itself and runs the consumer after
     * each call; a failure such as an unknown class is only logged, so the remaining hooks are
     * still placed.
     */
    private void hookAfter(String className, String method, Consumer<XC_MethodHook.MethodHookParam> after) {
        try {
            XposedBridge.hookAllMethods(HookUtils.findClass(className, classLoader), method, new XC_MethodHook() {
                @Override
                protected void afterHookedMethod(MethodHookParam param) {
                    after.accept(param);
                }
            });
        } catch (Throwable t) {
            XposedBridge.log("hook not placed on " + className + "#" + method + ": " + t);
        }
    }

    /** Evaluates the script in the WebView on the main thread, from any thread. */
    public void callOnView(Object webView, String script, ValueCallback<String> callback) {
        // A WebView must be used on its UI thread, so the evaluation is posted to the main looper;
        // a null callback discards the result.
        new Handler(Looper.getMainLooper()).post(() -> ((WebView) webView).evaluateJavascript(script, callback));
    }

    public void openUrl(String url) {
        Application app = AndroidAppHelper.currentApplication();
        // Pinning the package keeps the address inside the host app rather than offering a
        // chooser; NEW_TASK is needed because an Application, not an Activity, starts it.
        app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setPackage(app.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void openManager() {
        startActivity(StringDecoder.decode(""), true);
    }

    public void openBookmark() {
        startActivity(StringDecoder.decode(""), false);
    }

    public void openHistory() {
        startActivity(StringDecoder.decode(""), false);
    }

    private void startActivity(String className, boolean manager) {
        Application app = AndroidAppHelper.currentApplication();
        // An explicit intent for a host class, always carrying the extra, so the hook on the
        // manager page's activity can tell openManager's launches apart.
        app.startActivity(new Intent(app, HookUtils.findClass(className, classLoader))
                .putExtra(EXTRA_MANAGER, manager).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
