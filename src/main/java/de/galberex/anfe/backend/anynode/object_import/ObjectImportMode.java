/*
 * Lists the four import modes, each carrying the lowercase string that toString returns. Both
 * fromString overloads reject a null argument and then pass it, together with values(), to
 * Enums.fromString, which yields a PbOptional.
 */
package de.galberex.anfe.backend.anynode.object_import;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ObjectImportMode {

    CLONE("clone"),

    OVERRIDE("override"),

    CANCEL("cancel"),

    SKIP("skip")

    ;

    private final String name;

    private ObjectImportMode(String name) {
        PbArguments.checkNotNull(name, "name");
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<ObjectImportMode> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    public static PbOptional<ObjectImportMode> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

}
