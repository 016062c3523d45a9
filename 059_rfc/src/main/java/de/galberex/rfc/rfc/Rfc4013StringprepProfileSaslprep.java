/*
 * Wraps a string that has passed the SASLprep pipeline and stores the prepared form, not the
 * input. The factories and isOk all run tryInternalize, which returns null on any rejection;
 * newInstance turns null into an IllegalArgumentException and fromString into an empty PbOptional.
 * Equality, hashing, ordering and toString use only the prepared string, so two inputs that
 * prepare to the same text are equal.
 */
package de.galberex.rfc.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class Rfc4013StringprepProfileSaslprep implements Comparable<Rfc4013StringprepProfileSaslprep> {

    // ------------------------------------------------------------------------
    // TYPE FIELDS

    private final String str;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS & INITIALIZATION

    public static Rfc4013StringprepProfileSaslprep newInstance(final String str) {
        // Unlike fromString, this method runs no explicit null check, so the input goes straight
        // into the pipeline.
        final String internalized = tryInternalize(str);
        if (null == internalized) {
            throw new IllegalArgumentException("Invalid str: " + str);
        }
        return new Rfc4013StringprepProfileSaslprep(internalized);
    }

    public static PbOptional<Rfc4013StringprepProfileSaslprep> fromString(final String str) {
        PbArguments.checkNotNull(str, "str");
        final String internalized = tryInternalize(str);
        if (null == internalized) {
            return PbOptional.empty();
        }
        return PbOptional.of(new Rfc4013StringprepProfileSaslprep(internalized));
    }

    public static PbOptional<Rfc4013StringprepProfileSaslprep> fromString(final PbOptional<String> str) {
        PbArguments.checkNotNull(str, "str");
        // An empty optional gives an empty result without running the pipeline.
        if (str.isPresent()) {
            return fromString(str.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Runs the same full pipeline as construction and discards the prepared string, so it tells
     * whether newInstance would throw.
     */
    public static boolean isOk(final String str) {
        final String internalized = tryInternalize(str);
        if (null == internalized) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Applies the steps in a fixed order: first the two mappings, then NFKC, then the checks, so
     * every check sees the normalized text and not the raw input. Returns the prepared string, or
     * null as soon as one check fails.
     */
    private static String tryInternalize(final String source) {
        String tmp;

        // Preparation
        tmp = Rfc3454Stringprep.mapSpaceNonAsciiToSpace(source);
        // Mapping runs before normalization, so characters removed or replaced here never reach
        // NFKC.
        tmp = Rfc3454Stringprep.mapToNothing(tmp);

        // Normalization
        tmp = Rfc3454Stringprep.normalizationNfkc(tmp);

        // Prohibit
        if (false
                || !Rfc3454Stringprep.prohibitSpaceNonAscii(tmp)
                || !Rfc3454Stringprep.prohibitControlAscii(tmp)
                || !Rfc3454Stringprep.prohibitControlNonAscii(tmp)
                || !Rfc3454Stringprep.prohibitPrivateUse(tmp)
                || !Rfc3454Stringprep.prohibitNonCharacter(tmp)
                || !Rfc3454Stringprep.prohibitSurrogate(tmp)
                || !Rfc3454Stringprep.prohibitInappropriateForPlainText(tmp)
                || !Rfc3454Stringprep.prohibitInappropriateForCanonical(tmp)
                || !Rfc3454Stringprep.prohibitDisplayOrDeprecated(tmp)
                || !Rfc3454Stringprep.prohibitTagging(tmp)) {
            // The leading false adds nothing to the result; any single check that returns false
            // rejects the string.
            return null;
        }

        // Bidi
        if (!Rfc3454Stringprep.bidiCheck(tmp)) {
            return null;
        }

        // Unassigned
        if (!Rfc3454Stringprep.unassignedCheck(tmp)) {
            return null;
        }

        return tmp;
    }

    private Rfc4013StringprepProfileSaslprep(final String str) {
        this.str = str;
    }

    // ------------------------------------------------------------------------
    // METHODS

    /**
     * The {@code hashCode} is calculated using the hashCode of the internal string representation.
     */
    @Override
    public int hashCode() {
        return str.hashCode();
    }

    /**
     * Objects are equal only to objects of class Rfc4013StringprepProfileSaslprep with the same internal string representation.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof Rfc4013StringprepProfileSaslprep)) {
            return false;
        }
        final Rfc4013StringprepProfileSaslprep other = (Rfc4013StringprepProfileSaslprep) obj;
        if (!str.equals(other.str)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return str;
    }

    // ------------------------------------------------------------------------
    // INTERFACE Comparable

    /**
     * The {@code compareTo} method compares the internally stored string representation of this saslprep against the passed saslprep object.
     */
    @Override
    public int compareTo(final Rfc4013StringprepProfileSaslprep other) {
        // Orders by String.compareTo on the prepared text, which agrees with equals; a null
        // argument throws NullPointerException when other.str is read.
        return str.compareTo(other.str);
    }
}
