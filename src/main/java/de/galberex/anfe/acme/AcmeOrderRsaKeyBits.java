/*
 * Lists the RSA key lengths an order may use, each paired with the matching CertKeySize. Lookups
 * return PbOptional instead of throwing: fromBits matches an exact bit count, and both fromString
 * overloads delegate to Enums.fromString over all constants.
 */
package de.galberex.anfe.acme;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cert.CertKeySize;

public enum AcmeOrderRsaKeyBits {
    BITS_1024(CertKeySize.valueOf(1024)),
    BITS_2048(CertKeySize.valueOf(2048)),
    BITS_4096(CertKeySize.valueOf(4096)),
    BITS_8192(CertKeySize.valueOf(8192));

    private final CertKeySize keySize;

    private AcmeOrderRsaKeyBits(CertKeySize keySize) {
        PbArguments.checkNotNull(keySize, "keySize");
        this.keySize = keySize;
    }

    public CertKeySize getKeySize() {
        return keySize;
    }

    /**
     * Only the four exact lengths match. For example, fromBits(3072) or fromBits(0) falls through
     * to default and returns empty.
     */
    public static PbOptional<AcmeOrderRsaKeyBits> fromBits(int bits) {
        switch (bits) {
            case 1024:
                return PbOptional.of(BITS_1024);
            case 2048:
                return PbOptional.of(BITS_2048);
            case 4096:
                return PbOptional.of(BITS_4096);
            case 8192:
                return PbOptional.of(BITS_8192);
            default:
                return PbOptional.empty();
        }
    }

    /**
     * Matches against the full values() array, so any constant added later is found without
     * changing this method.
     */
    public static PbOptional<AcmeOrderRsaKeyBits> fromString(String value) {
        return Enums.fromString(value, AcmeOrderRsaKeyBits.values());
    }

    public static PbOptional<AcmeOrderRsaKeyBits> fromString(PbOptional<String> value) {
        return Enums.fromString(value, AcmeOrderRsaKeyBits.values());
    }
}
