package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.runtime.PbRuntimeProductFriendlyName;

/**
 * Denotes the friendly name of a build product.
 */
public final class BuildProductFriendlyName implements Comparable<BuildProductFriendlyName> {

    /**
     * Creates a new instance from the given string.
     *
     * @param productFriendlyName the string that denotes the content of the new instance
     *
     * @return the new instance
     */
    public static BuildProductFriendlyName newInstance(final String productFriendlyName) {
        // Unchecked variant for callers whose input is known to be valid; the checked conversion
        // failure is kept as the cause.
        try {
            return fromStringOrFail(productFriendlyName);
        } catch (final BuildProductFriendlyNameInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Creates a new instance from the given string.
     *
     * @param productFriendlyName the string that denotes the content of the new instance
     *
     * @return the new instance, if the given string is a valid input for this conversion
     */
    public static PbOptional<BuildProductFriendlyName> fromString(final String productFriendlyName) {
        // A null string is rejected outright; only a non-null string that fails isOk gives an
        // empty result.
        PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");
        if (isOk(productFriendlyName)) {
            return PbOptional.of(new BuildProductFriendlyName(productFriendlyName));
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the given optional string.
     *
     * @param productFriendlyName the optional string that denotes the content of the new instance
     *
     * @return the new instance, if the given optional string is a valid input for this conversion
     */
    public static PbOptional<BuildProductFriendlyName> fromString(
          final PbOptional<String> productFriendlyName) {
        // An absent optional gives an empty result rather than an exception; a present value
        // follows the same rules as the string overload.
        PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

        if (productFriendlyName.isPresent()) {
            return fromString(productFriendlyName.get());
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the given string.
     *
     * @param productFriendlyName the string that denotes the content of the new instance
     *
     * @return the new instance, if the conversion was successful
     *
     * @throws BuildProductFriendlyNameInvalidException if the conversion failed
     */
    public static BuildProductFriendlyName fromStringOrFail(final String productFriendlyName)
          throws BuildProductFriendlyNameInvalidException {
        // Every instance passes through isOk, so a BuildProductFriendlyName always holds a string
        // that PbRuntimeProductFriendlyName accepts.
        PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

        if (isOk(productFriendlyName)) {
            return new BuildProductFriendlyName(productFriendlyName);
        }

        throw BuildProductFriendlyNameInvalidException.newInstance(productFriendlyName);
    }

    /**
     * Converts the given optional string to a value of this type.
     *
     * @param productFriendlyName the optional value
     *
     * @return the converted value
     *
     * @throws BuildProductFriendlyNameInvalidException if the conversion fails
     */
    public static PbOptional<BuildProductFriendlyName> fromStringOrFail(
          final PbOptional<String> productFriendlyName)
          throws BuildProductFriendlyNameInvalidException {
        // The optional itself must not be null, even when it is empty.
        PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

        // An absent value is not an error: the result is empty. Only a present but invalid value
        // throws, whereas fromString gives an empty result in that case.
        if (!productFriendlyName.isPresent()) {
            return PbOptional.empty();
        }

        return PbOptional.of(fromStringOrFail(productFriendlyName.get()));
    }

    /**
     * Checks whether the given string is a valid representation of the identifier for this type.
     *
     * @param productFriendlyName the string that denotes the content of the new instance
     *
     * @return {@code true} if the given string is a valid input for this conversion, otherwise {@code false}
     */
    public static boolean isOk(final String productFriendlyName) {
        // Validation is left entirely to the runtime friendly-name rules.
        return PbRuntimeProductFriendlyName.isOk(productFriendlyName);
    }

    private final String productFriendlyName;

    /**
     * Private so that no instance can skip the isOk check done by the factory methods.
     */
    private BuildProductFriendlyName(final String productFriendlyName) {
        this.productFriendlyName = productFriendlyName;
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        return productFriendlyName.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BuildProductFriendlyName)) {
            return false;
        }

        final BuildProductFriendlyName other = (BuildProductFriendlyName) obj;

        if (!productFriendlyName.equals(other.productFriendlyName)) {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return productFriendlyName;
    }

    /** {@inheritDoc} */
    @Override
    public final int compareTo(final BuildProductFriendlyName other) {
        // Ordering is case-sensitive and by char value, matching String.compareTo.
        return productFriendlyName.compareTo(other.productFriendlyName);
    }

}
