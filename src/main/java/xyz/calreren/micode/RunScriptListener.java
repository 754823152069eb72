package xyz.calreren.micode;

/** The click on the page's "new script" action item. */
public final class RunScriptListener implements PreferenceClickListener {
    private final ScriptManagerPage page;

    public RunScriptListener(ScriptManagerPage page) {
        this.page = page;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return page.onCreateClick(preference);
    }
}
