/*
 * Forwards every click it is given, preference and all, to page.onDefaultsClick and returns that
 * method's answer to the caller.
 */
package xyz.calreren.micode;

/** The click on the page's "default scripts" action item. */
public final class EditScriptListener implements PreferenceClickListener {
    private final ScriptManagerPage page;

    public EditScriptListener(ScriptManagerPage page) {
        this.page = page;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return page.onDefaultsClick(preference);
    }
}
