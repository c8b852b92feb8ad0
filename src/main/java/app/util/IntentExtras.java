package app.util;

import android.content.Intent;

public final class IntentExtras {
    private IntentExtras() {
    }

    public static String getString(Intent intent, String key) {
        return intent.getStringExtra(key);
    }

    public static void putString(Intent intent, String key, String value) {
        intent.putExtra(key, value);
    }
}
