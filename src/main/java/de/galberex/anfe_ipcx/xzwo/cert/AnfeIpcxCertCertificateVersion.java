/*
 * Maps certificate versions V1 to V3 to numeric ids 0 to 2 and to the matching
 * CertCertificateVersion, with lookups by id, by name string and by that type. The id and string
 * lookups pass values() to PbIdEnums; fromXzwoType scans the constants itself.
 */
package de.galberex.anfe_ipcx.xzwo.cert;

import de.galberex.cert.CertCertificateVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbUnreachableCodeError;

public enum AnfeIpcxCertCertificateVersion implements PbIdEnum {
    VERSION_1("V1", 0, CertCertificateVersion.VERSION_1),
    VERSION_2("V2", 1, CertCertificateVersion.VERSION_2),
    VERSION_3("V3", 2, CertCertificateVersion.VERSION_3),
    ;

    private final String name;
    /**
     * Set by the constructor rather than taken from ordinal(), so reordering the constants keeps
     * each id.
     */
    private final long id;
    private final CertCertificateVersion xzwoType;

    private AnfeIpcxCertCertificateVersion(String name,
        long id,
        CertCertificateVersion xzwoType)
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

    public CertCertificateVersion getXzwoType() {
        return xzwoType;
    }

    public static PbOptional<AnfeIpcxCertCertificateVersion> fromId(long id) {
        return PbIdEnums.fromId(id, values());
    }

    public static AnfeIpcxCertCertificateVersion fromIdOrThrow(long id) {
        return PbIdEnums.fromIdOrThrow(id, values());
    }

    public static PbOptional<AnfeIpcxCertCertificateVersion> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxCertCertificateVersion> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

    public static AnfeIpcxCertCertificateVersion fromXzwoType(CertCertificateVersion xzwoType) {
        PbArguments.checkNotNull(xzwoType, "xzwoType");
        // Linear scan by reference equality: for VERSION_2 it checks VERSION_1, then matches
        // VERSION_2 and returns it. A type with no constant falls through to the throw.
        for (final AnfeIpcxCertCertificateVersion value : values()) {
            if (value.getXzwoType() == xzwoType) {
                return value;
            }
        }
        throw new PbUnreachableCodeError();
    }
}
