/*
 * Wraps a checked product name of 1 to 32 ASCII letters, digits and single inner spaces. Every way
 * of creating one passes through isOk, and instances compare, hash and test equal by the exact
 * string.
 */
package de.galberex.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public class PbRuntimeProductFriendlyName implements Comparable<PbRuntimeProductFriendlyName> {

    private final String productFriendlyName;

    public static PbRuntimeProductFriendlyName newInstance(String productFriendlyName) {
        return new PbRuntimeProductFriendlyName(productFriendlyName);
    }

    /**
     * Returns empty rather than throwing for an invalid name, but a null string is still rejected
     * by checkNotNull.
     */
    public static PbOptional<PbRuntimeProductFriendlyName> fromString(String productFriendlyName) {

        PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

        if (isOk(productFriendlyName)) {
            return PbOptional.of(newInstance(productFriendlyName));
        }

        return PbOptional.empty();
    }

    public static PbOptional<PbRuntimeProductFriendlyName> fromString(PbOptional<String> productFriendlyName) {

        PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

        if (productFriendlyName.isPresent()) {
            return fromString(productFriendlyName.get());
        }

        return PbOptional.empty();
    }

    /**
     * Checked counterpart of fromString: an invalid name raises the exception built from the
     * rejected value.
     */
    public static PbRuntimeProductFriendlyName fromStringOrFail(String productFriendlyName)
            throws PbRuntimeProductFriendlyNameInvalidException {

        PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

        if (!isOk(productFriendlyName)) {
            throw PbRuntimeProductFriendlyNameInvalidException.newInstance(productFriendlyName);
        }

        return new PbRuntimeProductFriendlyName(productFriendlyName);
    }

    public static boolean isOk(String productFriendlyName) {

        PbArguments.checkNotNull(productFriendlyName, "productFriendlyName");

        if (0 == productFriendlyName.length()) {
            return false;
        }

        if (productFriendlyName.length() > 32) {
            return false;
        }

        // special is true at the start and after each space. That refuses a space at the start or
        // straight after another space, and the final check refuses a trailing space. "My App 2"
        // passes, while " App", "My  App" and "App " fail.
        boolean special = true;

        for (int i = 0; i < productFriendlyName.length(); i++) {

            char ch = productFriendlyName.charAt(i);

            if ((ch >= 'A') && (ch <= 'Z')) {
                special = false;
                continue;
            }

            if ((ch >= 'a') && (ch <= 'z')) {
                special = false;
                continue;
            }

            if ((ch >= '0') && (ch <= '9')) {
                special = false;
                continue;
            }

            if (ch == ' ') {

                if (special) {
                    return false;
                }

                special = true;

                continue;
            }

            // Any other character, including letters outside ASCII, rejects the whole name.
            return false;

        }

        if (special) {
            return false;
        }

        return true;

    }

    private PbRuntimeProductFriendlyName(String productFriendlyName) {

        // Because of this check, newInstance throws an unchecked IllegalArgumentException for bad
        // input, whereas fromStringOrFail throws a checked exception.
        if (!isOk(productFriendlyName)) {
            throw new IllegalArgumentException("Invalid product friendly name: " + productFriendlyName);
        }

        this.productFriendlyName = productFriendlyName;

    }


    @Override
    public int hashCode() {
        return productFriendlyName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PbRuntimeProductFriendlyName)) {
            return false;
        }

        PbRuntimeProductFriendlyName other = (PbRuntimeProductFriendlyName) obj;

        if (!productFriendlyName.equals(other.productFriendlyName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return productFriendlyName;
    }

    @Override
    public int compareTo(PbRuntimeProductFriendlyName other) {
        // Orders case-sensitively by UTF-16 code units, so "Zeta" sorts before "alpha", which
        // matches equals.
        return productFriendlyName.compareTo(other.productFriendlyName);
    }

}
