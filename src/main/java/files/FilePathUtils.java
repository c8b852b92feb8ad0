/*
 * Checks, by string only, whether a path lies under a root folder and what part of it lies below;
 * nothing on disk is touched.
 */
package files;

public final class FilePathUtils {
    private FilePathUtils() {
    }

    /** True when path is root itself or lies inside it. */
    public static boolean isUnderRoot(String path, String root) {
        // The added "/" keeps "/data2" from counting as being inside "/data".
        String base = root.endsWith("/") ? root : root + "/";
        return path.equals(root) || path.startsWith(base);
    }

    /** The part of path below root, without a leading "/" ("" for root itself). */
    public static String getRelativePath(String path, String root) {
        if (!isUnderRoot(path, root)) {
            // A path outside root is returned unchanged.
            return path;
        }
        String rest = path.substring(root.length());
        return rest.startsWith("/") ? rest.substring(1) : rest;
    }
}
