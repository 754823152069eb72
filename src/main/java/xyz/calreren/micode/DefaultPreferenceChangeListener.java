/*
 * Shared, stateless listener that clears the module storage cache on any preference change and
 * always accepts the new value.
 */
package xyz.calreren.micode;

public final class DefaultPreferenceChangeListener implements PreferenceChangeListener {
    public static final DefaultPreferenceChangeListener INSTANCE = new DefaultPreferenceChangeListener();

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ModuleStorage.clearCache();

        return true;
    }
}
