package de.galberex.coding.asn1;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.rfc.asn1.Asn1Class;

/**
 * Any tag without its own type ends up here, with its raw content kept so the caller can still
 * skip past it or inspect it.
 */
public final class Asn1UnimplementedType extends Asn1Object {

    /**
     * Returns a new {@code Asn1UnimplementedType} instance with the specified
     * {@code Asn1Class}, an {@code boolean} indicating whether the object is
     * constructed or primitive (as determined by the {@code constructed}
     * argument), and the specified {@code value}.
     *
     * @param classType The {@code Asn1Class}.
     * @param constructed The {@code boolean} indicating whether the object is
     * constructed or primitive
     * @param value The value as a {@code Buffer}.
     * @return A new {@code Asn1UnimplementedType} instance with the specified
     * properties.
     */
    public static Asn1UnimplementedType newInstance(Asn1Class classType, boolean constructed, PbBuffer value) {
        return new Asn1UnimplementedType(classType, constructed, value);
    }

    private final PbBuffer value;

    /**
     * Private constructor which accepts the same arguments as
     * {@link #newInstance(Asn1Class, boolean, Buffer)}.
     */
    private Asn1UnimplementedType(Asn1Class classType, boolean constructed, PbBuffer value) {
        super(classType, constructed);
        // A null value is rejected; a zero-length buffer is accepted.
        PbArguments.checkNotNull(value, "value");

        this.value = value;
    }

    public PbBuffer getValue() {
        return value;
    }
}
