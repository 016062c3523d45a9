/*
 * Wraps an ACME nonce string as a value that can exist only once it passes isOk: non-empty, no
 * trailing '=' padding, and decodable as base64url. Parsing comes in two forms: fromString returns
 * an empty optional on bad input, and fromStringOrFail throws AcmeNonceInvalidException. Each has
 * an overload that turns an absent optional into an empty result. Equality, hashing, ordering and
 * toString all use the raw string.
 */
package de.galberex.acme.protocol;

public class AcmeNonce implements Comparable<AcmeNonce> {

    /**
     * Skips the optional and checked-exception paths, so an invalid string surfaces only as the
     * constructor's IllegalArgumentException.
     */
    public static AcmeNonce newInstance(final String nonce) {
        return new AcmeNonce(nonce);
    }


    public static de.galberex.pb.PbOptional<AcmeNonce> fromString(final String nonce) {
        de.galberex.pb.PbArguments.checkNotNull(nonce, "nonce");

        if (isOk(nonce)) {
            return de.galberex.pb.PbOptional.of(newInstance(nonce));
        }
        else {
            return de.galberex.pb.PbOptional.empty();
        }
    }


    /**
     * An absent input yields empty; a present one goes to the single-string fromString, so
     * malformed text also yields empty rather than throwing.
     */
    public static de.galberex.pb.PbOptional<AcmeNonce> fromString(final de.galberex.pb.PbOptional<String> nonce) {
        de.galberex.pb.PbArguments.checkNotNull(nonce, "nonce");

        if (nonce.isPresent()) {
            return fromString(nonce.get());
        }
        else {
            return de.galberex.pb.PbOptional.empty();
        }
    }


    public static AcmeNonce fromStringOrFail(final String nonce) throws AcmeNonceInvalidException {
        if (!isOk(nonce)) {
            throw new AcmeNonceInvalidException(nonce);
        }

        return new AcmeNonce(nonce);
    }


    /**
     * Absent input gives empty without throwing; a present but malformed value throws the checked
     * exception, because this overload goes through the single-value fromStringOrFail.
     */
    public static de.galberex.pb.PbOptional<AcmeNonce> fromStringOrFail(final de.galberex.pb.PbOptional<String> nonce) throws AcmeNonceInvalidException {
        de.galberex.pb.PbArguments.checkNotNull(nonce, "nonce");

        if (!nonce.isPresent()) {
            return de.galberex.pb.PbOptional.empty();
        }

        return de.galberex.pb.PbOptional.of(fromStringOrFail(nonce.get()));
    }


    public static boolean isOk(final String nonce) {
        de.galberex.pb.PbArguments.checkNotNull(nonce, "nonce");

        // Cheapest checks run first: "" fails here and "abc=" fails on its trailing '=' below, so
        // neither reaches the decoder.
        if (nonce.isEmpty()) {
            return false;
        }
        else if (nonce.charAt(nonce.length() - 1) == '=') {
            // Padding characters are not allowed.
            return false;
        }
        else {
            try {
                // The decoded bytes are discarded; the call only shows whether decoding raises
                // PbParsingException.
                de.galberex.xzwo.rfc.RfcBaseDecode.decodeStringWithFlags_(nonce, de.galberex.xzwo.rfc.RfcBaseEncoding.BASE64URL, de.galberex.pb.PbFlagSet.of(de.galberex.rfc.RfcBaseFlag.DECODE_ACCEPT_INVALID_PADDING));
            }
            catch (de.galberex.pb.PbParsingException ex) {
                return false;
            }

            return true;
        }
    }


    private final String nonce;


    /**
     * Do never call. Use {@code newInstance(...)} instead.
     */
    private AcmeNonce(final String nonce) {

        // Re-validates, so every instance, including one made through newInstance, holds a nonce
        // that passed isOk.
        if (!isOk(nonce)) {
            throw new IllegalArgumentException("Invalid nonce: " + nonce);
        }

        this.nonce = nonce;
    }


    @Override
    public int hashCode() {
        return this.nonce.hashCode();
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof AcmeNonce)) {
            return false;
        }
        else {
            final AcmeNonce other = (AcmeNonce) obj;

            if (!this.nonce.equals(other.nonce))
                return false;

            return true;
        }
    }


    @Override
    public String toString() {
        return this.nonce;
    }


    @Override
    public int compareTo(final AcmeNonce other) {
        // Plain String ordering by UTF-16 code units, so "B" sorts before "a".
        return this.nonce.compareTo(other.nonce);
    }
}
