/*
 * Value type for a product name that has passed a strict character check. isOk accepts 1 to 32
 * chars drawn only from lowercase ASCII letters and digits. The factories report failure in three
 * ways: an empty optional, a checked PbRuntimeProductNameInvalidException, or that exception
 * wrapped in IllegalArgumentException. The private constructor ensures every instance holds an
 * accepted string. Equality, hashing and ordering use that string.
 */
package de.galberex.pb.runtime;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public class PbRuntimeProductName implements Comparable<PbRuntimeProductName> {
    private final String productName;

    /**
     * The checked exception becomes the cause; a null argument still fails in the null check
     * inside fromStringOrFail.
     */
    public static PbRuntimeProductName newInstance(String productName) {
        try {
            return fromStringOrFail(productName);
        } catch (PbRuntimeProductNameInvalidException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PbOptional<PbRuntimeProductName> fromString(String productName) {
        PbArguments.checkNotNull(productName, "productName");
        if (isOk(productName)) {
            return PbOptional.of(new PbRuntimeProductName(productName));
        }
        return PbOptional.empty();
    }

    /**
     * An absent input and present but invalid input both yield an empty optional.
     */
    public static PbOptional<PbRuntimeProductName> fromString(PbOptional<String> productName) {
        PbArguments.checkNotNull(productName, "productName");
        if (productName.isPresent()) {
            return PbRuntimeProductName.fromString(productName.get());
        }
        return PbOptional.empty();
    }

    public static PbRuntimeProductName fromStringOrFail(String productName)
            throws PbRuntimeProductNameInvalidException {
        PbArguments.checkNotNull(productName, "productName");
        if (!isOk(productName)) {
            throw PbRuntimeProductNameInvalidException.newInstance(productName);
        }
        return new PbRuntimeProductName(productName);
    }

    public static boolean isOk(String productName) {
        PbArguments.checkNotNull(productName, "productName");
        // Length is counted in UTF-16 chars: "" fails, and so does any name of 33 or more chars.
        if (0 == productName.length() || productName.length() > 32) {
            return false;
        }

        // Each char must be in a-z or 0-9. "pb2" passes, while "Pb" fails at 'P' and "my-app"
        // fails at '-'; spaces and underscores are rejected as well.
        for (int i = 0; i < productName.length(); i++) {
            final char ch = productName.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                continue;
            }
            return false;
        }

        return true;
    }

    private PbRuntimeProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public final int hashCode() {
        return this.productName.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbRuntimeProductName)) {
            return false;
        }
        final PbRuntimeProductName other = (PbRuntimeProductName) obj;
        if (!this.productName.equals(other.productName)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return this.productName;
    }

    @Override
    public final int compareTo(PbRuntimeProductName other) {
        // String.compareTo order; all accepted names are lowercase letters and digits, so digits
        // sort before letters.
        return this.productName.compareTo(other.productName);
    }
}
