package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.runtime.PbRuntimeModuleName;

/**
 * Denotes a build part name.
 */
public final class BuildPartName implements Comparable<BuildPartName> {

    /**
     * Creates a new instance from the given string.
     *
     * @param partName the string that denotes the content of the new instance
     *
     * @return the new instance
     */
    public static BuildPartName newInstance(final String partName) {
        // Unchecked variant for callers whose input is known to be valid; the checked conversion
        // failure is kept as the cause.
        try {
            return fromStringOrFail(partName);
        } catch (final BuildPartNameInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Creates a new instance from the given string.
     *
     * @param partName the string that denotes the content of the new instance
     *
     * @return the new instance, if the given string is a valid input for this conversion
     */
    public static PbOptional<BuildPartName> fromString(final String partName) {
        // A null string is rejected outright; only a non-null string that fails isOk gives an
        // empty result.
        PbArguments.checkNotNull(partName, "partName");
        if (isOk(partName)) {
            return PbOptional.of(new BuildPartName(partName));
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the given optional string.
     *
     * @param partName the optional string that denotes the content of the new instance
     *
     * @return the new instance, if the given optional string is a valid input for this conversion
     */
    public static PbOptional<BuildPartName> fromString(final PbOptional<String> partName) {
        // An absent optional gives an empty result rather than an exception; a present value
        // follows the same rules as the string overload.
        PbArguments.checkNotNull(partName, "partName");

        if (partName.isPresent()) {
            return fromString(partName.get());
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the given string.
     *
     * @param partName the string that denotes the content of the new instance
     *
     * @return the new instance, if the conversion was successful
     *
     * @throws BuildPartNameInvalidException if the conversion failed
     */
    public static BuildPartName fromStringOrFail(final String partName) throws BuildPartNameInvalidException {
        // Every instance passes through isOk, so a BuildPartName always holds a string that
        // PbRuntimeModuleName accepts.
        PbArguments.checkNotNull(partName, "partName");

        if (isOk(partName)) {
            return new BuildPartName(partName);
        }

        throw BuildPartNameInvalidException.newInstance(partName);
    }

    /**
     * Checks whether the given string is a valid representation of the identifier for this type.
     *
     * @param partName the string that denotes the content of the new instance
     *
     * @return {@code true} if the given string is a valid input for this conversion, otherwise {@code false}
     */
    public static boolean isOk(final String partName) {
        // Part names follow the same rules as runtime module names.
        return PbRuntimeModuleName.isOk(partName);
    }

    private final String partName;

    /**
     * Private so that no instance can skip the isOk check done by the factory methods.
     */
    private BuildPartName(final String partName) {
        this.partName = partName;
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        return partName.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BuildPartName)) {
            return false;
        }

        final BuildPartName other = (BuildPartName) obj;

        if (!partName.equals(other.partName)) {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return partName;
    }

    /** {@inheritDoc} */
    @Override
    public final int compareTo(final BuildPartName other) {
        // Plain String ordering, so it is case-sensitive and by char value; this is the order
        // BuildPartNameSet keeps its elements in.
        return partName.compareTo(other.partName);
    }

}
