/*
 * Parses one public.xml line into its type and name, and keeps the text on either side of the
 * name, so renaming an item rewrites only the characters of the name.
 */
package com.ixtetix.apkeditor.patch.resource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One {@code <public type=".." name=".." id=".."/>} line of res/values/public.xml. Only the name
 * may be changed; toString() gives the line back with the current name.
 */
public class ResourceItem {
    /**
     * Both patterns need whitespace before the attribute, so text such as "xtype=" inside another
     * attribute is not matched.
     */
    private static final Pattern TYPE = Pattern.compile("\\stype=\"([^\"]*)\"");
    private static final Pattern NAME = Pattern.compile("\\sname=\"([^\"]*)\"");

    public String type;
    public String name;
    private final String before;
    private final String after;

    private ResourceItem(String type, String name, String before, String after) {
        this.type = type;
        this.name = name;
        this.before = before;
        this.after = after;
    }

    /**
     * Returns null when the line is not a public element with a type and a name.
     */
    public static ResourceItem parseFrom(String line) {
        if (!line.trim().startsWith("<public ")) {
            return null;
        }
        Matcher type = TYPE.matcher(line);
        Matcher name = NAME.matcher(line);
        if (!type.find() || !name.find()) {
            return null;
        }
        // before ends just after the opening quote of name, and after starts at its closing quote;
        // for example, with <public type="id" name="a" id="1"/>, setting name to "b" makes
        // toString give <public type="id" name="b" id="1"/>.
        return new ResourceItem(type.group(1), name.group(1),
                line.substring(0, name.start(1)), line.substring(name.end(1)));
    }

    @Override
    public String toString() {
        return before + name + after;
    }
}
