/*
 * Pairs each of nine digest algorithms with a name equal to its constant, a fixed id from 0 to 8
 * in declaration order, and the matching CertDigestAlgorithm. Lookups by id and by string pass
 * values() to PbIdEnums, and fromXzwoType maps back from the CertDigestAlgorithm side.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import de.galberex.cert.CertDigestAlgorithm;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;

public enum AnfeIpcxCertDigestAlgorithm implements PbIdEnum {
    MD4("MD4", 0, CertDigestAlgorithm.MD4),
    MD5("MD5", 1, CertDigestAlgorithm.MD5),
    SHA("SHA", 2, CertDigestAlgorithm.SHA),
    SHA1("SHA1", 3, CertDigestAlgorithm.SHA1),
    SHA224("SHA224", 4, CertDigestAlgorithm.SHA224),
    SHA256("SHA256", 5, CertDigestAlgorithm.SHA256),
    SHA384("SHA384", 6, CertDigestAlgorithm.SHA384),
    SHA512("SHA512", 7, CertDigestAlgorithm.SHA512),
    RIPEMD160("RIPEMD160", 8, CertDigestAlgorithm.RIPEMD160),
    ;

    private final String name;
    /**
     * Given explicitly in the constructor, so it stays the same if constants are moved, and a new
     * constant's id has to be chosen by hand.
     */
    private final long id;
    private final CertDigestAlgorithm xzwoType;

    private AnfeIpcxCertDigestAlgorithm(String name,
        long id,
        CertDigestAlgorithm xzwoType)
    {
        this.name = name;
        this.id = id;
        this.xzwoType = xzwoType;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public CertDigestAlgorithm getXzwoType() {
        return xzwoType;
    }

    public static PbOptional<AnfeIpcxCertDigestAlgorithm> fromId(long id) {
        return PbIdEnums.fromId(id, values());
    }

    public static AnfeIpcxCertDigestAlgorithm fromIdOrThrow(long id) {
        return PbIdEnums.fromIdOrThrow(id, values());
    }

    public static PbOptional<AnfeIpcxCertDigestAlgorithm> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxCertDigestAlgorithm> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static AnfeIpcxCertDigestAlgorithm fromXzwoType(CertDigestAlgorithm xzwoType) {
        PbArguments.checkNotNull(xzwoType, "xzwoType");
        // Compares by reference and returns the first constant whose type matches; for example,
        // CertDigestAlgorithm.SHA256 is found at the sixth step. A null argument is rejected
        // first, and a type left unmatched reaches PbUnreachableCodeError.
        for (final AnfeIpcxCertDigestAlgorithm value : values()) {
            if (value.getXzwoType() == xzwoType) {
                return value;
            }
        }
        throw new PbUnreachableCodeError();
    }
}
