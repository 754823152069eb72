/*
 * A click callback given the Preference wrapper, as the page's action listeners take it.
 */
package xyz.calreren.micode;

public interface PreferenceClickListener {
    boolean onPreferenceClick(Preference preference);
}
