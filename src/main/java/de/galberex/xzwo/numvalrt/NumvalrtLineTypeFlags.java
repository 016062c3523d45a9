/*
 * Declares eight line type flags, each with a prefixed text and an id from PbIdEnumSets.id of an
 * explicit index 0 to 7. Helpers parse one flag from text or collapse several into an immutable
 * enum set.
 */
package de.galberex.xzwo.numvalrt;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum NumvalrtLineTypeFlags implements PbIdEnum {
    LAND_LINE        ("NUMVALRT_LINE_TYPE_FLAG_LAND_LINE",         0),
    MOBILE           ("NUMVALRT_LINE_TYPE_FLAG_MOBILE",            1),
    VOIP             ("NUMVALRT_LINE_TYPE_FLAG_VOIP",              2),
    SPECIAL_SERVICES ("NUMVALRT_LINE_TYPE_FLAG_SPECIAL_SERVICES",  3),
    TOLL_FREE        ("NUMVALRT_LINE_TYPE_FLAG_TOLL_FREE",         4),
    PREMIUM_RATE     ("NUMVALRT_LINE_TYPE_FLAG_PREMIUM_RATE",      5),
    SATELITE         ("NUMVALRT_LINE_TYPE_FLAG_SATELLITE",         6),
    PAGING           ("NUMVALRT_LINE_TYPE_FLAG_PAGING",            7);

    private final String name;
    /**
     * Holds the PbIdEnumSets.id value for this constant's index and is what id() returns. It is
     * the same kind of value the other enums here keep in a field named id.
     */
    private final long   flags;

    private NumvalrtLineTypeFlags(final String name, final int idx) {
        this.name  = name;
        this.flags = PbIdEnumSets.id(idx);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return flags;
    }

    public static PbOptional<NumvalrtLineTypeFlags> fromString(final String text) {
        return PbIdEnums.<NumvalrtLineTypeFlags>fromString(text, values());
    }
    /**
     * Accepts text wrapped in PbOptional and searches the same values() array as the plain text
     * overload.
     */
    public static PbOptional<NumvalrtLineTypeFlags> fromString(final PbOptional<String> id) {
        return PbIdEnums.<NumvalrtLineTypeFlags>fromString(id, values());
    }

    /**
     * Ordering follows declaration, so [PAGING, LAND_LINE, PAGING] normalizes to {LAND_LINE,
     * PAGING}, with each flag listed once.
     */
    public static ImmutableSet<NumvalrtLineTypeFlags> normalize(final Iterable<NumvalrtLineTypeFlags> numvalrt_line_types) {
        PbArguments.checkNotNull(numvalrt_line_types, "values");
        return Sets.immutableEnumSet(numvalrt_line_types);
    }

}
