/*
 * A change callback given the wrapper; its boolean goes back to the host's listener.
 */
package xyz.calreren.micode;

public interface PreferenceChangeListener {
    boolean onPreferenceChange(Preference preference, Object newValue);
}
