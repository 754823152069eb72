/*
 * Robolectric tests of the module inside a simulated host: before each test the module is loaded
 * and a new WebView gets its client, so every test starts with the JsBridge the hook attached. The
 * tests pin down the bridge's stored values and defaults, its toast, its jQuery text, the
 * loadJQuery exchange with a page, and the intent openUrl starts.
 */
package xyz.calreren.micode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HookModuleTest {
    private WebView webView;
    private JsBridge bridge;

    @Before
    public void start() throws Throwable {
        ExampleHost.loadModule();
        webView = new WebView(Robolectric.setupActivity(Activity.class));
        ExampleHost.setWebViewClient(webView, new WebViewClient());
        bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("micode");
    }

    @Test
    public void setWebViewClientAttachesTheBridge() {
        assertTrue(shadowOf(webView).getJavascriptInterface("micode") instanceof JsBridge);
    }

    @Test
    public void storedValuesComeBackAndDefaultsStandForMissingKeys() {
        bridge.putString("s", "text");
        assertEquals("text", bridge.getString("s"));
        // A missing key reads as the empty string unless a default is given.
        assertEquals("", bridge.getString("none"));
        assertEquals("d", bridge.getString("none", "d"));
        bridge.putBoolean("b", true);
        assertTrue(bridge.getBoolean("b"));
        // A missing boolean reads as false, or as the given default.
        assertFalse(bridge.getBoolean("none"));
        assertTrue(bridge.getBoolean("none", true));
        bridge.putNumber("f", 1.5f);
        // A delta of 0 demands exactly the stored float.
        assertEquals(1.5f, bridge.getNumber("f"), 0f);
        assertEquals(1.5f, bridge.getNumber("f", 0f), 0f);
        bridge.putNumber("l", 5L);
        // A long comes back as a long when the default is a long, and as the float 5.0 through the
        // one-argument getNumber.
        assertEquals(5L, bridge.getNumber("l", 0L));
        assertEquals(5f, bridge.getNumber("l"), 0f);
        // A missing number gives the default in its own type, or 0 as a float.
        assertEquals(7L, bridge.getNumber("none", 7L));
        assertEquals(0f, bridge.getNumber("none"), 0f);
    }

    @Test
    public void toastShowsTheText() {
        bridge.toast("hello");
        // Idling the main looper runs the posted toast before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jQueryGivesTheLibrarySource() {
        // The banner of the minified source proves the webjar read in HookModule's static block
        // worked.
        assertTrue(bridge.jQuery().contains("jQuery v3.7.1"));
    }

    @Test
    public void loadJQueryReturnsTrueOnceThePageAnswers() throws Exception {
        // loadJQuery runs on its own thread because its result depends on answers that only come
        // while this thread runs the main looper.
        FutureTask<Boolean> load = new FutureTask<>(bridge::loadJQuery);
        new Thread(load).start();
        ShadowWebView page = shadowOf(webView);
        List<String> evaluated = new ArrayList<>();
        ValueCallback<String> answered = null;
        // Each pass runs the posted evaluations, then answers the newest one once; the loop ends
        // when loadJQuery returns.
        while (!load.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            ValueCallback<String> callback = page.getLastEvaluatedJavascriptCallback();
            // The shadow keeps returning the latest callback, so comparing with the one already
            // answered prevents answering the same evaluation twice.
            if (callback != null && callback != answered) {
                evaluated.add(page.getLastEvaluatedJavascript());
                answered = callback;
                // Every evaluation gets the string "null", which is enough for loadJQuery to
                // return true.
                callback.onReceiveValue("null");
            }
        }
        assertTrue(load.get());
        // One of the evaluated scripts must be the jQuery source itself.
        assertTrue(evaluated.contains(HookModule.jQuerySource));
    }

    @Test
    public void loadJQueryReturnsFalseWhenThePageNeverAnswers() {
        // With no answer to any evaluation, loadJQuery must still return, and return false.
        assertFalse(bridge.loadJQuery());
    }

    @Test
    public void openUrlViewsTheAddressInThisBrowser() {
        bridge.openUrl("https://example.org/");
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started activities instead of launching them.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/"), started.getData());
        // The package keeps the address inside the host app itself.
        assertEquals(app.getPackageName(), started.getPackage());
    }
}
