/*
 * Value type for a runtime module name that has passed validation. The rules themselves are in
 * PbModuleName.isOk; this class only routes input through that check. The factories differ only in
 * how they report bad input: fromString returns an empty optional, fromStringOrFail throws the
 * checked PbRuntimeModuleInvalidException, and newInstance rethrows it as
 * IllegalArgumentException. Because the constructor is private, every instance holds a string that
 * passed isOk. Equality, hashing and ordering all use that string.
 */
package de.galberex.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbOptional;

public final class PbRuntimeModuleName implements Comparable<PbRuntimeModuleName> {
    private final String moduleName;

    /**
     * The checked exception becomes the cause of the unchecked one; a null argument still fails in
     * the null check inside fromStringOrFail.
     */
    public static PbRuntimeModuleName newInstance(String moduleName) {
        try {
            return fromStringOrFail(moduleName);
        } catch (PbRuntimeModuleInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PbOptional<PbRuntimeModuleName> fromString(String moduleName) {
        PbArguments.checkNotNull(moduleName, "moduleName");
        if (isOk(moduleName)) {
            return PbOptional.of(new PbRuntimeModuleName(moduleName));
        }
        return PbOptional.empty();
    }

    /**
     * An absent input and a present but invalid one both give an empty result, so callers cannot
     * tell them apart.
     */
    public static PbOptional<PbRuntimeModuleName> fromString(PbOptional<String> moduleName) {
        PbArguments.checkNotNull(moduleName, "moduleName");
        if (moduleName.isPresent()) {
            return PbRuntimeModuleName.fromString(moduleName.get());
        }
        return PbOptional.empty();
    }

    public static PbRuntimeModuleName fromStringOrFail(String moduleName)
            throws PbRuntimeModuleInvalidException {
        PbArguments.checkNotNull(moduleName, "moduleName");
        if (!isOk(moduleName)) {
            throw PbRuntimeModuleInvalidException.newInstance(moduleName);
        }
        return new PbRuntimeModuleName(moduleName);
    }

    public static boolean isOk(String moduleName) {
        return PbModuleName.isOk(moduleName);
    }

    /**
     * Reached only after isOk has accepted the value; no further check happens here.
     */
    private PbRuntimeModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public final int hashCode() {
        return this.moduleName.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbRuntimeModuleName)) {
            return false;
        }
        final PbRuntimeModuleName other = (PbRuntimeModuleName) obj;
        if (!this.moduleName.equals(other.moduleName)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return this.moduleName;
    }

    @Override
    public final int compareTo(PbRuntimeModuleName other) {
        // Uses String.compareTo, so ordering is case-sensitive by char value, putting "B" before
        // "a".
        return this.moduleName.compareTo(other.moduleName);
    }
}
