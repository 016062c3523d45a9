/*
 * Enumerates the supported hardware platforms, each with a PB_RUNTIME_HARDWARE_ name returned by
 * toString and an id equal to its position. It offers lookups by id or string through PbIdEnums, a
 * short lower-case identifier with an exact lookup, and normalize into an immutable set.
 */
package de.galberex.pb.runtime;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum PbRuntimeHardware implements PbIdEnum {

    X32("PB_RUNTIME_HARDWARE_X32"),
    X64("PB_RUNTIME_HARDWARE_X64"),
    RPI2("PB_RUNTIME_HARDWARE_RPI2"),
    RPI3("PB_RUNTIME_HARDWARE_RPI3"),
    ARMHF("PB_RUNTIME_HARDWARE_ARMHF"),

    ARM64("PB_RUNTIME_HARDWARE_ARM64"),

    RISCV64("PB_RUNTIME_HARDWARE_RISCV64"),

    ;

    private final String name;
    private final long id;

    PbRuntimeHardware(String name) {
        this.name = name;
        // The id is the ordinal, so X32 is 0 and RISCV64 is 6. Adding or moving a constant
        // anywhere but the end shifts the ids of every constant after it.
        this.id = ordinal();
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<PbRuntimeHardware> fromId(long id) {
        return PbIdEnums.fromId(id, values());
    }


    public static PbRuntimeHardware fromIdOrThrow(long id) {
        return PbIdEnums.fromIdOrThrow(id, values());
    }


    public static PbOptional<PbRuntimeHardware> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }


    public static PbOptional<PbRuntimeHardware> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the short identifier, such as "x64" or "armhf": the name without its
     * PB_RUNTIME_HARDWARE_ prefix, in lower case.
     */
    public String getIdentifier() {
        return name.substring("PB_RUNTIME_HARDWARE_".length()).toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Matches the short identifier such as "x64" exactly and case-sensitively, unlike fromString
     * which goes through PbIdEnums.
     */
    public static PbOptional<PbRuntimeHardware> fromIdentifier(String value) {
        PbArguments.checkNotNull(value, "value");
        // Scans the constants in order, recomputing each identifier, so "X64" finds nothing
        // because the comparison is case-sensitive.
        for (final PbRuntimeHardware hardware : values()) {
            if (hardware.getIdentifier().equals(value)) {
                return PbOptional.of(hardware);
            }
        }
        return PbOptional.empty();
    }

    public static ImmutableSet<PbRuntimeHardware> normalize(Iterable<PbRuntimeHardware> values) {

        PbArguments.checkNotNull(values, "values");

        // HINWEIS: Eine immutableEnumSet wird in der Reihenfolge der Enum-Aufzaehlung sortiert
        return Sets.immutableEnumSet(values);
    }

}
