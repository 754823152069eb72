/*
 * A click callback on the host's raw preference object, hence the Object parameter.
 */
package xyz.calreren.micode;

public interface OnPreferenceClickListener {
    boolean onPreferenceClick(Object preference);
}
