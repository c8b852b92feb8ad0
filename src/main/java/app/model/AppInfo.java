/*
 * Immutable holder: the label, package name and APK path are set once and exposed as public final
 * fields.
 */
package app.model;

/**
 * An installed app as the app list shows it, with the path of its APK to open it.
 */
public class AppInfo {
    public final String label;
    public final String packageName;
    public final String apkPath;

    public AppInfo(String label, String packageName, String apkPath) {
        this.label = label;
        this.packageName = packageName;
        this.apkPath = apkPath;
    }
}
