/*
 * Wraps one email address-spec string, which is accepted whenever it contains an @ and is stored
 * trimmed of surrounding whitespace. The factories differ only in how they report a rejected
 * string: decode throws a checked parsing exception, fromString returns an empty optional, and
 * newInstance lets the constructor throw IllegalArgumentException. Equality, hashing and ordering
 * all use the trimmed text.
 */
package de.galberex.email.imf;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

public final class ImfAddressSpec implements Comparable<ImfAddressSpec> {

    public static boolean isOk(final String addressSpecStr) {
        PbArguments.checkNotNull(addressSpecStr, "addressSpecStr");
        return addressSpecStr.contains("@");
    }

    public static ImfAddressSpec newInstance(final String value) {
        return new ImfAddressSpec(value);
    }

    public static ImfAddressSpec decode(final String source) throws PbParsingException {
        if (!isOk(source)) {
            throw PbParsingException.newInstance(
                    "Invalid address spec: " + source
            );
        } else {
            return newInstance(source);
        }
    }

    /**
     * An absent input maps to an absent result, and a present one goes through the String
     * overload.
     */
    public static PbOptional<ImfAddressSpec> fromString(final PbOptional<String> addressSpecStr) {
        PbArguments.checkNotNull(addressSpecStr, "addressSpecStr");
        if (addressSpecStr.isPresent()) {
            return fromString(addressSpecStr.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<ImfAddressSpec> fromString(final String addressSpecStr) {
        if (!isOk(addressSpecStr)) {
            return PbOptional.empty();
        } else {
            return PbOptional.of(newInstance(addressSpecStr));
        }
    }

    private final String value;

    private ImfAddressSpec(final String value) {
        if (!isOk(value)) {
            throw new IllegalArgumentException(
                    "Invalid address spec: " + value
            );
        } else {
            // Trimming happens after validation, so " a@b " is stored as "a@b" and equals
            // newInstance("a@b").
            this.value = value.trim();
        }

    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImfAddressSpec)) {
            return false;
        }
        final ImfAddressSpec other = (ImfAddressSpec) obj;
        if (!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int compareTo(ImfAddressSpec o) {
        return value.compareTo(o.value);
    }

    /**
     * Unlike compareTo, this ignores case: "Bob@x" and "bob@x" give 0 here, but compareTo gives a
     * negative value because 'B' sorts before 'b'.
     */
    public int compareToIgnoreCase(ImfAddressSpec o) {
        return value.compareToIgnoreCase(o.value);
    }
}
