package text;

public final class StringMatching {
    private StringMatching() {
    }

    /**
     * Whether s starts with prefix. Bit 2 of mask marks ignoreCase as not given: it then takes its
     * default, false. The last argument is unused.
     */
    public static boolean startsWith(String s, String prefix, boolean ignoreCase, int mask, Object unused) {
        if ((mask & 2) != 0) {
            ignoreCase = false;
        }
        return ignoreCase ? s.regionMatches(true, 0, prefix, 0, prefix.length()) : s.startsWith(prefix);
    }
}
