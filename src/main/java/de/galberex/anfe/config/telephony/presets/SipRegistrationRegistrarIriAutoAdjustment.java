/*
 * Defines three ways a SIP registrar IRI can be adjusted automatically, each with a string name
 * and numeric id, parsed from text via PbIdEnums.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipRegistrationRegistrarIriAutoAdjustment implements PbIdEnum {

    /**
     * Each name string equals its constant's identifier, so toString matches name(); ids run 0 to
     * 2.
     */
    NONE("NONE", 0L), BASED_ON_REMOTE_SIP_DOMAIN("BASED_ON_REMOTE_SIP_DOMAIN", 1L), BASED_ON_REGION("BASED_ON_REGION", 2L);

    private final String name;
    private final long id;

    private SipRegistrationRegistrarIriAutoAdjustment(final String name, final long id) {
        this.name = name;
        this.id = id;
    }
    
    @Override
    public final String toString() {
        return name;
    }

    public final long id() {
        return id;
    }

    public static PbOptional<SipRegistrationRegistrarIriAutoAdjustment> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }
    
    /**
     * Same lookup, for a value that may be absent.
     */
    public static PbOptional<SipRegistrationRegistrarIriAutoAdjustment> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
    
}
