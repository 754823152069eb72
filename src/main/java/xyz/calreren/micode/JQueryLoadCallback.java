/*
 * Keeps the flag that a JsBridge.loadJQuery call shares with it and, when the WebView delivers the
 * evaluation's result, passes both to JsBridge.markLoaded.
 */
package xyz.calreren.micode;

import android.webkit.ValueCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/** The last step of JsBridge.loadJQuery: the page's answer marks jQuery loaded. */
public final class JQueryLoadCallback implements ValueCallback<String> {
    private final AtomicBoolean loaded;

    public JQueryLoadCallback(AtomicBoolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public void onReceiveValue(String value) {
        JsBridge.markLoaded(loaded, value);
    }
}
