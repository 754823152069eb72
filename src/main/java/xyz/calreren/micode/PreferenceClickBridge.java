/*
 * Adapts a click callback that receives an untyped object to the typed PreferenceClickListener. It
 * ignores the passed object and always forwards the wrapped Preference; if the wrapped preference
 * is null, requireNonNull throws before the handler runs.
 */
package xyz.calreren.micode;

import java.util.Objects;

public final class PreferenceClickBridge implements OnPreferenceClickListener {
    public final Preference preference;
    public final PreferenceClickListener clickHandler;

    public PreferenceClickBridge(Preference preference, PreferenceClickListener clickHandler) {
        this.preference = preference;
        this.clickHandler = clickHandler;
    }

    @Override
    public final boolean onPreferenceClick(Object preferenceObj) {
        Objects.requireNonNull(preference);
        return clickHandler.onPreferenceClick(preference);
    }
}
