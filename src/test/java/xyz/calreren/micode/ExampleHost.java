/*
 * A Robolectric test that walks one pass through the module: it loads the entry class as the
 * framework would, sets a WebView's client so the hook attaches the bridge, calls the bridge as a
 * page would, then fires onPageFinished. It prints each result instead of asserting.
 * HookModuleTest reuses loadModule and setWebViewClient, so both tests share this setup.
 */
package xyz.calreren.micode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The example: plays the host, the Xposed framework and the browser, and prints what the module did.
 * Run it with: mvn -B test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /** Loads the class that assets/xposed_init names, as the framework does, and hands it the app. */
    static void loadModule() throws Throwable {
        // The path is relative to the working directory, so the test must run from the project
        // root; trim drops the trailing newline.
        String start = new String(Files.readAllBytes(Paths.get("src/main/assets/xposed_init"))).trim();
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The test's own loader serves as the host's, so the module's findClass calls resolve
        // classes on this test class path.
        param.classLoader = ExampleHost.class.getClassLoader();
        ((IXposedHookLoadPackage) Class.forName(start).getConstructor().newInstance()).handleLoadPackage(param);
    }

    /** The browser sets the WebView's client; the stand-in runs the module's hooks around it. */
    static void setWebViewClient(WebView webView, WebViewClient client) throws Throwable {
        // getMethod gives a Method equal to the one hookAllMethods recorded, so the real
        // setWebViewClient runs and then the after-hook adds the JsBridge.
        XposedBridge.invokeHooked(WebView.class.getMethod("setWebViewClient", WebViewClient.class), webView, client);
    }

    @Test
    public void run() throws Throwable {
        loadModule();
        Activity browser = Robolectric.setupActivity(Activity.class);
        WebView webView = new WebView(browser);
        browser.setContentView(webView);
        WebViewClient client = new WebViewClient();
        setWebViewClient(webView, client);
        // Robolectric's shadow records every interface passed to addJavascriptInterface, so the
        // object the hook attached can be fetched here.
        Object registered = shadowOf(webView).getJavascriptInterface("micode");
        System.out.println("interface 'micode' registered: " + registered.getClass().getName());

        JsBridge micode = (JsBridge) registered;
        micode.putString("greeting", "hello");
        System.out.println("micode.getString('greeting') -> " + micode.getString("greeting"));
        // Stored as a long; the one-argument getNumber returns it as a float, 3.0.
        micode.putNumber("count", 3L);
        System.out.println("micode.getNumber('count') -> " + micode.getNumber("count"));
        System.out.println("micode.jQuery() -> " + micode.jQuery().length() + " characters of jQuery");
        micode.toast("hello from the page");
        // The toast is posted to the main looper, which Robolectric holds until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("micode.toast(...) shows: " + ShadowToast.getTextOfLatestToast());

        // Invoked on the base WebViewClient, where the module placed its hook.
        XposedBridge.invokeHooked(WebViewClient.class.getMethod("onPageFinished", WebView.class, String.class),
                client, webView, "https://example.org/");
        // callOnView posts each evaluation to the main looper, so idling runs them.
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh test app has no switches set, so this prints 0.
        System.out.println("page finished; switched-on scripts evaluated in it: " + ModuleStorage.getEnabledScripts().size());
        System.out.println("micode.loadJQuery() in a page that never answers -> " + micode.loadJQuery());
    }
}
