package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.runtime.PbRuntimeProductCopyright;

/**
 * Denotes the copyright of a build product.
 */
public final class BuildProductCopyright implements Comparable<BuildProductCopyright> {

    /**
     * Creates a new instance from the given string.
     *
     * @param productCopyright the string that denotes the content of the new instance
     *
     * @return the new instance
     */
    public static BuildProductCopyright newInstance(final String productCopyright) {
        // Unchecked variant for callers whose input is known to be valid; the checked conversion
        // failure is kept as the cause.
        try {
            return fromStringOrFail(productCopyright);
        } catch (final BuildProductCopyrightInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Creates a new instance from the given string.
     *
     * @param productCopyright the string that denotes the content of the new instance
     *
     * @return the new instance, if the given string is a valid input for this conversion
     */
    public static PbOptional<BuildProductCopyright> fromString(final String productCopyright) {
        // A null string is rejected outright; only a non-null string that fails isOk gives an
        // empty result.
        PbArguments.checkNotNull(productCopyright, "productCopyright");
        if (isOk(productCopyright)) {
            return PbOptional.of(new BuildProductCopyright(productCopyright));
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the given optional string.
     *
     * @param productCopyright the optional string that denotes the content of the new instance
     *
     * @return the new instance, if the given optional string is a valid input for this conversion
     */
    public static PbOptional<BuildProductCopyright> fromString(final PbOptional<String> productCopyright) {
        // An absent optional gives an empty result rather than an exception; a present value
        // follows the same rules as the string overload.
        PbArguments.checkNotNull(productCopyright, "productCopyright");

        if (productCopyright.isPresent()) {
            return fromString(productCopyright.get());
        }

        return PbOptional.empty();
    }

    /**
     * Creates a new instance from the given string.
     *
     * @param productCopyright the string that denotes the content of the new instance
     *
     * @return the new instance, if the conversion was successful
     *
     * @throws BuildProductCopyrightInvalidException if the conversion failed
     */
    public static BuildProductCopyright fromStringOrFail(final String productCopyright)
          throws BuildProductCopyrightInvalidException {
        // Every instance passes through isOk, so a BuildProductCopyright always holds text that
        // PbRuntimeProductCopyright accepts.
        PbArguments.checkNotNull(productCopyright, "productCopyright");

        if (isOk(productCopyright)) {
            return new BuildProductCopyright(productCopyright);
        }

        throw BuildProductCopyrightInvalidException.newInstance(productCopyright);
    }

    /**
     * Checks whether the given string is a valid representation of the identifier for this type.
     *
     * @param productCopyright the string that denotes the content of the new instance
     *
     * @return {@code true} if the given string is a valid input for this conversion, otherwise {@code false}
     */
    public static boolean isOk(final String productCopyright) {
        return PbRuntimeProductCopyright.isOk(productCopyright);
    }

    private final String productCopyright;

    /**
     * Private so that no instance can skip the isOk check done by the factory methods.
     */
    private BuildProductCopyright(final String productCopyright) {
        this.productCopyright = productCopyright;
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        return productCopyright.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BuildProductCopyright)) {
            return false;
        }

        final BuildProductCopyright other = (BuildProductCopyright) obj;

        if (!productCopyright.equals(other.productCopyright)) {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        return productCopyright;
    }

    /** {@inheritDoc} */
    @Override
    public final int compareTo(final BuildProductCopyright other) {
        // Ordering is case-sensitive and by char value, matching String.compareTo.
        return productCopyright.compareTo(other.productCopyright);
    }

}
