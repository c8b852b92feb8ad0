/*
 * Three implementations work on the decode folder: one exact path, wildcard paths, and manifest
 * class names.
 */
package app.patch;

/** One target of a patch: a set of candidate values (paths or class names). */
public interface Target {
    /** False when the target cannot be evaluated at all. */
    boolean isValid();

    /** True when the target has at least one candidate. */
    boolean isMatch();

    /** The next candidate, or null when there is none left. */
    String value();

    /**
     * In the implementations shown, the result does not depend on how many values value() has
     * already returned.
     */
    boolean matches(String value);
}
