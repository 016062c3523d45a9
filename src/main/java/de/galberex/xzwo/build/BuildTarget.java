/*
 * Describes an immutable build target as an OS, hardware, variant and cross-compile flag, and
 * decides which combinations are allowed. Every public factory runs isOk before the private
 * constructor, which does not check the combination itself. fromValues wraps the result in an
 * optional, fromValuesOrFail throws the checked BuildTargetInvalidException, and newInstance turns
 * that into an IllegalArgumentException. store() writes the four fields under fixed addresses.
 * toString prints that store, and equals and hashCode use the same four fields.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.runtime.PbRuntimeHardware;
import de.galberex.pb.runtime.PbRuntimeOs;
import de.galberex.pb.runtime.PbRuntimeVariant;

public final class BuildTarget {
    /**
     * For callers that treat an invalid combination as a programming error; the checked exception
     * is kept as the cause of the IllegalArgumentException.
     */
    public static BuildTarget newInstance(final PbRuntimeOs os, final PbRuntimeHardware hardware, final PbRuntimeVariant variant, final boolean cross) {
        try {
            return BuildTarget.fromValuesOrFail(os, hardware, variant, cross);
        } catch (final BuildTargetInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns an empty optional instead of throwing when isOk rejects the combination; null os,
     * hardware or variant are still rejected by the argument checks.
     */
    public static PbOptional<BuildTarget> fromValues(final PbRuntimeOs os, final PbRuntimeHardware hardware, final PbRuntimeVariant variant, final boolean cross) {
        PbArguments.checkNotNull(os, "os");
        PbArguments.checkNotNull(hardware, "hardware");
        PbArguments.checkNotNull(variant, "variant");
        if (BuildTarget.isOk(os, hardware, variant, cross)) {
            return PbOptional.of(new BuildTarget(os, hardware, variant, cross));
        } else {
            return PbOptional.empty();
        }
    }

    public static BuildTarget fromValuesOrFail(final PbRuntimeOs os, final PbRuntimeHardware hardware, final PbRuntimeVariant variant, final boolean cross) throws BuildTargetInvalidException {
        PbArguments.checkNotNull(os, "os");
        PbArguments.checkNotNull(hardware, "hardware");
        PbArguments.checkNotNull(variant, "variant");
        if (BuildTarget.isOk(os, hardware, variant, cross)) {
            return new BuildTarget(os, hardware, variant, cross);
        } else {
            throw BuildTargetInvalidException.newInstance(
                os, hardware, variant, cross
            );
        }
    }

    /**
     * Non-cross targets only need PbRuntimeOs.isSupportsHardware to accept the pair. Cross targets
     * are further limited to Debian 9 to 12, each with its own hardware list. Every other listed
     * OS returns false. An OS constant with no case reaches default and throws
     * UnimplementedEnumError, so a newly added OS fails here until a case is written. Example:
     * DEBIAN_12 with RISCV64 and cross set passes the switch, while DEBIAN_11 with RISCV64 falls
     * to default and returns false.
     */
    public static boolean isOk(final  PbRuntimeOs os, final PbRuntimeHardware hardware, final PbRuntimeVariant variant, final boolean cross) {
        PbArguments.checkNotNull(os, "os");
        PbArguments.checkNotNull(hardware, "hardware");
        PbArguments.checkNotNull(variant, "variant");
        if (!PbRuntimeOs.isSupportsHardware(os, hardware)) {
            return false;
        }
        if (cross) {
            switch (os) {
                case WINDOWS:
                    return false;
                case DEBIAN_9:
                case DEBIAN_10:
                // Debian 9, 10 and 11 share one hardware list, which is the Debian 12 list without
                // RISCV64.
                case DEBIAN_11: {
                    switch (hardware) {
                        case X32:
                        case X64:
                        case RPI2:
                        case RPI3:
                        case ARMHF:
                        case ARM64:
                            break;
                        default:
                            return false;
                    }
                    break;
                }
                case DEBIAN_12: {
                    switch (hardware) {
                        case X32:
                        case X64:
                        case RPI2:
                        case RPI3:
                        case ARMHF:
                        case ARM64:
                        case RISCV64:
                            break;
                        default:
                            return false;
                    }
                    break;
                }
                case UBUNTU_1804:
                    return false;
                case UBUNTU_2004:
                    return false;
                case UBUNTU_2204:
                    return false;
                case RHEL_8:
                    return false;
                case RHEL_9:
                    return false;
                case MACOSX:
                    return false;
                default:
                    throw new UnimplementedEnumError(os);
            }
        }
        return true;
    }

    private final PbRuntimeOs os;
    private final PbRuntimeHardware hardware;
    private final PbRuntimeVariant variant;
    private final boolean cross;
    /**
     * Cached hash code; 0 means not yet computed, so a target whose hash really is 0 recomputes it
     * on every call.
     */
    private int hash;

    private BuildTarget(final PbRuntimeOs os, final PbRuntimeHardware hardware, final PbRuntimeVariant variant, final boolean cross) {
        PbArguments.checkNotNull(os, "os");
        PbArguments.checkNotNull(hardware, "hardware");
        PbArguments.checkNotNull(variant, "variant");
        this.os = os;
        this.hardware = hardware;
        this.variant = variant;
        this.cross = cross;
    }

    public PbRuntimeOs getOs() {
        return this.os;
    }

    public PbRuntimeHardware getHardware() {
        return this.hardware;
    }

    public PbRuntimeVariant getVariant() {
        return this.variant;
    }

    public boolean isCross() {
        return this.cross;
    }

    /**
     * Builds a new store on each call with all four entries, including cross when it is false;
     * toString depends on this.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.OS.getAddress(), this.os);
        storeBuilder.setValue(Values.HARDWARE.getAddress(), this.hardware);
        storeBuilder.setValue(Values.VARIANT.getAddress(), this.variant);
        storeBuilder.setValueBool(Values.CROSS.getAddress(), this.cross);
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // Returns the cached value when set, otherwise folds the fields with the 31-multiplier
        // scheme. For example, cross adds Boolean.hashCode, which is 1231 for true and 1237 for
        // false. The enum fields use identity-based hash codes, so the result can differ between
        // runs and should not be persisted.
        int hash = this.hash;
        if (hash != 0) {
            return hash;
        }
        final int prime = 31;
        hash = 1;
        hash = prime * hash + this.os.hashCode();
        hash = prime * hash + this.hardware.hashCode();
        hash = prime * hash + this.variant.hashCode();
        hash = prime * hash + Boolean.hashCode(this.cross);
        this.hash = hash;
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuildTarget)) {
            return false;
        }
        final BuildTarget other = (BuildTarget) obj;
        // Shortcut only when both sides have already cached a hash: different hashes prove
        // inequality, while equal hashes still fall through to the field checks.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.os.equals(other.os)) {
            return false;
        }
        if (!this.hardware.equals(other.hardware)) {
            return false;
        }
        if (!this.variant.equals(other.variant)) {
            return false;
        }
        if (this.cross != other.cross) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    /**
     * Store addresses for the four fields; changing these strings changes the keys written by
     * store() and shown by toString.
     */
    private enum Values implements PbStoreField {
        OS("os"),
        HARDWARE("hardware"),
        VARIANT("variant"),
        CROSS("cross");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
