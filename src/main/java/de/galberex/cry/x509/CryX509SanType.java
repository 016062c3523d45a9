/*
 * Lists the two kinds of subject alternative name, DNS name and IP address, each with a prefixed
 * display name from toString and a fixed numeric id. The fromString overloads pass the lookup over
 * all constants to PbIdEnums and return it as a PbOptional.
 */
package de.galberex.cry.x509;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CryX509SanType implements PbIdEnum {

    /**
     * CryX509San.restore switches on these constants, so a new one needs a case there as well.
     */
    DNS_NAME(
            "CRY_X509_SAN_TYPE_DNS_NAME",
            0),
    IP_ADDRESS(
            "CRY_X509_SAN_TYPE_IP_ADDRESS",
            1)
    ;

    private final String name;
    private final long id;

    private CryX509SanType(final String name, final long id) {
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

    public static PbOptional<CryX509SanType> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<CryX509SanType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

}
