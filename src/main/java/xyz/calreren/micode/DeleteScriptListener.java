/*
 * Forwards every click it is given, preference and all, to page.onOpenClick and returns that
 * method's answer to the caller.
 */
package xyz.calreren.micode;

/** The click on the page's "scripts' site" action item. */
public final class DeleteScriptListener implements PreferenceClickListener {
    private final ScriptManagerPage page;

    public DeleteScriptListener(ScriptManagerPage page) {
        this.page = page;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return page.onOpenClick(preference);
    }
}
