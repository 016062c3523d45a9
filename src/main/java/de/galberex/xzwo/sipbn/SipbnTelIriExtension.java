/*
 * Wraps the text of a tel IRI extension, which must be empty or start with a digit or visual
 * separator as judged by SipbnTelIri.telIriSkipPhoneDigits. isOk guards every way in. fromString
 * returns empty, decode throws PbParsingException, and newInstance gets an
 * IllegalArgumentException from the constructor when the text is rejected. Instances are immutable
 * and compare, hash and print by their text.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

public class SipbnTelIriExtension implements Comparable<SipbnTelIriExtension> {

    public static SipbnTelIriExtension newInstance(String str) {
        return new SipbnTelIriExtension(str);
    }

    /**
     * The empty string is accepted. Otherwise the skip from index 0 must advance: '123' gives 3
     * and passes, 'x1' gives 0 and is rejected. A null value fails on isEmpty.
     */
    public static boolean isOk(String value) {
        if (value.isEmpty()) {
            return true;
        }
        int[] src = PbStrings.getCodePoints(value);
        int pos = 0;
        pos = SipbnTelIri.telIriSkipPhoneDigits(src, 0);
        return pos > 0;
    }

    public static PbOptional<SipbnTelIriExtension> fromString(String iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (isOk(iri)) {
            return PbOptional.of(newInstance(iri));
        }
        return PbOptional.empty();
    }

    public static PbOptional<SipbnTelIriExtension> fromString(PbOptional<String> iri) {
        PbArguments.checkNotNull(iri, "iri");
        if (iri.isPresent()) {
            return fromString(iri.get());
        }
        return PbOptional.empty();
    }

    public static SipbnTelIriExtension decode(String value) throws PbParsingException {
        if (!isOk(value)) {
            throw PbParsingException.newInstance("Invalid Number.");
        }
        return new SipbnTelIriExtension(value);
    }

    private SipbnTelIriExtension(String number) {
        if (!isOk(number)) {
            throw new IllegalArgumentException("Illegal Number: " + number);
        }
        this.value = number;
    }

    public String encode() {
        return this.value;
    }

    @Override
    public int compareTo(SipbnTelIriExtension o) {
        // Plain String order, so '10' sorts before '9'.
        return this.value.compareTo(o.value);
    }

    @Override
    public int hashCode() {
        // Cached like SipbnTelIri's hash: 0 means not yet computed.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.value.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipbnTelIriExtension)) {
            return false;
        }
        SipbnTelIriExtension other = (SipbnTelIriExtension) obj;
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    private final String value;

    @Override
    public String toString() {
        return this.value;
    }
    private int hash;
}
