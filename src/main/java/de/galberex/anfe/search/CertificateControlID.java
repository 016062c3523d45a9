/*
 * Enumerates certificate controls used by search. Each constant carries a string id identical to
 * its own name, toString and getId both return that id, and the fromString overloads map text back
 * to a constant.
 */
package de.galberex.anfe.search;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum CertificateControlID {
    NETWORK_SECURITY_PROFILE_DIGITAL_TRUST_TRUSTED_PEER_CERTIFICATES("NETWORK_SECURITY_PROFILE_DIGITAL_TRUST_TRUSTED_PEER_CERTIFICATES"),
    NETWORK_SECURITY_PROFILE_DIGITAL_IDENTITY_CERTIFICATE("NETWORK_SECURITY_PROFILE_DIGITAL_IDENTITY_CERTIFICATE"),
    DIGITAL_IDENTITY_AND_TRUST_DIGITAL_IDENTITY_CERTIFICATE("DIGITAL_IDENTITY_AND_TRUST_DIGITAL_IDENTITY_CERTIFICATE"),
    DIGITAL_IDENTITY_AND_TRUST_DIGITAL_TRUST_TRUSTED_PEER_CERTIFICATES("DIGITAL_IDENTITY_AND_TRUST_DIGITAL_TRUST_TRUSTED_PEER_CERTIFICATES"),
    WEBSOCKET_JSON_WEB_TOKEN_CERTIFICATES("WEBSOCKET_JSON_WEB_TOKEN_CERTIFICATES");
    
    private final String id;

    private CertificateControlID (String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }

    public String getId() {
        return id;
    }

    /**
     * A null value is rejected up front. The lookup goes through Enums.fromString over every
     * constant from values().
     */
    public static PbOptional<CertificateControlID> fromString(String value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    /**
     * This is the same lookup for text that may be absent; the PbOptional argument itself must
     * still not be null.
     */
    public static PbOptional<CertificateControlID> fromString(PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
}
