/*
 * Lists three session modes, each with a printable name and a numeric id derived from a bit
 * position. fromString parses a plain or optional string through PbIdEnums against all the
 * constants.
 */
package de.galberex.xzwo.recfile;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RecFileSessionMode implements PbIdEnum {
    ALL("RECFILE_SESSION_MODE_ALL", 0),
    SEND("RECFILE_SESSION_MODE_SEND", 1),
    RECEIVE("RECFILE_SESSION_MODE_RECEIVE", 2);

    private final String name;
    private final long id;

    /**
     * The id comes from PbIdEnumSets.id(bit), and the positions 0, 1 and 2 are distinct across the
     * constants.
     */
    private RecFileSessionMode(final String name, final int bit) {
        this.name = name;
        id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<RecFileSessionMode> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<RecFileSessionMode> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Guava's immutableEnumSet drops duplicates and orders the elements by declaration order.
     */
    public static ImmutableSet<RecFileSessionMode> normalize(final Iterable<RecFileSessionMode> values) {
        PbArguments.checkNotNull(values, "values");
        return Sets.immutableEnumSet(values);
    }
}
