/*
 * Immutable, and start and end are not checked. For example, (4, 7, "x") applied to "abcdefghi"
 * gives "abcdxhi".
 */
package app.patch;

/** A span [start, end) of a text to be replaced by a value. */
public final class Replacement {
    private final int start;
    private final int end;
    private final String value;

    public Replacement(int start, int end, String value) {
        this.start = start;
        this.end = end;
        this.value = value;
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }

    public String value() {
        return value;
    }
}
