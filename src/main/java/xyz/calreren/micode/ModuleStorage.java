/*
 * Locates and reads the module's data in the host app: two private preference files, a scripts
 * folder under the host's files directory, and the module's assets. reloadModules lists each
 * script folder's config, while getEnabledScripts joins the manager page's switches with the
 * script text on disk and caches the result in a static list that clearCache drops. Text is UTF-8
 * throughout.
 */
package xyz.calreren.micode;

import android.app.AndroidAppHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The module's files and preferences inside the browser app. */
public final class ModuleStorage {
    /** The switched-on scripts' text, read once until clearCache() or reloadModules(). */
    private static List<String> enabledScripts;

    /** The module's own preferences, which pages use through the bridge. */
    public static SharedPreferences getModulePrefs() {
        return AndroidAppHelper.currentApplication().getSharedPreferences("micode", Context.MODE_PRIVATE);
    }

    /** The preferences of the script manager page: each script's switch under its id. */
    public static SharedPreferences getSettingsPrefs() {
        return AndroidAppHelper.currentApplication().getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
    }

    /** The scripts' folder: a folder per script, named by its id. */
    public static File getModuleDir() {
        // Under the host's internal files directory, so the scripts belong to the host app's data.
        return new File(AndroidAppHelper.currentApplication().getFilesDir(), "micode");
    }

    public static void showToastOnUiThread(String text) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(AndroidAppHelper.currentApplication(), text, Toast.LENGTH_SHORT).show());
    }

    public static void writeFile(File file, String text) throws IOException {
        // Creates or replaces the file, but throws when its folder doesn't exist yet.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The file's text, or empty where it can't be read. */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file reads as empty: getEnabledScripts then skips the script, and
            // reloadModules gets a config that fails to parse.
            return "";
        }
    }

    public static String readAsset(Context context, String name) throws IOException {
        // Throws IOException when no asset has that name; the stream is closed either way.
        try (InputStream in = context.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Each script's id to its config, for the folders whose config reads; null where there is no scripts' folder. */
    public static Map<String, JSONObject> reloadModules() {
        // The cache is dropped even when null is returned, so the next page load rereads switches
        // and files.
        clearCache();
        File[] folders = getModuleDir().listFiles();
        // listFiles gives null when the folder doesn't exist or isn't a folder; an existing but
        // empty folder yields an empty map instead.
        if (folders == null) {
            return null;
        }
        // Sorted by id, so iteration puts "a1" before "b2".
        Map<String, JSONObject> modules = new TreeMap<>();
        for (File folder : folders) {
            try {
                // A plain file in the scripts folder lands here too: its config path reads as
                // empty, fails to parse, and is skipped.
                modules.put(folder.getName(), new JSONObject(readFile(new File(folder, StringDecoder.decode("")))));
            } catch (JSONException e) {
                // a folder whose config doesn't read holds no script
            }
        }
        return modules;
    }

    /** The text of each script whose switch is on. */
    public static List<String> getEnabledScripts() {
        // Built once and reused for every page load until clearCache; an empty list is kept as
        // well, so nothing is reread while no script is on.
        if (enabledScripts == null) {
            enabledScripts = new ArrayList<>();
            for (Map.Entry<String, ?> entry : getSettingsPrefs().getAll().entrySet()) {
                // Only values stored as Boolean true count; false, or a key of any other type, is
                // passed over, and the order follows the preference map's iteration.
                if (Boolean.TRUE.equals(entry.getValue())) {
                    String text = readFile(new File(new File(getModuleDir(), entry.getKey()), StringDecoder.decode("")));
                    // A switched-on id whose script file is missing or empty is left out rather
                    // than evaluated.
                    if (!text.isEmpty()) {
                        enabledScripts.add(text);
                    }
                }
            }
        }
        return enabledScripts;
    }

    public static void clearCache() {
        enabledScripts = null;
    }
}
