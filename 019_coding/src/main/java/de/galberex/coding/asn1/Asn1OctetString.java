package de.galberex.coding.asn1;

import de.galberex.base.Arguments;
import de.galberex.base.Buffer;

/**
 * Decoded ASN.1 OCTET STRING. The value is the content region as the decoder's sub-buffer, not a
 * copy of the bytes.
 */
public final class Asn1OctetString extends Asn1Object {

    /**
     * Returns a new {@code Asn1OctetString} instance with the specified
     * {@code Asn1Class}, an {@code boolean} indicating whether the object is
     * constructed or primitive (as determined by the {@code constructed}
     * argument), and the specified {@code value}.
     *
     * @param classType The {@code Asn1Class}.
     * @param constructed The {@code boolean} indicating whether the object is
     * constructed or primitive
     * @param value The value as a {@code Buffer}.
     * @return A new {@code Asn1OctetString} instance with the specified properties.
     */
    public static Asn1OctetString newInstance(Asn1Class classType, boolean constructed, Buffer value) {
        return new Asn1OctetString(classType, constructed, value);
    }

    private final Buffer value;

    /**
     * Private constructor which accepts the same arguments as
     * {@link #newInstance(Asn1Class, boolean, Buffer)}.
     */
    private Asn1OctetString(Asn1Class classType, boolean constructed, Buffer value) {
        super(classType, constructed);
        // A null value is rejected; a zero-length buffer is accepted for empty content.
        Arguments.checkNotNull(value, "value");

        this.value = value;
    }

    public Buffer getValue() {
        return value;
    }
}
