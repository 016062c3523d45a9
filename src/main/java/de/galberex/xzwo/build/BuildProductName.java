package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.runtime.PbRuntimeProductName;

/**
 * Denotes the name of a build product.
 */
public final class BuildProductName implements Comparable<BuildProductName> {

    /**
     * Creates a new instance from the given string.
     *
     * @param productName the string that denotes the content of the new instance
     *
     * @return the new instance
     */
    public static BuildProductName newInstance(final String productName) {
        // Unchecked variant for callers whose input is known to be valid; the checked conversion
        // failure is kept as the cause.
        try {
            return fromStringOrFail(productName);
        } catch (final BuildProductNameInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Creates a new instance from the given string.
     *
     * @param productName the string that denotes the content of the new instance
     *
     * @return the new instance, if the given string is a valid input for this conversion
     */
    public static PbOptional<BuildProductName> fromString(final String productName) {
        // A null string is rejected outright; only a non-null string that fails isOk gives an
        // empty result.
        PbArguments.checkNotNull(productName, "productName");
        if (isOk(productName)) {
            return PbOptional.of(new BuildProductName(productName));
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the given optional string.
     *
     * @param productName the optional string that denotes the content of the new instance
     *
     * @return the new instance, if the given optional string is a valid input for this conversion
     */
    public static PbOptional<BuildProductName> fromString(final PbOptional<String> productName) {
        // An absent optional gives an empty result rather than an exception; a present value
        // follows the same rules as the string overload.
        PbArguments.checkNotNull(productName, "productName");

        if (productName.isPresent()) {
            return fromString(productName.get());
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the given string.
     *
     * @param productName the string that denotes the content of the new instance
     *
     * @return the new instance, if the conversion was successful
     *
     * @throws BuildProductNameInvalidException if the conversion failed
     */
    public static BuildProductName fromStringOrFail(final String productName)
          throws BuildProductNameInvalidException {
        // Every instance passes through isOk, so a BuildProductName always holds a string that
        // PbRuntimeProductName accepts.
        PbArguments.checkNotNull(productName, "productName");

        if (isOk(productName)) {
            return new BuildProductName(productName);
        }

        throw BuildProductNameInvalidException.newInstance(productName);
    }

    /**
     * Converts the given optional string to a value of this type.
     *
     * @param productName the optional value
     *
     * @return the converted value
     *
     * @throws BuildProductNameInvalidException if the conversion fails
     */
    public static PbOptional<BuildProductName> fromStringOrFail(final PbOptional<String> productName)
          throws BuildProductNameInvalidException {
        // The optional itself must not be null, even when it is empty.
        PbArguments.checkNotNull(productName, "productName");

        // An absent value is not an error: the result is empty. Only a present but invalid value
        // throws BuildProductNameInvalidException, whereas fromString gives an empty result in
        // that case.
        if (!productName.isPresent()) {
            return PbOptional.empty();
        }

        return PbOptional.of(fromStringOrFail(productName.get()));
    }

    /**
     * Checks whether the given string is a valid representation of the identifier for this type.
     *
     * @param productName the string that denotes the content of the new instance
     *
     * @return {@code true} if the given string is a valid input for this conversion, otherwise {@code false}
     */
    public static boolean isOk(final String productName) {
        // Validation is left entirely to the runtime product-name rules.
        return PbRuntimeProductName.isOk(productName);
    }

    private final String productName;

    /**
     * Private so that no instance can skip the isOk check done by the factory methods.
     */
    private BuildProductName(final String productName) {
        this.productName = productName;
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        return productName.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BuildProductName)) {
            return false;
        }

        final BuildProductName other = (BuildProductName) obj;

        if (!productName.equals(other.productName)) {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return productName;
    }

    /** {@inheritDoc} */
    @Override
    public final int compareTo(final BuildProductName other) {
        // Ordering is case-sensitive and by char value, matching String.compareTo.
        return productName.compareTo(other.productName);
    }

}
