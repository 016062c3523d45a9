/*
 * Enumerates the supported operating systems, each with a fixed id and a PB_RUNTIME_OS_ name that
 * toString returns. Lookups by id or string go through PbIdEnums, and normalize turns any
 * collection into an immutable set.
 */
package de.galberex.pb.runtime;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum PbRuntimeOs implements PbIdEnum {

    /**
     * Ids are given explicitly rather than taken from position, so moving a constant keeps its id.
     * RHEL_8 has 9, while MACOSX, declared after it, has 8.
     */
    WINDOWS("PB_RUNTIME_OS_WINDOWS", 0L),

    // Debian
    DEBIAN_9("PB_RUNTIME_OS_DEBIAN_9", 1L),
    DEBIAN_10("PB_RUNTIME_OS_DEBIAN_10", 2L),
    DEBIAN_11("PB_RUNTIME_OS_DEBIAN_11", 3L),
    DEBIAN_12("PB_RUNTIME_OS_DEBIAN_12", 4L),

    // Ubuntu
    UBUNTU_1804("PB_RUNTIME_OS_UBUNTU_1804", 5L),
    UBUNTU_2004("PB_RUNTIME_OS_UBUNTU_2004", 6L),
    UBUNTU_2204("PB_RUNTIME_OS_UBUNTU_2204", 7L),

    // RHEL
    RHEL_8("PB_RUNTIME_OS_RHEL_8", 9L),

    // MacOSX
    MACOSX("PB_RUNTIME_OS_MACOSX", 8L),

    ;

    private final String name;
    private final long id;

    PbRuntimeOs(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<PbRuntimeOs> fromId(long id) {
        return PbIdEnums.fromId(id, values());
    }


    public static PbRuntimeOs fromIdOrThrow(long id) {
        return PbIdEnums.fromIdOrThrow(id, values());
    }


    public static PbOptional<PbRuntimeOs> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }


    public static PbOptional<PbRuntimeOs> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * The set is ordered by declaration, not by id, so normalizing {MACOSX, RHEL_8} yields RHEL_8
     * then MACOSX, and duplicates collapse to one.
     */
    public static ImmutableSet<PbRuntimeOs> normalize(Iterable<PbRuntimeOs> values) {

        PbArguments.checkNotNull(values, "values");

        // HINWEIS: Eine immutableEnumSet wird in der Reihenfolge der Enum-Aufzaehlung sortiert
        return Sets.immutableEnumSet(values);
    }

}
