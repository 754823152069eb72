/*
 * Callback taking a preference and its proposed value as untyped objects.
 */
package xyz.calreren.micode;

public interface PreferenceChangeCallback {
    boolean onPreferenceChange(Object preference, Object newValue);
}
