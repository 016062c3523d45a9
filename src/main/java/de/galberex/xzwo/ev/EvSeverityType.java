/*
 * Defines three severity levels as a PbIdEnum, matching EvSeverityFlag constant for constant but
 * with its own name prefix. Each id comes from PbIdEnumSets.id applied to a bit position. The
 * fromString overloads resolve text through PbIdEnums, and normalize turns an iterable into an
 * immutable enum set.
 */
package de.galberex.xzwo.ev;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum EvSeverityType implements PbIdEnum {

    ERROR("EV_SEVERITY_TYPE_ERROR", 0),
    WARNING("EV_SEVERITY_TYPE_WARNING", 1),
    INFORMATIONAL("EV_SEVERITY_TYPE_INFORMATIONAL", 2);

    private final String name;
    private final long id;

    private EvSeverityType(final String name, final int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return this.id;
    }

    public static PbOptional<EvSeverityType> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<EvSeverityType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static ImmutableSet<EvSeverityType> normalize(final Iterable<EvSeverityType> values) {
        checkNotNull(values, "values");
        // Duplicates collapse and order follows the declaration: for example, INFORMATIONAL, ERROR
        // becomes ERROR, INFORMATIONAL, and an empty input gives an empty set.
        return Sets.immutableEnumSet(values);
    }

}
