/*
 * Holds a single UNKNOWN constant with id 0 and offers only string lookups through PbIdEnums; it
 * has no CertCipherAlgorithm mapping, no id lookup and no fromXzwoType.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxCertCipherAlgorithm implements PbIdEnum {
    UNKNOWN("CERT_CIPHER_ALGORITHM_UNKNOWN", 0),
    ;

    private final String name;
    private final long id;

    private AnfeIpcxCertCipherAlgorithm(String name,
        long id)
    {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<AnfeIpcxCertCipherAlgorithm> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxCertCipherAlgorithm> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
