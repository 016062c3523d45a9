/*
 * Enumerates the six JSON value kinds, each carrying an upper-case name that toString returns and
 * a lower-case display name for readable messages; both fromString overloads hand their input and
 * all constants to Enums.fromString.
 */
package de.galberex.base;

public enum JsonType {

    //
    // Values
    //
    STRING("STRING", "string"), //
    NUMBER("NUMBER", "number"), //
    BOOLEAN("BOOLEAN", "boolean"), //
    OBJECT("OBJECT", "object"), //
    ARRAY("ARRAY", "array"), //
    NULL("NULL", "null"), //

    ;

    /**
     * Each name here is spelled like its constant, so toString gives the same text as name().
     */
    private final String name;

    private final String displayName;

    JsonType(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String asDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return name;
    }

    public static Optional<JsonType> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static Optional<JsonType> fromString(Optional<String> value) {
        return Enums.fromString(value, values());
    }
}
