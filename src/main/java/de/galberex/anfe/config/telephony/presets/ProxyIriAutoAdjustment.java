/*
 * Defines three constants: NONE, BASED_ON_REMOTE_SIP_DOMAIN and
 * BASED_ON_SIP_REGISTRATION_REGISTRAR, with ids 0, 1 and 2. toString returns a constant's name and
 * id() its number. Both fromString overloads turn text back into a constant by passing all
 * constants from values() to PbIdEnums, the same way as the other PbIdEnum enums here.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum ProxyIriAutoAdjustment implements PbIdEnum {
    NONE("NONE", 0), BASED_ON_REMOTE_SIP_DOMAIN("BASED_ON_REMOTE_SIP_DOMAIN", 1),
    BASED_ON_SIP_REGISTRATION_REGISTRAR("BASED_ON_SIP_REGISTRATION_REGISTRAR", 2);

    private final String name;
    private final long id;

    private ProxyIriAutoAdjustment(final String name, final long id) {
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

    public static PbOptional<ProxyIriAutoAdjustment> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<ProxyIriAutoAdjustment> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
