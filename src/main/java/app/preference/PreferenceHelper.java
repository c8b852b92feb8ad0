/*
 * Writes one boolean into App.getPreferences() with apply(), which saves it in the background.
 */
package app.preference;

import android.content.Context;

import com.ixtetix.common.App;

public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    public static void putBoolean(Context context, String key, boolean value) {
        App.getPreferences().edit().putBoolean(key, value).apply();
    }
}
