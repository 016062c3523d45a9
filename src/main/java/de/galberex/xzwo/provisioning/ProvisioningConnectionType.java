/*
 * Enumerates the provisioning connection types, each pairing a prefixed name with a numeric id;
 * toString yields that name, and both fromString overloads hand the lookup to PbIdEnums over all
 * values.
 */
package de.galberex.xzwo.provisioning;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Connection types used for provisioning.
 */
public enum ProvisioningConnectionType implements PbIdEnum {
    /**
     * ProvisioningDeviceConfig.Builder starts with HTTPS when no type is set or restored.
     */
    HTTPS("PROVISIONING_CONNECTION_TYPE_HTTPS", 0L),
    HTTP("PROVISIONING_CONNECTION_TYPE_HTTP", 1L),;

    private final String name;
    private final long id;

    private ProvisioningConnectionType(String name, long id) {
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

    public static PbOptional<ProvisioningConnectionType> fromString(String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<ProvisioningConnectionType> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
