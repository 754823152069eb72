/*
 * Builds and runs a script management screen inside a host settings fragment, using reflection to
 * reach the fragment's preference screen and manager and to load the host's preference classes.
 * The constructor resolves these classes; buildPreferences then lays out three action entries and
 * a list container, and reloadPreferences fills the list with one row per module from
 * ModuleStorage.reloadModules. Clicking a row opens an editor dialog. Its save and delete buttons
 * write JSON metadata and script text through Preference, or delete the module's entry on disk,
 * and then rebuild the list. createScript and createDefaultScripts make module directories, enable
 * them in shared preferences and show them in the list.
 */
package xyz.calreren.micode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AndroidAppHelper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScriptManagerPage implements PreferenceClickListener {
    private final ClassLoader classLoader;
    private final Activity activity;
    /**
     * Wraps the object returned by a decoded-name call on the fragment; all top-level entries are
     * added under it.
     */
    private final Preference rootPreference;
    private final Class<?> actionClass;
    private final Class<?> itemClass;
    private final Class<?> changeListenerClass;
    private final Class<?> listClass;
    private final Class<?> listenerClass;
    private final Object host;
    /**
     * Fragment-provided object whose methods are called reflectively by decoded name; one of them
     * returns the SharedPreferences that createScript writes to.
     */
    private final Object preferenceManager;
    /**
     * Assigned only in buildPreferences; reloadPreferences and createPreference dereference it, so
     * it must be built before either runs.
     */
    private Preference scriptList;

    public ScriptManagerPage(ClassLoader loader, Activity activity, Object fragment) {
        this.classLoader = loader;
        this.activity = activity;
        this.host = fragment;
        this.rootPreference = new Preference(this, HookUtils.callMethod(host, StringDecoder.decode("")));
        this.preferenceManager = HookUtils.callMethod(host, StringDecoder.decode(""));
        // Each class is looked up by decoded name in the given loader: actionClass backs the three
        // action rows, itemClass each script row, and listClass the container.
        this.actionClass = HookUtils.findClass(
                StringDecoder.decode(""),
                loader);
        this.itemClass = HookUtils.findClass(
                StringDecoder.decode(""),
                loader);
        this.listClass = HookUtils.findClass(
                StringDecoder.decode(""),
                loader);
        this.listenerClass = HookUtils.findClass(
                StringDecoder.decode(""),
                loader);
        this.changeListenerClass = HookUtils.findClass(
                StringDecoder.decode(""),
                loader);
        // Order matters: buildPreferences creates scriptList, which reloadPreferences then clears
        // and fills.
        this.buildPreferences();
        this.reloadPreferences();
    }

    private void buildPreferences() {
        activity.setTitle(StringDecoder.decode(""));
        // Clears the root both before and after the reflective call on the manager, so the screen
        // is empty after that call before entries are added.
        rootPreference.removeAll();
        HookUtils.callMethod(preferenceManager, StringDecoder.decode(""), StringDecoder.decode(""));
        rootPreference.removeAll();

        rootPreference.addPreference(new Preference(this, actionClass)
                .setTitle(StringDecoder.decode(""))
                .setOnClickListener(new RunScriptListener(this))
        );

        rootPreference.addPreference(new Preference(this, actionClass)
                .setTitle(StringDecoder.decode(""))
                .setOnClickListener(new EditScriptListener(this))
        );

        rootPreference.addPreference(new Preference(this, actionClass)
                .setTitle(StringDecoder.decode(""))
                .setOnClickListener(new DeleteScriptListener(this))
        );

        // scriptList carries a decoded key and is the parent of every script row.
        scriptList =
                new Preference(this, listClass)
                        .setTitle(StringDecoder.decode(""))
                        .setKey(StringDecoder.decode(""));
        rootPreference.addPreference(scriptList);

    }

    /**
     * Makes one script row keyed by module id. An empty title in the JSON falls back to a decoded
     * default, changes go to the shared cache-clearing listener, and clicks open this page's
     * editor dialog. The row is appended to scriptList and returned so callers can chain calls on
     * it.
     */
    private Preference createPreference(String key, JSONObject data, Object defaultValue) {
        String title = data.optString(StringDecoder.decode(""));
        Preference preference = new Preference(this, itemClass)
                .setTitle(TextUtils.isEmpty(title) ? StringDecoder.decode("") : title)
                .setKey(key).setJson(data).setDefaultValue(defaultValue)
                .setOnChangeListener(DefaultPreferenceChangeListener.INSTANCE)
                .setOnClickListener(this);
        scriptList.addPreference(preference);

        return preference;
    }

    /**
     * Same effect as DefaultPreferenceChangeListener: clears the module cache and accepts the
     * value.
     */
    public static boolean onPreferenceChanged(Preference preference, Object newValue) {
        ModuleStorage.clearCache();
        return true;
    }

    private boolean onAddClick(Preference preference) {
        createScript();
        return false;
    }

    public boolean onCreateClick(Preference preference) {
        createScript();
        return false;
    }

    /**
     * Rebuilds the list from scratch: existing rows are removed first so modules are not
     * duplicated, and a null map from reloadModules leaves the list empty.
     */
    private void reloadPreferences() {
        scriptList.removeAll();
        Map<String, JSONObject> modules = ModuleStorage.reloadModules();
        if (modules != null) {
            for (Map.Entry<String, JSONObject> entry : modules.entrySet()) {
                addPreference(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Static accessors that return this instance's private fields to callers outside the class.
     */
    public static Activity getActivity(ScriptManagerPage instance) {
        return instance.activity;
    }

    /**
     * Creates a new module whose id is a decoded prefix plus the hash code of the freshly created
     * JSONObject. The id is stored in the JSON under a decoded key and enabled in the manager's
     * SharedPreferences before any directory exists, so that entry stays set even when the method
     * then returns early. It returns early if the directory already exists or cannot be made.
     */
    private void createScript() {
        JSONObject data;
        String id;
        File moduleDirectory;
        try {
            data = new JSONObject();
            id = StringDecoder.decode("") + data.hashCode();
            data.put(StringDecoder.decode(""), id);

            ((SharedPreferences) HookUtils.callMethod(preferenceManager, StringDecoder.decode(""))).edit()
                    .putBoolean(id, true).apply();
            moduleDirectory = new File(ModuleStorage.getModuleDir(), id);
            if (moduleDirectory.exists())
                return;
            if (!moduleDirectory.mkdirs())
                return;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Writes the metadata indented by 4 spaces and an empty script file under decoded
            // names, then adds the row and clicks it so the editor opens on the new module;
            // failures are printed and shown as a toast with a decoded prefix.
            ModuleStorage.writeFile(new File(moduleDirectory, StringDecoder.decode("")), data.toString(4));
            ModuleStorage.writeFile(new File(moduleDirectory, StringDecoder.decode("")), "");
            addPreference(id, data).performClick();
        } catch (Exception e) {
            e.printStackTrace();
            ModuleStorage.showToastOnUiThread(StringDecoder.decode("") + e.getMessage());
        }
    }

    private boolean onSetupClick(Preference preference) {
        createDefaultScripts();
        return false;
    }

    public static Class getListenerClass(ScriptManagerPage instance) {
        return instance.listenerClass;
    }

    public static ClassLoader getClassLoader(ScriptManagerPage instance) {
        return instance.classLoader;
    }

    /**
     * Deletes the module entry named by the row key; the editor is dismissed and the list rebuilt
     * only if deletion succeeds, so a failed delete leaves both unchanged.
     */
    private void onDeleteConfirmed(Preference preference,
                                   AlertDialog dialog, DialogInterface dialogInterface,
                                   int which) {
        if (FileOperations.delete(new File(ModuleStorage.getModuleDir(), preference.getKey()))) {
            dialog.dismiss();
            reloadPreferences();
        }
    }

    public static Class getChangeListenerClass(ScriptManagerPage instance) {
        return instance.changeListenerClass;
    }

    /**
     * Copies the title, enabled state and description into the row's JSON, then has
     * Preference.saveScript persist the edited text. The list is rebuilt and the dialog closed
     * only if none of these steps throws; otherwise the dialog stays open and the message is shown
     * as a toast.
     */
    private void saveScript(Preference preference, EditText titleInput, ToggleRow enabledToggle, EditText descriptionInput, EditText scriptEditor,
                            AlertDialog dialog, View view) {
        try {
            preference.getJson().put(StringDecoder.decode(""), titleInput.getText().toString());
            preference.getJson().put(StringDecoder.decode(""), enabledToggle.isChecked());
            preference.getJson().put(StringDecoder.decode(""), descriptionInput.getText().toString());
            preference.saveScript(scriptEditor.getText().toString());
            reloadPreferences();
            dialog.dismiss();
        } catch (Exception e) {
            ModuleStorage.showToastOnUiThread(StringDecoder.decode("") + e.getMessage());
        }
    }

    /**
     * Confirmation dialog shown over the editor. The negative button has no listener and only
     * closes the confirmation; the positive one passes the editor dialog along so it is dismissed
     * after a successful delete.
     */
    private void showDeleteDialog(Preference preference, AlertDialog dialog, View view) {
        new AlertDialog.Builder(activity)
                .setMessage(StringDecoder.decode(""))
                .setTitle(StringDecoder.decode(""))
                .setPositiveButton(StringDecoder.decode(""), (dialogInterface, which) -> onDeleteConfirmed(preference, dialog, dialogInterface, which))
                .setNegativeButton(StringDecoder.decode(""), null)
                .create()
                .show();
    }

    /**
     * Installs two bundled modules, each under a fixed decoded id. A directory is made only when
     * absent and mkdirs succeeds; it then receives a JSON config indented by 2 spaces holding the
     * id, two decoded strings and a true flag, plus a script copied from an app asset. The id is
     * also enabled in the settings preferences. Existing directories are left untouched, and an
     * exception in one module is printed without stopping the other. The list is rebuilt at the
     * end in every case.
     */
    private void createDefaultScripts() {
        String firstId = StringDecoder.decode("");
        File dir = new File(ModuleStorage.getModuleDir(), firstId);
        if (!dir.exists() && dir.mkdirs()) {
            try {
                JSONObject config = new JSONObject()
                        .put(StringDecoder.decode(""), firstId)
                        .put(StringDecoder.decode(""), StringDecoder.decode(""))
                        .put(StringDecoder.decode(""), StringDecoder.decode(""))
                        .put(StringDecoder.decode(""), true);
                ModuleStorage.writeFile(new File(dir, StringDecoder.decode("")), config.toString(2));
                ModuleStorage.writeFile(new File(dir, StringDecoder.decode("")), ModuleStorage.readAsset(AssetSource.getContext(), StringDecoder.decode("")));
                ModuleStorage.getSettingsPrefs().edit().putBoolean(firstId, true).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String id = StringDecoder.decode("");
        File dir2 = new File(ModuleStorage.getModuleDir(), id);
        if (!dir2.exists() && dir2.mkdirs()) {
            try {
                JSONObject cfgJson = new JSONObject()
                        .put(StringDecoder.decode(""), id)
                        .put(StringDecoder.decode(""),
                                StringDecoder.decode(""))
                        .put(StringDecoder.decode(""), StringDecoder.decode(""))
                        .put(StringDecoder.decode(""), true);

                ModuleStorage.writeFile(
                        new File(dir2, StringDecoder.decode("")),
                        cfgJson.toString(2)
                );
                String script = ModuleStorage.readAsset(
                        AssetSource.getContext(),
                        StringDecoder.decode(""));

                ModuleStorage.writeFile(new File(dir2, StringDecoder.decode("")), script);
                ModuleStorage.getSettingsPrefs()
                        .edit()
                        .putBoolean(id, true)
                        .apply();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        reloadPreferences();
    }

    private boolean onLaunchClick(Preference preference) {
        launchUrl(StringDecoder.decode(""));
        return false;
    }

    /**
     * Starts a host activity class found by decoded name from the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK. The intent carries a decoded action and the given URL parsed as a
     * Uri.
     */
    public void launchUrl(String url) {
        Class activityClass = HookUtils.findClass(
                StringDecoder.decode(""), classLoader);
        Intent intent = new Intent(AndroidAppHelper.currentApplication(),
                activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(StringDecoder.decode("")
                ).setData(
                        Uri.parse(url).
                                buildUpon().
                                build()
                );
        AndroidAppHelper.currentApplication().startActivity(intent);
    }

    private Preference addPreference(String key, JSONObject data) {
        return createPreference(key, data, false);
    }

    /**
     * Scales by the display density and rounds; for example, 12 dp at density 2.75 gives 33 px.
     */
    public int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @SuppressLint("")
    @Override
    public boolean onPreferenceClick(Preference preference) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText nameField = new EditText(activity);
        nameField.setSingleLine(true);
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        nameField.setText(preference.getJson().optString(StringDecoder.decode(""), ""));
        nameField.setHint(StringDecoder.decode(""));
        EditText descField = new EditText(activity);
        descField.setSingleLine(true);
        descField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // A missing description falls back to a decoded default; a missing enabled flag reads as
        // false.
        descField.setText(preference.getJson().optString(StringDecoder.decode(""), StringDecoder.decode("")));
        descField.setHint(StringDecoder.decode(""));
        ToggleRow swRow = new ToggleRow(this);
        swRow.setChecked(preference.getJson().optBoolean(StringDecoder.decode(""), false));
        swRow.setLabel(StringDecoder.decode(""));
        EditText codeField = new EditText(activity);
        codeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        codeField.setTypeface(null, Typeface.NORMAL);
        codeField.setInputType(EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE);
        codeField.setMinLines(1);
        codeField.setSingleLine(false);
        codeField.setText(ModuleStorage.readFile(new File(ModuleStorage.getModuleDir(), preference.getKey() + File.separator + StringDecoder.decode(""))));
        codeField.setHint(StringDecoder.decode(""));
        codeField.setHorizontallyScrolling(true);

        // lp is shared by the three text fields, giving 12 dp margins on the left, top and right
        // and none below; the toggle row uses lp2, with only a top margin, so it spans edge to
        // edge.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        int m = dpToPx(12);
        lp.setMargins(m, m, m, 0);

        layout.addView(nameField, lp);
        layout.addView(descField, lp);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp2.setMargins(0, m, 0, 0);
        layout.addView(swRow.getRoot(), lp2);

        layout.addView(codeField, lp);
        // Buttons are created with null listeners and wired after show(), because getButton
        // returns them only once the dialog is shown. Listeners set directly on the buttons stop
        // the automatic dismiss, so saveScript and the delete flow decide when to close. The
        // negative button closes without saving, and setCancelable(false) blocks back presses and
        // outside taps.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .setTitle(StringDecoder.decode(""))
                .setPositiveButton(StringDecoder.decode(""), null)
                .setNegativeButton(StringDecoder.decode(""), null)
                .setNeutralButton(StringDecoder.decode(""), null)
                .create();
        dialog.show();
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(view ->
                            saveScript(preference, nameField, swRow, descField,
                                    codeField, dialog, view));


            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                    .setOnClickListener(view -> showDeleteDialog(preference, dialog, view));

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * onOpenClick and onDefaultsClick forward to the private handlers and return false.
     */
    public boolean onOpenClick(Preference preference) {
        onLaunchClick(preference);
        return false;
    }

    public boolean onDefaultsClick(Preference preference) {
        createDefaultScripts();
        return false;
    }
}
