package com.ixtetix.apkeditor.patch.interfaces;

import java.util.List;

/** What patch tasks and targets need from the running patch. */
public interface IPatchContext {
    /** The value of ${name}, or null when it has none. */
    String getVariableValue(String name);

    /** Reports an error given by a string resource and its format arguments. */
    void error(int resId, Object... args);

    /** The names of the patches of the script. */
    List<String> getPatchNames();

    /** The decode folder the patch works on (no trailing "/"). */
    String getDecodeRootPath();
}
