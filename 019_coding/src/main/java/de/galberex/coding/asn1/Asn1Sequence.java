package de.galberex.coding.asn1;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;

/**
 * Decoded ASN.1 SEQUENCE whose elements are not parsed. Callers decode the value buffer again, for
 * example with a new DerDecoder over it.
 */
public final class Asn1Sequence extends Asn1Object {

    /**
     * Returns a new {@code Asn1Sequence} instance with the specified {@code Asn1Class},
     * an {@code boolean} indicating whether the object is constructed or primitive (as
     * determined by the {@code constructed} argument), and the specified {@code value}.
     *
     * @param classType The {@code Asn1Class}.
     * @param constructed The {@code boolean} indicating whether the object is constructed
     * or primitive
     * @param value The value as a {@code Buffer}.
     * @return A new {@code Asn1Sequence} instance with the specified properties.
     */
    public static Asn1Sequence newInstance(Asn1Class classType, boolean constructed, Buffer value) {
        return new Asn1Sequence(classType, constructed, value);
    }

    private final Buffer value;

    /**
     * Private constructor which accepts the same arguments as
     * {@link #newInstance(Asn1Class, boolean, Buffer)}.
     */
    private Asn1Sequence(Asn1Class classType, boolean constructed, Buffer value) {
        super(classType, constructed);
        // A null value is rejected; an empty sequence arrives as a zero-length buffer.
        Arguments.checkNotNull(value, "value");

        this.value = value;
    }

    public Buffer getValue() {
        return value;
    }
}
