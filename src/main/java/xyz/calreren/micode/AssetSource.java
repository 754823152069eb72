/*
 * Builds a Context for the module's own package from the host app's Application, so code running
 * inside the host can open the module's assets.
 */
package xyz.calreren.micode;

import android.app.AndroidAppHelper;
import android.content.Context;
import android.content.pm.PackageManager;

/** The module's own package, whose assets hold the default scripts. */
public final class AssetSource {
    public static Context getContext() throws PackageManager.NameNotFoundException {
        return AndroidAppHelper.currentApplication()
                .createPackageContext("xyz.calreren.micode", Context.CONTEXT_IGNORE_SECURITY);
    }
}
