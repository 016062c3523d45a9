/*
 * Wraps a string that IriGens.validatePart accepts as an IRI part. newInstance and fromUri reach
 * the private constructor, which validates again and throws IllegalArgumentException. fromUri
 * checks first, so a bad input raises PbParsingException there. fromString returns an empty
 * optional. Equality, hashing and order use the raw string.
 */
package de.galberex.xzwo.sipsn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.xzwo.iri.IriGens;
import de.galberex.xzwo.iri.IriGensPart;

public final class SipsnIri implements Comparable<SipsnIri> {

    /**
     * Not declared final, but it is assigned only in the constructor.
     */
    private String iri;

    /* PUBLIC_STATIC_METHODS_AND_CONSTRUCTORS_BY_ALPHA */

    public static SipsnIri newInstance(final String iri) {

        PbArguments.checkNotNull(iri, "iri");

        return new SipsnIri(iri);
    }

    public static PbOptional<SipsnIri> fromString(final String iri) {

        PbArguments.checkNotNull(iri, "iri");

        if (isOk(iri)) {
            return PbOptional.of(newInstance(iri));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<SipsnIri> fromString(final PbOptional<String> iri) {

        PbArguments.checkNotNull(iri, "iri");

        if (iri.isPresent()) {
            return fromString(iri.get());
        } else {
            return PbOptional.empty();
        }
    }

    public static SipsnIri fromUri(final String uri) throws PbParsingException {

        // Checking before newInstance makes an invalid input raise the checked PbParsingException
        // rather than the constructor's IllegalArgumentException.
        if (!isOk(uri)) {
            throw PbParsingException.newInstance("Invalid uri: " + uri);
        }

        return newInstance(uri);
    }

    public static boolean isOk(final String iri) {

        // validatePart
        return IriGens.validatePart(IriGensPart.IRI, iri);
    }

    /* PRIVATE_CONSTRUCTORS_BY_ALPHA */

    private SipsnIri(final String iri) {

        // isOk
        if (!isOk(iri)) {
            throw new IllegalArgumentException("Illegal iri: " + iri);
        }

        this.iri = iri;
    }

    /* PUBLIC_METHODS_BY_ALPHA */

    public String toUri() {

        // Returns the stored string as it is; no conversion is applied here.
        return iri;
    }

    @Override
    public int hashCode() {

        return iri.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipsnIri)) {
            return false;
        }

        final SipsnIri other = (SipsnIri)obj;
        if (!iri.equals(other.iri)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        return iri;
    }

    @Override
    public int compareTo(final SipsnIri other) {

        return iri.compareTo(other.iri);
    }

    public int compareToIgnoreCase(final SipsnIri other) {

        // Compares without regard to case, so two instances that are not equal can still return 0.
        return iri.compareToIgnoreCase(other.iri);
    }
}
