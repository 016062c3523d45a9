/*
 * Lists seventeen signing algorithms, each a key type paired with a digest, and links each to a
 * string name, a numeric id and the CertSigningAlgorithm of the same name. Ids run from 0 to 16 in
 * declaration order but are not grouped by digest size: RSA_SHA256 is 0 while RSA_SHA224 is 3.
 * String and id lookups pass values() to PbIdEnums, and fromXzwoType gives the reverse of
 * getXzwoType.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import de.galberex.cert.CertSigningAlgorithm;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;

public enum AnfeIpcxCertSigningAlgorithm implements PbIdEnum {
    RSA_SHA256("RSA_SHA256", 0, CertSigningAlgorithm.RSA_SHA256),
    RSA_SHA384("RSA_SHA384", 1, CertSigningAlgorithm.RSA_SHA384),
    RSA_SHA512("RSA_SHA512", 2, CertSigningAlgorithm.RSA_SHA512),
    RSA_SHA224("RSA_SHA224", 3, CertSigningAlgorithm.RSA_SHA224),
    RSA_SHA1("RSA_SHA1", 4, CertSigningAlgorithm.RSA_SHA1),
    RSA_SHA("RSA_SHA", 5, CertSigningAlgorithm.RSA_SHA),
    RSA_MD4("RSA_MD4", 6, CertSigningAlgorithm.RSA_MD4),
    RSA_MD5("RSA_MD5", 7, CertSigningAlgorithm.RSA_MD5),
    RSA_MDC2("RSA_MDC2", 8, CertSigningAlgorithm.RSA_MDC2),
    RSA_RIPEMD160("RSA_RIPEMD160", 9, CertSigningAlgorithm.RSA_RIPEMD160),
    DSA_SHA("DSA_SHA", 10, CertSigningAlgorithm.DSA_SHA),
    DSA_SHA1("DSA_SHA1", 11, CertSigningAlgorithm.DSA_SHA1),
    ECDSA_SHA1("ECDSA_SHA1", 12, CertSigningAlgorithm.ECDSA_SHA1),
    ECDSA_SHA224("ECDSA_SHA224", 13, CertSigningAlgorithm.ECDSA_SHA224),
    ECDSA_SHA256("ECDSA_SHA256", 14, CertSigningAlgorithm.ECDSA_SHA256),
    ECDSA_SHA384("ECDSA_SHA384", 15, CertSigningAlgorithm.ECDSA_SHA384),
    ECDSA_SHA512("ECDSA_SHA512", 16, CertSigningAlgorithm.ECDSA_SHA512),
    ;

    private final String name;
    /**
     * Fixed by the constructor argument and independent of ordinal(); ECDSA_SHA256, for example,
     * keeps id 14 wherever it sits in the list.
     */
    private final long id;
    private final CertSigningAlgorithm xzwoType;

    private AnfeIpcxCertSigningAlgorithm(String name,
        long id,
        CertSigningAlgorithm xzwoType)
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

    public CertSigningAlgorithm getXzwoType() {
        return xzwoType;
    }

    public static PbOptional<AnfeIpcxCertSigningAlgorithm> fromId(long id) {
        return PbIdEnums.fromId(id, values());
    }

    public static AnfeIpcxCertSigningAlgorithm fromIdOrThrow(long id) {
        return PbIdEnums.fromIdOrThrow(id, values());
    }

    public static PbOptional<AnfeIpcxCertSigningAlgorithm> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxCertSigningAlgorithm> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static AnfeIpcxCertSigningAlgorithm fromXzwoType(CertSigningAlgorithm xzwoType) {
        PbArguments.checkNotNull(xzwoType, "xzwoType");
        // Scans the constants in order, comparing with ==, so CertSigningAlgorithm.ECDSA_SHA512
        // matches only at the last of the seventeen steps. Null is rejected before the scan, and a
        // type with no constant ends at PbUnreachableCodeError.
        for (final AnfeIpcxCertSigningAlgorithm value : values()) {
            if (value.getXzwoType() == xzwoType) {
                return value;
            }
        }
        throw new PbUnreachableCodeError();
    }
}
