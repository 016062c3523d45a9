/*
 * Wraps a tel IRI number string that has passed isOk, so every instance holds a checked value. The
 * factories differ only in how they treat bad input: newInstance and the constructor throw
 * IllegalArgumentException, decode throws PbParsingException, and fromString returns empty. encode
 * and toString give the stored text back unchanged, and equality, ordering and hashing all follow
 * that string.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

/**
 * Defines a parser and encoder for numbers of {@code tel} IRIs.
 */
public class SipbnTelIriNumber implements Comparable<SipbnTelIriNumber> {

    public static SipbnTelIriNumber newInstance(final String number) {
        return new SipbnTelIriNumber(number);
    }

    public static boolean isOk(final String number) {
        final int[] src = PbStrings.getCodePoints(number);
        int pos = 0;
        // Validity rests on SipbnTelIri.telIriSkipGlobalNumberDigits scanning from position 0. The
        // number is accepted when the returned position is greater than 0, and that position is
        // not compared with the length of src.
        pos = SipbnTelIri.telIriSkipGlobalNumberDigits( src, 0 );
        return pos > 0;
    }

    public static PbOptional<SipbnTelIriNumber> fromString(final String number) {
        PbArguments.checkNotNull(number, "iri");
        if (isOk(number)) {
            return PbOptional.of(newInstance(number));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<SipbnTelIriNumber> fromString(final PbOptional<String> number) {
        PbArguments.checkNotNull(number, "iri");
        if (number.isPresent()) {
            return fromString(number.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Checks isOk before the constructor checks it again, so a bad number surfaces as
     * PbParsingException rather than the constructor's IllegalArgumentException.
     */
    public static SipbnTelIriNumber decode(final String number) throws PbParsingException {
        if (! isOk(number)) {
            throw PbParsingException.newInstance("Invalid Number.");
        } else {
            return new SipbnTelIriNumber(number);
        }
    }

    // members

    private final String       value;
    /**
     * Cached hash; 0 means not yet computed.
     */
    private       int          hash;

    // constructor

    private SipbnTelIriNumber(final String number) {
        if (! isOk(number)) {
            throw new IllegalArgumentException("Illegal Number: " + number);
        }
        value = number;
    }

    // methods

    public String encode() {
        return value;
    }

    // interface Comparable

    @Override
    public int compareTo(final SipbnTelIriNumber o) {
        return value.compareTo(o.value);
    }

    // interface Object

    @Override
    public int hashCode() {
        int result = hash;
        // A value whose String hash is -31 gives 31 * 1 + (-31) = 0, so its hash is recomputed on
        // every call instead of being cached.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + value.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SipbnTelIriNumber)) {
            return false;
        }
        final SipbnTelIriNumber other = (SipbnTelIriNumber) obj;
        // Unequal cached hashes reject early only when both sides have already computed theirs;
        // otherwise the string comparison decides.
        if (hash != 0) {
            if (other.hash != 0) {
                if (hash != other.hash) {
                    return false;
                }
            }
        }
        if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return value;
    }

}
