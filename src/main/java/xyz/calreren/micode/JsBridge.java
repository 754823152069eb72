/*
 * Exposes methods to page JavaScript through @JavascriptInterface, so scripts can read and write
 * the module's shared preferences, show toasts, write one file in the module directory, and end
 * the process; bookmark, history, manager and URL navigation are handed to the host. jQuery
 * loading is a chain of asynchronous callbacks: loadJQuery sends a probe through host.callOnView,
 * onProbeResponse either continues or evaluates HookModule.jQuerySource, and checkAndInject and
 * onProbeResult then set the shared AtomicBoolean or issue further calls. loadJQuery polls that
 * flag. Each bridge is bound to the one host and web view object given at construction.
 */
package xyz.calreren.micode;

import android.webkit.JavascriptInterface;

import de.robv.android.xposed.XposedBridge;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class JsBridge {
    private final HookModule host;
    private final Object webView;

    public JsBridge(HookModule host, Object webView) {
        this.host = host;
        this.webView = webView;
    }

    /**
     * Ignores the result and continues with checkAndInject, using the same flag and mode.
     */
    private void onCheckResult(AtomicBoolean loaded, boolean waitForResult, Object result) {
        checkAndInject(loaded, waitForResult);
    }

    /**
     * With waitForResult false, completion is signalled at once; otherwise a second script runs on
     * the view, and onProbeResult decides from its result whether loading is finished.
     */
    private void checkAndInject(AtomicBoolean loaded, boolean waitForResult) {
        if (!waitForResult) {
            loaded.set(true);
            return;
        }
        host.callOnView(webView, StringDecoder.decode("")
                , r -> onProbeResult(loaded, r));
    }

    /**
     * Static helper that marks the flag loaded whatever the result.
     */
    public static void markLoaded(AtomicBoolean loaded, Object result) {
        loaded.set(true);
    }

    /**
     * A result equal to the expected decoded value means done; any other result passes the same
     * flag to JQueryLoadCallback, so loadJQuery keeps polling until that callback sets it or the
     * timeout expires.
     */
    private void onProbeResult(AtomicBoolean loaded, Object result) {
        if (StringDecoder.decode("").equals(result)) {
            loaded.set(true);
        } else {
            host.callOnView(webView,
                    StringDecoder.decode("")
                    , new JQueryLoadCallback(loaded));
        }
    }

    /**
     * First callback of loadJQuery. It logs the raw result through Xposed and skips injection when
     * the result matches the expected value; otherwise it evaluates HookModule.jQuerySource on the
     * view and moves on to checkAndInject once that evaluation reports back.
     */
    private void onProbeResponse(AtomicBoolean loaded,
                                 boolean waitForResult, Object result) {
        XposedBridge.log(String.valueOf(result));
        if (StringDecoder.decode("").equals(result)) {
            checkAndInject(loaded, waitForResult);
        } else {
            host.callOnView(webView,
                    HookModule.jQuerySource,
                    r -> checkAndInject(loaded, waitForResult));
        }
    }

    @JavascriptInterface
    public void exit() {
        exit(0);
    }

    @JavascriptInterface
    public void exit(int code) {
        // Terminates the whole process that hosts the web view, not just the page; the no-argument
        // overload passes status 0.
        System.exit(code);
    }

    @JavascriptInterface
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @JavascriptInterface
    public boolean getBoolean(String key, boolean defaultValue) {
        return ModuleStorage.getModulePrefs().getBoolean(key, defaultValue);
    }

    @JavascriptInterface
    public float getNumber(String key) {
        // Reads the raw map value so either stored type works: a Long 5 yields 5.0f, a Float is
        // returned unchanged, and a missing key or any other type, such as a String, yields 0.
        Object value = ModuleStorage.getModulePrefs().getAll().get(key);
        if (value == null) {
            return 0;
        } else if (value instanceof Long) {
            return ((Long) value).floatValue();
        } else if (value instanceof Float) {
            return ((Float) value).floatValue();
        }
        return 0;
    }

    @JavascriptInterface
    public float getNumber(String key, float defaultValue) {
        return ModuleStorage.getModulePrefs().getFloat(key, defaultValue);
    }

    @JavascriptInterface
    public long getNumber(String key, long defaultValue) {
        return ModuleStorage.getModulePrefs().getLong(key, defaultValue);
    }

    @JavascriptInterface
    public String getString(String key) {
        return getString(key, "");
    }

    @JavascriptInterface
    public String getString(String key, String defaultValue) {
        return ModuleStorage.getModulePrefs().getString(key, defaultValue);
    }

    @JavascriptInterface
    public String getUrl() {
        // Reflectively invokes a method, chosen by decoded name, on the web view object and casts
        // its return value to String.
        return (String) HookUtils.callMethod(webView,
                StringDecoder.decode(""));
    }

    @JavascriptInterface
    public String jQuery() {
        return jQuery(true);
    }

    @JavascriptInterface
    public String jQuery(boolean waitForResult) {
        return HookModule.jQuerySource;
    }

    @JavascriptInterface
    public boolean loadJQuery() {
        return loadJQuery(true);
    }

    @JavascriptInterface
    public boolean loadJQuery(boolean waitForResult) {
        // Flag shared with the callback chain: callbacks set it while this method polls it.
        AtomicBoolean loaded = new AtomicBoolean(false);
        long start = System.currentTimeMillis();
        host.callOnView(webView,
                StringDecoder.decode("")
                , r -> onProbeResponse(loaded, waitForResult, r));
        // Spin until the callback chain marks completion or one second passes
        while (!loaded.get()) {
            // Returns false once more than 1000 ms have passed, even if the chain finishes later;
            // true means a callback set the flag first.
            if (System.currentTimeMillis() - start > 1000) {
                return false;
            }
        }
        return true;
    }

    @JavascriptInterface
    public void openBookmark() {
        host.openBookmark();
    }

    @JavascriptInterface
    public void openHistory() {
        host.openHistory();
    }

    @JavascriptInterface
    public void openManager() {
        host.openManager();
    }

    @JavascriptInterface
    public void openUrl(String url) {
        host.openUrl(url);
    }

    @JavascriptInterface
    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory preferences at once and persists them in the background,
        // so a following get call already sees the value.
        ModuleStorage.getModulePrefs().edit().putBoolean(key, value).apply();
    }

    @JavascriptInterface
    public void putNumber(String key, float value) {
        // The float and long overloads store different types; getNumber(key) reads either one back
        // as a float.
        ModuleStorage.getModulePrefs().edit().putFloat(key, value).apply();
    }

    @JavascriptInterface
    public void putNumber(String key, long value) {
        ModuleStorage.getModulePrefs().edit().putLong(key, value).apply();
    }

    @JavascriptInterface
    public void putString(String key, String value) {
        ModuleStorage.getModulePrefs().edit().putString(key, value).apply();
    }

    @JavascriptInterface
    public void toast(String message) {
        ModuleStorage.showToastOnUiThread(message);
    }

    @JavascriptInterface
    public void write(String text) {
        try {
            // Writes the text to a fixed decoded file name in the module directory; any failure
            // reaches the page user as a toast of the exception message and is not thrown into
            // JavaScript.
            ModuleStorage.writeFile(
                    new File(ModuleStorage.getModuleDir(), StringDecoder.decode("")),
                    text);
        } catch (Exception e) {
            toast(e.getMessage());
        }
    }
}
