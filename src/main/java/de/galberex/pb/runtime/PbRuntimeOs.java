/*
 * Enumerates the runtime operating systems, each carrying a constant-style name returned by
 * toString, a numeric id and a short lowercase identifier. Lookups by id or string hand values()
 * to PbIdEnums, while fromIdentifier scans values() itself and matches the identifier field.
 * isSupportsHardware maps each OS to the hardware kinds it accepts, and normalize turns any
 * iterable of constants into an immutable set. Every field is final and set once per constant, so
 * no call order matters.
 */
package de.galberex.pb.runtime;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;

/**
 * Supported runtime operating systems; the numeric id and identifier are each expected to be
 * unique, since lookups return the first match.
 */
public enum PbRuntimeOs implements PbIdEnum {
    /**
     * Ids here run 0 to 10 in declaration order; a new constant needs an id and identifier not
     * used by any other constant.
     */
    WINDOWS("PB_RUNTIME_OS_WINDOWS", 0, "windows"),
    DEBIAN_9("PB_RUNTIME_OS_DEBIAN_9", 1, "debian9"),
    DEBIAN_10("PB_RUNTIME_OS_DEBIAN_10", 2, "debian10"),
    DEBIAN_11("PB_RUNTIME_OS_DEBIAN_11", 3, "debian11"),
    DEBIAN_12("PB_RUNTIME_OS_DEBIAN_12", 4, "debian12"),
    UBUNTU_1804("PB_RUNTIME_OS_UBUNTU_1804", 5, "ubuntu1804"),
    UBUNTU_2004("PB_RUNTIME_OS_UBUNTU_2004", 6, "ubuntu2004"),
    UBUNTU_2204("PB_RUNTIME_OS_UBUNTU_2204", 7, "ubuntu2204"),
    RHEL_8("PB_RUNTIME_OS_RHEL_8", 8, "rhel8"),
    RHEL_9("PB_RUNTIME_OS_RHEL_9", 9, "rhel9"),
    MACOSX("PB_RUNTIME_OS_MACOSX", 10, "macosx");

    /**
     * name feeds toString and identifier feeds fromIdentifier; both are fixed by the constructor.
     */
    private final String name;
    private final long id;
    private final String identifier;

    /**
     * Returns whether the given hardware is supported on this OS. Adding a constant requires a
     * case here, or the default throws PbUnimplementedEnumError.
     */
    public static boolean isSupportsHardware(PbRuntimeOs os, PbRuntimeHardware hw) {
        PbArguments.checkNotNull(os, "os");
        PbArguments.checkNotNull(hw, "hw");
        // All eleven constants have a case below, so the default arm is reached only by a constant
        // added without one.
        switch (os) {
            case WINDOWS:
                return hw == PbRuntimeHardware.X32 || hw == PbRuntimeHardware.X64;
            case DEBIAN_9:
            case DEBIAN_10:
            case DEBIAN_11:
                // For example, isSupportsHardware(DEBIAN_10, RISCV64) returns false here, while
                // the same hardware on DEBIAN_12 returns true.
                return hw == PbRuntimeHardware.X32
                        || hw == PbRuntimeHardware.X64
                        || hw == PbRuntimeHardware.RPI2
                        || hw == PbRuntimeHardware.RPI3
                        || hw == PbRuntimeHardware.ARMHF
                        || hw == PbRuntimeHardware.ARM64;
            // Debian 12 is the only release here that also supports RISCV64.
            case DEBIAN_12:
                return hw == PbRuntimeHardware.X32
                        || hw == PbRuntimeHardware.X64
                        || hw == PbRuntimeHardware.RPI2
                        || hw == PbRuntimeHardware.RPI3
                        || hw == PbRuntimeHardware.ARMHF
                        || hw == PbRuntimeHardware.ARM64
                        || hw == PbRuntimeHardware.RISCV64;
            case UBUNTU_1804:
            case UBUNTU_2004:
            case UBUNTU_2204:
                return hw == PbRuntimeHardware.X32 || hw == PbRuntimeHardware.X64;
            case RHEL_8:
            case RHEL_9:
                // RHEL releases accept X64 alone, so X32 yields false even though Windows and
                // Ubuntu accept it.
                return hw == PbRuntimeHardware.X64;
            // No hardware counts as supported on MACOSX, so this always returns false.
            case MACOSX:
                return false;
            default:
                throw new UnimplementedEnumError(os);
        }
    }

    private PbRuntimeOs(String name, long id, String identifier) {
        this.name = name;
        this.id = id;
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return this.id;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * Each lookup passes values(), a fresh array of the constants in declaration order, so callers
     * cannot alter what is searched.
     */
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
     * Matches the short identifier such as "debian12" exactly and case-sensitively, unlike
     * fromString which goes through PbIdEnums.
     */
    public static PbOptional<PbRuntimeOs> fromIdentifier(String value) {
        // Null is rejected before the loop rather than answered with empty. Matching uses equals
        // with no trimming, so "debian12" finds DEBIAN_12 but " debian12" or "Debian12" yields
        // empty.
        PbArguments.checkNotNull(value, "value");
        for (final PbRuntimeOs os : values()) {
            if (os.getIdentifier().equals(value)) {
                return PbOptional.of(os);
            }
        }
        return PbOptional.empty();
    }

    public static PbOptional<PbRuntimeOs> fromIdentifier(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        // An empty optional passes through unchanged; a present value goes to the String overload,
        // so PbOptional.of("rhel9") yields RHEL_9.
        if (!value.isPresent()) {
            return PbOptional.empty();
        } else {
            return PbRuntimeOs.fromIdentifier(value.get());
        }
    }

    /**
     * Collapses duplicates into an enum set ordered by declaration.
     */
    public static ImmutableSet<PbRuntimeOs> normalize(Iterable<PbRuntimeOs> values) {
        PbArguments.checkNotNull(values, "values");
        // For example, [RHEL_8, WINDOWS, RHEL_8] becomes {WINDOWS, RHEL_8}; a null element makes
        // the set construction throw.
        return Sets.immutableEnumSet(values);
    }

}
