/*
 * Wraps a host preference object that is reached only through HookUtils.callMethod, so the module
 * can build the host's preference screens without compiling against them. Listeners are bridged by
 * java.lang.reflect.Proxy instances of the host's listener interfaces, which ScriptManagerPage
 * supplies along with its class loader and activity. A wrapper can also carry a script's JSON
 * config, which saveScript writes together with the code into the folder named by the key.
 */
package xyz.calreren.micode;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.function.Function;

/** Wraps one of the browser's preference objects; the setters return this for chaining. */
public class Preference {
    private final ScriptManagerPage page;
    /**
     * Any object that has the named methods will do; a wrong type shows up only as a
     * RuntimeException at the first call.
     */
    private final Object preference;
    /**
     * Null until setJson; saveScript needs it.
     */
    private JSONObject json;

    /** Takes an existing preference object, or for a Class makes a new one with the page's activity as its Context. */
    public Preference(ScriptManagerPage page, Object preference) {
        this.page = page;
        // A Class is instantiated, so new objects and existing ones share this one constructor.
        this.preference = preference instanceof Class ? create((Class<?>) preference) : preference;
    }

    private Object create(Class<?> type) {
        try {
            // Needs a public constructor taking just a Context; any reflective failure, including
            // one thrown by that constructor, becomes a RuntimeException.
            return type.getConstructor(Context.class).newInstance(ScriptManagerPage.getActivity(page));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public Preference setTitle(String title) {
        HookUtils.callMethod(preference, "setTitle", title);
        return this;
    }

    public Preference setKey(String key) {
        HookUtils.callMethod(preference, "setKey", key);
        return this;
    }

    public String getKey() {
        return (String) HookUtils.callMethod(preference, "getKey");
    }

    public Preference setDefaultValue(Object defaultValue) {
        HookUtils.callMethod(preference, "setDefaultValue", defaultValue);
        return this;
    }

    public Preference setJson(JSONObject json) {
        this.json = json;
        return this;
    }

    public JSONObject getJson() {
        return json;
    }

    public Preference setOnClickListener(PreferenceClickListener listener) {
        // The proxy passes only its first argument on, to a PreferenceClickBridge built from this
        // wrapper and the listener, and returns its answer to the host.
        OnPreferenceClickListener bridge = new PreferenceClickBridge(this, listener);
        HookUtils.callMethod(preference, "setOnPreferenceClickListener",
                proxy(ScriptManagerPage.getListenerClass(page), args -> bridge.onPreferenceClick(args[0])));
        return this;
    }

    public Preference setOnChangeListener(PreferenceChangeListener listener) {
        // Ignores the host's preference argument and always reports this wrapper and the new
        // value; the listener's boolean goes back to the host.
        PreferenceChangeCallback callback = (target, newValue) -> listener.onPreferenceChange(this, newValue);
        HookUtils.callMethod(preference, "setOnPreferenceChangeListener",
                proxy(ScriptManagerPage.getChangeListenerClass(page), args -> callback.onPreferenceChange(args[0], args[1])));
        return this;
    }

    /** An instance of the browser's listener interface that hands its one method to the call. */
    private Object proxy(Class<?> type, Function<Object[], Boolean> call) {
        return Proxy.newProxyInstance(ScriptManagerPage.getClassLoader(page), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // Any method not declared by Object counts as the listener's single method,
                    // whatever its name.
                    if (method.getDeclaringClass() != Object.class) {
                        return call.apply(args);
                    }
                    // Proxies send only equals, hashCode and toString from Object; identity
                    // semantics let the host store and compare the listener, and default is
                    // toString in Object's own format.
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return type.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                    }
                });
    }

    /** Adds the other preference to this group. */
    public void addPreference(Preference other) {
        // Passes the other wrapper's host object, since the host knows only its own type.
        HookUtils.callMethod(preference, "addPreference", other.preference);
    }

    /** Empties this group. */
    public void removeAll() {
        HookUtils.callMethod(preference, "removeAll");
    }

    /** Writes the script's config and its code into its folder. */
    public void saveScript(String code) throws Exception {
        // The key is the script's id and names its folder, which must already exist because
        // writeFile doesn't create it.
        File folder = new File(ModuleStorage.getModuleDir(), getKey());
        // Config first, indented by 4; when it fails, the code file is never written.
        ModuleStorage.writeFile(new File(folder, StringDecoder.decode("")), json.toString(4));
        ModuleStorage.writeFile(new File(folder, StringDecoder.decode("")), code);
    }

    /** Opens the script's editor, as a click on it does. */
    public void performClick() {
        // Goes straight to the page's own click handling for this wrapper, bypassing any listener
        // set on the host object.
        page.onPreferenceClick(this);
    }
}
